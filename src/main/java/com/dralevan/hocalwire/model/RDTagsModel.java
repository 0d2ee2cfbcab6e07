/*
 * Keeps the list of news tags in a lazily created singleton and exposes their names as an array.
 * getModel publishes the instance only after initialize and initializeCommon have run. initialize
 * subscribes the model to login success on the connection manager. When the model reports ready,
 * onNotify sends a getTags request, and getTagNamesArray later reads the name field of each loaded
 * item.
 */
package com.dralevan.hocalwire.model;

import com.dralevan.hocalwire.common.CommonConstants;
import com.dralevan.hocalwire.common.Logger;
import com.dralevan.hocalwire.network.RDConnectionManager;
import com.dralevan.hocalwire.network.RDNetworkHandler;
import com.dralevan.hocalwire.rdm.RDM;

import java.util.ArrayList;

public class RDTagsModel extends RDBaseModel {
	private static final String TAG = "RDtagsModel";

	private static volatile RDTagsModel instance = null;
	private boolean isLoggedInUser = true;
	private ArrayList<RDItem> faqs = null;
	private RDTagsModel() {
		super();
	}

	public static RDTagsModel getModel() {
		if (instance == null) {
			synchronized (RDTagsModel.class) {
				if (instance == null) {
					RDTagsModel model = new RDTagsModel();
					model.modelName = "TAGS_MODEL";
					model.initialize();
					model.initializeCommon();
					// Published only after both init steps, matching the volatile double-checked
					// read above.
					instance = model;
				}
			}
		}
		return instance;
	}

	@Override
	public void initialize() {
		Logger.debug(TAG, "initialize RDTagsModel");
		rdmAction = new ArrayList<String>();
		rdmAction.add("UPDATE_TAG");
		RDConnectionManager.getInstance().addListener(CommonConstants.ALL_EVENTS.LOGIN_SUCCESS, this);
	}

	@Override
	public void attachProps(RDItem item) {
	}

	@Override
	public void onNotify(EventData evt) {
		super.onNotify(evt);
		Logger.debug(TAG, "Inside onNotify: " + modelName + " : " + evt.getEventName());
		if (evt.getEventName().equals(CommonConstants.ALL_EVENTS.MODEL_READY)) {
				getTags();
		}
	}


	public void getTags() {
		Logger.info(TAG, "Calling get Tags");
		// Sent without checking whether a user is logged in.
		RDM rdm = new RDM("com.rdes.engine.news.RDNewsEngine#getTags");
		RDNetworkHandler.getInstance().sendRDM(rdm);
	}

	public String[] getTagNamesArray() {
		// Needs items to be loaded, as there is no null check. The array has one slot per item and
		// follows the list order.
		String[] array = new String[items.size()];
		for (int i = 0; i < items.size(); i++) {

			RDItem item = items.get(i);
			array[i] = item.getValueString("name");
			Logger.debug(TAG, "Going to add Array : " + array[i]);
		}

		return array;
	}

}
