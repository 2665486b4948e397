/*
 * Holds the type and body that RoomResponseParser decodes from a room reply.
 */
package com.tordelia.pupolar.app.battle.versus;

public class ParsedMessage {

     int type;
     String body;

}
