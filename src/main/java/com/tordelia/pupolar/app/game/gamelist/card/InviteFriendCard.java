/*
 * Drives a home-list card that shows three recommended-user avatars and three friend avatars and
 * swaps them in with a shrink-then-grow animation. createView inflates the layout and fills
 * recommendViews and friendViews. bindView then reads the FriendCache singleton, picks a random
 * distinct account for each view into recommendHeaderUrls and friendHeaderUrls, and starts the
 * animation. Each hide animator loads the URL its view maps to when it ends, so the maps must be
 * filled before that moment. The two buttons open the share screen or the found-friend screen and
 * report click events.
 */
package com.tordelia.pupolar.app.game.gamelist.card;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.friend.FriendCache;
import com.tordelia.pupolar.app.game.gamelist.bean.InviteFriendBean;
import com.tordelia.pupolar.app.model.network.entity.FoundFriendResponse;
import com.tordelia.pupolar.app.model.network.entity.FriendRecommendResponse;
import com.tordelia.pupolar.app.near.FoundFriendActivity;
import com.tordelia.pupolar.app.share.ShareActivity;
import com.tordelia.pupolar.app.util.AnalyticsUtil;
import com.tordelia.pupolar.app.util.EventReporter;
import com.tordelia.pupolar.app.util.ImageUtil;
import com.tordelia.pupolar.app.util.Logger2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class InviteFriendCard implements CardBinder<InviteFriendBean> {
    private Context context;
    /**
     * createView fills each list with three views, and startAnimation reads indexes 0 to 2 of
     * both, so createView must run before bindView.
     */
    private List<ImageView> recommendViews = new ArrayList<>();
    private List<ImageView> friendViews = new ArrayList<>();
    /**
     * Built on the first bindView and reused. Later binds restart it only when it is not running.
     */
    private AnimatorSet animatorSet;
    /**
     * One generator is shared by both avatar pickers.
     */
    Random random = new Random();
    /**
     * Maps each avatar view to the header URL chosen in the latest bind, with an empty string for
     * a cleared avatar. Hide-animator listeners read it when they end, so a rebind during a
     * running animation changes what pending listeners load.
     */
    private Map<ImageView, String> recommendHeaderUrls = new HashMap<ImageView, String>();
    private Map<ImageView, String> friendHeaderUrls = new HashMap<ImageView, String>();

    /**
     * Set in bindView. The click listener reads it, so it relies on an earlier bind.
     */
    private FriendCache friendDataManager;

    public InviteFriendCard(Context context) {
        this.context = context;
    }

    @Override
    public void bindView(InviteFriendBean data, int position) {
        friendDataManager = FriendCache.getInstance();
        ArrayList<FriendRecommendResponse> recommendations = friendDataManager.getRecommendations();
        fillRecommendHeaders(recommendations);
        ArrayList<FoundFriendResponse> allFriends = friendDataManager.getAllFriends();
        fillFriendHeaders(allFriends);
        // Started only after both maps are filled, so the hide listeners load this bind's URLs.
        startAnimation();
    }

    /**
     * Gives each recommend view the header of a different account chosen at random. It clears
     * every view instead when the list is null, shorter than the view count, or has fewer distinct
     * account ids than views. The distinct-id check lets the retry loop end: with three views and
     * ids [7, 7, 9] there are only two distinct ids, so the else branch never runs.
     */
    private void fillRecommendHeaders(List<FriendRecommendResponse> recommends) {
        int viewSize = recommendViews.size();
        if(recommends == null || recommends.size() < viewSize
                || countDistinctRecommendIds(recommends) < viewSize) {
            // not enough data: clear the avatars
            for(int i = 0; i < viewSize; i++) {
                recommendHeaderUrls.put(recommendViews.get(i), "");
            }
        } else {
            int size = recommends.size();
            // Holds account ids, not list positions, already given to a view.
            List<Integer> usedIndex = new ArrayList<>();
            // keep picking at random until every view has a distinct account
            int i = 0;
            while(i < viewSize) {
                // Draws may repeat. A draw of a used id is skipped without advancing i, so the
                // loop runs until viewSize distinct ids are drawn, which the check above
                // guarantees is possible.
                int randomPos = random.nextInt(size);
                FriendRecommendResponse response = recommends.get(randomPos);
                int accountId = response.getAccountId();
                if(usedIndex.contains(accountId)) {//已使用过
                    continue;
                }
                recommendHeaderUrls.put(recommendViews.get(i), response.getHeaderImg());
                usedIndex.add(accountId);
                i++;
            }
        }
    }

    /**
     * Duplicates in the list count once.
     */
    private int countDistinctRecommendIds(List<FriendRecommendResponse> recommends) {
        Set<Integer> ids = new HashSet<>();
        for(FriendRecommendResponse response : recommends) {
            ids.add(response.getAccountId());
        }
        return ids.size();
    }

    /**
     * Ignores ids of zero or below, which fillFriendHeaders never places on a view, so the count
     * matches what the picker can use.
     */
    private int countValidFriendIds(List<FoundFriendResponse> found) {
        Set<Integer> ids = new HashSet<>();
        for(FoundFriendResponse response : found) {
            if(response.getAccountId() > 0) {
                ids.add(response.getAccountId());
            }
        }
        return ids.size();
    }

    /**
     * Needs at least viewSize entries and at least viewSize distinct positive account ids.
     * Otherwise every friend view gets an empty URL.
     */
    private void fillFriendHeaders(List<FoundFriendResponse> found) {
        int viewSize = friendViews.size();

        if(found != null && found.size() >= viewSize && countValidFriendIds(found) >= viewSize) {
            int size = found.size();
            List<Integer> usedIndex = new ArrayList<>();
            // keep picking at random until every view has a distinct valid account
            int i = 0;
            while(i < viewSize) {
                int randomPos = random.nextInt(size);
                FoundFriendResponse response = found.get(randomPos);
                int accountId = response.getAccountId();
                // Non-positive ids are skipped like used ones, matching countValidFriendIds so the
                // loop can still finish.
                if(accountId <= 0 || usedIndex.contains(accountId)) {//已使用过
                    continue;
                }
                friendHeaderUrls.put(friendViews.get(i), response.getHeaderImg());
                usedIndex.add(accountId);
                i++;
            }
        } else {
            // not enough data: clear the avatars
            for(int i = 0; i < viewSize; i++) {
                friendHeaderUrls.put(friendViews.get(i), "");
            }
        }
    }

    /**
     * Plays one hide/show pair per avatar. Hide delays of 0, 100 and 150 ms stagger each row, so
     * the third avatar starts shrinking at 150 ms and finishes growing at 150 + 300 + 300 = 750
     * ms.
     */
    private void startAnimation() {
        // The animators keep references to the same views and maps across binds, so building them
        // once is enough.
        if(animatorSet == null) {
            ObjectAnimator avatarAnimator1 = createAvatarHideAnimator(recommendViews.get(0), 300, 0, 0);
            ObjectAnimator avatarAnimator2 = createAvatarShowAnimator(recommendViews.get(0), 300);

            ObjectAnimator avatarAnimator3 = createAvatarHideAnimator(recommendViews.get(1), 300, 100, 0);
            ObjectAnimator avatarAnimator4 = createAvatarShowAnimator(recommendViews.get(1), 300);

            ObjectAnimator avatarAnimator5 = createAvatarHideAnimator(recommendViews.get(2), 300, 150, 0);
            ObjectAnimator avatarAnimator6 = createAvatarShowAnimator(recommendViews.get(2), 300);

            ObjectAnimator friendAnimator1 = createAvatarHideAnimator(friendViews.get(0), 300, 0, 1);
            ObjectAnimator friendAnimator2 = createAvatarShowAnimator(friendViews.get(0), 300);

            ObjectAnimator friendAnimator3 = createAvatarHideAnimator(friendViews.get(1), 300, 100, 1);
            ObjectAnimator friendAnimator4 = createAvatarShowAnimator(friendViews.get(1), 300);

            ObjectAnimator friendAnimator5 = createAvatarHideAnimator(friendViews.get(2), 300, 150, 1);
            ObjectAnimator friendAnimator6 = createAvatarShowAnimator(friendViews.get(2), 300);
            animatorSet = new AnimatorSet();
            animatorSet.play(avatarAnimator1).before(avatarAnimator2);
            animatorSet.play(avatarAnimator3).before(avatarAnimator4);
            animatorSet.play(avatarAnimator5).before(avatarAnimator6);
            animatorSet.play(friendAnimator1).before(friendAnimator2);
            animatorSet.play(friendAnimator3).before(friendAnimator4);
            animatorSet.play(friendAnimator5).before(friendAnimator6);

            animatorSet.start();

        } else if(!animatorSet.isRunning()) {
            animatorSet.start();
        } else {
            Logger2.debug("InviteFriendCard", "there animation is running!");
        }
    }

    /**
     * Shrinks avatar from full size to 20% over duration after startDelay. When it ends, it loads
     * the URL for avatar from recommendHeaderUrls when type is 0, or from friendHeaderUrls for any
     * other type. The picture is swapped while the view is small, so the show animator that
     * follows reveals it.
     */
    private ObjectAnimator createAvatarHideAnimator(final ImageView avatar, int duration, int startDelay, final int type) {
        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 1.0f, 0.2f);
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 1.0f, 0.2f);
        ObjectAnimator avatarAnimator = ObjectAnimator.ofPropertyValuesHolder(avatar, scaleX,
                scaleY);
        avatarAnimator.setDuration(duration).setStartDelay(startDelay);
        avatarAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                // The URL is read when the animation ends, not when the animator is built, so each
                // run shows what the latest bind stored.
                String headUrl;
                if(type == 0) {
                    headUrl = recommendHeaderUrls.get(avatar);
                } else {
                    headUrl = friendHeaderUrls.get(avatar);
                }
                ImageUtil.loadCircleImage(context, headUrl, avatar, R.drawable.avatar_male);
            }
        });
        return avatarAnimator;
    }

    /**
     * Grows target back from 20% to full size with no delay. The AnimatorSet starts it right after
     * its hide animator ends.
     */
    private ObjectAnimator createAvatarShowAnimator(View target, int duration) {
        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 0.2f, 1.0f);
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 0.2f, 1.0f);
        ObjectAnimator avatarAnimator = ObjectAnimator.ofPropertyValuesHolder(target, scaleX,
                scaleY);
        avatarAnimator.setDuration(duration);
        return avatarAnimator;
    }

    @Override
    public View createView(ViewGroup parent, LayoutInflater inflater) {
        LinearLayout rootView = (LinearLayout) inflater.inflate(R.layout.home_card_invite, null);
        // This order fixes the indexes startAnimation uses: index 0 gets no delay, 1 gets 100 ms
        // and 2 gets 150 ms.
        recommendViews.add((ImageView)rootView.findViewById(R.id.recommand1));
        recommendViews.add((ImageView)rootView.findViewById(R.id.recommand2));
        recommendViews.add((ImageView)rootView.findViewById(R.id.recommand3));

        friendViews.add((ImageView)rootView.findViewById(R.id.friend1));
        friendViews.add((ImageView)rootView.findViewById(R.id.friend2));
        friendViews.add((ImageView)rootView.findViewById(R.id.friend3));
        rootView.findViewById(R.id.invite_friend).setOnClickListener(mClickListener);
        rootView.findViewById(R.id.discover_people).setOnClickListener(mClickListener);
        return rootView;
    }

    /**
     * Serves both buttons. reportHomeCardClick runs after the switch, so it fires for either
     * button.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.invite_friend:
                    //分享至app
                    ArrayList<FriendRecommendResponse> values = friendDataManager.getRecommendations();
                    Bundle bundle = new Bundle();
                    bundle.putString("title", context.getString(R.string.invite_friend));
                    bundle.putSerializable("values", values);
                    ShareActivity.start(context, bundle);
                    trackInviteEvent();
                    EventReporter.reportPlayWithFriendEnter();
                    break;
                case R.id.discover_people:
                    //进入发现界面
                    ArrayList<FoundFriendResponse> gods = friendDataManager.getFoundFriends();
                    ArrayList<FoundFriendResponse> dgdgd = friendDataManager.getFriendPage();
                    bundle = new Bundle();
                    bundle.putSerializable("god", gods);
                    bundle.putSerializable("found", dgdgd);
                    FoundFriendActivity.start(context, null);
                    EventReporter.reportEvent("found_friend_enter");
                    break;
            }
            EventReporter.reportHomeCardClick(String.valueOf(1), "5");

        }
    };

    /**
     * Logs invite_enter_event to analytics with an empty bundle.
     */
    private void trackInviteEvent() {
        Bundle bundle = new Bundle();
        AnalyticsUtil.logEvent("invite_enter_event", bundle);

    }
}
