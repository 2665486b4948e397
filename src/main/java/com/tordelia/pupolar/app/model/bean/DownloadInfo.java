/*
 * Holds one downloaded package's record (id, sourceId, md5, version, downloadedStatus,
 * contentLength and path) and turns it into ContentValues with toContentValues. Each column is
 * written only when its value passes its own check, so fields that were never set are left out of
 * the values.
 */
package com.tordelia.pupolar.app.model.bean;

import android.content.ContentValues;
import android.text.TextUtils;

/**
 * <h2>DownloadInfo</h2>
 * <p>Domain model representing the download state of a game package. Tracks
 * identity (sourceId, version), file location (path, md5), and progress
 * (downloadedStatus, contentLength).</p>
 * <p>Converts to {@link android.content.ContentValues} for persistence.</p>
 */
public class DownloadInfo {


    /**
     * Has a setter but no getter here; toContentValues writes it as "_id" only when it is above
     * zero, so a record with the default 0 carries no id.
     */
    private long id;
    private String sourceId;
    private String md5;
    private int version;
    private int downloadedStatus;
    /**
     * Kept as a String; toContentValues writes it only when it is non-empty and all digits.
     */
    private String contentLength;
    private String path;
    private String data1;
    private String data2;

    public void setId(long id) {
        this.id = id;
    }


    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getDownloadedStatus() {
        return downloadedStatus;
    }

    public void setDownloadedStatus(int downloadedStatus) {
        this.downloadedStatus = downloadedStatus;
    }

    public String getContentLength() {
        return contentLength;
    }

    public void setContentLength(String contentLength) {
        this.contentLength = contentLength;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * Each field has its own test, so the checks differ: sourceId must be non-empty, but md5 and
     * path only need to be non-null, which means an empty md5 is still written.
     */
    public ContentValues toContentValues() {
        ContentValues ret = new ContentValues();

        if (id > 0) {
            ret.put("_id", id);
        }
        if (!TextUtils.isEmpty(sourceId)) {
            ret.put("source_id", sourceId);
        }

        if (md5 != null) {
            ret.put("md5", md5);
        }
        if (version > 0) {
            ret.put("version", version);
        }
        // The test is >= 0, so the default status 0 is always written; only a negative value
        // leaves the column out.
        if (downloadedStatus >= 0) {
            ret.put("downloaded_status", downloadedStatus);
        }

        // The isEmpty test comes first because isDigitsOnly("") is true. For example, "1024" is
        // written, while "-1" and "12.5" are skipped.
        if ( !TextUtils.isEmpty(contentLength) && TextUtils.isDigitsOnly(contentLength)) {
            ret.put("content_length", contentLength);
        }
        if (path != null) {
            ret.put("path", path);
        }
        if (data1 != null) {
            ret.put("data1", data1);
        }
        if (data2 != null) {
            ret.put("data2", data2);
        }
        return ret;
    }
}
