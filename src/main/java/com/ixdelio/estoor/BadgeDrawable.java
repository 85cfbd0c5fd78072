/*
 * Draws a numeric badge meant to be layered over a menu icon. setCount stores the number as text,
 * decides whether anything is drawn and requests a redraw. draw then sizes and places the circle
 * from the current bounds and the measured text. The two paints are built once in the constructor,
 * and alpha and colour filter are applied to both, so badge and number always change together.
 */
package com.ixdelio.estoor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

/**
 * A count drawn in white inside a filled red circle at the top right of the bounds (the corner
 * of an action icon it is layered over). A count of 0 or less draws nothing.
 */
public class BadgeDrawable extends Drawable {

    private final Paint mBadgePaint;
    private final Paint mTextPaint;
    private final Rect mTxtRect = new Rect();
    private String mCount = "";
    private boolean mWillDraw = false;

    public BadgeDrawable(Context context) {
        // 10sp converted to pixels for this screen, so the number follows the user's font-size
        // setting.
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10,
                context.getResources().getDisplayMetrics());

        mBadgePaint = new Paint();
        mBadgePaint.setColor(Color.RED);
        mBadgePaint.setAntiAlias(true);
        mBadgePaint.setStyle(Paint.Style.FILL);

        mTextPaint = new Paint();
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
        mTextPaint.setTextSize(textSize);
        mTextPaint.setAntiAlias(true);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public void draw(Canvas canvas) {
        // Starts false, so a new badge stays invisible until setCount receives a positive count.
        if (!mWillDraw) {
            return;
        }
        Rect bounds = getBounds();
        float width = bounds.right - bounds.left;
        float height = bounds.bottom - bounds.top;

        mTextPaint.getTextBounds(mCount, 0, mCount.length(), mTxtRect);
        // A quarter of the icon, widened when the number needs more room
        float radius = Math.max(Math.max(width, height) / 4f,
                Math.max(mTxtRect.width(), mTxtRect.height()) / 2f + 2f);
        // Worked example: 48×48 bounds and a "3" measuring 6×8 px give radius max(12, 4+2) = 12,
        // so the centre sits 13 px in from the right edge and 13 px down from the top.
        float centerX = bounds.right - radius - 1;
        float centerY = bounds.top + radius + 1;
        canvas.drawCircle(centerX, centerY, radius, mBadgePaint);

        // drawText takes a baseline, so this lowers the centre by half the text height and lifts
        // it by the part below the baseline, centring the digits in the circle.
        float textY = centerY + mTxtRect.height() / 2f - mTxtRect.bottom;
        canvas.drawText(mCount, centerX, textY, mTextPaint);
    }

    public void setCount(int count) {
        mCount = Integer.toString(count);
        // A count of 0 or less still updates the text, but the badge is hidden.
        mWillDraw = count > 0;
        invalidateSelf();
    }

    @Override
    public void setAlpha(int alpha) {
        mBadgePaint.setAlpha(alpha);
        mTextPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        mBadgePaint.setColorFilter(cf);
        mTextPaint.setColorFilter(cf);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Translucent because the badge covers only part of its bounds and has anti-aliased edges.
        return PixelFormat.TRANSLUCENT;
    }
}
