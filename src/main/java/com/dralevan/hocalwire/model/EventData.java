package com.dralevan.hocalwire.model;

import com.dralevan.hocalwire.common.CommonConstants;
import com.dralevan.hocalwire.common.Logger;
import com.dralevan.hocalwire.rdm.RDM;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Contains the data for the event that is broadcasted
 */
public class EventData {

    private static final String TAG = "EventData";
    /** Name of the event */
    private CommonConstants.ALL_EVENTS eventName;
    private String rdmAction = "";
    private String modelName = "";
    /**
     * Keys and values are never null here; setProps drops null pairs instead of letting the table
     * throw.
     */
    private Hashtable<String, Object> props = new Hashtable<String, Object>();
    private RDM rdm;
    public EventData(CommonConstants.ALL_EVENTS name, String modelName){
        this.eventName = name;
        this.modelName = modelName;
    }

    /**
     * Makes event object holding a single item
     */
    public EventData(CommonConstants.ALL_EVENTS name, String modelName , RDItem item){
		this.eventName = name;
		this.modelName = modelName;
		// Wraps the single item in a list so getAddedItem and getAddedItems read it the same way
		// as the list constructor.
		ArrayList<RDItem> items = new ArrayList<RDItem>();
		items.add(item);
		setProps("items", items);
	}

    /**
     * Makes event object holding the given items
     */
    public EventData(CommonConstants.ALL_EVENTS name, String modelName , ArrayList<RDItem> items){
		this.eventName = name;
		this.modelName = modelName;
		// A null list is not stored, so getAddedItems then returns null rather than an empty list.
		setProps("items", items);
	}

	/**
	 * Used to set event name
	 */
	public void setEventName(CommonConstants.ALL_EVENTS name){
		this.eventName = name;
	}

	/**
	 * This will return name of the event
	 */
	public CommonConstants.ALL_EVENTS getEventName(){
		return this.eventName;
	}

	/**
	 * Returns name of the model
	 */
	public String getModelName() {
		return modelName;
	}

	/**
	 * Sets the model name
	 */
	public void setModelName(String modelName) {
		this.modelName = modelName;
	}

	/**
	 * Get all props
	 */
	public Hashtable<String, Object> getAllProps(){
		return props;
	}

	/**
	 * Replaces all the props
	 */
	public void setAllProps(Hashtable<String, Object> props){
		// Keeps the given table itself, so later changes by the caller show up in this event and
		// the reverse.
		this.props = props;
	}

	/**
	 * Returns value for the key
	 */
	public Object getProps(String key){
		return props.get(key);
	}

	/**
	 * Used to set property; null keys or values are only logged
	 */
	public void setProps(String key, Object value){
		// Hashtable rejects null keys and values, so the pair is logged and skipped rather than
		// stored.
		if (key != null && value!= null){
			props.put(key, value);
		} else {
			Logger.debug(TAG, "key or value is null " + key + " : " + value);
		}
	}

	/**
	 * Returns rdmAction
	 */
	public String getRdmAction() {
		return rdmAction;
	}

	/**
	 * Used to set rdm action
	 */
	public void setRdmAction(String rdmAction) {
		this.rdmAction = rdmAction;
	}

	public RDM getRdm() {
		return rdm;
	}

	public void setRdm(RDM rdm) {
		this.rdm = rdm;
	}

	/**
	 * Return the added item
	 */
	@SuppressWarnings("unchecked")
	public RDItem getAddedItem(){
		ArrayList<RDItem> items = (ArrayList<RDItem>) getProps("items");
		// Gives null for both a missing and an empty list, so callers need only one check.
		if (items != null &&  items.size() != 0)
			return items.get(0);
		else
			return null;
	}



	/**
	 * Returns added items
	 */
	@SuppressWarnings("unchecked")
	public ArrayList<RDItem> getAddedItems(){
		ArrayList<RDItem> items = (ArrayList<RDItem>) getProps("items");
		if (items == null)
			items = null;
		return items;
	}

	/**
	 * Returns string repesentation of the object
	 */
	public String toString(){
		// Leaves out props, rdm and rdmAction and never closes the bracket.
		StringBuffer  eventString = new StringBuffer("EventData[");
		eventString.append("eventName = " + eventName);
		eventString.append(", modelName = " + modelName);
		return eventString.toString();
	}



}
