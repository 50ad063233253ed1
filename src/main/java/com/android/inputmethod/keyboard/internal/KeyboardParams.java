package com.android.inputmethod.keyboard.internal;

import com.android.inputmethod.keyboard.Key;
import com.android.inputmethod.keyboard.Keyboard;
import com.android.inputmethod.keyboard.KeyboardId;

import java.util.ArrayList;
import java.util.List;

// What AmharicJavaKeyboard builds a keyboard from, and the keys it adds.
public class KeyboardParams {
    // The keyboard's id: mode, editor, language, number row.
    public KeyboardId b;
    // The theme id; the enter key gets a text label only up to 2.
    public int c;
    // The proxy actions of the built layout.
    public Keyboard.KeyboardProxyActions d;
    // The occupied height.
    public int e;
    // The base height.
    public int g;
    // The base width.
    public int h;
    // The top padding.
    public int i;
    // The bottom padding.
    public int j;
    // The left padding.
    public int k;
    // The default key width.
    public int o;
    // The horizontal gap.
    public int p;
    // The vertical gap.
    public int q;
    // The sequence keys.
    public final List<Key> t = new ArrayList<>();
    // The key texts.
    public KeyboardTextsSet A;
    // The Ge'ez layout id, 30001..30009.
    public int I;
    // Every key, in the order added.
    public final List<Key> keys = new ArrayList<>();

    // Adds the key and returns it.
    public Key d(Key key) {
        keys.add(key);
        return key;
    }
}
