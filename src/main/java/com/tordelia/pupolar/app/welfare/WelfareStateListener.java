/*
 * Callback with three separate selection-change notifications: primary, secondary and tertiary.
 */
package com.tordelia.pupolar.app.welfare;

public interface WelfareStateListener {
    public void onPrimaryToggled(boolean selected);

    public void onSecondaryToggled(boolean selected);

    public void onTertiaryToggled(boolean selected);
}
