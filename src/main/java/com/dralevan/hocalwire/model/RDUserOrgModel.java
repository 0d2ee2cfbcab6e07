/*
 * Keeps one lazily built model of user organisation items and gives each item an avatar URL
 * derived from its userId. It re-dispatches its own MODEL_CHANGE events as USER_ORG_UPDATED for
 * listeners. During initialize it registers for LOGIN_SUCCESS from the connection manager and for
 * its own changes.
 */
package com.dralevan.hocalwire.model;

import com.dralevan.hocalwire.common.CommonConstants;
import com.dralevan.hocalwire.common.Logger;
import com.dralevan.hocalwire.network.RDConnectionManager;
import com.dralevan.hocalwire.utils.CommonUtils;

import java.util.ArrayList;

public class RDUserOrgModel extends RDBaseModel {
    private static final String TAG = "RDUserOrgModel";

    private static volatile RDUserOrgModel instance = null;

    private RDUserOrgModel() {
    }

    /**
     * Uses the same double-checked locking as the user model: the instance is assigned only after
     * initialize and initializeCommon have run.
     */
    public static RDUserOrgModel getModel() {
        if (instance == null) {
            synchronized (RDUserOrgModel.class) {
                if (instance == null) {
                    RDUserOrgModel model = new RDUserOrgModel();
                    model.modelName = "USER_ORG_MODEL";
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
        Logger.debug(TAG, "initialize RDUserOrgModel");
        rdmAction = new ArrayList<String>();
        rdmAction.add("UPDATE_USER_ORG");
        RDConnectionManager.getInstance().addListener(CommonConstants.ALL_EVENTS.LOGIN_SUCCESS, this);
        // The model listens to its own MODEL_CHANGE so it can re-dispatch it as USER_ORG_UPDATED
        // for screens.
        this.addListener(CommonConstants.ALL_EVENTS.MODEL_CHANGE, this);
    }

    @Override
    public void attachProps(RDItem item) {

        // avatarURL is overwritten on every attach, whatever the item already holds.
        String url = CommonUtils.getImageUrl(item.getValueString("userId"), true, 0);

        item.addClientLocalValue("avatarURL", url);
    }

    @Override
    public void onNotify(EventData data) {
        super.onNotify(data);
        Logger.debug(TAG, "Inside onNotify: " + modelName + " : " + data.getEventName());

        // MODEL_READY needs no extra work here, and LOGIN_SUCCESS is handled only by the base
        // class call above.
        if (data.getEventName().equals(CommonConstants.ALL_EVENTS.MODEL_READY)) {
        } else if (data.getEventName().equals(CommonConstants.ALL_EVENTS.MODEL_CHANGE)) {
            dispatchEvent(new EventData(CommonConstants.ALL_EVENTS.USER_ORG_UPDATED, modelName));
        }

    }
}
