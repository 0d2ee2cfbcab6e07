/*
 * Shows a full-screen menu whose two checkboxes mirror boolean flags on the current user item and
 * write every change back through the user model. Every other tappable view sends a clicked
 * analytics event labelled with the entry name and the user's locality, then closes the screen,
 * opens another page or starts an external action. The checkboxes are filled from the model before
 * their listeners are attached. They are filled again on the UI thread whenever the model reports
 * a user update.
 */
package com.dralevan.hocalwire.view;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralevan.hocalwire.R;
import com.dralevan.hocalwire.common.AnalyticsTrackerUtils;
import com.dralevan.hocalwire.common.CommonConstants;
import com.dralevan.hocalwire.common.Logger;
import com.dralevan.hocalwire.common.RDAppManager;
import com.dralevan.hocalwire.common.RDAppNavigation;
import com.dralevan.hocalwire.model.EventData;
import com.dralevan.hocalwire.model.Observer;
import com.dralevan.hocalwire.model.RDItem;
import com.dralevan.hocalwire.model.RDUserModel;
import com.dralevan.hocalwire.utils.CommonUtils;

/**
 * Settings screen listing alert and map toggles plus share, rate, feedback, login and FAQ entries.
 * It registers for USER_UPDATED on the user model and redraws the toggles through onNotify.
 */
public class MenuActivity extends BaseActivity implements View.OnClickListener, Observer {

    /**
     * Tag passed to every Logger.debug call in this class.
     */
    private static final String TAG = "MenuActivity";
    /**
     * Bound to the show_news_alert flag of the user item; user changes go to updateNewsAlert.
     */
    private CheckBox newsAlertToggleButton;
    /**
     * Bound to the show_news_on_map flag of the user item; user changes go to updateViewNewsOnMap
     * after an analytics event.
     */
    private CheckBox viewNewsOnMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before setupScreen and every findViewById call, because they look up views in
        // this layout and would get null without it.
        setContentView(R.layout.activity_menu);

        setupScreen();

        newsAlertToggleButton = (CheckBox) findViewById(R.id.toggleButton_news_alerts);
        viewNewsOnMap = (CheckBox) findViewById(R.id.toggleButton_news_view);
        TextView shareApp = (TextView) findViewById(R.id.textView_share_app);
        TextView rateApp = (TextView) findViewById(R.id.textView_rate);
        TextView feedback = (TextView) findViewById(R.id.textView_feedback);
        TextView login = (TextView) findViewById(R.id.textView_login);
        TextView faq = (TextView) findViewById(R.id.textView_faq);
        ImageView imageViewBack = (ImageView) findViewById(R.id.imageViewBack);
        ImageView imageViewFaq = (ImageView) findViewById(R.id.imageView_faq);

        shareApp.setOnClickListener(this);
        rateApp.setOnClickListener(this);
        feedback.setOnClickListener(this);
        login.setOnClickListener(this);
        imageViewBack.setOnClickListener(this);
        imageViewFaq.setOnClickListener(this);
        faq.setOnClickListener(this);
        // Runs before the listeners are attached, so filling the checkboxes from stored values
        // does not call the model's update methods with those same values.
        setPersonalDetails();
        newsAlertToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // Passes the new state straight to the model with no analytics event, unlike the
                // other checkbox.
                RDUserModel.getModel().updateNewsAlert(isChecked);
            }
        });
        viewNewsOnMap.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // Picks the selected or deselected action from the new state; the label is the
                // same either way, for example locality "north" gives "news-alert-north".
                if (isChecked){
                    AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), AnalyticsTrackerUtils.Feature.userMenu,AnalyticsTrackerUtils.Action.selected , "news-alert-"+ RDUserModel.getModel().getUserLocality());
                }else {
                    AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), AnalyticsTrackerUtils.Feature.userMenu,AnalyticsTrackerUtils.Action.deselected , "news-alert-"+ RDUserModel.getModel().getUserLocality());
                }
                // Reached in both branches, so the model is updated whichever event was sent.
                RDUserModel.getModel().updateViewNewsOnMap(isChecked);
            }
        });
        // Makes this activity an observer of USER_UPDATED, so model changes reach onNotify and
        // redraw the checkboxes.
        RDUserModel.getModel().addListener(CommonConstants.ALL_EVENTS.USER_UPDATED, this);
    }

    /**
     * Copies the two flags from the current user item onto the checkboxes. A null item or a
     * missing flag (null Boolean) leaves that checkbox as it is. Once the listeners are attached,
     * a call that changes a checkbox's state fires its listener, so the value is written back to
     * the model.
     */
    private void setPersonalDetails() {
        RDItem myItem = RDUserModel.getModel().getMyUserItem();
        if (myItem != null) {
            Boolean showNewsAlert = myItem.getValueBoolean("show_news_alert");
            if(showNewsAlert != null){
                newsAlertToggleButton.setChecked(showNewsAlert);
            }
            Boolean showNewsOnMap = myItem.getValueBoolean("show_news_on_map");
            if(showNewsOnMap != null) {
                viewNewsOnMap.setChecked(showNewsOnMap);
            }
        }
    }


    /**
     * Sizes the root layout to the display's full pixel dimensions. For example, a 1080 by 1920
     * display gives layout params of width 1080 and height 1920.
     */
    private void setupScreen() {
        LinearLayout layout = (LinearLayout) findViewById(R.id.parentmenuhome);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int height = displaymetrics.heightPixels;
        int width = displaymetrics.widthPixels;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        layout.setLayoutParams(params);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the id of the tapped view. Both FAQ views send the same "faq-" event, but
        // the icon opens the FAQ and keeps this menu, while the text entry also finishes the menu.
        // Ids with no case are ignored.
        switch (v.getId()) {
            case R.id.imageViewBack:
                AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), AnalyticsTrackerUtils.Feature.userMenu,AnalyticsTrackerUtils.Action.clicked , "back-"+ RDUserModel.getModel().getUserLocality());
                // Closes the menu without any other action.
                finish();
                break;
            case R.id.imageView_faq:
                AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), AnalyticsTrackerUtils.Feature.userMenu,AnalyticsTrackerUtils.Action.clicked , "faq-"+ RDUserModel.getModel().getUserLocality());
                RDAppNavigation.openFAQPage(this);
                break;
            case R.id.textView_login:
                AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), AnalyticsTrackerUtils.Feature.userMenu,AnalyticsTrackerUtils.Action.clicked , "register-"+ RDUserModel.getModel().getUserLocality());
                Logger.debug(TAG, "login app clicked");
                openRegisterPage();
                break;
            case R.id.textView_share_app:
                Logger.debug(TAG, "Refer clicked");
                AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), AnalyticsTrackerUtils.Feature.userMenu,AnalyticsTrackerUtils.Action.clicked , "refer-nonloggedin-"+ RDUserModel.getModel().getUserLocality());
                CommonUtils.shareOnOtherApps(this);
                break;
            case R.id.textView_rate:
                AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), AnalyticsTrackerUtils.Feature.userMenu,AnalyticsTrackerUtils.Action.clicked , "rateus-"+ RDUserModel.getModel().getUserLocality());
                Logger.debug(TAG, "Rate app clicked");
                CommonUtils.openAppRating(this);
                break;
            case R.id.textView_feedback:
                AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), AnalyticsTrackerUtils.Feature.userMenu,AnalyticsTrackerUtils.Action.clicked , "feedback-"+ RDUserModel.getModel().getUserLocality());
                Logger.debug(TAG, "Feedback app clicked");
                CommonUtils.openMailClient(this);
                break;
            case R.id.textView_faq:
                AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), AnalyticsTrackerUtils.Feature.userMenu,AnalyticsTrackerUtils.Action.clicked , "faq-"+ RDUserModel.getModel().getUserLocality());
                Logger.debug(TAG, "Feedback app clicked");
                openFAQPage();
                break;
            default:
                break;
        }
    }


    /**
     * Finishes the menu after starting the FAQ page, so going back from the FAQ does not return to
     * this menu.
     */
    private void openFAQPage() {
        RDAppNavigation.openFAQPage(this);
        finish();
    }

    /**
     * Opens the login preview and finishes the menu, so this screen is removed from the back
     * stack.
     */
    private void openRegisterPage() {
        RDAppNavigation.openLoginPreview(this);
        finish();
    }

    @Override
    public void onNotify(EventData data) {
        Logger.debug(TAG, "onNotify : " + data.getEventName() + " : " + data.getModelName());
        // Acts only on USER_UPDATED. The redraw is posted through runOnUiThread so the checkboxes
        // are touched on the UI thread whatever thread the model notifies on.
        if (CommonConstants.ALL_EVENTS.USER_UPDATED == data.getEventName()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setPersonalDetails();
                }
            });
        }
    }
}
