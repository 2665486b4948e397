/*
 * Callbacks reporting login completion, a permission-check result or an error code.
 */
package com.tordelia.pupolar.app.login;

public interface LoginView {

    void onComplete();

    void onResult(boolean needAskPermission);

    void onFailure(int error);
}
