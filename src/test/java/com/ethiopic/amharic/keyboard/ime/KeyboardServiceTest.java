/*
 * End-to-end tests of KeyboardService through Host. Each test sets preferences, starts the service
 * on an EditText with chosen imeOptions, and taps keys by label or code on the KeyboardView shown.
 * It then checks the field's text, the keyboard's id, or the editor action the field received.
 * Hardware keys go straight to the service's onKeyDown in a KeyEvent whose getUnicodeChar is
 * overridden, so dead keys can be sent without a key map.
 */
package com.ethiopic.amharic.keyboard.ime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.android.inputmethod.keyboard.Key;
import com.android.inputmethod.keyboard.Keyboard;
import com.android.inputmethod.keyboard.KeyboardView;
import com.android.inputmethod.keyboard.jkb.AmharicJavaKeyboard;
import com.android.inputmethod.latin.KeyboardService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class KeyboardServiceTest {
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    private EditText field;
    private KeyboardView view;
    private int editorAction;

    @Before
    public void setUp() {
        // Every test starts from layout 30007 and the enabled languages en, am and ti, unless it
        // writes other values before start.
        prefs.edit().putInt("current_geez_layout", 30007).putString("pref_enabled_languages", "en,am,ti").commit();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        field = new EditText(activity);
        activity.setContentView(field);
        // Records the action the keyboard sends and returns true, so the field treats the action
        // as handled.
        field.setOnEditorActionListener((v, action, event) -> {
            editorAction = action;
            return true;
        });
    }

    private KeyboardView start(int imeOptions) throws Exception {
        field.setImeOptions(imeOptions);
        // IME_NULL is the only option that leaves the field multi-line; the newline test relies on
        // this.
        field.setSingleLine(imeOptions != EditorInfo.IME_NULL);
        // A fresh EditorInfo is passed in; Host fills it through the field's
        // onCreateInputConnection.
        return view = Host.startInput(field, new EditorInfo());
    }

    private Keyboard keyboard() {
        return view.getKeyboard();
    }

    private void tap(String key) {
        Host.tap(view, Host.key(view, key));
    }

    private void typeHardware(int unicodeChar) {
        ((KeyboardService) view.listener).onKeyDown(0, new KeyEvent(KeyEvent.ACTION_DOWN, 0) {
            @Override
            public int getUnicodeChar(int metaState) {
                return unicodeChar;
            }
        });
    }

    private String text() {
        return field.getText().toString();
    }

    @Test
    public void showsTheStoredLayoutThemeLanguageAndNumberRow() throws Exception {
        prefs.edit().putInt("current_geez_layout", 30009).putInt("pref_keyboard_theme", 4)
                .putBoolean("pref_number_row", true).putString("pref_enabled_languages", "en,ti,am").commit();
        start(EditorInfo.IME_ACTION_SEND);
        assertEquals(30009, keyboard().geezLayoutId);
        assertEquals(0, keyboard().id.mode);
        // As in the cycling test, the keyboard starts on the second enabled language, here ti.
        assertEquals("ti", keyboard().id.getLocale().getLanguage());
        assertEquals(true, keyboard().id.numberRowEnabled);
        assertEquals(EditorInfo.IME_ACTION_SEND, keyboard().id.editorInfo.imeOptions & EditorInfo.IME_MASK_ACTION);
        // Code 10 is the enter key; its icon must match the one chosen for the editor's action.
        Key enter = Host.key(view, "10");
        assertEquals(AmharicJavaKeyboard.getActionIconId(keyboard().id.editorInfo), enter.icon);

        // -1 switches to mode 1 and back, and -3 switches to mode 3 and back, each time returning
        // to mode 0.
        tap("-1");
        assertEquals(1, keyboard().id.mode);
        assertNull(Host.key(view, "10").label); // theme 4: icon, no label
        tap("-1");
        assertEquals(0, keyboard().id.mode);
        tap("-3");
        assertEquals(3, keyboard().id.mode);
        tap("-3");
        assertEquals(0, keyboard().id.mode);
    }

    @Test
    public void typesThroughTheCombinerAndRelabelsSequenceKeys() throws Exception {
        start(EditorInfo.IME_ACTION_DONE);
        tap("አ");
        tap("ከ");
        assertEquals("አከ", text());
        // Tapping code -11 here leaves the text unchanged.
        tap("-11");
        assertEquals("አከ", text());
        tap("-1");
        assertEquals("Done", Host.key(view, "10").label);
        Key first = keyboard().getSequenceKeys().get(0);
        // Sets the first sequence key by hand to 0x1369 with the label ፩, so the next tap can find
        // it by that label.
        first.setCodeAndLabel(0x1369, "፩");
        tap("፩");
        assertEquals("አከ፩", text());
        // shifted keys keep their label and show the numeral they now type as a hint
        assertEquals(AmharicJavaKeyboard.NUMERAL_LABELS, hints(keyboard()));
        assertEquals("፡", keyboard().getSequenceKeys().get(1).label);
        tap("፡");
        // The key labelled ፡ now types ፪, the next numeral.
        assertEquals("አከ፩፪", text());
        tap("10");
        // In a field with an action, enter sends the action and adds no text.
        assertEquals(EditorInfo.IME_ACTION_DONE, editorAction);
        assertEquals("አከ፩፪", text());
    }

    private static String hints(Keyboard keyboard) {
        StringBuilder sb = new StringBuilder();
        for (Key key : keyboard.getSequenceKeys()) sb.append(key.hintLabel);
        return sb.toString();
    }

    @Test
    public void deleteRepeatsWhileHeldAndEnterWithoutActionTypesANewline() throws Exception {
        start(EditorInfo.IME_NULL);
        for (String key : new String[]{"አ", "ከ", "ኸ", "ወ", "ዘ"}) tap(key);
        tap("10");
        assertEquals("አከኸወዘ\n", text());
        tap("-5");
        assertEquals("አከኸወዘ", text());
        Key delete = Host.key(view, "-5");
        float x = delete.x + delete.getWidth() / 2f, y = delete.y + delete.height / 2f;
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The touch-down alone deletes one character, at once.
        assertEquals("አከኸወ", text());
        // Holding for 450 ms removes two more characters through repeats, leaving አከ.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400 + 50));
        assertEquals("አከ", text());
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 500, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // After release, no more repeats run.
        assertEquals("አከ", text());
    }

    @Test
    public void languageKeyCyclesTheEnabledLanguages() throws Exception {
        start(EditorInfo.IME_NULL);
        String[] expected = {"am", "ti", "en", "am"};
        for (String language : expected) {
            // With en,am,ti the keyboard starts on am, and -10 steps to ti, then en, then wraps
            // back to am.
            assertEquals(language, keyboard().id.getLocale().getLanguage());
            tap("-10");
        }
    }

    @Test
    public void deadKeysComposeWithTheNextLetter() throws Exception {
        start(EditorInfo.IME_NULL);
        // A pending accent shows in the field as '^' before it is composed.
        typeHardware(KeyCharacterMap.COMBINING_ACCENT | '^');
        assertEquals("^", text());
        typeHardware('e');
        typeHardware(KeyCharacterMap.COMBINING_ACCENT | '-');
        typeHardware('d');
        typeHardware(KeyCharacterMap.COMBINING_ACCENT | '~');
        typeHardware(' ');
        typeHardware(KeyCharacterMap.COMBINING_ACCENT | '^');
        // Delete with '^' pending drops the accent, so the next letter comes out plain.
        tap("-5");
        tap("አ");
        assertEquals("êđ~አ", text());
    }

    @Test
    public void aChangedLayoutShowsOnTheNextKeyboard() throws Exception {
        start(EditorInfo.IME_NULL);
        assertEquals(30007, keyboard().geezLayoutId);
        // The new layout appears only once the service starts again.
        prefs.edit().putInt("current_geez_layout", 30009).commit();
        start(EditorInfo.IME_NULL);
        assertEquals(30009, keyboard().geezLayoutId);
    }
}
