/*
 * Offers listener registration and text sending, which VersusServiceImpl uses for player names.
 */
package com.tordelia.pupolar.app.battle.versus;

public class VersusMessenger {

    public void addListener(VersusMarker marker) {
    }

    public void sendMessage(String text) {
    }

}
