// Stand-in for the banner carousel library's image loader (obfuscated name, as the callers spell
// it): a() puts one page's image into its view; b() makes that image view, c() the page view.
package com.youth.banner.b;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

public abstract class a_2 {

    public abstract void a(Context context, Object path, ImageView imageView);

    public ImageView b(Context context) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }

    public View c(Context context) {
        return b(context);
    }
}
