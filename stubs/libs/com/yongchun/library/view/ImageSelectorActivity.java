// Stand-in for the image selector of com.yongchun.library (not served by any registry).
// Written from the app's callers: it lists the pictures of the device's Pictures folder, one row
// a file, and answers the tapped file's path; with the camera flag on, a first row "拍照" takes a
// photo into a new file of that folder and answers its path. One picture is chosen; preview and
// crop are not offered.
package com.yongchun.library.view;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class ImageSelectorActivity extends Activity {
    public static final int MODE_SINGLE = 2;
    public static final int REQUEST_IMAGE = 66;
    private static final int REQUEST_CAMERA = 67;
    private static final String EXTRA_CAMERA = "camera";

    private final ArrayList<String> paths = new ArrayList<>();
    private boolean camera;
    private File photo;

    /**
     * Only the camera flag reaches the screen. maxSelectNum, mode, preview and crop are dropped
     * here, where the library acts on them.
     */
    public static void start(Activity activity, int maxSelectNum, int mode, boolean camera, boolean preview, boolean crop) {
        Intent intent = new Intent(activity, ImageSelectorActivity.class);
        intent.putExtra(EXTRA_CAMERA, camera);
        activity.startActivityForResult(intent, REQUEST_IMAGE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        camera = showCamera();
        ArrayList<String> labels = new ArrayList<>();
        if (camera) {
            labels.add("拍照");
        }
        File[] files = picturesDir().listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                String name = file.getName().toLowerCase();
                if (file.isFile() && (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png"))) {
                    paths.add(file.getAbsolutePath());
                    labels.add(file.getName());
                }
            }
        }
        ListView list = new ListView(this);
        list.setId(android.R.id.list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, labels));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (camera && position == 0) {
                    takePhoto();
                } else {
                    answer(paths.get(camera ? position - 1 : position));
                }
            }
        });
        setContentView(list);
    }

    /** Whether the caller asked for the camera row. */
    protected boolean showCamera() {
        return getIntent().getBooleanExtra(EXTRA_CAMERA, false);
    }

    /** Hands the chosen path back to the caller and closes. */
    protected void answer(String path) {
        ArrayList<String> result = new ArrayList<>();
        result.add(path);
        setResult(RESULT_OK, new Intent().putStringArrayListExtra("outputList", result));
        finish();
    }

    private File picturesDir() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
    }

    private void takePhoto() {
        File dir = picturesDir();
        dir.mkdirs();
        photo = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK && photo != null) {
            answer(photo.getAbsolutePath());
        }
    }
}
