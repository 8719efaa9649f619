/*
 * Receives selection callbacks from CenterTabLayout, by tab position.
 */
package me.shaohui.centertablayout;

/**
 * TabClickListener
 */
public interface TabClickListener {
    void onSelect(int position);
    void onReselect(int position);
}
