/*
 * Shows the files of the creations folder in a RecyclerView and acts on the row callbacks by
 * position. The paths list is created once, handed to the adapter and refilled in place on each
 * resume, so the adapter and the click handlers index the same list. Open and share hand another
 * app a FileProvider content URI with read permission.
 */
package com.solrodor.voicetranslator.adsplashexit.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.solrodor.voicetranslator.R;
import com.solrodor.voicetranslator.adsplashexit.adapter.MycreationAdapter;
import com.solrodor.voicetranslator.json.MyUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Lists the saved crops of the creations folder; each can be opened, shared or deleted.
 */
public class MyCreationActivity extends BaseActivity implements MycreationAdapter.OnrvgalleyItemClick {

    private RecyclerView rvCreation;
    /**
     * Final and only cleared and refilled, never replaced, since this instance is the one given to
     * the adapter.
     */
    private final ArrayList<String> paths = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_creation);
        rvCreation = findViewById(R.id.rvCreation);
        rvCreation.setLayoutManager(new LinearLayoutManager(this));
        rvCreation.setAdapter(new MycreationAdapter(this, this, paths));
    }

    /** Read again on every resume, so a crop saved meanwhile shows up. */
    @Override
    protected void onResume() {
        super.onResume();
        paths.clear();
        // listFiles() returns null when the folder cannot be listed, which leaves the list empty.
        File[] files = MyUtils.getCreationDir(this).listFiles();
        if (files != null) {
            // Sorting by path gives a stable order; for crop_<millis> names of equal length, that
            // is the order they were saved.
            Arrays.sort(files);
            for (File file : files) {
                // Only plain files are listed; subfolders are skipped.
                if (file.isFile()) {
                    paths.add(file.getAbsolutePath());
                }
            }
        }
        rvCreation.getAdapter().notifyDataSetChanged();
    }

    private Uri contentUri(int pos) {
        // Uses the same authority as the crop screen's camera URI; pos must be a valid index in
        // paths.
        return FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(paths.get(pos)));
    }

    @Override
    public void OnGalleyImageItemClick(int pos) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(contentUri(pos), "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);
    }

    @Override
    public void OnGalleyShareItemClick(int pos) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, contentUri(pos));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The chooser wraps the send intent, and the read grant on that intent lets the chosen app
        // open the URI.
        startActivity(Intent.createChooser(intent, "Share image"));
    }

    @Override
    public void OnGalleyDeleteItemClick(int pos) {
        // The row is removed only after the file is really deleted, so the list and the folder
        // stay in step; a failed delete changes neither.
        if (new File(paths.get(pos)).delete()) {
            paths.remove(pos);
            rvCreation.getAdapter().notifyDataSetChanged();
        }
    }
}
