package com.belvatec.futbol.helpers;

import java.util.concurrent.atomic.AtomicInteger;

//
// Provides a unique ID for Notifications.
//
public class NotificationId {

    /**
     * Starts at 0, so the first ID is 1. It counts again from 1 in each new process.
     */
    private final static AtomicInteger counter = new AtomicInteger(0);

    public static int getID() {
        return counter.incrementAndGet();
    }
}
