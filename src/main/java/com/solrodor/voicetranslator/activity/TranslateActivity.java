/*
 * Translates the input text with an HTTP GET to the APY translate endpoint on a background thread
 * and reads responseData.translatedText from the JSON answer. When MyUtils.Cam is set, it also
 * shows the crop at MyUtils.cropPath and posts the crop's bytes to the Vision endpoint. The
 * recognised text goes into the input on the main thread and is then translated the same way.
 * Every outcome from the worker threads comes back through show(), the only path by which they
 * reach the views.
 */
package com.solrodor.voicetranslator.activity;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.solrodor.voicetranslator.R;
import com.solrodor.voicetranslator.adsplashexit.activity.BaseActivity;
import com.solrodor.voicetranslator.json.MyUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;

/**
 * Translates the typed text through the Apertium APY server. Opened from the crop
 * (MyUtils.Cam true), it shows the cropped image, puts the text recognised in it into the input
 * and translates that.
 */
public class TranslateActivity extends BaseActivity {

    private EditText etInput;
    private Spinner spLang;
    private TextView tvResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_translate);
        etInput = findViewById(R.id.etInput);
        spLang = findViewById(R.id.spLang);
        tvResult = findViewById(R.id.tvResult);
        findViewById(R.id.btnTranslate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                translate();
            }
        });
        // Cam and cropPath are set by the crop screen just before it starts this one.
        if (MyUtils.Cam) {
            ImageView ivImage = findViewById(R.id.ivImage);
            ivImage.setImageBitmap(BitmapFactory.decodeFile(MyUtils.cropPath));
            ivImage.setVisibility(View.VISIBLE);
            recognize(new File(MyUtils.cropPath));
        }
    }

    private void translate() {
        // Read on the main thread and held final, so the worker thread never touches the EditText.
        final String text = etInput.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            Toast.makeText(this, "Enter some text to translate", Toast.LENGTH_SHORT).show();
            return;
        }
        // The spinner's position indexes lang_pairs, so the spinner's entries and that array must
        // keep the same order and length.
        final String pair = getResources().getStringArray(R.array.lang_pairs)[spLang.getSelectedItemPosition()];
        tvResult.setText("Translating…");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Both values are URL-encoded as UTF-8 so that spaces, & and non-ASCII text
                    // survive the query string; the null body makes request() a GET.
                    String answer = MyUtils.request(getString(R.string.apy_url) + "/translate?langpair="
                            + URLEncoder.encode(pair, "UTF-8") + "&q=" + URLEncoder.encode(text, "UTF-8"), null);
                    show(new JSONObject(answer).getJSONObject("responseData").getString("translatedText"), false);
                } catch (Exception e) {
                    // An HTTP error, bad JSON and a missing field all end here with the same
                    // message.
                    show("Translation failed, check the connection", false);
                }
            }
        }).start();
    }

    /** Sends the image to the text-recognition server (Cloud Vision images:annotate). */
    private void recognize(final File image) {
        tvResult.setText("Reading the text in the image…");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Builds {requests:[{image:{content:<base64>},
                    // features:[{type:TEXT_DETECTION}]}]}; NO_WRAP keeps the base64 free of line
                    // breaks inside the JSON string.
                    JSONObject request = new JSONObject()
                            .put("image", new JSONObject().put("content",
                                    Base64.encodeToString(Files.readAllBytes(image.toPath()), Base64.NO_WRAP)))
                            .put("features", new JSONArray().put(new JSONObject().put("type", "TEXT_DETECTION")));
                    String answer = MyUtils.request(getString(R.string.vision_url),
                            new JSONObject().put("requests", new JSONArray().put(request)).toString());
                    // Only the first response is read, and from it the first annotation's
                    // description; if textAnnotations is absent the text is empty.
                    JSONArray annotations = new JSONObject(answer).getJSONArray("responses")
                            .getJSONObject(0).optJSONArray("textAnnotations");
                    // recognised=true hands the text on to translate(), so an empty result ends in
                    // that method's empty-input toast.
                    show(annotations == null ? "" : annotations.getJSONObject(0).getString("description"), true);
                } catch (Exception e) {
                    show("Text recognition failed, check the connection", false);
                }
            }
        }).start();
    }

    /** On the main thread: a recognised text goes into the input and is translated. */
    private void show(final String text, final boolean recognised) {
        // Posted to the UI thread because both callers run on worker threads.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (recognised) {
                    etInput.setText(text.trim());
                    // translate() starts its own thread, so translation begins only after
                    // recognition has finished.
                    translate();
                } else {
                    tvResult.setText(text);
                }
            }
        });
    }
}
