package com.solrodor.voicetranslator.adsplashexit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Robolectric.buildActivity;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.solrodor.voicetranslator.R;
import com.solrodor.voicetranslator.adsplashexit.activity.MyCreationActivity;
import com.solrodor.voicetranslator.adsplashexit.adapter.MycreationAdapter;
import com.solrodor.voicetranslator.json.MyUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MyCreationTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private File file(String name, long size) throws Exception {
        File file = new File(MyUtils.getCreationDir(app), name);
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(size);
        }
        return file;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Saved crops are listed with name and size, and can be opened, shared and deleted. */
    @Test
    public void listsOpensSharesAndDeletesCrops() throws Exception {
        File first = file("a.jpg", 500);
        file("b.jpg", 1536);
        MyCreationActivity screen = buildActivity(MyCreationActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.rvCreation);
        assertEquals(2, list.getAdapter().getItemCount());
        View row = list.getChildAt(1);
        assertEquals("Name  :  b.jpg", text(row, R.id.txtTitle));
        assertEquals("Size  :  1.5 KiB", text(row, R.id.img_size));

        row.findViewById(R.id.iv_creationimage).performClick();
        Intent view = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("image/*", view.getType());
        row.findViewById(R.id.imgShare).performClick();
        Intent send = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(view.getData(), stream);
        try (InputStream in = app.getContentResolver().openInputStream(stream)) {
            assertEquals(1536, in.readAllBytes().length);
        }

        list.getChildAt(0).findViewById(R.id.imgDelete).performClick();
        assertFalse(first.exists());
        assertEquals(1, list.getAdapter().getItemCount());
    }

    /** A unit is used only when the size is strictly above it; a folder is refused. */
    @Test
    public void fileSizeBoundaries() throws Exception {
        MycreationAdapter adapter = new MycreationAdapter(app, null, new ArrayList<String>());
        assertEquals("1024 B", adapter.getFileSize(file("k", 1024)));
        assertEquals("1 KiB", adapter.getFileSize(file("k1", 1025)));
        assertEquals("1024 KiB", adapter.getFileSize(file("m", 1024 * 1024)));
        assertEquals("1 MiB", adapter.getFileSize(file("m1", 1024 * 1024 + 1)));
        try {
            adapter.getFileSize(MyUtils.getCreationDir(app));
            throw new AssertionError("a folder was sized");
        } catch (IllegalArgumentException expected) {
            // getFileSize takes files only
        }
    }
}
