// Stand-in for the Hytale server class ExtraInfo, written from how the Cultivation plug-in calls it.
package com.hypixel.hytale.codec;

/** Context handed along while encoding or decoding. */
public class ExtraInfo {
    public static final ExtraInfo DEFAULT = new ExtraInfo();

    public ExtraInfo() {
    }
}
