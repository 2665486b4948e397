/*
 * Fragment version of BaseMVPActivity's setup: onCreate creates and starts the presenter first,
 * then creates the view and gives it the presenter.
 */
package com.tordelia.pupolar.app.base;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

public abstract class BaseMVPFragment <T extends BasePresenter2,V extends BaseView2> extends Fragment {

    private T presenter;
    private V view;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupPresenter();
        initView();
    }

    /**
     * 初始化mPresenter对象，子类没有调用此方法
     */
    private void setupPresenter() {
        // A null presenter skips start and is still handed to the view as null; registerListeners
        // is not called here.
        this.presenter = createPresenter();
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

    protected abstract T createPresenter();

    protected abstract V createView();
}
