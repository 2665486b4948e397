/*
 * Fires emoji actions on the main thread: a first action may come after a random 1–3 s delay,
 * further actions follow scheduleAction requests, and a 20 s timeout ends the run through
 * Listener.onFinished. Ids come from EmojiManager and are split by property into a selected list
 * and a voted list, and each choice is made uniformly at random. An action of -1 reaches the
 * listener at most once, while other ids are replayed in short bursts.
 */
package com.tordelia.pupolar.app.game.battle;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tordelia.pupolar.app.util.AppExecutors2;

import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class RandomActionScheduler {

    private Handler handler;
    private Listener listener;
    private EmojiManager gameRoster;
    private boolean autoEnabled;
    private boolean useVoiceList;
    private int[] allIds;
    private int[] listSelected;
    private int[] listVoted;
    private int startDelay;
    private boolean enabled;
    private boolean finished;
    private boolean triggerPending;
    private boolean paused;
    private boolean exitSent;

    /**
     * Each instance rolls its own start delay of 1000 to 2999 ms and whether the first pick
     * happens at all.
     */
    public RandomActionScheduler(Context context, boolean autoEnabled, boolean useVoiceList) {
        this.autoEnabled = autoEnabled;
        this.useVoiceList = useVoiceList;
        gameRoster = EmojiManager.getInstance(context);
        loadIds();
        this.startDelay = randomBetween(1000, 3000);
        this.enabled = rollEnabled();
        // what 1 carries an action in arg1 for handleAction; what 2 is the timeout that finishes
        // the run.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void dispatchMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        int action = msg.arg1;
                        handleAction(action);
                        break;
                    case 2:
                        notifyFinished();
                        break;
                }
            }
        };
    }

    public void setListener(Listener l) {
        this.listener = l;
    }

    public void start() {
        AppExecutors2.getMainThreadExecutor().postDelayed(new Runnable() {
            @Override
            public void run() {
                // A pending scheduleAction request suppresses this first pick.
                if (!paused && !triggerPending && enabled) {
                    int action = 0;
                    if (useVoiceList) {
                        // In voice mode -1 joins the voted ids as one more equal choice, e.g.
                        // voted {4, 7} becomes {4, 7, -1}, each picked with chance 1/3; an empty
                        // or null list always yields -1.
                        if (listVoted == null || listVoted.length == 0) {
                            action = -1;
                        } else {
                            int[] resArray = Arrays.copyOf(listVoted, listVoted.length + 1);
                            resArray[resArray.length - 1] = -1;
                            action = pickRandom(resArray);
                        }
                    } else {
                        // With no selected ids the action stays 0 and nothing is dispatched.
                        if (listSelected != null && listSelected.length > 0) {
                            action = pickRandom(listSelected);
                        }
                    }
                    if (action != 0) {
                        dispatchAction(action);
                    }
                }
            }
        }, startDelay);
        // The timeout fires after 20 s unless rescheduleTimeout pushes it back.
        handler.sendEmptyMessageDelayed(2, 20000);
    }

    private void rescheduleTimeout() {
        handler.removeMessages(2);
        handler.sendEmptyMessageDelayed(2, 20000);
    }

    /**
     * Drops requests once finished; otherwise it replaces any action not yet run, so only the
     * latest request fires, after 1 to 3 s.
     */
    public void scheduleAction(int action) {
        if (finished) {
            return;
        }
        triggerPending = true;
        Message msg = Message.obtain();
        msg.what = 1;
        msg.arg1 = action;
        handler.removeMessages(msg.what);
        handler.sendMessageDelayed(msg, randomBetween(1000, 3000));
    }

    private void handleAction(int action) {
        if (finished) {
            return;
        }
        // r is 0 to 4, so four requests in five go ahead; a skipped one also leaves the timeout
        // unrenewed.
        int r = randomBetween(0, 5);
        if (r > 3) {
            return;
        }
        if (action == -1) {
            dispatchAction(-1);
        } else if (allIds != null && allIds.length > 0) {
            dispatchAction(pickRandom(allIds));
        }
        rescheduleTimeout();
    }

    private void notifyFinished() {
        if (listener != null) {
            listener.onFinished();
        }
        // finished is set after the callback, so later scheduleAction and handleAction calls do
        // nothing.
        finished = true;
    }

    private void dispatchAction(final int action) {
        // exitSent limits -1 to one delivery even if it is chosen again.
        if (action == -1) {
            if (listener != null && !exitSent) {
                listener.onAction(-1);
                exitSent = true;
            }
        } else {
            // times is 1 to 6 and the repeats land 200 ms apart, e.g. 3 gives posts at 0, 200 and
            // 400 ms.
            int times = randomBetween(1, 7);
            for (int i = 0; i < times; i++) {
                AppExecutors2.getMainThreadExecutor().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onAction(action);
                        }
                    }
                }, i * 200);
            }
        }
    }

    private void loadIds() {
        // A null list leaves all three arrays null, and every caller checks for that.
        List<EmojiManager.EmojiItem> list = gameRoster.getEmojis();
        if (list != null) {
            int[] allIds = new int[list.size()];
            int[] selectedIds = new int[list.size()];
            int[] voteIds = new int[list.size()];
            int selected = 0, vote = 0;
            for (int i = 0; i < list.size(); i++) {
                EmojiManager.EmojiItem d = list.get(i);
                allIds[i] = d.id;
                if (d.property == 1) {
                    selectedIds[selected++] = d.id;
                } else if (d.property == 2) {
                    voteIds[vote++] = d.id;
                }
            }
            this.allIds = allIds;
            // Trimmed to the counts found, e.g. properties 1, 2, 1 give two selected ids and one
            // voted id.
            this.listSelected = Arrays.copyOf(selectedIds, selected);
            this.listVoted = Arrays.copyOf(voteIds, vote);
        }
    }

    private boolean rollEnabled() {
        // Values 0, 1 and 2 are possible and only 2 disables, so two runs in three are enabled.
        int rnd = randomBetween(0, 3);
        return rnd != 2;
    }

    /**
     * Returns a value from min to max-1 using a fresh Random, or 0 when max is not above min; an
     * empty array would therefore index 0 in pickRandom, which is why callers check lengths first.
     */
    private int randomBetween(int min, int max) {
        int dis = max - min;
        if (dis <= 0) {
            return 0;
        }
        return min + new Random().nextInt(dis);
    }

    private int pickRandom(int... input) {
        // upper bound is exclusive, so every element can be chosen
        int idx = randomBetween(0, input.length);
        return input[idx];
    }

    public interface Listener {
        void onFinished();

        void onAction(int action);
    }
}
