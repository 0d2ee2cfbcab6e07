/*
 * Reacts to the package-replaced broadcast for this app by clearing the saved category selection
 * and requesting news from offset 0 with 20 items. Any exception is logged and swallowed.
 */
package com.dralevan.hocalwire.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dralevan.hocalwire.common.Logger;
import com.dralevan.hocalwire.model.RDCategoriesModel;

public class RDPackageReplaced extends BroadcastReceiver {

    private static final String TAG = "RDPackageReplaced";

    @Override
    public void onReceive(Context context, Intent intent) {

        try {
            Logger.debug(TAG, "Inside onReceive: " + intent.getAction() +" : "+intent.getDataString());
            // The data string must contain this app's package name, because the action also
            // arrives for other packages.
            if (intent.getAction().equals(Intent.ACTION_PACKAGE_REPLACED) && (intent.getDataString().contains(context.getPackageName()))) {
                // to erase old selections
                RDCategoriesModel.getModel().setSelectedCats(null);
                RDCategoriesModel.getModel().requestNewsFromFilter(0,20);
            }
        } catch (Exception e) {
            Logger.error("", e);
        }
    }
}
