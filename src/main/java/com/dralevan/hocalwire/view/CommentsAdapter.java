/*
 * Backs a comment list with one shared adapter that keeps RDItem comments sorted newest first by
 * date_created_millis and builds one row per comment. getAdapter points the shared instance at the
 * caller's context and ListView and attaches it; initViews, addView and removeView change the
 * list, then re-sort and notify. getView reuses a recycled row only when its CommentsViewHolder id
 * matches the comment at that position; otherwise getViewFromIndex refills it with date, name,
 * HTML text, a delete or report action and media thumbnails. Avatar and media images download on
 * background threads and are set through CommentsActivity.instance on its UI thread.
 */
package com.dralevan.hocalwire.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dralevan.hocalwire.R;
import com.dralevan.hocalwire.common.Logger;
import com.dralevan.hocalwire.gallery.GalleryItem;
import com.dralevan.hocalwire.model.RDItem;
import com.dralevan.hocalwire.model.RDUserModel;
import com.dralevan.hocalwire.utils.CommonUtils;
import com.dralevan.hocalwire.utils.DateTimeUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class CommentsAdapter extends BaseAdapter {
	/**
	 * The single shared adapter; its comments survive across getAdapter calls, while context, list
	 * view and inflater are replaced.
	 */
	private static CommentsAdapter instance = null;
	private static String TAG = "CommentsAdapter";

	private Context context = null;
	private Activity activity;
	private ArrayList<RDItem> items = new ArrayList<RDItem>();
	ArrayList<GalleryItem> galleryItems = new ArrayList<GalleryItem>();

	private LayoutInflater inflater;
	private ItemsComparator itemsComparator;

	private ViewComparator viewComparator;
	private ListView listView;
	private CommentsAdapter(Context ctx, ListView view) {
		context = ctx;
		this.listView = view;

		itemsComparator = new ItemsComparator();
		viewComparator = new ViewComparator();
	}

	/**
	 * Creates the shared adapter on the first call; later calls keep its comments but point it at
	 * the new context and ListView. The inflater is re-fetched from whichever context is current,
	 * and the adapter is attached to the given list on every call, so the caller needs no separate
	 * setAdapter.
	 */
	public static synchronized CommentsAdapter getAdapter(Context ctx,
			ListView view) {
		if (instance == null) {
			instance = new CommentsAdapter(ctx, view);
		} else {
			instance.context = ctx;
			instance.listView = view;
		}
		instance.inflater = (LayoutInflater) instance.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		Logger.info(TAG, "Get view adapter called");
		instance.listView.setAdapter(instance);
		return instance;
	}

	@Override
	public int getCount() {
		Logger.info(TAG, "Returning count*****************************"
				+ items.size());
		return items.size();
	}

	@Override
	public Object getItem(int position) {

		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	/**
	 * True only when a logged-in user item exists, both userId values pass isValidString, and they
	 * are equal; with no logged-in user, every comment counts as someone else's.
	 */
	private boolean isOwner(final RDItem item)
	{
		boolean result = false;
		RDItem userItem = RDUserModel.getModel().getMyUserItem();
		if(userItem != null)
		{
			String userIdUser = userItem.getValueString("userId");
			String userIdComment = item.getValueString("userId");
			if(CommonUtils.isValidString(userIdUser) && CommonUtils.isValidString(userIdComment))
			{
				if(userIdComment.equals(userIdUser))
				{
					result = true;
				}
			}
		}
		
		return result;
	}
	/**
	 * Fills a row for the comment at index, reusing passedChild when given or inflating a new one.
	 * A fresh holder is built each time and stored as the row's tag at the end, which is what
	 * getView and the avatar callback compare against.
	 */
	private View getViewFromIndex(int index, View passedChild) {
		final View child;
		if (index > this.items.size()) {
			return null;
		}
		final RDItem item = this.items.get(index);
		
		
		final CommentsViewHolder holder = new CommentsViewHolder();
		if (passedChild != null) {
			child = passedChild;
		} else {
			child = inflater.inflate(R.layout.comments_activity_item, null);
		}
		// The holder id lets getView skip rebinding when a recycled row already shows this
		// comment.
		holder.id = item.getItemId();
		
		
		CircularImageView img = (CircularImageView) child
				.findViewById(R.id.commentLogo);
		holder.logo = img;
		// Reset to the default first so a recycled row does not keep the previous comment's avatar
		// while the new one downloads.
		img.setImageResource(R.drawable.avatar);
		
		TextView dateView = (TextView) child
				.findViewById(R.id.comment_date);
		// The stored millisecond timestamp is turned into a date and then formatted for display.
		dateView.setText(DateTimeUtil.getDisplayDateTimeFromString(DateTimeUtil
				.getDateFromMillis(item
						.getValueLong("date_created_millis"))));
		holder.date = dateView;
		
		
		TextView deleteView = (TextView) child
				.findViewById(R.id.comment_delete);
		TextView reportView = (TextView) child
				.findViewById(R.id.comment_report);
		
		// Owners get a delete action and everyone else a report action; the other one is hidden so
		// a recycled row never shows both. The visible action carries the comment id as its tag
		// for the activity's listener.
		if(isOwner(item))
		{
			
			deleteView.setVisibility(View.VISIBLE);
			deleteView.setTag(item.getItemId());
			deleteView.setOnClickListener(CommentsActivity.instance
					.getDeleteCommentListener());
			
			holder.delete = deleteView;
			
			reportView.setVisibility(View.GONE);
		}
		else
		{
			
			reportView.setVisibility(View.VISIBLE);
			reportView.setTag(item.getItemId());
			deleteView.setVisibility(View.GONE);	
			reportView.setOnClickListener(CommentsActivity.instance
					.getReportCommentListener());
			holder.report = reportView;
			
		}
		
		
		// The avatar is fetched off the UI thread and applied through the comments activity's UI
		// thread, only while the row still shows this comment; if the activity is gone or the
		// download fails, the default avatar set above stays.
		new Thread(new Runnable() {
			public void run() {
				final Bitmap bm = CommonUtils.getBitmapFromURL(item
						.getValueString("avatarUrl"));
				
				if(bm!=null && CommentsActivity.instance != null)
				{
					CommentsActivity.instance.runOnUiThread(new Runnable() {
				         @Override
				         public void run() {
				        	 if (child.getTag() == holder)
				        		 holder.logo.setImageBitmap(bm);
				         }
					 });
				}
			}
		}).start();
		
		TextView commentView = (TextView) child
				.findViewById(R.id.comment_description);
		String commentString = item
				.getValueString("comment");
		if(commentString != null)
		{
			// Comment text is stored as HTML and shown rendered rather than as raw markup.
			commentView.setText(Html.fromHtml(commentString));
		}
		

		TextView nameView = (TextView) child
				.findViewById(R.id.commentName);
		String name = item
				.getValueString("user_name");
		if(name != null)
		{
			nameView.setText(name);
		}
		holder.description = commentView;


		// Unchecked cast: the value stored under mediaItems must be an ArrayList of GalleryItem or
		// null.
		final ArrayList<GalleryItem> mediaItems = (ArrayList<GalleryItem>) item.getValueObject("mediaItems");
		Logger.info(TAG, "Found media items");
		if (mediaItems != null && mediaItems.size() > 0 ) {
			child.findViewById(R.id.comments_images).setVisibility(View.VISIBLE);
		
			LinearLayout layout = (LinearLayout)child.findViewById(R.id.comments_images_items);
			// Clears thumbnails left from a comment this row showed before, so they are not
			// duplicated or mixed in.
			layout.removeAllViews();
		
			holder.medias = layout;
			for (int i = 0; i < mediaItems.size(); i++) {

				final ImageView view = new ImageView(context);
				// A per-iteration copy of i, so each background thread loads its own media item.
				final int currIndex = i;
				// The tag joins the comment id, two hashes and the thumbnail position; for
				// example, item id abc with i = 2 gives abc##2.
				view.setTag(item.getItemId()+"##"+i);
				CommonUtils.setSmallImageScrollDimensions(view);
				layout.addView(view, i);
				
				// The click listener is attached only when the comments activity exists and
				// supplies one.
				if(CommentsActivity.instance != null)
				{
					Logger.info(TAG, "attaching click listener");
					View.OnClickListener listener = CommentsActivity.instance
							.getImageClickListener();
					Logger.info(TAG, "attaching click listener"+listener);
					if(listener != null)
					{
						view.setOnClickListener(listener);
					}
				}
				
				// load the media image in the background
				
				new Thread(new Runnable() {
					public void run() {
						final Bitmap bitmap = CommonUtils
								.getBitmapFromURL(mediaItems.get(currIndex)
										.getPath());
						if(CommentsActivity.instance != null)
						{
							CommentsActivity.instance.runOnUiThread(new Runnable() {
						         @Override
						         public void run() {
						        	 view.setImageBitmap(bitmap);
						         }
							 });
						}
					}
				}).start();
			}
		}else
		{
			// Hides the media strip for comments without media, including a recycled row that
			// showed some before.
			child.findViewById(R.id.comments_images)
			.setVisibility(View.GONE);
		}
		child.setTag(holder);
		return child;
	}

	/**
	 * Returns null when index is past the end; for example, size 3 with index 3 gives 2 < 3 and
	 * returns null.
	 */
	public RDItem getItemFromIndex(int index) {
		if ((items.size() - 1) < index) {
			return null;
		} else {
			return items.get(index);
		}
	}

	/**
	 * A recycled row is kept as it is when its holder id equals the id of the comment now at
	 * position; otherwise it is refilled in place. The convertView tag must be the
	 * CommentsViewHolder set by getViewFromIndex.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Logger.info(TAG, "getView is called*************************" + position);
		View tview = null;
		if (convertView == null) {
			Logger.info(TAG, "View not found, creating it");
			tview = getViewFromIndex(position, null);
		} else {

			CommentsViewHolder holder = (CommentsViewHolder) convertView
					.getTag();
			RDItem currItem = getItemFromIndex(position);
			Logger.info(
					TAG,
					"Curr item id is:" + currItem.getItemId()
							+ " holder id is" + holder.id);
			if (holder.id.equals(currItem.getItemId())) {
				tview = convertView;
			} else {
				Logger.info(TAG,
						"View found but needs recreation, creating it");
				tview = getViewFromIndex(position, convertView);
			}
		}
		Logger.info(TAG, "Returning view id is"
				+ ((CommentsViewHolder) tview.getTag()).id);
		return tview;
	}

	/**
	 * Linear search that returns the first comment with this id, or null.
	 */
	public RDItem getItemFromId(String id) {
		RDItem res = null;
		for (RDItem item : items) {
			if (item.getItemId().equals(id)) {
				res = item;
				break;
			}
		}
		return res;
	}

	/**
	 * Position of the first comment with this id, or -1 when none matches.
	 */
	public int getItemIndexFromId(String id) {
		int index = -1;
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).getItemId().equals(id)) {
				index = i;
				break;
			}
		}
		return index;
	}

	/**
	 * Duplicates are skipped according to RDItem's equals; a new comment is placed by re-sorting
	 * the whole list, which keeps the newest-first order.
	 */
	public void addView(RDItem item) {
		if (!this.items.contains(item)) {
			this.items.add(item);
			Logger.info(TAG, "New comment item added" + item);
			Collections.sort(this.items, itemsComparator);
			notifyDataSetChanged();
		}
	}

	/**
	 * Replaces the adapter's comments with copies of the references in items, and a null list
	 * leaves the adapter empty. The caller's list object is not kept, so later changes to it do
	 * not reach the adapter.
	 */
	public void initViews(ArrayList<RDItem> items) {
		Logger.info(TAG, "init views called*********************" + items);
		this.items.clear();

		for (int i = 0; items != null && i < items.size(); i++) {
			this.items.add(i, items.get(i));
		}
		Logger.info(TAG, "Cat items" + this.items);
		Collections.sort(this.items, itemsComparator);
		notifyDataSetChanged();
	}

	/**
	 * A null item clears every comment; otherwise the comment with the same id is removed. An
	 * unknown id removes nothing, but the list is still re-sorted and notified.
	 */
	public void removeView(RDItem item) {
		if (item == null) {
			this.items.clear();
		} else {
			int index = getItemIndexFromId(item.getItemId());
			if (index != -1) {
				items.remove(index);
			}
		}
		Collections.sort(this.items, itemsComparator);
		notifyDataSetChanged();
	}

	/**
	 * The view's tag must be a CommentsViewHolder; the comment is then looked up by the holder's
	 * id.
	 */
	public RDItem getItemFromView(View v) {
		CommentsViewHolder holder = (CommentsViewHolder) v.getTag();
		String id = holder.id;
		return getItemFromId(id);
	}

	/**
	 * Orders comments newest first by date_created_millis. With d1 = 1000 and d2 = 2000, d2 - d1
	 * is positive, so 1 puts o1 after o2; equal dates give 0 and an older o2 gives -1. A null
	 * argument yields -1.
	 */
	private synchronized int getSortingResult(RDItem o1, RDItem o2) {
		int ret = -1;
		if (o1 == null || o2 == null) {
			return ret;
		}
		long d1 = 0;
		long d2 = 0;
		try {
			d1 = o1.getValueLong("date_created_millis");
			d2 = o2.getValueLong("date_created_millis");
		} catch (Exception e) {
			d1 = 0;
		}

		if ((d2 - d1) > 0) {
			ret = 1;
		} else if ((d2 - d1) >= 0) {
			ret = 0;
		}
		return ret;
	}

	/**
	 * Orders row views by the comments behind their holder tags, using the same newest-first rule.
	 */
	class ViewComparator implements Comparator<View> {
		@Override
		public int compare(View e1, View e2) {
			if (e1 == null || e2 == null) {
				return -1;
			}
			RDItem o1 = getItemFromView(e1);
			RDItem o2 = getItemFromView(e2);
			return getSortingResult(o1, o2);
		}
	}

	/**
	 * Used by every sort of this adapter's comments.
	 */
	class ItemsComparator implements Comparator<RDItem> {
		@Override
		public int compare(RDItem o1, RDItem o2) {

			return getSortingResult(o1, o2);

		}
	}
}
