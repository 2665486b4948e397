/*
 * Full-screen viewer for a local image file, started through launch with the file path as an
 * intent extra. onCreate shows the file with Glide, or a default picture when the file is missing.
 * The download button asks the media scanner to index the same path.
 */
package com.tordelia.pupolar.app.social;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.base.BaseActivity;
import com.tordelia.pupolar.app.util.FileUtil;
import com.tordelia.pupolar.app.util.ToastUtil;

import java.io.File;

public class GameBoxDisplayImgActivity extends BaseActivity implements View.OnClickListener{
    private ImageView imageView;
    private String imagePath;
    private View downloadButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_box_display_img);
        imageView = findViewById(R.id.img_view);
        // This key must match the one written in launch.
        imagePath = getIntent().getStringExtra("EXTR_IMG_PATH");
        File file = FileUtil.getFileFromPath(imagePath);
        if(file.exists()) {
            Glide.with(this)
                    .load(imagePath)
                    .into(imageView);
        }else {
            Glide.with(this)
                    .load(R.drawable.ic_messages_pic_default)
                    .into(imageView);
        }
        downloadButton = findViewById(R.id.btn_download);
        downloadButton.setOnClickListener(this);
    }

    public static void launch(Context context, String path) {
        Intent starter = new Intent(context, GameBoxDisplayImgActivity.class);
        starter.putExtra("EXTR_IMG_PATH", path);
        context.startActivity(starter);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_download) {
            // Nothing is copied; the file is only broadcast to the media scanner. The saved toast
            // is shown right after sending, without any result from the scan.
            scanFile(imagePath);
            ToastUtil.show(this, R.string.saved, 0);
        }
    }

    private void scanFile(String path) {
        Uri uri = Uri.fromFile(new File(path));
        Intent intent =
                new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,uri);
        sendBroadcast(intent);
    }

}
