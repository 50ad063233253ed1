package com.android.inputmethod.keyboard;

import android.view.View;

import com.android.inputmethod.keyboard.internal.KeyboardParams;
import com.android.inputmethod.keyboard.jkb.CustomKeyProcessResult;

import java.util.List;

// The keys that AmharicJavaKeyboard built, with the actions that relabel them.
public class Keyboard {
    // Relabels keys when a key is typed.
    public interface KeyboardProxyActions {
        // True when process should run for this code.
        boolean canProcess(Key key, int code);

        // Relabels keys for the typed code.
        CustomKeyProcessResult process(Key key, int code, int x, int y, boolean long_, boolean didChar, Keyboard keyboard);
    }

    // The Ge'ez layout id.
    public final int geezLayoutId;
    public final KeyboardId id;
    public final List<Key> keys;
    public final KeyboardProxyActions proxyActions;
    public final int width;
    public final int height;
    // The view that draws the keyboard, redrawn when keys are relabelled.
    public View view;
    private final List<Key> sequenceKeys;

    public Keyboard(KeyboardParams params, int width) {
        geezLayoutId = params.geezLayoutId;
        id = params.id;
        // These are the params' own lists, not copies, so keys added to params later also appear
        // here.
        keys = params.keys;
        sequenceKeys = params.sequenceKeys;
        proxyActions = params.proxyActions;
        this.width = width;
        // The height comes from params. The width is the one passed to KeyboardLayoutSet, which is
        // also part of the cache key.
        height = params.occupiedHeight;
    }

    // The keys that show a character's sequence.
    public List<Key> getSequenceKeys() {
        return sequenceKeys;
    }

    // True in the shifted modes.
    public boolean isShifted() {
        // MODE_SYMBOLS also counts as shifted.
        return id.mode == KeyboardId.MODE_SHIFTED || id.mode == KeyboardId.MODE_SYMBOLS;
    }

    // Keys were relabelled: the view redraws.
    public void onKeysChanged() {
        // With no view attached there is nothing to redraw; KeyboardView.setKeyboard attaches one.
        if (view != null) view.invalidate();
    }

    // The key at the point, or null.
    public Key keyAt(int x, int y) {
        // The first key in the order added wins. The right edge includes the horizontal gap, so a
        // tap between two keys goes to the left one.
        for (Key key : keys) {
            if (x >= key.x && x < key.x + key.getWidth() + key.getHorizontalGap() && y >= key.y && y < key.y + key.height) return key;
        }
        // Null for a point in the padding or outside every key.
        return null;
    }
}
