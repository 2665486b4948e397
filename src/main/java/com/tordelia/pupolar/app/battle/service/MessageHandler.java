/*
 * Receives a named event with its Bundle, and each implementation decides what its boolean result
 * means.
 */
package com.tordelia.pupolar.app.battle.service;

import android.os.Bundle;

public interface MessageHandler {

    boolean handleMessage(String eventName, Bundle params);
}
