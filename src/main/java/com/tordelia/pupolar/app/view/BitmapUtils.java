/*
 * Two bitmap helpers. One paints a scaled source image as a circle, optionally ringed by a stroke,
 * into a bitmap the caller supplies. The other loads an image file and returns it as a PNG data
 * URI string, or an empty string when any of its checks or the decode fails.
 */
package com.tordelia.pupolar.app.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.Base64;

import com.tordelia.pupolar.app.util.Logger2;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class BitmapUtils {
    public static Bitmap drawCircularBitmap(Bitmap bitmap, Bitmap extraBitmap, int width, int height, int circleStrokeWidth, int strokeColor) {
        // Returns null when there is no source image; otherwise the target bitmap is drawn into
        // and returned.
        if (extraBitmap == null) {
            return null;
        }
        //原始比例大小
        int originalWidth = extraBitmap.getWidth();
        int originalHeight = extraBitmap.getHeight();

        Matrix matrix = new Matrix();
        //设置图片的缩放比例, 达到所需要的宽高
        float scaleWidth = ((float) width * 1) / originalWidth;
        float scaleHeight = ((float) height * 1) / originalHeight;
        matrix.setScale(scaleWidth, scaleHeight);

        //生成前景图片
        int radius = width > height ? height / 2 : width / 2;
        Canvas canvas = new Canvas(bitmap);
        //创建画笔
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        //创建着色器
        Shader shader = new BitmapShader(extraBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        //给着色器配置matrix
        shader.setLocalMatrix(matrix);
        //给画笔配置shader
        paint.setShader(shader);
        //用着色器在画布上画出圆形图片
        canvas.drawCircle(width / 2, height / 2, radius - circleStrokeWidth, paint);

        if (circleStrokeWidth > 0) {
            Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
            p.setColor(strokeColor);
            p.setStyle(Paint.Style.STROKE);
            p.setStrokeWidth(circleStrokeWidth);
            canvas.drawCircle(width / 2, height / 2, radius - circleStrokeWidth, p);
        }
        return bitmap;
    }


    public static String bitmapToBase64(String imgPath) {
        Logger2.info("BitmapUtil", "imgToString  = "+imgPath);
        if(com.g.a.b.b.a.d.a_2.a(imgPath)){
            Logger2.warn("BitmapUtil", "bitmaptoString empty filePath");
            return "";
        }
        if(!new File(imgPath).exists()){
            Logger2.warn("BitmapUtil", "bitmaptoString empty file not exists");
            return "";
        }
        Bitmap bitmap = BitmapFactory.decodeFile(imgPath);
        if(null == bitmap){
            Logger2.warn("BitmapUtil", "bitmaptoString bitmap == null");
            return "";
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        // Base64.DEFAULT wraps its output, so the returned string can contain line breaks.
        return "data:image/png;base64," + Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
    }

}
