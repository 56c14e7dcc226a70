// Stand-in for the Hytale server class ItemDisplayMetadata, written from how the Cultivation plug-in calls it.
package com.hypixel.hytale.server.core.asset.type.item.config.metadata;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.server.core.Message;

/** The name and description an item stack shows instead of its asset's (kept as rendered text). */
public class ItemDisplayMetadata {
    public static final BuilderCodec<ItemDisplayMetadata> CODEC = BuilderCodec.builder(ItemDisplayMetadata.class, ItemDisplayMetadata::new)
            .append(new KeyedCodec<>("Name", Codec.STRING), (d, v) -> d.name = Message.raw(v), d -> d.name == null ? null : d.name.render())
            .add()
            .append(new KeyedCodec<>("Description", Codec.STRING), (d, v) -> d.description = Message.raw(v),
                    d -> d.description == null ? null : d.description.render())
            .add()
            .build();

    private Message name;
    private Message description;

    /** Sets the shown name. */
    public void setName(Message name) {
        this.name = name;
    }

    /** Sets the shown description. */
    public void setDescription(Message description) {
        this.description = description;
    }
}
