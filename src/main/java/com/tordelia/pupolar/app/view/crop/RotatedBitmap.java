/*
 * Pairs a bitmap with a rotation in degrees and works out the matrix and on-screen size needed to
 * show it turned. getMatrix uses getDisplayWidth and getDisplayHeight, which swap the bitmap's
 * sides whenever isSideways sees an odd number of quarter turns.
 */
package com.tordelia.pupolar.app.view.crop;

import android.graphics.Bitmap;
import android.graphics.Matrix;

class RotatedBitmap {
    private Bitmap bitmap;
    private int rotation;

    public RotatedBitmap(Bitmap b, int r) {
        bitmap = b;
        // The sign is kept, so -90 stays -90; setRotation stores its value without this reduction.
        rotation = r % 360;
    }

    public void setRotation(int r) {
        rotation = r;
    }

    public int getRotation() {
        return rotation;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Matrix getMatrix() {
        Matrix matrix = new Matrix();
        if (bitmap != null && rotation != 0) {
            // Rotate around origin.
            matrix.preTranslate(-(bitmap.getWidth() / 2), -(bitmap.getHeight() / 2));
            matrix.postRotate(rotation);
            // Move the results to new coordinate.
            matrix.postTranslate(getDisplayWidth() / 2, getDisplayHeight() / 2);
        }

        // A 400x300 bitmap at 90 degrees has its center (200,150) moved to the origin, turned,
        // then placed at (150,200), the middle of its 300x400 display area.
        return matrix;
    }

    public boolean isSideways() {
        // Integer division counts whole quarter turns: 90 gives 1 and 270 gives 3, both sideways;
        // 180 gives 2 and 45 gives 0, neither sideways.
        return (rotation / 90) % 2 != 0;
    }

    public int getDisplayHeight() {
        if (bitmap == null) {
            return 0;
        } else {
            return isSideways() ? bitmap.getWidth() : bitmap.getHeight();
        }
    }

    public int getDisplayWidth() {
        if (bitmap == null) {
            return 0;
        } else {
            return isSideways() ? bitmap.getHeight() : bitmap.getWidth();
        }
    }

    public void recycle() {
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }
}
