// Stand-in for me.nereo's multi_image_selector (not served by any registry). Written from the
// app's callers; it reuses the listing of the ImageSelectorActivity stand-in and only changes the
// extras it reads and answers. One picture is chosen.
package me.nereo.multi_image_selector;

import android.content.Intent;

import com.yongchun.library.view.ImageSelectorActivity;

import java.util.ArrayList;

public class MultiImageSelectorActivity extends ImageSelectorActivity {
    public static final String EXTRA_SHOW_CAMERA = "show_camera";
    public static final String EXTRA_SELECT_MODE = "select_mode";
    public static final String EXTRA_RESULT = "select_result";
    public static final int MODE_SINGLE = 0;

    @Override
    protected boolean showCamera() {
        return getIntent().getBooleanExtra(EXTRA_SHOW_CAMERA, false);
    }

    @Override
    protected void answer(String path) {
        ArrayList<String> result = new ArrayList<>();
        result.add(path);
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_RESULT, result));
        finish();
    }
}
