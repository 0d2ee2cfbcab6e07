/*
 * Shows an editable form for the signed-in user's profile, fills it from the user item held by
 * RDUserModel, and sends the edited values out through RDConnectionManager. onCreate binds the
 * views, fills them once through setProfileDetails, then registers for USER_UPDATED so onNotify
 * refills the form on the UI thread whenever the model reports a change. Every click goes through
 * one onClick switch that logs an analytics event and then closes the screen, saves, or opens a
 * date picker that writes a yyyy-MM-dd string into the birth-date field. Saving sends one message
 * carrying every field and finishes the screen straight after, without waiting for any reply.
 */
package com.dralevan.hocalwire.view;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.dralevan.hocalwire.network.RDConnectionManager;
import com.dralevan.hocalwire.rdm.RDM;
import com.dralevan.hocalwire.utils.CommonUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class ProfileEditActivity extends BaseActivity implements View.OnClickListener, Observer {
    private static final String TAG = ProfileActivity.class.getName();
    /**
     * Form fields; setProfileDetails writes into them and saveProfileData reads them back, so both
     * methods must change together when a field is added.
     */
    private EditText profileName, profileEmail, profileDescription, profileDob, profileExperience, profileQualification, profileLinkedIn, profileFacebook;
    private EditText paymentPhone, paymentEmail;
    TextView cancelEdit, saveProfile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_edit_profile);

        ImageView back = (ImageView) findViewById(R.id.imageViewBack);
        cancelEdit = (TextView) findViewById(R.id.edit_profile_button_cancel);
        saveProfile = (TextView) findViewById(R.id.edit_profile_button_save);

        cancelEdit.setOnClickListener(this);
        saveProfile.setOnClickListener(this);

        profileName = (EditText) findViewById(R.id.edit_profile_name);
        profileEmail = (EditText) findViewById(R.id.edit_profile_email);
        profileDescription = (EditText) findViewById(R.id.edit_profile_description);
        profileQualification = (EditText) findViewById(R.id.edit_profile_qualification);
        profileDob = (EditText) findViewById(R.id.edit_profile_dob);
        profileExperience = (EditText) findViewById(R.id.edit_profile_experience);
        profileLinkedIn = (EditText) findViewById(R.id.edit_profile_linkedinProfile);
        profileFacebook = (EditText) findViewById(R.id.edit_profile_fbProfile);
        paymentEmail = (EditText) findViewById(R.id.edit_profile_payment_email);
        paymentPhone = (EditText) findViewById(R.id.edit_profile_payment_phone);

        // Must run after every findViewById above, since it writes into these EditTexts.
        setProfileDetails();

        profileDob.setOnClickListener(this);
        back.setOnClickListener(this);
        // Registered after the first fill, so later USER_UPDATED events reach onNotify and refill
        // the form from the model.
        RDUserModel.getModel().addListener(CommonConstants.ALL_EVENTS.USER_UPDATED, this);
    }

    /**
     * Copies each stored value into its field only when isValidString accepts it; rejected values
     * leave whatever the field already holds, so on a refill an emptied server value does not
     * clear the screen. The email field is the only one that is always overwritten.
     */
    private void setProfileDetails() {
        Logger.info(TAG, "Set profile details called");
        RDItem myItem = RDUserModel.getModel().getMyUserItem();
        if (myItem != null) {
            if (CommonUtils.isValidString(myItem.getValueString("firstName")))
                profileName.setText(myItem.getValueString("firstName"));
            // The email is shown only when it differs from getPhoneEmail(); when they match, or
            // the stored email is rejected, the field is blanked instead of showing that address.
            if (CommonUtils.isValidString(myItem.getValueString("email")) && !RDUserModel.getModel().getPhoneEmail().equals(myItem.getValueString("email")))
                profileEmail.setText(myItem.getValueString("email"));
            else
                profileEmail.setText("");
            if (CommonUtils.isValidString(myItem.getValueString("description")))
                profileDescription.setText(myItem.getValueString("description"));
            if (CommonUtils.isValidString(myItem.getValueString("dob")))
                profileDob.setText(myItem.getValueString("dob"));
            if (CommonUtils.isValidString(myItem.getValueString("qualification")))
                profileQualification.setText(myItem.getValueString("qualification"));
            if (CommonUtils.isValidString(myItem.getValueString("experience")))
                profileExperience.setText(myItem.getValueString("experience"));
            if (CommonUtils.isValidString(myItem.getValueString("linkedIn")))
                profileLinkedIn.setText(myItem.getValueString("linkedIn"));
            if (CommonUtils.isValidString(myItem.getValueString("facebook")))
                profileFacebook.setText(myItem.getValueString("facebook"));
            if (CommonUtils.isValidString(myItem.getValueString("payment_phone")))
                paymentPhone.setText(myItem.getValueString("payment_phone"));
            if (CommonUtils.isValidString(myItem.getValueString("payment_email")))
                paymentEmail.setText(myItem.getValueString("payment_email"));

            // Once either payment field holds text, both become read-only by dropping their key
            // listeners, and the payment_details_edit view is made visible. Nothing in this class
            // restores the key listeners, so a later refill cannot make them editable again.
            if (!paymentPhone.getText().toString().equals("") || !paymentEmail.getText().toString().equals("")) {
                paymentEmail.setKeyListener(null);
                paymentPhone.setKeyListener(null);
                findViewById(R.id.payment_details_edit).setVisibility(View.VISIBLE);

            }
        }
    }

    //Save profile data in user details
    private void saveProfileData() {
        String name = profileName.getText().toString();
        // Only the email is trimmed; every other value is sent exactly as typed, including
        // surrounding spaces.
        String email = profileEmail.getText().toString().trim();
        // Mirrors the display rule in setProfileDetails: an invalid email, or one equal to
        // getPhoneEmail(), is sent as an empty string.
        if (!CommonUtils.isValidString(email) || RDUserModel.getModel().getPhoneEmail().equals(email))
            email = "";
        String dob = profileDob.getText().toString();
        String qualification = profileQualification.getText().toString();
        String exp = profileExperience.getText().toString();
        String linkedIn = profileLinkedIn.getText().toString();
        String facebook = profileFacebook.getText().toString();
        String desc = profileDescription.getText().toString();
        String paymentEmailString = paymentEmail.getText().toString();
        String paymentPhoneString = paymentPhone.getText().toString();

        // Every field is set as a property even when empty, so blank fields are sent as empty
        // strings rather than left out.
        RDM rdm = new RDM("com.rdes.service.rdm.RDMessageHandler#updateUser");
        rdm.setRDMProperty("firstName", name);
        rdm.setRDMProperty("email", email);
        rdm.setRDMProperty("dob", dob);
        rdm.setRDMProperty("qualification", qualification);
        rdm.setRDMProperty("experience", exp);
        rdm.setRDMProperty("description", desc);
        rdm.setRDMProperty("linkedIn", linkedIn);
        rdm.setRDMProperty("facebook", facebook);
        rdm.setRDMProperty("payment_email", paymentEmailString);
        rdm.setRDMProperty("payment_phone", paymentPhoneString);
        RDConnectionManager.getInstance().sendRDM(rdm);
    }

    @Override
    public void onClick(View v) {
        Logger.debug(TAG, "View Clicked : " + v);

        // Each case first logs an analytics event whose label is the button name joined to the
        // user's locality with a dash, for example "save-" followed by the locality, and then
        // acts.
        switch (v.getId()) {
            case R.id.imageViewBack:
                AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), AnalyticsTrackerUtils.Feature.editProfileActivity, AnalyticsTrackerUtils.Action.clicked, "back-" + RDUserModel.getModel().getUserLocality());
                finish();
                break;
            case R.id.imageViewMenu:
                AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), AnalyticsTrackerUtils.Feature.editProfileActivity, AnalyticsTrackerUtils.Action.clicked, "menu-" + RDUserModel.getModel().getUserLocality());
                RDAppNavigation.openRightMenu(this);
                break;
            case R.id.edit_profile_dob:
                AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), AnalyticsTrackerUtils.Feature.editProfileActivity, AnalyticsTrackerUtils.Action.clicked, "dob-" + RDUserModel.getModel().getUserLocality());
                openDatePicker();
                break;
            case R.id.edit_profile_button_cancel:
                AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), AnalyticsTrackerUtils.Feature.editProfileActivity, AnalyticsTrackerUtils.Action.clicked, "cancel-" + RDUserModel.getModel().getUserLocality());
                finish();
                break;
            case R.id.edit_profile_button_save:
                AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), AnalyticsTrackerUtils.Feature.editProfileActivity, AnalyticsTrackerUtils.Action.clicked, "save-" + RDUserModel.getModel().getUserLocality());
                // finish() follows the send at once, so the screen closes before any reply; an
                // updated profile reaches the rest of the app only through the model.
                saveProfileData();
                finish();
                break;
            default:
                break;
        }
    }

    //Show date picker when clicked on date of birth textfield and set the selected date in edit text
    private void openDatePicker() {
        Logger.debug(TAG, "Going to open date Picker");
        // The picker opens on today's date, not on the date already in the field.
        Calendar newCalendar = Calendar.getInstance();
        DatePickerDialog dobPicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                // DatePicker reports monthOfYear from 0, the same base Calendar.set uses, so no
                // adjustment is needed; picking 5 March 1990 gives year 1990, monthOfYear 2,
                // dayOfMonth 5.
                newDate.set(year, monthOfYear, dayOfMonth);
                // Locale.US keeps the output in ASCII digits whatever the device locale, so the
                // example above becomes "1990-03-05", the form saveProfileData then sends as dob.
                DateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                Logger.debug(TAG, "Date selected = " + dateFormatter.format(newDate.getTime()));
                profileDob.setText(dateFormatter.format(newDate.getTime()));
            }
        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));

        dobPicker.show();
    }

    @Override
    public void onNotify(final EventData data) {
        // setProfileDetails touches views, so the refill is posted to the UI thread whatever
        // thread the model notifies on.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //refresh the fields when the user details are updated
                if (CommonConstants.ALL_EVENTS.USER_UPDATED == data.getEventName()) {
                    setProfileDetails();
                }
            }
        });
    }
}
