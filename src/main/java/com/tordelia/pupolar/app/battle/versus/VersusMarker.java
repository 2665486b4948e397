/*
 * Marker type with no members, implemented by VersusServiceImpl.
 */
package com.tordelia.pupolar.app.battle.versus;

public interface VersusMarker {
}
