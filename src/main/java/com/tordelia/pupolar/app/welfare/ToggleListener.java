/*
 * Callback whose flag reports whether a toggle moved up or down.
 */
package com.tordelia.pupolar.app.welfare;

public interface ToggleListener {
    public void onToggle(boolean toggleUp);
}
