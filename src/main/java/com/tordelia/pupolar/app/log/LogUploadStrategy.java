/*
 * Contract for one upload path: send an event, retry the memory cache, upload the file cache, and
 * persist the memory cache.
 */
package com.tordelia.pupolar.app.log;

import android.os.Bundle;

/**
 * 日志上传策略
 */
public interface LogUploadStrategy {
    void logEvent(String event, Bundle params);

    void uploadMemoryCache();

    void uploadLocalCache();

    void saveMemoryCacheToLocal();
}
