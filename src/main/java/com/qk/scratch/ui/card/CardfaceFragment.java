/*
 * Shows one scratch card and reports what happens to it. Erase events from the ScratchView go to a
 * presenter supplied through setPresenter. The presenter's callbacks fill a three-column gift grid
 * and the header's coin and money text on the UI thread. The fragment also shows and hooks the
 * close button and header views that live in the host activity. Leaving through the close button
 * or back press is allowed only once the card is fully scratched. Until the first scratch, a
 * looping guide animation moves a hand image along a zigzag path over the card.
 */
package com.qk.scratch.ui.card;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qk.scratch.R;
import com.qk.scratch.adapter.GiftGridAdapter;
import com.qk.scratch.bean.Gift;
import com.qk.scratch.bean.MineCoin;
import com.qk.scratch.bean.Welfare;
import com.qk.scratch.stat.StatAction;
import com.qk.scratch.utils.CLog;
import com.qk.scratch.utils.Utilities;
import com.qk.scratch.view.ScratchView;
import com.qk.scratch.view.UniversalDividerItemDecoration;
import com.qk.scratch.widget.HQToast;

import java.util.List;

public class CardfaceFragment extends Fragment implements View.OnClickListener, CardContract.View {
    private static final String TAG = "CardfaceFragment";
    /**
     * Becomes true on the first onCompleted and stays true; the close button and onBackPressed
     * check it before letting the user leave.
     */
    private boolean isScrathCompleted = false;
    /**
     * Cleared on the first scratch, after which startGuideAnim returns at once, so later resumes
     * never bring the hand back.
     */
    private boolean mNeedGuideAnim = true;
    private CardContract.Presenter mPresenter;
    private GiftGridAdapter mGiftAdapter;
    private ScratchView mScratchview;
    private TextView mToalNum;
    private TextView mToalMoney;
    private TextView mTvMaxPrize;
    private OnRewardCoinListener mAddCoinListener;
    private ImageView mIvToken;
    private ImageView mIvClose;
    /**
     * Stays -1 until initData reads the arguments; every stat event sends it as task_id.
     */
    private int mWeafareId = -1;
    private ValueAnimator mGuideAnim;
    private ImageView mIvTipsHand;
    private ImageView mGuideHand;
    private Path guidePath;
    /**
     * True from onSaveInstanceState until the next onResume; in that window backStack only sets
     * mRemoveThisFragment, and onResume does the pop.
     */
    private boolean mHasSaveState = false;
    private boolean mRemoveThisFragment = false;

    public interface OnRewardCoinListener {
        void onCoinAddedAnim(int coin);
    }


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        try {
            // The host context must implement OnRewardCoinListener; otherwise the cast failure is
            // rethrown with the context's description.
            mAddCoinListener = ((OnRewardCoinListener) context);
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + "must " +
                "implement onWelfareSelectedListener class");
        }
        CLog.i(TAG, "onAttach");

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CLog.i(TAG, "onCreate");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CLog.d(TAG, "onDestroy");


        // Cancels the repeating animator so its update listener stops moving mGuideHand after the
        // fragment is gone.
        clearAnim();
        mAddCoinListener = null;
        mGiftAdapter = null;
        if (mPresenter != null) {
            mPresenter.destory();
            mPresenter = null;
        }

        // The close button belongs to the activity's layout, so its listener, which is this
        // fragment, is detached here.
        if (mIvClose != null) {
            mIvClose.setOnClickListener(null);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.card_face_layout, container, false);

        // initView must run first because the presenter calls in initData can deliver results into
        // the adapter and text views it creates.
        initView(root);
        initData();

        CLog.i(TAG, "onCreateView");

        return root;
    }


    private void initData() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Bundle.getInt returns 0 when the key is absent, so a bundle without it gives id 0
            // rather than -1.
            mWeafareId = arguments.getInt("weafare_id");
        }

        Bundle bundle = new Bundle();
        bundle.putString("task_id", mWeafareId + "");
        StatAction.onEvent("scratch_enter", bundle);
        // Nothing is loaded if no presenter is set yet, so setPresenter has to be called before
        // the view is created.
        if (mPresenter != null) {
            mPresenter.showRewardedVideo(1);
            mPresenter.start();

            CLog.i(TAG, "initData weafareId = " + mWeafareId);
            mPresenter.loadWelfareData(mWeafareId);
        }
    }

    private void initView(View root) {
        mScratchview = root.findViewById(R.id.scratch_view);
        mScratchview.setStateListener(new ScratchView.EraseStatusListener() {
            @Override
            public void onNetAvailable() {

                // After connectivity returns, the video and start sequence from initData is
                // repeated only if the presenter says argument 1 still needs it.
                if (null != mPresenter && mPresenter.isNeedShowVideo(1)) {
                    mPresenter.showRewardedVideo(1);
                    mPresenter.start();
                }
            }

            @Override
            public void onStart() {

                // The tips hand is hidden on the first touch, so the start_scratch event is logged
                // at most once per view.
                if (mIvTipsHand != null && mIvTipsHand.getVisibility() == View.VISIBLE) {
                    mIvTipsHand.setVisibility(View.GONE);
                    Bundle bundle = new Bundle();
                    bundle.putString("task_id", mWeafareId + "");
                    StatAction.onEvent("start_scratch", bundle);
                }
                // Stops the guide animation for good on the first touch; the flag keeps later
                // resumes from restarting it.
                if (mNeedGuideAnim) {
                    mNeedGuideAnim = false;
                    clearAnim();
                }
            }

            @Override
            public void onProgress(int percent) {
                CLog.i(TAG, "onProgress --> " + percent);
            }

            @Override
            public void onCompleted() {
                // The guard keeps the presenter call and the stat event to a single run even if
                // onCompleted fires again.
                if (!isScrathCompleted) {
                    mScratchview.clear();
                    mPresenter.scratchCardCompleted(getActivity());
                    isScrathCompleted = true;
                    Bundle bundle = new Bundle();
                    bundle.putString("task_id", mWeafareId + "");
                    StatAction.onEvent("scratch_complent", bundle);

                }
            }
        });
        mTvMaxPrize = root.findViewById(R.id.tv_max_prize);
        mIvToken = root.findViewById(R.id.iv_type);
        mIvTipsHand = root.findViewById(R.id.iv_tips_hand);
        mGuideHand = root.findViewById(R.id.iv_guide_hand);
        // These lookups go through the host activity, so its layout must contain the countdown
        // views, the close button and the diamond header.
        getActivity().findViewById(R.id.tv_countdown_layout).setVisibility(View.GONE);
        mIvClose = getActivity().findViewById(R.id.iv_close);
        mIvClose.setVisibility(View.VISIBLE);
        mIvClose.setOnClickListener(this);


        View diamond = getActivity().findViewById(R.id.scratch_welfare_diamond_layout);
        mToalNum = diamond.findViewById(R.id.sdk_welfare_diamond_total_num);
        mToalMoney = diamond.findViewById(R.id.sdk_welfare_money_total);


        getActivity().findViewById(R.id.tv_countdown).setVisibility(View.GONE);
        getActivity().findViewById(R.id.tv_next_desc).setVisibility(View.GONE);
        initRv(root);
    }

    private void initRv(View root) {
        RecyclerView rvGrid = root.findViewById(R.id.rv_grid);
        Context context = getContext().getApplicationContext();
        // Three columns; the divider decoration receives 2 as its extra argument.
        rvGrid.setLayoutManager(new GridLayoutManager(context, 3));
        rvGrid.addItemDecoration(new UniversalDividerItemDecoration(context, rvGrid, 2));
        mGiftAdapter = new GiftGridAdapter();
        rvGrid.setAdapter(mGiftAdapter);
    }


    @Override
    public void onGiftLoaded(final List<Gift> gifts) {
        // Hops to the UI thread because the adapter and RecyclerView may only be touched there.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mGiftAdapter.setData(gifts);
                mGiftAdapter.notifyDataSetChanged();
            }
        });
    }


    @Override
    public void onLoadedFailed(String msg) {

    }

    @Override
    public void updateWelfareInfo(Welfare welfare) {
        updateIntroduce(welfare);
    }


    /**
     * Reused by each animation frame as output buffers for PathMeasure.getPosTan, so a frame
     * allocates no new arrays.
     */
    private float[] pos = new float[2];
    private float[] tan = new float[2];

    private void updateIntroduce(final Welfare welfare) {

        // Posting through the view queues the text change on the UI thread.
        mTvMaxPrize.post(new Runnable() {
            @Override
            public void run() {
                mTvMaxPrize.setText(String.valueOf(welfare.getTitle()));
            }
        });

    }

    private void updateHead(final MineCoin mine) {

        // The total is read before the hop, but the exchange rate is read from mine inside the
        // runnable.
        final int totalCoin = mine.getTotalRemainCoin();

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                mToalNum.setText(Utilities.coinCovert(totalCoin));
                // The money line is the resource string formatted with the coin total converted at
                // mine's exchange rate.
                mToalMoney.setText(getResources().getString(R.string.scratch_diamond_money_str
                    , Utilities.diamondtoMoney(totalCoin, mine.getExRate())));
            }
        });
    }

    @Override
    public void onMineCoinLoad(MineCoin mine) {
        updateHead(mine);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        mHasSaveState = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        mHasSaveState = false;
        CLog.i(TAG, "onResume");

        // Does the pop that backStack deferred while the state was saved.
        if (mRemoveThisFragment) {
            backStack();
        }

        // start Hand ico animation
        mGuideHand.postDelayed(new Runnable() {
            @Override
            public void run() {
                // startGuideAnim reads the scratch view's size and position, which are zero until
                // it has been laid out.
                startGuideAnim();
            }
        }, 1000);
    }


    @Override
    public void onCoinAddedAnim(int coin) {
        if (mAddCoinListener != null) {
            mAddCoinListener.onCoinAddedAnim(coin);
        }
    }

    @Override
    public void setPresenter(CardContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public Activity getCurrentActivity() {
        return getActivity();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_close) {
            // The close event is logged whether or not the card could be closed.
            if (isScrathCompleted) {
                backStack();
            } else {
                HQToast.makeText(getContext(), getString(R.string.have_card_not_scratch));
            }
            Bundle bundle = new Bundle();
            bundle.putString("task_id", mWeafareId + "");
            StatAction.onEvent("scratch_close_click", bundle);

        }
    }


    public boolean onBackPressed() {
        CLog.i(TAG, "onBackPressed --> " + isScrathCompleted);
        // Returns true after asking the presenter for showCoinAnim(-1) when scratching is done;
        // otherwise shows a toast and returns false.
        if (isScrathCompleted) {
            if (mPresenter != null) {
                mPresenter.showCoinAnim(-1);
            }
            return true;
        }
        HQToast.makeText(getContext(), getString(R.string.have_card_not_scratch));
        return false;
    }


    @Override
    public void backStack() {
        CLog.i(TAG, "backStack mHasSaveState = " + mHasSaveState);

        // FragmentManager throws IllegalStateException on popBackStack after onSaveInstanceState,
        // so the pop waits for onResume instead.
        if (!mHasSaveState && getFragmentManager() != null) {
            getFragmentManager().popBackStack();
        } else {
            this.mRemoveThisFragment = true;
        }
    }

    private void clearAnim() {
        // Does nothing if the animation was never built; otherwise it hides the hand and detaches
        // every listener so a cancelled animator holds no references.
        if (mGuideAnim != null) {
            mGuideHand.setVisibility(View.GONE);
            mGuideAnim.cancel();
            mGuideAnim.removeAllUpdateListeners();
            mGuideAnim.removeAllListeners();
            CLog.i(TAG, "clearAnim");
        }
    }

    private void startGuideAnim() {
        if (!mNeedGuideAnim) return;

        // stop the animation of an earlier resume before starting a new one
        if (mGuideAnim != null) {
            mGuideAnim.cancel();
            mGuideAnim.removeAllUpdateListeners();
        }

        mGuideHand.setVisibility(View.VISIBLE);
        final float radius = getResources().getDimension(R.dimen.guide_hand_img_size);

        // getWidth and getHeight are ints, so the halves use integer division: a width of 601
        // gives 300.0, not 300.5.
        final float width = mScratchview.getWidth() / 2;
        final float height = mScratchview.getHeight() / 2;


        // Example with scratch view 600x600 at (0, 0) and radius 60: points (0,30), (300,0),
        // (150,300), (300,200), (200,350), (300,275).
        guidePath = new Path();
        // The path is built from the view's position in its parent, so the points follow the card
        // if it is offset.
        float locationX = mScratchview.getX();
        float locationY = mScratchview.getY() + radius / 2;
        guidePath.moveTo(locationX, locationY);
        guidePath.lineTo(locationX + width, mScratchview.getY());
        guidePath.lineTo((locationX + width) - (width / 2), (mScratchview.getY() + height));
        guidePath.lineTo((locationX + width) - (width / 2) + (width / 2), (mScratchview.getY() + height) - height / 3);
        guidePath.lineTo((locationX + width) - (width / 2) + (width / 2) - (width / 3), (mScratchview.getY() + height) - height / 3 + height / 2);
        guidePath.lineTo((locationX + width) - (width / 2) + (width / 2) - (width / 3) + (width / 3), (mScratchview.getY() + height) - height / 3 + height / 2 - height / 4);


        final PathMeasure pathMeasure = new PathMeasure();
        // forceClosed is false, so the path stays open and the hand does not travel a segment back
        // to the start.
        pathMeasure.setPath(guidePath, false);
        // The total length of the five segments, used to turn the animator's 0..1 fraction into a
        // distance along the path.
        final float len = pathMeasure.getLength();


        mGuideAnim = ValueAnimator.ofFloat(0, 1.0f);
        // Each pass takes 3 seconds; a repeat count of -1 equals ValueAnimator.INFINITE, and the
        // default RESTART mode jumps back to the start each time.
        mGuideAnim.setDuration(3000);
        mGuideAnim.setRepeatCount(-1);
        mGuideAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                // With len 1000 and an animated value of 0.5, the hand is placed at the point 500
                // units along the path.
                float distance = value * len;
                pathMeasure.getPosTan(distance, pos, tan);
                // The position is applied as a translation, an offset from where the hand image
                // was laid out.
                mGuideHand.setTranslationX(pos[0]);
                mGuideHand.setTranslationY(pos[1]);
            }
        });
        // Eases the hand's speed at the start and end of each pass.
        mGuideAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        mGuideAnim.start();
    }
}
