/*
 * Receives each accepted fix that LocationManagerUtil forwards to its registered callbacks.
 */
package com.tordelia.pupolar.app.util;

import android.location.Location;

public interface LocationCallback {
    void onLocationReceived(Location location);
}
