/*
 * Robolectric tests that start MainActivity through intents the manifest resolves, then check the
 * window, orientation, loaded URL, pinned shortcuts, dialogs and reload timing. The helpers launch
 * the activity and read back pinned shortcuts. They also record page loads through a replacement
 * UI client, and reach the view's private resource client by reflection so a test can fire its
 * callbacks directly. Main looper time moves only inside waitMillis, so delayed reloads and posted
 * load-finished callbacks run exactly when a test allows them. controller keeps the last launched
 * activity so a test can drive its lifecycle afterwards.
 */
package com.lanrera.xlapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.xwalk.core.XWalkUIClient;
import org.xwalk.core.XWalkView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class XLAppTest {
    private static final String FOO_LINK = "xlapp://open?appLabel=Foo&appUrl=https%3A%2F%2Fexample.org%2Ffoo";
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;

    /** Starts the activity that the manifest resolves the intent to, as Android would. */
    private MainActivity launch(Intent intent) {
        // resolveActivity gives null when no manifest filter matches, so a missing filter fails
        // here with a NullPointerException.
        ActivityInfo info = app.getPackageManager().resolveActivity(intent, 0).activityInfo;
        intent.setClassName(info.packageName, info.name);
        // setup() takes the activity through create, start, postCreate and resume until it is
        // visible.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        return controller.get();
    }

    private MainActivity launchFromLauncher() {
        return launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    private List<ShortcutInfo> pinned() {
        return app.getSystemService(ShortcutManager.class).getPinnedShortcuts();
    }

    /** The page loads that the view reports from now on. */
    private static List<String> recordLoads(XWalkView view) {
        final List<String> loads = new ArrayList<>();
        // This replaces the activity's own UI client, so only loads made after the call are
        // recorded and the activity's UI callbacks stop running.
        view.setUIClient(new XWalkUIClient(view) {
            @Override
            public void onPageLoadStarted(XWalkView v, String url) {
                loads.add(url);
            }
        });
        return loads;
    }

    private static GXWalkResourceClient resourceClient(MainActivity activity) throws Exception {
        // The name must match the private field in the XWalkView class, and the cast assumes the
        // activity installed a GXWalkResourceClient.
        Field field = XWalkView.class.getDeclaredField("resourceClient");
        field.setAccessible(true);
        return (GXWalkResourceClient) field.get(activity.mXWalkView);
    }

    private static void waitMillis(long millis) {
        // The clock moves by exactly millis, and only main-looper tasks due within that window
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void launcherStartsFullScreenPortraitOnDefaultUrl() {
        MainActivity activity = launchFromLauncher();
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertSame(activity.findViewById(R.id.xwalkview_main), activity.mXWalkView);
        assertEquals(MainActivity.DEF_URL, activity.mXWalkView.getUrl());
        // A 360x640dp screen has normal size, below SCREENLAYOUT_SIZE_LARGE, so portrait is
        // expected.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    }

    @Test
    @Config(qualifiers = "xlarge")
    public void tabletStartsInLandscape() {
        // xlarge meets the SCREENLAYOUT_SIZE_LARGE threshold, so landscape is expected.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, launchFromLauncher().getRequestedOrientation());
    }

    @Test
    public void deepLinkPinsShortcutThatOpensItsApp() {
        MainActivity activity = launch(new Intent(Intent.ACTION_VIEW, Uri.parse(FOO_LINK)));
        assertEquals("XLApp [Foo]", activity.getTitle().toString());
        assertEquals("https://example.org/foo", activity.mXWalkView.getUrl());
        // get(0) relies on this fresh test app having pinned exactly one shortcut, the one from
        // the deep link.
        ShortcutInfo shortcut = pinned().get(0);
        assertEquals("Foo", shortcut.getShortLabel().toString());

        // Launching the shortcut's own intent checks that label and URL survive the trip through
        // its extras.
        activity = launch(shortcut.getIntent());
        assertEquals("XLApp [Foo]", activity.getTitle().toString());
        assertEquals("https://example.org/foo", activity.mXWalkView.getUrl());

        // leaving the app and coming back keeps the page that the user went on to
        activity.mXWalkView.load("https://example.org/foo/next", null);
        // stop then restart keeps the same activity object, so the URL is read from the view that
        // loaded the next page.
        controller.stop().restart();
        assertEquals("https://example.org/foo/next", activity.mXWalkView.getUrl());
    }

    @Test
    public void linksWithoutWebUrlLoadDefault() {
        // An empty label and an ftp URL still pin one shortcut, but the view falls back to the
        // default URL.
        MainActivity activity = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("xlapp://open?appLabel=&appUrl=ftp%3A%2F%2Fx")));
        assertEquals(MainActivity.DEF_URL, activity.mXWalkView.getUrl());
        assertEquals(1, pinned().size());
        // Shortcut extras are checked the same way: a file URL is refused and the default is
        // loaded instead.
        Intent shortcut = new Intent(Intent.ACTION_MAIN).putExtra("app_label", "Foo").putExtra("app_url", "file:///x");
        assertEquals(MainActivity.DEF_URL, launch(shortcut).mXWalkView.getUrl());
    }

    @Test
    public void installReferrerPinsItsApp() {
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER"));
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "appLabel%3DBar%26appUrl%3Dhttps%253A%252F%252Fexample.org%252Fbar"));
        // Broadcasts are queued on the main looper, so idling it delivers both before the checks.
        waitMillis(0);
        assertEquals(1, pinned().size());
        assertEquals("Bar", pinned().get(0).getShortLabel().toString());
        assertEquals("https://example.org/bar", pinned().get(0).getIntent().getStringExtra("app_url"));
    }

    @Test
    public void spinnerShowsWhileAPageLoads() {
        MainActivity activity = launchFromLauncher();
        activity.mXWalkView.load("https://example.org/", null);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // The view posts its load-stopped callback, so a zero-length idle runs it and the spinner
        // must close.
        waitMillis(0);
        assertFalse(progress.isShowing());
    }

    @Test
    public void nonWebLinksOpenOutsideTheView() throws Exception {
        MainActivity activity = launchFromLauncher();
        // true means the app handles the URL itself, here by starting an ACTION_VIEW activity for
        // tel:123.
        assertTrue(resourceClient(activity).shouldOverrideUrlLoading(activity.mXWalkView, "tel:123"));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("tel:123", started.getDataString());
        // A web URL returns false, so the view loads it and no outside activity starts.
        assertFalse(resourceClient(activity).shouldOverrideUrlLoading(activity.mXWalkView, "https://example.org/"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void networkChangeReloadsTwoSecondsLater() throws Exception {
        MainActivity activity = launchFromLauncher();
        List<String> loads = recordLoads(activity.mXWalkView);
        // This exact description marks a network change and should schedule a reload of the
        // default URL.
        resourceClient(activity).onReceivedLoadError(activity.mXWalkView, -1, "A network change was detected", "");
        // The reload waits 2000 ms, so at 1999 ms nothing has loaded and one more millisecond
        // triggers it.
        waitMillis(1999);
        assertTrue(loads.isEmpty());
        waitMillis(1);
        assertEquals(MainActivity.DEF_URL, loads.get(0));
    }

    @Test
    public void phpLoadErrorAsksToReload() throws Exception {
        MainActivity activity = launchFromLauncher();
        List<String> loads = recordLoads(activity.mXWalkView);
        // A failing URL ending in .php brings up the reload dialog; the -2 code and the
        // description go into its title.
        resourceClient(activity).onReceivedLoadError(activity.mXWalkView, -2, "net::ERR", "http://x/a.php");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Error Loading resource[-2,(net::ERR)]", shadowOf(dialog).getTitle().toString());
        ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitMillis(0); // the dialog hands the click on through its handler
        // Clicking reload delays the load by the same 2000 ms as a network change.
        waitMillis(2000);
        assertEquals(MainActivity.DEF_URL, loads.get(0));

        // With no active network, GUtils.isInternetConnected is false, so the dialog asks the user
        // to enable the network instead.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        resourceClient(activity).onReceivedLoadError(activity.mXWalkView, -2, "net::ERR", "http://x/a.php");
        assertEquals("Network Not Detected. Please Enable First.",
                shadowOf(ShadowDialog.getLatestDialog()).getTitle().toString());
    }

    @Test
    public void otherLoadErrorsAreIgnored() throws Exception {
        MainActivity activity = launchFromLauncher();
        Dialog progress = ShadowDialog.getLatestDialog();
        List<String> loads = recordLoads(activity.mXWalkView);
        // A .png failure shows no dialog and schedules no reload.
        resourceClient(activity).onReceivedLoadError(activity.mXWalkView, -2, "net::ERR", "http://x/logo.png");
        waitMillis(2000);
        // The newest dialog is still the spinner from launch, which proves no new dialog was
        // opened.
        assertSame(progress, ShadowDialog.getLatestDialog());
        assertTrue(loads.isEmpty());
    }
}
