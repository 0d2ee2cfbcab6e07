/*
 * Drives a phone-number login screen that moves among five panels (phone entry, password login,
 * registration, OTP entry and a progress spinner) as server replies arrive. Each button handler
 * reads its fields, sends one request through the RDConnectionManager singleton and shows the
 * spinner; onNotify then picks the next panel from the reply's handler name and error code. The
 * phone number and registerId are kept in PropertiesDatabase between steps, so later requests
 * (login, register, OTP) read them back from there, not from the form. A completed login or OTP
 * check leaves through showUserDashboard, which starts either the reset-password screen or the
 * destination screen and then finishes this activity.
 */
package com.dralevan.hocalwire.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralevan.hocalwire.R;
import com.dralevan.hocalwire.common.AnalyticsTrackerUtils;
import com.dralevan.hocalwire.common.CommonConstants;
import com.dralevan.hocalwire.common.Logger;
import com.dralevan.hocalwire.common.PropertiesDatabase;
import com.dralevan.hocalwire.common.RDAppManager;
import com.dralevan.hocalwire.common.RDOTPListener;
import com.dralevan.hocalwire.model.EventData;
import com.dralevan.hocalwire.model.Observer;
import com.dralevan.hocalwire.model.RDUserModel;
import com.dralevan.hocalwire.network.RDConnectionManager;
import com.dralevan.hocalwire.network.RDNetworkHandler;
import com.dralevan.hocalwire.rdm.RDM;
import com.dralevan.hocalwire.utils.CommonUtils;

import java.util.HashMap;
import java.util.Set;

/**
 * Registers itself as Observer for reply, OTP and connection-failure events, and as the click
 * listener for all six buttons, so every user action and server reply is routed through onClick
 * and onNotify.
 */
public class LoginActivity extends BaseFragmentActivity implements View.OnClickListener, Observer {

  private static final String TAG = "LoginActivity";
  
  //Screen Details
  private LinearLayout phoneNoScreen;
  private LinearLayout loginScreen;
  private LinearLayout registerScreen;
  private LinearLayout otpScreen;
  private LinearLayout progressBar;
  
  /**
   * Set true only when the forgot-password dialog is confirmed; it picks the OTP analytics labels
   * and makes showUserDashboard open the reset-password screen instead of the destination, which
   * also clears it.
   */
  private boolean isForgotPassword = false;
  /**
   * Last OTP submitted by validateOTP; handed to the reset-password screen as its "password"
   * extra.
   */
  private String otp = "";
  
  private TextView termsAndConditions;
  private ImageView back;
  
  /**
   * Screen opened after a successful login or OTP check; stays null if the activity has no intent,
   * because the assignment below is skipped.
   */
  private CommonConstants.SCREEN destinationActivity;
  private String newsId;
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_login);

    TextView proceed  = (TextView) findViewById(R.id.login_button_proceed);
    TextView login    = (TextView) findViewById(R.id.login_button_login);
    TextView register = (TextView) findViewById(R.id.login_button_register);
    TextView otp      = (TextView) findViewById(R.id.login_button_otp);
    
    termsAndConditions = (TextView) findViewById(R.id.register_terms_conditions);
    TextView forgotPass = (TextView)findViewById(R.id.login_button_forgot_password);
    
    progressBar       = (LinearLayout) findViewById(R.id.login_progressbar);
    phoneNoScreen     = (LinearLayout) findViewById(R.id.login_phone_no_screen);
    loginScreen       = (LinearLayout) findViewById(R.id.login_login_screen);
    registerScreen    = (LinearLayout) findViewById(R.id.login_register_screen);
    otpScreen         = (LinearLayout) findViewById(R.id.login_otp_screen);
    back              = (ImageView)findViewById(R.id.imageViewBack);

    //Get Intent and Destination Activity
    Intent i = getIntent();
    // An "activity" extra that CommonUtils.isValidString rejects (for example when it is absent)
    // falls back to CREATE_FEED.
    if(i!=null){
      String dest = i.getStringExtra("activity");
      if(CommonUtils.isValidString(dest)){
        destinationActivity = CommonUtils.getScreen(dest);
      }else{
        destinationActivity = CommonConstants.SCREEN.CREATE_FEED;
      }
      newsId = i.getStringExtra("newsId");
    }
    
    proceed   .setOnClickListener(this);
    login     .setOnClickListener(this);
    register  .setOnClickListener(this);
    otp       .setOnClickListener(this);
    forgotPass.setOnClickListener(this);
    back      .setOnClickListener(this);

    CommonUtils.getCountryZipCode();

    // The terms text is stored as HTML; LinkMovementMethod is required for the links inside the
    // parsed text to react to taps.
    termsAndConditions.setText(Html.fromHtml(getString(R.string.register_terms_conditions)));
    termsAndConditions.setMovementMethod(LinkMovementMethod.getInstance());
    
    // All three listeners must be in place before any request is sent, since replies reach this
    // screen only as these events.
    RDConnectionManager.getInstance().addListener(CommonConstants.ALL_EVENTS.RDM_RESPONSE, this);
    RDConnectionManager.getInstance().addListener(CommonConstants.ALL_EVENTS.OTP_RECEIVED, this);
    RDConnectionManager.getInstance().addListener(CommonConstants.ALL_EVENTS.CONNECTION_FAILURE, this);
    // Fills the phone number into the message texts now; validatePhoneNo calls it again once a new
    // number has been saved.
    updateMessages();
  }
  /**
   * Reads the three message strings from resources and substitutes the stored phone number, so the
   * texts always show the value last written under "phoneNo".
   */
  private void updateMessages() {
    TextView otpText    = (TextView) findViewById(R.id.login_enter_otp_text);
    TextView welcomeBack= (TextView) findViewById(R.id.login_welcome_back);
    TextView welcomeReg = (TextView) findViewById(R.id.register_welcome);

    otpText    .setText(replacePhoneNumber(getResources().getString(R.string.login_enter_otp)));
    welcomeBack.setText(Html.fromHtml(replacePhoneNumber(getResources().getString(R.string.login_welcome_back))));
    welcomeReg .setText(Html.fromHtml(replacePhoneNumber(getResources().getString(R.string.register_welcome))));
  }
  
  /**
   * Every branch first logs an analytics click labelled with the action and the user's locality,
   * then hands off to the handler; unknown view ids are ignored.
   */
  @Override
  public void onClick(View v) {
    Logger.debug(TAG, "OnClick of : "+ v);
    switch (v.getId()) {
      case R.id.imageViewBack:
        AnalyticsTrackerUtils.trackEvent(
            RDAppManager.getInstance().getContext(), 
            AnalyticsTrackerUtils.Feature.login, 
            AnalyticsTrackerUtils.Action.clicked, 
            "back-"+ RDUserModel.getModel().getUserLocality());
        finish();
        break;
      case R.id.login_button_proceed:
        AnalyticsTrackerUtils.trackEvent(
            RDAppManager.getInstance().getContext(), 
            AnalyticsTrackerUtils.Feature.login, 
            AnalyticsTrackerUtils.Action.clicked, 
            "proceed-password-"+ RDUserModel.getModel().getUserLocality());
        validatePhoneNo();
        break;
      case R.id.login_button_login:
        AnalyticsTrackerUtils.trackEvent(
            RDAppManager.getInstance().getContext(), 
            AnalyticsTrackerUtils.Feature.login, 
            AnalyticsTrackerUtils.Action.clicked, 
            "proceed-phone-"+ RDUserModel.getModel().getUserLocality());
        login();
        break;
      case R.id.login_button_forgot_password:
        AnalyticsTrackerUtils.trackEvent(
            RDAppManager.getInstance().getContext(), 
            AnalyticsTrackerUtils.Feature.login, 
            AnalyticsTrackerUtils.Action.clicked, 
            "forgot-password-"+ RDUserModel.getModel().getUserLocality());
        forgotPassword();
        break;
      case R.id.login_button_register:
        AnalyticsTrackerUtils.trackEvent(
            RDAppManager.getInstance().getContext(), 
            AnalyticsTrackerUtils.Feature.login, 
            AnalyticsTrackerUtils.Action.clicked, 
            "proceed-register-"+ RDUserModel.getModel().getUserLocality());
        register();
        break;
      case R.id.login_button_otp:
        AnalyticsTrackerUtils.trackEvent(
            RDAppManager.getInstance().getContext(), 
            AnalyticsTrackerUtils.Feature.login, 
            AnalyticsTrackerUtils.Action.clicked, 
            "otp-proceed-manual-"
            + (isForgotPassword?"forgot-":"register-")
            + RDUserModel.getModel().getUserLocality());
        validateOTP();
        break;
      default:
        break;
    }
  }

  /**
   * Forgot password does not send anything at once; it shows a confirmation naming the stored
   * phone number, and only the positive button starts the OTP request.
   */
  private void forgotPassword() {
    Logger.debug(TAG, "Going to show Dialogue..");
    String str = getResources().getString(R.string.login_forgot_pass_otp_message);
    str = replacePhoneNumber(str);
    showConfirmDialogue(this, str, "Continue", "Cancel");
  }
  
  /**
   * A missing "phoneNo" property is replaced by an empty string, so the placeholder simply
   * disappears from the message.
   */
  private String replacePhoneNumber(String str) {
    String phoneNoFromDB = PropertiesDatabase.getInstance().getString("phoneNo", null);
    Logger.debug(TAG, "replacePhoneNumber : phoneNoFromDB = "+ phoneNoFromDB);
    phoneNoFromDB = (phoneNoFromDB==null)?"":phoneNoFromDB;
    // Both calls use regex replaceAll, so the stored number is treated as a replacement pattern;
    // for example "Code sent to ##PHONE_NO##" with "+15550100" becomes "Code sent to +15550100",
    // and each ##NEW_LINE## becomes an HTML line break.
    str = str.replaceAll("##PHONE_NO##", phoneNoFromDB).replaceAll("##NEW_LINE##", "<br>");
    return str;
  }
  
  /**
   * Requests a new OTP for the number and registerId saved earlier; the reply arrives as
   * generateValidationCode and opens the OTP panel.
   */
  private void sendOTP() {
    showprogress();
    String phoneNoFromDB    = PropertiesDatabase.getInstance().getString("phoneNo", null);
    String registerId       = PropertiesDatabase.getInstance().getString("registerId", null);
    // registerId was written by the validatePhone or registerAsJournalist reply handlers, so this
    // call depends on one of those replies having arrived first.
    RDConnectionManager.getInstance().generateOTP( registerId, phoneNoFromDB);
    AnalyticsTrackerUtils.trackEvent(
        RDAppManager.getInstance().getContext(), 
        AnalyticsTrackerUtils.Feature.login, 
        AnalyticsTrackerUtils.Action.submit, 
        "generate-otp"); 
  }
  
  /**
   * Shared by the manual OTP button and the automatic SMS path; in both cases the code is read
   * from the register_otp field.
   */
  private void validateOTP() {
    showprogress();
    
    String phoneNoFromDB    = PropertiesDatabase.getInstance().getString("phoneNo", null);
    String registerId       = PropertiesDatabase.getInstance().getString("registerId", null);
    
    // Kept in the field as well, because after a forgot-password check showUserDashboard passes
    // this same code to the reset screen.
    String otp              = ((EditText)findViewById(R.id.register_otp))      .getText().toString();
    this.otp = otp;
    RDConnectionManager.getInstance().validateOTP(otp, registerId, phoneNoFromDB);
    AnalyticsTrackerUtils.trackEvent(
        RDAppManager.getInstance().getContext(), 
        AnalyticsTrackerUtils.Feature.login, 
        AnalyticsTrackerUtils.Action.submit, 
        "validate-otp"); 
  }
  
  /**
   * First step of the flow: the full number is saved before the request so that every later step
   * reads it from PropertiesDatabase.
   */
  private void validatePhoneNo() {
    String phoneNo           = ((EditText)findViewById(R.id.login_phoneNo)).getText().toString();
    String countryCode  = ((EditText)findViewById(R.id.login_CountryCode)).getText().toString();

    CommonUtils.hideKeyPad(findViewById(R.id.login_phoneNo));
    CommonUtils.hideKeyPad(findViewById(R.id.login_CountryCode));
    
    // The two fields are joined as typed with no separator, so country code "+1" and number
    // "5550100" are stored as "+15550100".
    phoneNo = countryCode+phoneNo;
    PropertiesDatabase.getInstance().addProperty("phoneNo", phoneNo);
    // Refreshes the welcome and OTP texts so they show the number just saved before those panels
    // become visible.
    updateMessages();
    RDConnectionManager.getInstance().validatePhoneNo(phoneNo);
    AnalyticsTrackerUtils.trackEvent(
        RDAppManager.getInstance().getContext(), 
        AnalyticsTrackerUtils.Feature.login, 
        AnalyticsTrackerUtils.Action.submit, 
        "validate-phone");    
    // The spinner replaces all panels until the validatePhone reply or a connection failure
    // selects the next one.
    showprogress();
  }

  /**
   * Sends the stored phone number with the typed password; the reply is handled under the login
   * handler name in onNotify.
   */
  private void login() {
    String password         = ((EditText)findViewById(R.id.login_password))     .getText().toString();
    // Checks run in order: an empty password gets the blank message, then one under six characters
    // gets the length message; "abc12" (5 characters) fails the second check, "abc123" passes.
    if(!CommonUtils.isValidString(password) || password.length()==0){
      CommonUtils.showValidationDialogue(this, getResources().getString(R.string.login_password_blank));
    }else if(!CommonUtils.isValidString(password) || password.length()<6){
      CommonUtils.showValidationDialogue(this, getResources().getString(R.string.login_password_length));
    }else{
      // The number comes from storage rather than the form, because the phone field belongs to the
      // already hidden first panel.
      String phoneNoFromDB    = PropertiesDatabase.getInstance().getString("phoneNo", null);
      PropertiesDatabase.getInstance().getString("emailAddress", null);
      Logger.debug(TAG, "emailFromDB = "+ phoneNoFromDB);
      
      AnalyticsTrackerUtils.trackEvent(
          RDAppManager.getInstance().getContext(), 
          AnalyticsTrackerUtils.Feature.login, 
          AnalyticsTrackerUtils.Action.submit, 
          "login-with-password"); 
      RDConnectionManager.getInstance().login(phoneNoFromDB, password);
      showprogress();
    }
  }

  /**
   * Validates name then password with the same blank and six-character rules as login, then
   * registers the stored number; a successful reply leads to the OTP panel.
   */
  private void register() {
    String name             = ((EditText)findViewById(R.id.register_name))     .getText().toString();
    String password         = ((EditText)findViewById(R.id.register_password)) .getText().toString();
    // The name is checked first, so a form with both fields empty shows only the name message.
    if(!CommonUtils.isValidString(name) || name.length()==0){
      CommonUtils.showValidationDialogue(this, getResources().getString(R.string.login_name_invalid));
    }else if(!CommonUtils.isValidString(password) || password.length()==0){
      CommonUtils.showValidationDialogue(this, getResources().getString(R.string.login_password_blank));
    }else if(password.length()<6){
      CommonUtils.showValidationDialogue(this, getResources().getString(R.string.login_password_length));
    }else{
      // Uses the number saved by validatePhoneNo; if no number has been saved, whatever getString
      // returns for the null default is sent.
      String phoneNo = PropertiesDatabase.getInstance().getString("phoneNo", null);
      Logger.debug(TAG, "phoneNo = 1 = "+ phoneNo);
      
      RDConnectionManager.getInstance().register(phoneNo, password, name);
      AnalyticsTrackerUtils.trackEvent(
          RDAppManager.getInstance().getContext(), 
          AnalyticsTrackerUtils.Feature.login, 
          AnalyticsTrackerUtils.Action.submit, 
          "register"); 
      showprogress();
    }
  }
  
  /**
   * The five panels are exclusive: this method and each show*Page method below make exactly one
   * visible and the other four GONE.
   */
  private void showprogress(){
    phoneNoScreen   .setVisibility(View.GONE);
    loginScreen     .setVisibility(View.GONE);
    registerScreen  .setVisibility(View.GONE);
    otpScreen       .setVisibility(View.GONE);
    progressBar     .setVisibility(View.VISIBLE);
  }

  /**
   * Shown when the number is known to the server (reply code -10) and after a failed login, so the
   * user can retry the password.
   */
  private void showLoginPage() {
    phoneNoScreen   .setVisibility(View.GONE);
    registerScreen  .setVisibility(View.GONE);
    progressBar     .setVisibility(View.GONE);
    otpScreen       .setVisibility(View.GONE);
    loginScreen     .setVisibility(View.VISIBLE);
  }
  
  /**
   * Returns to phone entry; used after phone-check errors, OTP request failures and the
   * not-registered message.
   */
  private void showFirstPage(){
    phoneNoScreen   .setVisibility(View.VISIBLE);
    registerScreen  .setVisibility(View.GONE);
    progressBar     .setVisibility(View.GONE);
    loginScreen     .setVisibility(View.GONE);
    otpScreen       .setVisibility(View.GONE);
  }
  
  private void showRegisterPage(){
    phoneNoScreen   .setVisibility(View.GONE);
    loginScreen     .setVisibility(View.GONE);
    progressBar     .setVisibility(View.GONE);
    otpScreen       .setVisibility(View.GONE);
    registerScreen  .setVisibility(View.VISIBLE);
  }

  private void showOTPPage(){
    phoneNoScreen   .setVisibility(View.GONE);
    loginScreen     .setVisibility(View.GONE);
    progressBar     .setVisibility(View.GONE);
    registerScreen  .setVisibility(View.GONE);
    otpScreen       .setVisibility(View.VISIBLE);
  }
  
  /**
   * The panel is switched before the dialog opens, so the phone panel is already visible behind
   * the message.
   */
  private void showNotRegisteredMessage(){
    showFirstPage();
    CommonUtils.showValidationDialogue(this, "Phone Number you are trying to login is not registered. Please contact support for assistance");
  }
  
  /**
   * Receives the three registered events; each reply is matched by exact handler name, and a name
   * not listed below leaves the screen unchanged, spinner included.
   */
  @Override
  public void onNotify(final EventData data) {
    Logger.debug(TAG, "onNotify : " + data.getEventName() +" : "+ data.getModelName());
    // All work is posted with runOnUiThread because it changes views, which must happen on the
    // main thread whichever thread delivers the event.
    runOnUiThread(new Runnable(){
      public void run() {
        if(CommonConstants.ALL_EVENTS.RDM_RESPONSE == data.getEventName()) {
          Logger.debug(TAG, "onNotify : RDM RESPONSE RECEIVED."+ data.getModelName() );
          RDM rdm = data.getRdm();
          
          // Phone and email validation replies share one branch and are handled the same way.
          if("com.rdes.service.rdm.RDMessageHandler#validatePhone".equals(data.getModelName()) ||
              "com.rdes.service.rdm.RDMessageHandler#validateEmail" .equals(data.getModelName())){
            //****** VALIDATE PHONE NO RESPONSE RECEIVED ***********
            Logger.debug(TAG, "validate phone response received.");
            
            // registerId is saved before the error code is checked, so every reply of this kind
            // overwrites the stored value.
            String registerId = rdm.getRDMProperty("registerId");
            Logger.debug(TAG, "valiregisterId = "+ registerId);
            PropertiesDatabase.getInstance().addProperty("registerId", registerId);
            
            // Code 0 shows the not-registered message and returns to phone entry, code -10 opens
            // the password panel, and any other code shows an error and returns to phone entry.
            if(rdm.getErrorCode() == 0){
              AnalyticsTrackerUtils.trackEvent(
                  RDAppManager.getInstance().getContext(), 
                  AnalyticsTrackerUtils.Feature.login, 
                  AnalyticsTrackerUtils.Action.received, 
                  "validated-phone"); 
              showNotRegisteredMessage();
              
            }else if(rdm.getErrorCode() == -10){
              // This is the only reply that opens the password panel.
              showLoginPage();
            }else{
              CommonUtils.showValidationDialogue(LoginActivity.this, "Unable to validate your Phone No. Please contact support for assistance");
              showFirstPage();
            }
          }else if("com.rdes.service.rdm.RDMessageHandler#login".equals(data.getModelName())){
            //****** LOGIN(PASSWORD) RESPONSE RECEIVED ***********
            if(rdm.getErrorCode() == 0){
              // false means a password login; showUserDashboard then goes to the destination
              // unless the forgot-password flag is set.
              showUserDashboard(false);
            }else if(rdm.getErrorCode() == -8){
              // Code -8 is answered with the invalid-password message and an emptied password
              // field; other non-zero codes keep the typed password.
              CommonUtils.showValidationDialogue(LoginActivity.this, getResources().getString(R.string.login_error_invalid_password));
              clearPassword();
              showLoginPage();
            }else{
              CommonUtils.showValidationDialogue(LoginActivity.this, getResources().getString(R.string.login_error_general));
              showLoginPage();
            }
          }else if("com.rdes.service.rdm.RDMessageHandler#registerAsJournalist".equals(data.getModelName())){
            //****** REGISTER USER RESPONSE RECEIVED ***********
            if(rdm.getErrorCode() == 0){
              // A successful registration returns its own registerId, which replaces the stored
              // one for the OTP calls that follow.
              String registerId = rdm.getRDMProperty("registerId");
              Logger.debug(TAG, "registerId = "+ registerId);
              PropertiesDatabase.getInstance().addProperty("registerId", registerId);
              AnalyticsTrackerUtils.trackEvent(
                  RDAppManager.getInstance().getContext(), 
                  AnalyticsTrackerUtils.Feature.login, 
                  AnalyticsTrackerUtils.Action.received, 
                  "user-registered"); 
              AnalyticsTrackerUtils.trackEvent(
                  RDAppManager.getInstance().getContext(), 
                  AnalyticsTrackerUtils.Feature.login, 
                  AnalyticsTrackerUtils.Action.show, 
                  "opt-page"); 
              showOTPPage();
            }else if(rdm.getErrorCode() == -13){
              // Code -13 gets the invalid-phone message; both failure cases keep the user on the
              // registration panel.
              CommonUtils.showValidationDialogue(LoginActivity.this, getResources().getString(R.string.register_error_invalid_phone));
              AnalyticsTrackerUtils.trackEvent(
                  RDAppManager.getInstance().getContext(), 
                  AnalyticsTrackerUtils.Feature.login, 
                  AnalyticsTrackerUtils.Action.show, 
                  "invalid-phone"); 
              showRegisterPage();
            }else{
              CommonUtils.showValidationDialogue(LoginActivity.this, getResources().getString(R.string.login_error_general));
              AnalyticsTrackerUtils.trackEvent(
                  RDAppManager.getInstance().getContext(), 
                  AnalyticsTrackerUtils.Feature.login, 
                  AnalyticsTrackerUtils.Action.show, 
                  "unable-to-process");
              showRegisterPage();
            }
          }else if("com.rdes.service.rdm.RDMessageHandler#validateOTP".equals(data.getModelName())){
            //****** VALIDATE OTP RESPONSE RECEIVED ***********
            if(rdm.getErrorCode() == 0){
              // Polling starts before the activity finishes, so it is running once the next screen
              // opens.
              RDNetworkHandler.getInstance().startPolling();
              showUserDashboard(true);
              AnalyticsTrackerUtils.trackEvent(
                  RDAppManager.getInstance().getContext(), 
                  AnalyticsTrackerUtils.Feature.login, 
                  AnalyticsTrackerUtils.Action.submit, 
                  "validated-otp");
            }else{
              CommonUtils.showValidationDialogue(LoginActivity.this, getResources().getString(R.string.login_invalid_otp));
              AnalyticsTrackerUtils.trackEvent(
                  RDAppManager.getInstance().getContext(), 
                  AnalyticsTrackerUtils.Feature.login, 
                  AnalyticsTrackerUtils.Action.submit, 
                  "validate-otp-error");
              showOTPPage();
            }
          }else if("com.rdes.service.rdm.RDMessageHandler#generateValidationCode".equals(data.getModelName())){
            //****** GENERATE OTP RESPONSE RECEIVED ***********
            if(rdm.getErrorCode() == 0){
              // The OTP panel opens only after the server confirms a code was generated; a failure
              // returns to phone entry.
              showOTPPage();
              AnalyticsTrackerUtils.trackEvent(
                  RDAppManager.getInstance().getContext(), 
                  AnalyticsTrackerUtils.Feature.login, 
                  AnalyticsTrackerUtils.Action.show, 
                  "otp-page");
            }else{
              CommonUtils.showValidationDialogue(LoginActivity.this, getResources().getString(R.string.login_error_general));
              showFirstPage();
            }
          }
        }else if(CommonConstants.ALL_EVENTS.OTP_RECEIVED .equals(data.getEventName())){
          // The SMS path writes the received code into the OTP field and then takes the same route
          // as the manual button.
          Logger.debug(TAG, "========================== OTP_RECEIVED");
          ((EditText)findViewById(R.id.register_otp)).setText(data.getProps("otp").toString());
          
          AnalyticsTrackerUtils.trackEvent(
              RDAppManager.getInstance().getContext(), 
              AnalyticsTrackerUtils.Feature.login, 
              AnalyticsTrackerUtils.Action.received, 
              "otp");
          // The SMS module is turned off once one code has arrived.
          RDOTPListener.disableSmsModule(LoginActivity.this);
          
          AnalyticsTrackerUtils.trackEvent(
              RDAppManager.getInstance().getContext(), 
              AnalyticsTrackerUtils.Feature.login, 
              AnalyticsTrackerUtils.Action.clicked, 
              "otp-proceed-auto-"
              + (isForgotPassword?"forgot-":"register-")
              + RDUserModel.getModel().getUserLocality());
          // validateOTP reads the code back from the field set above, so the automatic and manual
          // paths send the same value.
          validateOTP();
        }else if(CommonConstants.ALL_EVENTS.CONNECTION_FAILURE.equals(data.getEventName())){
          // A failed request of this screen shows the error and returns to the page it was sent
          // from, as its error reply does.
          if("com.rdes.service.rdm.RDMessageHandler#validatePhone".equals(data.getModelName()) ||
              "com.rdes.service.rdm.RDMessageHandler#generateValidationCode".equals(data.getModelName())){
            //server connection failure occurred.
            CommonUtils.showValidationDialogue(LoginActivity.this, 
                "Whoops", 
                getResources().getString(R.string.connection_failure_error), 
                "Continue", 
                false);
            // Both the phone check and the OTP request start from the phone panel, so a failure of
            // either returns there.
            showFirstPage();
          }else if("com.rdes.service.rdm.RDMessageHandler#login".equals(data.getModelName())){
            CommonUtils.showValidationDialogue(LoginActivity.this, "Whoops", getResources().getString(R.string.connection_failure_error), "Continue", false);
            showLoginPage();
          }else if("com.rdes.service.rdm.RDMessageHandler#registerAsJournalist".equals(data.getModelName())){
            CommonUtils.showValidationDialogue(LoginActivity.this, "Whoops", getResources().getString(R.string.connection_failure_error), "Continue", false);
            showRegisterPage();
          }else if("com.rdes.service.rdm.RDMessageHandler#validateOTP".equals(data.getModelName())){
            CommonUtils.showValidationDialogue(LoginActivity.this, "Whoops", getResources().getString(R.string.connection_failure_error), "Continue", false);
            showOTPPage();
          }
        }
      }
    });
  }

  /**
   * Only the login panel's password is cleared; the registration password field keeps its text.
   */
  private void clearPassword() {
    EditText password     = (EditText) findViewById(R.id.login_password);
    password.setText("");
  }
  
  /**
   * The dialog is themed through a ContextThemeWrapper around the given activity; the negative
   * button has no listener, so it only dismisses the dialog.
   */
  public void showConfirmDialogue(Activity activity, String message, String buttonPositive, String buttonNegative){
    AlertDialog.Builder builder1 = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.dialogBox));
    builder1.setMessage(message);
    builder1.setPositiveButton(
        buttonPositive,
        new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int whichButton) {
            Logger.debug(TAG, "On Positive dialogue");
            // The flag must be set before sendOTP so that the OTP labels and showUserDashboard
            // take the forgot-password route.
            isForgotPassword = true;
            sendOTP();
          }
        }
   ).setNegativeButton(
        buttonNegative, 
        null).show();
  } 
  
  /**
   * Final step of every successful path: it starts the next screen, then finishes this one so the
   * login screen does not remain behind it.
   */
  public void showUserDashboard(boolean isNewUser){
    Logger.info(TAG, "isForgot password called" + isForgotPassword);
    if(isForgotPassword)
    {
      // The reset screen receives the validated OTP under "password" plus every extra of this
      // activity's intent; putExtra replaces existing keys, so an incoming "password" extra would
      // take that slot.
      Intent i = new Intent(this, ResetPasswordActivity.class);
      i.putExtra("password", otp);
      Intent intent = getIntent();
      // Each incoming extra is read with getStringExtra, so a key whose value is not a String is
      // passed on as null.
      if(intent!=null && intent.getExtras()!=null ){  
        Set<String>  keys = intent.getExtras().keySet();
        for( String key : keys ){
          String value = intent.getStringExtra(key);
          i.putExtra(key, value);
        }
      }
      isForgotPassword = false;
      startActivity(i);
      
    }else{
      Logger.info(TAG, "Calling show destination activity");
      // The incoming extras are passed to the destination as a string map together with
      // destinationActivity chosen in onCreate.
      HashMap<String, String> params = new HashMap<String, String>();
      Intent intent = getIntent();
      if(intent!=null && intent.getExtras()!=null ){  
        Set<String>  keys = intent.getExtras().keySet();
        for( String key : keys ){
          String value = intent.getStringExtra(key);
          params.put(key, value);
        }
      }
      CommonUtils.showDestinationActivity(this, destinationActivity, params);
    }
    
    // Runs on both branches, after startActivity or showDestinationActivity has been called.
    finish();
  }
  
  /**
   * These lifecycle overrides only call the superclass; the event listeners added in onCreate are
   * not removed here.
   */
  @Override
  protected void onResume() {
    super.onResume();
  }
  
  @Override
  protected void onPause() {
    super.onPause();
  }
  
  @Override
  protected void onStop() {
    super.onStop();
  }
  
  @Override
  protected void onDestroy() {
    super.onDestroy();
  }
  
  /**
   * Adds nothing to the platform behaviour; showUserDashboard and the back button both end the
   * activity through it.
   */
  @Override
  public void finish() {
    super.finish();
  }
}
