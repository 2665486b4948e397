/*
 * Minimal presenter contract: a single start method taking nothing and returning nothing.
 */
package com.qk.scratch.mvp;

public interface BasePresenter {

    void start();
}
