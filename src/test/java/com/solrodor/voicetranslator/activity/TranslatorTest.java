/*
 * Drives the translator's screens under Robolectric: the main screen's ad overlay and buttons, and
 * typed text sent to a TestServer on the APY port. It also covers the picture flow, where the crop
 * screen asks the camera or gallery for an image, saves a crop into the creation directory and
 * sets MyUtils.Cam. A TranslateActivity built afterwards sends that crop to the vision server and
 * translates the recognised text. The tests share static state (MyUtils.Cam, the creation
 * directory, ad test mode), so setUp and tearDown reset it around each test.
 */
package com.solrodor.voicetranslator.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Robolectric.buildActivity;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.ads.AdSettings;
import com.solrodor.voicetranslator.R;
import com.solrodor.voicetranslator.TestServer;
import com.solrodor.voicetranslator.json.MyUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TranslatorTest {

    /** The ports of this machine that the strings apy_url and vision_url name. */
    private static final int APY = 2737, VISION = 8765;
    private static final String SPANISH = "{\"responseData\":{\"translatedText\":\"Buenos días\"},\"responseStatus\":200}";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        MyUtils.Cam = false;
        // Empties the creation directory so that a crop saved by an earlier test cannot be read as
        // this test's.
        for (File file : MyUtils.getCreationDir(app).listFiles()) {
            file.delete();
        }
    }

    @After
    public void tearDown() {
        // Test mode is static in the ad library, so it is cleared here rather than leaking into
        // later tests.
        AdSettings.setTestMode(false);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private TranslateActivity translate(String input) {
        // setup() takes the activity through create, start and resume, so the click below reaches
        // a live screen.
        TranslateActivity screen = buildActivity(TranslateActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.etInput)).setText(input);
        screen.findViewById(R.id.btnTranslate).performClick();
        return screen;
    }

    /** Crops the picture answered to the crop screen's request; returns the saved crop. */
    private Bitmap cropAnswered(MyCropActivity crop, IntentForResult request, Intent answer) {
        // Hands the answer to the crop screen as if the started picker had returned OK, so the
        // crop screen has a picture to cut.
        shadowOf(crop).receiveResult(request.intent, Activity.RESULT_OK, answer);
        crop.findViewById(R.id.btnCrop).performClick();
        // The crop leaves Cam set, and a later TranslateActivity is built with that flag on.
        assertTrue(MyUtils.Cam);
        assertEquals(TranslateActivity.class.getName(), shadowOf(crop).getNextStartedActivity().getComponent().getClassName());
        return BitmapFactory.decodeFile(MyUtils.cropPath);
    }

    /** The overlay hides 2 s after the Facebook ad's error, at once on a loaded ad; the buttons open their screens. */
    @Test
    public void mainScreenOverlayAndButtons() {
        MainActivity main = buildActivity(MainActivity.class).setup().get();
        View overlay = main.findViewById(R.id.ll_Ad_Progress);
        // 1900 ms after launch the overlay is still up, and by 2100 ms it is gone, which pins the
        // hide to the 2 s delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertEquals(View.VISIBLE, overlay.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(View.GONE, overlay.getVisibility());
        // In test mode the ad loads, and the overlay goes as soon as the looper runs.
        AdSettings.setTestMode(true);
        MainActivity loaded = buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, loaded.findViewById(R.id.ll_Ad_Progress).getVisibility());

        MyUtils.Cam = true;
        main.findViewById(R.id.ivTrans).performClick();
        assertEquals(TranslateActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Opening the translator from the main screen clears Cam.
        assertEquals(false, MyUtils.Cam);
        main.findViewById(R.id.ivCam).performClick();
        // The camera and photo buttons differ only in the "camera" extra, true and false. Each
        // default passed is the opposite value, so a missing extra fails the check.
        assertEquals(true, shadowOf(main).getNextStartedActivity().getBooleanExtra("camera", false));
        main.findViewById(R.id.ivPhoto).performClick();
        assertEquals(false, shadowOf(main).getNextStartedActivity().getBooleanExtra("camera", true));
    }

    /** The typed text goes to APY with the chosen pair, and its translation shows. */
    @Test
    public void translatesTypedTextThroughApy() throws Exception {
        try (TestServer apy = new TestServer(APY, 200, SPANISH)) {
            TranslateActivity screen = translate("Good morning");
            TestServer.waitFor(() -> text(screen, R.id.tvResult).equals("Buenos días"));
            // The pair is eng|spa with the bar encoded as %7C and the space as +. The trailing
            // space is TestServer's separator before an empty body.
            assertEquals("/translate?langpair=eng%7Cspa&q=Good+morning ", apy.requests.get(0));
        }
    }

    /** Empty text gives a message and no request; a failed request shows a message. */
    @Test
    public void emptyTextAndFailedRequest() throws Exception {
        try (TestServer apy = new TestServer(APY, 500, "")) {
            // Whitespace only counts as empty text: it gives the toast, and the single request
            // counted below comes from "Hello".
            translate("  ");
            assertEquals("Enter some text to translate", ShadowToast.getTextOfLatestToast());
            TranslateActivity screen = translate("Hello");
            // The server's 500 turns into a result that starts with "Translation failed".
            TestServer.waitFor(() -> text(screen, R.id.tvResult).startsWith("Translation failed"));
            assertEquals(1, apy.requests.size());
        }
    }

    /** A camera picture is cropped to the frame and saved; its recognised text is translated. */
    @Test
    public void cameraPictureIsCroppedRecognisedAndTranslated() throws Exception {
        MyCropActivity crop = buildActivity(MyCropActivity.class, new Intent().putExtra("camera", true)).setup().get();
        IntentForResult camera = shadowOf(crop).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // Writes the picture where the capture intent's EXTRA_OUTPUT asks, as a camera app would,
        // so the OK answer carries no data.
        try (OutputStream out = app.getContentResolver().openOutputStream(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            Bitmap.createBitmap(240, 160, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Bitmap saved = cropAnswered(crop, camera, null);
        // The 240x160 shot comes back as 180x120, the starting frame's three quarters of each
        // side.
        assertEquals(180, saved.getWidth());
        assertEquals(120, saved.getHeight());
        assertEquals(MyUtils.getCreationDir(app), new File(MyUtils.cropPath).getParentFile());

        // Vision answers with the text plus a newline. The input shows the text without the
        // newline, and that text goes on to APY.
        try (TestServer vision = new TestServer(VISION, 200, "{\"responses\":[{\"textAnnotations\":[{\"description\":\"Good morning\\n\"}]}]}");
             TestServer apy = new TestServer(APY, 200, SPANISH)) {
            // Built with no extras, this screen still works on the crop, because Cam was left true
            // above.
            TranslateActivity screen = buildActivity(TranslateActivity.class).setup().get();
            TestServer.waitFor(() -> text(screen, R.id.tvResult).equals("Buenos días"));
            assertEquals("Good morning", text(screen, R.id.etInput));
            assertEquals(View.VISIBLE, screen.findViewById(R.id.ivImage).getVisibility());
            // The request body sent to vision asks for TEXT_DETECTION.
            assertTrue(vision.requests.get(0).contains("TEXT_DETECTION"));
        }
    }

    /** The same from the gallery; a cancelled pick closes the crop screen. */
    @Test
    public void galleryPictureIsCroppedAndCancelCloses() throws Exception {
        File picture = new File(app.getCacheDir(), "gallery.png");
        try (OutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        MyCropActivity crop = buildActivity(MyCropActivity.class, new Intent().putExtra("camera", false)).setup().get();
        IntentForResult pick = shadowOf(crop).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        // An 80x80 picked picture gives a crop 60 pixels wide, the same three quarters.
        assertEquals(60, cropAnswered(crop, pick, new Intent().setData(Uri.fromFile(picture))).getWidth());

        MyCropActivity cancelled = buildActivity(MyCropActivity.class, new Intent().putExtra("camera", false)).setup().get();
        // Cancelling the pick is enough to finish the crop screen.
        shadowOf(cancelled).receiveResult(shadowOf(cancelled).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(cancelled.isFinishing());
    }

    /** The frame maps to the picture's pixels, moves and resizes with drags, and stays on the picture. */
    @Test
    public void cropFrameMapsToBitmapPixels() {
        MyCropActivity.CropView view = new MyCropActivity.CropView(app, null);
        // A 400x400 view shows the 800x400 bitmap at half scale, so each view pixel moved is two
        // bitmap pixels.
        view.layout(0, 0, 400, 400);
        view.setBitmap(Bitmap.createBitmap(800, 400, Bitmap.Config.ARGB_8888));
        // The frame starts over the middle three quarters: 600 of 800 wide from x 100, and 300 of
        // 400 high from y 50.
        assertEquals(new Rect(100, 50, 700, 350), view.getCropRect());
        // Dragging inside the frame moves it: 20,10 view pixels become 40,20 bitmap pixels.
        drag(view, 200, 200, 220, 210);
        assertEquals(new Rect(140, 70, 740, 370), view.getCropRect());
        // A 700-pixel drag to the right would carry the frame far past the edge. It stops with its
        // right side at 800 and keeps its 600 width.
        drag(view, 200, 200, 900, 200);
        assertEquals(new Rect(200, 70, 800, 370), view.getCropRect());
        // Starting on the lower-right corner resizes the frame instead. The -100,-50 view pixels
        // pull right and bottom in by 200 and 100, while left and top stay put.
        drag(view, 400, 285, 300, 235);
        assertEquals(new Rect(200, 70, 600, 270), view.getCropRect());
    }

    private static void drag(View view, float fromX, float fromY, float toX, float toY) {
        // Only down and move are sent, and the assertions read the rect straight after the move.
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, toX, toY, 0));
    }
}
