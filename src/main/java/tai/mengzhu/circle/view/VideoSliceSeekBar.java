/*
 * Progress maps linearly onto a bar that is inset by one thumb radius at each end; toX and
 * toProgress convert in each direction. A touch down selects the nearer thumb if it lies within
 * two radii. Move and up events then set that thumb through setLeftProgress or setRightProgress.
 * These setters clamp the value, redraw, and tell the listener, including when called from code.
 * setCurrentPosition turns the play marker on until stopPlayback().
 */
package tai.mengzhu.circle.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A range bar over 0..max with two thumbs kept at least a minimum gap apart. Dragging a thumb
 * reports onRangeChanged(left, right); a marker shows the playing position. While the slice is
 * blocked (playing), the thumbs do not move.
 */
public class VideoSliceSeekBar extends View {
    public static final int SELECT_THUMB_NONE = 0;
    public static final int SELECT_THUMB_LEFT = 1;
    public static final int SELECT_THUMB_RIGHT = 2;

    public interface RangeChangeListener {
        void onRangeChanged(int leftProgress, int rightProgress);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Ten dp in pixels. It also sets the bar inset, the line width (half of it) and the touch
     * reach (twice it).
     */
    private final float thumbRadius;
    private int maxValue = 100;
    private int leftProgress;
    /**
     * By default the selection spans the whole range, 0..100.
     */
    private int rightProgress = 100;
    /**
     * Measured in progress units. With 0 the thumbs may meet.
     */
    private int progressMinDiff;
    private int currentPosition;
    private boolean sliceBlocked;
    private boolean playing;
    private int selectedThumb = SELECT_THUMB_NONE;
    private RangeChangeListener listener;

    public VideoSliceSeekBar(Context context) {
        this(context, null);
    }

    public VideoSliceSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbRadius = 10 * context.getResources().getDisplayMetrics().density;
    }

    public void setSeekBarChangeListener(RangeChangeListener listener) {
        this.listener = listener;
    }

    public void setMaxValue(int maxValue) {
        // Keeping max at least 1 prevents a division by zero in toX and toProgress.
        this.maxValue = Math.max(1, maxValue);
        invalidate();
    }

    public void setLeftProgress(int progress) {
        // Example with right 80 and min gap 10: asking for 95 gives min(95, 70) = 70, and asking
        // for -5 gives 0.
        leftProgress = Math.max(0, Math.min(progress, rightProgress - progressMinDiff));
        notifyRange();
    }

    public void setRightProgress(int progress) {
        // Example with left 20, min gap 10 and max 100: asking for 5 gives 30, and asking for 150
        // gives 100.
        rightProgress = Math.min(maxValue, Math.max(progress, leftProgress + progressMinDiff));
        notifyRange();
    }

    public int getLeftProgress() {
        return leftProgress;
    }

    public int getRightProgress() {
        return rightProgress;
    }

    public void setProgressMinDiff(int diff) {
        // A negative gap becomes 0. The new gap only limits later setter calls; it does not move
        // the thumbs.
        progressMinDiff = Math.max(0, diff);
    }

    public int getSelectedThumb() {
        return selectedThumb;
    }

    public void setCurrentPosition(int position) {
        // Any position update turns the marker on; only stopPlayback turns it off.
        currentPosition = position;
        playing = true;
        invalidate();
    }

    public void setSliceBlocked(boolean blocked) {
        // While blocked, onTouchEvent returns false at once, so gestures go to the parent and the
        // selected thumb stays as it was.
        sliceBlocked = blocked;
    }

    public void stopPlayback() {
        playing = false;
        invalidate();
    }

    private float barLeft() {
        return thumbRadius;
    }

    private float barWidth() {
        // Before layout getWidth() is 0; the floor of 1 keeps the later division valid.
        return Math.max(1, getWidth() - 2 * thumbRadius);
    }

    private float toX(int progress) {
        // Example with width 220 px and radius 10: the bar runs from 10 to 210 px. Progress 25 of
        // 100 lands at 10 + 200 * 25 / 100 = 60 px.
        return barLeft() + barWidth() * progress / maxValue;
    }

    private int toProgress(float x) {
        // This is the inverse of toX, so x 60 gives 25. Points outside the bar give values below 0
        // or above max, which the setters then clamp.
        return Math.round((x - barLeft()) / barWidth() * maxValue);
    }

    /**
     * The listener gets the already clamped values.
     */
    private void notifyRange() {
        invalidate();
        if (listener != null) {
            listener.onRangeChanged(leftProgress, rightProgress);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (sliceBlocked) {
            return false;
        }
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                float toLeft = Math.abs(x - toX(leftProgress));
                float toRight = Math.abs(x - toX(rightProgress));
                // With a 10 px radius, a touch 25 px from both thumbs is beyond 20 px. It is
                // refused, and the rest of the gesture goes elsewhere.
                if (Math.min(toLeft, toRight) > 2 * thumbRadius) {
                    selectedThumb = SELECT_THUMB_NONE;
                    return false;
                }
                // A tie, for example when the thumbs coincide with a zero gap, picks the left
                // thumb.
                selectedThumb = toLeft <= toRight ? SELECT_THUMB_LEFT : SELECT_THUMB_RIGHT;
                return true;
            case MotionEvent.ACTION_MOVE:
            // UP applies the final position as well.
            case MotionEvent.ACTION_UP:
                if (selectedThumb == SELECT_THUMB_LEFT) {
                    setLeftProgress(toProgress(x));
                } else if (selectedThumb == SELECT_THUMB_RIGHT) {
                    setRightProgress(toProgress(x));
                }
                return true;
        }
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getHeight() / 2f;
        paint.setStrokeWidth(thumbRadius / 2);
        paint.setColor(Color.GRAY);
        canvas.drawLine(barLeft(), cy, barLeft() + barWidth(), cy, paint);
        // The selected range is drawn over the grey bar, then the thumbs are drawn on top of both.
        paint.setColor(Color.parseColor("#FF5722"));
        canvas.drawLine(toX(leftProgress), cy, toX(rightProgress), cy, paint);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(toX(leftProgress), cy, thumbRadius, paint);
        canvas.drawCircle(toX(rightProgress), cy, thumbRadius, paint);
        if (playing) {
            paint.setColor(Color.YELLOW);
            // The marker is clamped at max, so it never runs past the bar's right end.
            float x = toX(Math.min(currentPosition, maxValue));
            canvas.drawLine(x, cy - thumbRadius, x, cy + thumbRadius, paint);
        }
    }
}
