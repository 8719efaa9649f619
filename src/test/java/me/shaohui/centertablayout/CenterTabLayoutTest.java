/*
 * Tests CenterTabLayout under Robolectric and checks both view state and real drawn pixels. Each
 * test builds a fresh activity, places the bar under a fragment container through host, calls
 * setTabs, and usually measures and lays the bar out at 48 px high. It then checks children, text
 * colours, fragment visibility, the recorded listener calls, or pixels sampled from a bitmap.
 * Child indices differ from tab positions when a centre item is present: with center_drawable set
 * and two tabs, the second tab is child 2. Without center_drawable there is no centre child at
 * all.
 */
package me.shaohui.centertablayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics mode makes drawing into a Bitmap produce real pixels, which every getPixel and
 * sameAs assertion relies on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CenterTabLayoutTest {
    /**
     * Serves as both the container view's id and the id passed to setTabs, so fragments are
     * expected to be added with this id.
     */
    private static final int CONTAINER = 1;
    private static final int ORANGE = 0xffff8800; // @android:color/holo_orange_dark
    private static final int PINK = Color.parseColor("#FF4081");

    private FragmentActivity activity;
    private FragmentManager fm;
    /**
     * JUnit creates a new test instance for each method, so this list starts empty in every test
     * and records callbacks in order.
     */
    private final List<String> calls = new ArrayList<>();
    private final TabClickListener listener = new TabClickListener() {
        @Override public void onSelect(int position) {
            calls.add("select " + position);
        }

        @Override public void onReselect(int position) {
            calls.add("reselect " + position);
        }
    };

    @Before public void setUp() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        fm = activity.getSupportFragmentManager();
    }

    /** The app's part: a vertical parent with the container above the bar. */
    private CenterTabLayout host(AttributeSet attrs) {
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setClipChildren(false);
        FrameLayout container = new FrameLayout(activity);
        container.setId(CONTAINER);
        // Height 0 with weight 1 makes the container fill whatever space the 48 px bar leaves.
        root.addView(container, new LinearLayout.LayoutParams(-1, 0, 1));
        CenterTabLayout tabs = new CenterTabLayout(activity, attrs);
        root.addView(tabs, new LinearLayout.LayoutParams(-1, 48));
        activity.setContentView(root);
        return tabs;
    }

    /**
     * Each attribute gets a distinct colour so an assertion can tell them apart: selected titles
     * red, unselected titles blue, badge green, background #888888 (equal to Color.GRAY), centre
     * orange.
     */
    private static AttributeSet styled() {
        return Robolectric.buildAttributeSet()
                .addAttribute(R.attr.text_color_negative, "#0000ff")
                .addAttribute(R.attr.text_color_positive, "#ff0000")
                .addAttribute(R.attr.badge_color, "#00ff00")
                .addAttribute(R.attr.background_color, "#888888")
                .addAttribute(R.attr.center_drawable, "@android:color/holo_orange_dark")
                .build();
    }

    /**
     * The exact 48 px height matches host's layout params, and draw depends on the non-zero width
     * and height this sets.
     */
    private static void layout(View view, int width) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(48, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, 48);
    }

    /** Draws the view with room above it for what rises over the bar. */
    private static Bitmap draw(View view, int above) {
        // The bitmap is taller by above, and the canvas is shifted down by the same amount, so
        // bitmap row y shows view row y minus above. For example, draw(tabs, 20).getPixel(5, 60)
        // samples view row 40.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight() + above,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.translate(0, above);
        view.draw(canvas);
        return bitmap;
    }

    private static TextView title(CenterTabLayout tabs, int child) {
        ViewGroup tab = (ViewGroup) tabs.getChildAt(child);
        return (TextView) tab.getChildAt(tab.getChildCount() - 1);
    }

    private static int badgePixel(CenterTabLayout tabs, int child) {
        View tab = tabs.getChildAt(child);
        // The tab is drawn on its own, and the pixel 14 px in from its right edge and 8 px down is
        // where these tests expect the badge.
        return draw(tab, 0).getPixel(tab.getWidth() - 14, 8);
    }

    @Test public void xmlAttributesStyleTheBar() {
        // The centre item is child 1 here, so showBadge(1), which takes a tab position, marks
        // child 2.
        CenterTabLayout tabs = host(styled());
        tabs.setTabs(fm, CONTAINER, new TabItem("A", null), new TabItem("B", null));
        layout(tabs, 200);
        tabs.showBadge(1);

        assertEquals(Color.RED, title(tabs, 0).getCurrentTextColor());
        assertEquals(Color.BLUE, title(tabs, 2).getCurrentTextColor());
        assertEquals(Color.GREEN, badgePixel(tabs, 2));
        assertEquals(Color.GRAY, draw(tabs, 0).getPixel(5, 40));
        // The centre child, drawn alone, shows the orange drawable at (32, 30).
        assertEquals(ORANGE, draw(tabs.getChildAt(1), 0).getPixel(32, 30));
    }

    @Test public void withoutAttributesTheDefaultsHold() {
        // With no attributes there is no centre child, and both titles stay black whether or not
        // they are selected.
        CenterTabLayout tabs = host(null);
        tabs.setTabs(fm, CONTAINER, new TabItem("A", null), new TabItem("B", null));
        layout(tabs, 200);
        tabs.showBadge(1);

        assertEquals(2, tabs.getChildCount());
        assertEquals(Color.BLACK, title(tabs, 0).getCurrentTextColor());
        assertEquals(Color.BLACK, title(tabs, 1).getCurrentTextColor());
        assertEquals(PINK, badgePixel(tabs, 1));
        assertEquals(Color.WHITE, draw(tabs, 0).getPixel(5, 40));
    }

    @Test public void setTabsBuildsTabsAroundTheCentreAndShowsTheFirstFragment() {
        CenterTabLayout tabs = host(styled());
        ColorDrawable icon = new ColorDrawable(Color.RED);
        Fragment first = new Fragment();
        // The four tabs surround the centre, which is placed at child 2. Only the first tab's
        // fragment is expected to be added at once.
        tabs.setTabs(fm, CONTAINER, new TabItem("A", icon, first, "a"),
                new TabItem("B", icon, new Fragment(), "b"), new TabItem("C", icon, new Fragment(), "c"),
                new TabItem("D", icon, new Fragment(), "d"));
        // Fragment commits run asynchronously, so pending transactions are executed before
        // fragment state is checked.
        fm.executePendingTransactions();

        assertEquals(5, tabs.getChildCount());
        assertTrue(tabs.getChildAt(2) instanceof CenterTabItem);
        for (int child : new int[]{0, 1, 3, 4}) {
            TabView tab = (TabView) tabs.getChildAt(child);
            assertSame(icon, ((ImageView) tab.getChildAt(0)).getDrawable());
            assertEquals(1.0f, ((LinearLayout.LayoutParams) tab.getLayoutParams()).weight, 0);
            assertEquals(child == 0, tab.isSelected());
        }
        assertEquals("D", title(tabs, 4).getText().toString());
        assertTrue(first.isAdded());
        assertEquals(CONTAINER, first.getId());
        assertSame(first, fm.findFragmentByTag("a"));
        // An unselected tab's fragment is not yet in the manager.
        assertNull(fm.findFragmentByTag("b"));
    }

    @Test public void clicksSelectTabsAndSwitchFragments() {
        CenterTabLayout tabs = host(styled());
        Fragment first = new Fragment();
        Fragment second = new Fragment();
        tabs.setTabs(fm, CONTAINER, new TabItem("A", null, first, "a"), new TabItem("B", null, second, "b"));
        tabs.setCenterTab(listener);
        fm.executePendingTransactions();

        // Child 2 is tab position 1, so the listener reports "select 1". The previous fragment is
        // hidden rather than removed.
        tabs.getChildAt(2).performClick();
        fm.executePendingTransactions();
        assertTrue(tabs.getChildAt(2).isSelected());
        assertFalse(tabs.getChildAt(0).isSelected());
        assertEquals(Color.RED, title(tabs, 2).getCurrentTextColor());
        assertEquals(Color.BLUE, title(tabs, 0).getCurrentTextColor());
        assertTrue(second.isAdded());
        assertFalse(second.isHidden());
        assertTrue(first.isHidden());

        tabs.getChildAt(0).performClick();
        fm.executePendingTransactions();
        assertFalse(first.isHidden());
        assertTrue(second.isHidden());

        // Clicking the selected tab again reports a reselect and changes no fragments, so no
        // transactions are executed afterwards.
        tabs.getChildAt(0).performClick();
        // The initial selection of tab 0 from setTabs is not reported, so the list starts with
        // "select 1".
        assertEquals(Arrays.asList("select 1", "select 0", "reselect 0"), calls);
        assertTrue(tabs.getChildAt(0).isSelected());
    }

    @Test public void tabsWithoutFragmentsOnlySwitchTheSelection() {
        CenterTabLayout tabs = host(null);
        tabs.setTabs(fm, CONTAINER, new TabItem("A", null), new TabItem("B", null));
        // These clicks happen before a listener exists. They still move the selection but record
        // nothing.
        tabs.getChildAt(1).performClick(); // no listener yet
        tabs.getChildAt(1).performClick();
        assertTrue(tabs.getChildAt(1).isSelected());
        tabs.setCenterTab(listener);

        tabs.getChildAt(0).performClick();
        fm.executePendingTransactions();

        assertEquals(Arrays.asList("select 0"), calls);
        assertTrue(tabs.getChildAt(0).isSelected());
        assertFalse(tabs.getChildAt(1).isSelected());
        // TabItems built without fragments leave the container empty after any number of clicks.
        assertNull(fm.findFragmentById(CONTAINER));
    }

    @Test public void centreItemTakesClicksAndDrawsTheCentreDrawable() {
        CenterTabLayout tabs = host(styled());
        tabs.setTabs(fm, CONTAINER, new TabItem("A", null), new TabItem("B", null));
        final int[] clicks = {0};
        tabs.setCenterClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                clicks[0]++;
            }
        });
        layout(tabs, 200);

        View centre = tabs.getChildAt(1);
        centre.performClick();
        assertEquals(1, clicks[0]);
        Bitmap bitmap = draw(centre, 0);
        // Near the bottom, the drawable covers the horizontal middle of the centre item but not x
        // = 2.
        assertEquals(ORANGE, bitmap.getPixel(centre.getWidth() / 2, centre.getHeight() - 10));
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(2, centre.getHeight() - 10));
    }

    @Test public void badgesShowCapAtNinetyNineRecolourAndClear() {
        CenterTabLayout tabs = host(null);
        tabs.setTabs(fm, CONTAINER, new TabItem("A", null), new TabItem("B", null));
        layout(tabs, 200);
        View tab = tabs.getChildAt(0);
        Bitmap none = draw(tab, 0);

        tabs.showBadge(0);
        assertEquals(PINK, badgePixel(tabs, 0));
        Bitmap dot = draw(tab, 0);
        // A count draws differently from the plain dot. Any count above 99 draws exactly like 99.
        tabs.showBadge(0, 99);
        Bitmap ninetyNine = draw(tab, 0);
        assertFalse(ninetyNine.sameAs(dot));
        tabs.showBadge(0, 150);
        assertTrue(draw(tab, 0).sameAs(ninetyNine));

        // Calling showBadge with no count after a count has been set is followed here by a
        // recolour. setBadgeColor is expected to repaint badges that are already shown.
        tabs.showBadge(0);
        tabs.showBadge(1);
        tabs.setBadgeColor(Color.BLUE);
        assertEquals(Color.BLUE, badgePixel(tabs, 0));
        assertEquals(Color.BLUE, badgePixel(tabs, 1));

        tabs.clearBadge(0);
        // Clearing restores the tab's pixels to what they were before any badge was shown.
        assertTrue(draw(tab, 0).sameAs(none));
    }

    @Test public void barPaintsItsBackgroundWithTheBumpOverTheCentre() {
        CenterTabLayout tabs = host(styled());
        tabs.setTabs(fm, CONTAINER, new TabItem("A", null), new TabItem("B", null));
        layout(tabs, 200);

        // Drawing with 20 px of room above means rows 0 to 19 lie above the bar. Row 60 is bar row
        // 40, and rows 6 and 10 lie above the bar.
        Bitmap bitmap = draw(tabs, 20);
        assertEquals(Color.GRAY, bitmap.getPixel(5, 60));
        // Above the bar at the edges, nothing is drawn.
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(5, 15));
        assertEquals(Color.GRAY, bitmap.getPixel(100, 10)); // bump
        assertEquals(Color.GRAY, bitmap.getPixel(100, 6)); // circle

        // After relayout at 300 px, the bump moves to the new middle at x = 150 and leaves x = 100
        // clear, so it follows the width rather than staying at a fixed place.
        layout(tabs, 300);
        bitmap = draw(tabs, 20);
        assertEquals(Color.GRAY, bitmap.getPixel(150, 10));
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(100, 10));
    }
}
