/*
 * Base activity that loads a bundled typeface, sets up an analytics tracker on create and reports
 * start and stop to Google Analytics. On its first start it walks the content view and applies the
 * typeface to text views, then records itself as the app's current open activity. On destroy it
 * drops its connection listeners and clears the current-activity reference only if it still points
 * here. Tooltip flags are kept as "0" or "1" strings in the properties database.
 */
package com.dralevan.hocalwire.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dralevan.hocalwire.common.AnalyticsTrackerUtils;
import com.dralevan.hocalwire.common.Logger;
import com.dralevan.hocalwire.common.PropertiesDatabase;
import com.dralevan.hocalwire.common.RDAppManager;
import com.dralevan.hocalwire.common.RDAppNavigation;
import com.dralevan.hocalwire.common.RDApplication;
import com.dralevan.hocalwire.model.EventData;
import com.dralevan.hocalwire.model.Observer;
import com.dralevan.hocalwire.network.RDConnectionManager;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class BaseFragmentActivity extends FragmentActivity implements Observer {
    private static final String TAG = "baseFragmentActivity";
    /**
     * Loaded once, when the class is first initialised, from the app manager's context, so that
     * context must already exist before any subclass is loaded; all instances share this one
     * typeface.
     */
    public static Typeface myTypeface =Typeface.createFromAsset(RDAppManager.getInstance().getContext().getAssets(),"Arimo-Regular.ttf");
    protected Tracker mTracker;
    protected boolean wasInBackground=false;
    private boolean needFont=true;
    protected String SCREEN_NAME;
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * Any exception during setup is swallowed so creation carries on, which can leave mTracker
     * null or only partly configured.
     */
    private void initAnalytics(){
        try{
            mTracker = RDApplication.getDefaultTracker();
            mTracker.setAppVersion(AnalyticsTrackerUtils.getVersionString(this));
            GoogleAnalytics.getInstance(this).getLogger().setLogLevel(2);
            Logger.info(TAG,"setting screen name**********"+this.getClass().toString());
            // The screen name is the class's toString, which has the form "class " followed by the
            // fully qualified subclass name.
            mTracker.setScreenName(this.getClass().toString());
        }catch (Exception e){

        }
    }
    public void setFont() {
        View v=findViewById(android.R.id.content);
        overrideFonts(this, v);
    }

    public void setFont(View v) {
        overrideFonts(this, v);
    }

    /**
     * Depth-first recursion: a ViewGroup passes each child back into this method, and a text view
     * gets the shared typeface. An exception anywhere ends the rest of the walk silently.
     */
    private void overrideFonts(final Context context, final View v) {
        try {
            if (v instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) v;
                for (int i = 0; i < vg.getChildCount(); i++) {
                    View child = vg.getChildAt(i);                    overrideFonts(context, child);                }
            } else if (v instanceof TextView) {
                ((TextView) v).setTypeface(myTypeface);
            }else if (v instanceof EditText) {
                ((TextView) v).setTypeface(myTypeface);
            }else if (v instanceof Button) {
                ((TextView) v).setTypeface(myTypeface);
            }
        } catch (Exception e) {        }    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initAnalytics();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        Logger.info(TAG,"On Destroy called");
        Logger.info(TAG,"Destroying activity"+this);
        RDConnectionManager.getInstance().removeAllListenersForObject(this);
        // Resetting the flag means the font would be applied again if this instance were started
        // after this point.
        needFont = true;
        // The current open activity is cleared on destroy only while it is still this one; an
        // activity started before this one is destroyed has already set itself in onStart.
        if (RDAppNavigation.getCurrentOpenActivity() == this) {
            RDAppNavigation.setCurrentOpenActivity(null);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
        Logger.info(TAG,"actvity on start called*****"+needFont);
        // The flag makes the tree walk happen only on the first onStart. Later restarts skip it,
        // because the views keep the typeface already set.
        if(needFont){
            needFont=false;
            setFont();
        }
        // This runs on every start, so the most recently started activity becomes current.
        RDAppNavigation.setCurrentOpenActivity(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    /**
     * Empty default, so subclasses override it only if they handle events.
     */
    @Override
    public void onNotify(EventData eventData) {

    }

    /**
     * Returns "0" for an id never marked and "1" once setTooltipDisplayed has stored it; the
     * result is a string, not a boolean.
     */
    public String isTooltipDisplayed(String id){
        return PropertiesDatabase.getInstance().getString(id, "0");
    }

    public void setTooltipDisplayed(String id){
        Logger.info(TAG,"Setting displayed tooltip for key:"+id);
        PropertiesDatabase.getInstance().addProperty(id, "1");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
