/*
 * Shows a centered profile card for one account id. showProfile reports a show event and builds
 * the dialog, which asks a ProfilePresenter to load the user. The presenter answers through three
 * BattleEvents.EventListener methods. onFriendJoined fills name, region, constellation, age with a
 * sex icon, id and avatar. onConnectionChanged decides whether the follow button is shown and
 * usable, and onScoreChanged handles the follow result. IdPairCache records ids whose follow
 * returned 0, so cards opened later start with the button disabled. Dismissing detaches the
 * presenter, so results that arrive later are dropped.
 */
package com.tordelia.pupolar.app.profile;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.base.AppContext;
import com.tordelia.pupolar.app.game.battle.presenter.BattleEvents;
import com.tordelia.pupolar.app.model.dao.ProfileUtil;
import com.tordelia.pupolar.app.util.AccountMaskUtil;
import com.tordelia.pupolar.app.util.EventReporter;
import com.tordelia.pupolar.app.util.IdPairCache;
import com.tordelia.pupolar.app.util.Logger2;
import com.tordelia.pupolar.app.view.ZoomSelectorImageView;
import com.tordelia.pupolar.app.view.ZoomSelectorTextView;
import com.tordelia.pupolar.social.entity.UserProfile;

/**
 * 类说明:个人Profile弹框
 */

public class PersonProfileDialog extends Dialog implements View.OnClickListener,
		BattleEvents.EventListener {

	private ZoomSelectorImageView closeButton;
	private ImageView headerImage;
	private ZoomSelectorTextView followButton;
	private TextView nameText;
	private TextView idText;
	private TextView ageText;
	private TextView constellationText;
	private TextView addressText;
	/**
	 * Account id of the shown user, set by loadUser before show and read by the follow click and
	 * the presenter callbacks.
	 */
	private Long userId;
	private ProfilePresenter presenter;
    /**
     * Type 1 reports events with the label "1"; every other value reports them with "2".
     */
    private int profileType;

	/**
	 * Private, so instances come only from showDialog. The presenter is created here, so its
	 * handler binds to the looper of the thread that builds the dialog.
	 */
	private PersonProfileDialog(Context context,int profileType) {
		super(context);
		LayoutInflater layoutInflater = LayoutInflater.from(getContext());
		View rootView = layoutInflater.inflate(R.layout.dialog_person_profile, null);
		closeButton = (ZoomSelectorImageView) rootView.findViewById(R.id.img_close);
		headerImage = (ImageView) rootView.findViewById(R.id.img_header);
		followButton = (ZoomSelectorTextView) rootView.findViewById(R.id.txt_common_btn);
		nameText = (TextView) rootView.findViewById(R.id.txt_name);
		idText = (TextView) rootView.findViewById(R.id.txt_id);
		ageText = (TextView) rootView.findViewById(R.id.txt_age);
		constellationText = (TextView) rootView.findViewById(R.id.txt_constellation);
		addressText = (TextView) rootView.findViewById(R.id.txt_address);
		setContentView(rootView);

		closeButton.setOnClickListener(this);
		followButton.setOnClickListener(this);
		presenter = new ProfilePresenter(this);
        this.profileType = profileType;
	}

	private void loadUser(Long userId) {
		this.userId = userId;
		presenter.loadUserInfo(userId);
	}
	/**
	 * The event is reported even when showDialog then returns early for a null context or id.
	 */
	public static void showProfile(Context context, Long userId,
                                   DialogInterface.OnDismissListener listener, int profileType,String session){
        Logger2.debug("PersonProfileDialog", "show userId: " + userId);
        if(profileType == 1){
            EventReporter.reportUserProfileCardShow("1",session);
        }else{
            EventReporter.reportUserProfileCardShow("2", session);
        }

		showDialog(context, userId, listener, profileType);
	}

	private static void showDialog(Context context, Long userId,
			DialogInterface.OnDismissListener listener,int profileType) {
		Logger2.debug("PersonProfileDialog", "show userId: " + userId);
		if (context == null || userId == null) {
			return;
		}
		PersonProfileDialog dialog = new PersonProfileDialog(context,profileType);
		dialog.setOnDismissListener(listener);
		// Loading starts before show, so the card first appears with layout defaults and fills in
		// once the presenter's message arrives.
		dialog.loadUser(userId);
		dialog.show();
	}
	@Override
	public void show() {
		// Window attributes are applied after super.show(): a transparent background so only the
		// layout's own shape shows, wrap-content size and centered gravity.
		super.show();
		Window window = getWindow();
		window.setBackgroundDrawable(new ColorDrawable(0));
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		window.setAttributes(params);
		window.setGravity(Gravity.CENTER);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_close:
			dismiss();
			break;
		case R.id.txt_common_btn:
			// The button is disabled and switched to the added look before the request returns, so
			// repeated taps send no further requests. onScoreChanged restores it for a nonzero
			// code.
			followButton.setBackground(getContext().getDrawable(R.drawable.add_special));
			followButton.setEnabled(false);
			followButton.setClickable(false);
			presenter.follow(userId);
            if(profileType == 1){
                EventReporter.reportUserProfileCardAdd("1");
            }else{
                EventReporter.reportUserProfileCardAdd("2");
            }
			break;
		default:
			break;
		}
	}

	@Override
	public void onScoreChanged(int result) {
		// Code 0 leaves the button disabled and caches the id for later cards; any other code
		// restores the normal, clickable button.
		if (result == 0) {
			IdPairCache.addEntry(Long.valueOf(userId));
		} else {
			followButton.setBackground(getContext().getDrawable(R.drawable.add_normal));
			followButton.setEnabled(true);
			followButton.setClickable(true);
		}
	}

	@Override
	public void onConnectionChanged(boolean connected) {
		// connected is true when the presenter found a relation row between the two users, and
		// then the button is hidden. Otherwise it is hidden on the user's own card and shown for
		// others, disabled if the cache holds this id.
		if (connected) {
			followButton.setVisibility(View.GONE);
		} else {
			if (ProfileUtil.getInstance(AppContext.application).getCurrentProfile().getAccountId()==Long.valueOf(userId)) {
				followButton.setVisibility(View.GONE);
			} else {
				followButton.setVisibility(View.VISIBLE);
				if (IdPairCache.containsEntry(Long.valueOf(userId))) {
					followButton.setBackground(getContext().getDrawable(R.drawable.add_special));
					followButton.setEnabled(false);
					followButton.setClickable(false);
				}
			}
		}
	}

	@Override
	public void onFriendJoined(UserProfile profile) {
		// A null profile, sent when the lookup returned no user, closes the card.
		if (profile == null) {
			dismiss();
			return;
		}
		if (!TextUtils.isEmpty(profile.nickName)) {
			nameText.setText(profile.nickName);
			nameText.setVisibility(View.VISIBLE);
		} else {
			nameText.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(profile.region)) {
			addressText.setText(profile.region);
			addressText.setVisibility(View.VISIBLE);
		} else {
			addressText.setVisibility(View.GONE);
		}

		if (profile.constellation == 0) {
			constellationText.setVisibility(View.GONE);
		} else {
			constellationText.setVisibility(View.VISIBLE);
			constellationText.setText(AccountMaskUtil.getConstellationName(getContext(),
					profile.constellation));
		}

		// Age -1 means no age. The text is emptied rather than hidden so the sex icon can still
		// show beside it.
		if (profile.age != -1) {
			ageText.setText(String.valueOf(profile.age));
		} else {
			ageText.setText("");
		}
		Drawable drawable = null;
		// sex 2 shows the male icon, any other value the female icon
		if (profile.sex == 2) {
			drawable = getContext().getResources().getDrawable(R.drawable.information_male);
		} else {
			drawable = getContext().getResources().getDrawable(R.drawable.information_female);
		}
		// The bounds inset the icon: a 40x40 drawable gets (2,2)-(36,38), i.e. 34x36 px, drawn at
		// the start of the age text.
		drawable.setBounds(2, 2, drawable.getIntrinsicWidth() - 4, drawable.getIntrinsicHeight() - 2);
		// For sex 1 or 2 the age field stays visible to carry the icon even with no age. For other
		// values it gets no icon and is hidden only when age is also -1.
		if (profile.sex == 1) {
			ageText.setCompoundDrawables(drawable, null, null, null);
			ageText.setCompoundDrawablePadding(2);
			ageText.setVisibility(View.VISIBLE);
		} else if (profile.sex == 2) {
			ageText.setCompoundDrawables(drawable, null, null, null);
			ageText.setCompoundDrawablePadding(2);
			ageText.setVisibility(View.VISIBLE);
		} else {
			ageText.setCompoundDrawables(null, null, null, null);
			if (profile.age == -1) {
				ageText.setVisibility(View.GONE);
			} else {
				ageText.setVisibility(View.VISIBLE);
			}
		}
		// person_profile_id is a format string that takes the account id as text.
		idText.setText(String.format(getContext().getString(R.string.person_profile_id),
				String.valueOf(profile.accountId)));
		// Glide is bound to the application context, so the load is not tied to the dialog. The
		// default portrait shows while loading and on error.
		Glide.with(getContext().getApplicationContext()).load(profile.headImgUrl)
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.placeholder(getContext().getDrawable(R.drawable.porfile_default))
				.error(getContext().getDrawable(R.drawable.porfile_default)).into(headerImage);
	}

	@Override
	public void dismiss() {
		super.dismiss();
		// The presenter is nulled after detaching, so a second dismiss skips this step.
		if (presenter != null) {
			presenter.detach();
			presenter = null;
		}
	}
}
