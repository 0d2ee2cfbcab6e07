package com.dralevan.hocalwire.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.dralevan.hocalwire.common.CommonConstants;
import com.dralevan.hocalwire.common.Logger;
import com.dralevan.hocalwire.common.RDAppNavigation;
import com.dralevan.hocalwire.model.EventData;
import com.dralevan.hocalwire.model.RDAssignmentModel;
import com.dralevan.hocalwire.model.RDItem;
import com.dralevan.hocalwire.model.RDNewsModel;
import com.dralevan.hocalwire.model.RDUserModel;
import com.dralevan.hocalwire.network.RDConnectionManager;
import com.dralevan.hocalwire.view.LoginActivity;

import java.util.Date;

/**
 * Helpers shared by the news, comment and assignment screens: the reader's actions on a news item
 * and the texts shown for news and assignments.
 */
public class NewsUtils {
	private static final String TAG = "NewsUtils";

	/**
	 * The values last sent for useful and follow, so the status message can say which way the
	 * toggle went.
	 */
	private static String lastUsefulStatus = "true";
	private static String lastFollowStatus = "true";

	/**
	 * Carries out a reader's action on a news item (or, for REPORT_COMMENT, on a comment item).
	 * Bookmark, useful and follow go to the server through RDNewsModel on a background thread,
	 * since the model sends them synchronously; their results come back as NEWS_*_STATUS events.
	 * Comments and reports open their screens. Sharing is done by the calling screen, which
	 * renders the share card, so here it is only logged.
	 */
	public static void updateFeedUserAction(final Activity activity, final RDItem item, CommonConstants.USER_ACTION_TYPE type) {
		if (activity == null || item == null || type == null) {
			Logger.warn(TAG, "updateFeedUserAction: nothing to act on for " + type);
			return;
		}
		final String itemId = item.getItemId();
		Logger.debug(TAG, "updateFeedUserAction: " + type + " : " + itemId);
		switch (type) {
			case BOOKMARK:
				// Only bookmarking asks for login. Useful and follow are sent whatever the login
				// state.
				if (!RDConnectionManager.getInstance().isLoggedInUser()) {
					showLoginDialog(activity, item, "Please login to bookmark news");
					return;
				}
				// The direction is read from the user model before sending: add when not yet
				// bookmarked, remove otherwise.
				final boolean isAdd = !RDUserModel.getModel().isNewsBookmarked(itemId);
				runInBackground(new Runnable() {
					@Override
					public void run() {
						RDNewsModel.getModel().setUserActionBookmark(itemId, isAdd);
					}
				});
				break;
			case USEFUL:
				// Anything but "true", including a missing value, counts as false, so the first
				// tap sends "true". The item is updated at once, so the screen shows the new state
				// before the server replies.
				final String useful = "true".equals(item.getValueString("useful_status")) ? "false" : "true";
				item.addValue("useful_status", useful);
				lastUsefulStatus = useful;
				runInBackground(new Runnable() {
					@Override
					public void run() {
						RDNewsModel.getModel().setUserActionUseful(itemId, useful);
					}
				});
				break;
			case FOLLOW:
				final String follow = "true".equals(item.getValueString("follow_status")) ? "false" : "true";
				item.addValue("follow_status", follow);
				lastFollowStatus = follow;
				runInBackground(new Runnable() {
					@Override
					public void run() {
						RDNewsModel.getModel().setUserActionFollow(itemId, follow);
					}
				});
				break;
			case COMMENTS:
				RDAppNavigation.openNewsComments(activity, itemId, item.getValueString("heading"));
				break;
			case REPORT:
				RDAppNavigation.openReportnews(activity, itemId);
				break;
			case REPORT_COMMENT:
				// For REPORT_COMMENT the item is a comment. itemId is the comment's id, and newsId
				// names the news item it belongs to.
				RDAppNavigation.openReportComment(activity, itemId, item.getValueString("newsId"));
				break;
			case SHARE:
				Logger.info(TAG, "News shared: " + itemId);
				break;
			default:
				Logger.info(TAG, "No handling for user action " + type);
				break;
		}
	}

	private static void runInBackground(Runnable r) {
		new Thread(r).start();
	}

	/**
	 * Offers the login screen; after login the user comes back to this news item.
	 */
	private static void showLoginDialog(final Activity activity, final RDItem item, String message) {
		CommonUtils.showConfirmDialogue(activity, message, "Login", "Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				Intent intent = new Intent(activity, LoginActivity.class);
				// The login screen reads these extras to come back to the details of this news
				// item.
				intent.putExtra("activity", CommonConstants.SCREEN.NEWS_DETAILS.name());
				intent.putExtra("newsId", item.getItemId());
				activity.startActivity(intent);
			}
		});
	}

	/**
	 * Tells the reader how a bookmark, useful, follow or report request ended ("0" is success).
	 * Every screen listening for the status event calls this with the same event, so the message
	 * is shown once per event; it is a toast, which shows over whichever screen is in front.
	 */
	public static void showUserActionDialog(final Activity activity, String errorCode, EventData data) {
		if (activity == null || data == null) {
			return;
		}
		// Screens may handle the same event on different threads. The lock and the marker in the
		// event's props make only the first caller go on. The marker is set even for events the
		// switch below ignores.
		synchronized (data) {
			if (data.getProps("userActionMessageShown") != null) {
				return;
			}
			data.setProps("userActionMessageShown", "true");
		}
		// Only the text "0" is success. Null or any other code is failure.
		boolean ok = "0".equals(errorCode);
		final String message;
		switch (data.getEventName()) {
			case NEWS_BOOKMARK_STATUS:
				if (ok) {
					message = "true".equals(data.getProps("isAdd")) ? "News bookmarked" : "Bookmark removed";
				} else {
					message = "Could not update the bookmark. Please try again.";
				}
				break;
			case NEWS_USEFUL_STATUS:
				if (ok) {
					message = "true".equals(lastUsefulStatus) ? "Thank you. You marked this news as useful." : "This news is no longer marked as useful.";
				} else {
					message = "Could not mark this news as useful. Please try again.";
				}
				break;
			case NEWS_FOLLOW_STATUS:
				if (ok) {
					message = "true".equals(lastFollowStatus) ? "You are now following this news." : "You stopped following this news.";
				} else {
					message = "Could not follow this news. Please try again.";
				}
				break;
			case NEWS_REPORT_STATUS:
				message = ok ? "Thank you. This news has been reported." : "Could not report this news. Please try again.";
				break;
			default:
				return;
		}
		Logger.debug(TAG, "showUserActionDialog: " + data.getEventName() + " : " + errorCode);
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The application context is used, so the toast does not hold on to the activity.
				Toast.makeText(activity.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * @return the label of the bookmark button for this news item
	 */
	public static String getBookmarkTitle(String newsId) {
		return RDUserModel.getModel().isNewsBookmarked(newsId) ? "Remove Bookmark" : "Bookmark";
	}

	/**
	 * @return when the news happened, from its local "yyyy-MM-dd HH:mm:ss" date: "Just now",
	 *         "5 min ago", "Today, 04:30 PM", "Yesterday, 04:30 PM" or "05 Mar 2017"; "" when
	 *         the date cannot be read
	 */
	public static String getNewsDateString(String localDate) {
		Date date = DateTimeUtil.getDateFromString(localDate);
		if (date == null) {
			return "";
		}
		long diff = System.currentTimeMillis() - date.getTime();
		// A future date (diff < 0) skips "Just now" and "min ago" and falls to the day checks. A
		// later time today then reads "Today, ...".
		if (diff >= 0 && diff < 60 * 1000) {
			return "Just now";
		}
		if (diff >= 0 && diff < 60 * 60 * 1000) {
			// Whole minutes, truncated: 59 min 59 s gives "59 min ago".
			return (diff / (60 * 1000)) + " min ago";
		}
		int days = DateTimeUtil.getPastDayForTime(date.getTime());
		if (days == 0) {
			return "Today, " + DateTimeUtil.getDisplayTime(date);
		} else if (days == 1) {
			return "Yesterday, " + DateTimeUtil.getDisplayTime(date);
		}
		// Reached for two or more days back, and for any later day (negative days).
		return DateTimeUtil.getDisplayDate(date);
	}

	/**
	 * @return the story text led by its place, e.g. "Pune: Roads closed ..."
	 */
	public static String getNewsDescriptionString(String description, String location) {
		if (description == null) {
			description = "";
		}
		if (CommonUtils.isValidString(location)) {
			return location + ": " + description;
		}
		return description;
	}

	/**
	 * @return source and time of the news, e.g. "Daily Post | 5 min ago"; "" when neither is known
	 */
	public static String getNewsSourceDateString(String source, String localDate) {
		String time = getNewsDateString(localDate);
		boolean hasSource = CommonUtils.isValidString(source);
		if (hasSource && CommonUtils.isValidString(time)) {
			return source + " | " + time;
		}
		return hasSource ? source : time;
	}

	/**
	 * @return the label for a finished assignment's user_state, "" when it has none
	 */
	public static String getAssignmentStateString(String state) {
		if (state == null) {
			return "";
		}
		// Matches enum names exactly, case included. Finished states are tested before the
		// in-progress and new helpers.
		if (state.equals(RDAssignmentModel.ASSIGNMENT_STATES.COMPLETED.name())) {
			return "Completed";
		} else if (state.equals(RDAssignmentModel.ASSIGNMENT_STATES.PUBLISHED.name())) {
			return "Published";
		} else if (state.equals(RDAssignmentModel.ASSIGNMENT_STATES.REJECTED.name())) {
			return "Rejected";
		} else if (state.equals(RDAssignmentModel.ASSIGNMENT_STATES.REVIEW_REJECTED.name())) {
			return "Rejected after review";
		} else if (state.equals(RDAssignmentModel.ASSIGNMENT_STATES.EXPIRED.name())) {
			return "Expired";
		} else if (state.equals(RDAssignmentModel.ASSIGNMENT_STATES.CANCELLED.name())) {
			return "Cancelled";
		} else if (RDAssignmentModel.isInProgressAssignment(state)) {
			return "In Progress";
		} else if (RDAssignmentModel.isNewAssignment(state)) {
			return "New";
		}
		return "";
	}

	/**
	 * @return the colour ("#rrggbb") of a finished assignment's state label, or null for none
	 */
	public static String getColorCode(String state) {
		if (state == null) {
			return null;
		}
		if (state.equals(RDAssignmentModel.ASSIGNMENT_STATES.COMPLETED.name())
				|| state.equals(RDAssignmentModel.ASSIGNMENT_STATES.PUBLISHED.name())) {
			return "#2E7D32";
		} else if (state.equals(RDAssignmentModel.ASSIGNMENT_STATES.REJECTED.name())
				|| state.equals(RDAssignmentModel.ASSIGNMENT_STATES.REVIEW_REJECTED.name())
				|| state.equals(RDAssignmentModel.ASSIGNMENT_STATES.CANCELLED.name())) {
			return "#C62828";
		} else if (state.equals(RDAssignmentModel.ASSIGNMENT_STATES.EXPIRED.name())) {
			return "#757575";
		}
		return null;
	}

	/**
	 * Reads the assignment's end (date_end, which RDAssignmentModel works out from date_start and
	 * duration). The short form for list rows gives the day, or the time when it ends today; the
	 * long form gives both.
	 *
	 * @return e.g. "Expires on 05 Mar 2017" or "Expired on 05 Mar 2017, 04:30 PM"; "" when unknown
	 */
	public static String getAssignmentDate(RDItem item, boolean isShort) {
		if (item == null) {
			return "";
		}
		Date end = DateTimeUtil.getDateFromString(item.getValueString("date_end"));
		if (end == null) {
			return "";
		}
		// An end exactly at the current millisecond still reads "Expires".
		String prefix = end.getTime() < System.currentTimeMillis() ? "Expired " : "Expires ";
		if (!isShort) {
			return prefix + "on " + DateTimeUtil.getDisplayDate(end) + ", " + DateTimeUtil.getDisplayTime(end);
		}
		// An end today, past or not, shows only the time; any other day shows only the date.
		if (DateTimeUtil.getPastDayForTime(end.getTime()) == 0) {
			return prefix + "today, " + DateTimeUtil.getDisplayTime(end);
		}
		return prefix + "on " + DateTimeUtil.getDisplayDate(end);
	}

	/**
	 * @return the reward as "Rs. 500"; "" when there is no positive amount
	 */
	public static String getAssignmentRewardAmount(String amount) {
		Double value = CommonUtils.getDouble(amount);
		if (value == null || value <= 0) {
			return "";
		}
		// Whole amounts drop the decimals: "500.0" gives "Rs. 500". Others keep the caller's text,
		// trimmed: " 99.50" gives "Rs. 99.50".
		if (value == Math.floor(value)) {
			return "Rs. " + value.longValue();
		}
		return "Rs. " + amount.trim();
	}

	/**
	 * @return the distance from the user's stored position to the item's point, e.g. "12.3 Km
	 *         away"; "" when either position is unknown
	 */
	public static String getDistanceFromMe(RDItem item, RDItem myUserItem) {
		if (item == null || myUserItem == null) {
			return "";
		}
		String distance = CommonUtils.getDistanceStringBetweenPoints(myUserItem.getValueDouble("point_lat"),
				myUserItem.getValueDouble("point_long"), item.getValueDouble("point_lat"), item.getValueDouble("point_long"));
		return distance == null ? "" : distance + " away";
	}

	/**
	 * @return the checklist input type named by a checklist row's input_type; TEXT for unknown names
	 */
	public static CommonConstants.INPUT_TYPE getInputType(String type) {
		if (type != null) {
			for (CommonConstants.INPUT_TYPE t : CommonConstants.INPUT_TYPE.values()) {
				// input_type matches case-insensitively after trimming. Unmatched or null falls
				// through to TEXT.
				if (t.name().equalsIgnoreCase(type.trim())) {
					return t;
				}
			}
		}
		return CommonConstants.INPUT_TYPE.TEXT;
	}
}
