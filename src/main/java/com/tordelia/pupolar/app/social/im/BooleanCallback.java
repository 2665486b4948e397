/*
 * Declares a single-method listener that delivers one boolean result.
 */
package com.tordelia.pupolar.app.social.im;

public interface BooleanCallback {

    void onResult(boolean value);
}
