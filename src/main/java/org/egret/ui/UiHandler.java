/*
 * Callbacks the bridge's UI handler implements, one for each UI request type, each receiving the
 * parsed request.
 */
package org.egret.ui;

public interface UiHandler {

    void handleHideToast(HideToast api);

    void handleHideLoading(HideLoading api);

    void handleNavigationBarStyle(NavigationBarStyle api);

    void handleActionSheet(ActionSheet api);

    void handleShowLoading(ShowLoading api);

    void handleShowModal(ShowModal api);

    void handleShowToast(ShowToast api);
}
