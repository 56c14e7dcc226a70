// Stand-in for the Hytale server class DropdownEntryInfo, written from how the Cultivation plug-in calls it.
package com.hypixel.hytale.server.core.ui;

/** One entry of a dropdown: the text shown and the value sent back. */
public class DropdownEntryInfo {
    private final LocalizableString label;
    private final String value;

    public DropdownEntryInfo(LocalizableString label, String value) {
        this.label = label;
        this.value = value;
    }

    @Override
    public String toString() {
        return label + "=" + value;
    }
}
