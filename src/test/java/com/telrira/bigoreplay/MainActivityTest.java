/*
 * Drives MainActivity under Robolectric against a fresh ReplayServer per test. start launches it
 * through the package's launcher intent. Tests then click views or call the menu callbacks
 * directly and read what the shadow activity recorded as started or requested. Looper time is
 * advanced by hand wherever the activity posts delayed work.
 */
package com.telrira.bigoreplay;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.os.Looper.getMainLooper;
import static com.telrira.bigoreplay.ReplayServer.idleUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.PopupMenu;

import java.io.File;
import java.time.Duration;
import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowResolveInfo;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public final ReplayServer server = new ReplayServer();

    private static MainActivity start() {
        // The assertion fails if the manifest's launcher entry stops naming MainActivity.
        Intent launcher = getApplication().getPackageManager().getLaunchIntentForPackage(getApplication().getPackageName());
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
    }

    private static MenuItem drawerItem(MainActivity activity, int id) {
        // Real items from the drawer menu, so onNavigationItemSelected sees the ids the drawer
        // would send.
        return ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().findItem(id);
    }

    @Test
    public void launcherOpensTheHomeScreen() {
        MainActivity activity = start();
        assertTrue(activity.findViewById(R.id.toolbar).isShown());
        assertTrue(activity.findViewById(R.id.bottomBar).isShown());
        assertTrue(activity.findViewById(R.id.homeView).isShown());
        assertFalse(activity.findViewById(R.id.exploreView).isShown());
        // The toolbar's menu is built into a PopupMenu's Menu; true means the activity asks for it
        // to be shown.
        assertTrue(activity.onCreateOptionsMenu(new PopupMenu(activity, activity.findViewById(R.id.toolbar)).getMenu()));
    }

    @Test
    public void tabsSwitchViewsAndTheChosenTabOutlivesTheActivity() {
        MainActivity activity = start();
        activity.findViewById(R.id.tab_explore).performClick();
        assertTrue(activity.findViewById(R.id.exploreView).isShown());
        assertFalse(activity.findViewById(R.id.homeView).isShown());

        // A second start builds a new MainActivity. Since it opens on Explore, the chosen tab is
        // kept outside the activity instance.
        MainActivity next = start();
        assertTrue(next.findViewById(R.id.exploreView).isShown());
        // With the BottomBar stub, a tab marked by setDefaultTab reads as selected.
        assertTrue(next.findViewById(R.id.tab_explore).isSelected());
        next.findViewById(R.id.tab_home).performClick();
        assertTrue(next.findViewById(R.id.homeView).isShown());
        assertFalse(next.findViewById(R.id.tab_explore).isSelected());
    }

    @Test
    public void searchListsTheVideosOfAllWhoseNameHoldsTheKeyword() throws Exception {
        // Matching ignores case: "rOcK" finds "Rock Night" and "ROCKY" but not "Jazz", so the
        // count is 2. The entry with no name is skipped without error.
        server.publish("all", "[{\"name\": \"Rock Night\", \"thumbnail\": \"\", \"url\": \"https://youtu.be/a\"},"
                + " {\"thumbnail\": \"\", \"url\": \"https://youtu.be/b\"},"
                + " {\"name\": \"Jazz\", \"thumbnail\": \"\", \"url\": \"https://youtu.be/c\"},"
                + " {\"name\": \"ROCKY\", \"thumbnail\": \"\", \"url\": \"https://youtu.be/d\"}]");
        MainActivity activity = start();
        // Search reads the stored "all" list, so wait for the sync to store it.
        idleUntil(() -> !ReplayHelper.getPref(activity, "all").isEmpty());
        EditText field = activity.findViewById(R.id.editText);
        RecyclerView results = activity.findViewById(R.id.recyclerSearchView);

        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // An empty keyword leaves the results with no adapter at all.
        assertNull(results.getAdapter());

        field.setText("rOcK");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(2, results.getAdapter().getItemCount());
    }

    @Test
    public void shareWithoutStoragePermissionsAsksForThemAndSharesNothing() {
        MainActivity activity = start();
        // Without both storage permissions, share returns false and requests them.
        assertFalse(activity.onNavigationItemSelected(drawerItem(activity, R.id.share)));
        assertArrayEquals(new String[]{READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // Robolectric records the permission request as a started activity with this action.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivity().getAction());
        // A second later nothing else has started, so no delayed share was queued.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void shareSendsAPictureOfTheScreenHalfASecondLater() throws Exception {
        shadowOf(getApplication()).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        MainActivity activity = start();
        // Granted, share returns true and posts the capture for 500 ms later: nothing at 400 ms,
        // the chooser at 500.
        assertTrue(activity.onNavigationItemSelected(drawerItem(activity, R.id.share)));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(400));
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));

        // The share intent sits inside a chooser as EXTRA_INTENT.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(activity.getString(R.string.share_text), share.getStringExtra(Intent.EXTRA_TEXT));
        Uri picture = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("file", picture.getScheme());
        // ImageIO returns null for a file it can't decode, so this checks that a real image was
        // written at the URI's path.
        assertNotNull(ImageIO.read(new File(picture.getPath())));
    }

    @Test
    public void mailFacebookAndRateStartTheirIntents() {
        MainActivity activity = start();
        activity.onNavigationItemSelected(drawerItem(activity, R.id.mail));
        // Mail also goes through a chooser, while Facebook and rate start VIEW intents directly.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"contact@replays.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        activity.onNavigationItemSelected(drawerItem(activity, R.id.facebook));
        assertEquals("https://www.facebook.com/replaysexample", shadowOf(activity).getNextStartedActivity().getDataString());

        activity.onNavigationItemSelected(drawerItem(activity, R.id.rate));
        assertEquals("market://details?id=com.telrira.bigoreplay", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void rateOpensTheWebPageWhereNothingHandlesMarketLinks() {
        String page = "http://play.google.com/store/apps/details?id=com.telrira.bigoreplay";
        // Only the http page resolves. With activity checks on, starting the unresolved market
        // link throws ActivityNotFoundException, and the activity falls back to the page.
        shadowOf(getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(page)), ShadowResolveInfo.newResolveInfo("Browser", "org.browser", "org.browser.Main"));
        shadowOf(getApplication()).checkActivities(true);
        MainActivity activity = start();
        activity.onNavigationItemSelected(drawerItem(activity, R.id.rate));
        assertEquals(page, shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void backClosesAnOpenDrawerFirst() {
        MainActivity activity = start();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        // The first back closes the open drawer instead of finishing.
        activity.onBackPressed();
        // The drawer slides shut on the frames that draw it: let its time pass and draw one.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll();
        // Runs what the drawer posted once it settled, so its closed state is reported.
        shadowOf(getMainLooper()).idle();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        // With the drawer shut, back finishes the activity.
        assertTrue(activity.isFinishing());
    }
}
