package com.dralevan.hocalwire.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dralevan.hocalwire.common.CommonConstants;
import com.dralevan.hocalwire.common.Logger;

/**
 * Receives a push broadcast and hands its intent, with all its extras, to RDGCMService.
 */
public class GCMServiceReceiver extends BroadcastReceiver
{

	private static final String TAG = "GCMServiceReceiver";


	@Override
	public void onReceive(Context context, Intent intent)
	{
		Logger.debug(TAG, "onReceive : " + intent);
		// The copy keeps the action, data and extras; setClass sends it to RDGCMService only.
		Intent service = new Intent(intent);
		service.setClass(context, RDGCMService.class);
		context.startService(service);
	}


	/**
	 * The push type by its exact name (as RDGCMService.getGCMType); NONE for null or unknown.
	 */
	public static CommonConstants.GCM_TYPE getGCMType(String type)
	{
		for (CommonConstants.GCM_TYPE gcmType : CommonConstants.GCM_TYPE.values())
		{
			// The match is case-sensitive; null equals no name, so it gives NONE.
			if (gcmType.name().equals(type))
			{
				return gcmType;
			}
		}
		return CommonConstants.GCM_TYPE.NONE;
	}
}
