package com.parse;

/**
 * A device creates the app, and so initializes Parse, once; Robolectric creates it for every test
 * in one JVM, so each test clears Parse's plugins afterwards.
 */
public class ParseReset {
    public static void reset() {
        Parse.eventuallyQueue = null;
        ParseCorePlugins.getInstance().reset();
        ParsePlugins.reset();
    }
}
