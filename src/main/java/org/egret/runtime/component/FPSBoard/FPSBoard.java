/*
 * Shows a translucent overlay in a FrameLayout: a two-line FPS/draw panel, a version line under it
 * and an FPSLogView list under that. start builds the single static instance, and stop drops it.
 * update, onNativeRenderInitialized and sendFpsLog dereference that instance, so start must have
 * run first. View changes go through View.post, so update and sendFpsLog only hand values over.
 * The static started flag makes update report the game start to native code once per start/stop
 * cycle, whether or not the board is enabled.
 */
package org.egret.runtime.component.FPSBoard;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.egret.runtime.component.externalInterface.ExternalInterface;

public class FPSBoard {

    /**
     * Set by the first update with a positive target rate and cleared by stop; it is static, so it
     * outlives any one instance.
     */
    private static boolean started = false;
    private boolean enabled = false;
    private TextView fpsView = null;
    private TextView drawView = null;
    private FrameLayout container = null;
    private static FPSBoard instance;
    private int fps = 0;
    private int targetFps = 0;
    private int drawCount = 0;
    private FPSLogView logView;
    /**
     * Shared with FPSLogView; 64 out of 255 leaves backgrounds about a quarter opaque.
     */
    static int textAlpha = 64;
    /**
     * Static, and overwritten by the enabled constructor on short screens, so the size carries
     * over to later boards and to log lines.
     */
    static float textSize = 20f;

    /**
     * Both views are created and added even for a disabled board, where they stay empty and
     * unstyled.
     */
    private FPSBoard(Context context, FrameLayout container) {
        fpsView = new TextView(context);
        drawView = new TextView(context);
        container.addView(fpsView);
        container.addView(drawView);
    }

    private FPSBoard(Context context, FrameLayout container, String runtimeVersion, String bundleVersion,
            boolean enabled) {
        this(context, container);

        this.enabled = enabled;
        // A disabled board leaves container and logView null, so the static entry points check
        // enabled before touching them, and removeViews skips this board.
        if (!enabled) {
            return;
        }

        // Requires context to be an Activity; otherwise the cast throws ClassCastException.
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int boardHeight;
        int boardWidth;
        int densityHeight = metrics.heightPixels;
        // Screens under 750 px tall size each row at one thirtieth of the height: 720 px gives 24
        // px rows, a 240 px width and 19.2 px text. Taller screens use fixed 25 x 250 px rows and
        // keep the current textSize.
        if (densityHeight < 750) {
            textSize = 0.8f * (boardHeight = (densityHeight / 30));
            boardWidth = boardHeight * 10;
        }else{
            boardHeight = 25;
            boardWidth = 250;
        }

        // Gives "[ R ]" alone, or "[ R ][ B ]" when bundleVersion is non-empty.
        String version = "[ " + runtimeVersion + " ]";
        if (bundleVersion.length() > 0) {
            version += "[ " + bundleVersion + " ]";
        }

        // fpsView is two rows tall for its two text lines. drawView sits below it at 2 rows and
        // the log list at 3 rows, so the three stack without overlapping.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(boardWidth, boardHeight * 2);
        fpsView.setLayoutParams(lp);
        fpsView.setBackgroundColor(Color.RED);
        // Alpha is applied after the color because Color.RED makes the background opaque.
        fpsView.getBackground().setAlpha(textAlpha);
        fpsView.setText("FPS: 0\nDraw: 0");
        fpsView.setTextSize(TypedValue.COMPLEX_UNIT_PX, FPSBoard.textSize);
        fpsView.setGravity(Gravity.CENTER_VERTICAL);
        fpsView.setPadding(5, 0, 0, 0);

        lp = new FrameLayout.LayoutParams(boardWidth, boardHeight);
        drawView.setLayoutParams(lp);
        drawView.setY(boardHeight * 2);
        drawView.setBackgroundColor(Color.RED);
        drawView.getBackground().setAlpha(textAlpha);
        drawView.setText(version);
        drawView.setTextSize(TypedValue.COMPLEX_UNIT_PX, FPSBoard.textSize);
        drawView.setGravity(Gravity.CENTER_VERTICAL);
        drawView.setPadding(5, 0, 0, 0);

        fpsView.setTextColor(Color.WHITE);
        drawView.setTextColor(Color.WHITE);

        logView = new FPSLogView(context);

        lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        logView.setLayoutParams(lp);
        logView.setY(boardHeight * 3);
        logView.setPadding(5, 0, 0, 0);

        // container is stored only here, on the enabled path. The views are raised so the overlay
        // draws above the container's other children.
        this.container = container;
        this.container.bringChildToFront(fpsView);
        this.container.bringChildToFront(drawView);
        this.container.addView(logView);
        this.container.bringChildToFront(logView);
    }

    private void removeViews() {
        if (container != null) {
            container.removeView(fpsView);
            container.removeView(drawView);
            container.removeView(logView);
        }
    }

    /**
     * All reads and writes of the stored fields happen inside this posted runnable. Text is
     * rebuilt only when a value changed, but the panel is raised on every call.
     */
    private void updateStats(final int fps, final int targetFps, final int drawCount) {
        fpsView.post(new Runnable() {

            @Override
            public void run() {
                if (FPSBoard.this.drawCount != drawCount || FPSBoard.this.fps != fps
                        || FPSBoard.this.targetFps != targetFps) {
                    FPSBoard.this.fps = fps;
                    FPSBoard.this.targetFps = targetFps;
                    FPSBoard.this.drawCount = drawCount;
                    String p1 = "FPS: ";
                    // A negative fps drops the "fps /" part: fps 45 with target 60 shows "FPS: 45
                    // / 60", while fps -1 shows "FPS: 60".
                    if (fps >= 0) {
                        p1 += FPSBoard.this.fps + " / ";
                    }
                    p1 += FPSBoard.this.targetFps;
                    String p2 = "\nDraw: " + drawCount;
                    int color;
                    // Color follows the measured rate: 58 or more is white, a rate above the
                    // target is yellow, and anything else gets the last color. For example, fps 40
                    // with target 30 is yellow, and fps 30 with target 60 falls to the last case.
                    if (FPSBoard.this.fps >= 58) {
                        // ok
                        color = Color.WHITE;
                    } else if (FPSBoard.this.fps > FPSBoard.this.targetFps) {
                        // slow
                        color = Color.YELLOW;
                    } else {
                        // very slow
                        color = 0xFFFF8800;
                    }
                    FPSBoard.this.fpsView.setText(p1 + p2);
                    FPSBoard.this.fpsView.setTextColor(color);
                }
                FPSBoard.this.fpsView.bringToFront();
            }
        });
    }

    /**
     * Assigns the single static instance; the native getRuntimeVersion runs even when enabled is
     * false.
     */
    public static void start(boolean enabled, Context context, FrameLayout container, String bundleVersion) {
        instance = new FPSBoard(context, container, getRuntimeVersion(), bundleVersion, enabled);
    }

    /**
     * Requires a prior start. Removes the overlay views and resets started, so the next cycle
     * reports the game start again.
     */
    public static void stop() {
        instance.removeViews();
        instance = null;
        started = false;
    }

    /**
     * The start notice goes out before the enabled check, so a hidden board still sends it, with
     * fps as its decimal string.
     */
    public static void update(int fps, int targetFps, int drawCount) {
        if (targetFps > 0) {
            if (!started) {
                started = true;
                ExternalInterface.callNativeFunction("@egretGameStarted", fps + "");
            }
        }
        if (instance.enabled == false) {
            return;
        }
        // Both calls only post work, so the stats and the log batch are applied later on the
        // views' thread.
        instance.updateStats(fps, targetFps, drawCount);
        instance.logView.flush();
    }

    /**
     * White text and alpha are applied again because setBackgroundColor with an opaque color makes
     * the background opaque again.
     */
    private void applyBackground(final int color) {
        container.post(new Runnable() {

            @Override
            public void run() {
                fpsView.setBackgroundColor(color);
                drawView.setBackgroundColor(color);
                fpsView.getBackground().setAlpha(FPSBoard.textAlpha);
                drawView.getBackground().setAlpha(FPSBoard.textAlpha);
                fpsView.setTextColor(Color.WHITE);
                drawView.setTextColor(Color.WHITE);
            }
        });
    }

    /**
     * Switches an enabled board to a green background once native rendering is up; start must have
     * run.
     */
    public static void onNativeRenderInitialized() {
        if (instance.enabled) {
            instance.applyBackground(Color.GREEN);
        }
    }

    /**
     * Ignored on a disabled board, whose logView is null.
     */
    public static void sendFpsLog(final String text, final int level) {
        if (instance.enabled) {
            instance.logView.addEntry(text, level);
        }
    }

    /**
     * Implemented in native code and reached through JNI.
     */
    public static native String getRuntimeVersion();
}
