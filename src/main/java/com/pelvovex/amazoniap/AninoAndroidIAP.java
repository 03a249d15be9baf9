/*
 * Implements single-item purchasing on the Amazon Appstore. initialize registers this object as
 * the purchasing listener and asks for purchase updates; any non-cancelled receipt for _itemId
 * that comes back marks the item owned. purchaseItem either shows the already-owned box, or logs
 * the tap and paywall and starts a purchase. The answer to that purchase arrives later in
 * onPurchaseResponse, so checkStatus, which only reads _itemOwned, changes only after a callback
 * has run. initialize must come before purchaseItem, because it registers the listener that the
 * answers go to.
 */
package com.pelvovex.amazoniap;

import android.app.Activity;
import android.util.Log;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.pelvovex.telvator.BigFishWrapper;
import com.pelvovex.unity.AninoActivity;
import com.telvator.bfglib.bfgGameReporting;

/**
 * Amazon Appstore in-app purchasing implementation of the Anino IAP interface.
 */
public class AninoAndroidIAP extends com.pelvovex.unity.AninoAndroidIAP implements PurchasingListener {

	/**
	 * Singleton. The constructor is private, so getInstance is the only way to get an instance.
	 */
	private static AninoAndroidIAP _instance = null;
	
	/**
	 * Creates the one instance on the first call and returns it after that; the tests clear
	 * _instance by reflection so that each start gets a new one.
	 */
	public static AninoAndroidIAP getInstance()
	{
		if (_instance == null) {
			_instance = new AninoAndroidIAP();
		}
		return _instance;
	}
	
	private AninoAndroidIAP()
	{
	}
	
	/**
	 * initialize overriden to register with Amazon's purchasing. Calls super to do client specific things
	 */
	public void initialize(Activity activity_, String productId)
	{
		// The super call comes first: the log below and every later call read _itemId, which this
		// class never sets itself.
		super.initialize(activity_, productId);
		Log.v("AmazonIAP", "initializing android iap with productID: " + _itemId);
		// Registration has to come before getPurchaseUpdates, because the answer to that request
		// is delivered to this listener.
		PurchasingService.registerListener(activity_.getApplicationContext(), this);
		// The purchase updates mark a previous purchase as owned.
		PurchasingService.getPurchaseUpdates(true);
	}
	
	// Amazon's purchasing holds no session or connection of this class's to end or dispose.
	public void end()
	{
	}
	
	public void clean()
	{
	}
	
	public void getPurchaseInfo()
	{
		Log.v("AmazonIAP","AninoAndroidIAP - fetching purchase info for " + _itemId);
	}
	
	/**
	 * If the item is not owned, the method returns as soon as the purchase is requested, with
	 * _itemOwned unchanged; ownership is set only when onPurchaseResponse runs.
	 */
	public void purchaseItem()
	{
		if(_itemOwned)
		{
			AninoActivity.showMessageBox("You already own Grave Mania for Android.", 0);
		}
		else
		{
			Log.v("Item ID","Item ID: " + _itemId);
			bfgGameReporting.sharedInstance().logIAPButtonTapped(0);
			BigFishWrapper.LogPayWallShown(_itemId);
			PurchasingService.purchase(_itemId);
		}
	}
	
	public boolean checkStatus()
	{
		return _itemOwned;
	}
	
	/**
	 * ALREADY_PURCHASED counts as owned too, so a store that already holds a receipt still unlocks
	 * the item. Any other status, such as FAILED, only logs and leaves _itemOwned as it was.
	 */
	public void onPurchaseResponse(PurchaseResponse response)
	{
		switch (response.getRequestStatus())
		{
			case SUCCESSFUL:
				Log.d("AmazonIAP", "Purchase SKU: " + response.getReceipt().getSku());
				_itemOwned = true;
				break;
			case ALREADY_PURCHASED:
				Log.d("AmazonIAP", "User already owned " + _itemId + ". Marking as owned.");
				_itemOwned = true;
				break;
			default:
				Log.d("AmazonIAP", "Error purchasing: " + response.getRequestStatus());
				break;
		}
	}
	
	/**
	 * Never sets _itemOwned back to false: a list that lacks the item keeps any earlier ownership,
	 * and a failed request changes nothing.
	 */
	public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response)
	{
		if (response.getRequestStatus() != PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL)
		{
			Log.d("AmazonIAPError", "Purchased item retrieval failed " + response.getRequestStatus());
			return;
		}
		// One matching receipt is enough; receipts for other SKUs and cancelled receipts are
		// skipped.
		for (Receipt receipt : response.getReceipts())
		{
			// does the user already own that item?
			if (receipt.getSku().equals(_itemId) && !receipt.isCanceled())
			{
				_itemOwned = true;
				Log.d("AmazonIAP", "User already owned " + _itemId + ". Marking as owned.");
			}
		}
	}
}
