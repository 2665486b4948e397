/*
 * Groups GameInfo2 entries under a title and subtitle; games starts as an empty list, not null.
 */
package com.tordelia.pupolar.app.model.bean;

import java.util.ArrayList;
import java.util.List;

public class GameGroup {
    public String title;
    public String subtitle;
    public List<GameInfo2> games = new ArrayList<>();
}
