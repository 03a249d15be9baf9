/*
 * Base for store-specific purchase backends: subclasses implement the abstract lifecycle and
 * purchase calls, while initialize stores the host activity and item id for them. Public fields
 * let AninoActivity read state such as mBillingAvailable directly.
 */
package com.pelvovex.unity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.util.Log;

public abstract class AninoAndroidIAP {

	public boolean purchaseResponseReceived;
	public boolean mBillingAvailable = false;
	public Activity _rootActivity;
	public ProgressDialog _progressDialog;
	public String _itemId=null;
	public boolean _itemOwned = false;
	
	
	
	//abstract methods
	public abstract  void clean();
	public abstract  boolean checkStatus();
	public abstract  void purchaseItem();
	public abstract  void getPurchaseInfo();
	public abstract  void end();

    
    public void initialize(Activity rootActivity,String itemId){
		Log.v("AninoAndroidIAP","initializing activity "+rootActivity+", "+itemId);
    	this._rootActivity = rootActivity;
    	
    	this._itemId = itemId;

    }
 
}
