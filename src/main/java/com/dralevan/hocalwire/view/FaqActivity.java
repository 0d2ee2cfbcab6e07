package com.dralevan.hocalwire.view;

import android.os.Bundle;

import com.dralevan.hocalwire.R;
import com.dralevan.hocalwire.common.Logger;

/**
 * Answers to common questions, by category. For now a bare screen with its heading; the questions
 * from RDFAQModel are still to come.
 */
public class FaqActivity extends BaseActivity {

    private static final String TAG = "FaqActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);
        Logger.debug(TAG, "onCreate");
    }
}
