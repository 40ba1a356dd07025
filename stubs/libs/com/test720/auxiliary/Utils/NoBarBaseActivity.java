// Stand-in for NoBarBaseActivity of the test720 auxiliary library (not served by any registry).
// Written from the app's callers only.
package com.test720.auxiliary.Utils;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

/**
 * Base activity without a title bar; subclasses register themselves as click listener.
 */
public class NoBarBaseActivity extends FragmentActivity implements View.OnClickListener {
    protected Context mContext = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T getView(int id) {
        return (T) findViewById(id);
    }

    protected void ShowToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View v) {
    }
}
