package com.dralevan.hocalwire.model;

import com.dralevan.hocalwire.common.CommonConstants;
import com.dralevan.hocalwire.common.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

/**
 * Base class for event manager. This notify observers 
 */
public abstract class EventsManager implements Subject , Observer{
	/** TAG */
	private static final String TAG = "eventsManager";
	/** FLag to check if state has changed */
	private boolean changed;
	/** MUtex */
	private final Object MUTEX = new Object();
	/** key is event name and value is the observer*/
	private HashMap<CommonConstants.ALL_EVENTS,ArrayList<Observer>> eventObserverMap = new HashMap<>();

	/**
	 * Dispatch event in the thread
	 */
	class EventDispatcherThread extends Thread{
		/**eventdataobj */
		EventData data;

		/**
		 * Holds the manager's own map, not a copy; every read of it must happen under MUTEX.
		 */
		HashMap<CommonConstants.ALL_EVENTS,ArrayList<Observer>> eventObserverMap;

		EventDispatcherThread(EventData d, HashMap<CommonConstants.ALL_EVENTS,ArrayList<Observer>> eventObserverMap){
			this.data = d;
			this.eventObserverMap = eventObserverMap;

		}

		/**
		 * Returns a copy of the observers registered for the event
		 * of the given data
		 */
		ArrayList<Observer> getObserver(EventData data){
			// Copying under the lock lets observers be notified outside it, so an onNotify that
			// adds or removes listeners neither deadlocks nor breaks the loop.
			ArrayList<Observer> registered;
			ArrayList<Observer> observers = new ArrayList<>();
			synchronized (MUTEX) {
				registered = eventObserverMap.get(data.getEventName());
				if (registered != null && registered.size() > 0){
					for (Observer obj : registered) {
						observers.add(obj);
					}

				}
			}
			return observers;
		}


		/**
		 * Thread run method
		 */
		@Override
		public void run() {
			ArrayList<Observer> observers = getObserver(data);
			if (observers != null && observers.size() > 0){
				for (Observer obj : observers) {
					// Observers run one after another on this thread; an exception from one stops
					// the rest and ends the thread.
					obj.onNotify(data);
					Logger.info("EventsManager", "After event dispatch: " +data.getModelName()+ " event name"+data.getEventName()+" : " + obj);
				}

			}

		}

	}
	/**
	 * This will remove all the object listeners for all the event hooks
	 * @param o
	 */
	public void removeAllObjectListeners(Observer o){
		synchronized (MUTEX) {
			Set<CommonConstants.ALL_EVENTS> keys = this.eventObserverMap.keySet();
			for (CommonConstants.ALL_EVENTS key : keys) {
				ArrayList<Observer> observers = eventObserverMap.get(key);
				if (observers != null){
					// Removing while walking by index skips the entry that moves into the gap, so
					// of two adjacent equal observers only the first goes.
					for (int i = 0; i < observers.size(); i++){
						Observer obj = observers.get(i);
						if (o.equals(obj)){
							// Safe to call under MUTEX because the lock is reentrant for the same
							// thread.
							removeListener(key, obj);
						}
					}
				}
			}
		}
	}

	/**
	 * This method is used to add any object / class as a listener
	 * for the given event
	 */
	public void addListener(CommonConstants.ALL_EVENTS event, Observer obj) {
		if (obj == null){
			// Rejects null early so a null never reaches the list and onNotify is never called on
			// it.
			throw new NullPointerException("Null Observer");
		}
		synchronized (MUTEX) {
			ArrayList<Observer> observers = eventObserverMap.get(event);

			if (observers == null) {
				// Create new
				observers = new ArrayList<>();
				eventObserverMap.put(event, observers);
			}
			// An observer is added once per event even when registered again.
			if (!observers.contains(obj)) {
				Logger.info("eventsManager", "Observer adding :" + event.name() + " observer:" + obj);
				observers.add(obj);
			}

		}

	}

	/**
	 * This method is used to remove Existing listener
	 * @param obj
	 * @param eventName
	 */
	public void removeListener(CommonConstants.ALL_EVENTS eventName, Observer obj) {
		synchronized (MUTEX) {
			ArrayList<Observer> observers = eventObserverMap.get(eventName);
			if (observers != null && observers.contains(obj)) {
				Logger.info("eventsManager", "Removing event listener after founding it for object :" + obj + " event " + eventName.name());
				observers.remove(obj);
			}
		}
	}

	/**
	 * This will notify to all the listeners
	 */
	public void dispatchEvent(EventData data){
		Logger.debug(TAG, "Going to dispatchEvent: " + data.getEventName()+" : "+ data.getModelName());
		// Each event gets a new thread, so dispatchEvent returns at once and two events can reach
		// observers in either order or at the same time.
		EventDispatcherThread thread = new EventDispatcherThread(data, eventObserverMap);
		thread.start();

	}

	/**
	 * Invoked when an observed event is dispatched
	 */
	public abstract void onNotify(EventData data);

	/**
	 * 	Should be invoked by child class, this will reset the flags
	 */
	public abstract void initialize();


}
