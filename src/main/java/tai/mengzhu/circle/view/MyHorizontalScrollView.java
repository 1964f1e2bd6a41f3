/*
 * A touch down or move cancels any pending settle check and reports TOUCH_SCROLL. Lifting or
 * cancelling records the scroll x and posts settleCheck after 50 ms. Each check compares the
 * current x with the recorded one. A change reports FLING and checks again; no change reports IDLE
 * and stops. The listener always receives the current scroll x.
 */
package tai.mengzhu.circle.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * A HorizontalScrollView that reports each scroll with its kind: TOUCH_SCROLL while the finger
 * moves it, FLING while it coasts, IDLE once it has settled.
 */
public class MyHorizontalScrollView extends HorizontalScrollView {
    private static final long CHECK_DELAY = 50;

    public enum ScrollType {IDLE, TOUCH_SCROLL, FLING}

    public interface ScrollViewListener {
        void onScrollChanged(ScrollType scrollType, int x);
    }

    private ScrollViewListener scrollViewListener;
    /**
     * Integer.MIN_VALUE marks that no settle check is tracking a position.
     */
    private int lastX = Integer.MIN_VALUE;

    private final Runnable settleCheck = new Runnable() {
        @Override
        public void run() {
            int x = getScrollX();
            // Example: the finger lifts at x 300. After 50 ms x is 340, which reports FLING. After
            // another 50 ms x is still 340, which reports IDLE. If the view stops within the first
            // 50 ms, IDLE comes without any FLING.
            if (x == lastX) {
                lastX = Integer.MIN_VALUE;
                report(ScrollType.IDLE);
            } else {
                lastX = x;
                report(ScrollType.FLING);
                postDelayed(this, CHECK_DELAY);
            }
        }
    };

    public MyHorizontalScrollView(Context context) {
        super(context);
    }

    public MyHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollViewListener(ScrollViewListener listener) {
        scrollViewListener = listener;
    }

    private void report(ScrollType type) {
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged(type, getScrollX());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Cancelling here stops a check from a previous release from reporting FLING or
                // IDLE in the middle of a new drag.
                removeCallbacks(settleCheck);
                report(ScrollType.TOUCH_SCROLL);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastX = getScrollX();
                postDelayed(settleCheck, CHECK_DELAY);
                break;
        }
        // Passing the event on keeps the normal scrolling and flinging; this class only observes.
        return super.onTouchEvent(ev);
    }
}
