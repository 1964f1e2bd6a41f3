// Stand-in for the videoeffect library's image sticker: draws a Drawable at a given size.
package com.marvhong.videoeffect.stickers;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

public class DrawableSticker extends Sticker {

    private final Drawable drawable;

    public DrawableSticker(Drawable drawable, float width, float height) {
        this.drawable = drawable;
        this.width = width;
        this.height = height;
    }

    @Override
    protected void drawContent(Canvas canvas) {
        drawable.setBounds(0, 0, Math.round(width), Math.round(height));
        drawable.draw(canvas);
    }
}
