// Stand-in for BaseFragment of the test720 auxiliary library (not served by any registry).
// Written from the app's callers only.
package com.test720.auxiliary.Utils;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Toast;

/**
 * Base fragment: keeps the host activity in mContext and a root view field for subclasses.
 */
public class BaseFragment extends Fragment implements View.OnClickListener {
    protected Context mContext;
    protected View rootView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = getActivity();
    }

    protected void ShowToast(String text) {
        Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View v) {
    }
}
