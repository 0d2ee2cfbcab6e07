/*
 * Shows one news item in full: its heading, story, source and time line, media gallery, related
 * ("similar") news and the changes submitted for it, plus a floating action menu for report, add
 * details, comment, share, bookmark, useful and follow. onCreate resolves the item from the shared
 * news model, either directly by id or from a parent item's similar-news list, and closes the
 * screen if neither yields one. Missing lists are requested from the model, and the activity
 * registers as an observer so onNotify can redraw sections or react to action results. Sharing
 * renders a share card into a bitmap once it has been laid out, then hands it to other apps.
 */
package com.dralevan.hocalwire.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralevan.hocalwire.R;
import com.dralevan.hocalwire.common.AnalyticsTrackerUtils;
import com.dralevan.hocalwire.common.AnalyticsTrackerUtils.Action;
import com.dralevan.hocalwire.common.AnalyticsTrackerUtils.Feature;
import com.dralevan.hocalwire.common.CommonConstants;
import com.dralevan.hocalwire.common.Logger;
import com.dralevan.hocalwire.common.RDAppManager;
import com.dralevan.hocalwire.common.RDAppNavigation;
import com.dralevan.hocalwire.gallery.GalleryItem;
import com.dralevan.hocalwire.model.EventData;
import com.dralevan.hocalwire.model.Observer;
import com.dralevan.hocalwire.model.RDCommentsModel;
import com.dralevan.hocalwire.model.RDItem;
import com.dralevan.hocalwire.model.RDNewsModel;
import com.dralevan.hocalwire.model.RDUserModel;
import com.dralevan.hocalwire.network.RDConnectionManager;
import com.dralevan.hocalwire.utils.CommonUtils;
import com.dralevan.hocalwire.utils.NewsUtils;
import com.getbase.floatingactionbutton.AddFloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Serves as the click listener for every control wired in onCreate and setupContent, dispatching
 * by view id in onClick, and as the model observer for up to six event types.
 */
public class NewsDetailActivity extends BaseFragmentActivity implements View.OnClickListener, Observer
{
	private static final String TAG = "NewsDetailActivity";

	/**
	 * Holds the first or primary image view, assigned by setupImageGallery or addImageInView.
	 */
	private ImageView primaryImageView;
	private TextView heading;
	private TextView description;
	private TextView time;
	/**
	 * The share card views start out null and are filled by initializeShareNewsView; onClick
	 * checks shareNewsMainView for null and initialises again before sharing.
	 */
	private LinearLayout shareNewsContentView = null;
	private LinearLayout shareNewsMainView = null;
	private ImageView shareNewsImageView = null;
	private TextView shareNewsHeading = null;
	private TextView shareNewsDescription = null;
	private TextView shareNewsLocationTime = null;
	/**
	 * Non-null for the rest of the activity once onCreate passes its finish check; nearly every
	 * method dereferences it without a null test.
	 */
	private RDItem currentItem;
	private TextView moreOptionsText;
	private ImageView moreOptionsImage;
	private FloatingActionsMenu floatingActionMenu;
	private FloatingActionButton fabReportButton;
	private FloatingActionButton fabAddMoreButton;
	private FloatingActionButton fabCommentButton;
	private FloatingActionButton fabShareButton;
	private FloatingActionButton fabBookmarkButton;
	private FloatingActionButton fabUsefulButton;
	private FloatingActionButton fabFollowButton;
	private FrameLayout moreOptionsWrapper;
	/**
	 * Null when the item was opened directly. It is passed on to model calls, media tags, and the
	 * login and add-details intents.
	 */
	private String parentNewsId;
	private LinearLayout similarNewsWrapper;
	private LinearLayout similarNewsScrollviewLayout;
	private LinearLayout newsChangeLayoutWrapper;
	private LinearLayout newsChangeLayout;
	/**
	 * Built once and shared by every change-media thumbnail, which all carry their own identifying
	 * tag.
	 */
	private View.OnClickListener newsChangesImageClickListener;
	private TextView addComments = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_details);
		// Stays true when the id is found directly in the model. False means the item came from a
		// parent's similar list, and then similar news is neither requested nor listened for.
		boolean isOriginalnews = true;
		Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			String itemId = extras.getString("itemId");
			this.parentNewsId = extras.getString("parentNewsId");
			String type = extras.getString("type");
			Logger.debug(TAG, "Inside News Details: " + itemId + " : " + type);
			currentItem = RDNewsModel.getModel().getItem(itemId);
			if (currentItem == null && parentNewsId != null)
			{
				// currentItem is null. This means this news is coming from the
				// similar
				// news of one of the parent's. Hence we need to repopulate
				// currentItem
				// from the similar news list of the parent.
				isOriginalnews = false;
				RDItem parentItem = RDNewsModel.getModel().getItem(parentNewsId);
				if (parentItem != null)
				{
					// The list is stored as a plain object value, so an unchecked cast is needed.
					ArrayList<RDItem> items = (ArrayList<RDItem>) parentItem.getValueObject("similar_news_list");
					// The null test sits in the loop condition, so a missing list just ends the
					// loop; the first matching id wins.
					for (int i = 0; items != null && i < items.size(); i++)
					{
						RDItem item = items.get(i);
						if (item != null && item.getItemId().equals(itemId))
						{
							currentItem = item;
							break;
						}
					}
				}
			}

			// The gallery is set up only when the item resolved. Without an item the screen closes
			// below, since later steps (showNewsChanges, the bookmark title) need it.
			if (currentItem != null)
			{
				setupImageGallery(currentItem);
			}
		}
		// This also covers missing extras, where currentItem stays null. The return stops the rest
		// of onCreate, because the views and listeners set up below dereference the item.
		if (currentItem == null)
		{
			finish();
			return;
		}

		ImageView back = (ImageView) findViewById(R.id.imageViewBack);
		back.setOnClickListener(this);

		this.heading = (TextView) findViewById(R.id.news_heading);
		this.description = (TextView) findViewById(R.id.description);
		this.time = (TextView) findViewById(R.id.news_time);
		this.moreOptionsText = (TextView) findViewById(R.id.more_options_text_view);
		this.moreOptionsImage = (ImageView) findViewById(R.id.more_options_image);
		this.floatingActionMenu = (FloatingActionsMenu) findViewById(R.id.fab_menu);
		this.moreOptionsWrapper = (FrameLayout) findViewById(R.id.frameLayout_more_options_wrapper);
		this.similarNewsWrapper = (LinearLayout) findViewById(R.id.similar_news_wrapper);
		this.similarNewsScrollviewLayout = (LinearLayout) findViewById(R.id.similar_news_scrollview_layout);
		this.newsChangeLayout = (LinearLayout) findViewById(R.id.news_change_details);
		this.newsChangeLayoutWrapper = (LinearLayout) findViewById(R.id.news_change_details_wrapper);
		this.addComments = (TextView) findViewById(R.id.add_comments);

		moreOptionsText.setOnClickListener(this);
		moreOptionsImage.setOnClickListener(this);
		this.fabReportButton = (FloatingActionButton) findViewById(R.id.fab_report);
		this.fabAddMoreButton = (FloatingActionButton) findViewById(R.id.fab_add_more);
		this.fabCommentButton = (FloatingActionButton) findViewById(R.id.fab_comment);
		this.fabShareButton = (FloatingActionButton) findViewById(R.id.fab_share);
		this.fabBookmarkButton = (FloatingActionButton) findViewById(R.id.fab_bookmark);
		this.fabUsefulButton = (FloatingActionButton) findViewById(R.id.fab_useful);
		this.fabFollowButton = (FloatingActionButton) findViewById(R.id.fab_follow);

		// Comment and share remain reachable through the add_comments text and the share_news view
		// that setupContent wires.
		fabCommentButton.setVisibility(View.GONE);
		fabShareButton.setVisibility(View.GONE);
		
		this.addComments.setOnClickListener(this);
		fabReportButton.setOnClickListener(this);
		fabAddMoreButton.setOnClickListener(this);
		fabCommentButton.setOnClickListener(this);
		fabShareButton.setOnClickListener(this);
		fabBookmarkButton.setOnClickListener(this);
		fabUsefulButton.setOnClickListener(this);
		fabFollowButton.setOnClickListener(this);

		// Must run after the heading, description and time fields above are looked up, since it
		// writes into them.
		setupContent();

		// The share views must exist before populateDataInShareNewsView writes into them; doShare
		// false fills the card without starting a share.
		initializeShareNewsView();
		populateDataInShareNewsView(currentItem, false);
		setFabListener();

		if (isOriginalnews)
		{
			RDNewsModel.getModel().addListener(CommonConstants.ALL_EVENTS.SIMILAR_NEWS_FETCHED, this);
			// isInitial true lets a missing list be requested from the model. The fetch event
			// later calls with false, so a list that is still missing does not trigger another
			// request and no request loop forms.
			showSimilarNews(true);
		}

		// Must precede showNewsChanges and the NEWS_CHANGES_FETCHED registration, because
		// addNewsChanges attaches this listener to every media thumbnail and a null listener would
		// leave them unclickable.
		setNewsChangesImageClickListener();
		RDNewsModel.getModel().addListener(CommonConstants.ALL_EVENTS.NEWS_CHANGES_FETCHED, this);
		RDNewsModel.getModel().addListener(CommonConstants.ALL_EVENTS.NEWS_REPORT_STATUS, this);
		RDNewsModel.getModel().addListener(CommonConstants.ALL_EVENTS.NEWS_USEFUL_STATUS, this);
		RDNewsModel.getModel().addListener(CommonConstants.ALL_EVENTS.NEWS_BOOKMARK_STATUS, this);
		RDNewsModel.getModel().addListener(CommonConstants.ALL_EVENTS.NEWS_FOLLOW_STATUS, this);
		showNewsChanges();
		
		// The title is derived from the item id by NewsUtils and refreshed in onNotify after a
		// successful bookmark event.
		fabBookmarkButton.setTitle(NewsUtils.getBookmarkTitle(currentItem.getItemId()));
	}

	/**
	 * Three cases: a null list is requested from the model, but only on the initial call. An empty
	 * list adds nothing. A non-empty list shows the wrapper and appends one card per non-null
	 * item. runOnUiThread lets the same path serve onCreate and onNotify; on the main thread the
	 * runnable runs at once.
	 */
	private void showSimilarNews(boolean isInitial)
	{
		final ArrayList<RDItem> items = (ArrayList<RDItem>) currentItem.getValueObject("similar_news_list");
		Logger.debug(TAG, "similar News : items =  " + items);
		if (items == null)
		{
			if(isInitial)
			{
				RDNewsModel.getModel().getSimilarNews(currentItem.getItemId());
			}
		}
		else if (items.size() > 0)
		{
			(NewsDetailActivity.this).runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					similarNewsWrapper.setVisibility(View.VISIBLE);
					
					for (int i = 0; i < items.size(); i++)
					{
						RDItem item = items.get(i);
						if (item != null)
						{
							addSimilarNewsInView(item);
						}
					}
				}
			});
			
		}
	}

	/**
	 * A null list clears the section and asks the model for the changes of this item under its
	 * parent. The matching NEWS_CHANGES_FETCHED event calls back here, and the filled list then
	 * goes through the non-empty branch.
	 */
	private void showNewsChanges()
	{
		final ArrayList<RDItem> items = (ArrayList<RDItem>) currentItem.getValueObject("my_news_changes_list");
		Logger.debug(TAG, "My news changes : items =  " + items);
		if (items == null)
		{
			// Clearing before the request means the rows are rebuilt from an empty container when
			// the data arrives.
			newsChangeLayout.removeAllViews();
			RDNewsModel.getModel().getNewsChanges(currentItem.getItemId(), this.parentNewsId);
		}
		else if (items.size() > 0)
		{
			(NewsDetailActivity.this).runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					newsChangeLayoutWrapper.setVisibility(View.VISIBLE);
					
					for (int i = 0; i < items.size(); i++)
					{
						RDItem item = items.get(i);
						if (item != null)
						{
							addNewsChanges(item);
						}
					}
				}
			});
			
		}
	}

	/**
	 * Back with the action menu open collapses the menu and consumes the key by returning true, so
	 * the screen stays. Every other key, or back with the menu closed, gets the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK && floatingActionMenu.isExpanded())
		{
			floatingActionMenu.toggle();
			flag = true;
		}
		else
		{
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * Inflates a small card per similar item. The heading is set only when valid. The image URL is
	 * built from "primaryImageId" through CommonUtils.getNewsImageURL and stays empty, so nothing
	 * loads, when there is no id.
	 */
	private void addSimilarNewsInView(RDItem item)
	{
		View newsView = getLayoutInflater().inflate(R.layout.inflat_news_small, null);
		ImageView newsImage = (ImageView) newsView.findViewById(R.id.news_image);
		TextView heading = (TextView) newsView.findViewById(R.id.news_heading);

		if (CommonUtils.isValidString(item.getValueString("heading")))
		{
			heading.setText(item.getValueString("heading"));
		}

		String imageUrl = "";
		String primaryImageId = item.getValueString("primaryImageId");
		if (CommonUtils.isValidString(primaryImageId))
		{
			imageUrl = CommonUtils.getNewsImageURL(primaryImageId);
		}

		if (CommonUtils.isValidString(imageUrl))
		{
			CommonUtils.setImageInView(NewsDetailActivity.this, newsImage, imageUrl);
		}

		similarNewsScrollviewLayout.addView(newsView);

		// The tag carries the similar item's id to the click handler. The click opens a new
		// instance of this activity with parentNewsId set to the current item id, so the new
		// screen can find the item in the parent's similar list when the model has no direct
		// entry.
		newsImage.setTag(item.getItemId());
		newsImage.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("itemId", (String) v.getTag());
				// Prepending "" turns the id into a String for the parameter map.
				params.put("parentNewsId", "" + currentItem.getItemId());
				params.put("type", CommonConstants.NEWS_TYPE.NEWS.name());
				AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), Feature.newsDetails, Action.clicked, "similar-news-"
						+ NewsDetailActivity.this.parentNewsId + "-" + v.getTag());
				RDAppNavigation.openActivity(NewsDetailActivity.this, NewsDetailActivity.class, params);
			}
		});
	}

	/**
	 * Builds one row per submitted change: the change comment, a readable state label, an optional
	 * reviewer comment rendered as HTML with a bold prefix, and a strip of media thumbnails.
	 */
	private void addNewsChanges(final RDItem item)
	{
		View newsChangeView = getLayoutInflater().inflate(R.layout.inflat_news_change, null);

		final TextView change = (TextView) newsChangeView.findViewById(R.id.news_change_comment);
		TextView state = (TextView) newsChangeView.findViewById(R.id.news_change_state);
		final LinearLayout mediaLayout = (LinearLayout) newsChangeView.findViewById(R.id.news_change_media);
		final LinearLayout mediaLayoutWrapper = (LinearLayout) newsChangeView.findViewById(R.id.news_change_media_wrapper);
		final TextView comment = (TextView) newsChangeView.findViewById(R.id.news_change_reviewer_comment);

		if (CommonUtils.isValidString(item.getValueString("comment")))
		{
			change.setText(item.getValueString("comment"));
		}
		if (CommonUtils.isValidString(item.getValueString("state")))
		{
			state.setText(getStateText(item.getValueString("state")));
		}
		if (CommonUtils.isValidString(item.getValueString("reviewer_comment")))
		{
			comment.setText(Html.fromHtml("<b>Hocalwire Comment:</b>" + item.getValueString("reviewer_comment")));
			comment.setVisibility(View.VISIBLE);
		}
		else
		{
			comment.setVisibility(View.GONE);
		}

		final ArrayList<GalleryItem> mediaItems = (ArrayList<GalleryItem>) item.getValueObject("mediaItems");

		Logger.info(TAG, "Found media items: " + mediaItems);
		if (mediaItems != null && mediaItems.size() > 0)
		{
			mediaLayoutWrapper.setVisibility(View.VISIBLE);
			mediaLayout.removeAllViews();

			for (int i = 0; i < mediaItems.size(); i++)
			{
				final ImageView view = new ImageView(this);
				// The tag packs newsId##parentNewsId##changeId##index for the shared click
				// listener. For item "n1" opened directly, the third image of change "c7" gets
				// "n1##null##c7##2", because Java concatenates a null reference as the text
				// "null".
				view.setTag(currentItem.getItemId() + "##" + parentNewsId + "##" + item.getItemId() + "##" + i);
				// Inserting at index i keeps the thumbnails in media-list order.
				mediaLayout.addView(view, i);
				// A final copy of the loop index is needed for capture by the anonymous Runnable.
				final int currIndex = i;
				view.setOnClickListener(newsChangesImageClickListener);
				// Each thumbnail's bitmap is downloaded on its own thread. The result is applied
				// through runOnUiThread because views may be changed only on the main thread.
				new Thread(new Runnable()
				{
					@Override
					public void run()
					{
						final Bitmap bitmap = CommonUtils.getBitmapFromURL(mediaItems.get(currIndex).getPath());
						(NewsDetailActivity.this).runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								// Sizing is applied only when the bitmap arrives, so the thumbnail
								// takes no set size until then.
								CommonUtils.setSmallImageScrollDimensions(view);
								view.setImageBitmap(bitmap);
							}
						});
					}
				}).start();

			}
		}
		else
		{
			mediaLayoutWrapper.setVisibility(View.GONE);
		}

		Logger.debug(TAG, "GOing to add news changes view." + currentItem.getItemId() + " : " + item.getItemId());
		newsChangeLayout.addView(newsChangeView);
	}

	/**
	 * Maps the three known states to title case. Any other state is lower-cased and passed to
	 * CommonUtils.capitalizeFirstLetter. The caller checks the state with isValidString first, so
	 * toLowerCase is not reached with null.
	 */
	private String getStateText(String state)
	{
		return "PENDING".equals(state) ? "Pending" : "ACCEPTED".equals(state) ? "Accepted" : "REJECTED".equals(state) ? "Rejected" 
				: CommonUtils.capitalizeFirstLetter(state.toLowerCase());
	}

	private void setNewsChangesImageClickListener()
	{
		// Splits the clicked view's tag back into its four parts, fetches the news item again from
		// the model, finds the change by id, and opens GalleryActivity over that change's media at
		// the clicked position.
		newsChangesImageClickListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View viewClicked)
			{
				String tag = (String) viewClicked.getTag();
				Logger.info(TAG, "tag for click is" + tag);
				String[] parts = tag.split("##");
				String newsId = parts[0];
				// This local shadows the field and comes from the tag, so for a directly opened
				// item it holds the text "null".
				String parentNewsId = parts[1];
				String changeId = parts[2];
				String index = parts[3];
				Logger.info(TAG, "index is:" + index);
				// Integer.valueOf throws on text that is not a number; the tags built in
				// addNewsChanges always end in the loop index.
				int position = Integer.valueOf(index);
				RDItem item = RDNewsModel.getModel().getNewsItemForSimilarNews(newsId, parentNewsId);
				if (item != null)
				{
					ArrayList<RDItem> items = (ArrayList<RDItem>) item.getValueObject("my_news_changes_list");
					RDItem currentChangeItem = null;
					// The loop has no break, so if ids repeat, the last match is the one used.
					for (int i = 0; items != null && i < items.size(); i++)
					{
						if(items.get(i).getItemId().equals(changeId)) {
							currentChangeItem = items.get(i);
						}
					}
					
					if(currentChangeItem != null) {
						ArrayList<GalleryItem> galleryItems = (ArrayList<GalleryItem>) currentChangeItem.getValueObject("mediaItems");
						if(galleryItems != null && galleryItems.size() >= position-1) {
							AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), Feature.newsDetails_Edit, Action.clicked, "gallery-"+currentChangeItem.getItemId());
							// The media list is handed over through GalleryActivity's static
							// setter before the activity starts; only the position travels in the
							// intent.
							GalleryActivity.setItems(galleryItems);
							Intent i = new Intent(NewsDetailActivity.this, GalleryActivity.class);
							i.putExtra("position", position);
							startActivity(i);
						}
					}
				}
			}
		};

	}

	/**
	 * Drives a dim overlay behind the action menu: alpha 0 of 255 when collapsed and 160 when
	 * expanded. frame_layout must have a background drawable, since getBackground() returns null
	 * otherwise.
	 */
	private void setFabListener()
	{
		final FrameLayout frameLayout = (FrameLayout) findViewById(R.id.frame_layout);
		frameLayout.getBackground().setAlpha(0);

		final FloatingActionsMenu fabMenu = (FloatingActionsMenu) findViewById(R.id.fab_menu);
		fabMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener()
		{
			@Override
			public void onMenuExpanded()
			{
				frameLayout.getBackground().setAlpha(160);

				// While the menu is open, any touch on the overlay collapses it and returns true,
				// so the content underneath does not receive that touch.
				frameLayout.setOnTouchListener(new View.OnTouchListener()
				{
					@Override
					public boolean onTouch(View v, MotionEvent event)
					{
						fabMenu.collapse();
						return true;
					}
				});
			}

			@Override
			public void onMenuCollapsed()
			{
				frameLayout.getBackground().setAlpha(0);
				// Removing the touch listener on collapse stops the overlay from collapsing or
				// consuming touches while the menu is closed.
				frameLayout.setOnTouchListener(null);
			}
		});
	}

	/**
	 * With more than one media item, the horizontal strip gets one view per item. With zero or
	 * one, a single image sized to screen width and CommonUtils.getNewsImageHeight is shown,
	 * loaded from "primaryImageUrl" rather than from the media list. The parameter shadows the
	 * field of the same name.
	 */
	private void setupImageGallery(RDItem currentItem)
	{
		LinearLayout singleImage = (LinearLayout) findViewById(R.id.media_single_image);
		LinearLayout multiImage = (LinearLayout) findViewById(R.id.media_multiple_view_layout);
		LinearLayout scrollViewWrapper = (LinearLayout) findViewById(R.id.media_multiple_view_wrapper);

		ImageView imageView = (ImageView) findViewById(R.id.news_details_single_image);

		ArrayList<GalleryItem> items = (ArrayList<GalleryItem>) currentItem.getValueObject("mediaItems");

		Logger.info(TAG, "media items are ************" + items);
		if (items != null && items.size() > 1)
		{
			scrollViewWrapper.setVisibility(View.VISIBLE);
			singleImage.setVisibility(View.GONE);

			for (int i = 0; i < items.size(); i++)
			{
				addImageInView(items, i, multiImage);
			}
		}
		else
		{
			scrollViewWrapper.setVisibility(View.GONE);
			singleImage.setVisibility(View.VISIBLE);
			imageView.getLayoutParams().width = RDAppManager.getInstance().getScreenWidth();
			imageView.getLayoutParams().height = CommonUtils.getNewsImageHeight();
			imageView.setVisibility(View.VISIBLE);

			String url = currentItem.getValueString("primaryImageUrl");
			if (CommonUtils.isValidString(url))
			{
				CommonUtils.setImageInView(NewsDetailActivity.this, imageView, url);
				this.primaryImageView = imageView;
			}
		}
	}

	/**
	 * Reads the strip image width and height from resources, runs them through
	 * CommonUtils.convertDpToPixel, and fixes them as layout size and maximum size with 10 px
	 * padding on each side.
	 */
	public void setDimen(ImageView imageView)
	{
		int width = CommonUtils.convertDpToPixel(this.getResources().getDimension(R.dimen.horizontal_scroll_image_width));
		int height = CommonUtils.convertDpToPixel(this.getResources().getDimension(R.dimen.horizontal_scroll_image_height));
		Logger.debug(TAG, "ImageView height = " + height + " : width = " + width);
		imageView.setLayoutParams(new ViewGroup.LayoutParams(width, height));
		imageView.setMaxWidth(width);
		imageView.setMaxHeight(height);
		imageView.setPadding(10, 0, 10, 0);
	}

	/**
	 * Adds one strip entry per media item; a tap opens the gallery over the whole list at this
	 * item's index.
	 */
	private void addImageInView(final ArrayList<GalleryItem> items, final int index, LinearLayout mediaPreviewLayout)
	{
		ImageView imageView = new ImageView(this);
		GalleryItem item = items.get(index);
		Logger.debug(TAG, "addImageInView : " + item.getPath() + " : " + item.getThumbPath() + " : " + item.getType());

		if (index == 0)
		{
			this.primaryImageView = imageView;
		}

		String imageURL = null;
		// Type 0 loads its full path, while types 1 and 2 load a thumbnail path. When such an item
		// has no thumbnail, the bundled play_video drawable is shown instead. Any other type
		// leaves the URL null, so the view is added without an image.
		switch (item.getType())
		{
			case 0:
				Logger.debug(TAG, "Image Type:");
				imageURL = item.getPath();
				break;
			case 1:
			case 2:
				imageURL = item.getThumbPath();
				if (imageURL == null)
				{
					imageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.play_video));
					setDimen(imageView);
				}
				break;
		}
		Logger.debug(TAG, "Setting image bitmap: imageURL = " + imageURL);
		
		// The URL is loaded only when one was found, so the drawable placed above is not replaced.
		if(imageURL != null)
		{
			setDimen(imageView);
			CommonUtils.setImageInView(NewsDetailActivity.this, imageView, imageURL);
		}

		Logger.debug(TAG, "addImageInView : Adding item to layout.");
		mediaPreviewLayout.addView(imageView);

		imageView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Logger.info(TAG, "image clicked for play");
				AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), Feature.newsDetails, Action.clicked, "gallery-"+ currentItem.getItemId());
				GalleryActivity.setItems(items);
				Intent i = new Intent(NewsDetailActivity.this, GalleryActivity.class);
				i.putExtra("position", index);
				startActivity(i);
			}
		});
	}

	/**
	 * Fills the main text. The heading is hidden when invalid. The description prefers "story" and
	 * falls back to "description", formatted together with the location, and its view is always
	 * made visible. The time line combines "source" and "date_news_local" and is hidden when the
	 * result is invalid.
	 */
	public void setupContent()
	{
		if (currentItem != null)
		{
			if (CommonUtils.isValidString(currentItem.getValueString("heading")))
			{
				heading.setText(currentItem.getValueString("heading"));
				heading.setVisibility(View.VISIBLE);
			}
			else
			{
				heading.setVisibility(View.GONE);
			}

			String descriptionString = currentItem.getValueString("story");
			if (!CommonUtils.isValidString(descriptionString))
			{
				descriptionString = currentItem.getValueString("description");
			}
			String location = currentItem.getValueString("location");
			if (CommonUtils.isValidString(descriptionString))
			{
				description.setText(NewsUtils.getNewsDescriptionString(descriptionString, location));
			}
			description.setVisibility(View.VISIBLE);

			String source = currentItem.getValueString("source");
			String newsTime = currentItem.getValueString("date_news_local");
			String timeDisplay = NewsUtils.getNewsSourceDateString(source, newsTime);
			if (CommonUtils.isValidString(timeDisplay))
			{
				time.setText(timeDisplay);
				time.setVisibility(View.VISIBLE);
			}
			else
			{
				time.setVisibility(View.GONE);
			}
			
			// The share_news view is wired here rather than in onCreate, inside the item check.
			TextView shareNews = (TextView) findViewById(R.id.share_news);
			shareNews.setOnClickListener(this);
			
		}
	}

	/**
	 * Sizes the share card to screen width minus 40 px, so a 1080 px wide screen gives 1040 px.
	 * The card image height comes from CommonUtils.getNewsImageHeight.
	 */
	private void initializeShareNewsView()
	{
		shareNewsMainView = (LinearLayout) findViewById(R.id.share_news_main_view);
		shareNewsContentView = (LinearLayout) findViewById(R.id.share_content);
		shareNewsImageView = (ImageView) findViewById(R.id.share_news_image);
		shareNewsHeading = (TextView) findViewById(R.id.share_news_heading);
		shareNewsDescription = (TextView) findViewById(R.id.share_news_description);
		shareNewsLocationTime = (TextView) findViewById(R.id.share_news_location_time);
		
		int padding = 40;
		shareNewsImageView.getLayoutParams().width = RDAppManager.getInstance().getScreenWidth()-padding;
		shareNewsImageView.getLayoutParams().height = CommonUtils.getNewsImageHeight();
		
		int mainHeight = RDAppManager.getInstance().getScreenHeight()-padding-CommonUtils.convertDpToPixel(90);
		
		shareNewsContentView.getLayoutParams().width = RDAppManager.getInstance().getScreenWidth()-padding;
		shareNewsMainView.getLayoutParams().width = RDAppManager.getInstance().getScreenWidth()-padding;
	}

	/*
	 * Handles model events for similar news, news changes and user actions on this news.
	 */
	@Override
	public void onNotify(EventData data)
	{
		// The three event branches run independently of each other; the news-changes test is a
		// separate if, so it is checked even after a similar-news event.
		Logger.info(TAG, "on Notify in News Details Activity" + data.getEventName());
		
		if(CommonConstants.ALL_EVENTS.SIMILAR_NEWS_FETCHED == data.getEventName())
		{
			// false keeps a still-missing list from being requested again.
			showSimilarNews(false);
		}
		
		if (CommonConstants.ALL_EVENTS.NEWS_CHANGES_FETCHED == data.getEventName())
		{
			String newsId = (String) data.getProps("newsId");
			// Redraws only when the event concerns this screen's item, since the model and its
			// events are shared across screens.
			if (newsId != null && newsId.equals(currentItem.getItemId()))
			{
				showNewsChanges();
			}
		}
		else if (CommonConstants.ALL_EVENTS.NEWS_REPORT_STATUS == data.getEventName() || CommonConstants.ALL_EVENTS.NEWS_USEFUL_STATUS == data.getEventName() 
				|| CommonConstants.ALL_EVENTS.NEWS_BOOKMARK_STATUS == data.getEventName() || CommonConstants.ALL_EVENTS.NEWS_FOLLOW_STATUS == data.getEventName())
		{
			// For bookmark events, "0" is treated as success: the user model records the change
			// and the button title is refreshed on the UI thread.
			String errorCode = (String) data.getProps("errorCode");
			
			if(errorCode.equals("0") && CommonConstants.ALL_EVENTS.NEWS_BOOKMARK_STATUS == data.getEventName()) {
				String newsId = (String) data.getProps("newsId");
				String isAdd = (String) data.getProps("isAdd");
				Logger.debug(TAG, "News id = "+newsId+" : "+currentItem.getItemId());
				if(newsId != null && newsId.equals(currentItem.getItemId())) {
					// The isAdd value arrives as text, and only "true" counts as adding.
					RDUserModel.getModel().addBookmarkedNews(newsId, "true".equals(isAdd));
					this.runOnUiThread(new Runnable()
					{
						
						@Override
						public void run()
						{
							NewsDetailActivity.this.fabBookmarkButton.setTitle(NewsUtils.getBookmarkTitle(currentItem.getItemId()));
						}
					});
				}
		
			}
			
			// A dialog is shown for each of the four action events whatever the code; NewsUtils
			// decides its content from errorCode and the event.
			NewsUtils.showUserActionDialog(this, errorCode, data);
		}
	}

	@Override
	public void onClick(View v)
	{
		// Each case logs an analytics event labelled with the user locality and item id. Action
		// cases call NewsUtils.updateFeedUserAction, and their results come back later as *_STATUS
		// events in onNotify. The add_comments and share_news controls can be tapped with the menu
		// closed, so they collapse the menu only when it is expanded; the fab actions toggle it
		// directly.
		switch (v.getId())
		{
			case R.id.imageViewBack:
				AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), Feature.newsDetails, Action.clicked, "back-"+ currentItem.getItemId());
				finish();
				break;
			case R.id.add_comments:
			case R.id.fab_comment:
				AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), Feature.newsDetails, Action.clicked, "comment-"+ RDUserModel.getModel().getUserLocality()+"-"+currentItem.getItemId());
				NewsUtils.updateFeedUserAction(this, this.currentItem, CommonConstants.USER_ACTION_TYPE.COMMENTS);
				if(this.floatingActionMenu.isExpanded()) {
					this.floatingActionMenu.toggle();
				}
				break;
			case R.id.share_news:
				AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), Feature.newsDetails, Action.clicked, "share-"+ RDUserModel.getModel().getUserLocality()+"-"+currentItem.getItemId());
				// Builds the share card again when its views are missing, then fills it with
				// doShare true to start the share.
				if (shareNewsMainView == null)
                {
                    initializeShareNewsView();
                }
				populateDataInShareNewsView(currentItem, true);
				NewsUtils.updateFeedUserAction(this, this.currentItem, CommonConstants.USER_ACTION_TYPE.SHARE);
				if(this.floatingActionMenu.isExpanded()) {
					this.floatingActionMenu.toggle();
				}
				break;
			case R.id.more_options_text_view:
			case R.id.more_options_image:
				AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), Feature.newsDetails, Action.clicked, "more-"+ RDUserModel.getModel().getUserLocality()+"-"+currentItem.getItemId());
				this.showMoreOptions();
				Logger.debug(TAG, "Inside onlick of more options");
				break;
			case R.id.fab_report:
				AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), Feature.newsDetails, Action.clicked, "moreoption-abuse-"+ RDUserModel.getModel().getUserLocality()+"-"+currentItem.getItemId());
				NewsUtils.updateFeedUserAction(this, this.currentItem, CommonConstants.USER_ACTION_TYPE.REPORT);
				this.floatingActionMenu.toggle();
				break;
			case R.id.fab_add_more:
				AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), Feature.newsDetails, Action.clicked, "moreoption-add-details-"+ RDUserModel.getModel().getUserLocality()+"-"+currentItem.getItemId());
				this.openAddMoreDetails();
				this.floatingActionMenu.toggle();
				break;
			case R.id.fab_share:
				AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), Feature.newsDetails, Action.clicked, "moreoption-share-"+ RDUserModel.getModel().getUserLocality()+"-"+currentItem.getItemId());
				if (shareNewsMainView == null)
                {
                    initializeShareNewsView();
                }
				populateDataInShareNewsView(currentItem, true);
				break;
			case R.id.fab_bookmark:
				AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), Feature.newsDetails, Action.clicked, "moreoption-bookmark-"+ RDUserModel.getModel().getUserLocality()+"-"+currentItem.getItemId());
				NewsUtils.updateFeedUserAction(this, this.currentItem, CommonConstants.USER_ACTION_TYPE.BOOKMARK);
				this.floatingActionMenu.toggle();
				break;
			case R.id.fab_useful:
				AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), Feature.newsDetails, Action.clicked, "moreoption-useful-"+ RDUserModel.getModel().getUserLocality()+"-"+currentItem.getItemId());
				NewsUtils.updateFeedUserAction(this, this.currentItem, CommonConstants.USER_ACTION_TYPE.USEFUL);
				this.floatingActionMenu.toggle();
				break;
			case R.id.fab_follow:
				AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), Feature.newsDetails, Action.clicked, "moreoption-follow-"+ RDUserModel.getModel().getUserLocality()+"-"+currentItem.getItemId());
				NewsUtils.updateFeedUserAction(this, this.currentItem, CommonConstants.USER_ACTION_TYPE.FOLLOW);
				this.floatingActionMenu.toggle();
				break;
			default:
				break;
		}
	}

	/**
	 * A logged-out user gets a confirm dialog. Choosing Login opens LoginActivity with the news
	 * id, this screen's name and the parent id, then finishes this screen. A logged-in user opens
	 * SelectDataActivity for a result under request code 100.
	 */
	private void openAddMoreDetails()
	{
		if (!RDConnectionManager.getInstance().isLoggedInUser())
		{
			String msg = "Please login to add more details";
			AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), Feature.newsDetails_dialog, Action.viewed, "login-"+ RDUserModel.getModel().getUserLocality()+"-"+currentItem.getItemId());
			CommonUtils.showConfirmDialogue(this, msg, "Login", "Cancel", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int whichButton)
				{

					Intent params = new Intent(NewsDetailActivity.this, LoginActivity.class);
					params.putExtra("newsId", currentItem.getItemId());
					params.putExtra("activity", CommonConstants.SCREEN.NEWS_DETAILS.name());
					params.putExtra("parentNewsId", parentNewsId);
					AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), Feature.newsDetails_dialog, Action.clicked, "login-"+ RDUserModel.getModel().getUserLocality()+"-"+currentItem.getItemId());
					startActivity(params);
					finish();
				}
			});

		}
		else
		{
			Intent intent = new Intent(this, SelectDataActivity.class);
			intent.putExtra("newsId", currentItem.getItemId());
			intent.putExtra("parentNewsId", parentNewsId);
			intent.putExtra("page_heading", "Add Content");
			intent.putExtra("newsHeading", currentItem.getValueString("heading"));
			intent.putExtra("uploadType", "" + CommonConstants.IMAGE_TYPE_ADD_DETAILS);

			Logger.info(TAG, "Starting activity for result");
			// Request code 100 is what onActivityResult matches to recognise this flow.
			startActivityForResult(intent, 100);
			overridePendingTransition(com.dralevan.hocalwire.R.anim.abc_slide_in_bottom, com.dralevan.hocalwire.R.anim.stable);
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
	{
		Logger.info(TAG, "on activity result");
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful result from the add-details flow is handled. Its upload id and message
		// go to RDCommentsModel.addMoreNewsDetails together with both news ids, and a posting
		// dialog is shown.
		if (resultCode == RESULT_OK && requestCode == 100)
		{
			Logger.info(TAG, "myComments activity on result");
			String tempId = data.getStringExtra("uploadId");
			String message = data.getStringExtra("message");

			Logger.info(TAG, "News ID passed for add comment is:" + currentItem.getItemId());
			RDCommentsModel.getModel().addMoreNewsDetails(tempId, message, this.currentItem.getItemId(), parentNewsId);
			CommonUtils.showValidationDialogue(this, this.getResources().getString(R.string.posting_comment));
		}
	}

	public void showMoreOptions()
	{
		AddFloatingActionButton button = (AddFloatingActionButton) findViewById(R.id.fab_expand_menu_button);
		// Expansion state is read before the toggle below: when opening, the expand button is
		// hidden and the options wrapper shown; when closing, the wrapper is hidden.
		if (this.floatingActionMenu.isExpanded())
		{
			this.moreOptionsWrapper.setVisibility(View.GONE);
		}
		else
		{
			button.setVisibility(View.GONE);
			this.moreOptionsWrapper.setVisibility(View.VISIBLE);

		}

		this.floatingActionMenu.toggle();
	}

	/**
	 * Fills the share card only when NewsAdapter has a current view, taking the image bitmap from
	 * that view's fragment_img rather than from this screen. Without an adapter view nothing is
	 * filled or shared, even with doShare, and "" is returned. The description here uses only
	 * "description", not "story" as setupContent does.
	 */
	private String populateDataInShareNewsView(final RDItem currentItem, boolean doShare)
	{
		NewsAdapter adp = NewsAdapter.getAdapter();
		View currView = adp != null ? adp.getCurrentView() : null;
		String heading = "";
		if (adp != null && currView != null)
		{
			ImageView mainImage = (ImageView) currView.findViewById(R.id.fragment_img);
			Bitmap bm = CommonUtils.getBitmapFromImageView(mainImage);
			if (bm != null)
			{
				shareNewsImageView.setImageBitmap(bm);
			}

			heading = currentItem.getValueString("heading");
			Logger.debug(TAG, " populateDataInShareNewsView :  "+heading);
			
			String descriptionString = currentItem.getValueString("description");
			String location = currentItem.getValueString("location");
			String source = currentItem.getValueString("source");
			String newsTime = currentItem.getValueString("date_news_local");
			
			shareNewsHeading.setText(heading);
			if( CommonUtils.isValidString(descriptionString) ){
				shareNewsDescription.setText(NewsUtils.getNewsDescriptionString(descriptionString, location));
			}
			shareNewsLocationTime.setText(NewsUtils.getNewsSourceDateString(source, newsTime));
			
			if(doShare) {
				// Waits for a global layout pass so the card has measured size before it is drawn
				// into a bitmap. The listener removes itself first, so the share happens once per
				// call.
				ViewTreeObserver viewTreeObserver = shareNewsMainView.getViewTreeObserver();
				final String shareHeading = heading;
				if (viewTreeObserver.isAlive()) {
					viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
		                @SuppressWarnings("deprecation")
		                @Override
		                public void onGlobalLayout() {
		                	// removeOnGlobalLayoutListener exists only from API 16; older devices
		                	// need the deprecated removeGlobalOnLayoutListener. Because the test
		                	// is strictly greater than JELLY_BEAN, API 16 itself takes the older
		                	// call.
		                	if (RDAppManager.getDeviceApiVersion() > Build.VERSION_CODES.JELLY_BEAN) {
		                		NewsDetailActivity.this.shareNewsMainView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
		        			} else {
		        				NewsDetailActivity.this.shareNewsMainView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		        			}
		                	Bitmap bitmap = CommonUtils.getViewBitmap(shareNewsMainView);
		                	// The shared text is the heading, a newline, then the
		                	// default_gcm_message_by string.
		                	String sig = shareHeading+"\n"+getResources().getString(R.string.default_gcm_message_by);
		                	CommonUtils.shareMultipleContentOnOtherApps(NewsDetailActivity.this, getResources().getString(R.string.news_share_heading), sig, bitmap);
		                }
		            });
				}
				
				
			}
		}
		
		return heading;
	}

}
