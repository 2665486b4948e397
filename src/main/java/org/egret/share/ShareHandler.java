/*
 * Callbacks the bridge's share handler implements; each one receives the parsed request object.
 */
package org.egret.share;

public interface ShareHandler {

    void handleShareTicket(ShareTicket api);

    void handleShareAppRequest(ShareAppRequest api);

    void handleShareMessage(ShareMessage api);

    void handleShowShareMenu(ShowShareMenu api);

    void handleUpdatableShareMessage(UpdatableShareMessage api);
}
