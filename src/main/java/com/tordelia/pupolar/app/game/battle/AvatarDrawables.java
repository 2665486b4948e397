/*
 * Keeps one shared list of up to 20 round avatar drawables. The constructor builds the list at
 * once from bundled images. loadRemoteAvatars later rebuilds it on the network executor: it
 * fetches a rank-top response, parses it into avatar URLs, downloads each URL as a bitmap through
 * Glide, and lets those bitmaps cover the first slots. getDrawable reads whichever list was
 * assigned last. It falls back to the bundled resource when no list exists or the index lies past
 * the list's end.
 */
package com.tordelia.pupolar.app.game.battle;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.bumptech.glide.Glide;
import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.model.network.ServerRequest;
import com.tordelia.pupolar.app.model.network.ServerResultParser;
import com.tordelia.pupolar.app.util.AppExecutors2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AvatarDrawables {
    /**
     * Single shared instance, created lazily inside the synchronized getInstance.
     */
    private static AvatarDrawables instance;
    public List<Drawable> drawables;
    /**
     * Bundled fallback images, one per slot. The length of this array fixes how many slots
     * buildDrawables walks, and getDrawable uses the same index to pick a fallback.
     */
    private int[] resourceIds = {
            R.drawable.matching_p1,
            R.drawable.matching_p2,
            R.drawable.matching_p3,
            R.drawable.matching_p4,
            R.drawable.matching_p5,
            R.drawable.matching_p6,
            R.drawable.matching_p7,
            R.drawable.matching_p8,
            R.drawable.matching_p9,
            R.drawable.matching_p10,
            R.drawable.matching_p11,
            R.drawable.matching_p12,
            R.drawable.matching_p13,
            R.drawable.matching_p14,
            R.drawable.matching_p15,
            R.drawable.matching_p16,
            R.drawable.matching_p17,
            R.drawable.matching_p18,
            R.drawable.matching_p19,
            R.drawable.matching_p20,
    };
    private Context context;

    private AvatarDrawables(Context context) {
        // The application context is kept so that this long-lived singleton does not hold on to an
        // activity.
        this.context = context.getApplicationContext();
        buildDrawables(null);
    }

    public static synchronized AvatarDrawables getInstance(Context context) {
        if (instance == null) {
            instance = new AvatarDrawables(context);
        }
        return instance;
    }

    /**
     * Blocks on each Glide future, so it must run off the main thread. A failed or null download
     * is skipped, so the result can be shorter than avatars, and later bitmaps move down to lower
     * slots.
     */
    private List<Bitmap> downloadBitmaps(List<String> avatars) {
        List<Bitmap> bitmaps = new ArrayList<>();
        for (String avatar : avatars) {
            try {
                Bitmap bitmap = Glide.with(context)
                        .load(avatar)
                        .asBitmap()
                        .into(Integer.MIN_VALUE, Integer.MIN_VALUE)
                        .get();
                if (bitmap != null) {
                    bitmaps.add(bitmap);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bitmaps;
    }

    public void loadRemoteAvatars() {
        AppExecutors2.getNetworkExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // The whole chain from request to rebuild runs synchronously on one
                // network-executor thread.
                String resp = ServerRequest.fetchRankTop();
                List<String> avatars = ServerResultParser.parseAvatarList(resp);
                List<Bitmap> bitmaps = downloadBitmaps(avatars);
                // The list is swapped from this background thread, while getDrawable keeps serving
                // the old list until the swap.
                buildDrawables(bitmaps);
            }
        });
    }

    //用远程头像盖上默认头像
    private void buildDrawables(List<Bitmap> remoteBitmaps) {
        // A null argument means only bundled images are used, as in the constructor.
        int remoteCount = remoteBitmaps == null ? 0 : remoteBitmaps.size();
        List<Drawable> drawables = new ArrayList<>();
        Resources res = context.getResources();
        for (int i = 0; i < resourceIds.length; i++) {
            Bitmap bitmap;
            // With 3 remote bitmaps, slots 0 to 2 get those bitmaps and slots 3 to 19 get bundled
            // images. Remote bitmaps beyond the 20th are ignored.
            if (i < remoteCount) {
                bitmap = remoteBitmaps.get(i);
            } else {
                bitmap = BitmapFactory.decodeResource(res, resourceIds[i]);
            }
            // A bitmap that fails to decode leaves no entry, so the list gets shorter and the
            // following drawables shift down one index.
            if (bitmap != null) {
                RoundedBitmapDrawable roundedDrawable = RoundedBitmapDrawableFactory.create(res, bitmap);
                roundedDrawable.setAntiAlias(true);
                // A radius of half the height rounds a square bitmap into a circle; for example,
                // 120 px high gives a radius of 60.
                roundedDrawable.setCornerRadius(bitmap.getHeight() >> 1);
                drawables.add(roundedDrawable);
            }
        }
        // The finished list is assigned in one step, so readers see either the complete old list
        // or the complete new one.
        this.drawables = Collections.synchronizedList(new ArrayList<>(drawables));
    }

    public Drawable getDrawable(int index) {
        // When the list is missing or shorter than index, the bundled image is loaded fresh and is
        // not rounded.
        if (drawables == null || index < 0 || index >= drawables.size()) {
            return context.getDrawable(resourceIds[index]);
        }
        return drawables.get(index);
    }
}
