/*
 * Contract for a download job that reports back through a DownloadCallback.
 */
package com.tordelia.pupolar.app.game.download;

public interface DownloadTask2 {

    public boolean start(DownloadCallback callback);
    public void cancel();

}
