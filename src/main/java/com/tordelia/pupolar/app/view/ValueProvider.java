/*
 * Contract for enabled and active flags plus an integer value per index.
 */
package com.tordelia.pupolar.app.view;

public interface ValueProvider {
    public boolean isEnabled();
    public boolean isActive();
    public int getValueAt(int index);
}
