package com.dralevan.hocalwire.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.PageTransformer;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;

import com.dralevan.hocalwire.R;
import com.dralevan.hocalwire.common.CommonConstants;
import com.dralevan.hocalwire.common.Logger;
import com.dralevan.hocalwire.common.RDAppManager;
import com.dralevan.hocalwire.common.RDAppNavigation;
import com.dralevan.hocalwire.gallery.GalleryItem;
import com.dralevan.hocalwire.model.EventData;
import com.dralevan.hocalwire.model.RDBaseModel;
import com.dralevan.hocalwire.model.RDItem;
import com.dralevan.hocalwire.model.RDUserModel;
import com.dralevan.hocalwire.network.RDConnectionManager;
import com.dralevan.hocalwire.rdm.RDM;
import com.dralevan.hocalwire.view.AssignmentActivity;
import com.dralevan.hocalwire.view.CreateFeedActivity;
import com.dralevan.hocalwire.view.GalleryActivity;
import com.dralevan.hocalwire.view.LoginActivity;
import com.dralevan.hocalwire.view.ProfileEditActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class acts as helper class for common functionality
 *
 */
@SuppressLint("NewApi")
public class CommonUtils {
	private static final String TAG = "CommonUtils";

	private static Timer shareFileDeleteTimer = new Timer();
	private static Timer becomeJournalistTimer = null;
	private static AlertDialog alertDialog = null;
	
	/**
	 * returns integer value from string
	 * 
	 * @param val - value as string
	 * @return integer - value as integer
	 */
	public static Integer getInteger(String val) {
		// Returns null instead of throwing for null or text that is not a number; the same holds
		// for getDouble and getLong.
		Integer integer = null;
		try {
			integer = Integer.parseInt(val);
		} catch (Exception e) {
		}
		return integer;
	}

	public static Boolean getBoolean(String val) {
		Boolean b = null;
		try {
			// parseBoolean never throws and yields true only for "true" in any case, so this never
			// returns null; null or any other text gives false.
			b = Boolean.parseBoolean(val);
		} catch (Exception e) {
		}
		return b;
	}

	public static Double getDouble(String val) {
		Double d = null;
		try {
			d = Double.parseDouble(val);
		} catch (Exception e) {
		}
		return d;
	}

	public static Long getLong(String val) {
		Long l = null;
		try {
			l = Long.parseLong(val);
		} catch (Exception e) {
		}
		return l;
	}

	/**
	 * @param val - object to be validated
	 *
	 * @return boolean - result is true if the object is not null/empty/"null", false otherwise
	 *
	 */
	public static boolean isValidString(String val) {
		// The text "null" counts as invalid along with null and "", so values that were written
		// out as text still read as missing.
		return (val != null && !"".equals(val) && !"null".equals(val));
	}

	/**
	 * This method sets the image in user view
	 *
	 * @param activity - activity should be not be null and should hold reference to current activity
	 * @param view - view which will be drawn on screen
	 * @param url - url for the image
	 */
	public static void setImageInView(final Activity activity, final ImageView view,
			final String url) {
		System.gc();
		// A null url shows the built-in avatar image.
		if (url == null) {
			final Bitmap icon = BitmapFactory.decodeResource(activity.getResources(),
					R.drawable.avatar);
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					view.setImageBitmap(icon);
				}
			});
		} else {
			try {
				// Remote images come from the loader's disc cache when present, else are
				// downloaded and cached on disc; other values are treated as local file paths.
				if (isExternalURL(url)) {
					Logger.debug(TAG, "setImageInView : url = " + url);
					ImageLoader instance = ImageLoader.getInstance();
					File file = instance.getDiscCache().get(url);

					if (!file.exists()) {
						DisplayImageOptions options = new DisplayImageOptions.Builder()
								.cacheOnDisc().imageScaleType(ImageScaleType.IN_SAMPLE_INT)
								.build();
						ImageLoader.getInstance().displayImage(url, view, options);
					} else {
						view.setImageURI(Uri.parse(file.getAbsolutePath()));
					}
				} else {
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inPreferredConfig = Bitmap.Config.RGB_565;
					// RGB_565 takes half the memory of ARGB_8888 but drops transparency.
					final Bitmap bitmap = BitmapFactory.decodeFile(url, options);

					if (bitmap != null) {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Local images are scaled to 300 px wide, keeping the aspect
								// ratio, e.g. 1200x900 becomes 300x225.
								Double width = 300.0;
								Float ratio = new Float(bitmap.getHeight())
										/ new Float(bitmap.getWidth());
								Double height = width * ratio;
								Logger.debug(TAG,
										"WIdth = " + width.intValue() + " : " + height.intValue() + " : "
												+ (bitmap.getHeight()) + " : " + (bitmap.getWidth()) + ": " + ratio);
								Bitmap scaled = Bitmap.createScaledBitmap(bitmap,
										width.intValue(), height.intValue(), true);
								view.setImageBitmap(scaled);
								// The decoded bitmap is recycled once a scaled copy is made, so
								// it must not be used after this; one already 300 px wide is
								// returned by the scaler itself and is kept.
								if (scaled != bitmap) {
									bitmap.recycle();
								}
							}
						});
					}
				}
			} catch (Exception e) {
				Logger.error("Unable to download image", e);
			}

		}
	}
	
	/**
	 * @param urlString - url to be converted to bitmap
	 *
	 * @return Bitmap - Bitmap associated with provided url 
	 *
	 */
	public static Bitmap getBitmapFromURL(String urlString) {
		Bitmap bitmap = null;
		try {
			Logger.info(TAG, "Getting bitmap for url" + urlString);
			bitmap = getBitmapFromURL(new URL(urlString));
		} catch (Exception e) {
			
		}
		return bitmap;
	}
	
	/**
	 * @param url - the url to be converted to bitmap
	 *
	 * @return bitmap - bitmap associated with provided url
	 *
	 */
	public static Bitmap getBitmapFromURL(URL url) {
		Bitmap bitmap = null;

		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) url.openConnection();
			// setDefaultUseCaches sets the default for connections made later, not for this one.
			connection.setDefaultUseCaches(true);
			connection.connect();
			InputStream input = connection.getInputStream();
			// The return value is unused; this line only fails if input is null, which the catch
			// absorbs.
			input.getClass().toString();
			bitmap = BitmapFactory.decodeStream(input);
		} catch (Exception e) {
			Logger.error("Exception in getting bitmap", e);
		} finally {
			if (connection != null)
				connection.disconnect();
		}
		return bitmap;
	}

	/**
	 *  @param  in - input stream for view
	 *
	 * @return bitmap
	 *
	 * @see  Bitmap
	 */
	public static Bitmap getBitmapFromInputStream(InputStream in) {
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeStream(in);
		} catch (Exception e) {
		}
		return bitmap;
	}
	
	/**
	 * @see Intent
	 *
	 * @param currentActivity - this activity should be not be null and should hold reference to
	 *
	 * @param heading - heading
	 *
	 * @param message - message
	 *
	 */
	public static void shareOnOtherApps(Activity currentActivity, String heading, String message) {
		Logger.debug(TAG, "shareOnOtherApps : " + heading + ": " + message);
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_TEXT, message);
		sendIntent.setType("text/plain");
		currentActivity.startActivity(Intent.createChooser(sendIntent, heading));
	}

	/**
	 * This method opens email app so that user can send the email
	 * 
	 * @param activity - this activity should be not be null and should hold
	 *            reference to the current activity
	 * 
	 * @param to - to address
	 * @param subject - email subject
	 * @param body - email body
	 */
	public static void openEmailClient(Activity activity, String to, String subject, String body) {
		StringBuilder builder = new StringBuilder("mailto:" + Uri.encode(to));
		if (subject != null) {
			// The body is added only when a subject is present.
			builder.append("?subject=" + Uri.encode(subject));
			if (body != null) {
				builder.append("&body=" + Uri.encode(body));
			}
		}
		String uri = builder.toString();
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(uri));
		activity.startActivity(intent);
	}

	/**
	 * @param  v - View
	 *
	 * @return bitmap
	 *
	 * @see View
	 * @see Bitmap
	 */
	public static Bitmap getViewBitmap(View v) {
		System.gc();
		v.clearFocus();
		v.setPressed(false);

		// The view's caching flag and background colour are saved so they can be restored at the
		// end.
		boolean willNotCache = v.willNotCacheDrawing();
		v.setWillNotCacheDrawing(false);

		// Reset the drawing cache background color to fully transparent
		// for the duration of this operation
		int color = v.getDrawingCacheBackgroundColor();
		v.setDrawingCacheBackgroundColor(Color.TRANSPARENT);

		// An existing cache drawn with a non-transparent background is dropped so it is rebuilt
		// with the transparent one.
		if (color != Color.TRANSPARENT) {

			v.destroyDrawingCache();
		}
		v.buildDrawingCache();
		Bitmap cacheBitmap = v.getDrawingCache();
		// When the cache cannot be built, the view's cache flag and colour stay changed, because
		// this early return skips the restore below.
		if (cacheBitmap == null) {
			Log.e(TAG, "failed getViewBitmap(" + v + ")", new RuntimeException());
			return null;
		}

		// The cache bitmap is copied before destroyDrawingCache frees it.
		Bitmap bitmap = Bitmap.createBitmap(cacheBitmap);

		v.destroyDrawingCache();
		v.setWillNotCacheDrawing(willNotCache);
		v.setDrawingCacheBackgroundColor(color);

		return bitmap;
	}
	

	/**
	 * @param bitmap - bitmap to be converted to image
	 * @param fileName - name of the image
	 *
	 * @return absolutePath - path as string from bitmap
	 *
	 * @see Bitmap
	 * @see File
	 */
	public static String getImageFromBitmap(Bitmap bitmap, String fileName) {
		String absolutePath;
		try {
			File root = Environment.getExternalStorageDirectory();
			// Images are written to a "hocalwire" folder at the root of external storage, made if
			// missing, and need storage write permission.
			String dirPath = root.getAbsolutePath() + "/hocalwire";
			File dir = new File(dirPath);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			File file = new File(dirPath, fileName);

			OutputStream fOut = new FileOutputStream(file);
			// JPEG quality is fixed at 85; the bitmap is recycled after writing, so it cannot be
			// used again.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 85, fOut);
			fOut.flush();
			fOut.close();
			bitmap.recycle();
			absolutePath = file.getAbsolutePath();
		} catch (Exception e) {
			Logger.error(e);
			absolutePath = null;
		}
		return absolutePath;
	}
	
	/**
	 * @param currentActivity - shared contents, activity must not be null and 
	 * must hold reference to the current activity
	 * @param heading - shared contents, heading
	 * @param message - shared contents, message
	 * @param imageBitmap - shared contents, imageBitmap
	 *
	 * @see Intent
	 * @see Uri
	 * @see File
	 */
	@SuppressWarnings({ "ResultOfMethodCallIgnored" })
	public static void shareMultipleContentOnOtherApps(Activity currentActivity, String heading,
			String message, Bitmap imageBitmap) {
		Logger.debug(TAG, "share image bitmap = " + imageBitmap);
		if (imageBitmap == null) {
			shareOnOtherApps(currentActivity, heading, message);
		} else {
			// Every share writes to the same file name, so a new share overwrites the previous
			// image, which is deleted 60 seconds later.
			String imageName = "hocal_news_share.jpg";
			// getImageFromBitmap recycles the bitmap, so the caller must not use imageBitmap after
			// this call; a failed write gives null, and the text is shared alone.
			String file = getImageFromBitmap(imageBitmap, imageName);
			if (file == null) {
				shareOnOtherApps(currentActivity, heading, message);
				return;
			}
			deleteImageAfterTimeout(file, 60000);
			Logger.debug(TAG, "share image bitmap file = " + file);

			Intent shareIntent = new Intent();
			shareIntent.setAction(Intent.ACTION_SEND);
			shareIntent.putExtra(Intent.EXTRA_SUBJECT, heading);
			shareIntent.putExtra(Intent.EXTRA_TEXT, message);
			shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(file)));
			// The JPEG written above is labelled image/png here.
			shareIntent.setType("image/png");
			shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			currentActivity.startActivity(Intent.createChooser(shareIntent, heading));
		}
	}
	
	/**
	 * @param fileName - name of the file to be deleted after the provided timeout
	 * @param timeout - timeout after which file will be deleted
	 */
	@SuppressWarnings({ "ResultOfMethodCallIgnored" })
	private synchronized static void deleteImageAfterTimeout(final String fileName, int timeout) {
		if (shareFileDeleteTimer == null) {

			try {
				shareFileDeleteTimer = new java.util.Timer();
			} catch (Exception e) {
				Logger.error(e);
			}
		}

		// The task deletes the file, then cancels the shared timer and clears it, so the next call
		// makes a new timer.
		TimerTask timerTask = new TimerTask() {

			@Override
			public void run() {
				try {
					Logger.debug(TAG, "Timer task.: Deleting file" + fileName);
					File f = new File(fileName);
					f.delete();
					shareFileDeleteTimer.cancel();
					shareFileDeleteTimer = null;
				} catch (Exception e) {
					Logger.error(e);
				}

			}
		};

		// A file scheduled while another delete is pending shares the timer; whichever task runs
		// first cancels it, which can stop the other task.
		shareFileDeleteTimer.schedule(timerTask, timeout);
	}

	/**
	 * @param v - get the bitmap from provided view
	 *
	 * @return bitmap
	 *
	 * @see Bitmap
	 */
	public static Bitmap getBitmapFromView(View v) {
		v.setDrawingCacheEnabled(true);
		// Measuring with UNSPECIFIED on both axes lets the view take its full natural size, so
		// views not yet attached can be captured.
		v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
		v.buildDrawingCache(true);
		Logger.debug(TAG, "Drawable cache  = " + v.getDrawingCache());
		// createBitmap copies the cache, so the result is still valid after caching is turned off.
		Bitmap b = Bitmap.createBitmap(v.getDrawingCache());
		v.setDrawingCacheEnabled(false);
		return b;
	}

	/**
	 * @param newName - new name for the file
	 * @param oldName - old name of the file
	 *
	 * @return boolean - result, true if file is renamed, false otherwise
	 *
	 * @see File
	 */
	public static boolean renameFile(File newName, File oldName) {
		// When the rename fails, or the target does not exist afterwards, the file is copied byte
		// by byte and the source is deleted.
		boolean result = oldName.renameTo(newName);

		if (!result || !newName.exists()) {
			try {
				InputStream is = new FileInputStream(oldName);
				BufferedInputStream bis = new BufferedInputStream(is);

				byte[] buffer = new byte[2048];

				FileOutputStream fos = new FileOutputStream(newName);

				try {
					int count;
					// The copy reads from the raw stream, not bis, so the buffered wrapper is only
					// closed.
					while ((count = is.read(buffer)) != -1) {
						fos.write(buffer, 0, count);
					}
					fos.close();
					fos.flush();
					is.close();
					bis.close();
					oldName.delete();
					return true;
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					Logger.info(
							TAG,
							"******* File not found. Did you"
									+ " add a WRITE_EXTERNAL_STORAGE permission to the manifest?");
					result = false;
					fos.close();
					fos.flush();
					is.close();
					bis.close();
				} catch (IOException e) {
					e.printStackTrace();
					fos.close();
					fos.flush();
					is.close();
					bis.close();
					Logger.info(
							TAG,
							"******* exception File not found. Did you"
									+ " add a WRITE_EXTERNAL_STORAGE permission to the manifest?");
					result = false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				result = false;
			}
		}

		return result;
	}

	/**
	 * @param dp - convert the dp to pixel
	 *
	 * @return int - result of conversion
	 */
	public static int convertDpToPixel(float dp) {
		Context context = RDAppManager.getInstance().getContext();
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// densityDpi / 160 is the dp scale, e.g. 16 dp at 480 dpi is 16 * 3 = 48 px; the result is
		// truncated, not rounded.
		Float px = dp * ((float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
		return px.intValue();
	}

	/**
	 * This method converts the pixel to dp
	 *
	 * @param px - pixel to be converted
	 *
	 * @return float - result of conversion
	 */
	public static float convertPixelsToDp(float px) {
		Context context = RDAppManager.getInstance().getContext();
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// The reverse of convertDpToPixel, e.g. 48 px at 480 dpi is 16 dp; the fraction is kept.
		float dp = px / ((float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
		return dp;
	}

	/**
	 * @param s - date for formatting
	 *
	 * @return the given string unchanged
	 *
	 */
	public static String getFormattedDateFromString(String s) {
		return s;
	}

	private static Integer messageId = 0;

	/**
	 * @return incremented message id
	 *
	 */
	public static Integer getMessageId() {
		// Ids start at 1 and increase by one per call; reaching Integer.MAX_VALUE wraps the
		// counter to 0, which is then returned. The shared counter is not synchronized.
		Integer id = messageId;
		messageId = messageId + 1;

		if (messageId < Integer.MAX_VALUE) {
			id = messageId;
		} else {
			messageId = 0;
			id = messageId;
		}
		return id;
	}

	public static int getProfileImageSize() {
		// The profile image size is the screen width minus 40 dp in pixels.
		Double imageHeight = (new Double(RDAppManager.getInstance().getScreenWidth())
				- convertDpToPixel(40));
		return imageHeight.intValue();
	}

	public static int getNewsImageHeight() {
		// News images are 60% of the screen width, e.g. a 1080 px screen gives 648 px.
		Double imageHeight = (new Double(RDAppManager.getInstance().getScreenWidth()) * 0.6);
		
		return imageHeight.intValue();
	}

	public static int getNewsHeadingHeight() {
		// The heading area is 9% of the screen height, truncated.
		Double imageHeight = (new Double(RDAppManager.getInstance().getScreenHeight()) * 0.09);
		return imageHeight.intValue();
	}

	public static Bitmap getBitmapFromImageView(ImageView image) {
		Bitmap bitmap = null;
		try {
			bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
		} catch (Exception e) {
		}
		return bitmap;
	}
	
	/**
	 * This method displays dialogue for validation of user input
	 * @param activity - activity must be not be null and must hold reference to the current activity
	 * @param message - message that will be displayed in the dialogue
	 */
	public static void showValidationDialogue(final Activity activity, String message) {
		showValidationDialogue(activity, null, message, "Continue", false);
	}

	/**
	 * This method displays news loading dialogue
	 * @param activity - activity must be not be null and must hold reference to the current activity
	 * @param message - message that will be displayed in the dialogue
	 */
	public static void showNewsLoadingDialogue(final Activity activity, String message) {
		// A loading dialog has no message and no button; the given text becomes the heading.
		showValidationDialogue(activity, message, "", "", true);
	}
	
	/**
	 * This method creates custom dialog as per parameters provided
	 * 
	 * @param activity - activity must be not be null and must hold reference to the current activity
	 * @param heading - heading
	 * @param message - message
	 * @param buttonText - button text
	 * @param listener - listener
	 */
	public static void showCustomDialog(final Activity activity, String heading, String message, String buttonText,
			OnClickListener listener) {
		
		View view = activity.getLayoutInflater().inflate(R.layout.common_dialog, null);
		final PopupWindow myPopupWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		
		// heading
		if (isValidString(heading)) {
			TextView headingView = (TextView) view.findViewById(R.id.heading);
			headingView.setText(Html.fromHtml(heading));
			view.findViewById(R.id.wrapper_heading).setVisibility(View.VISIBLE);
		}
		// description
		if (isValidString(message)) {
			TextView descriptionView = (TextView) view.findViewById(R.id.description);
			descriptionView.setText(message);
		}

		// bottom button
		if (isValidString(buttonText)) {
			TextView buttonView = (TextView) view.findViewById(R.id.button_bottom);
			buttonView.setText(buttonText);
			view.findViewById(R.id.wrapper_button_bottom).setVisibility(View.VISIBLE);

			if (listener != null) {
				buttonView.setOnClickListener(listener);
			} else {
				// When no listener is given, the button just dismisses the popup.
				buttonView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (myPopupWindow != null && myPopupWindow.isShowing()) {
							myPopupWindow.dismiss();
						}
					}
				});
			}
		}
		// The popup is shown at the center of the screen; with no button text it has no built-in
		// way to close.
		myPopupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
		
	}
	
	
	
	/**
	 * This method creates dialogue options to choose from as per parameters provided
	 * 
	 * @param activity - activity must be not be null and must hold reference to the current activity
	 * @param heading - provided heading of the dialogue
	 * @param message - message that will be displayed in the dialogue
	 * @param buttonText - text of the first button
	 * @param buttonText2 - text of the second button
	 * @param isLoading - boolean used to check if this for loading condition
	 */
	@SuppressWarnings("unused")
	public static void showValidationDialogue(final Activity activity, String heading, String message,
			String buttonText, String buttonText2, boolean isLoading) {
		AlertDialog.Builder builder;
		if (activity == null) {
			// With no activity the app context is used, which has no window token, so show may
			// throw and be caught below.
			builder = new AlertDialog.Builder(RDAppManager.getInstance().getContext());
		} else {
			builder = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.dialogBox));
		}

		if (isValidString(message)) {
			builder.setMessage(message);
		}

		final String headingfinal = heading;
		final String messageFinal = message;
		final String btnTextFinal = buttonText;
		builder.setCancelable(true);
		if (isValidString(heading)) {
			builder.setTitle(heading);
		}
		// For loading dialogs the title is always set, even when the heading is null or empty.
		if (isLoading) {
			builder.setIcon(R.drawable.progress_bar_round);
			builder.setTitle(heading);
		}
		// The first button is added as the negative button and the second as positive; each click
		// dispatches an event with the texts shown, then cancels the dialog.
		if (isValidString(buttonText)) {
			builder.setNegativeButton(buttonText, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					EventData d = new EventData(CommonConstants.ALL_EVENTS.DIALOG_BTN_CLICKED1,
							RDConnectionManager.getInstance().modelName);
					d.setProps("heading", headingfinal);
					d.setProps("description", messageFinal);
					d.setProps("buttonText", btnTextFinal);
					RDConnectionManager.getInstance().dispatchEvent(d);
					dialog.cancel();
				}
			});
		}
		// btn 2
		if (isValidString(buttonText2)) {
			// The second button is shown only when its text is valid, so the five-argument
			// overload, which passes "", never shows it.
			final String btntext2 = buttonText2;
			builder.setPositiveButton(buttonText2, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int id) {
					Logger.info(TAG, "btn 2 clicked");
					EventData d = new EventData(CommonConstants.ALL_EVENTS.DIALOG_BTN_CLICKED2,
							RDConnectionManager.getInstance().modelName);
					d.setProps("heading", headingfinal);
					d.setProps("description", messageFinal);
					d.setProps("buttonText2", btntext2);
					RDConnectionManager.getInstance().dispatchEvent(d);
					dialog.cancel();
				}
			});
		}

		// Only one dialog is tracked at a time: a showing dialog is hidden before the new one
		// replaces it in the static field.
		if (alertDialog != null && alertDialog.isShowing()) {
			alertDialog.hide();
			alertDialog = null;
		}
		alertDialog = builder.create();
		// show can throw, e.g. when the activity is already finishing; the field is then cleared
		// so isDialogVisible stays accurate.
		try {
			alertDialog.show();
		} catch (Exception e1) {
			alertDialog = null;
		}

	}

	/**
	 * This method shows dialogue with certain options
	 * 
	 * @param activity - activity must be not be null and must hold reference to the current activity
	 * @param heading - heading
	 * @param message - message
	 * @param buttonText - button text
	 * @param isLoading - is loading
	 */
	public static void showValidationDialogue(final Activity activity, String heading, String message,
			String buttonText, boolean isLoading) {
		showValidationDialogue(activity, heading, message, buttonText, "", isLoading);
	}

	/**
	 * This method hides the currently shown dialogue
	 */
	public static void hideDialog() {
		if (alertDialog != null && alertDialog.isShowing()) {
			alertDialog.hide();
			alertDialog = null;
		}
	}

	/**
	 * Is dialog visible.
	 *
	 * @return the boolean
	 */
	public static boolean isDialogVisible() {
		return (alertDialog != null && alertDialog.isShowing());
	}

	/**
	 * This method gets the country zip code
	 * 
	 * @return String - country zip code
	 */
	public static String getCountryZipCode() {
		return "+91";
	}

	/**
	 * @param str1 - String to be compared
	 * @param str2 - String to be compared
	 *
	 * @return boolean - result, true if Strings are same, false otherwise
	 *
	 */
	public static boolean isStringSame(String str1, String str2) {
		// Two nulls count as equal; a null and a non-null never do.
		return ((str1 == null && str2 == null) || (str1 != null && str1.equals(str2)) || (str2 != null && str2
				.equals(str1)));
	}

	/**
	 * @param  context - context
	 *
	 * @see Context
	 */
	public static void openAppRating(Context context) {
		Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.dralevan.hocalwire"));
		
		boolean marketFound = false;

		final List<ResolveInfo> otherApps = context.getPackageManager().queryIntentActivities(
				rateIntent, 0);
		for (ResolveInfo otherApp : otherApps) {
			// The Play Store app is targeted directly when installed; otherwise the browser
			// fallback below opens the same page with the running package name.
			if (otherApp.activityInfo.applicationInfo.packageName.equals("com.android.vending")) {
				final ActivityInfo otherAppActivity = otherApp.activityInfo;
				final ComponentName componentName = new ComponentName(
						otherAppActivity.applicationInfo.packageName, otherAppActivity.name);
				rateIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				rateIntent.setComponent(componentName);
				context.startActivity(rateIntent);
				marketFound = true;
				break;
			}
		}

		if (!marketFound) {
			Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="
					+ context.getPackageName()));
			context.startActivity(webIntent);
		}
	}
	
	/**
	 * This method opens email client in the currently active activity
	 * @param activity - activity must be not be null and must hold reference to the current activity
	 */
	public static void openMailClient(Activity activity) {
		String to = activity.getResources().getString(R.string.app_feedback_email);
		String subject = activity.getResources().getString(R.string.app_feedback_subject);
		
		CommonUtils.openEmailClient(activity, to, subject, "");
	}
	
	/**
	 * This method shares the messages
	 *
	 * @param activity - activity must be not be null and must hold reference to the current activity
	 */
	public static void shareOnOtherApps(Activity activity) {
		String heading = activity.getResources().getString(R.string.app_share_heading);
		String message = activity.getResources().getString(R.string.app_share_message);

		// Server-provided invite text overrides the built-in resources, each field on its own and
		// only when valid.
		RDItem item = RDUserModel.getModel().getMyUserItem();
		if (item != null) {
			if (isValidString(item.getValueString("inviteMessage"))) {
				message = item.getValueString("inviteMessage");
			}
			if (isValidString(item.getValueString("inviteHeading"))) {
				heading = item.getValueString("inviteHeading");
			}
		}

		CommonUtils.shareOnOtherApps(activity, heading, message);
	}

	/**
	 * This method checks if exists external url
	 *
	 * @param str - string representing url
	 *
	 * @return boolean - result, true if it is a valid url, false otherwise
	 */
	public static boolean isExternalURL(String str) {
		return (str != null && (str.indexOf("http://") == 0 || str.indexOf("https://") == 0 || str
				.indexOf("www.") == 0));
	}

	/**
	 * This methods opens the intent for given URL
	 * @param activity - the activity will contain reference to the current activity
	 * @param url - url on the given intent
	 */
	public static void openURL(Activity activity, String url) {
		Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		activity.startActivity(webIntent);
	}

	/**
	 * This method returns the URL of news Image used
	 *
	 * @param primaryImageId - primary image id used
	 *
	 * @return string - url of the image
	 */
	public static String getNewsImageURL(String primaryImageId) {
		String s;
		// Ids starting with "yt_" use YouTube's default thumbnail for the video id; all others use
		// the image server at 500x300, the same size as getImageUrl for non-profile images.
		if (primaryImageId == null) {
			s = null;
		} else if (primaryImageId.indexOf("yt_") == 0) {
			String videoId = primaryImageId.replace("yt_", "");
			s = getYouTubeThumb(videoId);
		} else {
			s = RDConnectionManager.getInstance().getImageServerURL() + "&type="
					+ CommonConstants.IMAGE_TYPE_NEWS + "&uid=" + primaryImageId
					+ "&width=500&height=300";
		}
		return s;

	}

	/**
	 * This method returns url of the thumbnail from youtube
	 * 
	 * @param videoId - video-id
	 *  
	 * @return url of the thumbnail image
	 */
	public static String getYouTubeThumb(String videoId) {
		return "http://img.youtube.com/vi/" + videoId + "/default.jpg";
	}

	/**
	 * This method is used to see whether dialogue needs to be shown or not
	 * 
	 * @param activity - activity must not be null and must contain reference to the current activity
	 * 
	 * @param rdm - helps in fetching values which dialogue would use
	 */
	public static void showDialog(final Activity activity, RDM rdm) {

		// A null activity means there is nothing to attach the dialog to, so nothing is shown.
		if (activity == null) {
			Logger.debug(TAG, "Activity is null : returning");
			return;
		}

		String heading = rdm.getRDMProperty("heading");
		String description = rdm.getRDMProperty("description");
		final String dialogType = rdm.getRDMProperty("dialogType");
		String cancelButton = rdm.getRDMProperty("cancelButton");
		String actionButton = rdm.getRDMProperty("actionButton");
		final String url = rdm.getRDMProperty("url");
		final String actionCode = rdm.getRDMProperty("action");

		// For ACTION dialogs the dialog is skipped when its action would open the screen the user
		// is already on, e.g. COMPLETE_PROFILE while ProfileEditActivity is shown.
		if (CommonConstants.DIALOG_TYPE.ACTION.name().equals(dialogType)) {
			if (!RDConnectionManager.getInstance().isLoggedInUser()) {
				if (CommonConstants.DIALOG_ACTION.BECOME_JOURNALIST.name().equals(actionCode)) {
					if (activity instanceof LoginActivity) {
						return;
					}
				}
			} else {
				if (CommonConstants.DIALOG_ACTION.COMPLETE_PROFILE.name().equals(actionCode)) {
					if (activity instanceof ProfileEditActivity) {
						Logger.debug(TAG, "ProfileEditActivity is already open : returning");
						return;
					}
				} else if (CommonConstants.DIALOG_ACTION.CREATE_STORY.name().equals(actionCode)) {
					if (activity instanceof CreateFeedActivity) {
						Logger.debug(TAG, "CreateFeedActivity is already open : returning");
						return;
					}
				} else if (CommonConstants.DIALOG_ACTION.OPEN_ASSIGNMENT.name().equals(actionCode)) {
					if (activity instanceof AssignmentActivity) {
						Logger.debug(TAG, "AssignmentActivity is already open : returning");
						return;
					}
				}
			}
		}

		Logger.debug(TAG, "heading = " + heading + " : " + description + " : " + dialogType
				+ " : " + cancelButton + " : " + actionButton);

		View dialogView = View.inflate(activity, R.layout.custom_dialog_layout, null);
		TextView headingView = (TextView) dialogView.findViewById(R.id.dialogHeading);
		TextView descriptionView = (TextView) dialogView.findViewById(R.id.dialogDescription);
		final LinearLayout cancelButtonlayout = (LinearLayout) dialogView
				.findViewById(R.id.cancel_button_wrapper);
		LinearLayout layout = (LinearLayout) dialogView.findViewById(R.id.action_button_wrapper);
		TextView cancelButtonText = (TextView) dialogView.findViewById(R.id.dialog_cancel_button);
		TextView actionButtonText = (TextView) dialogView.findViewById(R.id.dialog_action_button);

		if (isValidString(heading)) {
			headingView.setText(heading);
		} else {
			headingView.setVisibility(View.GONE);
		}
		Logger.debug(TAG, "Setting description 1: " + description);
		if (isValidString(description)) {
			Logger.debug(TAG, "Setting description 2: " + description);
			descriptionView.setText(description);
			descriptionView.setVisibility(View.VISIBLE);
		} else {
			descriptionView.setVisibility(View.GONE);
		}
		if (isValidString(cancelButton)) {
			cancelButtonText.setText(cancelButton);
		} else {
			cancelButtonlayout.setVisibility(View.GONE);
		}
		if (isValidString(actionButton)) {
			actionButtonText.setText(actionButton);
		} else {
			// Only the action text view is hidden here, while the cancel case hides its whole
			// wrapper layout.
			actionButtonText.setVisibility(View.GONE);
		}

		// This local alertDialog shadows the static field, so hideDialog and isDialogVisible do
		// not see dialogs shown here.
		final AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
		alertDialog.setInverseBackgroundForced(true);
		alertDialog.setView(dialogView);
		alertDialog.show();

		// Listeners are attached after show; this works because the buttons belong to the custom
		// view and not to the dialog's own buttons.
		dialogView.findViewById(R.id.dialog_cancel_button).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View view) {

						alertDialog.dismiss();
					}
				});
		dialogView.findViewById(R.id.dialog_action_button).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View view) {
						// EXT_URL opens the url property; ACTION sends the user to the screen for
						// its action code; either way the dialog is dismissed afterwards.
						if (CommonConstants.DIALOG_TYPE.EXT_URL.name().equals(dialogType)) {
							CommonUtils.openURL(activity, url);
						} else if (CommonConstants.DIALOG_TYPE.ACTION.name().equals(dialogType)) {
							if (CommonConstants.DIALOG_ACTION.BECOME_JOURNALIST.name().equals(
									actionCode)) {
								RDAppNavigation.openLoginPreview(activity);
							} else if (CommonConstants.DIALOG_ACTION.COMPLETE_PROFILE.name().equals(
									actionCode)) {
								RDAppNavigation.openEditProfile(activity);
							} else if (CommonConstants.DIALOG_ACTION.CREATE_STORY.name().equals(
									actionCode)) {
								RDAppNavigation.openCreateStory(activity);
							} else if (CommonConstants.DIALOG_ACTION.OPEN_ASSIGNMENT.name().equals(
									actionCode)) {
								RDAppNavigation.openMyAssignmentsPage(activity);
							}
						}
						alertDialog.dismiss();
					}
				});

	}
	
	/**
	 * sets the page transformer parameters
	 *
	 * @param pager - view
	 */
	public static void setPageTransform(ViewPager pager) {
		PageTransformer transformer = new PageTransformer() {

			@Override
			public void transformPage(View page, float position) {
				float scale;
				float alpha;
				float translationX;
				// Only pages with a position strictly between 0 and 1, the page sliding out to the
				// right, are faded, scaled and pinned in place; all other pages are drawn
				// normally.
				if (position <= 0 || position >= 1) {
					alpha = 1;
					scale = 1;
					translationX = 0;
				} else {
					alpha = 1 - position;
					// Scale runs from 1 at position 0 down toward MIN_SCALE_DEPTH at position 1,
					// e.g. position 0.5 gives 0.75 + 0.25 * 0.5 = 0.875.
					scale = MIN_SCALE_DEPTH + ((1 - MIN_SCALE_DEPTH) * (1 - Math.abs(position)));
					// Translating by -position * width cancels the pager's own scrolling, so the
					// outgoing page stays in place while it shrinks.
					translationX = -position * page.getWidth();
				}
				page.setAlpha(alpha);
				page.setTranslationX(translationX);
				page.setScaleX(scale);
				page.setScaleY(scale);

			}
		};
		// The true argument draws pages in reverse order, so the page on the left is drawn on top
		// of the one shrinking behind it.
		pager.setPageTransformer(true, transformer);
	}
	/**
	 * Smallest scale a page reaches while sliding out; declared after use, which is fine for a
	 * static field read at run time.
	 */
	private static final float MIN_SCALE_DEPTH = 0.75f;
	
	/**
	 * @param  view
	 *
	 * @see InputMethodManager
	 */
	public static void hideKeyPad(View view) {
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) RDAppManager.getInstance().getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * @param  view
	 * 
	 * @see InputMethodManager
	 */
	public static void showKeyPad(View view) {
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) RDAppManager.getInstance().getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(view, 0);
		}
	}

	/**
	 * This method checks if the given email is valid or not
	 *
	 * @param enteredEmail - entered email
	 *
	 * @return boolean - result, true if it is valid, false otherwise
	 *
	 * @see Pattern
	 * @see Matcher
	 */
	public static boolean isValidEmailAddress(String enteredEmail) {
		if (enteredEmail == null) {
			return false;
		}
		// Accepts either a dotted domain ending in at least two letters or a bracketed four-part
		// numeric address after the "@".
		String EMAIL_REGEX = "^[a-zA-Z0-9.!#$%&'*+/=?^_`{|}~-]+@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\])|(([a-zA-Z\\-0-9]+\\.)+[a-zA-Z]{2,}))$";
		Pattern pattern = Pattern.compile(EMAIL_REGEX);
		Matcher matcher = pattern.matcher(enteredEmail);
		// The isEmpty check adds nothing beyond the regex, which already needs at least one
		// character before the "@".
		return (!enteredEmail.isEmpty() && matcher.matches());
	}
	
	/**
	 * This method displays the become journalist dialog after a delay if the user is not logged in
	 *
	 * @param activity - activity holding the reference to the current activity
	 */
	@SuppressWarnings("deprecation")
	public static void showBecomeJournalistDialog(final Activity activity) {
		Logger.debug(TAG, "showBecomeJournalistDialog ");
		// The timer is created at most once per process because it is never reset to null, so the
		// dialog is scheduled at most once even if this is called again.
		if (becomeJournalistTimer == null && !RDConnectionManager.getInstance().isLoggedInUser()) {
			becomeJournalistTimer = new java.util.Timer();

			TimerTask timerTask = new TimerTask() {

				@Override
				public void run() {
					try {
						// Login status is checked again when the 30-second delay ends, as the user
						// may have logged in during the wait.
						if (!RDConnectionManager.getInstance().isLoggedInUser()) {
							Logger.debug(TAG, "showBecomeJournalistDialog TRY");
							// The dialog goes to whichever activity is open when the timer fires,
							// not the one passed in, and is built on that activity's UI thread
							// since the timer runs on its own thread.
							final Activity currentActivity = RDAppNavigation.getCurrentOpenActivity();
							Logger.debug(TAG, "showBecomeJournalistDialog TRY 1 = "
									+ currentActivity);
							if (currentActivity != null) {
								currentActivity.runOnUiThread(new Runnable() {

									@Override
									public void run() {
										try {
											RDM rdm = new RDM("");
											rdm.setRDMProperty("heading", "Become a Hocalist");
											rdm.setRDMProperty("description",
													"Register as Journalist, Report story, get them published and earn min Rs.50 per story.");
											rdm.setRDMProperty("actionButton", "Register Now");
											rdm.setRDMProperty("dialogType",
													CommonConstants.DIALOG_TYPE.ACTION.name());
											rdm.setRDMProperty("action",
													CommonConstants.DIALOG_ACTION.BECOME_JOURNALIST
															.name());
											CommonUtils.showDialog(currentActivity, rdm);

										} catch (Throwable e) {
											Logger.error(e);
										}
									}
								});
							}
						}
					} catch (Throwable e) {
						Logger.error(e);
					}

				}
			};

			becomeJournalistTimer.schedule(timerTask, 30000);

		}
	}

	/**
	 * This method checks whether the given item is a youtube video or not
	 * 
	 * @param item - given item
	 * 
	 * @return boolean - result is true if it is a youtube item, false otherwise
	 */
	public static boolean isYouTubeVideo(RDItem item) {
		String primaryImageId = item.getValueString("primaryImageId");
		// Items whose primaryImageId starts with "yt_" are treated as YouTube videos; the part
		// after the prefix is the video id.
		return (primaryImageId != null && primaryImageId.indexOf("yt_") == 0);
	}

	/**
	 * This method plays the video represented by item id in the screen
	 * @param activity - activity representing the current activity
	 * @param id - id of item used
	 */
	public static void playVideo(Activity activity, String id) {
		try {
			// The vnd.youtube scheme is tried first; when no app handles it the web watch page is
			// opened instead.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + id));
			activity.startActivity(intent);
		} catch (ActivityNotFoundException ex) {
			Intent intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("http://www.youtube.com/watch?v=" + id));
			activity.startActivity(intent);
		}
	}
	
	/**
	 * @param  mediaType - String representing media type
	 *
	 * @return returns integer value corresponding to the media type
	 */
	public static int getMediaType(String mediaType) {
		int type = GalleryItem.MEDIA_TYPE_IMAGE;
		// A null mediaType throws; matching ignores case, and any unknown name maps to 0.
		String s = mediaType.toUpperCase();
		if (s.equals("AUDIO")) {
			type = GalleryItem.MEDIA_TYPE_AUDIO;
		} else if (s.equals("VIDEO")) {
			type = GalleryItem.MEDIA_TYPE_VIDEO;
		} else if (s.equals("YOU_TUBE")) {
			type = GalleryItem.MEDIA_TYPE_YOUTUBE;
		}
		return type;
	}

	/**
	 * This method checks whether event returns requestId checks returned requestId matched with the
	 * provided requestId. It also checks for the null input for the requestId
	 *
	 * @param d - event used
	 *
	 * @param id - requestId
	 *
	 * @return boolean - result is true if the assignment is request for current user, false
	 *         otherwise
	 */
	@SuppressWarnings("unchecked")
	public static boolean isMyLocationRequest(EventData d, String id) {
		Logger.info(TAG, "id passed for check**********" + id);
		// An invalid id, whether null, empty or "null", never matches, so no ids are read.
		if (!isValidString(id))
			return false;
		ArrayList<String> ids = (ArrayList<String>) d.getProps("requestIds");
		Logger.info(TAG, "Ids from events are" + ids);

		// The event must carry a "requestIds" list; a missing list throws here. Matching is exact
		// string equality with the given id.
		if (ids.size() == 0) {
			return false;
		} else {
			for (int i = 0; i < ids.size(); i++) {
				if (ids.get(i).equals(id)) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * returns the formatted string that is to be used to fetch image
	 *
	 * @param id - primary image id
	 * 
	 * @param isProfile - boolean representing whether it is a profile image or not
	 * @param type - holds type value
	 * 
	 * @return url - string to be used to fetch image
	 */
	public static String getImageUrl(String id, boolean isProfile, int type) {

		// Profile images are requested as type 1 by userId at 80x80; everything else uses the
		// given type by uid at 500x300.
		String url = RDConnectionManager.getInstance().getImageServerURL()
				+ (isProfile ? "&type=1" : "&type=" + type) + (isProfile ? "&userId=" + id : "&uid=" + id)
				+ (isProfile ? "&width=80" : "&width=500") + (isProfile ? "&height=80" : "&height=300");

		return url;

	}
	
	/**
	 * This method gets the image click listener object for the model and activity provided
	 *
	 * @param activity - activity holding reference to current activity
	 * 
	 * @param model - base model corresponding to base model
	 * 
	 * @return OnClickListener - listener for this method
	 */
	private static OnClickListener getImageClickListener(final Activity activity,
			final RDBaseModel model) {

		OnClickListener imageClickListener = new OnClickListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void onClick(View viewClicked) {
				String tag = (String) viewClicked.getTag();
				Logger.info(TAG, "tag for click is" + tag);

				// The tag must be "id##index"; a tag without "##" throws on parts[1], and a
				// non-numeric index throws in Integer.valueOf.
				String[] parts = tag.split("##");
				String id = parts[0];

				String index = parts[1];
				Logger.info(TAG, "index is:" + index);
				int position = Integer.valueOf(index);

				RDItem item = model.getItem(id);

				if (item != null) {
					ArrayList<GalleryItem> items = (ArrayList<GalleryItem>) item
							.getValueObject("mediaItems");
					// The item must hold a "mediaItems" list; the index is passed on unchanged as
					// the gallery's start position.
					if ((items != null) && items.size() >= position - 1) {
						GalleryActivity.setItems(items);
						Intent i = new Intent(activity, GalleryActivity.class);
						i.putExtra("position", position);
						activity.startActivity(i);
					}
				}

			}

		};

		return imageClickListener;
	}

	/**
	 * This method is used to set dimensions for images to be shown on horizontal scroll
	 * 
	 * @param imageView - image view to be resized
	 */
	public static void setSmallImageScrollDimensions(ImageView imageView) {
		// getDimension already returns pixels, and convertDpToPixel scales that by density again,
		// so the size is density-scaled twice.
		final int width = CommonUtils.convertDpToPixel(RDAppManager.getInstance().getContext()
				.getResources().getDimension(R.dimen.horizontal_scroll_image_width));
		final int height = CommonUtils.convertDpToPixel(RDAppManager.getInstance().getContext()
				.getResources().getDimension(R.dimen.horizontal_scroll_image_height));

		Logger.debug(TAG, "ImageView height = " + height + " : width = " + width);

		LayoutParams params = new LayoutParams(width, height);
		imageView.setLayoutParams(params);
		imageView.setMaxWidth(width);
		imageView.setMaxHeight(height);
		// Padding is a fixed 10 pixels, not dp, so it looks smaller on denser screens.
		imageView.setPadding(10, 10, 10, 10);
	}
	
	/**
	 * This method returns the string with first character in capital letter
	 * @param original - Original description
	 * @return the string with its first character in upper case
	 */
	public static String capitalizeFirstLetter(String original) {
		// Null and empty input are returned as they are; only the first character is changed and
		// the rest is left as it is.
		if (original == null || original.length() == 0) {
			return original;
		}
		return original.substring(0, 1).toUpperCase() + original.substring(1);
	}

	/**
	 * This method displays the confirmation dialog box
	 * @param activity - activity holding the reference to the current activity
	 * @param message - message to be displayed in the dialog box
	 * @param buttonPositive - positive button text
	 * @param buttonNegative - negative button text
	 * @param listener - theaction to be done on clicking positive button
	 */
	public static void showConfirmDialogue(Activity activity, String message, String buttonPositive,
			String buttonNegative, DialogInterface.OnClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity,
				R.style.dialogBox));

		builder.setMessage(message);
		// A null negative listener means the negative button only closes the dialog.
		builder.setPositiveButton(buttonPositive, listener).setNegativeButton(buttonNegative, null)
				.show();
	}

	/**
	 * This function is used to display the layout for date and time selecting
	 * @param activity - activity holding reference to the current activity
	 * @param time - TextView to hold after date and time selection
	 * @param listener - listener notified with the selected date and time
	 */
	public static void startDateTimePicker(final Activity activity, final TextView time,
			final DateTimeSelectedListener listener) {
		// Setting the theme changes the calling activity itself, not just this dialog, and stays
		// in effect after the dialog closes.
		activity.setTheme(R.style.CustomThemeDate);
		final View dialogView = View.inflate(activity, R.layout.date_time_picker_dailog, null);
		final AlertDialog alertDialog = new AlertDialog.Builder(activity).create();

		dialogView.findViewById(R.id.date_time_set).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				DatePicker datePicker = (DatePicker) dialogView.findViewById(R.id.date_picker);
				TimePicker timePicker = (TimePicker) dialogView.findViewById(R.id.time_picker);
				// DatePicker months are zero-based, matching GregorianCalendar, so they are passed
				// through unchanged.
				Calendar calendar = new GregorianCalendar(datePicker.getYear(),
						datePicker.getMonth(), datePicker.getDayOfMonth(),
						timePicker.getCurrentHour(), timePicker.getCurrentMinute());
				String dt = DateTimeUtil.getDateFromMillis(calendar.getTimeInMillis(),
						"yyyy-MM-dd HH:mm:ss");

				// Both targets are optional; the text view and the listener are each updated only
				// when non-null.
				if (time != null) {
					time.setText(dt);
				}
				if (listener != null) {
					listener.onDateSelected(dt);

				}
				alertDialog.dismiss();
			}

		});

		alertDialog.setView(dialogView);

		alertDialog.setInverseBackgroundForced(true);
		alertDialog.show();
	}

	/**
	 * Sets the given layout to 90% of the screen width
	 * @param activity
	 * @param layout
	 */
	public static void setupScreenToDialog(Activity activity, LinearLayout layout) {
		DisplayMetrics displaymetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int width = displaymetrics.widthPixels;
		// Width is 90% of the screen width in pixels, truncated, e.g. 1080 gives 972.
		width = new Double(width * 0.9).intValue();
		// The layout must sit in a FrameLayout parent because FrameLayout params are set on it.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width,
				LayoutParams.WRAP_CONTENT);
		layout.setLayoutParams(params);
	}

	public interface DateTimeSelectedListener {
		public void onDateSelected(String dateTime);
	}

	/**
	 * This method is used to display destination activity after it is denoted
	 * 
	 * @param activity
	 *            - activity should contain reference to current activity
	 * 
	 * @param activityName
	 *            - activityName to be considered
	 * 
	 * @param params
	 *            - params used for getting parameters
	 */
	public static void showDestinationActivity(Activity activity,
			CommonConstants.SCREEN activityName, HashMap<String, String> params) {
		// A null activityName throws here; params is read only for the screens that need it and
		// must then be non-null.
		if (activityName.equals(CommonConstants.SCREEN.DASHBOARD)) {
			RDAppNavigation.openDashboard(activity);
		} else if (activityName.equals(CommonConstants.SCREEN.NEWS_DETAILS)) {
			RDAppNavigation.openNewsDetails(activity, params.get("newsId"),
					CommonConstants.NEWS_TYPE.NEWS);
		} else if (activityName.equals(CommonConstants.SCREEN.COMMENTS)) {
			RDAppNavigation.openNewsComments(activity, params.get("newsId"),
					params.get("newsHeading"));
		} else if (activityName.equals(CommonConstants.SCREEN.ADD_DETAILS)) {
			RDAppNavigation.openSelectData(activity, params);
		} else if (activityName.equals(CommonConstants.SCREEN.CREATE_FEED)) {
			RDAppNavigation.openCreateStory(activity);
		} else if (activityName.equals(CommonConstants.SCREEN.ASSIGNMENT_DETAILS)) {
			RDAppNavigation.openAssignmentDetails(activity, params.get("assignmentId"));
		} else if (activityName.equals(CommonConstants.SCREEN.ASSIGNMENT)) {
			RDAppNavigation.openMyAssignmentsPage(activity);
		} else {
			// Any screen without its own branch opens the dashboard.
			Logger.info(TAG, "showDestinationActivity: default case - opening dashboard");
			RDAppNavigation.openDashboard(activity);
		}
	}
	
	/**
	 * @param screen - screen to be considered
	 * @return screen - the matched screen
	 */
	public static CommonConstants.SCREEN getScreen(String screen) {
		// Any name that matches no SCREEN constant, including null, falls back to CREATE_FEED
		// rather than failing.
		CommonConstants.SCREEN match = CommonConstants.SCREEN.CREATE_FEED;
		for (CommonConstants.SCREEN s : CommonConstants.SCREEN.values()) {
			// Matching is exact and case-sensitive against the enum constant names.
			if (s.name().equals(screen)) {
				match = s;
				break;
			}
		}

		return match;
	}

	/**
	 * This method computes the distance between the provided corodinates and returns the distance as string
	 * 
	 * @param lat1 - latitude1 to be considered for distance calculation
	 * @param lng1 - longitude1 to be considered for distance calculation
	 * @param lat2 - latitude2 to be considered for distance calculation
	 * @param lng2 - longitude2 to be considered for distance calculation
	 * @return String - the distance in form of string
	 */
	public static String getDistanceStringBetweenPoints(Double lat1, Double lng1, Double lat2,
			Double lng2) {
		String s = null;
		// Any null coordinate yields null instead of a distance string.
		if (lat1 != null && lat2 != null && lng1 != null && lng2 != null) {
			try {
				Double dist = getDistanceBetweenPoints(lat1, lng1, lat2, lng2);
				// Values over 1000 metres are shown in kilometres: above 100 km as a whole number,
				// otherwise truncated to one decimal, e.g. 12345 m becomes 12.3 Km and 250000 m
				// becomes 250 Km.
				if (dist > 1000) {
					dist = dist / 1000;
					if (dist > 100) {
						s = dist.intValue() + " Km";
					} else {
						// Multiplying by 10, truncating and dividing by 10 cuts to one decimal
						// place rather than rounding, so 12.39 shows as 12.3.
						dist = dist * 10;
						dist = new Double(dist.intValue());
						dist = dist / 10;
						s = dist + " Km";
					}
				} else {
					// Distances up to 1000 metres are shown as whole metres, truncated, e.g. 999.9
					// gives "999 m".
					s = dist.intValue() + " m";
				}

			} catch (Exception e) {
				Logger.error(e);
			}
		}

		return s;
	}

	/**
	 *  This method computes distance between the provided coordinates
	 * @param lat1 - latitude 1
	 * @param lng1 - longitude 1
	 * @param lat2 - latitude 2
	 * @param lng2 - longitude 2
	 * @return Double - computed distance
	 */
	public static Double getDistanceBetweenPoints(double lat1, double lng1, double lat2, double lng2) {
		// Haversine formula on a sphere whose radius is the WGS-84 equatorial radius in metres, so
		// the result is in metres.
		final double earthRadius = 6378137;

		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);

		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);

		// atan2 of sqrt(a) and sqrt(1 - a) gives the central angle; a stays within 0 to 1 for real
		// coordinates.
		double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
		Double dist = (earthRadius * c);

		return dist;
	}

	/**
	 * This method is used to launch google maps providing the latitude and longitude of destination
	 * @param activity - activity holding reference to current activity
	 * @param lat - destination latitude
	 * @param lng - destination longitude
	 */
	public static void openNavigation(Activity activity, String lat, String lng) {
		RDItem myItem = RDUserModel.getModel().getMyUserItem();
		// Without a stored user item there is no start point, so a message is shown instead of
		// launching maps; the start is the user's stored point_lat/point_long and the end is the
		// given lat and lng, passed unvalidated.
		if (myItem != null) {

			String sLat = myItem.getValueString("point_lat");
			String sLong = myItem.getValueString("point_long");

			Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri
					.parse("http://maps.google.com/maps?saddr=" + sLat + "," + sLong + "&daddr="
							+ lat + "," + lng));
			activity.startActivity(intent);
		} else {
			CommonUtils.showValidationDialogue(activity, activity.getResources().getString(R.string.message_navigation_launch_failed));
		}
	}

	private static final String TOKEN_STRING = "1234567890abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";

	/**
	 * This method creates a random string of 32 characters after the given prefix
	 * 
	 * @param prefix
	 *            -prefix to be used
	 * 
	 * @return random string - which is later converted to upper case
	 */
	public static String generateRandomString(String prefix) {
		// Delegates with a fixed count of 32 random characters after the prefix.
		return generateRandomString(prefix, 32);
	}

	/**
	 * This method creates random string for the length provided
	 * 
	 * @param prefix
	 *            - prefix to be added to the SessionId
	 * 
	 * @param length
	 *            - number of random characters appended after the prefix
	 * 
	 * @return upper-cased prefix followed by the random characters
	 */
	public static String generateRandomString(String prefix, int length) {
		// SecureRandom is used as the source, so the characters are not reproducible from a seed.
		Random randomGenerator = new SecureRandom();

		StringBuffer randomStringBuf = new StringBuffer();

		// append random characters from TOKEN_STRING
		int size = TOKEN_STRING.length();
		// The prefix goes in first so it is upper-cased along with the random part; a null prefix
		// is appended as the text "null".
		randomStringBuf.append(prefix);
		// Each of the length characters is picked uniformly from TOKEN_STRING by index; a length
		// of zero or less returns just the upper-cased prefix.
		for (int i = 0; i < length; i++) {
			randomStringBuf.append(TOKEN_STRING.charAt(randomGenerator.nextInt(size)));
		}

		// The whole result is upper-cased, prefix included, so lower-case letters in TOKEN_STRING
		// only ever yield their upper-case forms and fewer distinct characters than its 62 are
		// possible in the output.
		return randomStringBuf.toString().toUpperCase();
	}

}
