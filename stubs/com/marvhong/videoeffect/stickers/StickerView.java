// Stand-in for the videoeffect library's sticker layer: a View that holds and draws image and text
// stickers; a tap selects one (and reports it), a drag moves it; createBitmap() renders the layer.
package com.marvhong.videoeffect.stickers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class StickerView extends View {

    /** Told when a sticker is selected or added. */
    public interface OnCheckStickerListener {
        void onChecked(Sticker sticker);
    }

    private final List<Sticker> stickers = new ArrayList<>();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Sticker current;
    private boolean locked;
    private boolean dragging;
    private float lastX;
    private float lastY;
    private OnCheckStickerListener listener;

    public StickerView(Context context) {
        this(context, null);
    }

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setOnCheckStickerListener(OnCheckStickerListener listener) {
        this.listener = listener;
    }

    /** The selected (or last added) sticker, or null. */
    public Sticker getCurrentSticker() {
        return current;
    }

    /** Whether there is no sticker. */
    public boolean isEmpty() {
        return stickers.isEmpty();
    }

    /** Removes all stickers. */
    public void clearStickers() {
        stickers.clear();
        current = null;
        invalidate();
    }

    /** A locked view ignores touches and shows no selection border. */
    public void setLocked(boolean locked) {
        this.locked = locked;
        dragging = false;
        invalidate();
    }

    /** Adds the sticker centred in the view (scaled down if it does not fit) and selects it. */
    void addSticker(Sticker sticker) {
        float vw = getWidth();
        float vh = getHeight();
        if (vw > 0 && vh > 0) {
            float scale = Math.min(1f, Math.min(vw / sticker.getWidth(), vh / sticker.getHeight()));
            sticker.getMatrix().setScale(scale, scale);
            sticker.getMatrix().postTranslate((vw - sticker.getWidth() * scale) / 2,
                    (vh - sticker.getHeight() * scale) / 2);
        }
        stickers.add(sticker);
        select(sticker);
    }

    private void select(Sticker sticker) {
        current = sticker;
        invalidate();
        if (listener != null) {
            listener.onChecked(sticker);
        }
    }

    /** The stickers drawn into a bitmap of the view's size (or of their extent if it has none). */
    public Bitmap createBitmap() {
        int w = getWidth();
        int h = getHeight();
        if (w <= 0 || h <= 0) {
            RectF extent = new RectF();
            for (Sticker s : stickers) {
                extent.union(s.getMappedBounds());
            }
            w = Math.max(1, (int) Math.ceil(extent.right));
            h = Math.max(1, (int) Math.ceil(extent.bottom));
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (Sticker s : stickers) {
            s.draw(canvas);
        }
        return bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Sticker s : stickers) {
            s.draw(canvas);
        }
        if (current != null && !locked) {
            canvas.drawRect(current.getMappedBounds(), borderPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (locked) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                for (int i = stickers.size() - 1; i >= 0; i--) {
                    Sticker s = stickers.get(i);
                    if (s.contains(x, y)) {
                        stickers.remove(i);
                        stickers.add(s); // the touched sticker comes to the front
                        select(s);
                        dragging = true;
                        lastX = x;
                        lastY = y;
                        return true;
                    }
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                if (dragging && current != null) {
                    current.getMatrix().postTranslate(x - lastX, y - lastY);
                    lastX = x;
                    lastY = y;
                    invalidate();
                }
                return dragging;
            default:
                dragging = false;
                return true;
        }
    }
}
