package com.dralevan.hocalwire.view;

import android.os.Bundle;

import com.dralevan.hocalwire.R;
import com.dralevan.hocalwire.common.Logger;

/**
 * The reporter's dashboard. For now a bare screen with its heading; the earnings, story and
 * assignment counts and the duty state are still to come.
 */
public class DashboardActivity extends BaseActivity {

    private static final String TAG = "DashboardActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        Logger.debug(TAG, "onCreate");
    }
}
