package com.android.inputmethod.keyboard.internal;

import com.android.inputmethod.keyboard.Key;
import com.android.inputmethod.keyboard.Keyboard;
import com.android.inputmethod.keyboard.KeyboardId;

import java.util.ArrayList;
import java.util.List;

// What AmharicJavaKeyboard builds a keyboard from, and the keys it adds.
public class KeyboardParams {
    // The keyboard's id: mode, editor, language, number row.
    public KeyboardId id;
    // The theme id; the enter key gets a text label only up to 2.
    public int themeId;
    // The proxy actions of the built layout.
    public Keyboard.KeyboardProxyActions proxyActions;
    // The occupied height.
    public int occupiedHeight;
    // The base height.
    public int baseHeight;
    // The base width.
    public int baseWidth;
    // The top padding.
    public int topPadding;
    // The bottom padding.
    public int bottomPadding;
    // The left padding.
    public int leftPadding;
    // The default key width.
    public int defaultKeyWidth;
    // The horizontal gap.
    public int horizontalGap;
    // The vertical gap.
    public int verticalGap;
    // The sequence keys.
    public final List<Key> sequenceKeys = new ArrayList<>();
    // The key texts.
    public KeyboardTextsSet textsSet;
    // The Ge'ez layout id, 30001..30009.
    public int geezLayoutId;
    // Every key, in the order added.
    public final List<Key> keys = new ArrayList<>();

    // Adds the key and returns it.
    public Key addKey(Key key) {
        // Order matters: keyAt returns the first key that contains a point, so the earlier key
        // wins where areas overlap. The same key is returned so the caller can keep setting it up.
        keys.add(key);
        return key;
    }
}
