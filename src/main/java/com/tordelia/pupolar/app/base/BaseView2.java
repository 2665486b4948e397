/*
 * Contract for views that receive their presenter through one setter.
 */
package com.tordelia.pupolar.app.base;

public interface BaseView2 <T extends BasePresenter2>{
    /**
     * 为View设定Presenter
     *
     * @param presenter 每一个具体的BasePresenter实现类
     */
    void setPresenter(T presenter);
}
