/*
 * Keeps a model's rows as RDItem objects in memory and keeps them in step with the local database,
 * the server and event listeners. Rows arrive from the database through fetchPersistenceData,
 * whose PERSISTENCE_RETRIEVED event comes back into onNotify, or from the server as RDM messages
 * that onNotify passes to rdmReceived. rdmReceived then refreshes, inserts or removes rows
 * according to the message mode. Each change path updates items, calls the overridable view and
 * applyPostInsert hooks, writes through RDDatabaseManager and dispatches model events. A subclass
 * must set modelName and rdmAction before it calls initializeCommon.
 */
package com.dralevan.hocalwire.model;

import com.dralevan.hocalwire.common.CommonConstants;
import com.dralevan.hocalwire.common.Logger;
import com.dralevan.hocalwire.common.RDAppManager;
import com.dralevan.hocalwire.db.RDDatabaseManager;
import com.dralevan.hocalwire.network.RDConnectionManager;
import com.dralevan.hocalwire.rdm.RDM;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

public abstract class RDBaseModel extends EventsManager{

    /**
     * Null until initializeCommon runs. getItem and getItemIndex allow for null, but the add,
     * remove and clear paths assume the list exists. refreshModel and createModel replace it with
     * the caller's list.
     */
    public ArrayList<RDItem> items;
    public String modelName;
    public boolean hasPersistence = true;
    /**
     * Together with loginSuccess, this gates MODEL_READY: whichever of PERSISTENCE_RETRIEVED and
     * LOGIN_SUCCESS arrives second dispatches the event.
     */
    public boolean loadedPersistence = false;
    public boolean loginSuccess = false;
    /**
     * Only RDMs whose action is in this list are applied. It must be non-null before
     * initializeCommon, which reads it.
     */
    public ArrayList<String> rdmAction;
    private static String TAG = "rdBaseModel";
    /**
     * Row id under which the attribute map is saved among the model's own rows, so loaded rows
     * with this id have to be split off before they become items.
     */
    private final String attributeKey = "0";
    private Hashtable<String,Object> persistenceAttributeMap = new Hashtable<>();
    /**
     * rdmReceived holds this lock while it applies one message. The other mutating methods here do
     * not take it.
     */
    public final Object MUTEXOBJECT = new Object();
    /**
     * Read only in initializeCommon, so it must be set before that call to have any effect.
     */
    public boolean refreshModelOnReconnect = true;

    public void applyPostInsert() {
    }


    /**
     * Linear search by id that returns the first match, or null when there is no match or items is
     * null. id must be non-null because it is the receiver of equals.
     */
    public RDItem getItem(String id) {
        for (int i = 0; items != null && i < items.size(); i++) {
            if (id.equals(items.get(i).getItemId())) {
                return items.get(i);
            }
        }
        return null;
    }

    /**
     * Matches by id rather than by reference and returns -1 when no row matches. item and its id
     * must be non-null.
     */
    public int getItemIndex(RDItem item) {
        for (int i = 0; items != null && i < items.size(); i++) {
            if (item.getItemId().equals(items.get(i).getItemId())) {
                return i;
            }
        }
        return -1;
    }

    public ArrayList<RDItem> getItems() {
        return items;
    }

    /**
     * gets model rdm items from  rdm
     *
     * @param rdm
     * @return
     */
    protected ArrayList<RDItem> getItemsFromRDM(RDM rdm) {
        // Each RDM row id becomes an item id, and that row's column values become the item's
        // props. For example, row "12" with {name=Sports} gives RDItem("12", modelName) holding
        // name=Sports.
        ArrayList<RDItem> items = new ArrayList<>();
        String[] rdRows = rdm.getAllRows();
        Logger.info(TAG, "rdm rows are" + rdRows + "size is:" + rdRows.length);
        for (int i = 0; i < rdRows.length; i++) {
            String rowId = rdRows[i];
            RDItem item = new RDItem(rowId, modelName);
            HashMap<String, String> allItemProps = rdm.getRowValues(rowId);
            Iterator<String> itor = allItemProps.keySet().iterator();
            while (itor.hasNext()) {
                String key = itor.next();
                Object val = allItemProps.get(key);
                item.addValue(key, val);
            }
            items.add(item);
        }
        return items;
    }



    public void rdmReceived(RDM rdm) {
        // Null messages, a model with no action list, or messages for other actions are ignored,
        // so several models can share the same RDM_RECEIVED stream.
        if (rdm != null && rdmAction != null && rdmAction.contains(rdm.getAction())) {
            ArrayList<RDItem> rdmItems = getItemsFromRDM(rdm);
            synchronized (MUTEXOBJECT) {
                switch (rdm.getMode()) {
                    case UPDATE:
                        Logger.info(TAG, "update mode rdm");
                        // With rows already present, UPDATE uses refreshModel with saveInDb true,
                        // which deletes and rewrites the stored rows. An empty model goes through
                        // createModel, which also always rewrites the database.
                        if (items.size() > 0) {
                            refreshModel(rdmItems, true, true);
                        } else {
                            createModel(rdmItems);
                        }
                        break;
                    case INSERT:
                        // INSERT adds unknown ids and updates known ones in place. Only the newly
                        // added items are then announced together in one MODEL_ADD_MULTIPLE.
                        addOrUpdateItemsEventDisptach(createOrUpdateModelItem(rdmItems, true, true));
                        break;
                    case DELETE:
                        Logger.info(TAG, "remove mode rdm");
                        // DELETE matches stored rows by id only, so the RDM rows need to carry
                        // nothing more than their ids.
                        removeItems(rdmItems);
                        break;
                    default:
                        break;
                }
            }

        }
    }

    /**
     * Looks each item up again by id and sends only those still present in the model, all in one
     * MODEL_ADD_MULTIPLE event.
     */
    private void addOrUpdateItemsEventDisptach(ArrayList<RDItem> items) {
        Logger.info(TAG, "Add or update RDItems**********");
        ArrayList<RDItem> rItems = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            RDItem it = getItem(items.get(i).getItemId());
            if (it != null)
                rItems.add(it);
        }
        EventData ev = new EventData(CommonConstants.ALL_EVENTS.MODEL_ADD_MULTIPLE, modelName);
        ev.setProps("items", rItems);
        dispatchEvent(ev);
    }

    @Override
    public void onNotify(EventData data) {
        Logger.info(TAG,"On Notify in base model******************"+data.getEventName()+"model name"+modelName);
        // Server messages are taken only when the event's model name matches the connection
        // manager's modelName.
        if (data.getEventName().equals(CommonConstants.ALL_EVENTS.RDM_RECEIVED) &&
                data.getModelName().equals(RDConnectionManager.getInstance().modelName)) {
            rdmReceived(data.getRdm());
        }
        if (data.getEventName().equals(CommonConstants.ALL_EVENTS.CONNECTION_STATE_CHANGE) &&
                data.getModelName().equals(RDConnectionManager.getInstance().modelName)) {
            // A reconnect calls refreshModelData, which is empty here. Subclasses override it to
            // fetch their data again.
            if(RDConnectionManager.getInstance().getConnectionState()
                        .equals(RDConnectionManager.CONNECTION_STATE.CONNECTED)){
                    refreshModelData();
            }
        }
        if(data.getEventName().equals(CommonConstants.ALL_EVENTS.PERSISTENCE_RETRIEVED)){
            ArrayList<RDItem> items =  (ArrayList<RDItem>) data.getProps("items");
            RDItem attr = null;
            // Separates the attribute row (id "0") from the data rows so that it is not shown as
            // an item.
            for(int i = 0 ; i < items.size() ; i++){
                if(attributeKey.equals(items.get(i).getItemId())){
                    attr = items.get(i);
                    items.remove(i);
                }
            }
            Logger.info(TAG,"attribute retrived **************************"+ attr);
            // saveInDb is false because these rows were just read from the database. On the first
            // load, the saveAttributeToPersistence inside refreshModel writes nothing, because
            // loadedPersistence is only set after this call.
            refreshModel(items,true,false);
            // attr may be null when no attribute row was stored. The method then looks the row up
            // in the database itself.
            populateAttributesFromPersistence(attr);
            loadedPersistence = true;
            if(loginSuccess){
                //raise model ready event.
                Logger.info(TAG,"dispatching model ready*************"+modelName);
                EventData d = new EventData(CommonConstants.ALL_EVENTS.MODEL_READY,modelName);
                dispatchEvent(d);

            }
        }
        if(data.getEventName().equals(CommonConstants.ALL_EVENTS.LOGIN_SUCCESS)){
            Logger.info(TAG,"loginSuccess*****"+modelName + "loadedPersistence***"+loadedPersistence);
            loginSuccess = true;
            if(loadedPersistence){

                Logger.info(TAG,"dispatching model ready*************"+modelName);
                EventData d = new EventData(CommonConstants.ALL_EVENTS.MODEL_READY,modelName);
                dispatchEvent(d);

            }
        }
    }

    @Override
    public void initialize() {
    }
    /**
     * Returns null for a key that was never set.
     */
    public String getAttribute(String key){
        return (String) persistenceAttributeMap.get(key);
    }

    /**
     * Returns the value that was replaced, or null. The null check is needed because Hashtable.put
     * throws NullPointerException for a null key or value.
     */
    public String setAttribute(String key,String value){
        if(key != null && value != null){
            return (String) persistenceAttributeMap.put(key,value);
        }
        else {
            Logger.error(TAG,"Ignoring Null key or value : "+ key + " = " + value);
        }
        return null;

    }

    /**
     * Replaces the whole map with the stored row's props. When the row is missing or has no props,
     * the current map is kept.
     */
    public void populateAttributesFromPersistence(){
        RDItem cacheItem = RDDatabaseManager.getInstance().getItem(attributeKey,modelName);
        Logger.info(TAG,"Attribute item is *****************"+cacheItem);
        if(cacheItem != null && cacheItem.getProps() != null)
        persistenceAttributeMap = (cacheItem.getProps());
    }

    public void populateAttributesFromPersistence(RDItem item){
        RDItem attributeItem;
        if(item != null)
            attributeItem = item;
        else
            attributeItem = RDDatabaseManager.getInstance().getItem(attributeKey, modelName);
        Logger.info(TAG, "Attribute item is ********************************" + attributeItem);
        if(attributeItem != null && attributeItem.getProps() != null)
        persistenceAttributeMap = (attributeItem.getProps());
    }

    /**
     * Writes only after persistence has loaded, so an empty map created at start-up cannot
     * overwrite a stored one. An empty map is never written.
     */
    public void saveAttributeToPersistence(){
        Logger.showCallStack();
        if(hasPersistence && loadedPersistence && !persistenceAttributeMap.isEmpty()){
            RDItem item = new RDItem(attributeKey,modelName,persistenceAttributeMap);
            Logger.info(TAG,"Attribute item to save is *****************"+item);
            RDDatabaseManager.getInstance().addUpdateItem(item);
        }else{
            Logger.info(TAG,"not saving and returning****************");
        }
    }

    /**
     * run the call in background
     */
    public void fetchPersistenceData(){
        // The database read runs on the looper executor, and the PERSISTENCE_RETRIEVED event is
        // dispatched from that thread.
        RDAppManager.getInstance().getLooperExecutor().execute(new Runnable() {
            @Override
            public void run() {
                ArrayList<RDItem> items = RDDatabaseManager.getInstance().getAllItem(modelName);
                Logger.info(TAG,"persistence data *****************"+ items);
                EventData d = new EventData(CommonConstants.ALL_EVENTS.PERSISTENCE_RETRIEVED,modelName,items);
                dispatchEvent(d);

            }
        });
    }


    /**
     * Init task
     */
    public void initializeCommon() {
        // rdmAction and modelName must already be set. The PERSISTENCE_RETRIEVED listener is
        // registered before fetchPersistenceData starts the background read, so the event it
        // dispatches has a receiver.
        items = new ArrayList<RDItem>();
        RDConnectionManager conn = RDConnectionManager.getInstance();

        Logger.info(TAG, "rdm actions are:" + rdmAction.toString());

        // Calls addListener on the connection manager once per entry in rdmAction, each time with
        // the same event name and listener.
        for (int i = 0; i < rdmAction.size(); i++) {
            Logger.info(TAG, "adding rdm received listeners" + modelName);
            conn.addListener(CommonConstants.ALL_EVENTS.RDM_RECEIVED, this);
        }
        addListener(CommonConstants.ALL_EVENTS.MODEL_READY,this);
        if(hasPersistence){
            addListener(CommonConstants.ALL_EVENTS.PERSISTENCE_RETRIEVED, this);
            if(!loadedPersistence){
                Logger.info(TAG,"doing persistence ccall ****************************"+modelName);
                fetchPersistenceData();
            }
        }
        if(refreshModelOnReconnect)
            conn.addListener(CommonConstants.ALL_EVENTS.CONNECTION_STATE_CHANGE, this);
    }

    /**
     * to refresh  model data
     */
    public void refreshModelData() {

    }


    /**
     * Clearing the model
     * @param fireEvent
     */
    public void clearModel(boolean fireEvent,boolean clearPersistence) {
        // The view hook runs before the list is emptied so that views can still see the rows they
        // are removing.
        removeAllItemsFromViews();
        items.clear();
        applyPostInsert();
        Logger.info(TAG,"clear model :"+modelName);
        // Stored rows are deleted only when the caller asks for it and the model persists.
        // refreshModel passes its saveInDb flag here.
        if(clearPersistence && hasPersistence)
             RDDatabaseManager.getInstance().deleteAllItems(modelName);
        if (fireEvent) {
            EventData d = new EventData(CommonConstants.ALL_EVENTS.MODEL_CLEAR, modelName);
            dispatchEvent(d);
            EventData d1 = new EventData(CommonConstants.ALL_EVENTS.MODEL_CHANGE, modelName);
            dispatchEvent(d1);
        }
    }


    /**
     * Remove Items
     */
    public void removeItems(ArrayList<RDItem> items) {
        // Each row is matched by id, and each removed row fires its own MODEL_REMOVE and
        // MODEL_CHANGE events.
        Logger.info(TAG, "remove items from model" + items.size());
        for (int i = 0; i < items.size(); i++) {
            removeItemFromModel(items.get(i));
        }
    }

    /**
     * Removing an RDItem from the Model
     * @param item
     */
    public void removeItem(RDItem item) {
        removeItemFromModel(item);
    }

    /**
     * Removing an item by id as 'Integer'
     * @param id
     */
    public void removeItem(Integer id) {
        // An id that is not in the model gives null, so nothing is removed, but
        // removeItemFromViews is still called with null.
        RDItem item = getItem(id.toString());
        removeItemFromModel(item);
    }

    /**
     * Removing an item by id as 'int'
     * @param id
     */
    public void removeItem(int id) {
        RDItem item = getItem("" + id);
        removeItemFromModel(item);
    }

    /**
     *  Remove Item common
     *
     * @param item
     */

    private void removeItemFromModel(RDItem item) {
        // The view hook runs before the lookup, whether or not the item turns out to be in the
        // model.
        removeItemFromViews(item);

        int index = -1;
        boolean status = false;
        RDItem deletedItem = null;
        // Matches by id, not by reference, so a different instance with the same id still removes
        // the stored row. A null item (an id not in the model) removes nothing.
        for (int i = 0; item != null && i < items.size(); i++) {
            Logger.debug(TAG, "Inside remove : " + items.get(i).getItemId() + " : " + item.getItemId());
            if (items.get(i).getItemId().equals(item.getItemId())) {
                index = i;
                break;
            }
        }

        Logger.debug(TAG, "Index = " + index);

        if (index >= 0) {
            deletedItem = items.remove(index);
            Logger.debug(TAG, "deletedItem = " + deletedItem);
        }
        // Update items only if required
        if (deletedItem != null) {
            status = true;

            // Update Database
            RDDatabaseManager.getInstance().deleteItem(deletedItem.getItemId(), modelName);
        }

        Logger.info(TAG, "status of removal" + status);
        if (status) {
            applyPostInsert();
            //fire an event after removal
            EventData d = new EventData(CommonConstants.ALL_EVENTS.MODEL_REMOVE, modelName, deletedItem);
            dispatchEvent(d);
            EventData d1 = new EventData(CommonConstants.ALL_EVENTS.MODEL_CHANGE, modelName);
            dispatchEvent(d1);
        }
    }

    /**
     * inserting item in views
     * @param item
     */
    public void insertItemInViews(RDItem item) {
    }
    /**
     * delete item from views
     * @param item
     */
    public void removeItemFromViews(RDItem item) {
    }

    /**
     * Insert all
     */
    public void insertAllItemsInViews() {
    }

    /**
     * Remove all
     */
    public void removeAllItemsFromViews() {
    }

    /**
     * Update RD Model Item Props using Old/New values
     *
     * @param old
     * @param newItem
     */
    public void updateModelItemProps(RDItem old, RDItem newItem) {
        // Copies keys that are new or changed from newItem into old, for both props and client
        // props, and dispatches one PROPERTY_CHANGE per changed key. Keys present only in old are
        // kept. For example, old {name=A} and new {name=B, color=red} give two events and leave
        // old as {name=B, color=red}.
        Hashtable<String, Object> oldProps = old.getProps();
        Hashtable<String, Object> oldClientProps = old.getClientProps();

        Hashtable<String, Object> newProps = newItem.getProps();
        Hashtable<String, Object> newClientProps = newItem.getClientProps();

        // The same EventData is dispatched for every changed key, with oldValue and newValue
        // overwritten before each dispatch.
        EventData d = new EventData(CommonConstants.ALL_EVENTS.PROPERTY_CHANGE, modelName, old);

        // Props
        Set<String> keys = newProps.keySet();

        for (String key : keys) {
            if (oldProps.get(key) == null || !oldProps.get(key).equals(newProps.get(key))) {
                // Update Props
                d.setProps("oldValue", oldProps.get(key));
                d.setProps("newValue", newProps.get(key));
                oldProps.put(key, newProps.get(key));
                dispatchEvent(d);
            }
        }

        // ClientProps
        Set<String> clientKeys = newClientProps.keySet();

        for (String key : clientKeys) {
            if (oldClientProps.get(key) == null
                    || !oldClientProps.get(key).equals(newClientProps.get(key))) {
                // Update Props
                d.setProps("oldValue", oldClientProps.get(key));
                d.setProps("newValue", newClientProps.get(key));
                oldClientProps.put(key, newClientProps.get(key));
                dispatchEvent(d);
            }
        }
    }

    /**
     * need to override this in sub classes
     * @param item
     */
    public abstract void attachProps(RDItem item);
    /**
     * Create or Update Model - add/update in memory, update in db, show in ui
     *
     * @param items
     * @param fireEvent
     * @param updatePersistence
     */
    public void createOrUpdateModelItem(ArrayList<RDItem> items, boolean fireEvent,
                                        boolean updatePersistence,int index) {

        // Places each item at index in turn, so later items come before earlier ones. For example,
        // [a, b, c] at index 0 on an empty model gives c, b, a. An index larger than the list size
        // appends the item instead.
        for (int i = 0; i < items.size(); i++) {
            // item or model item
            RDItem item = items.get(i);
            String id = item.getItemId();
            attachProps(item);

            RDItem old = getItem(id);

            if (old != null) {
                // Update old & replace with new
                updateModelItemProps(old, item);
                item = old;

                // The stored instance, already updated through updateModelItemProps, is taken out
                // and put back at index, so an update can move the row.
                this.items.remove(item);
                // The index is compared after the removal. An index equal to the new size also
                // appends, through add(index, item).
                if(index > this.items.size()){
                    this.items.add(item);
                }else{
                    this.items.add(index ,item);
                }

            }
            else {
                if(index > this.items.size()){
                    this.items.add( item);
                }else{
                    this.items.add(index,item);
                }
            }

            applyPostInsert();

            //Save in DB
            if (updatePersistence && modelName != null && !modelName.equals("") && hasPersistence) {
                // Rows are saved only when the caller asks, the model has a non-empty name and the
                // model persists.
                RDDatabaseManager.getInstance().addUpdateItem(item);
            }
            insertItemInViews(item);

            if (fireEvent) {
                if (old != null) {
                    // Fire Update Event
                    Logger.info(TAG,"firing MODEL update");
                    EventData d = new EventData(CommonConstants.ALL_EVENTS.MODEL_UPDATE, modelName, item);
                    dispatchEvent(d);
                } else {
                    // Fire Add Event
                    EventData d = new EventData(CommonConstants.ALL_EVENTS.MODEL_ADD, modelName, item);
                    dispatchEvent(d);
                }
            }
        }

        // Dispatch add multiple event
        EventData d0 = new EventData(CommonConstants.ALL_EVENTS.MODEL_ADD_MULTIPLE, modelName);
        // The event carries the caller's list. For ids that were already in the model, that list
        // holds the incoming objects, not the stored ones that were updated.
        d0.setProps("items", items);
        dispatchEvent(d0);

        EventData d1 = new EventData(CommonConstants.ALL_EVENTS.MODEL_CHANGE, modelName);
        dispatchEvent(d1);


    }
    /**
     * Create or Update Model - add/update in memory, update in db, show in ui
     * this will add to last
     * @param items
     * @param fireEvent
     * @param updatePersistence
     */
    public ArrayList<RDItem>  createOrUpdateModelItem(ArrayList<RDItem> items, boolean fireEvent, boolean updatePersistence) {
        // New ids are appended. Known ids are updated in place and keep their position. Only the
        // newly appended items are returned. This overload dispatches no MODEL_ADD_MULTIPLE;
        // rdmReceived does that with the returned list.
        ArrayList<RDItem>  addedItems = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            // item or modelitem
            RDItem item = items.get(i);
            String id = item.getItemId();
            attachProps(item);
            RDItem old = getItem(id);
            if (old != null) {
                // Update old & replace with new
                updateModelItemProps(old, item);
                item = old;
            } else {
                this.items.add(item);
                addedItems.add(item);
            }
            applyPostInsert();
            //Save in DB
            if (updatePersistence && modelName != null && !modelName.equals("")&& hasPersistence) {
                RDDatabaseManager.getInstance().addUpdateItem(item);
            }
            insertItemInViews(item);
            if (fireEvent) {
                if (old != null) {
                    // Fire Update Event
                    Logger.info(TAG,"firing MODEL update");
                    EventData d = new EventData(CommonConstants.ALL_EVENTS.MODEL_UPDATE, modelName, item);
                    dispatchEvent(d);
                } else {
                    // Fire Add Event
                    EventData d = new EventData(CommonConstants.ALL_EVENTS.MODEL_ADD, modelName, item);
                    dispatchEvent(d);
                }
            }
        }
        EventData d1 = new EventData(CommonConstants.ALL_EVENTS.MODEL_CHANGE, modelName);
        dispatchEvent(d1);
        return addedItems;
    }

    /**
     * called on model refresh
     */
    public void attachPropsToAllItems(){
        // Runs the subclass's attachProps on every row after the list has been replaced, because
        // refreshModel and createModel bypass the per-item path.
        Logger.info(TAG,"attach props to all item is called *****************");
        for(int i = 0 ; i< items.size() ; i++){
            attachProps(items.get(i));

        }
    }
    /**
     * Refresh Model - replace in memory, update in db, show in ui
     *
     * @param items
     * @param fireEvent
     * @param saveInDb
     */
    public void refreshModel(ArrayList<RDItem> items, boolean fireEvent, boolean saveInDb) {
        // Replaces the whole list. The database rows are deleted and rewritten only when saveInDb
        // is true, and views are rebuilt through insertAllItemsInViews.
        Logger.info(TAG, "refresh model ********"+modelName);
        clearModel(false,saveInDb);
        // The caller's list becomes the model's list itself, so later changes to the model also
        // change that list.
        this.items = items;
        attachPropsToAllItems();
        applyPostInsert();
        if (saveInDb && modelName != null && !modelName.equals("")) {
            saveItemsInDB();
        }
        // Also writes the attribute row, provided persistence has loaded and the map is not empty.
        saveAttributeToPersistence();
        // Render in view
        insertAllItemsInViews();
        if (fireEvent) {
            dispatchRefreshEvent();
        }
    }

    /**
     *  rdm processing related refresh model
     * @param items
     */
    public void createModel(ArrayList<RDItem> items) {
        //force clear model
        clearModel(false,true);

        // Unlike refreshModel, this always clears the stored rows, saves the new ones and fires
        // the reload events.
        this.items = items;

        Logger.info(TAG,modelName+ "create model ********"+this.items.size());
        attachPropsToAllItems();
        applyPostInsert();
        if (modelName != null && !modelName.equals("")) {
            saveItemsInDB();
        }
        saveAttributeToPersistence();
        // Render in view
        insertAllItemsInViews();
        dispatchRefreshEvent();
        Logger.info(TAG,"refresh mode " + modelName +"this item length"+this.items.size());
    }
    /*
    save all items in db
     */
    public void saveItemsInDB(){
        // One bulk write of every row, skipped for models without persistence.
        if(hasPersistence)
            RDDatabaseManager.getInstance().addUpdateItem(items);
    }
    /*
   dispatch event
    */
    public void dispatchRefreshEvent(){
        // Listeners get MODEL_RELOAD and then MODEL_CHANGE, the same order in which clearModel
        // sends MODEL_CLEAR before MODEL_CHANGE.
        EventData d = new EventData(CommonConstants.ALL_EVENTS.MODEL_RELOAD, modelName);
        dispatchEvent(d);
        EventData d1 = new EventData(CommonConstants.ALL_EVENTS.MODEL_CHANGE, modelName);
        dispatchEvent(d1);
    }

}
