/*
 * Holds dead-key code points in a buffer and, when a later key arrives, turns the buffer and that
 * key into one or more key-press events. Only processEvent fills or drains composingText, and
 * reset empties it. Whitespace or a repeat of the last dead key flushes the buffer as literal
 * characters, and delete trims it. Any other character is merged with the buffer through the
 * tables in Data and then NFC-normalised. convertToEvents turns the resulting string into a chain
 * of events that all carry the key code of the key that triggered them.
 */
package com.android.inputmethod.event;

import android.text.TextUtils;
import android.util.SparseIntArray;

import java.text.Normalizer;
import java.util.ArrayList;

import javax.annotation.Nonnull;

/**
 * Combines dead keys with the following character into a composed character.
 */
public class GeezKeyCombiner implements Combiner {

    /**
     * Pending dead-key code points in the order they were typed; empty means no composition is in
     * progress. The buffer keeps its contents between processEvent calls.
     */
    final StringBuilder composingText = new StringBuilder();

    /**
     * Returns the live buffer rather than a snapshot, so later edits to it show through in what
     * the caller holds.
     */
    @Override
    public CharSequence getCombiningStateFeedback() {
        return composingText;
    }

    @Nonnull
    @Override
    public Event processEvent(ArrayList<Event> previousEvents, final Event event) {
        // With nothing pending, a dead key starts a composition and is consumed; every other event
        // passes through untouched.
        if (TextUtils.isEmpty(composingText)) {
            if (event.isDead()) {
                composingText.appendCodePoint(event.mCodePoint);
                return Event.createConsumedEvent(event);
            } else {
                return event;
            }
        }
        // Whitespace, or the same code point as the last pending one, flushes the buffer as
        // literal characters. Example: dead key X followed by X again emits a single X. The
        // emitted chain holds only the pending characters, not the triggering key's own character.
        if (Character.isWhitespace(event.mCodePoint) || event.mCodePoint == composingText.codePointBefore(composingText.length())) {
            final Event result = convertToEvents(composingText.toString(), event);
            composingText.setLength(0);
            return result;
        }
        // Functional keys leave the buffer alone, except delete, which drops the last pending code
        // point (two chars if supplementary) and is consumed. The buffer cannot be empty at this
        // point, so codePointBefore is valid.
        if (event.isFunctionalKeyEvent()) {
            // -5 is the delete key code
            if (-5 == event.mKeyCode) {
                final int lengthToDelete = Character.charCount(composingText.codePointBefore(composingText.length()));
                composingText.setLength(composingText.length() - lengthToDelete);
                return Event.createConsumedEvent(event);
            }
            return event;
        }
        // A further dead key is stacked onto the buffer rather than combined.
        if (event.isDead()) {
            composingText.appendCodePoint(event.mCodePoint);
            return Event.createConsumedEvent(event);
        }
        // The typed character seeds sb. Each pending code point either replaces sb's first char
        // with a composite from the table, or is appended as its combining form (or as itself when
        // no combining form is mapped). Example: pending '-' then 'd' looks up '-' << 16 | 'd' =
        // 0x2D0064, giving 0x0111. Pending '^' then 'a' gives 'a' followed by 0x0302.
        final StringBuilder sb = new StringBuilder();
        sb.appendCodePoint(event.mCodePoint);
        for (int i = 0; i < composingText.length(); ) {
            final int codePoint = composingText.codePointAt(i);
            final char composition = Data.getComposition(codePoint, event.mCodePoint);
            if (composition != '\0') {
                sb.setCharAt(0, composition);
            } else {
                final int combining = Data.spacingToCombining.get(codePoint);
                sb.appendCodePoint(combining != 0 ? combining : codePoint);
            }
            i += Character.isSupplementaryCodePoint(codePoint) ? 2 : 1;
        }
        // NFC folds base-plus-mark sequences into precomposed characters where Unicode defines
        // one; otherwise the marks remain separate code points.
        final String composingTextString = Normalizer.normalize(sb,  Normalizer.Form.NFC);
        Event result = convertToEvents(composingTextString, event);
        composingText.setLength(0);
        return result;
    }

    /**
     * Drops any pending dead keys without emitting them.
     */
    @Override
    public void reset() {
        composingText.setLength(0);

    }

    /**
     * Walks the sequence from its end and passes each new event the one built just before it, so
     * the returned event is for the first code point. Example: "ab" builds b first, then a with b
     * attached. An empty sequence returns the original event unchanged.
     */
    @Nonnull
    private static Event convertToEvents(@Nonnull CharSequence codePointSequence, @Nonnull final Event originalEvent) {
        int codePointSequenceLength = codePointSequence.length();
        if (codePointSequenceLength <= 0) {
            return originalEvent;
        }
        Event result = null;
        do {
            final int codePoint = Character.codePointBefore(codePointSequence, codePointSequenceLength);
            result = Event.createHardwareKeypressEvent(codePoint, originalEvent.mKeyCode, result, false);
            codePointSequenceLength -= Character.charCount(codePoint);
        } while (codePointSequenceLength > 0);
        return result;
    }

    /**
     * SparseIntArray.get returns 0 for an absent key, and the callers read 0 as "no mapping".
     */
    private static class Data {
        static final SparseIntArray combiningToSpacing = new SparseIntArray();
        static final SparseIntArray spacingToCombining = new SparseIntArray();

        static {
            // Each call fills both directions; the first argument is the combining mark and the
            // second is its spacing form.
            addDecomposition(0x0300, 0x02CB);
            addDecomposition(0x0301, 0x00B4);
            addDecomposition(0x0302, 0x02C6);
            addDecomposition(0x0303, 0x02DC);
            addDecomposition(0x0304, 0x00AF);
            addDecomposition(0x0306, 0x02D8);
            addDecomposition(0x0307, 0x02D9);
            addDecomposition(0x0308, 0x00A8);
            addDecomposition(0x0309, 0x02C0);
            addDecomposition(0x030A, 0x02DA);
            addDecomposition(0x030B, 0x02DD);
            addDecomposition(0x030C, 0x02C7);
            addDecomposition(0x030D, 0x02C8);
            addDecomposition(0x0312, 0x02BB);
            addDecomposition(0x0313, 0x1FBD);
            addDecomposition(0x0314, 0x02BD);
            addDecomposition(0x0315, 0x02BC);
            addDecomposition(0x031B, 0x0027);
            addDecomposition(0x0323, 0x002E);
            addDecomposition(0x0327, 0x00B8);
            addDecomposition(0x0328, 0x02DB);
            addDecomposition(0x0329, 0x02CC);
            addDecomposition(0x0331, 0x02CD);
            addDecomposition(0x0335, 0x002D);
            // These extra combining codes map only forward, so the reverse entries set above for
            // the same spacing forms are not overwritten.
            combiningToSpacing.append(0x0340, 0x02CB);
            combiningToSpacing.append(0x0341, 0x00B4);
            combiningToSpacing.append(0x0343, 0x1FBD);
            // Gives these plain ASCII characters combining forms too, so when they are pending
            // they are appended as marks during a merge.
            spacingToCombining.append('`', 0x0300);
            spacingToCombining.append('^', 0x0302);
            spacingToCombining.append('~', 0x0303);
        }

        private static void addDecomposition(final int combining, final int spacing) {
            combiningToSpacing.append(combining, spacing);
            spacingToCombining.append(spacing, combining);
        }

        private static final SparseIntArray compositionTable = new SparseIntArray();

        static {
            addComposition('-', 'D', 0x0110);
            addComposition('-', 'G', 0x01E4);
            addComposition('-', 'H', 0x0126);
            addComposition('-', 'I', 0x0197);
            addComposition('-', 'L', 0x0141);
            addComposition('-', 'O', 0x00D8);
            addComposition('-', 'T', 0x0166);
            addComposition('-', 'd', 0x0111);
            addComposition('-', 'g', 0x01E5);
            addComposition('-', 'h', 0x0127);
            addComposition('-', 'i', 0x0268);
            addComposition('-', 'l', 0x0142);
            addComposition('-', 'o', 0x00F8);
            addComposition('-', 't', 0x0167);
        }

        private static void addComposition(final int base, final int combining, final int composite) {
            // Packs base into the high 16 bits and the following character into the low 16; a
            // second put for the same pair overwrites the first.
            compositionTable.put(base << 16 | combining, composite);
        }

        public static char getComposition(int base, int combining) {
            // Returns '\0' when the pair has no composite; every composite in the table fits in a
            // single char.
            return (char) compositionTable.get(base << 16 | combining, 0);
        }
    }
}
