/*
 * Draws one drawable as a square inset near the bottom of the view, used as the raised middle
 * button of the tab layout. The drawable must be set with setDrawable before the view is first
 * drawn, because onDraw uses it directly.
 */
package me.shaohui.centertablayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * Center tab item that draws a drawable at the bottom of the view.
 */
public class CenterTabItem extends View {
    private Paint mPaint;
    private Drawable mDrawable;
    private int radius;
    private int mSize;
    private int mColor;

    private static final int PADDING = 8;

    public CenterTabItem(Context context) {
        this(context, null);
    }

    public CenterTabItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint = new Paint();
        mPaint.setColor(Color.BLACK);
        mPaint.setAntiAlias(true);
    }

    public void setDrawable(Drawable drawable) {
        mDrawable = drawable;
        invalidate();
    }

    @Override protected void onDraw(Canvas canvas) {
        radius = getWidth()/2;
        int padding = dpToPx(PADDING);
        // The square's side is the view's width, its bottom sits at the bottom edge, and it is
        // inset by 8dp on every side. At the 64x48dp size the layout gives it and density 1, the
        // bounds are (8, -8, 56, 40), so the top reaches 8px above the view.
        mDrawable.setBounds(padding, getHeight() - getWidth() + padding,
                getWidth() - padding, getHeight() - padding);
        mDrawable.draw(canvas);
    }

    int dpToPx(int dps) {
        return Math.round(getResources().getDisplayMetrics().density * dps);
    }
}
