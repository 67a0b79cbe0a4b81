/*
 * Shows a direction pad view that reports presses as action codes to a ClickListener instead of
 * sending requests itself. Pressing an arrow reports its direction and marks it selected, and
 * pressing the surrounding container reports ACTION_OUTSIDE. Any release reports ACTION_PAUSE and
 * clears all selection. Presses within 400 ms of the last accepted one are ignored, and a release
 * within 300 ms of its press delays the pause by 300 ms. With no listener set, touches are not
 * consumed.
 */
package com.brilerel.robot.ui;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.badoo.mobile.util.WeakHandler;
import com.brilerel.robot.R;

public class RemoteControlView extends FrameLayout implements View.OnTouchListener {


    public interface ClickListener {
        void click(int action);
    }

    private ClickListener listener;
    private View contentView;
    private ImageView controlForward;
    private ImageView controlBack;
    private ImageView controlRight;
    private ImageView controlLeft;
    private View container;

    public void setClickListener(ClickListener clickListener) {
        this.listener = clickListener;
    }


    public RemoteControlView(Context context) {
        this(context, null);
    }

    public RemoteControlView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RemoteControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();

    }

    private Context context;

    /**
     * Inflates the layout without a parent, then adds it filling this view (-1 is MATCH_PARENT).
     * The container shares the same touch listener, so touches between the arrows also reach
     * onTouch.
     */
    private void init() {
        contentView = LayoutInflater.from(context).inflate(R.layout.layout_control_view, null);
        controlForward = (ImageView) contentView.findViewById(R.id.image_control_forward);
        controlBack = (ImageView) contentView.findViewById(R.id.image_control_back);
        controlRight = (ImageView) contentView.findViewById(R.id.image_control_right);
        controlLeft = (ImageView) contentView.findViewById(R.id.image_control_left);
        container = contentView.findViewById(R.id.rl_container);

        controlBack.setEnabled(true);
        controlRight.setEnabled(true);
        controlLeft.setEnabled(true);
        controlForward.setOnTouchListener(this);
        controlBack.setOnTouchListener(this);
        controlRight.setOnTouchListener(this);
        controlLeft.setOnTouchListener(this);
        container.setOnTouchListener(this);

        // hideBack only changes the back arrow's image; its touch listener stays, so the arrow
        // still reports ACTION_BACK.
        hideBack();
        addView(contentView, new FrameLayout.LayoutParams(-1, -1));
        wh = new WeakHandler();
    }

    private WeakHandler wh;

    public void hideBack() {
        controlBack.setBackground(ContextCompat.getDrawable(context, R.drawable.map_aty_dir_down));
    }


    private int currentAction;
    private long lastDownTime;

    /**
     * Only ACTION_DOWN and ACTION_UP trigger a callback; other events are consumed silently.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (listener == null) {
            return false;
        }


        switch (motionEvent.getAction()) {

            case MotionEvent.ACTION_DOWN:
                // lastDownTime starts at 0, so the first press passes. A dropped press returns
                // false and keeps lastDownTime, so the 400 ms window counts from the last accepted
                // press.
                if ((System.currentTimeMillis() - lastDownTime) < 400) {
                    view.setSelected(false);
                    return false;
                }

                lastDownTime = System.currentTimeMillis();
                currentAction = getControlAction(view);
                listener.click(currentAction);
                break;
            case MotionEvent.ACTION_UP:
                // 如果离上次按下小于300毫秒则延迟300毫秒再发送暂停
                if ((System.currentTimeMillis() - lastDownTime) < 300) {
                    // The runnable reads listener when it fires, so a listener set during those
                    // 300 ms receives the pause.
                    wh.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listener.click(ACTION_PAUSE);
                        }
                    }, 300);

                } else {
                    listener.click(ACTION_PAUSE);
                }
                // Clears every arrow, not only the one pressed, so no selection survives a
                // release.
                setSelected();
                break;
        }
        return true;
    }

    private void setSelected() {
        controlForward.setSelected(false);
        controlBack.setSelected(false);
        controlLeft.setSelected(false);
        controlRight.setSelected(false);
    }

    /**
     * Marks the matching arrow selected as a side effect; unknown ids and the container fall back
     * to ACTION_OUTSIDE.
     */
    private int getControlAction(View view) {
        int action = ACTION_OUTSIDE;
        switch (view.getId()) {
            case R.id.image_control_forward:
                action = ACTION_FORWARD;
                controlForward.setSelected(true);
                break;
            case R.id.image_control_back:
                action = ACTION_BACK;
                controlBack.setSelected(true);
                break;
            case R.id.image_control_left:
                action = ACTION_LEFT;
                controlLeft.setSelected(true);
                break;
            case R.id.image_control_right:
                action = ACTION_RIGHT;
                controlRight.setSelected(true);
                break;
            case R.id.rl_container:
                action = ACTION_OUTSIDE;
                break;
        }
        return action;
    }

    /**
     * Values 1 to 5 match the popup's direction and pause codes, and 6 marks touches outside the
     * arrows.
     */
    public static final int ACTION_FORWARD = 1;
    public static final int ACTION_BACK = 2;
    public static final int ACTION_LEFT = 3;
    public static final int ACTION_RIGHT = 4;
    public static final int ACTION_PAUSE = 5;
    public static final int ACTION_OUTSIDE = 6;
}
