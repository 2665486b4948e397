/*
 * Shows the list of award winners with a title bar and a back arrow. On creation it records an
 * entry event, sets the title, makes the arrow finish the activity, and then asks the data
 * repository for winners. Once that query succeeds, the RecyclerView receives an adapter built
 * from the returned users.
 */
package com.qk.scratch.ui.Bulletin;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qk.scratch.R;
import com.qk.scratch.adapter.BulletinAdapter;
import com.qk.scratch.bean.User;
import com.qk.scratch.data.DataSource;
import com.qk.scratch.data.Injection;
import com.qk.scratch.stat.StatAction;
import com.qk.scratch.ui.BaseActivity;

import java.util.List;

public class BulletinActivity extends BaseActivity {

    private RecyclerView mRv;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bulletin_layout);
        StatAction.onEvent("bulletin_enter",null);
        TextView title = (TextView) findViewById(R.id.tv_title);
        title.setText(R.string.award_announcement);
        findViewById(R.id.iv_back_arrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        init();
    }

    private void init() {

        mRv = (RecyclerView) findViewById(R.id.rv_board);
        // The adapter is attached only from the success callback. On failure nothing is shown or
        // reported, so the list stays empty.
        Injection.provideDataRepository(getApplicationContext()).queryWinners(0, new DataSource.GetUsersCallback() {
            @Override
            public void onSuccessed(List<User> users) {
                mRv.setAdapter(new BulletinAdapter(users));
            }

            @Override
            public void onDataNotAvailable(String reason) {

            }
        });
        // This is set after the query is started, so the adapter may already be attached. The list
        // lays out once both the adapter and the layout manager are present.
        mRv.setLayoutManager(new LinearLayoutManager(this));
    }
}
