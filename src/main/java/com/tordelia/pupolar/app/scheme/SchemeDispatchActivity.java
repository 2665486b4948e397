/*
 * Android screen that hosts the scheme dispatch presenter and acts as its view. The base activity
 * obtains the presenter through onFragmentAction and the view through createView. Once
 * super.onCreate returns, the presenter dispatches the launching intent. The presenter then
 * finishes this activity through close.
 */
package com.tordelia.pupolar.app.scheme;

import android.os.Bundle;

import com.tordelia.pupolar.app.base.BaseMVPActivity;
import com.tordelia.pupolar.app.base.BasePresenter2;
import com.tordelia.pupolar.app.base.BaseView2;

public class SchemeDispatchActivity extends BaseMVPActivity implements SchemeContract.SchemeView {

    private SchemeContract.SchemePresenter presenter;

    @Override
    protected BasePresenter2 onFragmentAction() {
        return initPresenter();
    }

    @Override
    protected BaseView2 createView() {
        return initView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter field is assigned only in setPresenter, so it must have been called during
        // super.onCreate; otherwise this call fails with a NullPointerException.
        presenter.registerListeners();
    }

    protected SchemeContract.SchemePresenter initPresenter() {
        // The activity is passed both as Context and as view, and the presenter relies on the
        // context being an Activity to read the launching intent.
        return new SchemePresenterImpl(this, this);
    }

    public void setPresenter(SchemeContract.SchemePresenter pt) {
        this.presenter = pt;
    }

    @Override
    public void close() {
        finish();
    }

    protected SchemeContract.SchemeView initView() {
        return this;
    }
}
