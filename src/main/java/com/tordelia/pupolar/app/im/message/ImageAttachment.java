/*
 * Image attachment whose type is fixed at 2, the value the message switches treat as an image,
 * with paths for the original and the thumbnail.
 */
package com.tordelia.pupolar.app.im.message;

/**
 * Attachment
 *
 */

public class ImageAttachment extends Attachment {
    private int width;
    private int height;
    // 原图（高清）的本地路径
    private String filePath;
    //缩略图本地路径
    private String thumbPath;

    public ImageAttachment() {
        super(2);
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    @Override
    public String toString() {
        // Labels in the output are mWidth, mHeight, msgFilePath and msgImgThumbPath, not the field
        // names.
        return "ImageAttachment{" +
                "mWidth=" + width +
                ", mHeight=" + height +
                ", msgFilePath='" + filePath + '\'' +
                ", msgImgThumbPath='" + thumbPath + '\'' +
                '}';
    }
}
