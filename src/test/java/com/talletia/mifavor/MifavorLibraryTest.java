/*
 * Tests widgets from the mifavor library on a portrait screen: the sink screen's collapsing app
 * bar and its edge snapping, the spring ListView's scroll offset, a PreferenceZTE summary from a
 * resource, over-scroll and spring-back of a short RecyclerView, the LoadingToast lifetime, and
 * how ListViewZTE sizes itself from its rows. Gestures come from drag, which sends a down, twenty
 * moves a frame apart and an optional up, idling the main looper between them so animations and
 * scroll callbacks run. rows builds a list of fixed-height text rows, and rowOf an adapter of one
 * row of a chosen width.
 */
package com.talletia.mifavor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.android.material.appbar.AppBarLayout;
import com.talletia.gamemode.Host;
import com.talletia.gamemode.R;
import com.talletia.mifavor.androidx.widget.RecyclerView;
import com.talletia.mifavor.androidx.widget.sink.BaseSinkActivity;
import com.talletia.mifavor.preference.PreferenceZTE;
import com.talletia.mifavor.util.SpringOverScrollHelper;
import com.talletia.mifavor.widget.ListView;
import com.talletia.mifavor.widget.ListViewZTE;
import com.talletia.mifavor.widget.LoadingToast;
import com.talletia.mifavor.widget.Utils;

import java.time.Duration;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp-port-xxhdpi")
public class MifavorLibraryTest {
    /** A collapsing-title screen whose content is a spring list of many rows. */
    public static class SinkScreen extends BaseSinkActivity {
        /**
         * Kept so the tests can drag the list directly.
         */
        RecyclerView list;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The theme is set before super.onCreate, which inflates the base layout with it.
            setTheme(R.style.MifavorTheme);
            super.onCreate(savedInstanceState);
            // Sixty 48dp rows make 2880dp of content, far taller than the 780dp screen, so the app
            // bar has room to collapse.
            list = rows(this, 60);
            CoordinatorLayout.LayoutParams params = new CoordinatorLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // ScrollingViewBehavior places the list below the app bar and passes its nested
            // scrolls on, which is what lets the bar collapse.
            params.setBehavior(new AppBarLayout.ScrollingViewBehavior());
            ((ViewGroup) findViewById(com.talletia.extres.R.id.base_sink_root_coordinator_layout)).addView(list, params);
        }
    }

    static RecyclerView rows(Activity activity, int count) {
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        // The mifavor RecyclerView takes the stock AndroidX layout manager and adapter types,
        // hence the fully qualified names.
        list.setAdapter(new androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder>() {
            @Override
            public androidx.recyclerview.widget.RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
                TextView row = new TextView(parent.getContext());
                // A fixed 48dp height makes the content height predictable: count times 48dp.
                row.setHeight(Utils.dpToPx(parent.getContext(), 48));
                // ViewHolder is abstract, so an empty anonymous subclass is needed.
                return new androidx.recyclerview.widget.RecyclerView.ViewHolder(row) {
                };
            }

            @Override
            public void onBindViewHolder(androidx.recyclerview.widget.RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText("Row " + position);
            }

            @Override
            public int getItemCount() {
                return count;
            }
        });
        return list;
    }

    /** A finger drag on the view from one height to another. */
    static void drag(View view, float fromY, float toY, boolean release) {
        long down = SystemClock.uptimeMillis();
        // Touches sit at the horizontal middle and at the given heights in view coordinates.
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, fromY, 0));
        // Twenty equal steps: from 1200 to 200 each move goes 50px further, with 16ms of looper
        // time before each.
        for (int step = 1; step <= 20; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    x, fromY + (toY - fromY) * step / 20, 0));
        }
        // Without the up event the finger stays down, which lets a test check the state while the
        // gesture is still held.
        if (release) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, toY, 0));
        }
        // Runs whatever the last event posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theSinkScreenCollapsesItsTitleBarAsItsContentScrollsAndMakesButtonsWithItsInflater() {
        SinkScreen screen = Robolectric.buildActivity(SinkScreen.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        AppBarLayout appBar = screen.findViewById(com.talletia.extres.R.id.base_sink_app_bar_layout);
        // The bar starts laid out and in state 1, the state the collapse must leave.
        assertTrue(appBar.getHeight() > 0);
        assertEquals(1, screen.getAppBarExpandState());

        drag(screen.list, 1200, 200, true);
        // Two seconds of looper time let fling and settle animations finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // A negative top means the bar has moved up off the screen.
        assertTrue(appBar.getTop() < 0);
        assertTrue(screen.getAppBarExpandState() != 1);

        View tip = screen.getLayoutInflater().inflate(R.layout.first_tip_layout, null);
        // The screen's inflater is expected to create an AppCompatButton for got_it_btn, not a
        // plain Button.
        assertSame(AppCompatButton.class, tip.findViewById(R.id.got_it_btn).getClass());
    }

    @Test
    public void aScrollThatStopsPartWayThroughTheTitleBarSnapsToAnEdge() {
        SinkScreen screen = Robolectric.buildActivity(SinkScreen.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        AppBarLayout appBar = screen.findViewById(com.talletia.extres.R.id.base_sink_app_bar_layout);
        // Total scroll range in pixels; a third of it leaves the bar part way, e.g. 100px of a
        // 300px range.
        int range = appBar.getTotalScrollRange();
        // The finger is on the screen, so the events go to the window, not to the moving list.
        View window = screen.getWindow().getDecorView();
        // Drags up by a third of the range and holds; with a 300px range the finger moves from
        // 1200 to 1100.
        drag(window, 1200, 1200 - range / 3, false);
        // A second gesture that does not move ends with an up and no fling velocity, leaving the
        // snap to decide where the bar rests.
        drag(window, 1200 - range / 3, 1200 - range / 3, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Either edge is accepted; the test does not fix which one is nearer.
        assertTrue(appBar.getTop() == 0 || appBar.getTop() == -range);
    }

    @Test
    public void aSpringListBuiltInCodeReportsWhereItIsScrolled() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ListView list = new ListView(activity);
        // Without a divider, scrolling by one row height moves exactly one row.
        list.setDividerHeight(0);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, Collections.nCopies(60, "Row")));
        activity.setContentView(list);
        shadowOf(Looper.getMainLooper()).idle();
        // Height in pixels of one simple_list_item_1 row.
        int row = list.getChildAt(0).getHeight();
        for (int i = 0; i < 7; i++) {
            // After seven one-row scrolls the helper's scrollOffsetY is expected to be 7, a row
            // count rather than a pixel distance.
            list.scrollListBy(row);
        }
        // Both the helper and its field are private, so they are read by reflection.
        SpringOverScrollHelper helper = ReflectionHelpers.getField(list, "mSpringAnimationCommon");
        assertEquals(7, (int) ReflectionHelpers.getField(helper, "scrollOffsetY"));
    }

    @Test
    public void aPreferenceTakesItsSummaryFromAResource() {
        // Instantiated through an anonymous subclass with an empty body.
        PreferenceZTE preference = new PreferenceZTE(RuntimeEnvironment.getApplication()) {
        };
        preference.setSummary(R.string.summary_bluetooth_stereo_on);
        // The resource-id overload must resolve the string, here On, rather than keep the id.
        assertEquals("On", preference.getSummary().toString());
    }

    @Test
    public void aShortSpringListOverScrollsUnderTheFingerAndSpringsBackToRest() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Three 48dp rows fill only 144dp, so the list cannot scroll and a downward drag
        // over-scrolls it instead.
        RecyclerView list = rows(activity, 3);
        activity.setContentView(list);
        shadowOf(Looper.getMainLooper()).idle();

        // Dragging down 400px with the finger held must shift the list by translation.
        drag(list, 200, 600, false);
        assertTrue(list.getTranslationY() > 0);
        drag(list, 600, 600, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // After release and three seconds of springing, the translation is back within half a
        // pixel of zero.
        assertEquals(0f, list.getTranslationY(), 0.5f);
    }

    @Test
    public void theLoadingToastShowsForItsDurationThenHides() {
        // Shown on the application context, so its view is expected to appear in Host.overlays
        // rather than in an activity.
        LoadingToast.makeText(RuntimeEnvironment.getApplication(), "Loading", LoadingToast.LENGTH_SHORT).show();
        shadowOf(Looper.getMainLooper()).idle();
        View shown = Host.overlays().get(0);
        assertEquals("Loading", ((TextView) shown.findViewById(android.R.id.message)).getText().toString());
        // Idling for LENGTH_SHORT, used here as milliseconds, must be enough for the toast to
        // hide.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(LoadingToast.LENGTH_SHORT));
        assertEquals(Collections.emptyList(), Host.overlays());
    }

    /** An adapter of one row of the given width. */
    static ArrayAdapter<Integer> rowOf(Activity activity, int widthDp) {
        // Resource 0 is never inflated because getView is overridden.
        return new ArrayAdapter<Integer>(activity, 0, new Integer[] {widthDp}) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = new View(activity);
                // The minimum width is what the list measures; the row draws nothing.
                row.setMinimumWidth(Utils.dpToPx(activity, widthDp));
                return row;
            }
        };
    }

    @Test
    public void theZteListKeepsItsWidthBetweenItsMinimumAndMaximum() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ListViewZTE list = new ListViewZTE(activity);
        // AT_MOST 360dp lets the screen width cap the list without forcing it.
        int screen = View.MeasureSpec.makeMeasureSpec(Utils.dpToPx(activity, 360), View.MeasureSpec.AT_MOST);
        list.measure(screen, screen);
        // With no adapter the list takes its minimum width of 112dp.
        assertEquals(Utils.dpToPx(activity, 112), list.getMeasuredWidth());
        // Pairs of row width and expected list width: 40dp is raised to the 112dp minimum, 200dp
        // is kept, and 500dp is cut to a 320dp maximum, below the 360dp cap.
        int[][] rowAndList = {{40, 112}, {200, 200}, {500, 320}};
        for (int[] widths : rowAndList) {
            list.setAdapter(rowOf(activity, widths[0]));
            list.measure(screen, screen);
            assertEquals(Utils.dpToPx(activity, widths[1]), list.getMeasuredWidth());
        }
    }
}
