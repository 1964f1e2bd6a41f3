// Stand-in for the videoeffect library's text sticker: one line of text with its colour, typeface
// and alpha; resizeText() re-measures it (keeping its centre) after a change of typeface.
package com.marvhong.videoeffect.stickers;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;

public class TextSticker extends Sticker {

    private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final String text;
    private int colour = Color.WHITE;
    private Typeface typeface = Typeface.DEFAULT;
    private int alpha = 255;
    private float padding;

    public TextSticker(String text, float textSize) {
        this.text = text == null ? "" : text;
        paint.setTextSize(textSize);
        resizeText();
    }

    public String getText() {
        return text;
    }

    /** Sets the colour. */
    public void setTextColor(int colour) {
        this.colour = colour;
    }

    /** The colour. */
    public int getTextColor() {
        return colour;
    }

    /** Sets the typeface; call resizeText() afterwards to re-measure. */
    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    /** The typeface. */
    public Typeface getTypeface() {
        return typeface;
    }

    /** Sets the alpha, 0..255. */
    public void setTextAlpha(int alpha) {
        this.alpha = Math.max(0, Math.min(255, alpha));
    }

    /** The alpha, 0..255. */
    public int getTextAlpha() {
        return alpha;
    }

    /** Re-measures the text, keeping the sticker's centre where it was. */
    public void resizeText() {
        float[] oldCentre = {width / 2, height / 2};
        matrix.mapPoints(oldCentre);
        boolean measured = width > 0;
        paint.setTypeface(typeface);
        Paint.FontMetrics fm = paint.getFontMetrics();
        padding = paint.getTextSize() * 0.1f;
        width = paint.measureText(text) + 2 * padding;
        height = fm.descent - fm.ascent + 2 * padding;
        if (measured) {
            float[] newCentre = {width / 2, height / 2};
            matrix.mapPoints(newCentre);
            matrix.postTranslate(oldCentre[0] - newCentre[0], oldCentre[1] - newCentre[1]);
        }
    }

    @Override
    protected void drawContent(Canvas canvas) {
        paint.setTypeface(typeface);
        paint.setColor(colour);
        paint.setAlpha(Color.alpha(colour) * alpha / 255);
        canvas.drawText(text, padding, padding - paint.getFontMetrics().ascent, paint);
    }
}
