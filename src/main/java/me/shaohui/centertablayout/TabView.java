/*
 * One tab: a vertical, centered LinearLayout with an optional icon above optional text, built from
 * the TabItem given to setTabItem. It handles its own click by passing itself to the parent
 * CenterTabLayout, which decides the selection and calls setSelected back. Badge state lives in
 * two fields and is painted in onDraw near the top-right corner, either as a dot or as a number in
 * a circle.
 */
package me.shaohui.centertablayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tab View.
 */
public class TabView extends LinearLayout implements View.OnClickListener {

    TabItem mItem;
    private ImageView mIconView;
    private TextView mTitleView;

    private boolean haveBadge;
    private int mBadge;
    private Paint mPaint;
    private TextPaint mTextPaint;
    private static final int MAX_BADGE = 99;
    private int mBadgeMarginHorizontal;
    private int mBadgeVertical;
    private int mBadgeDefaultSize;

    public TabView(Context context) {
        this(context, null);
    }

    public TabView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);
        setClickable(true);
        setOnClickListener(this);
        // Needed so onDraw runs for the badge; a LinearLayout skips it by default.
        setWillNotDraw(false);

        mPaint = new Paint();
        mTextPaint = new TextPaint();
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setColor(Color.WHITE);
        // This size is in raw pixels, not scaled by density.
        mTextPaint.setTextSize(20);
        mPaint.setAntiAlias(true);

        // These dp values are converted once from the display density at construction.
        mBadgeVertical = dpToPx(4);
        mBadgeMarginHorizontal = dpToPx(10);
        mBadgeDefaultSize = dpToPx(4);
    }

    /**
     * Each call adds new child views. The item's unselected text color is read here, so colors
     * must be set on the item first.
     */
    public void setTabItem(TabItem tabItem) {
        this.mItem = tabItem;

        if (tabItem.mIcon != null) {
            mIconView = (ImageView) LayoutInflater.from(getContext())
                    .inflate(R.layout.simple_tab_item_image, this, false);
            mIconView.setImageDrawable(tabItem.mIcon);
            addView(mIconView);
        }

        if (!TextUtils.isEmpty(tabItem.mText)) {
            mTitleView = (TextView) LayoutInflater.from(getContext())
                    .inflate(R.layout.simple_tab_item_text, this, false);
            mTitleView.setTextColor(mItem.mTextColorNegative);
            mTitleView.setText(tabItem.mText);
            mTitleView.setTextSize(12.0f);
            addView(mTitleView);
        }

        // Only when both icon and text exist does a 2dp gap go under the icon.
        if (mIconView != null && mTitleView != null) {
            LinearLayout.LayoutParams layoutParams = (LayoutParams) mIconView.getLayoutParams();
            layoutParams.bottomMargin = dpToPx(2);
        }
    }

    public void showBadge(int badge) {
        this.haveBadge = true;
        this.mBadge = badge;
        invalidate();
    }

    public void clearBadge() {
        this.haveBadge = false;
        this.mBadge = 0;
        invalidate();
    }

    /**
     * The parent calls this for both the old and the new tab. The icon gets the selected state for
     * state-based drawables, and the title switches between the positive and negative colors.
     */
    @Override public void setSelected(boolean selected) {
        super.setSelected(selected);
        if (mIconView != null) {
            mIconView.setSelected(selected);
        }
        if (mTitleView != null) {
            mTitleView.setSelected(selected);

            if (selected) {
                mTitleView.setTextColor(mItem.mTextColorPositive);
            } else {
                mTitleView.setTextColor(mItem.mTextColorNegative);
            }
        }
    }

    private Rect mTextBounds = new Rect();

    @Override protected void onDraw(Canvas canvas) {
        if (haveBadge) {
            mPaint.setColor(mItem.mBadgeColor);
            if (mBadge > 0) {
                // The count is capped for display, so a badge of 150 shows "99".
                String badge = String.valueOf(Math.min(MAX_BADGE, mBadge));

                mTextPaint.getTextBounds(badge, 0, badge.length(), mTextBounds);
                // The circle's center sits 10dp+4dp in from the right, shifted left by half the
                // text width, and 4dp+4dp down, shifted by half the text height. Its radius is
                // half the larger text dimension plus 4dp, so the text always fits.
                final int x = getWidth() - mBadgeMarginHorizontal -
                        mBadgeDefaultSize -
                        mTextBounds.width() / 2;
                final int y = mBadgeVertical +
                        mBadgeDefaultSize +
                        mTextBounds.height() / 2;
                mPaint.setColor(mItem.mBadgeColor);
                canvas.drawCircle(x, y, Math.max(mTextBounds.height(), mTextBounds.width())/ 2 + mBadgeDefaultSize, mPaint);

                // The paint's alignment is CENTER, so x centers the text; adding half the text
                // height to the baseline roughly centers it vertically on the circle.
                canvas.drawText(badge, x, y + mTextBounds.height()/ 2, mTextPaint);
            } else {
                // With no count, a 4dp-radius dot is drawn at 14dp from the right and 8dp from the
                // top.
                canvas.drawCircle(getWidth() - mBadgeMarginHorizontal - mBadgeDefaultSize,
                        mBadgeVertical + mBadgeDefaultSize, mBadgeDefaultSize, mPaint);
            }
        }
    }

    @Override public void onClick(View v) {
        // The parent must be a CenterTabLayout, otherwise the cast throws ClassCastException.
        CenterTabLayout parent = (CenterTabLayout) getParent();
        parent.performSelect(this);
    }

    int dpToPx(int dps) {
        return Math.round(getResources().getDisplayMetrics().density * dps);
    }
}
