package plugin.siren.Utils;

import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.asset.type.item.config.metadata.ItemDisplayMetadata;
import com.hypixel.hytale.server.core.inventory.ItemStack;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import plugin.siren.ECS.Dao.DaoElement;
import plugin.siren.Utils.LifeBound.LifeBoundManager;
import plugin.siren.Utils.LifeBound.LifeBoundMetadata;
import plugin.siren.Utils.Refinement.RefinementManager;
import plugin.siren.Utils.Refinement.RefinementMetadata;

/**
 * Composes the client-visible `ItemDisplay` metadata from every live stamp on an
 * item.
 *
 * Both {@link LifeBoundManager} and {@link RefinementManager} render onto the
 * same metadata key, so this composer assembles the name and description from
 * both stamps in one place.
 */
public final class ItemDisplayComposer {

    private ItemDisplayComposer() {
    }

    /**
     * Rebuild the `ItemDisplay` metadata for {@code stack} from its current
     * stamps and return the updated stack. Returns the stack unchanged when it
     * carries no stamp of either kind, so callers can invoke this unconditionally
     * without polluting plain items with an empty metadata block.
     */
    @Nonnull
    public static ItemStack refresh(@Nonnull ItemStack stack) {
        LifeBoundMetadata lifeBound = LifeBoundManager.readMetadata(stack);
        RefinementMetadata refinement = RefinementManager.readMetadata(stack);
        if (lifeBound == null && refinement == null) {
            return stack;
        }

        ItemDisplayMetadata display = new ItemDisplayMetadata();
        display.setName(buildName(stack, lifeBound, refinement));
        display.setDescription(buildDescription(stack, lifeBound, refinement));
        return stack.withMetadata("ItemDisplay", ItemDisplayMetadata.CODEC, display);
    }

    // A refined item gets the element prefix before its own name; a life-bound
    // item gets the life-bound suffix after it.
    @Nonnull
    private static Message buildName(@Nonnull ItemStack stack,
                                     @Nullable LifeBoundMetadata lifeBound,
                                     @Nullable RefinementMetadata refinement) {
        Message name = stack.getItem().getTranslationMessage();

        DaoElement element = refinement == null ? null : refinement.getElement();
        if (element != null && refinement.getTier() > 0) {
            name = Message.join(
                    Message.translation("server.cultivation.refinement.namePrefix")
                            .param("element", Message.translation(element.getTranslationKey())),
                    Message.raw(" "),
                    name);
        }

        if (lifeBound != null) {
            name = Message.join(name, Message.raw(" "), LifeBoundManager.buildNameSuffix(lifeBound));
        }
        return name;
    }

    // The refinement line leads, the life-bound description follows it.
    @Nonnull
    private static Message buildDescription(@Nonnull ItemStack stack,
                                            @Nullable LifeBoundMetadata lifeBound,
                                            @Nullable RefinementMetadata refinement) {
        Message refinementLine = null;
        DaoElement element = refinement == null ? null : refinement.getElement();
        if (element != null && refinement.getTier() > 0) {
            refinementLine = Message.translation("server.cultivation.refinement.description")
                    .param("element", Message.translation(element.getTranslationKey()))
                    .param("tier", RefinementManager.getTierNumeral(refinement.getTier()))
                    .param("percent", String.valueOf(Math.round(
                            RefinementManager.getDamageBonusPercent(refinement.getTier()))));
        }

        Message lifeBoundLine = lifeBound == null
                ? null : LifeBoundManager.buildDescription(stack, lifeBound);

        if (refinementLine == null) {
            return lifeBoundLine == null ? Message.raw("") : lifeBoundLine;
        }
        if (lifeBoundLine == null) {
            return refinementLine;
        }
        return Message.join(refinementLine, Message.raw(" "), lifeBoundLine);
    }
}
