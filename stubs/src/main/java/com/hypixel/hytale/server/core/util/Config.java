// Stand-in for the Hytale server class Config, written from how the Cultivation plug-in calls it.
package com.hypixel.hytale.server.core.util;

import com.hypixel.hytale.codec.builder.BuilderCodec;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

/** A value kept in a JSON file, read once and written on {@link #save()}. */
public class Config<T> {
    private final Path file;
    private final BuilderCodec<T> codec;
    private T value;

    public Config(Path file, BuilderCodec<T> codec) {
        this.file = file;
        this.codec = codec;
    }

    /** The value, loaded on first use (defaults, then written, when the file is absent). */
    public T get() {
        if (value == null) load();
        return value;
    }

    /** Reads the file again (defaults, then written, when it is absent). */
    public T load() {
        try {
            if (Files.exists(file)) {
                value = codec.decodeJson(Files.readString(file));
            } else {
                value = codec.getDefaultValue();
                save();
            }
            return value;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Writes the value to the file as indented JSON. */
    public void save() {
        try {
            if (file.getParent() != null) Files.createDirectories(file.getParent());
            Files.writeString(file, codec.encodeJson(get()));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
