// Stand-in for the Hytale server class LocalizableString, written from how the Cultivation plug-in calls it.
package com.hypixel.hytale.server.core.ui;

import com.hypixel.hytale.server.core.Message;

/** A UI text: a translation key or a plain string. */
public class LocalizableString {
    private final Message message;

    private LocalizableString(Message message) {
        this.message = message;
    }

    public static LocalizableString fromMessageId(String key) {
        return new LocalizableString(Message.translation(key));
    }

    public static LocalizableString fromString(String text) {
        return new LocalizableString(Message.raw(text));
    }

    @Override
    public String toString() {
        return message.render();
    }
}
