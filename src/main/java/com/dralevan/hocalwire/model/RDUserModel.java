/*
 * Keeps one lazily built user model whose first item is treated as the user's own record, and
 * answers questions about it: avatar URL, locality, address, bookmarks, duty state and assignment
 * subscription. It listens to the connection manager for location changes and RDM replies. It
 * writes what they carry into the user item, the properties database and outgoing messages, then
 * re-dispatches its own events, including USER_UPDATED, AVATAR_CHANGED, PASSWORD_RESET_STATUS and
 * SHOW_DIALOG. Settings and subscription changes are built as RDM objects and sent through
 * RDConnectionManager or RDNetworkHandler. Most readers return an empty string or null while no
 * user item exists.
 */
package com.dralevan.hocalwire.model;

import android.graphics.Bitmap;

import com.dralevan.hocalwire.common.AnalyticsTrackerUtils;
import com.dralevan.hocalwire.common.CommonConstants;
import com.dralevan.hocalwire.common.Logger;
import com.dralevan.hocalwire.common.PropertiesDatabase;
import com.dralevan.hocalwire.common.RDAppManager;
import com.dralevan.hocalwire.network.RDConnectionManager;
import com.dralevan.hocalwire.network.RDNetworkHandler;
import com.dralevan.hocalwire.rdm.RDM;
import com.dralevan.hocalwire.utils.CommonUtils;
import com.dralevan.hocalwire.utils.DateTimeUtil;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

public class RDUserModel extends RDBaseModel {
    private static final String TAG = "RDUserModel";

    /**
     * Double-checked locking in getModel relies on this field being volatile, so another thread
     * never sees a reference to a model that has not finished its setup.
     */
    private static volatile RDUserModel instance = null;

    /**
     * The imageId last taken from an UPDATE_USER push; onNotify and attachProps compare incoming
     * ids with it to decide whether the avatar changed.
     */
    private String avatarId;
    /**
     * The address passed to the last sendUserLocation call; getUserAddress falls back to it when
     * the user item has no location.
     */
    private String lastLocation;
    /**
     * A pending install-tracking message; onNotify fills in the coordinates of the next accepted
     * location fix, sends it once and then clears this field.
     */
    private RDM installTrackerRDM;
    private boolean isLoggedInUser = true;

    private RDUserModel() {
        avatarId = null;
        lastLocation = null;
    }

    /**
     * The model is named, initialized and given its common setup before it is assigned to
     * instance, so no caller receives a model whose listeners are not yet registered.
     */
    public static RDUserModel getModel() {
        if (instance == null) {
            synchronized (RDUserModel.class) {
                if (instance == null) {
                    RDUserModel model = new RDUserModel();
                    model.modelName = "USER_MODEL";
                    model.initialize();
                    model.initializeCommon();
                    instance = model;
                }
            }
        }

        return instance;
    }

    @Override
    public void initialize() {
        Logger.debug(TAG, "initialize RDUserModel");
        rdmAction = new ArrayList<String>();
        rdmAction.add("UPDATE_USER");
        // RDM_RESPONSE brings the login, OTP and password reset replies that onNotify turns into
        // USER_UPDATED or PASSWORD_RESET_STATUS.
        RDConnectionManager.getInstance().addListener(CommonConstants.ALL_EVENTS.RDM_RESPONSE, this);

        rdmAction.add("UPDATE_USER");
        Logger.info(TAG, "Added listeners for current location changed************************");
        // CURRENT_LOCATION_CHANGED drives the locality update, sendUserLocation and the one-off
        // install tracker send in onNotify.
        RDConnectionManager.getInstance().addListener(CommonConstants.ALL_EVENTS.CURRENT_LOCATION_CHANGED, this);
    }

    /**
     * Returns the comma-separated bookmark id list stored on the user item under bookmark_newsIds.
     * It returns an empty string, never null, when there is no item or the value is not a valid
     * string.
     */
    public  String getBookMarkedNews(){
        RDItem item = getMyUserItem( );
        String bookmarkIds = "";
        if (item != null && CommonUtils.isValidString(item.getValueString("bookmark_newsIds"))) {
            bookmarkIds = item.getValueString("bookmark_newsIds");
        }
        if(!CommonUtils.isValidString(bookmarkIds)){
            bookmarkIds = "";
        }

        return bookmarkIds;
    }

    /**
     * Only acts when the item carries an imageId that differs from avatarId. In that case it
     * resolves the avatar, and may download it; a null imageId leaves the item untouched.
     */
    @Override
    public void attachProps(RDItem item) {
        String imageId = item.getValueString("imageId");
        Logger.debug(TAG, "USER MODEL attachProps : avatarId = " + avatarId + " : imageId = " + imageId);

        if (imageId != null) {
            if (CommonUtils.isStringSame(imageId, avatarId)) {
                // same avatar, nothing to attach
            } else {
                setLocalAvatarURL(item, imageId);
            }


        }
    }

    /**
     * Sets the client-local avatarURL to the remote image URL first. If the image then downloads
     * and saves, the value is overwritten with the local file name. An invalid imageId yields a
     * null URL, and the value is removed instead.
     */
    private void setLocalAvatarURL(RDItem item, String imageId) {
        String url = getAvatarURL(imageId);

        if (url == null) {
            item.removeClientLocalValue("avatarURL");
            return;
        }
        item.addClientLocalValue("avatarURL", url);

        Logger.debug(TAG, "Going to download avatar : URL = " + url);
        Bitmap bm = CommonUtils.getBitmapFromURL(url);
        if (bm != null) {
            String localFileName = CommonUtils.getImageFromBitmap(bm, "avatar.jpg");

            Logger.debug(TAG, "localFileName = " + localFileName);
            // If saving the bitmap fails, the remote URL set above stays as the avatarURL.
            if (localFileName != null)
                item.addClientLocalValue("avatarURL", localFileName);
        }

    }

    /**
     * Lookup order is the client-local avatarURL, then the item's avatarURL value, then a URL
     * built from imageId. The built URL is cached as client-local so the next call finds it first.
     * The result is null when there is no item or none of the three yields a value.
     */
    public String getMyAvatarURL() {
        String url = null;
        RDItem item = getMyUserItem();
        if (item == null) {
            return null;
        }
        url = (String) item.getClientProps().get("avatarURL");
        if (!CommonUtils.isValidString(url)) {
            url = item.getValueString("avatarURL");
        }

        String imageId = item.getValueString("imageId");

        if (!CommonUtils.isValidString(url) && CommonUtils.isValidString(imageId)) {
            url = getAvatarURL(imageId);
            item.addClientLocalValue("avatarURL", url);
        }
        Logger.error(TAG, "avatarURL == " + url + "  imageId = " + imageId);
        Logger.showCallStack();

        return url;
    }


    /**
     * Locality comes from the model attribute that onNotify writes with setAttribute, not from the
     * item; the item only gates the lookup, so with no item the result is an empty string.
     */
    public String getUserLocality(){
        RDItem item = getMyUserItem();
        String locality = "";
        if(item != null){
            locality =  getAttribute("locality");
            if(!CommonUtils.isValidString(locality)){
                locality = "";
            }
        }
        return locality;
    }
    /**
     * Runs the base class handling first, then deals with location changes, RDM replies to
     * login-type and password reset requests, and received RDM pushes that update the user or ask
     * for a dialog.
     */
    @Override
    public void onNotify(final EventData data) {
        super.onNotify(data);

        if (data.getEventName().equals(CommonConstants.ALL_EVENTS.CURRENT_LOCATION_CHANGED)) {
            Logger.info(TAG, "user current location fetched ********");
            double point_lat = CommonUtils.getDouble((String) data.getProps("point_lat"));
            // A latitude of exactly 0.0 is treated as no fix, and the whole event is dropped,
            // including the locality update and the install tracker send.
            if(point_lat == 0.0) return;
            String currentAddress = null;
            currentAddress = (String) data.getProps("address");
            String fullAddress = (String) data.getProps("fullAddress");
            // The short address stands in when no full address is given; the chosen text is what
            // sendUserLocation remembers as lastLocation.
            if (!CommonUtils.isValidString(fullAddress)) {
                fullAddress = currentAddress;

            }
            Logger.info(TAG, "user current location found :" + fullAddress);
            String currentLocality = (String) data.getProps("locality");
            double point_long = CommonUtils.getDouble((String) data.getProps("point_long"));
            LatLng currentLocation = new LatLng(point_lat, point_long);
            RDItem item = this.getMyUserItem();
            Logger.info(TAG, "Current locality is:" + currentLocality);
            // Locality is saved and tracked only when it is valid. The analytics label reads it
            // back, so a locality X gives the label location-X.
            if (CommonUtils.isValidString(currentLocality)) {
                setAttribute("locality", currentLocality);
                saveAttributeToPersistence();
                AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), AnalyticsTrackerUtils.Feature.UserModel,
                        AnalyticsTrackerUtils.Action.fetched, "location-" + RDUserModel.getModel().getUserLocality());
            }
            // The location goes to the server on every accepted fix, whether or not a locality
            // came with it.
            sendUserLocation(point_lat + "", point_long + "", fullAddress);
            // The install tracker is sent only once: it carries this fix's coordinates and is then
            // cleared, so later fixes skip this block until setInstallTrackerRDM supplies another
            // message.
            if (installTrackerRDM != null) {
                installTrackerRDM.setRDMProperty("point_lat", point_lat + "");
                installTrackerRDM.setRDMProperty("point_long", point_long + "");
                RDConnectionManager.getInstance().sendRDM(installTrackerRDM);
                // The referrer is read before the reference is dropped, so the analytics label can
                // still include it.
                String referrer =  installTrackerRDM.getRDMProperty("referrer");
                installTrackerRDM = null;
                AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), AnalyticsTrackerUtils.Feature.UserModel,
                        AnalyticsTrackerUtils.Action.submit, "install-referrer-" + referrer + "-" + RDUserModel.getModel().getUserLocality());
            }
        }else if (data.getEventName().equals(CommonConstants.ALL_EVENTS.RDM_RESPONSE)) {
            Logger.error(TAG, "Inside usermodel onNotify : " + data.getModelName() + " : " + data.getEventName());
            // A password reset reply becomes a PASSWORD_RESET_STATUS event carrying the reply's
            // errorCode, and handling stops here.
            if ((data.getRdm() != null) && ("com.rdes.service.rdm.RDMessageHandler#resetPassword".equals(data.getModelName()))) {
                Logger.info(TAG, "reset password response came" + data.getRdm());
                RDM rdm = data.getRdm();
                String errorCode = rdm.getRDMAttribute("errorCode");

                EventData d = new EventData(CommonConstants.ALL_EVENTS.PASSWORD_RESET_STATUS, modelName);
                d.setProps("errorCode", errorCode);
                dispatchEvent(d);
                return;
            }
            // Replies to login, anonymous login, journalist registration and OTP validation share
            // this path, and only an error code of 0 changes stored state.
            if((data.getRdm() != null) && ( ("com.rdes.service.rdm.RDMessageHandler#login".equals(data.getModelName())) || ("com.rdes.service.rdm.RDMessageHandler#anonymousLogin".equals(data.getModelName()) ) || ("com.rdes.service.rdm.RDMessageHandler#registerAsJournalist".equals(data.getModelName())|| "com.rdes.service.rdm.RDMessageHandler#validateOTP".equals(data.getModelName())) )) {
                if (data.getRdm().getErrorCode().intValue() == 0) {
                    String phoneNo = data.getRdm().getRDMProperty("phoneNo");
                    String isAnonymous = data.getRdm().getRDMProperty("is_anonymous");
                    String email = data.getRdm().getRDMProperty("email");
                    // Phone, anonymous flag and email are stored before the user item is checked,
                    // so they are kept even when no item exists yet.
                    PropertiesDatabase.getInstance().addProperty("registeredPhone",phoneNo);
                    PropertiesDatabase.getInstance().addProperty("isAnonymous",isAnonymous);
                    PropertiesDatabase.getInstance().addProperty("email",email);
                    RDItem myItem = this.getMyUserItem();
                    if (myItem != null) {
                        String name = data.getRdm().getRDMProperty("name");
                        // A valid name fills both name and firstName on the item as client-local
                        // values.
                        if (CommonUtils.isValidString(name)) {
                            myItem.addClientLocalValue("name", name);
                            myItem.addClientLocalValue("firstName", name);
                        }
                    }
                    Logger.error(TAG, "Inside usermodel onNotify : myItem = " + myItem);
                    // USER_UPDATED is dispatched for every successful reply, with or without a
                    // user item.
                    EventData d = new EventData(CommonConstants.ALL_EVENTS.USER_UPDATED, modelName);
                    Logger.debug(TAG, "Going to dispatch event: " + CommonConstants.ALL_EVENTS.USER_UPDATED);
                    dispatchEvent(d);
                }
            }
        } else if (data.getEventName().equals(CommonConstants.ALL_EVENTS.RDM_RECEIVED)) {
            Logger.error(TAG, "Inside usermodel onNotify : " + data.getModelName() + " : " + data.getEventName());
            // An UPDATE_USER push stores the phone and anonymous flag. When a user item exists, it
            // also checks for an avatar change and then always dispatches USER_UPDATED.
            if ((data.getRdm() != null) && ("UPDATE_USER".equals(data.getRdm().getAction()))) {
                Logger.debug(TAG, "User update received." + data.getRdm());
                RDM rdm = data.getRdm();
                String phoneNo = rdm.getRDMProperty("phoneNo");
                String isAnonymous = rdm.getRDMProperty("is_anonymous");
                Logger.debug(TAG, "phone Number of user = " + phoneNo + " : " + isAnonymous);
                PropertiesDatabase.getInstance().addProperty("registeredPhone",phoneNo);
                PropertiesDatabase.getInstance().addProperty("isAnonymous",isAnonymous);
                RDItem myItem = this.getMyUserItem();
                if (myItem != null) {
                    String imageId = rdm.getRDMProperty("imageId");
                    Logger.debug(TAG, "Inside userModel : imageId = " + imageId + " : " + avatarId + " : " + CommonUtils.isStringSame(imageId, avatarId));

                    // avatarId is updated as soon as a change is seen, so repeated pushes with the
                    // same imageId dispatch AVATAR_CHANGED only once.
                    if (!CommonUtils.isStringSame(imageId, avatarId)) {
                        // avatar changed
                        avatarId = imageId;
                        String url = myItem.getValueString("avatarURL");

                        // The avatar is resolved and downloaded here only when getValueString
                        // finds no avatarURL on the item; otherwise the existing value goes into
                        // the event.
                        if (url == null) {
                            setLocalAvatarURL(myItem, imageId);
                        }
                        EventData d = new EventData(CommonConstants.ALL_EVENTS.AVATAR_CHANGED, modelName);
                        d.setProps("imageId", imageId);
                        d.setProps("avatarURL", myItem.getValueString("avatarURL"));
                        Logger.debug(TAG, "Going to dispatch event: " + CommonConstants.ALL_EVENTS.AVATAR_CHANGED);
                        dispatchEvent(d);
                    }
                    EventData d = new EventData(CommonConstants.ALL_EVENTS.USER_UPDATED, modelName);
                    Logger.debug(TAG, "Going to dispatch event: " + CommonConstants.ALL_EVENTS.USER_UPDATED);
                    dispatchEvent(d);
                }
            } else if ((data.getRdm() != null) && CommonConstants.ALL_EVENTS.SHOW_DIALOG.name().equals(data.getRdm().getAction())) {
                EventData d = new EventData(CommonConstants.ALL_EVENTS.SHOW_DIALOG, modelName);
                d.setRdm(data.getRdm());
                Logger.debug(TAG, "Going to dispatch SHOW_DIALOG");
                dispatchEvent(d);
            }
        }
    }

    /**
     * Appends 500 by 500 avatar parameters and uid to the image server URL, and returns null for
     * an invalid imageId. The parameters begin with an ampersand, so for host H and id 42 the
     * result is H&width=500&height=500&type=<avatar type>&uid=42.
     */
    private String getAvatarURL(String imageId) {
        String url = null;
        if (CommonUtils.isValidString(imageId)) {
            String host = RDConnectionManager.getInstance().getImageServerURL();
            url = host +  "&width=500&height=500&type=" + CommonConstants.IMAGE_TYPE_AVATAR + "&uid=" + imageId;
        }

        return url;
    }
    /**
     * Builds an 80 by 60 thumbnail URL for any user, keyed by userId rather than uid; it is
     * static, so no model instance is needed.
     */
    public static String getUserImageUrlThumb(String userId) {
        String url = null;
        if (CommonUtils.isValidString(userId)) {
            String host = RDConnectionManager.getInstance().getImageServerURL();
            url = host + "&width=80&height=60&type=" + CommonConstants.IMAGE_TYPE_AVATAR + "&userId=" + userId;
        }

        return url;
    }

    /**
     * The user record is always the first item of the model's list; the result is null when the
     * list is null or empty.
     */
    public RDItem getMyUserItem() {
        ArrayList<RDItem> list = getItems();
        if (list != null && list.size() > 0) {
            return list.get(0);
        }
        return null;
    }


    /**
     * Counts as subscribed unless subscribe_assignment is missing, invalid or exactly DISABLED, so
     * ENABLED or any other text returns true.
     */
    public boolean isSubscribedForAssignment() {
        RDItem myItem = this.getMyUserItem();
        Logger.info(TAG, "My Item is" + myItem);
        if (myItem != null && CommonUtils.isValidString(myItem.getValueString("subscribe_assignment"))) {
            if (myItem.getValueString("subscribe_assignment").equals("DISABLED")) {
                Logger.info(TAG, "item not subscribed, returning false*********************************************");
                return false;
            }
            Logger.info(TAG, "is subscribed *******************");
            return true;
        } else {
            Logger.info(TAG, "item not subscribed, returning false*********************************************");
        }
        return false;
    }

    /**
     * Any valid is_on_duty value except exactly false counts as on duty, so both true and False
     * return true.
     */
    public boolean isOnDuty() {
        RDItem myItem = this.getMyUserItem();
        Logger.info(TAG, "My Item is" + myItem);
        if (myItem != null && CommonUtils.isValidString(myItem.getValueString("is_on_duty"))) {
            if (!myItem.getValueString("is_on_duty").equals("false")) {
                Logger.info(TAG, "is subscribed *******************");
                return true;
            }
            Logger.info(TAG, "item not subscribed, returning false*********************************************");
        } else {
            Logger.info(TAG, "item not subscribed, returning false*********************************************");
        }
        return false;
    }

    /**
     * Both sa_point values must be valid strings; any exception while reading them as doubles
     * yields null instead of propagating.
     */
    public LatLng getSubscribedLatLng() {
        RDItem myItem = this.getMyUserItem();
        Logger.info(TAG, "My Item is" + myItem);
        if (myItem != null && CommonUtils.isValidString(myItem.getValueString("sa_point_lat")) && CommonUtils.isValidString(myItem.getValueString("sa_point_long"))) {
            LatLng subscribedLatLng = null;
            try {
                subscribedLatLng = new LatLng(myItem.getValueDouble("sa_point_lat"), myItem.getValueDouble("sa_point_long"));
            } catch (Exception e) {
                subscribedLatLng = null;
            }
            return subscribedLatLng;
        }
        return null;
    }

    /**
     * Returns an empty string, not null, when no valid sa_location is stored.
     */
    public String getSubscribedAddress() {
        RDItem myItem = this.getMyUserItem();
        Logger.info(TAG, "My Item is" + myItem);
        if (myItem != null && CommonUtils.isValidString(myItem.getValueString("sa_location"))) {
            Logger.info(TAG, "Sending adress as find it");
            return myItem.getValueString("sa_location");
        }
        return "";
    }

    /**
     * A null LatLng sends DISABLED with no coordinates. Otherwise the message carries ENABLED,
     * point_lat, point_long and the location text. It goes out through RDNetworkHandler rather
     * than RDConnectionManager.
     */
    public void setAssignmentSubscription(LatLng subscribedLatLng, String locationString) {
        RDM rdm = new RDM("com.rdes.engine.news.RDNewsEngine#subscribeForAssignment");

        if (subscribedLatLng == null) {
            rdm.setRDMProperty("subscribe_assignment", "DISABLED");
        } else {
            rdm.setRDMProperty("subscribe_assignment", "ENABLED");
            rdm.setRDMProperty("point_lat", subscribedLatLng.latitude + "");
            rdm.setRDMProperty("point_long", subscribedLatLng.longitude + "");
            rdm.setRDMProperty("location", locationString);
        }
        RDNetworkHandler.getInstance().sendRDM(rdm);
    }

    public void setAssignmentSubscription(boolean subscribe) {
        setAssignmentSubscription(null, "");
    }

    /**
     * This and the next two methods each send a changeUserSettings RDM that carries a setting name
     * and the boolean as text; for example, true is sent as state true.
     */
    public void updateNewsAlert(boolean state) {
        RDM rdm = new RDM("com.rdes.service.rdm.RDMessageHandler#changeUserSettings");
        rdm.setRDMProperty("name", "show_news_alert");
        rdm.setRDMProperty("state", state + "");
        RDNetworkHandler.getInstance().sendRDM(rdm);
    }

    public void updateFeedAlert(boolean state) {
        RDM rdm = new RDM("com.rdes.service.rdm.RDMessageHandler#changeUserSettings");
        rdm.setRDMProperty("name", "show_feed_alert");
        rdm.setRDMProperty("state", state + "");
        RDNetworkHandler.getInstance().sendRDM(rdm);
    }

    public void updateViewNewsOnMap(boolean state) {
        RDM rdm = new RDM("com.rdes.service.rdm.RDMessageHandler#changeUserSettings");
        rdm.setRDMProperty("name", "show_news_on_map");
        rdm.setRDMProperty("state", state + "");
        RDNetworkHandler.getInstance().sendRDM(rdm);
    }

    public boolean isLoggedInUser() {
        return isLoggedInUser;
    }

    public void setLoggedInUser(boolean loggedInUser) {
        isLoggedInUser = loggedInUser;
    }

    /**
     * Returns null unless both coordinates are valid strings; Double.valueOf throws
     * NumberFormatException if a valid string is not numeric.
     */
    public LatLng getUserLocation() {
        if (getMyUserItem() != null) {
            String point_lat = getMyUserItem().getValueString("point_lat");
            String point_long = getMyUserItem().getValueString("point_long");
            if (CommonUtils.isValidString(point_lat) && CommonUtils.isValidString(point_long)) {
                return new LatLng(Double.valueOf(point_lat), Double.valueOf(point_long));
            }
        }
        return null;
    }



    /**
     * Prefers the item's location value, falling back to lastLocation, which stays null until
     * sendUserLocation has run.
     */
    public String getUserAddress() {
        RDItem item = getMyUserItem();
        if (item == null) {
            return lastLocation;
        }
        Logger.info(TAG, "user address is****" + item.getValueString("location"));
        if (CommonUtils.isValidString(item.getValueString("location"))) {
            return item.getValueString("location");
        }
        return lastLocation;
    }

    /**
     * Returns an empty string when there is no item or no valid userId.
     */
    public String getMyUserId() {
        RDItem item = getMyUserItem();
        if (item == null) {
            return "";
        }
        if (CommonUtils.isValidString(item.getValueString("userId"))) {
            return item.getValueString("userId");
        }
        return "";
    }
    /**
     * Stamps the message with the current GMT time and records location as lastLocation before
     * sending, so getUserAddress can use it.
     */
    public void sendUserLocation(String latitude, String longitude, String location) {
        RDM rdm = new RDM("com.rdes.engine.news.RDNewsEngine#updateLocation");
        rdm.setRDMProperty("point_lat", latitude);
        rdm.setRDMProperty("point_long", longitude);
        rdm.setRDMProperty("location", location);
        rdm.setRDMProperty("time", DateTimeUtil.getCurrentTimeGMTString());
        Logger.info(TAG, "sending user location" + location);
        lastLocation = location;
        RDConnectionManager.getInstance().sendRDM(rdm);
    }

    public void updateEmail(String email) {
        Logger.info(TAG, "updating email:" + email);
        RDM rdm = new RDM("com.rdes.service.rdm.RDMessageHandler#updateUser");
        rdm.setRDMProperty("email", email);
        RDConnectionManager.getInstance().sendRDM(rdm);
    }
    /**
     * Keeps the last 10 characters of longer numbers, so +441234567890 becomes 1234567890; null
     * and strings of 10 or fewer characters pass through unchanged.
     */
    private String getActualPhoneNumber(String phone){
        if(phone != null){
            if(phone.length() > 10){
                    phone = phone.substring(phone.length()-10, phone.length());
            }
        }
        return phone;
    }
    /**
     * Builds an email-like login from the stored phone: spaces are removed, the text is cut to its
     * last 10 characters, the first plus sign is dropped and a fixed domain is appended. For
     * example, 12 3456 7890 gives 1234567890 plus the domain. With no item the result is empty;
     * with no phone it is the domain alone.
     */
    public String getPhoneEmail() {
        String ret = "";
        RDItem item = RDUserModel.getModel().getMyUserItem();
        if(item == null){
            Logger.error(TAG, "setPersonalDetails : item = is NULL");
            return "";
        }
        String phoneNo = "";
        if(CommonUtils. isValidString(item.getValueString("phoneNo"))){
            phoneNo = item.getValueString("phoneNo");
        }
        ret = phoneNo.replaceAll(" ", "");
        ret = getActualPhoneNumber(ret);
        // A plus sign survives the truncation above only in numbers of 10 characters or fewer, so
        // +12345 becomes 12345.
        if(ret.indexOf("+") > -1){
           ret = ret.substring(0,ret.indexOf("+"))+ret.substring(ret.indexOf("+")+1);
        }
        ret += "@usermail.example";
        return ret;
    }


    /**
     * The login is read from the stored phoneNo property and the message is sent through
     * sendRDMSync; the reply reaches onNotify as RDM_RESPONSE and becomes PASSWORD_RESET_STATUS.
     */
    public void resetPassword(String oldpass, String newpass) {
        RDM rdm = new RDM("com.rdes.service.rdm.RDMessageHandler#resetPassword");

        rdm.setRDMProperty("1", "email", PropertiesDatabase.getInstance().getString("phoneNo", null));
        rdm.setRDMProperty("1", "password", newpass);
        rdm.setRDMProperty("1", "old_password", oldpass);

       RDNetworkHandler.getInstance().sendRDMSync(rdm);
    }
    /**
     * mode true appends newsId unless it is already there (the home and detail screens both apply
     * the same bookmark result); false removes every occurrence of it. Nothing is saved when there
     * is no user item.
     */
    public void addBookmarkedNews(String newsId, boolean mode){
        String bookmarkIds = getBookMarkedNews();
        // With no stored list, removing changes nothing and adding starts the list with newsId
        // alone.
        if(bookmarkIds == null || "".equals(bookmarkIds)){
            if(mode){
                bookmarkIds = newsId;
            }
        }
        else if(mode){
            // The duplicate check rereads the stored list through isNewsBookmarked.
            bookmarkIds = isNewsBookmarked(newsId) ? bookmarkIds : bookmarkIds + "," + newsId;
        }else{
            // Rebuilding token by token drops every match without leaving leading or doubled
            // commas; removing 3 from 3,5,3,7 gives 5,7.
            String[] toks = bookmarkIds.split(",");
            bookmarkIds = "";
            for(int i=0; i<toks.length;i++){
                String token = toks[i];
                if(token.equals(newsId)){
                    //do nothing

                }else{
                    if(!"".equals(bookmarkIds))
                        bookmarkIds += ",";
                    bookmarkIds += token;
                }
            }
        }

        RDItem item = getMyUserItem();
        if(item != null){
            // The new list is saved under the same key that getBookMarkedNews reads.
            item.addValue("bookmark_newsIds", bookmarkIds);
        }

    }

    /**
     * Matches whole tokens only, so 12 does not match 123. An empty list splits into a single
     * empty token, which only an empty newsId would match.
     */
    public boolean isNewsBookmarked(String newsId){
        String bookmarkIds = getBookMarkedNews();

        Logger.debug(TAG, "bookmarkedIds = " + bookmarkIds + " :: " + newsId);

        if(bookmarkIds == null)
            return false;
        String[] toks = bookmarkIds.split(",");
        for(int i=0; i<toks.length;i++){
            String token = toks[i];
            if(token.equals(newsId))
                return true;

        }

        return false;
    }

    public RDM getInstallTrackerRDM() {
        return installTrackerRDM;
    }

    /**
     * The message is held until onNotify accepts the next location fix and sends it with those
     * coordinates.
     */
    public void setInstallTrackerRDM(RDM installTrackerRDM) {
        this.installTrackerRDM = installTrackerRDM;
    }
}
