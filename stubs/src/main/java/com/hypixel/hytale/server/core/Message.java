// Stand-in for the Hytale server class Message, written from how the Cultivation plug-in calls it.
package com.hypixel.hytale.server.core;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.annotation.Nullable;

/** A player text: a translation key or raw text, with parameters and joined parts. */
public class Message {
    private static Map<String, String> texts;

    @Nullable
    private final String key;
    private final String text;
    private final Map<String, Object> params = new LinkedHashMap<>();
    private final List<Message> parts = new ArrayList<>();

    private Message(@Nullable String key, String text) {
        this.key = key;
        this.text = text;
    }

    /** A text looked up from {@code server.lang} by its key. */
    public static Message translation(String key) {
        return new Message(key, key);
    }

    /** A literal text. */
    public static Message raw(String text) {
        return new Message(null, text);
    }

    /** The given messages one after another. */
    public static Message join(Message... messages) {
        Message joined = raw("");
        joined.parts.addAll(List.of(messages));
        return joined;
    }

    /** Fills the {@code {name}} placeholder. */
    public Message param(String name, String value) {
        params.put(name, value);
        return this;
    }

    /** Fills the {@code {name}} placeholder with another message. */
    public Message param(String name, Message value) {
        params.put(name, value);
        return this;
    }

    /** Fills the {@code {name}} placeholder with a number. */
    public Message param(String name, int value) {
        params.put(name, value);
        return this;
    }

    /** Fills the {@code {name}} placeholder with a number. */
    public Message param(String name, long value) {
        params.put(name, value);
        return this;
    }

    /** Sets the colour (not shown by the stand-in). */
    public Message color(String hex) {
        return this;
    }

    /** Sets bold (not shown by the stand-in). */
    public Message bold(boolean bold) {
        return this;
    }

    /** The English text, with its parameters filled in and its parts after it. */
    public String render() {
        String out = text;
        if (key != null) {
            String found = lang(key.startsWith("server.") ? key.substring(7) : key);
            if (found != null) {
                out = found;
            }
        }
        for (Map.Entry<String, Object> p : params.entrySet()) {
            Object v = p.getValue();
            out = out.replace("{" + p.getKey() + "}", v instanceof Message m ? m.render() : String.valueOf(v));
        }
        StringBuilder sb = new StringBuilder(out);
        for (Message part : parts) {
            sb.append(part.render());
        }
        return sb.toString();
    }

    /** The text of a {@code server.lang} key (without its {@code server.} prefix), or null. */
    @Nullable
    public static synchronized String lang(String key) {
        if (texts == null) {
            texts = new HashMap<>();
            InputStream in = Message.class.getClassLoader().getResourceAsStream("Server/Languages/en-US/server.lang");
            if (in != null) {
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        int eq = line.indexOf('=');
                        if (eq > 0 && !line.trim().startsWith("#")) {
                            texts.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
                        }
                    }
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
        }
        return texts.get(key);
    }
}
