/*
 * Single-method generic listener that receives one result value of type T.
 */
package com.tordelia.pupolar.app.im;

/**
 * 给Callback
 *
 */

public interface Callback<T> {

    void onResult(T t);
}
