package com.dralevan.hocalwire.maps;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.Filterable;

import com.dralevan.hocalwire.common.CommonConstants;
import com.dralevan.hocalwire.common.Logger;
import com.dralevan.hocalwire.model.EventData;
import com.dralevan.hocalwire.model.RDCategoriesModel;
import com.dralevan.hocalwire.utils.CommonUtils;
import com.dralevan.hocalwire.view.PickPlaceActivity;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

/**
 * Place suggestions for an AutoCompleteTextView, fetched from PlacesApi.autocomplete as the user
 * types. Choosing a suggestion tells RDCategoriesModel's listeners the place's address
 * (PICK_PLACE_ADDRESS_UPDATED, props "address" and "activity") and then its position
 * (PICK_PLACE_LOCATION_UPDATED, prop "location" as a LatLng, looked up by the place's id).
 * "activity" is the screen that made the adapter ("filter" or "pickPlace"), so each screen takes
 * only its own choices.
 */
public class PlacesAutoCompleteAdapter extends ArrayAdapter<String> implements Filterable, AdapterView.OnItemClickListener
{
	private static final String TAG = "PlacesAutoCompleteAdapter";

	/**
	 * Replaced whole by publishResults; getCount and getItem read it, not the list ArrayAdapter
	 * keeps.
	 */
	private ArrayList<String> resultList = new ArrayList<String>();
	private final String activityName;

	/**
	 * @param activity - screen showing the suggestions
	 * @param layout - row layout whose root is a TextView
	 * @param autoCompleteTextView - the field typed into; the adapter takes its item clicks
	 * @param activityName - "filter" or "pickPlace", sent with the address event
	 */
	public PlacesAutoCompleteAdapter(Activity activity, int layout, AutoCompleteTextView autoCompleteTextView, String activityName)
	{
		super(activity, layout);
		this.activityName = activityName;
		autoCompleteTextView.setOnItemClickListener(this);
	}

	@Override
	public int getCount()
	{
		return resultList.size();
	}

	@Override
	public String getItem(int index)
	{
		return resultList.get(index);
	}

	@Override
	public Filter getFilter()
	{
		return new Filter()
		{
			@Override
			protected FilterResults performFiltering(CharSequence constraint)
			{
				FilterResults results = new FilterResults();
				// Text set by the screens themselves (doPlaceRequest off for a moment) is not
				// looked up.
				if (constraint != null && constraint.toString().trim().length() > 0 && PickPlaceActivity.doPlaceRequest)
				{
					// performFiltering runs on Filter's worker thread, so this network call blocks
					// there and not the UI.
					ArrayList<String> list = PlacesApi.getPlacesApiObject().autocomplete(constraint.toString());
					// A null list leaves the results empty, with count 0.
					if (list != null)
					{
						results.values = list;
						results.count = list.size();
					}
				}
				return results;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results)
			{
				if (results != null && results.count > 0)
				{
					resultList = (ArrayList<String>) results.values;
					notifyDataSetChanged();
				}
				else
				{
					// With no results resultList stays as it was; only the data is invalidated.
					notifyDataSetInvalidated();
				}
			}
		};
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		final String address = getItem(position);
		Logger.info(TAG, "Place chosen: " + address + " in " + activityName);
		CommonUtils.hideKeyPad(view);

		final RDCategoriesModel model = RDCategoriesModel.getModel();
		// The address goes out at once, before the position; if the lookup fails, listeners get
		// the address alone.
		EventData addressEvent = new EventData(CommonConstants.ALL_EVENTS.PICK_PLACE_ADDRESS_UPDATED, model.modelName);
		addressEvent.setProps("address", address);
		addressEvent.setProps("activity", activityName);
		model.dispatchEvent(addressEvent);

		// The position needs a network call, so it is looked up off the UI thread.
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				LatLng location = getLocation(address);
				if (location == null)
				{
					Logger.warn(TAG, "No position found for " + address);
					return;
				}
				EventData locationEvent = new EventData(CommonConstants.ALL_EVENTS.PICK_PLACE_LOCATION_UPDATED, model.modelName);
				locationEvent.setProps("location", location);
				// Both events carry the screen name, so each screen can ignore choices made on the
				// other.
				locationEvent.setProps("activity", activityName);
				// Dispatched on this worker thread, not the UI thread; listeners that touch views
				// must switch threads.
				model.dispatchEvent(locationEvent);
			}
		}).start();
	}

	/**
	 * Looks up the position of a suggestion through its place id. The place details come back
	 * from PlacesApi as latitude and longitude strings.
	 *
	 * @return the position, or null when it cannot be found
	 */
	private LatLng getLocation(String address)
	{
		PlacesApi api = PlacesApi.getPlacesApiObject();
		// The place id is looked up from the suggestion's text.
		String placeId = api.getPlaceIdFromDesc(address);
		if (placeId == null)
		{
			return null;
		}
		ArrayList<String> details = api.getAddressDetailsOfPlaceId(placeId);
		// The first two entries are taken as latitude and longitude.
		if (details == null || details.size() < 2)
		{
			return null;
		}
		Double lat = CommonUtils.getDouble(details.get(0));
		Double lng = CommonUtils.getDouble(details.get(1));
		return (lat == null || lng == null) ? null : new LatLng(lat, lng);
	}
}
