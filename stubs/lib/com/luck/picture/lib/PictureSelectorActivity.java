// Stands in for PictureSelector 2.x's picker screen (UI library, not served): lists the pictures or
// videos under the public Pictures, DCIM and Movies folders in a checkable list with an OK button. In
// camera mode the device camera is a file the tester puts on storage (camera_frame.jpg, or
// camera_video.mp4 for video), copied into DCIM/Camera as the new shot; without one it cancels.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Environment;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * onCreate either takes the camera path and finishes at once, or builds the list; media and the
 * list rows share one index, which done relies on to map checked positions back to files.
 */
public class PictureSelectorActivity extends Activity {
    static final String EXTRA_RESULT = "extra_result_media";
    static final String EXTRA_MIME_TYPE = "mime_type";
    static final String EXTRA_CAMERA = "camera";
    static final String EXTRA_MAX = "max_select_num";
    static final String EXTRA_MIN = "min_select_num";
    static final String EXTRA_VIDEO_MAX_SECOND = "video_max_second";
    static final String EXTRA_VIDEO_MIN_SECOND = "video_min_second";

    private static final int IMAGE = 1;
    private static final int VIDEO = 2;
    private static final List<String> IMAGE_EXT = Arrays.asList("jpg", "jpeg", "png", "gif", "webp", "bmp");
    private static final List<String> VIDEO_EXT = Arrays.asList("mp4", "3gp", "mkv", "webm", "mov", "avi");

    private final List<LocalMedia> media = new ArrayList<>();
    private ListView listView;
    private int max;
    private int min;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        int mimeType = in.getIntExtra(EXTRA_MIME_TYPE, 0);
        if (in.getBooleanExtra(EXTRA_CAMERA, false)) {
            takeShot(mimeType);
            return;
        }
        max = in.getIntExtra(EXTRA_MAX, 9);
        min = in.getIntExtra(EXTRA_MIN, 0);
        List<File> files = new ArrayList<>();
        // Unlike PictureSelector, which queries MediaStore, this stub walks these three folders
        // itself, so files elsewhere on storage never show.
        scan(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), mimeType, files);
        scan(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), mimeType, files);
        scan(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), mimeType, files);
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        int minMs = in.getIntExtra(EXTRA_VIDEO_MIN_SECOND, 0) * 1000;
        int maxMs = in.getIntExtra(EXTRA_VIDEO_MAX_SECOND, 0) * 1000;
        List<String> names = new ArrayList<>();
        for (File f : files) {
            long duration = isVideo(f) ? videoDuration(f) : 0;
            // An unknown length (0) is not filtered out.
            if (duration > 0 && (duration < minMs || (maxMs > 0 && duration > maxMs))) {
                continue;
            }
            media.add(new LocalMedia(f.getPath(), duration));
            names.add(f.getName());
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        listView = new ListView(this);
        listView.setChoiceMode(max == 1 ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<>(this, max == 1
                ? android.R.layout.simple_list_item_single_choice
                : android.R.layout.simple_list_item_multiple_choice, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listView.getCheckedItemCount() > max) {
                    listView.setItemChecked(position, false);
                    Toast.makeText(PictureSelectorActivity.this, "最多选择" + max + "个", Toast.LENGTH_SHORT).show();
                }
            }
        });
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        Button ok = new Button(this);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                done();
            }
        });
        root.addView(ok);
        setContentView(root);
    }

    /** The OK button: hands back the checked rows in list order. */
    public void done() {
        ArrayList<LocalMedia> picked = new ArrayList<>();
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        for (int i = 0; i < media.size(); i++) {
            if (checked != null && checked.get(i)) {
                picked.add(media.get(i));
            }
        }
        if (picked.size() < min) {
            Toast.makeText(this, "至少选择" + min + "个", Toast.LENGTH_SHORT).show();
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_RESULT, picked));
        finish();
    }

    /**
     * Unlike PictureSelector, which launches the system camera app, no camera is opened here.
     */
    private void takeShot(int mimeType) {
        boolean video = mimeType == VIDEO;
        File source = new File(Environment.getExternalStorageDirectory(), video ? "camera_video.mp4" : "camera_frame.jpg");
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        File shot = new File(dir, (video ? "VID_" : "IMG_") + System.currentTimeMillis() + (video ? ".mp4" : ".jpg"));
        dir.mkdirs();
        try {
            Files.copy(source.toPath(), shot.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        ArrayList<LocalMedia> picked = new ArrayList<>();
        picked.add(new LocalMedia(shot.getPath(), video ? videoDuration(shot) : 0));
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_RESULT, picked));
        finish();
    }

    private static void scan(File dir, int mimeType, List<File> out) {
        File[] list = dir.listFiles();
        if (list == null) {
            return;
        }
        for (File f : list) {
            if (f.isDirectory()) {
                scan(f, mimeType, out);
            } else if ((mimeType != VIDEO && isImage(f)) || (mimeType != IMAGE && isVideo(f))) {
                out.add(f);
            }
        }
    }

    private static String extension(File f) {
        String name = f.getName();
        return name.substring(name.lastIndexOf('.') + 1).toLowerCase();
    }

    private static boolean isImage(File f) {
        return IMAGE_EXT.contains(extension(f));
    }

    private static boolean isVideo(File f) {
        return VIDEO_EXT.contains(extension(f));
    }

    private static long videoDuration(File f) {
        try (MediaMetadataRetriever retriever = new MediaMetadataRetriever()) {
            retriever.setDataSource(f.getPath());
            String ms = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return ms == null ? 0 : Long.parseLong(ms);
        } catch (IOException | RuntimeException e) {
            return 0;
        }
    }
}
