// Stand-in for the Hytale server class ItemStack, written from how the Cultivation plug-in calls it.
package com.hypixel.hytale.server.core.inventory;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.ExtraInfo;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.asset.type.item.config.Item;
import javax.annotation.Nullable;
import org.bson.BsonDocument;
import org.bson.BsonValue;

/** An unchangeable stack of one item, with BSON metadata. */
public class ItemStack {
    /** The stack of an empty slot. */
    public static final ItemStack EMPTY = new ItemStack("Empty", 0);

    private final String itemId;
    private final int quantity;
    private final BsonDocument metadata;

    /** A stack of {@code quantity} items without metadata. */
    public ItemStack(String itemId, int quantity) {
        this(itemId, quantity, new BsonDocument());
    }

    private ItemStack(String itemId, int quantity, BsonDocument metadata) {
        this.itemId = itemId;
        this.quantity = quantity;
        this.metadata = metadata;
    }

    /** The item's id. */
    public String getItemId() {
        return itemId;
    }

    /** How many items the stack holds. */
    public int getQuantity() {
        return quantity;
    }

    /** True when the stack holds nothing. */
    public boolean isEmpty() {
        return quantity <= 0;
    }

    /** The item's name. */
    public Message getDisplayName() {
        return getItem().getTranslationMessage();
    }

    /** The item asset (a bare one when the item has no asset file). */
    public Item getItem() {
        Item item = Item.get(itemId);
        return item != null ? item : new Item(itemId, new BsonDocument());
    }

    /** The same stack with {@code quantity} items. */
    public ItemStack withQuantity(int quantity) {
        return new ItemStack(itemId, quantity, metadata);
    }

    /** The metadata stored under the codec's key, decoded, or null. */
    @Nullable
    public <T> T getFromMetadataOrNull(KeyedCodec<T> codec) {
        BsonValue value = metadata.get(codec.getKey());
        return value == null ? null : codec.getCodec().decode(value, ExtraInfo.DEFAULT);
    }

    /** A copy of this stack with {@code value} encoded under {@code key} (removed when null). */
    public <T> ItemStack withMetadata(String key, Codec<T> codec, @Nullable T value) {
        BsonDocument copy = metadata.clone();
        if (value == null) {
            copy.remove(key);
        } else {
            copy.put(key, codec.encode(value, ExtraInfo.DEFAULT));
        }
        return new ItemStack(itemId, quantity, copy);
    }
}
