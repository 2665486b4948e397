/*
 * Renders one row of a friend-request list and lets the user accept the request from it.
 * createView inflates the row and wires its listeners once, and bindView then points the card at a
 * FriendListBean and resets the accept button, so one card can be rebound as rows are recycled.
 * Tapping accept records the bound bean in consentFriend, disables the button and runs
 * consentRunnable on the network executor. That runnable calls the server, adds the friend locally
 * on a zero result code, and posts the UI updates back to the main thread. Tapping the avatar
 * opens the user's profile, and tapping the row opens a chat with them.
 */
package com.tordelia.pupolar.app.game.gamelist.card;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.game.gamelist.bean.FriendListBean;
import com.tordelia.pupolar.app.me.PersonProfileActivity;
import com.tordelia.pupolar.app.model.network.ServerRequest;
import com.tordelia.pupolar.app.model.network.ServerResultParser;
import com.tordelia.pupolar.app.social.adapter.OnCardActionListener;
import com.tordelia.pupolar.app.social.im.SocialFriendManager;
import com.tordelia.pupolar.app.social.module.chatpage.GameBoxChatActivity;
import com.tordelia.pupolar.app.util.ActivityUtil;
import com.tordelia.pupolar.app.util.AppExecutors2;
import com.tordelia.pupolar.app.util.AppSettings;
import com.tordelia.pupolar.app.util.ImageUtil;
import com.tordelia.pupolar.app.util.Logger2;
import com.tordelia.pupolar.app.util.ToastUtil;
import com.tordelia.pupolar.app.view.ProgressAlertDialog;

/**
 * Serves as the click and long-click listener for views of its own row.
 */
public class AddedFriendCard implements View.OnClickListener, View.OnLongClickListener, CardBinder<FriendListBean> {

    /**
     * Also cast to Activity in showLoading and hideLoading, so the card must be built with an
     * Activity context or those casts throw.
     */
    private Context context;

    private RelativeLayout rootView;
    private ImageView headImage;
    private TextView nameText;
    private TextView agreeButton;
    /**
     * Background the layout gave the accept button, captured in createView so bindView can restore
     * it after an earlier bean left the approved drawable on it.
     */
    private Drawable agreeBackground;

    /**
     * Set only through setAdapterAndPosition; onLongClick and the content case of onClick forward
     * position to it and do nothing while it is null.
     */
    private OnCardActionListener adapter;
    private int position;

    /**
     * Bean currently shown; replaced on every bindView, null included.
     */
    private FriendListBean friend;
    /**
     * Handoff from the main thread to consentRunnable: written in onClick before the runnable is
     * queued and read once when it starts; volatile so the network thread sees the write.
     */
    private volatile FriendListBean consentFriend;


    private ProgressAlertDialog loadingDialog;

    /**
     * One shared instance serves every tap, and each run acts on whatever bean consentFriend held
     * when it started; it runs off the main thread because agreeFriendApply waits on a server
     * request.
     */
    private Runnable consentRunnable = new Runnable() {
        @Override
        public void run() {
            // Kept in a local so the request and both posted tasks refer to one bean even if a
            // later tap overwrites consentFriend.
            final FriendListBean target = consentFriend;
            // showLoading and hideLoading only post work to the main thread, so calling them from
            // this background thread is allowed.
            showLoading();
            int consentResult = ServerResultParser.parseCodeField(ServerRequest.agreeFriendApply(target.getUserId()));
            Logger2.info("AddedFriendCard", "consentFriendApplyRunnable result = " + consentResult);

            hideLoading();

            // Only a result code of 0 counts as success; every other value takes the error branch.
            if (0 == consentResult) {
                // consent succeeded, then add friend

                SocialFriendManager.getInstance().addFriend(target.getUserId());

                // show result on ui
                AppExecutors2.getMainThreadExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        // The card may have been rebound while the request ran; comparing by
                        // reference keeps the approved state off a row that now shows another
                        // user.
                        if (target != friend) {
                            return;
                        }
                        agreeButton.setEnabled(false);
                        agreeButton.setClickable(false);
                        // The button stays disabled with this drawable until bindView resets it.
                        agreeButton.setBackground(context.getDrawable(R.drawable.agree_approved));
                    }
                });
            } else {
                // show error toast
                AppExecutors2.getMainThreadExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        // Re-enables the button for a retry only if this card still shows the same
                        // bean; the error toast appears either way.
                        if (target == friend) {
                            agreeButton.setEnabled(true);
                            agreeButton.setClickable(true);
                        }

                        String msg = context.getString(R.string.request_error);
                        ToastUtil.show(context, msg, Toast.LENGTH_SHORT);
                    }
                });
            }
        }
    };


    public AddedFriendCard(Context context) {
        this.context = context;
    }

    @Override
    public View createView(@NonNull ViewGroup parent, LayoutInflater inflater) {
        // Inflated with no parent, so layout params are set explicitly below using the configured
        // row height.
        rootView = (RelativeLayout) inflater.inflate(R.layout.layout_added_friend, null);
        int height = context.getResources().getDimensionPixelSize(R.dimen.friend_item_height);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
        rootView.setLayoutParams(layoutParams);

        headImage = (ImageView) rootView.findViewById(R.id.img_head);
        nameText = (TextView) rootView.findViewById(R.id.txt_name);
        agreeButton = (TextView) rootView.findViewById(R.id.btn_agree);
        // Read before any bindView has changed the background.
        agreeBackground = agreeButton.getBackground();
        agreeButton.setOnClickListener(this);

        rootView.setOnClickListener(this);
        // A long press goes to onLongClick, which forwards the row position to the adapter.
        rootView.setOnLongClickListener(this);

        headImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // friend is read at tap time, so it follows the latest bindView; the user id is
                // passed as a string.
                PersonProfileActivity.launch(context, String.valueOf(friend.getUserId()));
            }
        });

        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the chat thread of the bean bound at tap time.
                GameBoxChatActivity.startChat(context, friend.getThreadId(), 1, friend.getUserId(), "");
            }
        });

        // One dialog per card, created here for showLoading and hideLoading; being cancelable, the
        // user can close it before the request returns.
        loadingDialog = new ProgressAlertDialog(context);
        loadingDialog.setCancelable(true);
        loadingDialog.setMessage(context.getString(R.string.please_waiting));

        return rootView;
    }

    @Override
    public void bindView(FriendListBean friendListBean, int position) {
        // Stored before the null check, so a null bean still replaces the previous one and results
        // of an earlier accept are not applied to this card.
        this.friend = friendListBean;
        if (friendListBean == null) {
            return;
        }

        // Reset because the card may come from a row whose accept succeeded or is still in flight.
        agreeButton.setEnabled(true);
        agreeButton.setClickable(true);
        agreeButton.setBackground(agreeBackground);

        String name = friendListBean.getName();
        // An empty name leaves the text from the previous bind in place.
        if (!TextUtils.isEmpty(name)) {
            nameText.setText(name);
        }

        String headerIcon = friendListBean.getHeaderIcon();
        ImageUtil.loadImage(context, headerIcon, headImage, R.drawable.avatar_male);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.btn_agree:
                if (null != friend) {
                    // Only queued when a friend is bound, because the runnable reads
                    // the bound friend's user id off the main thread.
                    consentFriend = friend;
                    agreeButton.setEnabled(false);
                    agreeButton.setClickable(false);
                    AppExecutors2.getNetworkExecutor().execute(consentRunnable);
                }
                // Runs on every accept tap, whether or not a friend is bound.
                AppSettings.getInstance(context).apply();

                break;
            case R.id.rlayout_content:
                if (null != adapter) {
                    adapter.onItemClick(position);
                }
                break;
        }
    }

    /**
     * Callable from any thread: the work is posted to the main thread, where the dialog is shown
     * only if it is not already showing and the hosting Activity is alive.
     */
    public void showLoading() {
        AppExecutors2.getMainThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null && !loadingDialog.isShowing()) {
                    if (ActivityUtil.isActivityAlive((Activity) context)) {
                        loadingDialog.show();
                    }
                }
            }
        });
    }

    /**
     * Posts to the main thread and dismisses the dialog only while it is showing and the Activity
     * is alive.
     */
    public void hideLoading() {
        AppExecutors2.getMainThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    if (ActivityUtil.isActivityAlive((Activity) context)) {
                        loadingDialog.dismiss();
                    }
                }
            }
        });
    }

    /**
     * 设置adapter和position
     */
    public void setAdapterAndPosition(OnCardActionListener adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public boolean onLongClick(View view) {
        if (null != adapter) {
            adapter.onItemLongClick(position);
        }
        // Returning true consumes the long press, so it is not also delivered as a click.
        return true;
    }
}
