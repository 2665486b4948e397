/*
 * Builds a reusable title bar: the constructor inflates a layout into this RelativeLayout, finds
 * its frame, two icons, title text and divider, then styles them from XML attributes, with a
 * default for each. By default the left icon closes the hosting Activity. Public setters can later
 * replace click listeners, icons, visibility, text size and colour, and the title. The attribute
 * fields are filled once in the constructor; after that only the view references are used.
 */
package com.tordelia.pupolar.app.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tordelia.pupolar.R;
import com.tordelia.pupolar.app.util.Logger2;

public class CommonTitleView extends RelativeLayout {

    /**
     * Child views found by initViews; they stay null until the layout has been inflated.
     */
    private FrameLayout rootView;

    private ImageView leftIcon;

    private TextView titleText;

    private ImageView rightIcon;

    private View dividerView;

    /**
     * 背景色（默认白色）
     */
    private int backgroundColor;

    /**
     * 标题字体颜色
     */
    private int titleTextColor;

    /**
     * 标题内容
     */
    private String title;

    /**
     * 左按钮图标
     */
    private int leftIconResId;

    /**
     * 右按钮图标
     */
    private int rightIconResId;

    /**
     * 是否显示左按钮
     */
    private boolean showLeftButton;

    /**
     * 是否显示右按钮
     */
    private boolean showRightButton;

    /**
     * 是否显示分割线
     */
    private boolean showDivider;

    /**
     * Constructor used for XML inflation; it passes a default style attribute of zero.
     */
    public CommonTitleView(final Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonTitleView(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Inflation must come before initViews, because findViewById only finds children once they
        // are attached to this view.
        LayoutInflater.from(context).inflate(R.layout.common_title_view, this);
        initViews();

        // Attributes are read by index from the MyTitle styleable, and each get call below gives
        // the default used when that attribute is absent.
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.MyTitle, defStyle, 0);

        try {
            backgroundColor = ta.getColor(3, getResources().getColor(R.color.colorCommonWhite));
            titleTextColor = ta.getColor(7, getResources().getColor(R.color.colorTitleTxt));
            title = ta.getString(6);
            leftIconResId = ta.getResourceId(4, R.drawable.back_select);
            rightIconResId = ta.getResourceId(5, R.drawable.right_hook_select);

            // With no attributes set, the left button shows, the right button is hidden and the
            // divider shows.
            showLeftButton = ta.getBoolean(1, true);
            showRightButton = ta.getBoolean(2, false);
            showDivider = ta.getBoolean(0, true);

            rootView.setBackgroundColor(backgroundColor);

            if (showLeftButton) {
                leftIcon.setVisibility(VISIBLE);
                leftIcon.setImageResource(leftIconResId);
                leftIcon.setClickable(true);
            } else {
                // INVISIBLE keeps the icon's space in the layout, and clickability is turned off
                // as well.
                leftIcon.setVisibility(INVISIBLE);
                leftIcon.setClickable(false);
            }

            if (showRightButton) {
                rightIcon.setVisibility(VISIBLE);
                rightIcon.setImageResource(rightIconResId);
                rightIcon.setClickable(true);
            } else {
                rightIcon.setVisibility(INVISIBLE);
                rightIcon.setClickable(false);
            }

            if (showDivider) {
                dividerView.setVisibility(VISIBLE);
            } else {
                // GONE takes the divider out of the layout entirely.
                dividerView.setVisibility(GONE);
            }

            // A missing title attribute gives null, which leaves the text empty.
            titleText.setText(title);
            titleText.setTextColor(titleTextColor);

        } catch (Exception e) {
            // A failure while applying attributes is only logged, and the styling steps after it
            // are skipped. The click listener below is still attached.
            Logger2.error("CommonTitleView", e.getMessage());
        } finally {
            // Recycling in finally releases the TypedArray even when styling fails.
            ta.recycle();
        }

        // Default back action: it casts the context to Activity and finishes it, so the context
        // must be an Activity. setLeftBtnOnClickListener replaces this action.
        leftIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity)context).finish();
            }
        });

    }

    private void initViews() {
        rootView = (FrameLayout) findViewById(R.id.title_root_view);
        leftIcon = (ImageView) findViewById(R.id.left_icon);
        titleText = (TextView) findViewById(R.id.txt_title);
        rightIcon = (ImageView) findViewById(R.id.right_icon);
        dividerView = findViewById(R.id.titleDivider);
    }

    /**
     * A null listener is ignored and the current one stays, at first the finish action.
     */
    public void setLeftBtnOnClickListener(View.OnClickListener onClickListener) {
        if (onClickListener != null) {
            leftIcon.setOnClickListener(onClickListener);
        }
    }

    /**
     * Only 0, 4 or 8 are accepted, the values of VISIBLE, INVISIBLE and GONE; any other value is
     * ignored. Unlike the constructor, this does not change clickability.
     */
    public void setLeftBtnVisable(int visable) {
        if (visable == 0 || visable == 4 || visable == 8) {
            leftIcon.setVisibility(visable);
        }

    }

    public void setLeftBtnIcon(int iconResId) {
        leftIcon.setImageResource(iconResId);
    }


    public void setRightBtnOnClickListener(View.OnClickListener onClickListener) {
        if (onClickListener != null) {
            rightIcon.setOnClickListener(onClickListener);
        }
    }

    /**
     * Same filter as setLeftBtnVisable: only 0, 4 or 8 take effect.
     */
    public void setRightBtnVisable(int visable) {
        if (visable == 0 || visable == 4 || visable == 8) {
            rightIcon.setVisibility(visable);
        }
    }

    public void setRightBtnIcon(int iconResId) {
        rightIcon.setImageResource(iconResId);
    }

    /**
     * Null is ignored, so the current title stays.
     */
    public void setTitleTxt(String title) {
        if (title == null) return;
        titleText.setText(title);
    }

    /**
     * With one argument, setTextSize treats size as scaled pixels.
     */
    public void setTitleTxtSize(float size) {
        titleText.setTextSize(size);
    }

    public void setTitleTxtColor(int color) {
        titleText.setTextColor(color);
    }
}
