package com.android.inputmethod.keyboard;

import com.android.inputmethod.keyboard.internal.KeyboardParams;
import com.android.inputmethod.keyboard.internal.MoreKeySpec;

// One key: its label or icon, the code it types, and its place on the keyboard.
public class Key {
    // The code the key types; 0 types nothing.
    public int code;
    // The text drawn on the key, or null.
    public String label;
    // The hint drawn in the key's corner, or null.
    public String hintLabel;
    // Drawable id of the icon drawn when there is no label; 0 for none.
    public final int icon;
    /**
     * Top-left corner of the key's area. keyAt also counts the horizontal gap to the right as part
     * of the key.
     */
    public final int x;
    public final int y;
    private int width;
    public final int height;
    private final int horizontalGap;
    /**
     * KeyboardView leaves half of this gap above the drawn key and half below it.
     */
    public final int verticalGap;
    // True when the key repeats while held.
    public boolean repeatable;
    /**
     * The long-press keys. They stay null until setMoreKeys is called.
     */
    public MoreKeySpec[] moreKeys;
    public int moreKeysFlags;

    /**
     * hintLabel, moreKeys and repeatable start as null or false; the setters fill them in.
     */
    public Key(String label, int icon, int code, String labelFlags, String moreKeys, int keyActionFlags,
               int keyTypeFlags, int x, int y, int width, int height, int horizontalGap, int verticalGap,
               int edgeFlags) {
        this.label = label;
        this.icon = icon;
        this.code = code;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.horizontalGap = horizontalGap;
        this.verticalGap = verticalGap;
    }

    // The key's width.
    public int getWidth() {
        return width;
    }

    // The gap after the key.
    public int getHorizontalGap() {
        return horizontalGap;
    }

    // Sets whether the key repeats while held.
    public void setRepeatable(boolean repeatable) {
        this.repeatable = repeatable;
    }

    // Sets the keys shown on a long press, with their flags.
    public void setMoreKeys(MoreKeySpec[] moreKeys, int flags) {
        this.moreKeys = moreKeys;
        this.moreKeysFlags = flags;
    }

    // Adds flags to the long-press flags.
    public void addMoreKeysFlags(int flags) {
        // ORs into the existing flags, so this never clears a flag.
        moreKeysFlags |= flags;
    }

    // Sets the key's width.
    public void setWidth(int width) {
        // Changes both the touch area in keyAt and the drawn rectangle.
        this.width = width;
    }

    // Relabels the key with a new code and label.
    public void setCodeAndLabel(int code, String label) {
        // The view shows the new label only after a redraw, for example after
        // Keyboard.onKeysChanged.
        this.code = code;
        this.label = label;
    }

    // Sets the hint label.
    public void setHintLabel(String hintLabel) {
        this.hintLabel = hintLabel;
    }

    // The key's label.
    public String getLabel() {
        return label;
    }

    // An empty place in a row.
    public static class Spacer extends Key {
        public Spacer(KeyboardParams params, int x, int y, int width, int height, int edgeFlags) {
            // No label, icon or code, so KeyboardView does not draw it. keyAt still returns it,
            // but code 0 is below CODE_SPACE and types nothing.
            super(null, 0, 0, null, null, 0, 0, x, y, width, height, params.horizontalGap, params.verticalGap, edgeFlags);
        }
    }
}
