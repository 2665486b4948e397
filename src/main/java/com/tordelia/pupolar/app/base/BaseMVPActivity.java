/*
 * Activity base that, in onCreate, gets a presenter from the subclass's onFragmentAction and
 * starts it, then builds the view and hands it that presenter.
 */
package com.tordelia.pupolar.app.base;

import android.os.Bundle;

public abstract class BaseMVPActivity <T extends BasePresenter2,V extends BaseView2> extends BaseActivity {

    private T presenter;
    private V view;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initPresenter();
        initView();
    }

    /**
     * 初始化mPresenter对象，子类没有调用此方法
     */
    private void initPresenter() {
        // start runs before createView, so the presenter starts with no view attached. A null
        // presenter skips start but is still passed to setPresenter.
        this.presenter = onFragmentAction();
        if(null != presenter){
            presenter.start();
        }
    }

    /**
     * 创建View对象并为其设定Presenter
     */
    private void initView() {
        this.view = createView();
        if(null != view){
            view.setPresenter(presenter);
        }
    }

    protected abstract T onFragmentAction();

    protected abstract V createView();

}
