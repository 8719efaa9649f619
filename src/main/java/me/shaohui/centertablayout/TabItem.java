/*
 * Holds one tab's label, icon and optional Fragment with the tag used to find it in the
 * FragmentManager. Callers do not set badge or text colors; CenterTabLayout writes them through
 * the package-private setters before building the tab's view.
 */
package me.shaohui.centertablayout;

import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.v4.app.Fragment;

/**
 * TabItem, with Text, icon, Fragment.
 */
public class TabItem {
    final CharSequence mText;
    final Drawable mIcon;

    Fragment mFragment;
    String mFragmentTag;

    @ColorInt int mBadgeColor;
    /**
     * text color
     */
    int mTextColorPositive;
    int mTextColorNegative;

    /**
     * Without a fragment, selecting this tab only changes the selection state.
     */
    public TabItem(String text, Drawable icon) {
        this.mText = text;
        this.mIcon = icon;
    }

    public TabItem(String text, Drawable icon, Fragment fragment, String fragmentTag) {
        this(text, icon);
        this.mFragment = fragment;
        this.mFragmentTag = fragmentTag;
    }

    void setBadgeColor(int badgeColor) {
        this.mBadgeColor = badgeColor;
    }

    void setTextColor(int negative, int positive) {
        this.mTextColorNegative = negative;
        this.mTextColorPositive = positive;
    }
}
