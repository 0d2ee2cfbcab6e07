/*
 * Keeps the app's single news model: it builds news requests for the server from the saved filter
 * attributes (location, radius, scope flags, categories, bookmarks) and reacts to app, location
 * and server-response events. Requests go out through RDNetworkHandler; results come back through
 * onNotify, which attaches similar-news and change lists to stored items and turns responses to
 * user actions into status events. Location, address, radius and category setters also send update
 * events to RDCategoriesModel. A news item delivered by push is held until persistence has loaded
 * and is then merged into the model. The time of the last request gates foreground and periodic
 * refreshes.
 */
package com.dralevan.hocalwire.model;

import com.dralevan.hocalwire.common.AnalyticsTrackerUtils;
import com.dralevan.hocalwire.common.CommonConstants;
import com.dralevan.hocalwire.common.CommonConstants.ALL_EVENTS;
import com.dralevan.hocalwire.common.Logger;
import com.dralevan.hocalwire.common.PropertiesDatabase;
import com.dralevan.hocalwire.common.RDAppManager;
import com.dralevan.hocalwire.db.RDDatabaseManager;
import com.dralevan.hocalwire.gallery.GalleryItem;
import com.dralevan.hocalwire.maps.LocationClient;
import com.dralevan.hocalwire.network.RDConnectionManager;
import com.dralevan.hocalwire.network.RDNetworkHandler;
import com.dralevan.hocalwire.rdm.RDM;
import com.dralevan.hocalwire.utils.CommonUtils;
import com.dralevan.hocalwire.utils.DateTimeUtil;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Timer;
import java.util.TimerTask;

public class RDNewsModel extends RDBaseModel {
	private String TAG = "NewsModel:";
	/**
	 * Sent as "count" on the first or non-paginated request; NEWS_PAGE_SIZE is sent when a further
	 * page is asked for.
	 */
	private final int NEWS_INITIAL_SIZE = 20;
	private final int NEWS_PAGE_SIZE = 10;

	private static volatile RDNewsModel instance = null;

	public static int DEFAULT_RADIUS = 100;
	/**
	 * One hour in milliseconds (3,600,000 = 60 × 60 × 1000), compared against the gap since the
	 * last stored request time.
	 */
	private static long LAST_REQUEST_THRESHOLD = 3600000;
	/**
	 * Item delivered by push; it stays referenced after merging and changes which item marks the
	 * top of the time window in paginated requests.
	 */
	private RDItem gcmItem;
	/**
	 * Raised on each request and cleared by a one-shot timer after one second.
	 */
	private boolean isRequesting = false;
	private boolean requestingSelfLoc = false;
	/**
	 * Compared with incoming CURRENT_LOCATION_CHANGED events so that only the answer to this
	 * model's own request is acted on.
	 */
	private String locationRequestId = "";
	public static String currentNewsId = "";

	/**
	 * Ranked in setNewsState as UNREAD 3, VIEWED 2, READ 1; a state only moves to a lower rank.
	 */
	public enum NEWS_STATE {
		READ, VIEWED, UNREAD

	}

	private boolean showingBookMarkedNews = false;

	private RDNewsModel() {

	}

	/**
	 * After merging the item, getNewsById also asks the server for it.
	 */
	public void setGCMItem(RDItem gcmItem) {
		this.gcmItem = gcmItem;
		Logger.info(TAG, "GCM Items is" + gcmItem.toString());
		// Until persistence is loaded, the item is added on PERSISTENCE_RETRIEVED
		if (loadedPersistence) {
			ArrayList<RDItem> items = new ArrayList<RDItem>();
			items.add(this.gcmItem);
			createOrUpdateModelItem(items, true, true, 0);
			getNewsById(this.gcmItem.getItemId());
		}
	}

	/**
	 * Double-checked locking on a volatile field: the model is fully initialized before it is
	 * published to instance, so a thread that skips the lock never sees a half-built model.
	 */
	public static RDNewsModel getModel() {
		if (instance == null) {
			synchronized (RDNewsModel.class) {
				if (instance == null) {
					RDNewsModel model = new RDNewsModel();
					model.modelName = "NEWS";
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

		rdmAction = new ArrayList<String>();
		rdmAction.add("UPDATE_NEWS");
		RDConnectionManager.getInstance().addListener(ALL_EVENTS.LOGIN_SUCCESS, this);
		RDConnectionManager.getInstance().addListener(ALL_EVENTS.APP_GONE_FOREGROUND, this);
		RDConnectionManager.getInstance().addListener(ALL_EVENTS.RDM_RESPONSE, this);

		Logger.info(TAG, "isInternation***********************************************" + getAttribute("isInternational"));
		if (!(CommonUtils.isValidString(getAttribute("isInternational")))) {
			setAttribute("isInternational", "false");
		}
		if (!(CommonUtils.isValidString(getAttribute("isNational")))) {
			setAttribute("isNational", "false");
		}
		if (!(CommonUtils.isValidString(getAttribute("isLocal")))) {
			setAttribute("isLocal", "true");
		}
		Logger.info(TAG, "isInternation***********************************************" + getAttribute("isInternational"));

		RDConnectionManager.getInstance().addListener(ALL_EVENTS.CURRENT_LOCATION_CHANGED, this);

	}

	@Override
	public void attachProps(RDItem item) {

		String mediaIds = item.getValueString("mediaIds");
		String mediaTypes = item.getValueString("mediaTypes");

		String primaryImageId = item.getValueString("primaryImageId");
		// primaryImageUrl is only added when a primary image id exists.
		if (CommonUtils.isValidString(primaryImageId)) {
			String imageUrl = CommonUtils.getNewsImageURL(primaryImageId);
			item.addClientLocalValue("primaryImageUrl", imageUrl);
		}

		ArrayList<GalleryItem> items = new ArrayList<GalleryItem>();

		// The gallery list and the local date fields are only built when both the id list and the
		// type list are non-empty.
		if (CommonUtils.isValidString(mediaIds) && CommonUtils.isValidString(mediaTypes)) {
			String[] imageIds = mediaIds.split(",");
			String[] imageTypes = mediaTypes.split(",");
			// Ensure that each imageId has its corresponding imagetype
			if (imageTypes.length == imageIds.length) {
				for (int i = 0; i < imageIds.length; i++) {
					String imageUrl = CommonUtils.getNewsImageURL(imageIds[i]);
					GalleryItem gItem = new GalleryItem(imageIds[i], imageUrl, CommonUtils.getMediaType(imageTypes[i]));
					items.add(gItem);

				}
			}
			item.addClientLocalValue("mediaItems", items);

			// date_created_millis is only derived when missing: date_news is converted from GMT to
			// a local time string, which is kept as date_news_local and turned into milliseconds.
			String dateMillis = item.getValueString("date_created_millis", true);
			if (!CommonUtils.isValidString(dateMillis)) {
				String localDateNews = DateTimeUtil.getCurrentTimeStringFromGMT(item.getValueString("date_news"));
				item.addClientLocalValue("date_created_millis", "" + DateTimeUtil.getDateMillisFromString(localDateNews));
				item.addClientLocalValue("date_news_local", localDateNews);
			}
		}

	}


	@Override
	public void onNotify(EventData data) {
		super.onNotify(data);
		Logger.info(TAG, "on notify in news model*********" + data.toString());
		if (requestingSelfLoc && data.getEventName().equals(ALL_EVENTS.CURRENT_LOCATION_CHANGED)) {
			// Location answers meant for another request are ignored and leave requestingSelfLoc
			// set.
			if (!CommonUtils.isMyLocationRequest(data, locationRequestId)) {
				return;
			}
			requestingSelfLoc = false;
			double point_lat = CommonUtils.getDouble((String) data.getProps("point_lat"));
			// A latitude of 0 is treated as no fix: the flag is cleared, but address, position and
			// news stay as they were.
			if (point_lat != 0) {
				double point_long = CommonUtils.getDouble((String) data.getProps("point_long"));
				setCurrentAddress((String) data.getProps("address"));
				setCurrentLatLong(new LatLng(point_lat, point_long));
				requestNewsFromFilterInitial(false, false);
			}
		}
		Logger.info(TAG, "On notify in news model" + data.getEventName() + " : " + data.getModelName());

		// The first news request is sent when the model reports it is ready, using the stored
		// filters with no clearing and in insert mode.
		if (data.getEventName().equals(ALL_EVENTS.MODEL_READY)) {
			requestNewsFromFilterInitial(false, false);
		}

		Logger.debug(TAG, "Inside onNotify RDNewsModel : " + data.getEventName() + " : " + data.getModelName() + " : " + data.getRdmAction());
		if (data.getEventName().equals(ALL_EVENTS.RDM_RECEIVED) && data.getRdmAction().equals("UPDATE_SIMILAR_NEWS")) {
			processSimilarNews(data);
		} else if (data.getEventName().equals(ALL_EVENTS.RDM_RECEIVED) && data.getRdmAction().equals("UPDATE_NEWS_CHANGE")) {
			processNewsChanges(data);
		} else if (data.getEventName().equals(ALL_EVENTS.RDM_RECEIVED) && data.getRdmAction().equals("UPDATE_NEWS_CHANGE")) {
			processNewsChanges(data);
		}

		// Answers to updateNewsState are routed by the "type" attribute set in the setUserAction
		// methods, and each becomes a status event that carries the server's errorCode.
		if (data.getEventName().equals(ALL_EVENTS.RDM_RESPONSE) && data.getRdm() != null && "com.rdes.engine.news.RDNewsEngine#updateNewsState".equals(data.getModelName())) {

			RDM rdm = data.getRdm();
			if (CommonConstants.USER_ACTION_TYPE.REPORT.name().equals(rdm.getRDMAttribute("type"))) {
				EventData d = new EventData(ALL_EVENTS.NEWS_REPORT_STATUS, modelName);
				d.setProps("errorCode", rdm.getRDMAttribute("errorCode"));
				dispatchEvent(d);
			} else if (CommonConstants.USER_ACTION_TYPE.USEFUL.name().equals(rdm.getRDMAttribute("type"))) {
				EventData d = new EventData(ALL_EVENTS.NEWS_USEFUL_STATUS, modelName);
				d.setProps("errorCode", rdm.getRDMAttribute("errorCode"));
				dispatchEvent(d);
			} else if (CommonConstants.USER_ACTION_TYPE.FOLLOW.name().equals(rdm.getRDMAttribute("type"))) {
				EventData d = new EventData(ALL_EVENTS.NEWS_FOLLOW_STATUS, modelName);
				d.setProps("errorCode", rdm.getRDMAttribute("errorCode"));
				dispatchEvent(d);
			} else if (CommonConstants.USER_ACTION_TYPE.BOOKMARK.name().equals(rdm.getRDMAttribute("type"))) {
				EventData d = new EventData(ALL_EVENTS.NEWS_BOOKMARK_STATUS, modelName);
				d.setProps("errorCode", rdm.getRDMAttribute("errorCode"));
				// newsId and isAdd are read back from the attributes that setUserActionBookmark
				// put on the outgoing request.
				d.setProps("newsId", rdm.getRDMAttribute("news_id"));
				d.setProps("isAdd", rdm.getRDMAttribute("isAdd"));
				dispatchEvent(d);
			}
		}

		if (data.getEventName().equals(ALL_EVENTS.APP_GONE_FOREGROUND)) {

			refreshOnForeGround();

		}

		if (data.getEventName().equals(ALL_EVENTS.PERSISTENCE_RETRIEVED)) {
			// Held under MUTEXOBJECT, the same lock requestNews uses, so a push item is merged
			// before a news request can read the item list.
			synchronized (MUTEXOBJECT) {
				if (gcmItem != null) {
					Logger.info(TAG, "Adding GCM item**************************************" + gcmItem);
					ArrayList<RDItem> items = new ArrayList<RDItem>();
					items.add(this.gcmItem);
					createOrUpdateModelItem(items, true, true, 0);
					getNewsById(this.gcmItem.getItemId());
				}
				Logger.info(TAG, "current address of user ******************" + getCurrentAddress());
				if (!CommonUtils.isValidString(getCurrentAddress()) || getCurrentAddress().equals(LocationClient.defaultAddress)) {
					Logger.info(TAG, "doing location request ************************************************");
				}
				// The stored categories, location and address are loaded by now, so the categories
				// model is told about all three, and views are then told to reload.
				RDCategoriesModel.getModel().dispatchEvent(new EventData(ALL_EVENTS.CAT_UPDATED, modelName));
				RDCategoriesModel.getModel().dispatchEvent(new EventData(ALL_EVENTS.CAT_LOCATION_UPDATED, modelName));
				RDCategoriesModel.getModel().dispatchEvent(new EventData(ALL_EVENTS.CAT_ADDRESS_UPDATED, modelName));
				dispatchEvent(new EventData(ALL_EVENTS.MODEL_RELOAD, modelName));
			}
		}
		Logger.debug(TAG, "No of items in the model = " + ((getItems() != null) ? getItems().size() : "Null"));

	}

	/**
	 * This methods updates the Similar news to parent news
	 */
	private void processSimilarNews(EventData data) {

		RDM rdm = data.getRdm();
		String newsId = rdm.getRDMAttribute("newsId");
		ArrayList<RDItem> items = getItemsFromRDM(rdm);

		if (newsId != null) {
			RDItem newsItem = getItem(newsId);
			if (newsItem != null) {
				newsItem.addClientLocalValue("similar_news_list", items);
				EventData d = new EventData(ALL_EVENTS.SIMILAR_NEWS_FETCHED, modelName);
				dispatchEvent(d);
			}
		}
	}

	/**
	 * Attaches a list of changes to a news item and gives every change a gallery of images built
	 * from its mediaIds.
	 */
	private void processNewsChanges(EventData data) {

		RDM rdm = data.getRdm();
		String newsId = rdm.getRDMAttribute("newsId");
		ArrayList<RDItem> items = getItemsFromRDM(rdm);

		if (newsId != null) {
			String parentNewsId = rdm.getRDMAttribute("parentNewsId");
			// The target is looked up through getNewsItemForSimilarNews, so changes to a similar
			// news that is not in the model go onto its copy inside the parent's list.
			RDItem newsItem = getNewsItemForSimilarNews(newsId, parentNewsId);
			for (int i = 0; i < items.size(); i++) {
				RDItem item = items.get(i);
				ArrayList<GalleryItem> galleryItems = new ArrayList<GalleryItem>();
				String mediaIds = item.getValueString("mediaIds");
				if (CommonUtils.isValidString(mediaIds)) {
					String[] imageIds = mediaIds.split(",");
					for (int j = 0; j < imageIds.length; j++) {
						String imageUrl = CommonUtils.getImageUrl(imageIds[j], false, CommonConstants.IMAGE_TYPE_ADD_DETAILS);
						// Every media id here is treated as an image, unlike attachProps, which
						// reads a type for each id.
						GalleryItem gItem = new GalleryItem(imageIds[j], imageUrl, GalleryItem.MEDIA_TYPE_IMAGE);
						galleryItems.add(gItem);
					}
					item.addClientLocalValue("mediaItems", galleryItems);
				}
			}
			// The event is only sent when a target was found and there is at least one change.
			if (newsItem != null && items != null && items.size() > 0) {
				newsItem.addClientLocalValue("my_news_changes_list", items);
				EventData d = new EventData(ALL_EVENTS.NEWS_CHANGES_FETCHED, modelName);
				d.setProps("newsId", newsId);
				dispatchEvent(d);
			}
		}
	}

	/**
	 * If the news hasnt been added to the model, this will give the copy
	 * of the news stored in the parent news' similar news list
	 */
	public RDItem getNewsItemForSimilarNews(String newsId, String parentNewsId) {
		// Search order: first the model itself, then the parent's similar_news_list; null if
		// neither has the id or no parent id is given.
		RDItem newsItem = getItem(newsId);
		if (newsItem == null && parentNewsId != null) {
			RDItem parentNews = getItem(parentNewsId);
			if (parentNews != null) {
				ArrayList<RDItem> similarNews = (ArrayList) parentNews.getValueObject("similar_news_list");
				for (int i = 0; similarNews != null && i < similarNews.size(); i++) {
					RDItem item = similarNews.get(i);
					if (item != null && item.getItemId().equals(newsId)) {
						newsItem = item;
						break;
					}
				}

			}
		}

		return newsItem;
	}

	public void getNewsById(String id) {
		// Sends only the news id with no mode; the item comes back through the normal RDM
		// handling.
		getItemFromServer(id);
	}

	/**
	 * Update-mode request for one category around a point; loc must not be null.
	 */
	public void getNews(String cat, LatLng loc, int radius) {

		Logger.info(TAG, "Calling get getNews*************");
		RDM rdm = new RDM("com.rdes.engine.news.RDNewsEngine#getNewsWebsite");
		rdm.setRDMProperty("mode", "update");
		rdm.setRDMProperty("category", cat);
		rdm.setRDMProperty("point_lat", "" + loc.latitude);
		rdm.setRDMProperty("point_long", "" + loc.longitude);
		rdm.setRDMProperty("radius", "" + radius);
		RDNetworkHandler.getInstance().sendRDM(rdm);
	}

	public void getNews(String cat) {

		Logger.info(TAG, "Calling get getNews*************");
		RDM rdm = new RDM("com.rdes.engine.news.RDNewsEngine#getNewsWebsite");
		rdm.setRDMProperty("mode", "update");
		rdm.setRDMProperty("category", cat);
		RDNetworkHandler.getInstance().sendRDM(rdm);
	}

	public void getNews(LatLng loc, int radius) {

		Logger.info(TAG, "Calling get getNews*************");
		RDM rdm = new RDM("com.rdes.engine.news.RDNewsEngine#getNewsWebsite");
		rdm.setRDMProperty("mode", "update");
		rdm.setRDMProperty("point_lat", "" + loc.latitude);
		rdm.setRDMProperty("point_long", "" + loc.longitude);
		rdm.setRDMProperty("radius", "" + radius);
		RDNetworkHandler.getInstance().sendRDM(rdm);
	}

	/**
	 * Same query as the three-argument getNews but in insert mode, for loading more items.
	 */
	public void getNewsNextPage(String cat, LatLng loc, int radius) {
		Logger.info(TAG, "Calling get getNews*************");
		RDM rdm = new RDM("com.rdes.engine.news.RDNewsEngine#getNewsWebsite");
		rdm.setRDMProperty("mode", "insert");
		rdm.setRDMProperty("category", cat);
		rdm.setRDMProperty("point_lat", "" + loc.latitude);
		rdm.setRDMProperty("point_long", "" + loc.longitude);
		rdm.setRDMProperty("radius", "" + radius);
		RDNetworkHandler.getInstance().sendRDM(rdm);
	}

	public void sortNewsItems() {
		// Sorts the model's own list in place, so every view sharing that list sees the new order.
		ArrayList<RDItem> newsItems = getModel().getItems();
		Collections.sort(newsItems, new CustomComparator());
	}

	class CustomComparator implements Comparator<RDItem> {

		// Newest first by date_created
		@Override
		public int compare(RDItem o1, RDItem o2) {
			long d1 = DateTimeUtil.getDateMillisFromString(o1.getValueString("date_created"));
			long d2 = DateTimeUtil.getDateMillisFromString(o2.getValueString("date_created"));
			// Compares the signs of the values rather than returning d2 - d1, because a long
			// difference cannot be returned as an int; e.g. d1 = 1000 and d2 = 2000 gives 1, which
			// puts o1 after o2 and so the newer item first.
			return d2 - d1 > 0 ? 1 : d2 - d1 < 0 ? -1 : 0;

		}
	}

	public void getItemFromServer(String itemId) {
		RDM rdm = new RDM("com.rdes.engine.news.RDNewsEngine#getNewsWebsite");
		rdm.setRDMProperty("newsId", itemId);
		RDNetworkHandler.getInstance().sendRDM(rdm);
	}

	@Override
	public void applyPostInsert() {
		sortNewsItems();
	}

	public void setShowBookMarkedNews(boolean showBookMarked) {
		Logger.info(TAG, "set attribute - show bookmarked news" + showBookMarked);
		// Stored as the text "true" or "false"; requestNews reads it on each request to choose
		// between the bookmark and the filter query.
		setAttribute("show_book_marked", "" + showBookMarked);
	}

	public boolean getShowBookMarkedNews() {
		String isShowingBookMarked = getAttribute("show_book_marked");

		Logger.info(TAG, "is show bookmarked value*************************************************" + isShowingBookMarked);
		return CommonUtils.isValidString(isShowingBookMarked) && isShowingBookMarked.equals("true");
	}

	public void loadBookMarkedNews() {
		EventData d = new EventData(ALL_EVENTS.LOADING_BOOKMARKED_NEWS, modelName);
		dispatchEvent(d);
		// Only fetches bookmarks if setShowBookMarkedNews(true) was called first; otherwise
		// requestNews builds a normal filter query. It clears the model, uses update mode and
		// shows the no-internet event when the model is empty.
		requestNews(true, true, true, false);
	}

	/**
	 * Builder methods for all filters supported by news model
	 */

	public LatLng getCurrentLatLong() {
		// Null unless both coordinates are stored; the key "lattitude" must match the spelling
		// used in setCurrentLatLong.
		String lat = getAttribute("lattitude");
		String lng = getAttribute("longitude");
		return (CommonUtils.isValidString(lat) && CommonUtils.isValidString(lng)) ? new LatLng(Double.valueOf(lat), Double.valueOf(lng)) : null;
	}

	public void setCurrentLatLong(LatLng currentLatLong) {

		// A null position is ignored; otherwise it is saved and the categories model is told the
		// location changed.
		if (currentLatLong != null) {
			setAttribute("lattitude", "" + currentLatLong.latitude);
			setAttribute("longitude", "" + currentLatLong.longitude);
			saveAttributeToPersistence();
			EventData d = new EventData(ALL_EVENTS.CAT_LOCATION_UPDATED, modelName);
			RDCategoriesModel.getModel().dispatchEvent(d);
		}
	}

	public String getIsInternational() {
		String isInternational = getAttribute("isInternational");
		// Missing value reads as "false"; callers compare with the text "true".
		if (!(CommonUtils.isValidString(isInternational)))
			isInternational = "false";
		return isInternational;
	}

	public void setIsInternational(String international) {
		setAttribute("isInternational", international);
	}

	public String getIsNational() {

		String isNational = getAttribute("isNational");
		if (!(CommonUtils.isValidString(isNational)))
			isNational = "false";
		return isNational;

	}

	public void setIsNational(String isNational) {
		setAttribute("isNational", isNational);
	}

	public void setIsLocal(String isLocal) {
		setAttribute("isLocal", isLocal);

	}
	public String getIsLocal() {

		String isLocal = getAttribute("isLocal");
		// Reads as "false" when missing, although initialize stores "true" on first run.
		if (!(CommonUtils.isValidString(isLocal)))
			isLocal = "false";
		return isLocal;

	}

	public int getCurrentRadius() {
		String rad = getAttribute("currentRadius");
		// Falls back to DEFAULT_RADIUS (100) when no radius is stored.
		return !CommonUtils.isValidString(rad) ? DEFAULT_RADIUS : Integer.valueOf(rad);
	}

	public void setCurrentRadius(int currentRadius) {
		setAttribute("currentRadius", "" + currentRadius);
		RDCategoriesModel.getModel().dispatchEvent(new EventData(ALL_EVENTS.CAT_LOCATION_UPDATED, modelName));
	}

	public String getCurrentAddress() {
		String address = getAttribute("currentAddress");
		Logger.showCallStack();
		Logger.info(TAG, "fetching current address ***********************" + address);
		// The default address from LocationClient is reported as "", so callers cannot tell it
		// apart from having no address.
		if (!CommonUtils.isValidString(address) || address.equals(LocationClient.defaultAddress)) {
			address = "";
		}
		return address;
	}

	public void setCurrentAddress(String currentAddress) {
		setAttribute("currentAddress", currentAddress);
		saveAttributeToPersistence();
		EventData d = new EventData(ALL_EVENTS.CAT_ADDRESS_UPDATED, modelName);
		RDCategoriesModel.getModel().dispatchEvent(d);
	}

	public String getCurrentLocality() {
		return getAttribute("currentLocality");
	}

	public void setCurrentLocality(String currentLocality) {
		setAttribute("currentLocality", currentLocality);
		saveAttributeToPersistence();
		EventData d = new EventData(ALL_EVENTS.CAT_LOCALITY_UPDATED, modelName);
		RDCategoriesModel.getModel().dispatchEvent(d);
	}

	public String getSelectedCatsString() {
		return getAttribute("selectedCats");
	}

	public ArrayList<String> getSelectedCats() {

		ArrayList<String> sCats = new ArrayList<String>();
		String catsArray = getAttribute("selectedCats");
		if (CommonUtils.isValidString(catsArray)) {

			String[] cats = catsArray.split(",");
			for (int i = 0; i < cats.length; i++) {
				sCats.add(cats[i]);
			}

		}

		return sCats;
	}

	/**
	 * Joins the list with commas, e.g. ["a","b","c"] becomes "a,b,c"; a null or empty list stores
	 * "". getSelectedCats splits it back.
	 */
	public void setSelectedCats(ArrayList<String> selectedCats) {
		Logger.info(TAG, "updated selected cats *************" + selectedCats);
		StringBuffer b = new StringBuffer();
		b.append("");
		for (int i = 0; selectedCats != null && i < selectedCats.size() - 1; i++) {
			b.append(selectedCats.get(i));
			b.append(",");
		}
		if (selectedCats != null && selectedCats.size() > 0)
			b.append(selectedCats.get(selectedCats.size() - 1));
		setAttribute("selectedCats", b.toString());
		EventData d = new EventData(ALL_EVENTS.CAT_UPDATED, modelName);
		RDCategoriesModel.getModel().dispatchEvent(d);

	}

	public void clearModelData() {
		// Sorting the now-empty list keeps the post-insert step consistent; the loader event lets
		// views show progress until the new request answers.
		removeAllItemsFromViews();
		applyPostInsert();
		Logger.info(TAG, "clear model :" + modelName);
		saveAttributeToPersistence();
		dispatchEvent(new EventData(ALL_EVENTS.NEWS_SHOW_LOADER, modelName));

	}

	/**
	 * Flag mapping: this version never shows the no-internet event; the two-argument one does and
	 * never paginates; requestNewsFromFilterInitial does neither.
	 */
	public void requestNewsFromFilter(boolean clearModel, boolean updateMode, boolean hasPagination) {
		requestNews(clearModel, updateMode, false, hasPagination);
	}

	public void requestNewsFromFilter(boolean clearModel, boolean updateMode) {
		requestNews(clearModel, updateMode, true, false);
	}

	public void requestNewsFromFilterInitial(boolean clearModel, boolean updateMode) {
		requestNews(clearModel, updateMode, false, false);
	}

	private void requestNews(boolean clearModel, boolean updateMode, boolean showInternetDisconnect, boolean hasPagination) {
		Logger.info(TAG, "requesting news from filter****" + RDConnectionManager.getInstance().getConnectionState());
		// When the check is requested and the model is empty while offline, NEWS_NO_INTERNET is
		// sent and no request goes out; with items already shown, the request is sent anyway.
		if (showInternetDisconnect && getItems().size() == 0 && !RDConnectionManager.getInstance().getConnectionState().equals(RDConnectionManager.CONNECTION_STATE.CONNECTED)) {
			Logger.info(TAG, "dispatching no internet connection***********");
			dispatchEvent(new EventData(ALL_EVENTS.NEWS_NO_INTERNET, modelName));
			return;
		}
		synchronized (MUTEXOBJECT) {
			if (clearModel) {
				clearModelData();
			}
			String mode = "";
			if (updateMode)
				mode = "update";
			else
				mode = "insert";

			RDM rdm = new RDM("com.rdes.engine.news.RDNewsEngine#getNewsWebsite");
			rdm.setRDMProperty("mode", mode);
			// A bookmark request sends only the bookmarked ids from the user model and skips every
			// location, scope, category, count and time-window property.
			if (getShowBookMarkedNews()) {
				Logger.info(TAG, "Fetching bookmarked news");
				rdm.setRDMProperty("newsIds", RDUserModel.getModel().getBookMarkedNews());
			} else {
				LatLng loc = getCurrentLatLong();
				int rad = getCurrentRadius();
				// Location is only sent when local scope is on, a position is stored and the
				// radius is not 0.
				if (loc != null && rad != 0 && getIsLocal().equals("true")) {
					rdm.setRDMProperty("point_lat", "" + loc.latitude);
					rdm.setRDMProperty("point_long", "" + loc.longitude);
					rdm.setRDMProperty("radius", "" + getCurrentRadius());
				}
				if (getIsInternational().equals("true"))
					rdm.setRDMProperty("isInternational", getIsInternational());
				if (getIsNational().equals("true"))
					rdm.setRDMProperty("isNational", getIsNational());
				String cats = getSelectedCatsString();
				if (CommonUtils.isValidString(cats))
					rdm.setRDMProperty("category", cats);

				if (hasPagination)
					rdm.setRDMProperty("count", "" + NEWS_PAGE_SIZE);
				else
					rdm.setRDMProperty("count", "" + NEWS_INITIAL_SIZE);
				try {
					// A paginated request sends the dates of the first and last stored items as
					// time_top and time_bottom. With a push item held, the item at index 1 marks
					// the top and at least two items are needed; any exception while reading them
					// leaves the request without these bounds.
					if (items.size() > 0 && hasPagination) {
						if (gcmItem != null) {
							if (items.size() > 1) {
								rdm.setRDMProperty("time_top", items.get(1).getValueString("date_created"));
								rdm.setRDMProperty("time_bottom", items.get(items.size() - 1).getValueString("date_created"));
							}
						} else {
							rdm.setRDMProperty("time_top", items.get(0).getValueString("date_created"));
							rdm.setRDMProperty("time_bottom", items.get(items.size() - 1).getValueString("date_created"));
						}
					}
				} catch (Exception e) {
					// Ignore for now
				}
			}
			// The time is stored before sending, so refresh checks count from when a request was
			// sent, not from when it was answered.
			setRequesting(true);
			setLastRequestTime(System.currentTimeMillis());
			RDNetworkHandler.getInstance().sendRDM(rdm);
		}
	}

	/**
	 * Loads an older page: insert mode with pagination and the page size of 10, and the fetch is
	 * also reported to analytics.
	 */
	public void requestNextPageNewsFromFilter() {
		Logger.info(TAG, "Request next news page *******************");
		AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), AnalyticsTrackerUtils.Feature.userStory, AnalyticsTrackerUtils.Action.fetchpage, "nextpage");
		requestNewsFromFilter(false, false, true);
	}

	@Override
	public void refreshModelData() {
		long now = System.currentTimeMillis();
		// Requests a further page when the model is empty or the last request is more than an hour
		// old, e.g. stored 10:00, now 11:00:01.
		if (getItems().size() == 0 || now - getLastRequestTime() > LAST_REQUEST_THRESHOLD)
			requestNewsFromFilter(false, false, true);
	}

	public void refreshOnForeGround() {

		long now = System.currentTimeMillis();
		// Only stale data (over an hour since the last request) is cleared and reloaded in update
		// mode on return to the foreground; a quicker return leaves the list as it is.
		if (now - getLastRequestTime() > LAST_REQUEST_THRESHOLD)
			requestNewsFromFilter(true, true, false);

	}

	public String getHeaderLocationDisplay() {
		// e.g. radius 100 and address "Park Road" gives "100 km @ Park Road"; empty when there is
		// no address, local scope is off or the radius is 0.
		return (CommonUtils.isValidString(getCurrentAddress()) && getIsLocal().equals("true")) && getCurrentRadius() != 0
				? (getCurrentRadius() + " km @ " + getCurrentAddress()) : "";
	}

	public void setRequesting(boolean isRequesting) {
		this.isRequesting = isRequesting;
		if (this.isRequesting) {
			// A new one-shot Timer is made for each raised flag and clears it 1000 ms later
			// whether or not a response arrived.
			Timer t = new Timer();
			TimerTask tsk = new TimerTask() {

				@Override
				public void run() {
					if (RDNewsModel.this.isRequesting)
						RDNewsModel.this.isRequesting = false;
				}
			};
			t.schedule(tsk, 1000);
		}
	}

	public void setLastRequestTime(long time) {
		PropertiesDatabase.getInstance().addProperty("NEWS_LAST_REQUEST_TIME", "" + time);
	}

	public long getLastRequestTime() {
		String time = PropertiesDatabase.getInstance().getString("NEWS_LAST_REQUEST_TIME", "0");
		// The stored default "0" means no request yet, which makes every hour-threshold check
		// pass.
		return time.equals("0") ? 0 : Long.valueOf(time);
	}

	public void setNewsState(NEWS_STATE state, RDItem newsItem) {

		int currStateValue;
		String currState = newsItem.getValueString("news_state");
		// A missing, empty or "null" state ranks as UNREAD (3); any unknown text ranks as READ
		// (1), so no further change is possible.
		if (currState == null || currState.equals("") || currState.equals("null")) {
			currStateValue = 3;
		} else {
			if (currState.equals(NEWS_STATE.UNREAD.name())) {
				currStateValue = 3;
			} else if (currState.equals(NEWS_STATE.VIEWED.name())) {
				currStateValue = 2;
			} else
				currStateValue = 1;
		}
		int newStateValue;
		if (state.equals(NEWS_STATE.UNREAD))
			newStateValue = 3;
		else if (state.equals(NEWS_STATE.VIEWED))
			newStateValue = 2;
		else
			newStateValue = 1;
		// Only move the state forward (UNREAD -> VIEWED -> READ)
		if ((currStateValue > newStateValue) && newsItem != null) {
			newsItem.addValue("news_state", state.name());
			RDDatabaseManager.getInstance().addUpdateItem(newsItem);
			RDM rdm = new RDM("com.rdes.engine.news.RDNewsEngine#updateNewsState");
			rdm.setRDMProperty("news_state", state.name());
			rdm.setRDMProperty("id", newsItem.getItemId());
			rdm.setRDMProperty("news_id", newsItem.getItemId());
			Logger.info(TAG, "Putting the thread on sleep");

			RDNetworkHandler.getInstance().sendRDM(rdm);
		} else {
			Logger.info(TAG, "state matching - not setting" + currState + "values1" + currStateValue + "values2" + newStateValue);
		}
	}

	/**
	 * The "type" attribute lets onNotify turn the response into NEWS_USEFUL_STATUS; properties are
	 * grouped under the item id.
	 */
	public void setUserActionUseful(String itemId, String useful) {
		RDM rdm = new RDM("com.rdes.engine.news.RDNewsEngine#updateNewsState");
		rdm.setRDMAttribute("type", CommonConstants.USER_ACTION_TYPE.USEFUL.name());
		rdm.setRDMProperty(itemId, "news_id", itemId);
		rdm.setRDMProperty(itemId, "id", itemId);
		rdm.setRDMProperty(itemId, "useful_status", useful);
		RDNetworkHandler.getInstance().sendRDMSync(rdm);
	}

	public void setUserActionReport(String report_message, String desc, String itemId) {
		// Sent with sendRDMSync like the other user actions; the REPORT type routes the reply to
		// NEWS_REPORT_STATUS.
		RDM rdm = new RDM("com.rdes.engine.news.RDNewsEngine#updateNewsState");
		rdm.setRDMAttribute("type", CommonConstants.USER_ACTION_TYPE.REPORT.name());
		rdm.setRDMProperty(itemId, "news_id", itemId);
		rdm.setRDMProperty(itemId, "report_message", report_message);
		rdm.setRDMProperty(itemId, "report_desc", desc);
		rdm.setRDMProperty(itemId, "id", itemId);
		rdm.setRDMProperty(itemId, "report_status", "REPORT");
		RDNetworkHandler.getInstance().sendRDMSync(rdm);
	}

	public void setUserActionFollow(String itemId, String followString) {
		RDM rdm = new RDM("com.rdes.engine.news.RDNewsEngine#updateNewsState");
		rdm.setRDMAttribute("type", CommonConstants.USER_ACTION_TYPE.FOLLOW.name());
		rdm.setRDMProperty(itemId, "news_id", itemId);
		rdm.setRDMProperty(itemId, "id", itemId);
		rdm.setRDMProperty(itemId, "follow_status", followString);
		RDNetworkHandler.getInstance().sendRDMSync(rdm);

	}

	public void setUserActionBookmark(String itemId, boolean isAdd) {
		RDM rdm = new RDM("com.rdes.engine.news.RDNewsEngine#updateNewsState");
		rdm.setRDMAttribute("type", CommonConstants.USER_ACTION_TYPE.BOOKMARK.name());
		// news_id and isAdd are also set as attributes because the bookmark branch of onNotify
		// reads them from the response.
		rdm.setRDMAttribute("news_id", itemId);
		rdm.setRDMAttribute("isAdd", "" + isAdd);
		rdm.setRDMProperty(itemId, "news_id", itemId);
		rdm.setRDMProperty(itemId, "id", itemId);
		rdm.setRDMProperty(itemId, "isBookmark", "" + isAdd);
		RDNetworkHandler.getInstance().sendRDMSync(rdm);

	}

	/********************* Similar news Related ****************************/

	public void getSimilarNews(String newsId) {
		// A null id sends nothing; the id is placed in a property group keyed "1".
		if (newsId != null) {
			RDM rdm = new RDM("com.rdes.engine.news.RDNewsEngine#getSimilarNews");
			rdm.setRDMProperty("1", "news_id", newsId);
			rdm.setRDMProperty("mode", "insert");
			RDNetworkHandler.getInstance().sendRDM(rdm);
		}
	}

	public void getNewsChanges(String newsId, String parentNewsId) {

		Logger.debug(TAG, "Inside getNewsChanges: " + newsId + " : " + parentNewsId);

		if (newsId != null) {
			// parentNewsId goes in the same group as news_id; processNewsChanges reads a
			// parentNewsId attribute to find an item that is not in the model.
			RDM rdm = new RDM("com.rdes.engine.news.RDNewsEngine#getNewsChanges");
			rdm.setRDMProperty("1", "news_id", newsId);
			rdm.setRDMProperty("1", "parentNewsId", parentNewsId);
			rdm.setRDMProperty("mode", "insert");
			RDNetworkHandler.getInstance().sendRDM(rdm);
		}
	}
}
