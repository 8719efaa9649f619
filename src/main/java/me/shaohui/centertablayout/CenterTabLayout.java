/*
 * Horizontal bottom bar that builds one equally weighted TabView per TabItem, can insert a raised
 * center button among them, and switches Fragments in a container when a tab is chosen. setTabs
 * must be called once with at least one item. It fills mTabViews and mFragmentTags in the same
 * loop, so a tab's index in one list matches its index in the other. A TabView click calls back
 * into performSelect, which notifies the TabClickListener and then hides, shows or adds fragments
 * through the FragmentManager. onDraw paints the bar's background itself, as a path with a bump in
 * the middle plus a circle behind the center button.
 */
package me.shaohui.centertablayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.support.annotation.AttrRes;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Tab layout with an optional raised center item.
 */
public class CenterTabLayout extends LinearLayout {

    private static final int RADIUS = 120;
    private static final int thick = 20;

    private int mContainerId;
    private TabClickListener mTabClickListener;

    /**
     * Holds only real tabs; the center item is never added here, so every position used for
     * badges, selection and listeners counts tabs only.
     */
    private List<TabView> mTabViews = new ArrayList<>();
    private List<String> mFragmentTags = new ArrayList<>();

    private @ColorInt int mBackgroundColor;
    private @ColorInt int mTextColorNegative;
    private @ColorInt int mTextColorPositive;
    private @ColorInt int mBadgeColor;

    private Drawable mCenterDrawable;

    /**
     * Index into mTabViews of the selected tab; setTabs resets it to 0.
     */
    private int mSelectedPosition;
    private Paint mPaint;
    private Path mPath;

    private FragmentManager mFragmentManager;

    public CenterTabLayout(@NonNull Context context) {
        this(context, null);
    }

    public CenterTabLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CenterTabLayout(@NonNull Context context, @Nullable AttributeSet attrs,
                           @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Each color falls back to a default when the attribute is absent. The center drawable
        // stays null when absent, and then no center item is created.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CenterTabLayout, defStyleAttr, 0);
        mTextColorNegative = typedArray.getColor(R.styleable.CenterTabLayout_text_color_negative, Color.BLACK);
        mTextColorPositive = typedArray.getColor(R.styleable.CenterTabLayout_text_color_positive, Color.BLACK);
        mBadgeColor = typedArray.getColor(R.styleable.CenterTabLayout_badge_color, Color.parseColor("#FF4081"));
        mBackgroundColor = typedArray.getColor(R.styleable.CenterTabLayout_background_color, Color.WHITE);
        mCenterDrawable = typedArray.getDrawable(R.styleable.CenterTabLayout_center_drawable);
        typedArray.recycle();

        // Children may draw outside their bounds, which the center item's drawable does by 8dp at
        // its top. setWillNotDraw(false) is needed because a LinearLayout otherwise skips its own
        // onDraw, which paints the background here.
        setClipChildren(false);
        setWillNotDraw(false);

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(mBackgroundColor);

        mPath = new Path();
    }

    public void setTabs(FragmentManager fragmentManager, int containerId, TabItem... tabItems) {
        this.mFragmentManager = fragmentManager;
        this.mContainerId = containerId;

        // The theme's selectableItemBackground gives each tab the platform's pressed feedback. The
        // array is recycled only after the loop because every tab takes a drawable from it.
        TypedArray ta = getContext().obtainStyledAttributes(new int[]{android.R.attr.selectableItemBackground});

        for (TabItem item : tabItems) {
            // Colors go into the item before its TabView is built, because setTabItem reads the
            // unselected text color at once.
            item.setBadgeColor(mBadgeColor);
            item.setTextColor(mTextColorNegative, mTextColorPositive);

            TabView tabView = new TabView(getContext());
            tabView.setTabItem(item);
            tabView.setLayoutParams(new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            tabView.setBackgroundDrawable(ta.getDrawable(0));
            addView(tabView);

            LinearLayout.LayoutParams layoutParams =
                    (LayoutParams) tabView.getLayoutParams();
            // Weight 1 on every tab splits the remaining width equally. The center item keeps its
            // fixed 64dp width because it has no weight.
            layoutParams.weight = 1.0f;

            mTabViews.add(tabView);
            mFragmentTags.add(item.mFragmentTag);
        }

        ta.recycle();

        if (mCenterDrawable != null) {
            int count = tabItems.length;
            mCenterTabItem = new CenterTabItem(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    dpToPx(64), dpToPx(48));
            mCenterTabItem.setLayoutParams(params);
            mCenterTabItem.setDrawable(mCenterDrawable);
            // The center item is inserted at child index count/2. With 4 tabs it lands between the
            // second and third; with 3 tabs it lands after the first.
            addView(mCenterTabItem, count/2);
        }

        // Selects the first tab without calling the listener. Throws IndexOutOfBoundsException if
        // tabItems is empty.
        mSelectedPosition = 0;
        mTabViews.get(0).setSelected(true);
        performSelectInternal(0);
        requestLayout();
    }

    public void setCenterTab(TabClickListener tabClickListener) {
        this.mTabClickListener = tabClickListener;
    }

    private CenterTabItem mCenterTabItem;

    /**
     * Takes effect only after setTabs has created the center item from a center drawable; calls
     * made earlier are dropped.
     */
    public void setCenterClickListener(View.OnClickListener onClickListener) {
        if (mCenterTabItem != null) {
            mCenterTabItem.setOnClickListener(onClickListener);
        }
    }

    /**
     * The stored color also applies to tabs added later. TabView reads the item's color at draw
     * time, so an existing badge shows the new color on its next redraw.
     */
    public void setBadgeColor(@ColorInt int color) {
        this.mBadgeColor = color;
        if (!mTabViews.isEmpty()) {
            for (TabView view : mTabViews) {
                view.mItem.setBadgeColor(color);
            }
        }
    }

    public void showBadge(int position) {
        showBadge(position, 0);
    }

    /**
     * A badgeNum above 0 draws a number capped at 99; 0 or less draws a plain dot.
     */
    public void showBadge(int position, int badgeNum) {
        TabView tabView = mTabViews.get(position);
        tabView.showBadge(badgeNum);
    }

    public void clearBadge(int position) {
        TabView tabView = mTabViews.get(position);
        tabView.clearBadge();
    }

    /**
     * Tapping the current tab only calls onReselect. A new tab gets onSelect first, then the
     * fragment switch and selection change. A view not in mTabViews is ignored.
     */
    public void performSelect(TabView tabView) {
        int position = mTabViews.indexOf(tabView);
        if (position < 0) {
            return;
        }

        if (mSelectedPosition == position) {
            if (mTabClickListener != null) {
                mTabClickListener.onReselect(position);
            }
        } else {
            if (mTabClickListener != null) {
                mTabClickListener.onSelect(position);
            }
            performSelectInternal(position);
        }
    }

    /**
     * The fragment switch runs only with a positive container id and a fragment on the item;
     * otherwise only the selected flags move. Clearing the old flag before setting the new one
     * also works when both are the same tab, as in setTabs.
     */
    private void performSelectInternal(int position) {
        TabView tabView = mTabViews.get(position);
        if (mContainerId > 0 && tabView.mItem.mFragment != null) {
            showFragment(position);
        }

        mTabViews.get(mSelectedPosition).setSelected(false);
        mSelectedPosition = position;
        mTabViews.get(position).setSelected(true);
    }

    /**
     * Walks the tags in tab order, so the counter i equals the tab position. The chosen fragment
     * is shown if the manager already knows its tag, or added to the container the first time.
     * Every other existing fragment is hidden, so at most one tab's fragment stays visible.
     */
    private void showFragment(int position) {
        FragmentTransaction transaction = mFragmentManager.beginTransaction();

        int i = 0;
        for (String tag : mFragmentTags) {
            Fragment fragment = mFragmentManager.findFragmentByTag(tag);
            if (i == position) {
                if (fragment != null) {
                    transaction.show(fragment);
                } else {
                    // fragment not added yet
                    TabItem tabItem = mTabViews.get(position).mItem;
                    transaction.add(mContainerId, tabItem.mFragment, tabItem.mFragmentTag);
                }
            } else {
                if (fragment != null) {
                    transaction.hide(fragment);
                }
            }
            i++;
        }

        // commit schedules the transaction on the main thread rather than running it immediately.
        transaction.commit();
    }

    @Override protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        if (w > 0) {
            if (mCenterTabItem != null) {
            }
        }
    }

    private float mX = 15.49f;
    private int mY = 4;
    private float mScale = 1.3f;
    private int radius = 32;
    private float mControlOffset = 37.18f;

    @Override protected void onDraw(Canvas canvas) {

        // The circle's center is 32dp above the bottom with a 32dp radius, so it touches the
        // bottom edge and sits centered behind the center item.
        canvas.drawCircle(getWidth()/2, getHeight() - dpToPx(radius), dpToPx(radius), mPaint);

        // The path starts at the top-left and runs along the top to 52dp left of center. It curves
        // up to a flat segment 12dp above the top edge (negative y), which is 2*mX dp wide. It
        // then curves back down to 52dp right of center and closes around the rest of the
        // rectangle. The control points lie on the top edge, mControlOffset dp either side of
        // center, so both curves mirror each other.
        mPath.reset();
        mPath.moveTo(0.0f , 0.0f);

        mPath.lineTo(getWidth() / 2 - dpToPx(52), 0.0f);

        mPath.quadTo(getWidth() / 2 - dpToPx(mControlOffset), 0.0f,
                getWidth() / 2 - dpToPx(mX), dpToPx(-12));

        mPath.lineTo(getWidth() / 2 + dpToPx(mX), dpToPx(-12));

        mPath.quadTo(getWidth() / 2 + dpToPx(mControlOffset), 0.0f,
                getWidth() / 2 + dpToPx(52), 0.0f);

        mPath.lineTo(getWidth(), 0.0f);
        mPath.lineTo(getWidth(), getHeight());
        mPath.lineTo(0.0f, getHeight());
        mPath.lineTo(0.0f, 0.0f);

        mPath.close();
        canvas.drawPath(mPath, mPaint);
    }

    /**
     * Takes a float so fractional dp values are scaled first and rounded once; for example,
     * 15.49dp at density 2 gives 31px.
     */
    int dpToPx(float dps) {
        return Math.round(getResources().getDisplayMetrics().density * dps);
    }
}
