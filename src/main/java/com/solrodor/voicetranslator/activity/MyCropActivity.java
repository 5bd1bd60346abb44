/*
 * Gets one picture, either from a camera app writing into a cache file shared through the
 * FileProvider or from a gallery pick, decodes it into a Bitmap and hands it to the inner
 * CropView. CropView keeps the picture's on-screen rectangle and the crop frame in view pixels. On
 * the crop button the activity asks it for the frame in bitmap pixels, cuts that part out and
 * writes it as a JPEG in the creations folder. It then passes the path to TranslateActivity
 * through the static MyUtils fields and finishes. The "camera" extra is read both when the request
 * starts and when its result returns, so both must see the same intent.
 */
package com.solrodor.voicetranslator.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.solrodor.voicetranslator.R;
import com.solrodor.voicetranslator.adsplashexit.activity.BaseActivity;
import com.solrodor.voicetranslator.json.MyUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Takes a picture from the camera app (extra "camera" true) or the gallery, lets the user move and
 * resize a crop frame over it, and saves the crop in the creations folder for TranslateActivity.
 */
public class MyCropActivity extends BaseActivity {

    /**
     * Request code matched in onActivityResult; a result with any other code is ignored there.
     */
    private static final int REQUEST_IMAGE = 1;
    private CropView cropView;
    /**
     * The decoded source picture; null until a result decodes, and crop() does nothing while it is
     * null.
     */
    private Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_crop);
        cropView = findViewById(R.id.cropView);
        findViewById(R.id.btnCrop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                crop();
            }
        });
        // Only on a fresh start: after a recreation the request has already gone out once, and
        // starting it again would open a second picker.
        if (savedInstanceState == null) {
            Intent intent;
            if (getIntent().getBooleanExtra("camera", false)) {
                intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera app gets a content URI for cameraFile() with write permission,
                // because it cannot write into this app's cache directory by path; the authority
                // must match the package's provider.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this,
                        getPackageName() + ".fileprovider", cameraFile()));
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            } else {
                intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
            }
            startActivityForResult(intent, REQUEST_IMAGE);
        }
    }

    /** Where the camera app writes the picture. */
    private File cameraFile() {
        return new File(getCacheDir(), "camera.jpg");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_IMAGE) {
            return;
        }
        if (resultCode == RESULT_OK) {
            // For the camera, the picture is read back from the file given as EXTRA_OUTPUT; for
            // the gallery, from the URI the result intent carries.
            try (InputStream in = getIntent().getBooleanExtra("camera", false)
                    ? new FileInputStream(cameraFile()) : getContentResolver().openInputStream(data.getData())) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                bitmap = null;
            }
        }
        // A cancelled request, a failed read and an undecodable picture all end here, and the
        // screen closes since there is nothing to crop.
        if (bitmap == null) {
            Toast.makeText(this, "No picture", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        cropView.setBitmap(bitmap);
    }

    private void crop() {
        if (bitmap == null) {
            return;
        }
        Rect r = cropView.getCropRect();
        // createBitmap needs the rectangle inside the bitmap, which is why getCropRect clamps its
        // edges to the bitmap's bounds.
        Bitmap cropped = Bitmap.createBitmap(bitmap, r.left, r.top, r.width(), r.height());
        // The millisecond timestamp keeps successive crops from overwriting each other, and the
        // path sort in My Creations then lists them in the order they were saved.
        File file = new File(MyUtils.getCreationDir(this), "crop_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            cropped.compress(Bitmap.CompressFormat.JPEG, 95, out);
        } catch (Exception e) {
            Toast.makeText(this, "The crop could not be saved", Toast.LENGTH_SHORT).show();
            return;
        }
        // Both statics must be set before TranslateActivity starts: its onCreate reads Cam to
        // decide whether to load cropPath and run text recognition.
        MyUtils.Cam = true;
        MyUtils.cropPath = file.getAbsolutePath();
        startActivity(new Intent(this, TranslateActivity.class));
        finish();
    }

    /**
     * The picture fitted into the view with a crop frame over it: a drag inside the frame moves
     * it, a drag at its bottom-right corner resizes it; the frame stays on the picture.
     */
    public static class CropView extends View {
        /**
         * HANDLE is the half-size, in view pixels, of the touch square around the frame's
         * bottom-right corner that starts a resize, and three times the drawn circle's radius;
         * MIN_SIZE is the smallest width and height a resize leaves.
         */
        private static final float HANDLE = 48, MIN_SIZE = 32;
        /**
         * image is where the bitmap is drawn and frame is the crop rectangle, both in view
         * coordinates; the touch handling keeps frame inside image.
         */
        private final RectF image = new RectF();
        private final RectF frame = new RectF();
        private final Paint paint = new Paint();
        private Bitmap bitmap;
        /**
         * Pointer position of the previous event, so a MOVE uses only the step since the last
         * event.
         */
        private float lastX, lastY;
        private boolean moving, resizing;

        public CropView(Context context, AttributeSet attrs) {
            super(context, attrs);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(4);
            paint.setColor(Color.YELLOW);
        }

        public void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            // fit() runs both here and in onSizeChanged because either the bitmap or the view size
            // can arrive first; it returns until both are known.
            fit();
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            fit();
        }

        /** Fits the picture and puts the frame at its middle, an eighth in from each side. */
        private void fit() {
            if (bitmap == null || getWidth() == 0) {
                return;
            }
            // The smaller of the two ratios fits the whole picture. Example: a 2000x1000 bitmap in
            // a 400x600 view gives min(0.2, 0.6) = 0.2, so it is drawn 400x200, centred from y 200
            // to 400.
            float scale = Math.min(getWidth() / (float) bitmap.getWidth(), getHeight() / (float) bitmap.getHeight());
            float w = bitmap.getWidth() * scale, h = bitmap.getHeight() * scale;
            image.set((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
            frame.set(image);
            // Insets an eighth of the drawn width and height on each side. In the example that is
            // 50 and 25, so the frame spans x 50..350 and y 225..375.
            frame.inset(w / 8, h / 8);
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (bitmap != null) {
                // A null source rect draws the whole bitmap, scaled into image.
                canvas.drawBitmap(bitmap, null, image, null);
                canvas.drawRect(frame, paint);
                canvas.drawCircle(frame.right, frame.bottom, HANDLE / 3, paint);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float x = event.getX(), y = event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // The corner test comes first, so a touch on the corner that is also inside
                    // the frame resizes rather than moves; a touch anywhere else clears both
                    // flags, and that drag does nothing.
                    resizing = Math.abs(x - frame.right) < HANDLE && Math.abs(y - frame.bottom) < HANDLE;
                    moving = !resizing && frame.contains(x, y);
                    break;
                case MotionEvent.ACTION_MOVE:
                    float dx = x - lastX, dy = y - lastY;
                    if (resizing) {
                        // The right and bottom edges follow the drag but stop at the picture's
                        // edge and at MIN_SIZE from the left and top edges, which a resize never
                        // moves.
                        frame.right = Math.max(frame.left + MIN_SIZE, Math.min(image.right, frame.right + dx));
                        frame.bottom = Math.max(frame.top + MIN_SIZE, Math.min(image.bottom, frame.bottom + dy));
                    } else if (moving) {
                        // The step is clamped to the room left on each side. Example: with 10 px
                        // between the frame and the picture's left edge, a drag of -25 gives
                        // max(-10, min(-25, room on the right)) = -10.
                        frame.offset(Math.max(image.left - frame.left, Math.min(dx, image.right - frame.right)),
                                Math.max(image.top - frame.top, Math.min(dy, image.bottom - frame.bottom)));
                    }
                    invalidate();
                    break;
            }
            // Updated on every event, DOWN included, so the first MOVE measures from the
            // touch-down point.
            lastX = x;
            lastY = y;
            // Returning true claims the gesture, which keeps MOVE events coming after DOWN.
            return true;
        }

        /** The frame in the picture's own pixels. */
        public Rect getCropRect() {
            // Bitmap pixels per view pixel; the uniform fit scale lets one factor serve both axes.
            // In the example it is 2000/400 = 5, so the frame 50..350 by 225..375 becomes
            // 250..1750 by 125..875.
            float scale = bitmap.getWidth() / image.width();
            // Rounding can push an edge one pixel past the bitmap, hence the clamps to 0 and to
            // the bitmap's size.
            return new Rect(Math.max(0, Math.round((frame.left - image.left) * scale)),
                    Math.max(0, Math.round((frame.top - image.top) * scale)),
                    Math.min(bitmap.getWidth(), Math.round((frame.right - image.left) * scale)),
                    Math.min(bitmap.getHeight(), Math.round((frame.bottom - image.top) * scale)));
        }
    }
}
