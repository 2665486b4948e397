/*
 * Callback for clicks and long clicks on a list card, by adapter position.
 */
package com.tordelia.pupolar.app.social.adapter;

public interface OnCardActionListener {
    void onItemClick(int position);
    void onItemLongClick(int position);
}
