package com.android.inputmethod.event;

// One key event: a code point, or a function key code when it has none.
public class Event {
    // Code point of a function key event.
    public static final int NOT_A_CODE_POINT = -1;
    /**
     * Bit flags. A consumed copy keeps the source's flags, so one event can be both dead and
     * consumed.
     */
    private static final int FLAG_DEAD = 1;
    private static final int FLAG_CONSUMED = 2;

    // The character, or NOT_A_CODE_POINT.
    public final int mCodePoint;
    // The key's code.
    public final int mKeyCode;
    // The next event of a chain that types several code points.
    public final Event mNextEvent;
    private final int mFlags;

    private Event(int codePoint, int keyCode, Event next, int flags) {
        mCodePoint = codePoint;
        mKeyCode = keyCode;
        mNextEvent = next;
        mFlags = flags;
    }

    // A key press that types the code point (NOT_A_CODE_POINT for a function key).
    public static Event createHardwareKeypressEvent(int codePoint, int keyCode, Event next, boolean isKeyRepeat) {
        // A repeated key is treated like a first press: isKeyRepeat is not stored and the flags
        // are 0.
        return new Event(codePoint, keyCode, next, 0);
    }

    // A dead key: an accent waiting for its letter.
    public static Event createDeadEvent(int codePoint, int keyCode, Event next) {
        return new Event(codePoint, keyCode, next, FLAG_DEAD);
    }

    // The same key, used up by the combiner: it types nothing.
    public static Event createConsumedEvent(Event source) {
        // Copies the code point, key code, chain and flags, and adds only FLAG_CONSUMED.
        return new Event(source.mCodePoint, source.mKeyCode, source.mNextEvent, source.mFlags | FLAG_CONSUMED);
    }

    // True for a dead key.
    public boolean isDead() {
        return (mFlags & FLAG_DEAD) != 0;
    }

    // True for a function key, which has no code point.
    public boolean isFunctionalKeyEvent() {
        return mCodePoint == NOT_A_CODE_POINT;
    }

    // True when the combiner used the event up.
    public boolean isConsumed() {
        return (mFlags & FLAG_CONSUMED) != 0;
    }

    // The text that this event and the ones chained to it type.
    public String getTextToCommit() {
        final StringBuilder sb = new StringBuilder();
        // Walks the whole chain. Consumed, dead and function-key events add nothing, so a chain of
        // only those gives "".
        for (Event e = this; e != null; e = e.mNextEvent) {
            if (!e.isConsumed() && !e.isFunctionalKeyEvent() && !e.isDead()) sb.appendCodePoint(e.mCodePoint);
        }
        return sb.toString();
    }
}
