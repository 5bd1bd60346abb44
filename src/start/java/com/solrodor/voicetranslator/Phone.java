/*
 * Drives the app as a scripted user inside one JUnit method. It keeps its own stack of
 * ActivityControllers beside a parallel list of the requests that opened them, and moves
 * activities through pause, stop, restart, resume and destroy. After every step, settle()
 * alternates running the main looper with dispatch(). dispatch() launches in-app activities,
 * records a camera or gallery request for a later image step, runs started IntentServices
 * synchronously and pops finished activities together with their results. The printed screen comes
 * from walking the view tree of the top activity and of each showing dialog.
 */
package com.solrodor.voicetranslator;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;

/**
 * The start (start.sh), not a test: plays the phone around the app under Robolectric. It sends the
 * sticky connectivity broadcast, launches the manifest's launcher activity, keeps the activity
 * stack and hands results back, runs the services the app starts, and stands for the camera app
 * and the gallery. Steps (system property "steps", one a line): click:<id>, type:<id>=<text>,
 * back, image:<file>, offline (the network goes away). After each step it lets the app's work
 * finish (bounded) and prints the screen: the top activity, open dialogs, texts, list rows, toasts
 * and intents sent to other apps.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h780dp")
public class Phone {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * stack and requests grow and shrink together: requests.get(i) is the request that started
     * stack.get(i), or null when no result is wanted.
     */
    private final ArrayList<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final ArrayList<IntentForResult> requests = new ArrayList<>();
    /**
     * The camera or gallery request awaiting an image or back step; only one is kept, and a newer
     * one replaces it.
     */
    private IntentForResult pending;
    /**
     * How many toasts have already been printed, so screen() prints each one once.
     */
    private int toasts;

    @Test
    public void run() throws Exception {
        // Sent before the launch so each connectivity receiver gets the sticky broadcast as soon
        // as it registers.
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), null);
        settle("start");
        for (String step : System.getProperty("steps", "").split("\n")) {
            // Blank lines are skipped, and once the app has closed, the remaining steps are
            // ignored.
            if (!step.isBlank() && !stack.isEmpty()) {
                step(step.trim());
                settle(step.trim());
            }
        }
    }

    private Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    private void launch(Intent intent, IntentForResult request) throws Exception {
        if (!stack.isEmpty()) {
            // The old top is paused and stopped before the new activity is built.
            stack.get(stack.size() - 1).pause().stop();
        }
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the new activity through create, start and resume.
        stack.add(Robolectric.buildActivity(type, intent).setup());
        requests.add(request);
    }

    private void step(String step) throws Exception {
        // Without a colon, indexOf gives -1 and arg is the whole step; only the prefixed steps use
        // arg.
        String arg = step.substring(step.indexOf(':') + 1);
        if (step.equals("back")) {
            // Back first cancels an open camera or gallery request, then closes the topmost
            // dialog, and only then reaches the activity.
            if (pending != null) {
                answer(Activity.RESULT_CANCELED, null);
            } else if (!dialogs().isEmpty()) {
                Dialog dialog = dialogs().get(dialogs().size() - 1);
                // Both down and up are sent because a dialog acts on back when the key comes up.
                dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            } else {
                top().onBackPressed();
            }
        } else if (step.equals("offline")) {
            // A null active network makes checks such as Globals.CheckNet report offline, and the
            // new broadcast tells the receivers.
            shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
            app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        } else if (step.startsWith("image:")) {
            if (pending == null) {
                System.out.println("(no camera or gallery request is open)");
            } else if (MediaStore.ACTION_IMAGE_CAPTURE.equals(pending.intent.getAction())) {
                // Acts as the camera app: the picture is copied through the EXTRA_OUTPUT URI the
                // app supplied, and RESULT_OK goes back with no data, since the crop screen reads
                // that file itself.
                Uri output = pending.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
                try (OutputStream out = app.getContentResolver().openOutputStream(output)) {
                    Files.copy(Path.of(arg), out);
                }
                answer(Activity.RESULT_OK, null);
            } else {
                // Acts as the gallery: the result carries a file URI of the picture.
                answer(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(Path.of(arg).toAbsolutePath().toFile())));
            }
        } else if (step.startsWith("click:") || step.startsWith("type:")) {
            // For type:<id>=<text> the id ends at the first '=', and everything after it, any
            // further '=' included, is the text.
            String name = arg.split("=", 2)[0];
            // getIdentifier returns 0 for an unknown name, which find() turns into null.
            View view = find(app.getResources().getIdentifier(name, "id", app.getPackageName()));
            if (view == null) {
                System.out.println("(no view " + name + " on screen)");
            } else if (step.startsWith("type:")) {
                ((TextView) view).setText(arg.substring(name.length() + 1));
            } else {
                view.performClick();
            }
        } else {
            System.out.println("(unknown step " + step + ")");
        }
    }

    private View find(int id) {
        // Dialogs are searched first because they sit above the activity.
        for (Dialog dialog : dialogs()) {
            View view = dialog.findViewById(id);
            if (view != null) {
                return view;
            }
        }
        return id == 0 ? null : top().findViewById(id);
    }

    private ArrayList<Dialog> dialogs() {
        ArrayList<Dialog> showing = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                showing.add(dialog);
            }
        }
        return showing;
    }

    private void answer(int resultCode, Intent data) {
        // Delivered to the top activity, the one that made the request; clearing pending makes a
        // second image or back step find nothing open.
        shadowOf(top()).receiveResult(pending.intent, resultCode, data);
        pending = null;
    }

    /** Does what the system would do with what the app asked for; true when anything happened. */
    private boolean dispatch() throws Exception {
        boolean changed = false;
        IntentForResult started;
        // Drains every activity start the top activity has made since the previous pass.
        while (!stack.isEmpty() && (started = shadowOf(top()).getNextStartedActivityForResult()) != null) {
            changed = true;
            Intent intent = started.intent;
            // Explicit intents to this package are run here; every other intent is only printed as
            // sent to another app.
            if (intent.getComponent() != null && app.getPackageName().equals(intent.getComponent().getPackageName())) {
                // A requestCode of -1 marks a plain startActivity, so no result will be routed
                // back for it.
                launch(intent, started.requestCode >= 0 ? started : null);
            } else {
                // For a chooser the real intent sits in EXTRA_INTENT, so the share's target and
                // stream are printed from it.
                Intent shared = intent.getParcelableExtra(Intent.EXTRA_INTENT);
                System.out.println("-> other app: " + (shared == null ? intent.toUri(0)
                        : "share sheet, " + shared.toUri(0) + " stream=" + shared.getParcelableExtra(Intent.EXTRA_STREAM)));
                if (started.requestCode >= 0 && (MediaStore.ACTION_IMAGE_CAPTURE.equals(intent.getAction())
                        || "image/*".equals(intent.getType()))) {
                    pending = started;
                }
            }
        }
        Intent service;
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            changed = true;
            Class<? extends IntentService> type = Class.forName(service.getComponent().getClassName()).asSubclass(IntentService.class);
            // The service runs to completion right here, on this thread, before the loop takes the
            // next one.
            Robolectric.buildIntentService(type, service).create().handleIntent().destroy();
            System.out.println("-> service ran: " + type.getSimpleName());
        }
        // Walks from the top down, so removing index i shifts none of the entries still to be
        // checked.
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> finished = stack.get(i);
            if (finished.get().isFinishing()) {
                changed = true;
                boolean wasTop = i == stack.size() - 1;
                stack.remove(i);
                IntentForResult request = requests.remove(i);
                finished.pause().stop().destroy();
                // Only a finished top reveals another activity; a finished one below the top is
                // dropped with no result delivered.
                if (wasTop && !stack.isEmpty()) {
                    ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
                    // Restart, then the result, then resume: the result arrives while the activity
                    // is started but not yet resumed.
                    below.restart();
                    if (request != null) {
                        shadowOf(below.get()).receiveResult(request.intent, shadowOf(finished.get()).getResultCode(),
                                shadowOf(finished.get()).getResultIntent());
                    }
                    below.resume();
                }
            }
        }
        return changed;
    }

    /** Runs the main looper with the clock until the screen is quiet for 3 s (40 s at most). */
    private void settle(String step) throws Exception {
        String last = "";
        long start = System.currentTimeMillis(), quiet = start;
        // Quiet means 3 s of wall time with no dispatch work and an unchanged screen; the 40 s cap
        // ends a step whose screen keeps changing.
        while (System.currentTimeMillis() - quiet < 3000 && System.currentTimeMillis() - start < 40000) {
            // Each pass moves the looper clock 100 ms so that posted delays elapse, while the real
            // sleep below gives worker threads, such as the network calls, time to finish.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // A pass with dispatch work counts as a change without building the screen, and last
            // becomes empty so the next screen compares as new.
            String now = dispatch() ? null : screen();
            if (now == null || !now.equals(last)) {
                last = now == null ? "" : now;
                quiet = System.currentTimeMillis();
            }
            Thread.sleep(100);
        }
        System.out.println("== after " + step + "\n" + screen());
    }

    private String screen() {
        if (stack.isEmpty()) {
            return "the app has closed\n";
        }
        StringBuilder out = new StringBuilder("screen: " + top().getClass().getSimpleName() + "\n");
        dump(top().getWindow().getDecorView(), out, "  ");
        for (Dialog dialog : dialogs()) {
            out.append("dialog:\n");
            dump(dialog.getWindow().getDecorView(), out, "  ");
        }
        // Counts up to the shown total, so each newly shown toast adds one line.
        for (; toasts < ShadowToast.shownToastCount(); toasts++) {
            out.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        return out.toString();
    }

    private void dump(View view, StringBuilder out, String indent) {
        // Invisible and gone views are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = "";
        try {
            // The top byte 0x7f marks resource ids of the app's own package, so framework ids are
            // left unnamed; a lookup that still fails falls to the catch.
            if (view.getId() >>> 24 == 0x7f && app.getPackageName().equals(app.getResources().getResourcePackageName(view.getId()))) {
                id = "[" + app.getResources().getResourceEntryName(view.getId()) + "] ";
            }
        } catch (RuntimeException noName) {
            // a view without an id of the app's
        }
        // A non-empty text prints with its id; a view without text prints only its id, and only if
        // it is clickable, a TextView or a list.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(indent).append(id).append('"').append(((TextView) view).getText()).append("\"\n");
        } else if (!id.isEmpty() && (view.isClickable() || view instanceof TextView || view instanceof RecyclerView)) {
            out.append(indent).append(id).append('\n');
        }
        // A list's rows print indented under a line giving the adapter's item count, which can be
        // more than the rows laid out.
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() != null) {
            out.append(indent).append("  list of ").append(((RecyclerView) view).getAdapter().getItemCount()).append(" rows:\n");
            indent += "  ";
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                dump(((ViewGroup) view).getChildAt(i), out, indent);
            }
        }
    }
}
