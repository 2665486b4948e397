/*
 * Shows a one-page onboarding guide whose button counts down, built through the
 * com.app.hubert.guide chain. showGuide stores the activity and listener, resets the countdown and
 * registers a layout callback. That callback picks a random game, binds the views and posts
 * message 101 to start the countdown. The handler then ticks every two seconds until it ends the
 * guide on timeout; a button click ends it early, removes the chosen game and logs an event. One
 * shared instance holds all of this, so fields such as gameId carry over between calls.
 */
package com.tordelia.pupolar.app.util;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.model.bean.GameInfo2;
import com.tordelia.pupolar.app.model.stats.GameDataHelper;

import java.util.List;
import java.util.Random;

public class GuideHelper {
    private static GuideHelper instance;
    private Activity activity;
    private GuideListener listener;
    private com.app.hubert.guide.a.b_2 guideController;
    private com.app.hubert.guide.c.a_2 guideBuilder;
    private TextView countdownView;
    /**
     * Ticks left; reset to 3 by every showGuide and decremented by the handler.
     */
    private int countdown = 3;
    /**
     * gameId and gameName are set only when the game list is non-empty. Otherwise they keep an
     * earlier call's values or stay null.
     */
    private String gameId;
    private String gameName;

    /**
     * 引导图的父容器
     */
    private View pictureLayout;

    private TextView guideButton;

    /**
     * The no-argument Handler binds to the Looper of the thread that first calls getInstance.
     * Android throws if that thread has none, so the first call must come from a Looper thread
     * such as main.
     */
    private Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);

            if(msg.what != 101) {
                return;
            }

            try {
                // Trace from countdown 3: messages show 3, 2 and 1 two seconds apart. The fourth
                // message, about six seconds in, runs guideController.b() and logs guide_time_out.
                // Any exception here is swallowed.
                if (countdown > 0) {
                    countdownView.setText(String.format(activity.getString(R.string.guide_i_know),
                        countdown));
                    handler.sendEmptyMessageDelayed(101, 2000);
                    countdown--;
                } else {
                    guideController.b();
                    handler.removeCallbacks(null);
                    EventTracker.logEvent("guide_time_out", null);
                }
            } catch (Exception ignored) {

            }
        }
    };

    public interface GuideListener {
        void onShown();
        void onFinished();
    }

    private GuideHelper() {

    }

    /**
     * Creation is locked on the class, so concurrent first calls get one instance.
     */
    public static GuideHelper getInstance() {
        synchronized (GuideHelper.class) {
            if (instance == null) {
                instance = new GuideHelper();
            }
        }

        return instance;
    }

    public void showGuide(Activity activity, GuideListener listener) {
        this.activity = activity;
        this.listener = listener;

        this.countdown = 3;

        guideBuilder = com.app.hubert.guide.c.a_2.a().a(R.layout.view_guide_first, new int[]{});
        guideBuilder.a(new com.app.hubert.guide.b.d() {
            @Override
            public void a(final View view, final com.app.hubert.guide.a.b_2 controller) {
                guideController = controller;

                try {
                    List<GameInfo2> list = GameDataHelper.getGameList();

                    if (list != null && list.size() > 0) {
                        // Index in [0, size). A failure loading the list is printed and leaves the
                        // previous game fields.
                        int index = new Random().nextInt(list.size());
                        GameInfo2 game = list.get(index);

                        gameId = game.getSourceId();
                        gameName = game.getName();
                    }
                } catch (Exception ignored) {
                    ignored.printStackTrace();
                }

                // countdownView and guideButton are both R.id.guide_get, so the view showing the
                // countdown is the one clicked to end it.
                countdownView = view.findViewById(R.id.guide_get);
                countdownView.setText(String.format(GuideHelper.this.activity.getString(R.string.guide_i_know),
                    3));
                handler.sendEmptyMessage(101);

                pictureLayout = view.findViewById(R.id.picture_layout);
                // Setting a listener makes the picture area clickable, so taps on it are consumed
                // rather than passed to the parent.
                pictureLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // do nothing;
                    }
                });

                guideButton = view.findViewById(R.id.guide_get);
                guideButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            controller.b();
                            // stop the pending countdown message
                            handler.removeMessages(101);
                            // Runs only on click, not on timeout. gameId may be null when no game
                            // was ever picked.
                            GameDataHelper.removeGame(gameId);

                            Bundle param = new Bundle();
                            param.putString("game_id", gameId);
                            param.putString("game_name", gameName);
                            EventTracker.logEvent("guide_start_game", param);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });

        com.app.hubert.guide.a_2.a(activity)
                .a(activity.getString(R.string.app_name))
                .a(getDuration())
                .a(new com.app.hubert.guide.b.e() {
                    @Override
                    public void a(int currentItemIndex) {
                    }
                })
                .a(new com.app.hubert.guide.b.b_2() {
                    @Override
                    public void a(com.app.hubert.guide.a.b_2 controller) {
                        if (GuideHelper.this.listener != null) {
                            GuideHelper.this.listener.onFinished();
                        }

                        EventReporter.reportGameGuideEnter("0");
                    }

                    @Override
                    public void b(com.app.hubert.guide.a.b_2 controller) {
                        if (GuideHelper.this.listener != null) {
                            GuideHelper.this.listener.onShown();
                        }
                    }
                }).a(guideBuilder).a();
    }

    /**
     * 3000 for new users, otherwise 3; showGuide passes it into the builder chain.
     */
    public int getDuration() {
        return DebugFlags.isNewUser() ? 3000 : 3;
    }
}
