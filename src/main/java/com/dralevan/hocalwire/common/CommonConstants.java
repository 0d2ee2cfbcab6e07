/*
 * Holds the app's shared constants: remote call names written as a handler class, a hash and a
 * method, plain update tokens, image-kind codes, and enums for events, permissions, screens,
 * dialogs, uploads, tabs and payments. It has only static members and no behavior, so other code
 * reads these values to name calls, events and states.
 */
package com.dralevan.hocalwire.common;

/**
 * This is a common class to declare all the constant parameters which are required to read data
 * from backend including RDM
 *
 */
public class CommonConstants {

	// specify all general constant values here
	public static final String DEVICE_TYPE = "android";
	/**
	 * Call names follow the pattern handler class, "#", method name, with
	 * com.rdes.service.rdm.RDMessageHandler or com.rdes.engine.news.RDNewsEngine as the class; the
	 * string value, not the Java name, is what identifies the call.
	 */
	public static final String EVENT_LOGIN = "com.rdes.service.rdm.RDMessageHandler#login";
	public static final String EVENT_LOGOUT = "com.rdes.service.rdm.RDMessageHandler#logout";
	public static final String EVENT_REGISTER = "com.rdes.service.rdm.RDMessageHandler#registerAsJournalist";
	public static final String EVENT_LOGIN_ANONYMOUS = "com.rdes.service.rdm.RDMessageHandler#anonymousLogin";
	public static final String EVENT_GENERATE_OTP = "com.rdes.service.rdm.RDMessageHandler#generateValidationCode";
	public static final String EVENT_VALIDATE_OTP = "com.rdes.service.rdm.RDMessageHandler#validateOTP";
	public static final String EVENT_VALIDATE_PHONE = "com.rdes.service.rdm.RDMessageHandler#validatePhone";
	public static final String EVENT_VALIDATE_EMAIL = "com.rdes.service.rdm.RDMessageHandler#validateEmail";
	public static final String EVENT_REMOVE_AVATAR = "com.rdes.service.rdm.RDMessageHandler#removeImage";
	/**
	 * Same string as UPDATE_USER_PROPS; both name the updateUser method.
	 */
	public static final String EVENT_UPDATE_DUTY_STATUS = "com.rdes.service.rdm.RDMessageHandler#updateUser";
	public static final String GET_NEWS_FEED = "com.rdes.engine.news.RDNewsEngine#getNewsFeed";
	public static final String GET_NEWS = "com.rdes.engine.news.RDNewsEngine#getNewsWebsite";
	public static final String GET_SIMILAR_NEWS= "com.rdes.engine.news.RDNewsEngine#getSimilarNews";
	public static final String UPDATE_USER_SETTINGS = "com.rdes.service.rdm.RDMessageHandler#changeUserSettings";
	public static final String UPDATE_USER_PASSWORD = "com.rdes.service.rdm.RDMessageHandler#resetPassword";
	public static final String UPDATE_USER_PROPS = "com.rdes.service.rdm.RDMessageHandler#updateUser";
	public static final String UPDATE_USER_LOCATION = "com.rdes.engine.news.RDNewsEngine#updateLocation";
	public static final String UPDATE_REFERRAL_DETAILS = "com.rdes.service.rdm.RDMessageHandler#updateReferralDetails";
	/**
	 * Plain tokens without a handler prefix, unlike the call names around them; each of these
	 * three equals its own Java name.
	 */
	public static final String UPDATE_NEWS_CHANGE = "UPDATE_NEWS_CHANGE";
	public static final String UPDATE_USER_ORG = "UPDATE_USER_ORG";
	public static final String UPDATE_USER = "UPDATE_USER";
	public static final String GET_CATEGORY = "com.rdes.engine.news.RDNewsEngine#getNewsCategories";
	public static final String GET_FAQ = "com.rdes.service.rdm.RDMessageHandler#getAllFaqs";
	/**
	 * GET_TAG and GET_TAGS hold the same string, so either names the getTags call.
	 */
	public static final String GET_TAG = "com.rdes.engine.news.RDNewsEngine#getTags";
	public static final String GET_TAGS = "com.rdes.engine.news.RDNewsEngine#getTags";
	/**
	 * Equal to ADD_NEWS_CHANGE; both name addNewsChange.
	 */
	public static final String GET_CHANGES = "com.rdes.engine.news.RDNewsEngine#addNewsChange";
	public static final String GET_NEWS_CHANGES = "com.rdes.engine.news.RDNewsEngine#getNewsChanges";
	public static final String GET_CONNECTIONS = "com.rdes.service.rdm.RDMessageHandler#getConnections";
	/**
	 * A ":response" suffix after a call name gives a distinct string tied to that call; the same
	 * form is used for addNewsComment and updateNewsComment below.
	 */
	public static final String GET_CONNECTIONS_RESPONSE = "com.rdes.service.rdm.RDMessageHandler#getConnections:response";
	public static final String GET_NEWS_ASSIGNMENT = "com.rdes.engine.news.RDNewsEngine#getAssignments";
	public static final String GET_NEWS_ASSIGNMENT_BY_ID = "com.rdes.engine.news.RDNewsEngine#getAssignmentById";
	public static final String SUBMIT_NEWS_FEED = "com.rdes.engine.news.RDNewsEngine#submitNewsFeed";
	public static final String CREATE_NEWS_FEED = "com.rdes.engine.news.RDNewsEngine#createNewsFeeds";
	public static final String RESUBMIT_FEED = "com.rdes.engine.news.RDNewsEngine#resubmitFeed";
	public static final String ADD_NEWS_CHANGE = "com.rdes.engine.news.RDNewsEngine#addNewsChange";
	public static final String ADD_COMMENTS = "com.rdes.engine.news.RDNewsEngine#addNewsComment";
	public static final String ADD_COMMENTS_RESPONSE = "com.rdes.engine.news.RDNewsEngine#addNewsComment:response";
	public static final String UPDATE_COMMENT_STATE = "com.rdes.engine.news.RDNewsEngine#updateNewsComment";
	public static final String UPDATE_COMMENT_STATE_RESPONSE = "com.rdes.engine.news.RDNewsEngine#updateNewsComment:response";
	public static final String REPORT_NEWS_COMMENT = "com.rdes.engine.news.RDNewsEngine#reportNewsComment";
	public static final String UPDATE_NEWS_FEED_STATE = "com.rdes.engine.news.RDNewsEngine#updateNewsFeedState";
	public static final String UPDATE_NEWS_STATE = "com.rdes.engine.news.RDNewsEngine#updateNewsState";
	public static final String DELETE_NEWS_FEED = "com.rdes.engine.news.RDNewsEngine#deletenNewsFeed";
	/**
	 * The value is "UPDATE_ASSIGNMENT", not the constant's own name, so the string and the Java
	 * name differ here.
	 */
	public static final String UPDATE_NEWS_ASSIGNMENT = "UPDATE_ASSIGNMENT";
	public static final String GET_COMMENTS = "com.rdes.engine.news.RDNewsEngine#getNewsComments";
	/**
	 * Folder name only, with no path separator.
	 */
	public static final String LOCAL_DOWNLOAD_FOLDER = "hocalwire";
	public static final String GET_PAYMENTS = "com.rdes.service.rdm.RDMessageHandler#getUserPayments";
	public static final String GET_FEED_PAYMENTS = "com.rdes.service.rdm.RDMessageHandler#getFeedPayments";
	public static final String UPDATE_CHECKLIST_ANSWER = "com.rdes.engine.news.RDNewsEngine#updateChecklistAnswer";
	public static final String UPDATE_LIVE_STREAMING = "com.rdes.service.rdm.RDMessageHandler#startLiveStreaming";
	public static final String UPDATE_LIVE_STREAMING_STATUS = "com.rdes.service.rdm.RDMessageHandler#updateLiveReporting";
	public static final String SUBSCRIBE_ASSIGNMENT ="com.rdes.engine.news.RDNewsEngine#subscribeForAssignment";
	public static final String UPDATE_ASSIGNMENT_STATE = "com.rdes.engine.news.RDNewsEngine#updateAssignmentState";



	/**
	 * Token equal to its own name, with no handler prefix.
	 */
	public static final String BROADCAST_INFORMATION_MESSAGE = "BROADCAST_INFORMATION_MESSAGE";
	/**
	 * Fixed upper-case prefix with no trailing separator.
	 */
	public static final String NON_LOGGED_SESSION_ID_PREFIX = "RDANDROIDHOCAL";
	/**
	 * SEND_GCM_REG_ID and RDM_UPDATE_GCM are the same updateGCMCode call name under two Java
	 * names.
	 */
	public static final String SEND_GCM_REG_ID = "com.rdes.service.rdm.RDMessageHandler#updateGCMCode";
	public static final String RDM_UPDATE_GCM = "com.rdes.service.rdm.RDMessageHandler#updateGCMCode";
	public static final String RDM_UPDATE_GCM_NOTIFICATION = "com.rdes.service.rdm.RDMessageHandler#updateGCMNotification";
	/**
	 * Image-kind codes are boxed Integers with fixed, non-contiguous values (1, 7, 8, 9, 11); each
	 * is distinct, so a new kind needs a value not already in this set.
	 */
	public static final Integer IMAGE_TYPE_NEWS = 7;
	public static final Integer IMAGE_TYPE_COMMENTS = 8;
	public static final Integer IMAGE_TYPE_ADD_DETAILS = 9;
	public static final Integer IMAGE_TYPE_CHECKLIST = 11;
	public static final Integer IMAGE_TYPE_AVATAR = 1;
	
	/**
	 * Plain update tokens; UPDATE_CATEGORY holds "UPDATE_NEWS_CATEGORY" and UPDATE_COMMENTS holds
	 * "UPDATE_NEWS_COMMENT", so for those two the value differs from the Java name.
	 */
	public static final String UPDATE_NEWS = "UPDATE_NEWS";
	public static final String UPDATE_NEWS_FEED = "UPDATE_NEWS_FEED";
	public static final String UPDATE_TAG = "UPDATE_TAG";
	public static final String UPDATE_CATEGORY = "UPDATE_NEWS_CATEGORY";
	public static final String UPDATE_LINKED_CHECKLIST = "UPDATE_LINKED_CHECKLIST";
	public static final String UPDATE_COMMENTS = "UPDATE_NEWS_COMMENT";
	public static final String UPDATE_FAQ = "UPDATE_FAQ";
	public static final String UPDATE_PLACE = "UPDATE_PLACE";
	public static final String UPDATE_PAYMENT = "UPDATE_PAYMENT";
	public static final String UPDATE_SIMILAR_NEWS = "UPDATE_SIMILAR_NEWS";
	/**
	 * A call name with the RDNewsEngine prefix, placed among the plain tokens.
	 */
	public static final String GET_LINKED_CHECKLIST = "com.rdes.engine.news.RDNewsEngine#getLinkedChecklist";
	
	/**
	 * ordinal() and compareTo follow declaration order, so inserting a constant in the middle
	 * shifts every later ordinal, while adding at the end keeps existing ones; renaming changes
	 * what name() and valueOf() use.
	 */
	public static enum ALL_EVENTS {
		MODEL_ADD,
		MODEL_ADD_MULTIPLE,
		MODEL_REMOVE,
		MODEL_UPDATE,
		MODEL_CLEAR,
		MODEL_RELOAD,
		MODEL_CHANGE,
		RDM_RECEIVED,
		PROPERTY_CHANGE,
		LOGIN_SUCCESS,
		RDM_RESPONSE,
		CAT_ADDRESS_UPDATED,
		CAT_LOCALITY_UPDATED,
		CAT_LOCATION_UPDATED,
		CAT_UPDATED,
		PICK_PLACE_ADDRESS_UPDATED,
		PICK_PLACE_LOCATION_UPDATED,
		/**
		 * Feed events come in add, update and delete groups for the pending, submitted and
		 * reviewed states, the same three names as TAB_FEEDS; UPDATE_ALL_FEED_VIEWS names no
		 * state.
		 */
		UPDATE_ALL_FEED_VIEWS,
		UPDATE_PENDING_FEED,
		ADD_PENDING_FEED,
		ADD_SUBMITTED_FEED,
		UPDATE_SUBMITTED_FEED,
		ADD_REVIEWED_FEED,
		UPDATE_REVIEWED_FEED,
		DELETE_PENDING_FEED,
		DELETE_SUBMITTED_FEED,
		DELETE_REVIEWED_FEED,
		/**
		 * Assignment events follow that layout for new, in-progress, completed and common-board
		 * assignments; TAB_ASSIGNMENTS has only the first three.
		 */
		UPDATE_ALL_ASSIGNMENT_VIEWS,
		ADD_NEW_ASSIGNMENT,
		ADD_IN_PROGRESS_ASSIGNMENT,
		ADD_COMPLETED_ASSIGNMENT,
		ADD_COMMONBOARD_ASSIGNMENT,
		UPDATE_NEW_ASSIGNMENT,
		UPDATE_IN_PROGRESS_ASSIGNMENT,
		UPDATE_COMPLETED_ASSIGNMENT,
		UPDATE_COMMONBOARD_ASSIGNMENT,
		DELETE_NEW_ASSIGNMENT,
		DELETE_IN_PROGRESS_ASSIGNMENT,
		DELETE_COMPLETED_ASSIGNMENT,
		DELETE_COMMONBOARD_ASSIGNMENT,
		SIMILAR_NEWS_FETCHED,
		NEWS_CHANGES_FETCHED,
		VIDEO_RECORD_FINISHED,
		IMAGE_CAPTURED_FINISHED,
		FILE_SELECTION_FINISHED,
		AUDIO_RECORD_FINISHED,
		MODEL_READY,
		PERSISTENCE_RETRIEVED,
		AVATAR_CHANGED,
		USER_UPDATED,
		FEED_COUNT_CHANGED,
		ASSIGNMENT_COUNT_CHANGED,
		OTP_RECEIVED,
		CONNECTION_FAILURE,
		NEWS_PAGE_CHANGE,
		NEWS_SHOW_LOADER,
		NEWS_NO_INTERNET,
		NEWS_SET_PAGER_CURRENT_ITEM,
		NEWS_HIDE_LOADER,
		CONNECTION_STATE_CHANGE,
		APP_GONE_FOREGROUND,
		APP_GONE_BACKGROUND,
		SHOW_DIALOG,
		/**
		 * An enum constant separate from the String constant UPDATE_FAQ; the two have different
		 * types and never compare equal.
		 */
		UPDATE_FAQ,
		CURRENT_LOCATION_CHANGED,
		DIALOG_BTN_CLICKED1,
		DIALOG_BTN_CLICKED2,
		SELECTED_CHANNELS_UPDATE,
		ADD_COMMENT_STATUS,
		REPORT_COMMENT_STATUS,
		NEWS_REPORT_STATUS,
		NEWS_USEFUL_STATUS,
		NEWS_FOLLOW_STATUS,
		NEWS_BOOKMARK_STATUS,
		DELETE_COMMENT_STATUS,
		LOAD_COMMENT_STATUS,
		PAYMENT_UPDATED,
		LOADING_BOOKMARKED_NEWS,
		LOCATION_SETTINGS_CHANGED,
		PASSWORD_RESET_STATUS,
		ASSIGNMENT_UPDATED,
		ASSIGNMENT_UPDATE_FAILED,
		UPDATE_ASSIGNMENT_MARKERS,
		USER_ORG_UPDATED,
		USER_BLOCKED
	}

	/**
	 * Six constants whose names match the short names in android.Manifest.permission; the enum
	 * itself holds no permission string.
	 */
	public static enum PERMISSIONS {
		CAMERA,
		ACCESS_FINE_LOCATION,
		ACCESS_COARSE_LOCATION,
		WRITE_EXTERNAL_STORAGE,
		ACCESS_NETWORK_STATE,
		RECORD_AUDIO
	}

	public static enum SCREEN {
		STORY,
		FILTER,
		MENU,
		DASHBOARD,
		FEEDS,
		CREATE_FEED,
		FEED_DETAILS,
		NEWS_DETAILS,
		ASSIGNMENT,
		ASSIGNMENT_DETAILS,
		COMMENTS,
		ADD_DETAILS,
		COMMON_BOARD,
		PAYMENT_DETAILS
	}

	/**
	 * Like DIALOG_TYPE and DIALOG_ACTION below, these constants carry no values, so only name()
	 * and ordinal() identify them.
	 */
	public static enum GCM_TYPE {
		DIALOG,
		URL,
		NONE,
		SCREEN,
		GENERIC
	}

	public static enum DIALOG_ACTION {
		BECOME_JOURNALIST,
		CREATE_STORY,
		COMPLETE_PROFILE,
		OPEN_ASSIGNMENT
	}

	public static enum DIALOG_TYPE {
		INFO,
		EXT_URL,
		ACTION
	}

	public static enum NEWS_TYPE {
		NEWS, FEED, ASSIGNMENT
	}

	public static enum USER_ACTION_TYPE {
		BOOKMARK,
		SHARE,
		USEFUL,
		REPORT,
		REPORT_COMMENT,
		FOLLOW,
		COMMENTS,
		ADD_MORE
	}

	public static enum UPLOAD_TYPE {
		CAMERA_IMAGE,
		CAMERA_VIDEO,
		FILE,
		AUDIO,
		IMAGE
	}


	public static enum INPUT_TYPE {
		TEXT,
		CHECKBOX,
		DATE,
		LOCATION,
		IMAGE,
		BOOLEAN
	}


	/**
	 * Three tabs each; declaration order gives ordinals 0, 1 and 2, so IN_PROGRESS and SUBMITTED
	 * are both 1.
	 */
	public static enum TAB_ASSIGNMENTS {
		NEW, IN_PROGRESS, COMPLETED
	}

	public static enum TAB_FEEDS {
		PENDING, SUBMITTED, REVIEWED
	}

	public static enum PAYMENT_TYPE {
		FEEDS, ASSIGNMENTS, REFERRER_INSTALL, REFERRER_STORY
	}

	public static enum PAYMENT_STATUS {
		PENDING, APPROVED, PAID
	}

	/**
	 * Two letters plus an underscore, three characters in all.
	 */
	public static final String YOUTUBE_MEDIA_ID_PREFIX = "yt_";

	/**
	 * -5000 lies outside the range Integer.valueOf caches, so two boxed copies need equals, not
	 * ==, to compare by value.
	 */
	public static final Integer ERROR_CODE_RDM_FAILED = -5000;
}
