/*
 * Immutable pair of log text and level; FPSLogView.flush colors levels 1 and 2.
 */
package org.egret.runtime.component.FPSBoard;

class FpsLogEntry {

    private String text;
    private int level;

    public FpsLogEntry(String text, int level) {
        this.text = text;
        this.level = level;
    }

    String getText() {
        return text;
    }
    
    int getLevel() {
        return level;
    }
    
}
