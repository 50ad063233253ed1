package com.android.inputmethod.event;

import java.util.ArrayList;

import javax.annotation.Nonnull;

// Turns a stream of key events into the events that type text.
public interface Combiner {
    // The event that results from this one and the pending state.
    @Nonnull
    Event processEvent(ArrayList<Event> previousEvents, Event event);

    // The pending text, shown as composing text.
    CharSequence getCombiningStateFeedback();

    // Drops the pending state.
    void reset();
}
