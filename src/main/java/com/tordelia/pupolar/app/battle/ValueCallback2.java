/*
 * Generic one-argument callback that receives a value of type T.
 */
package com.tordelia.pupolar.app.battle;

public interface ValueCallback2<T> {
	void accept(T t);
}
