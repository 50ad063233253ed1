/*
 * Unit tests for the dead-key combiner. Each helper sends one event through processEvent and
 * returns the text the resulting event would commit, while getCombiningStateFeedback shows the
 * accents still pending. The tests cover accents composed with letters, an accent committed on its
 * own, and how delete and unrelated keys act on the pending accents.
 */
package com.android.inputmethod.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GeezKeyCombinerTest {
    /**
     * JUnit makes a fresh instance for each test, so every test starts with no pending accent,
     * while calls within one test share the combiner's state.
     */
    private final GeezKeyCombiner combiner = new GeezKeyCombiner();

    private String type(Event event) {
        return combiner.processEvent(null, event).getTextToCommit();
    }

    private String letter(int c) {
        return type(Event.createHardwareKeypressEvent(c, 0, null, false));
    }

    private String dead(int c) {
        return type(Event.createDeadEvent(c, 0, null));
    }

    private String delete() {
        // In these tests a key code of -5 with no code point is the delete key.
        return type(Event.createHardwareKeypressEvent(Event.NOT_A_CODE_POINT, -5, null, false));
    }

    @Test
    public void deadKeysComposeWithTheNextLetter() {
        assertEquals("", dead('^'));
        assertEquals("^", combiner.getCombiningStateFeedback().toString());
        assertEquals("ê", letter('e'));
        assertEquals("", combiner.getCombiningStateFeedback().toString());
        dead('-');
        assertEquals("đ", letter('d'));
        dead(0x0301);
        assertEquals("é", letter('e'));
        dead('^');
        dead(0x0308);
        // With two accents pending, the expected output applies '^' to give ê and leaves the
        // diaeresis as a combining mark after it.
        assertEquals("ê\u0308", letter('e'));
        dead('*');
        assertEquals("x*", letter('x'));
    }

    @Test
    public void whitespaceOrTheSameDeadKeyCommitsTheAccentAlone() {
        dead('^');
        assertEquals("^", letter(' '));
        dead('~');
        assertEquals("~", dead('~'));
        assertEquals("", combiner.getCombiningStateFeedback().toString());
    }

    @Test
    public void deleteDropsThePendingAccentAndOtherKeysPassThrough() {
        Event plain = Event.createHardwareKeypressEvent('a', 0, null, false);
        assertSame(plain, combiner.processEvent(null, plain));
        Event idleDelete = Event.createHardwareKeypressEvent(Event.NOT_A_CODE_POINT, -5, null, false);
        assertSame(idleDelete, combiner.processEvent(null, idleDelete));

        dead('^');
        dead('`');
        Event shift = Event.createHardwareKeypressEvent(Event.NOT_A_CODE_POINT, -1, null, false);
        assertSame(shift, combiner.processEvent(null, shift));
        assertEquals("^`", combiner.getCombiningStateFeedback().toString());
        // With accents pending, delete removes only the latest one, "`", and commits nothing.
        assertEquals("", delete());
        assertEquals("^", combiner.getCombiningStateFeedback().toString());
        // A second delete clears the last accent and is consumed rather than passed on, unlike the
        // delete sent with nothing pending.
        assertTrue(combiner.processEvent(null, Event.createHardwareKeypressEvent(Event.NOT_A_CODE_POINT, -5, null, false)).isConsumed());
        assertEquals("", combiner.getCombiningStateFeedback().toString());
        assertEquals("e", letter('e'));
    }
}
