/*
 * Process-wide singleton that stores RDItem objects through RDDatabaseHelper, turning each into
 * JSON with toJson on write and back with getItemFromJsonString on read. The item's model name
 * picks the table, and its item id keys the row.
 */
package com.dralevan.hocalwire.db;

import com.dralevan.hocalwire.common.Logger;
import com.dralevan.hocalwire.common.RDAppManager;
import com.dralevan.hocalwire.model.RDItem;

import java.util.ArrayList;

public class RDDatabaseManager {

	private final static String TAG = "RDDatabaseManager";

	/**
	 * Declared volatile so that the double-checked locking in getInstance publishes a fully
	 * constructed instance.
	 */
	private static volatile RDDatabaseManager instance = null;

	private RDDatabaseHelper dbHelper;
	
	private RDDatabaseManager() {
		Logger.debug(TAG, "Creating RDDatabaseManager");
		// RDAppManager must already hold a context when getInstance is first called.
		dbHelper = new RDDatabaseHelper(RDAppManager.getInstance().getContext());
	}

	public static RDDatabaseManager getInstance() {
		if (instance == null) {
			synchronized (RDDatabaseManager.class) {
				if (instance == null)
					instance = new RDDatabaseManager();
			}
		}
		return instance;
	}
	
	public void addUpdateItem(RDItem item) {
		dbHelper.addUpdateItem(item.getItemId(), item.getModelName(),
				item.toJson());
	}

	public void addUpdateItem(ArrayList<RDItem> items) {
		for (int i = 0; i < items.size(); i++) {
			RDItem item = items.get(i);
			addUpdateItem(item);
		}
	}

	public void deleteItem(String itemId, String modelName) {
		dbHelper.deleteItem(itemId, modelName);
	}
	
	public void deleteAllItems(String modelName) {
		dbHelper.deleteAllItems(modelName);
	}

	public RDItem getItem(String itemId, String modelName) {
		String value = dbHelper.getItem(itemId, modelName);
		// The helper returns null both for a missing id and for a failed query, so both cases give
		// null here.
		if(value != null){
			return RDItem.getItemFromJsonString(value);
		}
		return null;
	}
	
	public ArrayList<RDItem> getAllItem(String modelName) {
		ArrayList<RDItem> items = new ArrayList<RDItem>();
		
		ArrayList<String> value = dbHelper.getAllItem(modelName);
		// The list is empty when no rows exist or when the helper had to create the table.
		for (int i = 0; value != null && i < value.size(); i++) {
			RDItem item = RDItem.getItemFromJsonString(value.get(i)); 
			items.add(item);
		}
		return items;
	}
}
