package com.dralevan.hocalwire.view;

import android.os.Bundle;

import com.dralevan.hocalwire.R;
import com.dralevan.hocalwire.common.Logger;

/**
 * One of the reporter's own stories (extras itemId, type, forceReload). For now a bare screen with
 * its heading; the story and its checklist are still to come.
 */
public class FeedDetailActivity extends BaseActivity {

    private static final String TAG = "FeedDetailActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_detail);
        Logger.debug(TAG, "onCreate");
    }
}
