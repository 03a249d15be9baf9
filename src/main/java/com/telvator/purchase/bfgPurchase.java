/*
 * Wraps an in-app billing service behind one process-wide instance that tracks which products are
 * being bought or restored and which are owned, and announces each step as a named notification on
 * the default notification center. The static calls must run in order: initialize, setupService
 * with the Activity, startUsingService, then stopUsingService, cleanupService and destroy as the
 * app winds down. Product ids are lowercased before use as keys. A bought product is recorded by
 * storing its generated key in bfgSettings under "PURCHASEKEY-" plus the id, and isPurchased
 * regenerates that key and compares. Successful purchases are also reported over a
 * bfgURLConnection whose callbacks come back to this object.
 */
package com.telvator.purchase;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Handler;
import android.util.Log;

import com.telvator.bfglib.NSNotification;
import com.telvator.bfglib.NSNotificationCenter;
import com.telvator.bfglib.bfgManager;
import com.telvator.bfglib.bfgReachability;
import com.telvator.bfglib.bfgReporting;
import com.telvator.bfglib.bfgSettings;
import com.telvator.bfglib.bfgURLConnection;
import com.telvator.bfglib.bfgURLConnectionInterface;
import com.telvator.bfglib.bfgURLConnectionListener;
import com.telvator.bfglib.bfgUtils;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;

public class bfgPurchase implements bfgURLConnectionListener
{
	private static final String TAG = "bfgPurchase";

	public static final String NOTIFICATION_PURCHASE_VALIDATION_SUCCEEDED = "NOTIFICATION_PURCHASE_VALIDATION_SUCCEEDED";
	public static final String NOTIFICATION_PURCHASE_VALIDATION_FAILED = "NOTIFICATION_PURCHASE_VALIDATION_FAILED";
	public static final String NOTIFICATION_PURCHASE_ASKUSER = "NOTIFICATION_PURCHASE_ASKUSER"; // object is prodid
	
	public static final String NOTIFICATION_PURCHASE_STARTED = "NOTIFICATION_PURCHASE_STARTED";
	public static final String NOTIFICATION_PURCHASE_CANCELLED = "NOTIFICATION_PURCHASE_CANCELLED";
	public static final String NOTIFICATION_PURCHASE_NOTALLOWED = "NOTIFICATION_PURCHASE_NOTALLOWED";
	public static final String NOTIFICATION_PURCHASE_FAILED = "NOTIFICATION_PURCHASE_FAILED";
	public static final String NOTIFICATION_PURCHASE_SUCCEEDED = "NOTIFICATION_PURCHASE_SUCCEEDED"; // object is prodid

	public static final String NOTIFICATION_PURCHASE_PRODUCTINFORMATION = "NOTIFICATION_PURCHASE_PRODUCTINFORMATION"; // object is prodid
	public static final String NOTIFICATION_RESTORE_SUCCEEDED = "NOTIFICATION_RESTORE_SUCCEEDED";
	public static final String NOTIFICATION_RESTORE_FAILED = "NOTIFICATION_RESTORE_FAILED";

	private static final String DB_INITIALIZED = "db_initialized";
	public final static String BFGSETTING_FULLGAMEPURCHASE_KEY = "BFGSETTING_FULLGAMEPURCHASE_KEY";

    private bfgURLConnection mReportingConnection;

	/**
	 * Lowercased ids whose billing request was accepted and whose outcome has not arrived yet.
	 * Entries are added only by completePurchase and removed by cancelPurchase or the observer
	 * callbacks, so an id should appear at most once.
	 */
	private Vector<String> m_active_purchases = new Vector<String>();  // deals with the server callbacks
	/**
	 * Ids for which restorePurchase has sent a restore request; this blocks a second restore for
	 * the same id until a state change or purchase response clears it.
	 */
	private Vector<String> m_active_restores = new Vector<String>();
	/**
	 * Per-product details keyed by lowercased id; each value is itself a Hashtable, and
	 * reportPurchaseCompletedSuccessfully reads its "price" entry.
	 */
	private Hashtable<String, Object> m_product_information = new Hashtable<String, Object>();
    /**
     * Read once in the constructor; every no-argument overload falls back to it and only logs an
     * error when it is null.
     */
    private String m_default_product_id; // stores what the default product_id is for the single product case
    /**
     * Remembers the generated key per lowercased id, so the MD5 is computed once per product for
     * the life of the instance.
     */
    private Hashtable<String, Object> m_genkey_cache;
    
	private IABPurchaseObserver mIABPurchaseObserver;
	private BillingService mBillingService;
	private PurchaseDatabase mPurchaseDatabase;
	
	/**
	 * Null until startUsingService runs, so the methods that read it need the service started
	 * first.
	 */
	private Set<String> mOwnedItems;
	/**
	 * Cursor over all purchased items that the Activity manages; it is requeried after every
	 * purchase state change.
	 */
	private Cursor mOwnedItemsCursor;

	/** The Activity */
	private Activity mActivity;

	private Handler mHandler;
	
	/**
	 * Every static wrapper below checks this and silently does nothing while it is null, before
	 * initialize and after destroy.
	 */
	private static bfgPurchase instance = null;
	
	/**
	 * Returns null before initialize and after destroy, so callers of the instance methods must
	 * check it.
	 */
	public static bfgPurchase sharedInstance()
    {
        return instance;
    }
	
	private bfgPurchase() 
	{
	    // Lowercased once here so it matches the lowercased keys used everywhere else, for example
	    // "Full_Game" becomes "full_game".
	    m_default_product_id = bfgSettings.getString("iap_default_product_id", null);
	    if (m_default_product_id != null) 
	    {
	        m_default_product_id = m_default_product_id.toLowerCase();
	    }
	    m_genkey_cache = new Hashtable<String, Object>();
	}
	
	public static void initialize()
	{
	    // Calling initialize again keeps the existing instance and its state.
	    if (instance == null)
	    {
	        instance = new bfgPurchase();
	    }
	}
	
	public static void setupService(Activity a) 
	{
	    if (instance != null)
	    {
	        instance._setupService(a);
	    }
	}
	
	private void _setupService(Activity a) 
    {
        // A Handler created with no Looper argument binds to the calling thread's Looper, so this
        // setup has to run on a thread that has one, normally the UI thread.
        mHandler = new Handler();   
        mIABPurchaseObserver = new IABPurchaseObserver(mHandler);     
        mBillingService = new BillingService();   
        mBillingService.setContext(a); 
        
        mActivity = a;
        mPurchaseDatabase = new PurchaseDatabase(a);
    }

	/**
	 * Returns false when there is no instance or when the billing service reports that billing is
	 * unsupported.
	 */
	public static boolean startUsingService() 
	{
	    boolean started = false;
	    if (instance != null)
	    {
	        started = instance._startUsingService();
	    }
	    
	    return started;
	}

	private boolean _startUsingService() 
	{
        mOwnedItems = new HashSet<String>();
        // This cursor is handed to the Activity to manage and kept open; the owned ids are read
        // from a second cursor below.
        mOwnedItemsCursor = mPurchaseDatabase.queryAllPurchasedItems();
        mActivity.startManagingCursor(mOwnedItemsCursor);
    
        // The observer is registered before the support check, so it is in place for any response
        // that check produces.
        ResponseHandler.register(mIABPurchaseObserver);
        
        // On false the owned set stays empty but the observer remains registered.
        if (!mBillingService.checkBillingSupported()) 
        {
            return false;
        } 

        Cursor cursor = mPurchaseDatabase.queryAllPurchasedItems();
        // The ids are collected into a local set first, and the cursor is closed in finally even
        // if the column lookup throws.
        if (cursor != null)
        {
            Set<String> ownedItems = new HashSet<String>();
            try {
                // The "_id" column holds the product id.
                int productIdCol = cursor.getColumnIndexOrThrow("_id");
                while (cursor.moveToNext()) 
                {
                    String productId = cursor.getString(productIdCol);
                    ownedItems.add(productId);
                }
            } finally 
            {
                cursor.close();
            }
            mOwnedItems.addAll(ownedItems);
        }
        
        return true;
    }
	
	public static void resumeUsingService() 
	{
	    if (instance != null)
	    {
	        instance._resumeUsingService();
	    }
	}
	
	private void _resumeUsingService() 
	{
	}
	
	public static void stopUsingService() 
	{
	    if (instance != null)
	    {
	        instance._stopUsingService();
	    }
	}
	
	private void _stopUsingService() 
	{
	    // Cancelling and dropping the report connection lets a later start create a fresh one.
	    if (mReportingConnection != null) 
	    {
	        mReportingConnection.cancelConnection();
	        mReportingConnection = null;
	    }
	    
        ResponseHandler.unregister(mIABPurchaseObserver);
    }
	
	public static void cleanupService() 
    {
	    if (instance != null)
	    {
	        instance._cleanupService();
	    }
    }
	
	private void _cleanupService() 
    {
        // Both null checks let cleanup run even if setupService never did.
        if (mPurchaseDatabase != null) {
            mPurchaseDatabase.close();
        }
        if (mBillingService != null) {
            mBillingService.unbind();
        }
    }
	
	public static void destroy()
	{
	    if (instance != null)
	    {
	        // Cleanup comes first because the fields nulled below would make later calls on this
	        // instance throw; after this sharedInstance returns null.
	        instance._cleanupService(); // make sure things are cleaned up
	        instance.m_active_purchases.clear();
	        instance.m_active_purchases = null;
	        instance.m_active_restores.clear();
	        instance.m_active_restores = null;
	        instance.m_product_information.clear();
	        instance.m_product_information = null;
	        instance.m_default_product_id = null;
	        instance.m_genkey_cache.clear();
	        instance.m_genkey_cache = null;
	        instance = null;
	    }
	}

    // use the default product_id
    public boolean acquireProductInformation() 
    {
        // Uses the configured default id; logs an error and returns false when no default is set.
        boolean result = false;
        if (m_default_product_id == null) {
            Log.e(TAG, "iap_default_product_id not defined in bfg_default_settings.json");
        } else {
            result = acquireProductInformation(m_default_product_id);
        }
        return result;
    }
    
    /**
     * Returns true only when the connection check passes and the lowercased id is already in the
     * owned set, in which case it posts PRODUCTINFORMATION with that key. For "Gem_Pack" owned as
     * "gem_pack" it returns true; for an unowned id it posts nothing and returns false.
     */
    public boolean acquireProductInformation(String productid) 
    {
        boolean acquired = false;
        if (bfgManager.sharedInstance().checkForInternetConnection(true))
        {
            String key = productid.toLowerCase();
            if (mOwnedItems.contains(key))
            {
                NSNotification msg = NSNotification.notificationWithName(NOTIFICATION_PURCHASE_PRODUCTINFORMATION, key);
                NSNotificationCenter.defaultCenter().postNotification(msg,0);
                acquired = true;
            }
        }

        return acquired;
    }

    // use the default product_id
    public Hashtable<String,Object> productInformation() 
    {
        // Null when no default id is configured or nothing is stored for it.
        Hashtable<String,Object> result = null;
        if (m_default_product_id == null) {
            Log.e(TAG, "iap_default_product_id not defined in bfg_default_settings.json");
        } else {
            result = (Hashtable<String,Object>) m_product_information.get(m_default_product_id);
        }
        return result;
    }

    public Hashtable<String,Object> productInformation(String productid) 
    {
        Hashtable<String,Object> result = null;
        // A null id returns null instead of throwing; any other id is lowercased before lookup.
        if (productid != null) 
        {
            String key = productid.toLowerCase();
            result = (Hashtable<String,Object>) m_product_information.get(key);
        }
        return result;
    }

    // use the default product_id
    public boolean isPurchased() {
        boolean result = false;
        if (m_default_product_id == null) {
            Log.e(TAG, "iap_default_product_id not defined in bfg_default_settings.json");
        } else {
            result = isPurchased(m_default_product_id);
        }
        
        return result;
    }

    public boolean isPurchased(String productid)
    {
        // True only when the string stored under "PURCHASEKEY-" plus the lowercased id equals the
        // key regenerated from that id; the productid must not be null.
        String key = productid.toLowerCase();
        String storedkey = bfgSettings.getString("PURCHASEKEY-" + key, "");
        String genkey = genKeyForProductId(key);
        return (genkey.compareTo(storedkey) == 0);
    }

    // use the default product_id
    public boolean beginPurchase() 
    {
        boolean result = false;
        if (m_default_product_id == null) 
        {
            Log.e(TAG, "iap_default_product_id not defined in bfg_default_settings.json");
        } 
        else 
        {
            result = beginPurchase(m_default_product_id);
        }
        return result;
    }

    public boolean beginPurchase(String productid)
    {
        // Overwritten on both branches, so its first value never reaches the caller.
        boolean started = true;
        // ask the user if they want to make the purchase
        if (!bfgManager.sharedInstance().checkForInternetConnection(true)) 
        {
            started = false;
        }
        else
        {
            // This does not contact the billing service; it clears any tracked purchase for the id
            // and posts ASKUSER with the key, while the actual billing request is made by
            // completePurchase.
            String key = productid.toLowerCase();
            // Removing the id from the active list keeps completePurchase's duplicate check from
            // rejecting the new attempt.
            cancelPurchase(key);
            NSNotification msg = NSNotification.notificationWithName(NOTIFICATION_PURCHASE_ASKUSER, key);
            NSNotificationCenter.defaultCenter().postNotification(msg,0);
            started = true;
        }
        
        return started;
    }
    
    // use the default product_id
    public boolean isPurchaseActive() {
        boolean result = false;
        if (m_default_product_id == null) 
        {
            Log.e(TAG, "iap_default_product_id not defined in bfg_default_settings.json");
        }
        else 
        {
            result = isPurchaseActive(m_default_product_id);
        }
        return result;
    }

    public boolean isPurchaseActive(String productid) 
    {
        // True from the moment completePurchase's request is accepted until a callback removes the
        // id.
        String key = productid.toLowerCase();
        return m_active_purchases.contains(key);
    }
    
    // use the default product_id
    public void restorePurchase() 
    {
        if (m_default_product_id == null) 
        {
            Log.e(TAG, "iap_default_product_id not defined in bfg_default_settings.json");
        } else 
        {
            restorePurchase(m_default_product_id);
        }
    }
    
    public void restorePurchase(String productid) 
    {
        // The billing call restores all transactions; the id only serves for duplicate tracking
        // and as the object of the STARTED notification.
        String key = productid.toLowerCase();
        if (m_active_restores.contains(key))
        {
            // a restore for this product is already running
        }
        else 
        {
            m_active_restores.add(key);
            mBillingService.restoreTransactions();
            NSNotification msg = NSNotification.notificationWithName(NOTIFICATION_PURCHASE_STARTED, key);
            NSNotificationCenter.defaultCenter().postNotification(msg,0);
        }
    }

    // Add a new productid to this handler
    // Note that multiple product_id's can be handled simultaneously
    public void completePurchase(String productid) 
    {
        // make the transaction request to the system
        boolean bRequestSucceeded = false;

        // A null id falls back to the default; with no default configured the lowercasing below
        // has nothing to act on, so a non-null id or a configured default is required.
        if (productid == null) {
            productid = m_default_product_id;
        }
        productid = productid.toLowerCase();
        
        // If the id is already active no request is sent and FAILED is posted, though the earlier
        // request keeps running. Example: two calls for "gem_pack" without a callback in between
        // give STARTED, then FAILED.
        if (!m_active_purchases.contains(productid))
        {
            // A reachability status of zero is treated as offline, so no request is sent and
            // FAILED is posted.
            if (bfgReachability.reachabilityForInternetConnection().currentReachabilityStatus() != 0)
            {
                bRequestSucceeded =  mBillingService.requestPurchase(productid, null);
            }
        }
        
        NSNotification msg;
        if (bRequestSucceeded)
        {
            msg = NSNotification.notificationWithName(NOTIFICATION_PURCHASE_STARTED, productid);
            // The id is tracked only once the billing service has accepted the request.
            m_active_purchases.add(productid);
        }
        else
        {
            msg = NSNotification.notificationWithName(NOTIFICATION_PURCHASE_FAILED, productid);
        }
        
        NSNotificationCenter.defaultCenter().postNotification(msg, 0);
    }
    
    public void cancelPurchase(String productid)
    {
        String key = productid.toLowerCase();
        // Missing ids are ignored; only the first match is removed, which is enough because
        // completePurchase never adds an id twice.
        int index = m_active_purchases.indexOf(key);
        if (index != -1)
        {
            m_active_purchases.removeElementAt(index);
        }
    }
    
    private String genKeyForProductId(String productid)
    {
        // Lowercasing here makes "ABC" and "abc" share one cache entry and one key.
        String key = productid.toLowerCase();
        String purchasekey = (String) m_genkey_cache.get(key);
        if (purchasekey == null)
        {
            purchasekey = bfgUtils.calculateMD5(key);
            m_genkey_cache.put(key, purchasekey);
        }
        return purchasekey;
    }

    // use the default product_id
    public void reportPurchaseCompletedSuccessfully()
    {
        // Uses the configured default id; logs an error and does nothing when no default is set.
        if (m_default_product_id == null) {
            Log.e(TAG, "iap_default_product_id not defined in bfg_default_settings.json");
        } else {
            reportPurchaseCompletedSuccessfully(m_default_product_id);
        }
    }

    public void reportPurchaseCompletedSuccessfully(String productid)
    {
        // Price falls back to an empty string when no product information is stored for the id;
        // playtime is sent as the float's string form.
        String key = productid.toLowerCase();
        Hashtable<String, Object> pInfo = (Hashtable<String, Object>) m_product_information.get(key);
        String price = "";
        if (pInfo != null) {
            price = (String) pInfo.get("price");
        }
        String elapsedPlaytime = Float.toString(bfgManager.sharedInstance().currentPlaytime());
        Hashtable<String, String> dictionary = new Hashtable<String, String>();
        dictionary.put("productId", key);
        dictionary.put("price", price);
        dictionary.put("playtime", elapsedPlaytime);
        bfgReporting.sharedInstance().logEvent("purchase_successful", dictionary);
        
        // Report this purchase to the server
        String newURL = "VAR_SERVER/iap_notification.php?bfgudid=VAR_UDID&id=VAR_PROD_ID&bfglib=VAR_BFG_VER&datetime=VAR_TIMESTAMP_PST";
        // Only the product id placeholder is filled here; the other VAR_ keywords are handed to
        // bfgUtils.replaceURLKeywords.
        newURL = newURL.replaceAll("VAR_PROD_ID",key);
        // This replaces the stored connection reference, so only the most recent report can be
        // cancelled by stopUsingService.
        mReportingConnection = new bfgURLConnection(bfgUtils.replaceURLKeywords(newURL), this);
        mReportingConnection.start();
    }
	
	/**
     * If the database has not been initialized, we send a RESTORE_TRANSACTIONS
     * request to get the list of purchased items for this user.
     * This is done only while the database has not yet been initialized,
     * not on every startup.
     */
    private void restoreDatabase() {
        // The preferences are private to the Activity, so the initialized flag is kept per
        // Activity.
        SharedPreferences prefs = mActivity.getPreferences(Context.MODE_PRIVATE);
        if (prefs != null)
        {
            boolean initialized = prefs.getBoolean(DB_INITIALIZED, false);
            // The flag is set only when a restore response returns OK, so failed restores are
            // retried on later checks.
            if (!initialized) {
                mBillingService.restoreTransactions();
            }
        }
    }

	private void logProductActivity(String product, String activity) {
        // Logging only; no state changes here.
        Log.d(TAG, "Activity '" + activity + "' logged for product '" + product + "'");
    }
	
    /**
     * A {@link PurchaseObserver} is used to get callbacks from the billing
     * service for this application.
     */
    private class IABPurchaseObserver extends PurchaseObserver {
        /**
         * The superclass gets the parent view controller from bfgManager along with the handler
         * created in setupService.
         */
        public IABPurchaseObserver(Handler handler) {
            super(bfgManager.getParentViewController(), handler);
        }

        @Override
        public void onBillingSupported(boolean supported) {
            // When billing is supported, the one-time database restore may be started; otherwise
            // RESTORE_FAILED is posted with no object.
            if (supported) 
            {
                restoreDatabase();
            } else 
            {
                NSNotification msg = NSNotification.notificationWithName(bfgPurchase.NOTIFICATION_RESTORE_FAILED, null);
                NSNotificationCenter.defaultCenter().postNotification(msg,0);
            }
        }

        @Override
        public void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId,
                int quantity, long purchaseTime, String developerPayload) 
        {
            if (developerPayload == null) 
            {
                // The payload is appended to the log line only when it is present.
                logProductActivity(itemId, purchaseState.toString());
            } else 
            {
                logProductActivity(itemId, purchaseState + "\n\t" + developerPayload);
            }
            
            // Only the PURCHASED state records ownership, writes the generated key to settings and
            // persists it immediately, then posts SUCCEEDED with the item id.
            if (purchaseState == Consts.PurchaseState.PURCHASED) 
            {
                mOwnedItems.add(itemId);
                
                // convert product name to key
                String keyname = "PURCHASEKEY-" + itemId;
                String storekey = genKeyForProductId(itemId);
                bfgSettings.set(keyname, storekey);
                bfgSettings.write();
                
                NSNotification msg = NSNotification.notificationWithName(bfgPurchase.NOTIFICATION_PURCHASE_SUCCEEDED,itemId);
                NSNotificationCenter.defaultCenter().postNotification(msg,0);
            }
            // Tracking is cleared for every state, not just PURCHASED, so any outcome ends the
            // active purchase and restore for that item.
            m_active_purchases.remove(itemId);
            m_active_restores.remove(itemId);
            // Refreshes the managed cursor so it reflects the state that was just recorded.
            mOwnedItemsCursor.requery();
        }

        @Override
        public void onRequestPurchaseResponse(BillingService.RequestPurchase request,
                Consts.ResponseCode responseCode) 
        {
            // These notifications carry a null object, unlike those from completePurchase, which
            // carry the product id.
            if (responseCode == Consts.ResponseCode.RESULT_OK) 
            {
                logProductActivity(request.mProductId, "sending purchase request");
                NSNotification msg = NSNotification.notificationWithName(NOTIFICATION_PURCHASE_STARTED, null);
                NSNotificationCenter.defaultCenter().postNotification(msg,0);
            } 
            else if (responseCode == Consts.ResponseCode.RESULT_USER_CANCELED) 
            {
                logProductActivity(request.mProductId, "dismissed purchase dialog");
                NSNotification msg = NSNotification.notificationWithName(NOTIFICATION_PURCHASE_CANCELLED, null);
                NSNotificationCenter.defaultCenter().postNotification(msg,0);
                // Cancel and failure clear the active flags so a new attempt for the same product
                // is not rejected as a duplicate.
                m_active_purchases.remove(request.mProductId);
                m_active_restores.remove(request.mProductId);
            } 
            else 
            {
                logProductActivity(request.mProductId, "request purchase returned " + responseCode);
                NSNotification msg = NSNotification.notificationWithName(NOTIFICATION_PURCHASE_FAILED, null);
                NSNotificationCenter.defaultCenter().postNotification(msg,0);
                m_active_purchases.remove(request.mProductId);
                m_active_restores.remove(request.mProductId);
            }
        }

        @Override
        public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
                Consts.ResponseCode responseCode) {
            // Only an OK result sets the initialized flag, so restoreDatabase stops sending
            // restore requests after the first success.
            if (responseCode == Consts.ResponseCode.RESULT_OK) 
            {
                // Update the shared preferences so that we don't perform
                // a RestoreTransactions again.
                SharedPreferences prefs = mActivity.getPreferences(Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = prefs.edit();
                edit.putBoolean(DB_INITIALIZED, true);
                edit.commit();
                NSNotification msg = NSNotification.notificationWithName(bfgPurchase.NOTIFICATION_RESTORE_SUCCEEDED, null);
                NSNotificationCenter.defaultCenter().postNotification(msg,0);
            } 
            else 
            {
                NSNotification msg = NSNotification.notificationWithName(bfgPurchase.NOTIFICATION_RESTORE_FAILED, null);
                NSNotificationCenter.defaultCenter().postNotification(msg,0);

                /*
                 * NOTE: The shared preferences are not updated here, so
                 * transactions can be restored again later.
                 */
            }
        }
    }

    /**
     * Connection state changes and received data are ignored; the report's response body is not
     * read.
     */
    @Override
    public void connection(bfgURLConnectionInterface connection, int state) {
    }

    @Override
    public void connection(bfgURLConnectionInterface connection, byte[] data) {
    }

    @Override
    public void connection(bfgURLConnectionInterface connection, String error) {
        // On error or completion only the reference is dropped, so the report's outcome does not
        // affect purchase state.
        mReportingConnection = null;
    }

    @Override
    public void connectionDidFinishLoading(bfgURLConnectionInterface connection) {
        mReportingConnection = null;
    }
}
