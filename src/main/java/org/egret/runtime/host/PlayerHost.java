/*
 * Host contract holding StringCallback, which receives one string per onResult call.
 */
package org.egret.runtime.host;

public interface PlayerHost {

    public interface StringCallback {

        void onResult(String data);
    }
}
