/*
 * Runs the input method. The keyboard for the current mode and locale is loaded from
 * KeyboardLayoutSet when the input view starts, taps arrive through onKey, and hardware keys
 * arrive through onKeyDown. Characters and delete pass through onEvent to the shared
 * GeezKeyCombiner, whose output is committed while any pending state stays as composing text.
 * loadKeyboard needs the view made by onCreateInputView.
 */
package com.android.inputmethod.latin;

import android.content.SharedPreferences;
import android.inputmethodservice.InputMethodService;
import android.preference.PreferenceManager;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.android.inputmethod.event.Event;
import com.android.inputmethod.event.GeezKeyCombiner;
import com.android.inputmethod.keyboard.Key;
import com.android.inputmethod.keyboard.Keyboard;
import com.android.inputmethod.keyboard.KeyboardId;
import com.android.inputmethod.keyboard.KeyboardLayoutSet;
import com.android.inputmethod.keyboard.KeyboardView;
import com.android.inputmethod.latin.common.Constants;
import com.android.inputmethod.latin.utils.ResourceUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

// The input method: shows the keyboard AmharicJavaKeyboard builds and types through GeezKeyCombiner.
public class KeyboardService extends InputMethodService implements KeyboardView.OnKeyListener {
    /**
     * All these codes are below Constants.CODE_SPACE, the limit onKey's default branch uses to
     * drop unknown function codes.
     */
    public static final int CODE_SHIFT = -1;
    public static final int CODE_SWITCH_ALPHA_SYMBOL = -3;
    public static final int CODE_DELETE = -5;
    public static final int CODE_LANGUAGE_SWITCH = -10;
    public static final int CODE_EMOJI = -11;
    public static final int CODE_ENTER = 10;

    private final GeezKeyCombiner combiner = new GeezKeyCombiner();
    private KeyboardView keyboardView;
    private int mode = KeyboardId.MODE_TEXT;
    private Locale locale;

    @Override
    public View onCreateInputView() {
        keyboardView = new KeyboardView(this);
        keyboardView.listener = this;
        return keyboardView;
    }

    @Override
    public void onStartInput(EditorInfo attribute, boolean restarting) {
        super.onStartInput(attribute, restarting);
        // Pending combiner state belongs to the previous editor, so it is dropped on each new
        // input.
        combiner.reset();
        mode = KeyboardId.MODE_TEXT;
        locale = new Locale("am");
        // The first of am or ti in the enabled list wins. With the default list en,am the locale
        // is am.
        for (String language : enabledLanguages()) {
            if (language.equals("am") || language.equals("ti")) {
                locale = new Locale(language);
                break;
            }
        }
    }

    @Override
    public void onStartInputView(EditorInfo info, boolean restarting) {
        super.onStartInputView(info, restarting);
        loadKeyboard();
    }

    private List<String> enabledLanguages() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        return Arrays.asList(prefs.getString("pref_enabled_languages", "en,am").split(","));
    }

    private void loadKeyboard() {
        final int width = getResources().getDisplayMetrics().widthPixels;
        final int height = ResourceUtils.dpToPx(getResources(), 240f);
        keyboardView.setKeyboard(KeyboardLayoutSet.getKeyboard(this, getCurrentInputEditorInfo(), mode, locale, width, height));
    }

    @Override
    public void onKey(Key key) {
        switch (key.code) {
            case CODE_SHIFT:
                mode = mode == KeyboardId.MODE_SHIFTED ? KeyboardId.MODE_TEXT : KeyboardId.MODE_SHIFTED;
                loadKeyboard();
                break;
            case CODE_SWITCH_ALPHA_SYMBOL:
                mode = mode == KeyboardId.MODE_SYMBOLS ? KeyboardId.MODE_TEXT : KeyboardId.MODE_SYMBOLS;
                loadKeyboard();
                break;
            case CODE_LANGUAGE_SWITCH:
                final List<String> languages = enabledLanguages();
                // Moves to the next enabled language and wraps around. With en,am and locale am,
                // (1+1)%2 is 0, which gives en. A locale missing from the list gives index -1, so
                // the first language is chosen.
                locale = new Locale(languages.get((languages.indexOf(locale.getLanguage()) + 1) % languages.size()));
                loadKeyboard();
                break;
            case CODE_EMOJI:
                break;
            case CODE_ENTER:
                final InputConnection ic = getCurrentInputConnection();
                final int options = getCurrentInputEditorInfo().imeOptions;
                final int action = options & EditorInfo.IME_MASK_ACTION;
                // The editor's action is performed only when the editor names one and does not set
                // the no-enter-action flag; otherwise a newline is typed.
                if (action > EditorInfo.IME_ACTION_NONE && (options & EditorInfo.IME_FLAG_NO_ENTER_ACTION) == 0) {
                    ic.performEditorAction(action);
                } else {
                    ic.commitText("\n", 1);
                }
                break;
            case CODE_DELETE:
                // Delete goes through the combiner, which may consume it against its pending
                // state. Only an unconsumed delete removes text.
                onEvent(Event.createHardwareKeypressEvent(Event.NOT_A_CODE_POINT, CODE_DELETE, null, false));
                break;
            default:
                if (!Constants.isLetterCode(key.code)) break;
                final Keyboard keyboard = keyboardView.getKeyboard();
                // The layout's proxy actions relabel keys for the typed code before the character
                // reaches the combiner.
                if (keyboard.proxyActions != null && keyboard.proxyActions.canProcess(key, key.code)) {
                    keyboard.proxyActions.process(key, key.code, key.x, key.y, false, true, keyboard);
                }
                onEvent(Event.createHardwareKeypressEvent(key.code, key.code, null, false));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        final int c = event.getUnicodeChar();
        // Keys with no Unicode character, or that arrive with no input connection, get the default
        // handling.
        if (getCurrentInputConnection() == null || c == 0) return super.onKeyDown(keyCode, event);
        // A combining accent becomes a dead event carrying the accent with the flag bit masked
        // off.
        if ((c & KeyCharacterMap.COMBINING_ACCENT) != 0) {
            onEvent(Event.createDeadEvent(c & KeyCharacterMap.COMBINING_ACCENT_MASK, keyCode, null));
        } else {
            onEvent(Event.createHardwareKeypressEvent(c, keyCode, null, event.getRepeatCount() > 0));
        }
        return true;
    }

    // Passes the event through the combiner and types what comes out.
    private void onEvent(Event event) {
        final InputConnection ic = getCurrentInputConnection();
        final Event out = combiner.processEvent(null, event);
        // An unconsumed function event types nothing. Delete removes one character before the
        // cursor, and other function keys are ignored.
        if (!out.isConsumed() && out.isFunctionalKeyEvent()) {
            if (out.mKeyCode == CODE_DELETE) ic.deleteSurroundingText(1, 0);
            return;
        }
        final String text = out.getTextToCommit();
        if (!text.isEmpty()) ic.commitText(text, 1);
        final CharSequence pending = combiner.getCombiningStateFeedback();
        // commitText replaces the composing text, so composing text is set only when something is
        // pending or nothing was committed. In the second case it clears a stale composing region.
        if (pending.length() > 0 || text.isEmpty()) ic.setComposingText(pending, 1);
    }
}
