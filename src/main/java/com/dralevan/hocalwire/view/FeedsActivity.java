package com.dralevan.hocalwire.view;

import android.os.Bundle;

import com.dralevan.hocalwire.R;
import com.dralevan.hocalwire.common.Logger;

/**
 * The reporter's own stories (tabs PENDING, SUBMITTED, REVIEWED). For now a bare screen with its
 * heading; the story lists are still to come.
 */
public class FeedsActivity extends BaseActivity {

    private static final String TAG = "FeedsActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_feeds);
        Logger.debug(TAG, "onCreate");
    }
}
