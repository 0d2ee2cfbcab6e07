package com.dralevan.hocalwire.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dralevan.hocalwire.R;
import com.dralevan.hocalwire.common.Logger;
import com.dralevan.hocalwire.common.PropertiesDatabase;
import com.dralevan.hocalwire.fcm.RDFirebaseInstanceIDService;
import com.dralevan.hocalwire.model.RDCategoriesModel;
import com.dralevan.hocalwire.model.RDCommentsModel;
import com.dralevan.hocalwire.model.RDFAQModel;
import com.dralevan.hocalwire.model.RDNewsModel;
import com.dralevan.hocalwire.model.RDTagsModel;
import com.dralevan.hocalwire.model.RDUserOrgModel;
import com.dralevan.hocalwire.network.RDConnectionManager;

/**
 * The launcher screen. It makes the models, signs in (anonymously, or as the stored user), sends
 * the push token, then opens the intro on the first start or the news screen after it. The intro
 * comes back here when it is done.
 */
public class SplashScreen extends BaseActivity {

    private static final String TAG = "SplashScreen";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // RDAppManager.initAllModels makes the other models. These are made here, before the
        // login, because a model made after LOGIN_SUCCESS never gets MODEL_READY.
        RDNewsModel.getModel();
        RDCategoriesModel.getModel();
        RDTagsModel.getModel();
        RDCommentsModel.getModel();
        RDFAQModel.getModel();
        RDUserOrgModel.getModel();

        // The thread gets the application context rather than this activity, since the thread can
        // outlive the screen.
        final Context appContext = getApplicationContext();
        // The login is sent synchronously, so it runs off the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Each step has its own catch. A failed login still sends the token, and a failure
                // in either still opens the next screen.
                try {
                    RDConnectionManager.getInstance().loginAnonymous();
                } catch (Exception e) {
                    Logger.error(TAG, e);
                }
                try {
                    RDFirebaseInstanceIDService.sendGCMCode(appContext);
                } catch (Exception e) {
                    Logger.error(TAG, e);
                }
                // The screen change is made back on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        openNextScreen();
                    }
                });
            }
        }).start();
    }

    private void openNextScreen() {
        // If the user left while the login ran, no screen is opened.
        if (isFinishing()) {
            return;
        }
        // IntroActivity stores "true" once the intro has been seen.
        boolean introShown = "true".equals(PropertiesDatabase.getInstance().getString("isIntroShown", "false"));
        Logger.debug(TAG, "Opening " + (introShown ? "MainActivity" : "IntroActivity"));
        startActivity(new Intent(this, introShown ? MainActivity.class : IntroActivity.class));
        // The splash is finished so that back from the next screen does not return to it.
        finish();
    }
}
