/*
 * Checks the privacy policy screen as a user reaches it, through the launcher screen's menu. Each
 * test gets the activity from openFromMenu. The first test checks the action bar title, the up
 * arrow, the page the web view loads, and that pressing up finishes the activity. The second test
 * feeds the web view's touch listener a press, a move and a release with one pointer, then a move
 * with two pointers, and checks which events it consumes and how it changes their coordinates.
 */
package ds.dev.uninstallwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.app.ActionBar;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActPrivacyPolicyTest {

    /**
     * Goes through the real launcher screen and its menu item instead of building ActPrivacyPolicy
     * directly, so the test also proves the menu starts that activity; getNextStartedActivity
     * takes the intent that the click recorded.
     */
    private static ActPrivacyPolicy openFromMenu() throws Exception {
        Activity select = AppHost.launch().get();
        select.onOptionsItemSelected(AppHost.menu(select).findItem(R.id.mnuMainPrivacyPolicy));
        return Robolectric.buildActivity(ActPrivacyPolicy.class, shadowOf(select).getNextStartedActivity()).setup().get();
    }

    @Test
    public void showsThePolicyUnderItsTitleAndUpCloses() throws Exception {
        ActPrivacyPolicy activity = openFromMenu();

        ActionBar actionBar = activity.getSupportActionBar();
        assertEquals(activity.getString(R.string.strMnuPrivacyPolicy), actionBar.getTitle().toString());
        // Up is one bit among the display options, so it is masked out rather than compared with
        // the whole value.
        assertTrue((actionBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        assertEquals("http://policy-host.example/privacypolicy.htm",
                shadowOf((WebView) activity.findViewById(R.id.webviewMain)).getLastLoadedUrl());

        // In Robolectric, clicking android.R.id.home is how the action bar's up press is
        // delivered.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void touchKeepsThePressXAndConsumesASecondPointer() throws Exception {
        View webView = openFromMenu().findViewById(R.id.webviewMain);
        View.OnTouchListener listener = shadowOf(webView).getOnTouchListener();

        // A press returns false, so the web view still handles the event itself.
        assertFalse(listener.onTouch(webView, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0)));
        MotionEvent move = MotionEvent.obtain(0, 1, MotionEvent.ACTION_MOVE, 50, 60, 0);
        assertFalse(listener.onTouch(webView, move));
        // The move went to (50,60) but comes back with x set to the press's 10 while y keeps 60:
        // the listener pins the horizontal position to where the finger went down.
        assertEquals(10, move.getX(), 0);
        assertEquals(60, move.getY(), 0);
        MotionEvent up = MotionEvent.obtain(0, 2, MotionEvent.ACTION_UP, 70, 80, 0);
        listener.onTouch(webView, up);
        // The release at (70,80) is pinned to x 10 as well, so the pin lasts until the finger
        // lifts.
        assertEquals(10, up.getX(), 0);

        // The short obtain overload makes only one pointer, so the two-pointer move is built by
        // hand; the second pointer gets id 1 and x 90.
        MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        properties[1].id = 1;
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        coords[1].x = 90;
        MotionEvent pinch = MotionEvent.obtain(0, 3, MotionEvent.ACTION_MOVE, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        // With two pointers the listener returns true, consuming the event, and the second
        // pointer's x stays at 90.
        assertTrue(listener.onTouch(webView, pinch));
        assertEquals(90, pinch.getX(1), 0);
    }
}
