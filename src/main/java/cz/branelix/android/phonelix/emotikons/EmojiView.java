/*
 * Reads the default emoji size in pixels from the dimension resource.
 */
package cz.branelix.android.phonelix.emotikons;

import android.content.Context;

import cz.branelix.android.phonelix.R;

/**
 * Helpers for emoji views.
 */
public class EmojiView {
    public static float getEmojiconDefSize(Context c) {
        return c.getResources().getDimension(R.dimen.emojiDef_value);
    }
}
