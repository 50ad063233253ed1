/*
 * Maps a function key's icon name to its drawable id through two parallel arrays, in which the
 * name at index i of NAMES pairs with ICONS[i].
 */
package com.android.inputmethod.keyboard.internal;

import com.ethiopic.amharic.keyboard.ime.R;

// The icons of the function keys, by name.
public final class KeyboardIconsSet {
    private static final String[] NAMES = {"shift_key", "shift_key_shifted", "delete_key", "language_switch_key",
            "emoji_normal_key", "enter_key", "search_key", "go_key", "send_key", "next_key", "done_key", "previous_key"};
    private static final int[] ICONS = {R.drawable.sym_keyboard_shift, R.drawable.sym_keyboard_shift_locked,
            R.drawable.sym_keyboard_delete, R.drawable.sym_keyboard_language_switch, R.drawable.sym_keyboard_smiley,
            R.drawable.sym_keyboard_return, R.drawable.sym_keyboard_search, R.drawable.sym_keyboard_go,
            R.drawable.sym_keyboard_send, R.drawable.sym_keyboard_next, R.drawable.sym_keyboard_done,
            R.drawable.sym_keyboard_previous};

    // Drawable id of the icon of that name, or 0.
    public static int getIconId(String name) {
        // A linear search. An unknown or null name gives 0, which KeyboardView treats as no icon.
        // For example, delete_key is at index 2 and gives sym_keyboard_delete.
        for (int i = 0; i < NAMES.length; i++) {
            if (NAMES[i].equals(name)) return ICONS[i];
        }
        return 0;
    }
}
