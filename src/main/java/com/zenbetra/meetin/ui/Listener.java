/*
 * Callback with a single no-argument click method for callers to implement.
 */
package com.zenbetra.meetin.ui;

public interface Listener {
    public void click();
}
