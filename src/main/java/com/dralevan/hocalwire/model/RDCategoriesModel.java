/*
 * Singleton model that holds the news categories received from the server. It applies
 * UPDATE_NEWS_CATEGORY messages through the base class and requests the category list when the
 * model becomes ready or the connection comes back. Location and selected-category state are not
 * stored here: those calls are passed on to RDNewsModel, and selected category ids are turned into
 * display names using this model's rows. A news page change near the end of the loaded news
 * triggers a request for the next page.
 */
package com.dralevan.hocalwire.model;

import com.dralevan.hocalwire.common.CommonConstants;
import com.dralevan.hocalwire.common.Logger;
import com.dralevan.hocalwire.network.RDConnectionManager;
import com.dralevan.hocalwire.network.RDNetworkHandler;
import com.dralevan.hocalwire.rdm.RDM;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

public class RDCategoriesModel extends RDBaseModel {

    /**
     * volatile so that the double-checked read in getModel sees a fully initialised instance.
     */
    private static volatile RDCategoriesModel instance = null;
    private String TAG = "NEWS_CATEGORIES:";
    private String currentCat = "";
    public static boolean doPlaceRequest = true;

    private RDCategoriesModel() {

    }

    /**
     * Double-checked lazy creation. modelName has to be set before initialize and
     * initializeCommon, because both rely on it, and the instance is published after both.
     */
    public static RDCategoriesModel getModel() {
        if (instance == null) {
            synchronized (RDCategoriesModel.class) {
                if (instance == null) {
                    RDCategoriesModel model = new RDCategoriesModel();
                    model.modelName = "NEWS_CATEGORIES";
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
        // rdmAction is set here because initializeCommon, which getModel calls next, reads it.
        rdmAction = new ArrayList<String>();
        rdmAction.add("UPDATE_NEWS_CATEGORY");
        // LOGIN_SUCCESS is needed so that the base class can set loginSuccess and dispatch
        // MODEL_READY.
        RDConnectionManager.getInstance().addListener(CommonConstants.ALL_EVENTS.LOGIN_SUCCESS, this);
        addListener(CommonConstants.ALL_EVENTS.NEWS_PAGE_CHANGE, this);
    }

    @Override
    public void attachProps(RDItem item) {

    }


    public static final String defaultColor = "#000000";

    /**
     * adding category color icons
     *
     * @param item
     */
    public void addIconBitMap(RDItem item) {

    }


    @Override
    public void onNotify(EventData data) {
        super.onNotify(data);
        Logger.info(TAG, "On notify in Categories model" + data.getEventName());
        if (data.getEventName().equals(CommonConstants.ALL_EVENTS.NEWS_PAGE_CHANGE)) {
            // currentPage arrives as a string and must parse as an int. For example, with 20 news
            // items and page 16, 20 - 16 = 4 is under 5, so the next page is requested.
            int currentPage = Integer.valueOf((String) data.getProps("currentPage"));
            int totalPage = RDNewsModel.getModel().getItems().size();
            if ((totalPage - currentPage) < 5) {
                //get news from next page
                requestNextPageNewsFromFilter();
            }

        }

        // MODEL_READY is dispatched once both persistence and login are done, so the listing is
        // requested only after both.
        if (data.getEventName().equals(CommonConstants.ALL_EVENTS.MODEL_READY)) {
            //request category listing
            getCategories();
        }
        Logger.info(TAG, "model item length**************" + getItems().size());
    }

    /**
     * request category listing from rds
     */
    public void getCategories() {
        Logger.info(TAG, "Calling get caterogies*************");
        // A message naming the server method that returns the category listing. Received rows are
        // applied only if they come back with an action in rdmAction.
        RDM rdm = new RDM("com.rdes.engine.news.RDNewsEngine#getNewsCategories");
        RDNetworkHandler.getInstance().sendRDM(rdm);
    }


    //requesting news related proxy methods

    public LatLng getCurrentLatLong() {
        return RDNewsModel.getModel().getCurrentLatLong();
    }

    public void setCurrentLatLong(LatLng currentLatLong) {
        RDNewsModel.getModel().setCurrentLatLong(currentLatLong);
    }

    public int getCurrentRadius() {
        return RDNewsModel.getModel().getCurrentRadius();
    }

    public void setCurrentRadius(int currentRadius) {
        RDNewsModel.getModel().setCurrentRadius(currentRadius);
    }

    public String getCurrentAddress() {
        return RDNewsModel.getModel().getCurrentAddress();
    }

    public void setCurrentAddress(String currentAddress) {
        RDNewsModel.getModel().setCurrentAddress(currentAddress);
    }

    public String getCurrentLocality() {
        return RDNewsModel.getModel().getCurrentLocality();
    }

    public void setCurrentLocality(String currentLocality) {
        RDNewsModel.getModel().setCurrentLocality(currentLocality);
    }

    public void updateLocationAddress(String addr) {
        setCurrentAddress(addr);
    }

    private String getCatName(String id) {
        RDItem item = getItem(id);
        // An id not present in the model shows as "All".
        return (item != null) ? item.getValueString("name") : "All";
    }

    /*
    return current category name
     */
    public String getCurrentCatName() {
        return getSelectedCatsName();
    }

    //get cetegory item
    public RDItem getCurrentCatItem() {
        return (currentCat != null && !currentCat.equals("")) ?
                getItem(currentCat) : null;
    }

    //get category color
    public String getCatColor() {
        RDItem item = getCurrentCatItem();
        // Falls back to defaultColor when no current category is set or its id is not in the
        // model.
        return (item != null) ?
                item.getValueString("catColor") : defaultColor;
    }

    /**
     * string of selected category
     */
    public String getSelectedCatsString() {
        return RDNewsModel.getModel().getAttribute("selectedCats");
    }

    /**
     * get current selected catgories
     *
     * @return
     */
    public ArrayList<String> getSelectedCats() {
        return RDNewsModel.getModel().getSelectedCats();
    }

    /**
     * setting selected catgories
     *
     * @param selectedCats
     */
    public void setSelectedCats(ArrayList<String> selectedCats) {
        RDNewsModel.getModel().setSelectedCats(selectedCats);
    }

    /**
     * removing a perticular cat from selected list*
     *
     * @param cat
     */
    public void removeSelectedCat(String cat) {
        // Works on the list returned by RDNewsModel and passes it back through setSelectedCats
        // only when it changed.
        ArrayList<String> sCats = getSelectedCats();
        if (sCats.contains(cat)) {
            sCats.remove(cat);
            setSelectedCats(sCats);
        }
    }

    /**
     * adding  a perticular cat from selected list*
     *
     * @param cat
     */
    public void addSelectedCat(String cat) {
        // Duplicates are skipped, so each id is added only once.
        ArrayList<String> sCats = getSelectedCats();
        if (!sCats.contains(cat)) {
            sCats.add(cat);
            setSelectedCats(sCats);
        }
    }

    /**
     * returning selected category names
     *
     * @return
     */
    public String getSelectedCatsName() {
        // Joins the names of the selected ids with ", ". For example, ids ["3", "7"] with names
        // Sports and Tech give "Sports, Tech". An empty selection gives "All Categories".
        String s = "All Categories";
        String names = "";
        ArrayList<String> sCats = getSelectedCats();
        if (sCats.size() > 0) {
            for (int i = 0; i < sCats.size(); i++) {
                String catName = getCatName(sCats.get(i));
                if (catName != null) {
                    if (!names.equals("")) {
                        names = names + ", ";
                    }
                    names = names + catName;
                }
            }
            if (!names.equals("")) {
                s = names;
            }
        }

        return s;

    }

    public void requestNewsFromFilter(int index, int size) {
        RDNewsModel.getModel().requestNewsFromFilter(true, true);
    }

    public void requestNextPageNewsFromFilter() {
        RDNewsModel.getModel().requestNextPageNewsFromFilter();
    }

    @Override
    public void refreshModelData() {
        // Called by the base class when the connection comes back, so the category listing is
        // fetched again.
        getCategories();
    }
}
