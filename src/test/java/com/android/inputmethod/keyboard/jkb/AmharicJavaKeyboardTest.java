/*
 * Builds Amharic keyboards through KeyboardLayoutSet from layout ids written to the default
 * preferences. It then checks the key labels, the sequence keys, and the proxy actions that handle
 * codes on those keys. Mode 1 gives the shifted keyboard. The build helper always uses the Amharic
 * locale and a size of 1000 by 400.
 */
package com.android.inputmethod.keyboard.jkb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.view.inputmethod.EditorInfo;

import com.android.inputmethod.keyboard.Key;
import com.android.inputmethod.keyboard.Keyboard;
import com.android.inputmethod.keyboard.KeyboardLayoutSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class AmharicJavaKeyboardTest {
    private static Keyboard build(int layout, int mode) {
        // The layout is chosen through the "current_geez_layout" preference. The value is written
        // with commit, which is synchronous, before each keyboard is built.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("current_geez_layout", layout).commit();
        return KeyboardLayoutSet.getKeyboard(RuntimeEnvironment.getApplication(), new EditorInfo(), mode,
                new Locale("am"), 1000, 400);
    }

    private static String labels(Iterable<Key> keys) {
        StringBuilder sb = new StringBuilder();
        // Keys without a label are skipped, so the expected strings contain labels only.
        for (Key key : keys) if (key.label != null) sb.append(key.label);
        return sb.toString();
    }

    @Test
    public void layoutsBuildTheirRowsAndSequenceKeys() {
        Keyboard symbols = build(30007, 0);
        assertEquals("አከኸወዘዠየደ፡??123", labels(symbols.keys));
        assertEquals("፡?", labels(symbols.getSequenceKeys()));
        // The twelfth key in the list is expected to repeat while held.
        assertTrue(symbols.keys.get(11).repeatable); // delete
        assertEquals("እክኽውዝዥይድ፦D?123", labels(build(30008, 0).keys)); // the alternative layout is shifted by 5
        assertEquals("!፡፤፦፥፧᎐፨", labels(build(30009, 0).getSequenceKeys()));
        Keyboard shifted = build(30001, 1);
        assertTrue(shifted.isShifted());
        assertEquals("!፡፤፦፥፧᎐፨?፤", labels(shifted.getSequenceKeys()));
    }

    @Test
    public void shiftedProxyActionsRelabelTheSequenceKeys() {
        Keyboard keyboard = build(30007, 1);
        Keyboard.KeyboardProxyActions actions = keyboard.proxyActions;
        Key key = keyboard.getSequenceKeys().get(0);
        // The shifted keyboard's proxy accepts these four Ethiopic code points on a sequence key
        // and rejects a Latin letter.
        assertTrue(actions.canProcess(key, 0x1369) && actions.canProcess(key, 0x1373) && actions.canProcess(key, 0x1362) && actions.canProcess(key, 0x1248));
        assertFalse(actions.canProcess(key, 'a'));
        // The proxy does not handle code -5 and returns null for it.
        assertNull(actions.process(key, -5, 0, 0, false, true, keyboard));

        // Processing 0x1369 outputs the numeral labels and relabels the sequence keys; after it,
        // the tenth key carries 0x1372 with the hint ፲.
        assertEquals(AmharicJavaKeyboard.NUMERAL_LABELS, actions.process(key, 0x1369, 0, 0, false, true, keyboard).outputText);
        assertEquals(0x1372, keyboard.getSequenceKeys().get(9).code);
        assertEquals("፲", keyboard.getSequenceKeys().get(9).hintLabel);
        assertEquals(AmharicJavaKeyboard.TENS_LABELS, actions.process(key, 0x1373, 0, 0, false, true, keyboard).outputText);
        // This call passes false where the other calls pass true. The expected result is empty
        // output marked as not repeatable.
        CustomKeyProcessResult stop = actions.process(key, 0x1362, 0, 0, false, false, keyboard);
        assertEquals("", stop.outputText);
        assertFalse(stop.repeatable);
        assertEquals("", actions.process(key, 0x1248, 0, 0, false, true, keyboard).outputText);
        // After 0x1248, the first sequence key's code is expected to be 0.
        assertEquals(0, keyboard.getSequenceKeys().get(0).code);
    }

    @Test
    public void letterProxyActionsAcceptOnlyTheSentenceMarks() {
        Keyboard keyboard = build(30007, 0);
        Keyboard.KeyboardProxyActions actions = keyboard.proxyActions;
        Key sequenceKey = keyboard.getSequenceKeys().get(0);
        assertTrue(actions.canProcess(sequenceKey, 0x1362) && actions.canProcess(sequenceKey, 0x1363));
        assertFalse(actions.canProcess(sequenceKey, 0x12a0));
        // On the unshifted keyboard, 0x1361 comes back repeatable, while 0x1362 comes back not
        // repeatable and with no output text.
        assertTrue(actions.process(sequenceKey, 0x1361, 0, 0, false, false, keyboard).repeatable);
        CustomKeyProcessResult mark = actions.process(sequenceKey, 0x1362, 0, 0, false, false, keyboard);
        assertFalse(mark.repeatable);
        assertNull(mark.outputText);
    }
}
