/*
 * Callback contract for a download that reports progress, the finished local file, or the failure.
 */
package com.tordelia.pupolar.app.model.network;

import java.io.File;

public interface DownloadListener {

    void onProgress(int progress);
    void onComplete(File localFile);
    void onFailure(Exception error);
}
