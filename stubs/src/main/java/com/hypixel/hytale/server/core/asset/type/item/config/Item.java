// Stand-in for the Hytale server item asset Item, written from how the Cultivation plug-in calls it.
package com.hypixel.hytale.server.core.asset.type.item.config;

import com.hypixel.hytale.server.core.Message;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;
import javax.annotation.Nullable;
import org.bson.BsonBoolean;
import org.bson.BsonDocument;

/** An item asset, read from {@code Server/Item/Items/**}{@code /<id>.json} on the class path. */
public class Item {
    private static Map<String, Path> files;
    private static final Map<String, Item> ITEMS = new HashMap<>();

    private final String id;
    private final BsonDocument asset;

    /** An item with the given asset (an empty document for an item that has no asset file). */
    public Item(String id, BsonDocument asset) {
        this.id = id;
        this.asset = asset;
    }

    /** The item asset with this id, or null when there is none. */
    @Nullable
    public static synchronized Item get(String id) {
        if (files == null) {
            files = new HashMap<>();
            try {
                Enumeration<URL> roots = Item.class.getClassLoader().getResources("Server/Item/Items");
                while (roots.hasMoreElements()) {
                    try (Stream<Path> walk = Files.walk(Path.of(roots.nextElement().toURI()))) {
                        walk.filter(p -> p.toString().endsWith(".json"))
                                .forEach(p -> files.put(p.getFileName().toString().replaceAll("\\.json$", ""), p));
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            } catch (URISyntaxException e) {
                throw new IllegalStateException(e);
            }
        }
        Path file = files.get(id);
        if (file == null) {
            return null;
        }
        return ITEMS.computeIfAbsent(id, k -> {
            try {
                return new Item(k, BsonDocument.parse(Files.readString(file)));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
    }

    /** The item's id. */
    public String getId() {
        return id;
    }

    /** The asset's {@code "Interaction"} object, or null. */
    @Nullable
    public BsonDocument getInteraction() {
        return asset.getDocument("Interaction", null);
    }

    /** Non-null for an armour piece. */
    @Nullable
    public Boolean getArmor() {
        return asset.getBoolean("Armor", BsonBoolean.FALSE).getValue() ? Boolean.TRUE : null;
    }

    /** The item's name. */
    public Message getTranslationMessage() {
        return asset.containsKey("Name") ? Message.translation(asset.getString("Name").getValue()) : Message.raw(id);
    }
}
