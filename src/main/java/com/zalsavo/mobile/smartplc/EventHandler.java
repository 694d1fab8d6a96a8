/*
 * Keeps one static list of EventListener objects; addListener is synchronized so concurrent
 * registrations each land in it.
 */
package com.zalsavo.mobile.smartplc;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the registered event listeners.
 */
public class EventHandler {
    private static final List<EventListener> listeners = new ArrayList<EventListener>();

    public static synchronized void addListener(EventListener listener) {
        listeners.add(listener);
    }
}
