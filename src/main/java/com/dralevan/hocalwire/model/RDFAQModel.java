/*
 * Singleton FAQ model that requests all FAQs once the model reports ready, and on reload sorts its
 * items by sorting_order and drops the cached category data. getCategories rebuilds the category
 * list and the per-category lists from the current items on its first call after a reload.
 * getItemsByCategory only reads the map that this rebuild fills, so it returns null for every
 * category until getCategories has run since the latest reload.
 */
package com.dralevan.hocalwire.model;

import com.dralevan.hocalwire.common.CommonConstants;
import com.dralevan.hocalwire.common.Logger;
import com.dralevan.hocalwire.network.RDConnectionManager;
import com.dralevan.hocalwire.network.RDNetworkHandler;
import com.dralevan.hocalwire.rdm.RDM;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class RDFAQModel extends RDBaseModel
{

    private static final String TAG = "RDFAQModel";
    private static volatile RDFAQModel instance = null;
    private ArrayList<String> categories = null;
    /**
     * Keyed by category value, which may be null for items without one; it is filled only by
     * populateFAQCategory.
     */
    HashMap<String, ArrayList<RDItem>> faqsByCategory=new HashMap<>();

    private RDFAQModel()
    {

    }

    public static RDFAQModel getModel()
    {
        if (instance == null)
        {
            synchronized (RDFAQModel.class)
            {
                if (instance == null)
                {
                    RDFAQModel model = new RDFAQModel();
                    model.modelName = "FAQ_MODEL";
                    model.initialize();
                    model.initializeCommon();
                    instance = model;
                }
            }
        }
        return instance;
    }

    @Override
    public void initialize()
    {
        Logger.debug(TAG,"initialize RDFAQModel");
        rdmAction = new ArrayList<String>();
        rdmAction.add("UPDATE_FAQ");
        RDConnectionManager.getInstance().addListener(CommonConstants.ALL_EVENTS.LOGIN_SUCCESS,this);
        addListener(CommonConstants.ALL_EVENTS.MODEL_RELOAD,this);
        // MODEL_READY triggers a fetch of the FAQs; MODEL_RELOAD triggers a re-sort and a rebuild
        // of the categories.
        addListener(CommonConstants.ALL_EVENTS.MODEL_READY, this);
    }

    @Override
    public void attachProps(RDItem item)
    {
    }

    @Override
    public void onNotify(EventData data)
    {
        super.onNotify(data);
        if(data.getEventName().equals(CommonConstants.ALL_EVENTS.MODEL_READY)){
            getFaqs();
        }
        else if(data.getEventName().equals(CommonConstants.ALL_EVENTS.MODEL_RELOAD)){
            // Sorting and resetting happen together under the base-class lock, so the cached
            // categories are never left describing the old order.
            synchronized (MUTEXOBJECT) {
                sortFaq();
                // A null list is the signal for getCategories to rebuild on its next call.
                categories = null;
                faqsByCategory = new HashMap<>();
            }
        }
    }

    public void getFaqs()
    {
        Logger.info(TAG,"Calling get Tags");
        RDM rdm = new RDM("com.rdes.service.rdm.RDMessageHandler#getAllFaqs");
        RDNetworkHandler.getInstance().sendRDM(rdm);
    }

    private void populateFAQCategory()
    {
        // Items are read in their current order, so after sortFaq the categories appear in the
        // order of their lowest sorting_order, and each category's list keeps that order.
        for(int i=0;i<items.size();i++){
            Logger.debug(TAG,"Inside populateFAQCategory : "+items.get(i).getItemId());
            String cat = items.get(i).getValueString("category");
            Logger.debug(TAG,"Inside populateFAQCategory : "+items.get(i).getItemId());
            // A linear contains check keeps each category once, however many FAQs share it.
            if(!categories.contains(cat)){
                categories.add(cat);
            }
            ArrayList<RDItem> categoryFaqs = faqsByCategory.get(cat);
            if(categoryFaqs == null){
                categoryFaqs = new ArrayList<>();
                faqsByCategory.put(cat,categoryFaqs);
            }
            categoryFaqs.add(items.get(i));

        }
    }

    private void sortFaq()
    {
        // Orders items by ascending sorting_order. Items missing the value go after the others.
        Collections.sort(items, new Comparator<RDItem>() {
            @Override
            public int compare(RDItem faq1, RDItem faq2) {
                int comp=0;
                Integer d1 = faq1.getValueInteger("sorting_order");
                Integer d2 = faq2.getValueInteger("sorting_order");

                if (d1 != null && d2 != null) {
                    // For example, d1=3 and d2=5 give -1, so the item with 3 goes first.
                    if (d1 - d2 > 0) {
                        comp = 1;
                    } else if (d1 - d2 < 0) {
                        comp = -1;
                    }
                } else if (d1 != null || d2 != null) {
                    // When both values are missing, comp stays 0, and because Collections.sort is
                    // stable those items keep their relative order.
                    comp = d1 == null ? 1 : -1;
                }
                return comp;
            }
        });
    }

    public ArrayList<String> getCategories(){
        // Categories are built on the first call after each reload, from the items present at that
        // time.
        if(categories == null){
            categories = new ArrayList<>();
            populateFAQCategory();
        }
        return categories;
    }

    /**
     * Returns the internal list itself, or null for an unknown category or before getCategories
     * has built the map.
     */
    public ArrayList<RDItem> getItemsByCategory(String cat){
        return faqsByCategory.get(cat);
    }
}
