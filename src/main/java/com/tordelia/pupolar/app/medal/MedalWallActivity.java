/*
 * Android screen that only inflates the medal wall layout; other code opens it through the static
 * launch helper below.
 */
package com.tordelia.pupolar.app.medal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.base.BaseActivity;

public class MedalWallActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medal_wall);

    }

    /**
     * Builds an explicit intent for this activity and starts it from the given context.
     */
    public static void launch(Context ctx) {
        Intent intent = new Intent(ctx, MedalWallActivity.class);
        ctx.startActivity(intent);
    }
}
