package com.brilerel.robot.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.brilerel.robot.adapter.ClockAdapter_901;
import com.brilerel.robot.adapter.ClockListAdapter_new;
import com.brilerel.robot.adapter.DevListAdapter_new;

/**
 * List row that swipes left to reveal a menu (a delete button). It holds one horizontal
 * container: its first child is the content, made as wide as this view, and its second child the
 * menu. Released past half the menu it opens, else it closes. A tap on the content of a closed
 * row is a click (CustomOnClickListener and View.OnClickListener); a tap on an open row closes it.
 * In a RecyclerView of the list adapters it reports the open row to the adapter, and touching a
 * closed row closes the adapter's open one.
 */
public class SlidingMenu extends android.widget.HorizontalScrollView {

    public interface CustomOnClickListener {
        void onClick();
    }

    private CustomOnClickListener customOnClickListener;
    private final int touchSlop;
    private int menuWidth;
    private boolean open;
    private float downX;
    private boolean moved;

    public SlidingMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
        setClickable(true);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setCustomOnClickListener(CustomOnClickListener customOnClickListener) {
        this.customOnClickListener = customOnClickListener;
    }

    public boolean isOpen() {
        return open;
    }

    public void closeMenu() {
        open = false;
        smoothScrollTo(0, 0);
    }

    private void openMenu() {
        open = true;
        smoothScrollTo(menuWidth, 0);
        RecyclerView.Adapter adapter = getAdapter();
        if (adapter instanceof DevListAdapter_new) {
            ((DevListAdapter_new) adapter).holdOpenMenu(this);
        } else if (adapter instanceof ClockListAdapter_new) {
            ((ClockListAdapter_new) adapter).holdOpenMenu(this);
        } else if (adapter instanceof ClockAdapter_901) {
            ((ClockAdapter_901) adapter).holdOpenMenu(this);
        }
    }

    private void closeOtherMenu() {
        RecyclerView.Adapter adapter = getAdapter();
        if (adapter instanceof DevListAdapter_new) {
            ((DevListAdapter_new) adapter).closeOpenMenu();
        } else if (adapter instanceof ClockListAdapter_new) {
            ((ClockListAdapter_new) adapter).closeOpenMenu();
        } else if (adapter instanceof ClockAdapter_901) {
            ((ClockAdapter_901) adapter).closeOpenMenu();
        }
    }

    private RecyclerView.Adapter getAdapter() {
        ViewParent parent = getParent();
        while (parent != null && !(parent instanceof RecyclerView)) {
            parent = parent.getParent();
        }
        return parent == null ? null : ((RecyclerView) parent).getAdapter();
    }

    @Override
    public boolean performClick() {
        if (customOnClickListener != null) {
            customOnClickListener.onClick();
        }
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (getChildCount() > 0 && getChildAt(0) instanceof ViewGroup) {
            ViewGroup row = (ViewGroup) getChildAt(0);
            if (row.getChildCount() > 0) {
                row.getChildAt(0).getLayoutParams().width = MeasureSpec.getSize(widthMeasureSpec);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        menuWidth = 0;
        if (getChildCount() > 0 && getChildAt(0) instanceof ViewGroup) {
            ViewGroup row = (ViewGroup) getChildAt(0);
            if (row.getChildCount() > 1) {
                menuWidth = row.getChildAt(1).getMeasuredWidth();
            }
        }
        scrollTo(open ? menuWidth : 0, 0);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            moved = false;
            if (!open) {
                closeOtherMenu();
            }
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - downX) > touchSlop) {
            moved = true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL) {
            return super.onTouchEvent(ev);
        }
        // End the scroll view's drag without a fling; the row settles open or closed instead.
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(cancel);
        cancel.recycle();
        if (action == MotionEvent.ACTION_UP && !moved) {
            if (open) {
                closeMenu();
            } else {
                performClick();
            }
        } else if (getScrollX() >= menuWidth / 2 && menuWidth > 0) {
            openMenu();
        } else {
            closeMenu();
        }
        return true;
    }
}
