// Stand-in for the Hytale server class ArgTypes, written from how the Cultivation plug-in calls it.
package com.hypixel.hytale.server.core.command.system.arguments.types;

import com.hypixel.hytale.server.core.NameMatching;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.Universe;

import java.util.function.Function;

/** The argument types commands declare. */
public final class ArgTypes {
    public static final Type<String> STRING = new Type<>("text", text -> text);
    public static final Type<Integer> INTEGER = new Type<>("a whole number", Integer::valueOf);
    public static final Type<Float> FLOAT = new Type<>("a number", Float::valueOf);
    public static final Type<PlayerRef> PLAYER_REF = new Type<>("the name of an online player", text -> {
        PlayerRef player = Universe.get().getPlayerByUsername(text, NameMatching.EXACT_IGNORE_CASE);
        if (player == null) {
            throw new IllegalArgumentException(text);
        }
        return player;
    });

    private ArgTypes() {
    }

    /** How the text of an argument becomes its value. */
    public static final class Type<T> {
        private final String expected;
        private final Function<String, T> parser;

        Type(String expected, Function<String, T> parser) {
            this.expected = expected;
            this.parser = parser;
        }

        /** Reads the text; a bad value throws with a message saying what was expected. */
        public T parse(String text) {
            try {
                return parser.apply(text);
            } catch (IllegalArgumentException e) {
                throw new IllegalArgumentException("'" + text + "' is not " + expected + ".");
            }
        }
    }
}
