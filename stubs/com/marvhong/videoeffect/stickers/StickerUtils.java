// Stand-in for the videoeffect library's sticker helper: adds an image or a text sticker to a
// StickerView, centred and sized for the view.
package com.marvhong.videoeffect.stickers;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import androidx.annotation.DrawableRes;

public final class StickerUtils {

    private StickerUtils() {
    }

    /** Adds the drawable as a sticker, about half as big as the view's shorter side. */
    public static void addSticker(StickerView view, @DrawableRes int res) {
        Drawable drawable = view.getContext().getDrawable(res);
        if (drawable == null) {
            return;
        }
        float w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : 200;
        float h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : 200;
        int side = Math.min(view.getWidth(), view.getHeight());
        if (side > 0) {
            float scale = side / 2f / Math.max(w, h);
            w *= scale;
            h *= scale;
        }
        view.addSticker(new DrawableSticker(drawable, w, h));
    }

    /** Adds a text sticker whose text is an eighth of the view's height. */
    public static void addTextSticker(StickerView view, String text, int colour, Typeface typeface, int alpha) {
        float size = view.getHeight() > 0
                ? view.getHeight() / 8f
                : 32 * view.getResources().getDisplayMetrics().density;
        TextSticker sticker = new TextSticker(text, size);
        sticker.setTextColor(colour);
        sticker.setTypeface(typeface);
        sticker.setTextAlpha(alpha);
        sticker.resizeText();
        view.addSticker(sticker);
    }
}
