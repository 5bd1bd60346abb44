/*
 * Checks the ad and splash screens. SecondSplashActivity fetches the splash and exit app lists
 * once the sticky connectivity broadcast arrives, shows them in a grid and caches the JSON in
 * preferences. It then routes to ThirdSplashActivity and ExitActivity through activity results.
 * Offline, each screen falls back to the cached JSON. The fetch URLs live in static Globals
 * fields, which tests aim at a TestServer on a free port. setUp resets those fields, the lists and
 * the permissions before each test, and the token and parser tests call RegistrationIntentService
 * and AppListJSONParser directly.
 */
package com.solrodor.voicetranslator.adsplashexit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Robolectric.buildActivity;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.AdSettings;
import com.solrodor.voicetranslator.R;
import com.solrodor.voicetranslator.TestServer;
import com.solrodor.voicetranslator.activity.MainActivity;
import com.solrodor.voicetranslator.adsplashexit.activity.ExitActivity;
import com.solrodor.voicetranslator.adsplashexit.activity.MyCreationActivity;
import com.solrodor.voicetranslator.adsplashexit.activity.SecondSplashActivity;
import com.solrodor.voicetranslator.adsplashexit.activity.ThirdSplashActivity;
import com.solrodor.voicetranslator.adsplashexit.global.Globals;
import com.solrodor.voicetranslator.adsplashexit.model.AppList;
import com.solrodor.voicetranslator.adsplashexit.parser.AppListJSONParser;
import com.solrodor.voicetranslator.adsplashexit.token.RegistrationIntentService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdScreensTest {

    /**
     * Two apps with empty icons, status true and an account link. The tests expect two rows and
     * this link wherever it is read.
     */
    private static final String LIST = "{\"status\":true,\"ac_link\":\"https://example.com/dev\",\"privacy_link\":\"\",\"data\":["
            + "{\"app_name\":\"One\",\"app_icon\":\"\",\"app_link\":\"market://details?id=one\"},"
            + "{\"app_name\":\"Two\",\"app_icon\":\"\",\"app_link\":\"market://details?id=two\"}]}";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // The lists and URLs are static and outlive a test, so they are reset here.
        Globals.splashAppList = new ArrayList<>();
        Globals.exitAppList = new ArrayList<>();
        // The URLs point at port 1 with the path closed, so any screen a test does not aim at its
        // own server reaches no TestServer.
        Globals.splashstr = Globals.exitstr = "http://localhost:1/closed";
        // Granted up front, so the screens run as if the user had already allowed camera and
        // storage.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Because the broadcast is sticky, a receiver registered when a splash starts gets it at
        // once, and that starts the fetch.
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @After
    public void tearDown() {
        AdSettings.setTestMode(false);
    }

    private static int rows(Activity screen) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) screen.findViewById(R.id.rvApplist)).getAdapter();
        // A screen with no adapter yet counts as zero rows, so waitFor can poll before the fetch
        // ends.
        return adapter == null ? 0 : adapter.getItemCount();
    }

    private void goOffline() {
        // With no active network the screens treat the device as offline, and the cached JSON
        // written below is all they have.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Globals.setPrefString(app, "splash_json", LIST);
        Globals.setPrefString(app, "exit_json", LIST);
    }

    /** The connectivity broadcast makes the splash fetch both lists and register the token. */
    @Test
    public void launchFillsGridFromServerAndStartsTokenService() throws Exception {
        // Port 0 picks a free port. Both fetch URLs go to this one server, which answers LIST to
        // each.
        try (TestServer server = new TestServer(0, 200, LIST)) {
            Globals.splashstr = server.url("/splash");
            Globals.exitstr = server.url("/exit");
            SecondSplashActivity splash = buildActivity(SecondSplashActivity.class).setup().get();
            // The splash grid and the exit list are filled by separate fetches, so the test waits
            // for both.
            TestServer.waitFor(() -> rows(splash) == 2 && Globals.exitAppList.size() == 2);
            RecyclerView grid = splash.findViewById(R.id.rvApplist);
            assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
            assertEquals(LIST, Globals.getPrefString(app, "splash_json"));
            assertEquals(LIST, Globals.getPrefString(app, "exit_json"));
            // The ac_link from the answer ends up in Globals.accountLink.
            assertEquals("https://example.com/dev", Globals.accountLink);
            // The splash starts the token registration as a service of its own.
            assertEquals(RegistrationIntentService.class.getName(),
                    shadowOf(app).getNextStartedService().getComponent().getClassName());
        }
    }

    /** On a listed maker the autostart prompt shows once; its OK stores "isPermission". */
    @Test
    public void autostartPromptShowsOnce() {
        // A manufacturer on the splash's list makes it show the autostart prompt.
        ShadowBuild.setManufacturer("Xiaomi");
        buildActivity(SecondSplashActivity.class).setup();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertTrue(((TextView) prompt.findViewById(R.id.txtDescription2)).getText().toString()
                .contains(app.getString(R.string.app_name)));
        // OK dismisses the prompt and stores isPermission, which the second launch then finds.
        prompt.findViewById(R.id.txtOk).performClick();
        assertFalse(prompt.isShowing());
        assertTrue(Globals.getPrefBoolean(app, "isPermission"));
        // Reset so that the first launch's prompt cannot satisfy the null check below.
        ShadowDialog.reset();
        buildActivity(SecondSplashActivity.class).setup();
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** Get started opens the third splash (1020), its Back (101) the exit screen (1023), whose OK ends the splash. */
    @Test
    public void splashRoutesThroughResults() {
        SecondSplashActivity splash = buildActivity(SecondSplashActivity.class).setup().get();
        // Back on the splash does not finish it.
        splash.onBackPressed();
        assertFalse(splash.isFinishing());
        splash.findViewById(R.id.getstarted).performClick();
        IntentForResult third = shadowOf(splash).getNextStartedActivityForResult();
        assertEquals(ThirdSplashActivity.class.getName(), third.intent.getComponent().getClassName());
        assertEquals(1020, third.requestCode);

        ThirdSplashActivity thirdScreen = buildActivity(ThirdSplashActivity.class, third.intent).setup().get();
        // Back on the third splash finishes it with its result code. The next step hands that code
        // to the splash as the system would.
        thirdScreen.onBackPressed();
        assertTrue(thirdScreen.isFinishing());
        shadowOf(splash).receiveResult(third.intent, shadowOf(thirdScreen).getResultCode(), null);
        IntentForResult exit = shadowOf(splash).getNextStartedActivityForResult();
        assertEquals(ExitActivity.class.getName(), exit.intent.getComponent().getClassName());
        assertEquals(1023, exit.requestCode);
        // An OK from the exit screen finishes the splash as well.
        shadowOf(splash).receiveResult(exit.intent, Activity.RESULT_OK, null);
        assertTrue(splash.isFinishing());
    }

    /** Offline, each ad screen shows the cached JSON; the exit screen reveals its confirm bar. */
    @Test
    public void offlineScreensShowCachedLists() {
        goOffline();
        assertEquals(2, rows(buildActivity(SecondSplashActivity.class).setup().get()));
        assertEquals(2, rows(buildActivity(ThirdSplashActivity.class).setup().get()));
        ExitActivity exit = buildActivity(ExitActivity.class).setup().get();
        assertEquals(2, rows(exit));
        // Offline the confirm bar is visible from the start, whereas online it stays hidden until
        // Back, as exitScreenConfirms shows.
        assertEquals(View.VISIBLE, exit.findViewById(R.id.llBottom).getVisibility());
    }

    /** A row opens its app's link; with no app for the link, the toast. */
    @Test
    public void appRowOpensLinkOrToasts() {
        goOffline();
        SecondSplashActivity splash = buildActivity(SecondSplashActivity.class).setup().get();
        // Child 1 is the second row, the app named Two.
        View card = ((RecyclerView) splash.findViewById(R.id.rvApplist)).getChildAt(1).findViewById(R.id.cvApp);
        card.performClick();
        assertEquals("market://details?id=two", shadowOf(splash).getNextStartedActivity().getDataString());
        // With activity checking on, a start that no activity resolves throws, which sends the
        // second click to its toast.
        shadowOf(app).checkActivities(true);
        card.performClick();
        assertEquals("You don't have Google Play installed", ShadowToast.getTextOfLatestToast());
    }

    /** The third splash's buttons, the ad image's 2 s loading dialog and the native ad slot. */
    @Test
    public void thirdSplashButtons() {
        // In test mode the native ad loads and fills its container with one view.
        AdSettings.setTestMode(true);
        Globals.accountLink = "https://example.com/account";
        ThirdSplashActivity third = buildActivity(ThirdSplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((LinearLayout) third.findViewById(R.id.native_ad_container)).getChildCount());

        third.findViewById(R.id.ad_start).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(third).getNextStartedActivity().getComponent().getClassName());
        third.findViewById(R.id.ad_creation).performClick();
        assertEquals(MyCreationActivity.class.getName(), shadowOf(third).getNextStartedActivity().getComponent().getClassName());
        third.findViewById(R.id.ad_more).performClick();
        // Both "more" controls open the same account link.
        assertEquals(Globals.accountLink, shadowOf(third).getNextStartedActivity().getDataString());
        third.findViewById(R.id.txtMore).performClick();
        assertEquals(Globals.accountLink, shadowOf(third).getNextStartedActivity().getDataString());
        third.findViewById(R.id.ad_rate).performClick();
        // Rate opens the store page for the app's own package.
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(third).getNextStartedActivity().getDataString());

        third.findViewById(R.id.ivAdImage).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // After 2000 ms on the main looper the loading dialog is dismissed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertFalse(loading.isShowing());
    }

    /** Back reveals the confirm bar; Yes opens the thank-you dialog, whose Exit returns OK; No just leaves. */
    @Test
    public void exitScreenConfirms() throws Exception {
        try (TestServer server = new TestServer(0, 200, LIST)) {
            Globals.exitstr = server.url("/exit");
            // Here the list comes from the network, and the bar starts hidden, unlike the offline
            // case.
            ExitActivity exit = buildActivity(ExitActivity.class).setup().get();
            TestServer.waitFor(() -> rows(exit) == 2);
            View bar = exit.findViewById(R.id.llBottom);
            assertEquals(View.GONE, bar.getVisibility());
            exit.onBackPressed();
            assertEquals(View.VISIBLE, bar.getVisibility());
            assertFalse(exit.isFinishing());

            exit.findViewById(R.id.txtMoreApps).performClick();
            assertEquals("https://example.com/dev", shadowOf(exit).getNextStartedActivity().getDataString());
            exit.findViewById(R.id.llYes).performClick();
            Dialog thanks = ShadowDialog.getLatestDialog();
            assertTrue(thanks.isShowing());
            thanks.findViewById(R.id.send_feedback).performClick();
            assertEquals("market://details?id=" + app.getPackageName(), shadowOf(exit).getNextStartedActivity().getDataString());
            // Exit finishes with RESULT_OK, the result the splash reacts to by finishing itself.
            thanks.findViewById(R.id.exit_dialog).performClick();
            assertTrue(exit.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(exit).getResultCode());
        }
        // This screen is built after the server has closed. Its No button finishes it with
        // RESULT_CANCELED instead.
        ExitActivity left = buildActivity(ExitActivity.class).setup().get();
        left.findViewById(R.id.llNo).performClick();
        assertTrue(left.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(left).getResultCode());
    }

    /** Pref "token" becomes true only once the server has accepted the token. */
    @Test
    public void tokenIsKeptOnlyAfterServerAccepts() throws Exception {
        try (TestServer refusing = new TestServer(0, 500, "")) {
            Globals.tokenstr = refusing.url("/token");
            // handleIntent runs the service's work on the test thread, so the preference can be
            // read right after without waitFor.
            Robolectric.buildIntentService(RegistrationIntentService.class).create().handleIntent();
            // A 500 answer leaves the token flag false.
            assertFalse(Globals.getPrefBoolean(app, "token"));
        }
        try (TestServer server = new TestServer(0, 200, "{\"status\":true}")) {
            Globals.tokenstr = server.url("/token");
            Robolectric.buildIntentService(RegistrationIntentService.class).create().handleIntent();
            assertTrue(Globals.getPrefBoolean(app, "token"));
            // The posted body carries a "token" field.
            assertTrue(server.requests.get(0).contains("\"token\""));
        }
    }

    /** A failed fetch, bad JSON or status false hands null to the listener and keeps the cache. */
    @Test
    public void parserFailuresKeepTheCache() throws Exception {
        // Seeds the cache so that the final check can show that no failure overwrote it.
        Globals.setPrefString(app, "splash_json", LIST);
        // Status code and body for each case: a server error, a body that is not JSON, and valid
        // JSON that reports failure.
        String[][] answers = {{"500", LIST}, {"200", "not json"}, {"200", "{\"status\":false}"}};
        for (String[] answer : answers) {
            try (TestServer server = new TestServer(0, Integer.parseInt(answer[0]), answer[1])) {
                Listener listener = new Listener(app);
                // The third argument is false, and the cache checked at the end is the splash one.
                new AppListJSONParser().SelectAllApps(listener, server.url("/splash"), false);
                // Waits until the parser has called the listener, whatever it passes.
                TestServer.waitFor(() -> !listener.received.isEmpty());
                assertNull(listener.received.get(0));
            }
        }
        // After all three failures the cached LIST is still there.
        assertEquals(LIST, Globals.getPrefString(app, "splash_json"));
    }

    /**
     * A ContextWrapper over the application and the parser's listener at once. It records each
     * list it is handed, null included, so a failure shows up as a null entry.
     */
    static class Listener extends ContextWrapper implements AppListJSONParser.AppListListener {
        final List<ArrayList<AppList>> received = new ArrayList<>();

        Listener(Context base) {
            super(base);
        }

        @Override
        public void OnAppListReceived(ArrayList<AppList> lstOfAppList, boolean isExit) {
            received.add(lstOfAppList);
        }
    }
}
