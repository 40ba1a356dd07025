/*
 * Opens HttpContents.downloadUrl in whatever app handles ACTION_VIEW, then finishes at once, so it
 * never sets a layout or stays on the back stack.
 */
package com.talrevex.dandy.shengxiandistribution.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.talrevex.dandy.shengxiandistribution.utils.HttpContents;
import com.test720.auxiliary.Utils.NoBarBaseActivity;

/**
 * 版本更新：把新版本的下载地址交给系统打开，然后关闭
 */
public class VersionUpdateActivity extends NoBarBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(HttpContents.downloadUrl)));
        finish();
    }
}
