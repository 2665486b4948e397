/*
 * Single callback that reports a new on or off state.
 */
package com.tordelia.pupolar.app.util;

public interface ToggleListener {
    void onToggle(boolean on);
}
