/*
 * Reports the Qi state of the chunk under the calling player. It turns the player's position into
 * chunk coordinates and a packed chunk index, then looks up the loaded chunk. It then fetches or
 * creates that chunk's vein and advances it to now before reading it. The values go out as
 * parameters of one translated message, so the wording lives in the translation file.
 */
package plugin.siren.Commands.Cultivation.Debug;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.math.util.ChunkUtil;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.command.system.CommandContext;
import com.hypixel.hytale.server.core.command.system.basecommands.AbstractPlayerCommand;
import com.hypixel.hytale.server.core.modules.entity.component.TransformComponent;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import javax.annotation.Nonnull;

import org.joml.Vector3d;

import plugin.siren.ECS.Components.Chunk.SpiritVeinComponent;
import plugin.siren.Utils.SpiritVeinManager;

/**
 * {@code /vein} : inspects the Qi vein of the chunk the player stands in.
 *
 * <p>Reads the chunk's {@link SpiritVeinComponent}, creating one on demand via the
 * shared {@link SpiritVeinManager}, then catches it up with
 * {@link SpiritVeinManager#regenerate} so the readout reflects the current time.
 */
public class VeinCmd extends AbstractPlayerCommand {

    /**
     * Registers the command under the name vein, usable only by senders holding the
     * cultivation.debug.vein permission.
     */
    public VeinCmd() {
        super("vein", "server.commands.cultivation.debug.vein.desc");
        requirePermission("cultivation.debug.vein");
    }
    
    protected void execute(
            @Nonnull CommandContext commandContext,
            @Nonnull Store<EntityStore> store,
            @Nonnull Ref<EntityStore> ref,
            @Nonnull PlayerRef playerRef,
            @Nonnull World world
    ){
        // A player entity without a transform has no position, so the command ends quietly with no
        // message.
        TransformComponent t = store.getComponent(ref, TransformComponent.getComponentType());
        if (t == null) return;

        Vector3d pos = t.getPosition();
        // Floor comes before the int cast so negative positions land in the right block: x = -0.5
        // floors to -1, whereas a plain cast gives 0 and could pick the neighbouring chunk.
        int cx = ChunkUtil.chunkCoordinate((int) Math.floor(pos.x));
        int cz = ChunkUtil.chunkCoordinate((int) Math.floor(pos.z));
        long idx = ChunkUtil.indexChunk(cx, cz);

        ChunkStore cs = world.getChunkStore();
        Ref<ChunkStore> chunkRef = cs.getChunkReference(idx);
        // Only loaded chunks are inspected; an unloaded chunk gets a notice and no vein is created
        // for it.
        if (chunkRef == null || !chunkRef.isValid()) {
            playerRef.sendMessage(Message.translation("server.commands.cultivation.debug.vein.playerMsg.notLoaded"));
            return;
        }

        // Lazy-create (seed-derived) then catch up, via the shared manager.
        SpiritVeinComponent vein = SpiritVeinManager.getOrCreateVein(
                cs.getStore(), chunkRef, idx, world.getWorldConfig().getSeed());
        SpiritVeinManager.regenerate(vein, System.currentTimeMillis());

        int qi = (int) vein.getQi();
        int max = (int) vein.getMaxQi();
        // The percentage uses the unrounded values, and the guard on the truncated max avoids
        // dividing by zero; for example, qi 45.0 of max 120.0 gives 37.5, rounded to 38.
        int pct = max <= 0 ? 0 : Math.round((vein.getQi() / vein.getMaxQi()) * 100f);
        // Any tier other than the two named constants is shown as Normal.
        String tier = switch (vein.getTier()) {
            case SpiritVeinComponent.TIER_RICH -> "Rich";
            case SpiritVeinComponent.TIER_DRAGON -> "Dragon";
            default -> "Normal";
        };

        playerRef.sendMessage(Message.translation("server.commands.cultivation.debug.vein.playerMsg.result")
                .param("chunkX", String.valueOf(cx))
                .param("chunkZ", String.valueOf(cz))
                .param("qi", String.valueOf(qi))
                .param("maxQi", String.valueOf(max))
                .param("percent", String.valueOf(pct))
                .param("tier", tier));
    }
}
