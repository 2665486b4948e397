package com.cmcm.cmgame.view;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The host's floating view (the play-time badge) that the SDK lays over every game page. The host
 * builds it with its view and a click listener, sets the layout params, whether it is shown
 * (b(boolean)) and draggable (a(boolean)), and a listener told when a game starts (b_2.a()) and
 * about touches on the view (down: a(MotionEvent), up: b(MotionEvent)).
 */
public class a_2 {
    private final View view;
    private final a_3 clickListener;
    private b_2 listener;
    private FrameLayout.LayoutParams layoutParams;
    private boolean draggable = false;
    private boolean showInGame = true;
    private float downRawX;
    private float downRawY;
    private float downTranslationX;
    private float downTranslationY;

    public a_2(View view, a_3 clickListener) {
        this.view = view;
        this.clickListener = clickListener;
        final int touchSlop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        downRawX = event.getRawX();
                        downRawY = event.getRawY();
                        downTranslationX = v.getTranslationX();
                        downTranslationY = v.getTranslationY();
                        if (listener != null) {
                            listener.a(event);
                        }
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        if (draggable) {
                            v.setTranslationX(downTranslationX + event.getRawX() - downRawX);
                            v.setTranslationY(downTranslationY + event.getRawY() - downRawY);
                        }
                        return true;
                    case MotionEvent.ACTION_UP:
                        if (listener != null) {
                            listener.b(event);
                        }
                        // An UP within the touch slop of its DOWN is a tap.
                        if (Math.abs(event.getRawX() - downRawX) < touchSlop
                                && Math.abs(event.getRawY() - downRawY) < touchSlop) {
                            v.performClick();
                        }
                        return true;
                    default:
                        return false;
                }
            }
        });
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (a_2.this.clickListener != null) {
                    a_2.this.clickListener.a(v);
                }
            }
        });
    }

    public void a(FrameLayout.LayoutParams layoutParams) {
        this.layoutParams = layoutParams;
    }

    public void a(boolean draggable) {
        this.draggable = draggable;
    }

    public void b(boolean showInGame) {
        this.showInGame = showInGame;
    }

    public void a(b_2 listener) {
        this.listener = listener;
    }

    /**
     * Puts the view on a game page and tells the listener the game started.
     */
    public void attach(FrameLayout parent) {
        if (!showInGame || parent == null) {
            return;
        }
        detach();
        if (layoutParams != null) {
            parent.addView(view, layoutParams);
        } else {
            parent.addView(view);
        }
        if (listener != null) {
            listener.a();
        }
    }

    public void detach() {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    public View getView() {
        return view;
    }

    public interface a_3 {
        void a(View view);
    }

    public interface b_2 {
        void a();

        void a(MotionEvent event);

        void b(MotionEvent event);
    }
}
