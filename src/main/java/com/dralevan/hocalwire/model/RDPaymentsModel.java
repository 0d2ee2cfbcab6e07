/*
 * Keeps the user's payment records in a lazily created singleton and derives totals and per-type
 * lists from them. getModel runs initialize and initializeCommon before it publishes the instance.
 * initialize subscribes the model to login success on the connection manager and to its own
 * model-change events. A model-ready notification triggers a network request for the user's
 * payments. Each later model change is re-announced as a payment-updated event. Every summing
 * method walks the inherited items list and reads each record's type, status and amount fields.
 */
package com.dralevan.hocalwire.model;

import com.dralevan.hocalwire.common.CommonConstants;
import com.dralevan.hocalwire.common.Logger;
import com.dralevan.hocalwire.network.RDConnectionManager;
import com.dralevan.hocalwire.network.RDNetworkHandler;
import com.dralevan.hocalwire.rdm.RDM;

import java.util.ArrayList;

public class RDPaymentsModel extends RDBaseModel {
	private static final String TAG = "RDPaymentsModel";

	/**
	 * Volatile, so the unlocked first check in getModel sees a fully set-up model or null.
	 */
	private static volatile RDPaymentsModel instance = null;
	private boolean isLoggedInUser = true;
	private ArrayList<RDItem> faqs = null;
	private RDPaymentsModel() {
		super();
	}

	public static RDPaymentsModel getModel() {
		if (instance == null) {
			synchronized (RDPaymentsModel.class) {
				if (instance == null) {
					RDPaymentsModel model = new RDPaymentsModel();
					model.modelName = "PAYMENTS_MODEL";
					model.initialize();
					model.initializeCommon();
					// Assigned only after both init steps finish, so no thread can get a
					// half-initialized model.
					instance = model;
				}
			}
		}
		return instance;
	}

	@Override
	public void initialize() {
		Logger.debug(TAG, "initialize RDPaymentsModel");
		rdmAction = new ArrayList<String>();
		rdmAction.add("UPDATE_PAYMENT");
		RDConnectionManager.getInstance().addListener(CommonConstants.ALL_EVENTS.LOGIN_SUCCESS, this);
		this.addListener(CommonConstants.ALL_EVENTS.MODEL_CHANGE, this);
	}

	@Override
	public void attachProps(RDItem item) {
	}

	@Override
	public void onNotify(EventData evt) {
		super.onNotify(evt);
		Logger.debug(TAG, "Inside onNotify: " + modelName + " : " + evt.getEventName());
		if (evt.getEventName().equals(CommonConstants.ALL_EVENTS.MODEL_READY)) {
			// Readiness of the model is what starts the first fetch of payments.
			getPayments();
		} else if (evt.getEventName().equals(CommonConstants.ALL_EVENTS.MODEL_CHANGE)) {
			// Each model change is forwarded to listeners as PAYMENT_UPDATED, tagged with this
			// model's name.
			EventData event = new EventData(CommonConstants.ALL_EVENTS.PAYMENT_UPDATED, modelName);
			dispatchEvent(event);
		}
	}

	public void getPayments() {
		boolean isLoggedIn = RDConnectionManager.getInstance().isLoggedInUser();
		// With no logged-in user nothing is sent and the current items stay as they are.
		if (isLoggedIn) {
			Logger.info(TAG, "Calling get Tags");
			RDM rdm = new RDM("com.rdes.service.rdm.RDMessageHandler#getUserPayments");
			RDNetworkHandler.getInstance().sendRDM(rdm);
		}
	}

	public int getTotalAmount() {
		int totalAmount = 0;
		if (items == null) {
			return 0;
		}
		int count = items.size();
		for (int i = 0; i < count; i++) {
			RDItem item = items.get(i);
			Double amount = item.getValueDouble("amount");
			if (amount != null) {
				// The compound assignment casts back to int after each addition, so fractions are
				// dropped: amounts 2.5 and 2.5 give 2, then 4. Records without an amount are
				// skipped.
				totalAmount += amount;
			}
		}
		return totalAmount;
	}

	public int getTotalAmountByStatus(CommonConstants.PAYMENT_STATUS status) {
		int totalAmount = 0;
		Logger.error(TAG, "Inside getTotalAmountByStatus : " + status + "  : " + items);

		if (items == null) {
			return 0;
		}
		int count = items.size();
		for (int i = 0; i < count; i++) {
			RDItem item = items.get(i);
			String statusPayment = item.getValueString("status");
			// A record's status is matched against the enum constant's name, for example "PAID".
			if (statusPayment.equals(status.name())) {
				Double amount = item.getValueDouble("amount");
				if (amount != null) {
					totalAmount += amount;
				}
			}
		}
		return totalAmount;
	}

	public int getPendingPayments(CommonConstants.PAYMENT_TYPE type) {
		int totalAmount = 0;
		if (items == null) {
			return 0;
		}
		int count = items.size();
		for (int i = 0; i < count; i++) {
			RDItem item = items.get(i);
			String typeString = item.getValueString("type");
			// Calling equals on the enum name means a record with no type value simply fails the
			// match.
			if (type.name().equals(typeString)) {
				String statusPayment = item.getValueString("status");
				// A payment counts as pending here when its status is either PENDING or APPROVED.
				if (statusPayment.equals(CommonConstants.PAYMENT_STATUS.PENDING.name()) || statusPayment.equals(CommonConstants.PAYMENT_STATUS.APPROVED.name())) {
					Double amount = item.getValueDouble("amount");
					if (amount != null) {
						totalAmount += amount;
					}
				}
			}
		}
		return totalAmount;
	}

	public int getPaidPayments(CommonConstants.PAYMENT_TYPE type) {
		int totalAmount = 0;
		if (items == null) {
			return 0;
		}
		int count = items.size();
		for (int i = 0; i < count; i++) {
			RDItem item = items.get(i);
			String typeString = item.getValueString("type");
			String statusPayment = item.getValueString("status");
			Logger.error(TAG, "Inside getPaidPayments : " + typeString + " : " + statusPayment);
			if (type.name().equals(typeString)) {
				// Unlike getPendingPayments, only records whose status is PAID are added.
				if (statusPayment.equals(CommonConstants.PAYMENT_STATUS.PAID.name())) {
					Double amount = item.getValueDouble("amount");
					Logger.error(TAG, "Inside getPaidPayments : " + amount);
					if (amount != null) {
						totalAmount += amount;
					}
				}
			}
		}
		return totalAmount;
	}

	public ArrayList<RDItem> getPaymentDetails(CommonConstants.PAYMENT_TYPE type) {
		// A new list is returned even when there are no items, so callers get an empty list rather
		// than null. It holds the same item objects, not copies.
		ArrayList<RDItem> itemsFiltered = new ArrayList<RDItem>();
		if (items == null) {
			return itemsFiltered;
		}
		for (int i = 0; i < items.size(); i++) {
			RDItem item = items.get(i);
			String typeString = item.getValueString("type");
			if (type.name().equals(typeString)) {
				itemsFiltered.add(item);
			}
		}
		return itemsFiltered;
	}

}
