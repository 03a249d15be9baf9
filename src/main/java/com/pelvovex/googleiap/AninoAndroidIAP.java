package com.pelvovex.googleiap;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import com.pelvovex.telvator.BigFishWrapper;
import com.pelvovex.googleiap.util.IabHelper;
import com.pelvovex.googleiap.util.IabResult;
import com.pelvovex.googleiap.util.Inventory;
import com.pelvovex.googleiap.util.Purchase;
import com.pelvovex.unity.AninoActivity;
import com.telvator.bfglib.bfgGameReporting;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Google Play in-app billing (IAB v3) implementation of the Anino IAP interface.
 */
public class AninoAndroidIAP extends com.pelvovex.unity.AninoAndroidIAP {

	/**
	 * Singleton. The constructor is private, so getInstance is the only way to get an instance.
	 */
	private static AninoAndroidIAP _instance = null; 
	private IabHelper mHelper;
	private AninoActivity activity;
	public boolean purchaseResponseReceived = false;
	private Purchase premiumPurchase;
	
	private String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
	private Handler handler = null;
	private boolean billingSupported = true;
	private boolean hasCalledStart = false;
	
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
	 * initialize overriden to setup java specific things. Calls super to do client specific things
	 */
	public void initialize(Activity activity_, String productId)
	{
		super.initialize(activity_, productId);
		activity = (AninoActivity) activity_;
		
		Log.v("GoogleIAP", "initializing android iap with productID: " + _itemId);
		
		/* base64EncodedPublicKey is the application's public key from the Google Play
		 * developer console, used to verify purchase signatures.
		 */
	
		// Create the helper, passing it our context and the public key to verify signatures with
		mHelper = new IabHelper(activity_.getApplicationContext(), base64EncodedPublicKey);
		
		//  initialize the in-app billing service
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
		public void onIabSetupFinished(IabResult result) {
			if (!result.isSuccess()) {
				Log.d("GoogleIAPError", "Problem setting up In-App Billing: " + result);
			}
			else
			{
				// The helper is given to the activity only after a successful setup. The inventory
				// query that follows is what marks a previous purchase as owned.
				activity.SetHelper(mHelper);
				mBillingAvailable = true;
				Log.d("GoogleIAPV3", "IAB V3 set up successful!");
			
				// IAB is fully set up. So we should get an inventory of items
				mHelper.queryInventoryAsync(mGotInventoryListener);
			}
			// Runs after either outcome of setup.
			mHelper.enableDebugLogging(true, "GoogleIAPV3");
		}
		});
	}
	
	/**
	 * initialize not overriden and called statically from the client side
	 */
	public static void initialize()
	{
		Log.v("GoogleIAP", "initializing through unity");
		// Uses Unity's current activity and passes a null product id to the instance method.
		getInstance().initialize(UnityPlayer.currentActivity, null);
	}
	
	public void end()
	{
	}
	
	public void clean()
	{
		// After this, methods that use mHelper throw NullPointerException until initialize runs
		// again. A repeat call does nothing.
		if (mHelper != null) mHelper.dispose();
		mHelper = null;
	}
	
	public boolean isOnline()
	{
	    boolean reachable = false;
	    // The isReachable timeout is in milliseconds, here 4. Any IOException, including a failed
	    // lookup, makes this return false.
	    try
	    {
	        // Only a successful host lookup counts; the reachability result itself is ignored
	        InetAddress.getByName("play.google.com").isReachable(4);
	        reachable = true;
	    }
	    catch (UnknownHostException e)
	    {
	       return false;
	    }
	    catch (IOException e)
	    {
	       return false;
	    }
	    return reachable;
	}
	
	public void getPurchaseInfo()
	{
		Log.v("GoogleIAP","AninoAndroidIAP - fetching purchase info for " + _instance._itemId);		
	}
	
	public void ResetItemPurchase()
	{
		// premiumPurchase is set only by a successful purchase or an inventory hit. A successful
		// consume makes the item purchasable again.
		mHelper.consumeAsync(premiumPurchase, mConsumeFinishedListener);
	}
	
	public void purchaseItem()
	{
		Log.v("testing","is sku already owned? " + _itemOwned);
		// Reflects only what the purchase and inventory listeners have set so far.
		if(_itemOwned)
		{
			AninoActivity.showMessageBox("You already own Grave Mania for Android.", 0);
		}
		else
		{
			try
			{		
				Log.v("Item ID","Item ID: " + _itemId);
				// The tap is logged before the online check, so it is counted even when offline.
				bfgGameReporting.sharedInstance().logIAPButtonTapped(0);
				if(isOnline())
				{
					BigFishWrapper.LogPayWallShown(_itemId);
					// 10001 is the request code the purchase result returns with.
					mHelper.launchPurchaseFlow(_rootActivity, _itemId, 10001, mPurchaseFinishedListener);
				}
				else
				{
					AninoActivity.showMessageBox("You do not have a stable internet connection or the website may be down for the moment. Please try again.", 0);
				}
			}
			catch(IllegalStateException e)
			{
				Log.v("GoogleIAPError","Purchase Flow is still in progress. Doing nothing");
			}
		}
	}
	
	public boolean checkStatus()
	{
		return getInstance()._itemOwned;
	}
	
	
	/**
	 * Backup way to restore previously purchased product from the locally saved shared preferences.
	 */
	public void loadTransactions()
	{
		// The preferences file is named after the package.
		SharedPreferences prefs = _rootActivity.getSharedPreferences( _rootActivity.getPackageName(), Context.MODE_PRIVATE);
		Log.v("GoogleIAP","loading shared prefs. " + prefs);			

		boolean dbinit =  prefs.getBoolean("db_initialized", false);
		if(!dbinit)
		{
			Log.v("GoogleRestore","Attempting to restore transactions");
		}
	}
	
	// Callback for when consuming (resetting) a purchase is finished
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {

            if (result.isSuccess()) {
            	Log.d("GoogleIAPV3", "Purchase reset " + purchase.getSku());
            	// The stored Purchase is dropped as well, so a second reset has nothing left to
            	// consume.
            	_itemOwned = false;
            	premiumPurchase = null;
            }
            else {
                Log.d("GoogleIAPError", "Error in resetting purchase " + result);
            }
        }
    };
	
	
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

 // On failure, ownership and the stored purchase stay as they were.
 if (result.isFailure()) {
     // Oh noes, there was a problem.
     Log.d("GoogleIAPV3", "Error purchasing: " + result);
     return;
 }
 
 Log.d("GoogleIAPV3", "Purchase SKU: " + purchase.getSku());
	  // Both fields are set together so ResetItemPurchase can consume what was just bought.
	  premiumPurchase = purchase;
      _itemOwned = true;
}
};
	    
	    
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
@Override
public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

			if (result.isFailure())
			{
				Log.d("GoogleIAPError", "Purchased item retrieval failed " + result.getMessage());
			}
			else
			{
				// does the user already own that item?
				if(inventory.hasPurchase(_itemId))
				{
					_itemOwned = true;
					premiumPurchase = inventory.getPurchase(_itemId);
					Log.d("GoogleIAPV3", "User already owned " + _itemId + ". Marking as owned.");
				}
			}
		}
	};
}
