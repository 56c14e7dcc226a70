// Stand-in for the Hytale server class RawJsonReader, written from how the Cultivation plug-in calls it.
package com.hypixel.hytale.codec.util;

import java.io.IOException;

import org.bson.BsonDocument;
import org.bson.BsonValue;

/** Reads JSON text piece by piece. */
public class RawJsonReader {
    private final String text;
    private int pos;

    public RawJsonReader(String text) {
        this.text = text;
    }

    /** Whether the next non-blank character is {@code c} (nothing is consumed). */
    public boolean peekFor(char c) throws IOException {
        skipBlanks();
        return pos < text.length() && text.charAt(pos) == c;
    }

    /** Reads a quoted JSON string. */
    public String readString() throws IOException {
        if (!peekFor('"')) throw new IOException("String expected at " + pos);
        int end = pos + 1;
        while (end < text.length() && text.charAt(end) != '"') end += text.charAt(end) == '\\' ? 2 : 1;
        if (end >= text.length()) throw new IOException("Unterminated string");
        String literal = text.substring(pos, end + 1);
        pos = end + 1;
        return BsonDocument.parse("{\"v\": " + literal + "}").getString("v").getValue();
    }

    /** Reads the rest of the text as one JSON value. */
    public BsonValue readValue() throws IOException {
        String rest = text.substring(pos).trim();
        pos = text.length();
        try {
            return BsonDocument.parse("{\"v\": " + rest + "}").get("v");
        } catch (RuntimeException e) {
            throw new IOException("Bad JSON value: " + rest, e);
        }
    }

    private void skipBlanks() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) pos++;
    }
}
