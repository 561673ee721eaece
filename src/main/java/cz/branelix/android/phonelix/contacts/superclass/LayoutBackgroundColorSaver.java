/*
 * Keeps a view's background drawable and its padding together in one Serializable object, through
 * public fields and matching getters.
 */
package cz.branelix.android.phonelix.contacts.superclass;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

public class LayoutBackgroundColorSaver implements Serializable{
    public Drawable background;
    public int padding;

    public LayoutBackgroundColorSaver(Drawable background, int padding) {
        this.background = background;
        this.padding = padding;
    }

    public int getPadding() {
        return padding;
    }

    public Drawable getBackground() {
        return background;
    }
}
