/*
 * Hosts the Unity player and, around it, picks and drives an in-app purchase backend and an
 * optional distribution SDK across the activity lifecycle, plus dialogs and soft-keyboard text
 * capture that Unity calls statically. startAninoActivity sets the static platform, distribution
 * and item id, then launches this activity; onStart turns the platform into an IAP singleton
 * through DeterminePlatform and then calls InitializeIAP. onPause writes the platforms' ordinals
 * and the item id to SharedPreferences, and onCreate reads them back so a recreated activity
 * resumes with the same choices. Static helpers reach the live activity through _instance, which
 * onCreate sets, so they need onCreate to have run first.
 */
package com.pelvovex.unity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.pelvovex.telvator.BigFishWrapper;
import com.pelvovex.googleiap.util.IabHelper;
import com.telvator.bfglib.bfgManager;
import com.flurry.android.FlurryAgent;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

public class AninoActivity extends UnityPlayerActivity {
	//fields
	private static String _itemIdentifier;
	private static DistributionPlatform _distPlatform = DistributionPlatform.NONE;
	private static InAppPurchasePlatform _iapPlatform = InAppPurchasePlatform.NONE;
	private AninoDialogListener _dialogListener;
	/**
	 * Set in onCreate; every static helper below dereferences it.
	 */
	private static AninoActivity _instance = null;
	private AlertDialog _activeDialog = null;
	private AninoAndroidIAP aninoIAP;

	private IabHelper googleHelper;
	/**
	 * Null until onCreate restores a stored value above zero, or until DeterminePlatform or
	 * onPause assigns it.
	 */
	private DistributionPlatform lastKnownDistribution;
	private InAppPurchasePlatform lastKnownPlatform;
	private static final String PREFS_NAME = "AninoActivitySaveState";
	/**
	 * Item id restored from preferences in onCreate; when non-null it replaces _itemIdentifier in
	 * InitializeIAP.
	 */
	private String savedIdentifier;
	
	/**
	 * Set when ESCAPE is pressed in onKeyDown; cleared only through flagAsNotMinimized.
	 */
	private boolean wasMinimized = false;
	
	/**
	 * Set to true in onRestart.
	 */
	private boolean hasInitializedIAP = false;
	enum AninoDialogType{
		DIA_OK, DIA_OK_CANCEL, DIA_YES_NO
	};
	
	public boolean wasMinimized()
	{
		return this.wasMinimized;
	}
	
	public InAppPurchasePlatform GetPlatform()
	{
		return AninoActivity._iapPlatform;
	}
	public void flagAsNotMinimized()
	{
		this.wasMinimized = false;
	}
	
	/*
	 * Gets activity instance for usage of static methods 
	 */
	public static AninoActivity getInstance()  throws Exception{
		// Null means onCreate has not yet run on any AninoActivity.
		if (_instance==null){
			throw new Exception ("No instance of Anino Activity running. Call startAninoActivity first");
		}
		return _instance;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Pass on the activity result to the helper for handling
		if (_iapPlatform == InAppPurchasePlatform.GOOGLE_PLAY)
		{
			Log.d("GoogleIAPV3", "onActivityResult(" + requestCode + "," + resultCode + "," + data);
			// handleActivityResult returns false when the result was not a purchase flow it
			// started; googleHelper must be set through SetHelper before such a result arrives.
			if(!googleHelper.handleActivityResult(requestCode, resultCode, data)){
				super.onActivityResult(requestCode, resultCode, data);
			}else{
				Log.d("GoogleIAPV3","onActivityResult handled by IABUtil.");
			}
		}

	}
	public void SetHelper(IabHelper mHelper)
	{
		this.googleHelper = mHelper;
	}
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AninoActivity._instance = this;
        
     // Initialize BFG manager
        bfgManager.initializeWithActivity(this, savedInstanceState);
        bfgManager.activityCreated(this);
        
     // Enable Flurry debug
        FlurryAgent.setLogEnabled(true);
        FlurryAgent.setLogEvents(true);
        FlurryAgent.setLogLevel(Log.VERBOSE);
        
        // PREFS_NAME and the key strings must match those written in onPause.
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // A missing key yields 0, which is NONE, so only stored values above zero set
        // lastKnownPlatform; otherwise it stays null and onStart uses the static value. Example:
        // stored 2 becomes GOOGLE_PLAY.
        int platformIndex = settings.getInt("lastKnownPlatform", 0);
        if (platformIndex > 0)
        {
        	this.lastKnownPlatform = DetermineEnumPlatformFromInt(platformIndex);
        }
        
        int distributionIndex = settings.getInt("lastKnownDistribution", 0);
        if (distributionIndex > 0)
        {
        	this.lastKnownDistribution = DetermineEnumDistributionFromInt(distributionIndex);
        }
        // Null when onPause has never saved an identifier.
        this.savedIdentifier = settings.getString("itemIdentifier",null);
        
        Log.v("CreatingApp","Application Oncreate() called");
    }
 
    @Override
    protected void onStart() {
    	super.onStart();
        // A restored platform overrides whatever startAninoActivity set, so a recreated activity
        // keeps its earlier backend.
        if (this.lastKnownPlatform != null)
        {
            _iapPlatform = this.lastKnownPlatform;
            DeterminePlatform(this.lastKnownPlatform);
            Log.v("IAPPlatform", "Last known platform exists and will be used to restart aninoIAP : " + this.lastKnownPlatform);

        }
        else
        {
        	// For NONE, DeterminePlatform leaves aninoIAP unset, so InitializeIAP then shows its
        	// failure message.
        	DeterminePlatform(_iapPlatform);
            Log.v("IAPPlatform", "Initializing using new iapPlatform: " + _iapPlatform);
        }
        // Must run after DeterminePlatform because it needs the aninoIAP chosen there.
        InitializeIAP();
        
        if (this.lastKnownDistribution != null)
        {
        	_distPlatform = this.lastKnownDistribution;
        	Log.v("IAPPlatform", "Last known distribution exists and will be used to restart BFG: " + this.lastKnownDistribution);
        }
                
        // The distribution SDK is started only for Big Fish Games; NONE skips it.
        if(_distPlatform == DistributionPlatform.BIG_FISH_GAMES)
        {
        	BigFishWrapper.StartGM(this);
        }
       
    }
    
    @Override
    protected void onStop() {
        Log.v("GraveManiaActivity", "Activity stopped");
        super.onStop();
        if(_distPlatform == DistributionPlatform.BIG_FISH_GAMES)
        {
        	BigFishWrapper.StopGM();
        }
        // end() runs on each stop, and the following onStart calls initialize again on the same
        // singleton.
        if(aninoIAP!=null){
        	aninoIAP.end();
        }
        
   }
    @Override
    protected void onPause() {
        bfgManager.pause(this.getClass());
        super.onPause();
        if(_distPlatform == DistributionPlatform.BIG_FISH_GAMES)
        {
        	BigFishWrapper.PauseGM();
        }

        //Save last known platform so we can get a new instance of it to restart aninoIAP when returning to the app
        this.lastKnownPlatform = _iapPlatform;
        this.lastKnownDistribution = _distPlatform;
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editorSettings = settings.edit();
        editorSettings.putInt("lastKnownPlatform", this.lastKnownPlatform.ordinal());
        editorSettings.putInt("lastKnownDistribution", this.lastKnownDistribution.ordinal());
        editorSettings.putString("itemIdentifier", _itemIdentifier);
        // commit writes synchronously, so the values are on disk before the activity can be killed
        // after pausing.
        editorSettings.commit();
        
        Log.v("GraveManiaActivity", "GM Activity was paused. Saved to sharedpreferences");
        Log.v("GraveManiaActivity", "Last Known Platform: " + this.lastKnownPlatform + " Last known distribution: " + this.lastKnownDistribution +" Last known identifier: " + _itemIdentifier);

        
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(_distPlatform == DistributionPlatform.BIG_FISH_GAMES)
        {
        	BigFishWrapper.ResumeGM();
        }
        Log.v("GraveManiaActivity", "GM Activity was resumed");
        Log.v("GraveManiaActivity", "Last known platform upon resume : " +  this.lastKnownPlatform);
        bfgManager.resume(this.getClass());
       
    }
    
    @Override
    protected void onDestroy() {
        // aninoIAP is dereferenced here whenever the platform is GOOGLE_PLAY, so it relies on
        // onStart having chosen a backend.
        if (_iapPlatform == InAppPurchasePlatform.GOOGLE_PLAY && aninoIAP.mBillingAvailable == true)
        {
        	aninoIAP.clean();
        	Log.v("BFG Purchasing", "Purchase service destroyed.");
        }
        super.onDestroy();
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
        // Only onRestart sets this flag.
        this.hasInitializedIAP = true;
        Log.v("GraveManiaActivity", "GM Activity was restarted. Flagged to skip intialization of IAP.");

    }
    
    private void InitializeIAP()
    {
    	// Initialize IAP for item purchase
        if(aninoIAP!=null)
        {
        	// Prefers the persisted id so a restart keeps the item from the previous session.
        	if (this.savedIdentifier!=null){
        		//prefer the identifier from the saved persistent state
        		_itemIdentifier = this.savedIdentifier;
        	}
        	aninoIAP.initialize(this, _itemIdentifier);
        	Log.v("AninoIAP_Initialize", "Initializing aninoIAP for purchasing");

        }
        else
        {
        	AninoActivity.showMessageBox("Failed to start IAP. Unknown platform: " + _iapPlatform, AninoDialogType.DIA_OK.ordinal());
        }
    }

    private InAppPurchasePlatform DetermineEnumPlatformFromInt(int inputPlatform)
    {
    	InAppPurchasePlatform determinedPlatform = InAppPurchasePlatform.NONE;
    	// Case values equal the enum ordinals (NONE 0, AMAZON 1, GOOGLE_PLAY 2); any other number
    	// falls through and stays NONE.
    	switch(inputPlatform)
        {
            case 0:
                determinedPlatform = InAppPurchasePlatform.NONE;
            	break;
            case 1:
                determinedPlatform = InAppPurchasePlatform.AMAZON;
            	break;
            case 2:
                determinedPlatform = InAppPurchasePlatform.GOOGLE_PLAY;
            	break;
        }
    	Log.v("DeterminePlatform","Platform determined: "+determinedPlatform);
    	return determinedPlatform;
    }
    
    private DistributionPlatform DetermineEnumDistributionFromInt(int inputDistribution)
    {
    	DistributionPlatform distributionPlatform = DistributionPlatform.NONE;
    	// Same ordinal mapping as for the purchase platform: 0 is NONE, 1 is BIG_FISH_GAMES, any
    	// other value stays NONE.
    	switch (inputDistribution)
    	{
    		case 0:
    			distributionPlatform = DistributionPlatform.NONE;
    			break;
    		case 1:
    			distributionPlatform = DistributionPlatform.BIG_FISH_GAMES;
    			break;
    	}
    	Log.v("DetermineDistribution","Distribution determined: "+distributionPlatform);
    	return distributionPlatform;
    }
    
    protected void DeterminePlatform(InAppPurchasePlatform inputPlatform)
    {
        // No case for NONE, so aninoIAP and lastKnownPlatform keep their previous values.
        switch(inputPlatform)
        {
            case AMAZON:
                this.lastKnownPlatform = InAppPurchasePlatform.AMAZON;
                aninoIAP = com.pelvovex.amazoniap.AninoAndroidIAP.getInstance();
            	break;
            case GOOGLE_PLAY:
                this.lastKnownPlatform = InAppPurchasePlatform.GOOGLE_PLAY;
                aninoIAP = com.pelvovex.googleiap.AninoAndroidIAP.getInstance();
            	break;
        }
    }
    
    /*
     * starts background activity for Markets/Distribution
     */
    public static void startAninoActivity(final int distPlatform, final int iapPlatform, final String itemId)
    {
    	// Ints are enum ordinals used as array indexes; for example (1, 2, id) becomes
    	// BIG_FISH_GAMES and GOOGLE_PLAY, while an index past the end throws
    	// ArrayIndexOutOfBoundsException.
    	AninoActivity.startAninoActivity(DistributionPlatform.values()[distPlatform], InAppPurchasePlatform.values()[iapPlatform], itemId);
    }
    /*
     * starts background activity for Markets/Distribution
     */
	public static void startAninoActivity(DistributionPlatform distPlatform, InAppPurchasePlatform iapPlatform, String itemId)
	{
		// Statics are set before the launch so the new instance's onStart sees them.
		_distPlatform = distPlatform;
		_iapPlatform = iapPlatform;
		_itemIdentifier = itemId;
		Log.v("AninoActivity", "Starting Anino background activity for Unity");
		
	    // startActivity is posted to the UI thread of the current Unity activity.
	    UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override 
            public void run() {
	        	Intent intent = new Intent(UnityPlayer.currentActivity.getApplicationContext(), AninoActivity.class);
	    		UnityPlayer.currentActivity.startActivity(intent);
            }
        });
		
	}
	    
	    
	public AninoAndroidIAP getIAP(){
		return aninoIAP;
	}
	public void setDistributionPlatform(DistributionPlatform distPlatform){
		_distPlatform = distPlatform;
	}
	public void setIapPlatform(InAppPurchasePlatform iapPlatform){
		_iapPlatform = iapPlatform;
	}
	public void setItemId(String itemId){
		_itemIdentifier = itemId;
	}
	/*
	 * shows message boxes using an AlertDialog
	 */
	public static void showMessageBox(final String title,final String message, final int type){
		Log.v("testing","showing message box using bfgutils "+message);

		// Needs _instance, so it only works after onCreate; the dialog is built on the UI thread.
		_instance.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				
					AlertDialog.Builder builder = new AlertDialog.Builder(_instance);
					
					builder.setTitle(title);
					builder.setMessage(message);
					// type is an AninoDialogType ordinal: 0 gives Ok, 1 gives Ok and Cancel, 2
					// gives Yes and No.
					if  (AninoDialogType.values()[type] == AninoDialogType.DIA_YES_NO  )
					{
						builder.setPositiveButton("Yes",_instance._dialogListener);
						builder.setNegativeButton("No",_instance._dialogListener);
					}
					else if (AninoDialogType.values()[type] == AninoDialogType.DIA_OK_CANCEL)
					{
						builder.setPositiveButton("Ok",_instance._dialogListener);
						builder.setNegativeButton("Cancel",_instance._dialogListener);
					}
					else
					{
						builder.setPositiveButton("Ok",_instance._dialogListener);
						
					}
					AlertDialog dialog = builder.create();
					
					dialog.show();
				}
		});
		
		
	}
	/*
	 * shows message boxes using an AlertDialog
	 */
	public static void showMessageBox(final String message, final int type){
		// Same dialog with an empty title.
		AninoActivity.showMessageBox("", message,type);
		
	}
	
	/**
	 * Fetched lazily the first time a keyboard is shown.
	 */
	private InputMethodManager keyboard = null;
	/**
	 * View that had focus when the forced keyboard opened; its window token lets Enter hide that
	 * keyboard.
	 */
	private View _keyboardCaller;
	private boolean _keyboardActive = false;
	private boolean _keyboardForced;
	private String _textInput = "";
	/**
	 * shows keyboard within activity. further keys will not be forwarded to the unity view
	 */
	public static void showKeyboard(String startText){
		// Clearing the forced flag makes Enter close this keyboard by toggling instead of by
		// window token.
		_instance._keyboardForced = false;
		Log.v("testing","showing keyboard ");
		if (startText!=null){
			// A null startText leaves the buffer as it was.
			_instance._textInput = startText;
		}
		if (_instance.keyboard==null){
			_instance.keyboard = (InputMethodManager) _instance.getSystemService(Context.INPUT_METHOD_SERVICE);
		}
		Log.v("testing","InputMethodManager: "+_instance.keyboard);
		_instance.keyboard.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_IMPLICIT_ONLY);
		// From here on onKeyDown captures keys instead of passing them to Unity.
		_instance._keyboardActive = true;
		Log.v("testing","keyboard active: ");

	}
	
	/**
	 * shows keyboard within activity. further keys will not be forwarded to the unity view
	 * forces the keyboard. normally the keyboard turns off when pressing with a connected hardware keyboard
	 */
	public static void showKeyboardForced(String startText){
		_instance._keyboardForced = true;
		// Must be recorded before the keyboard takes focus so Enter can hide it by this view's
		// token.
		_instance._keyboardCaller = _instance.getWindow().getCurrentFocus();
		Log.v("testing","saved keyboard caller "+_instance._keyboardCaller);

		Log.v("testing","showing keyboard ");
		if (startText!=null){
			_instance._textInput = startText;
		}
		if (_instance.keyboard==null){
			_instance.keyboard = (InputMethodManager) _instance.getSystemService(Context.INPUT_METHOD_SERVICE);
		}
		Log.v("testing","InputMethodManager: "+_instance.keyboard);
		_instance.keyboard.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_NOT_ALWAYS);
		_instance._keyboardActive = true;
		Log.v("testing","keyboard active: ");

	}
    @SuppressLint("NewApi")
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	int keyUnicode = event.getUnicodeChar();
    	boolean keyHandled = true;
    	// Checked before the keyboard state, so ESCAPE flags minimizing whether or not typing is
    	// active.
    	if (keyCode==KeyEvent.KEYCODE_ESCAPE){
    		this.wasMinimized = true;
    	}
    	
    	Log.v("testing", "received: " + event.toString());

    	// With no keyboard shown, every key goes to the Unity player.
    	if (!_keyboardActive) {
        	Log.v("testing","no keyboard shown, forwarding to superclass");
        	keyHandled = super.onKeyDown(keyCode, event);
    	} else if (event.getKeyCode()==KeyEvent.KEYCODE_ENTER){
    		if (keyboard != null) {
    			if (_keyboardForced && _keyboardCaller!=null) {
    				Log.v("testing", "keyboard shown with force, hiding it");
    				keyboard.hideSoftInputFromWindow(_keyboardCaller.getWindowToken(), 0);
    			} else {
    				keyboard.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_IMPLICIT_ONLY);
    			}
    		}
			_keyboardActive = false;
    		synchronized (this) { _textInput = "\n"; }
    	} else if (event.getKeyCode()==KeyEvent.KEYCODE_DEL) {
    		// Delete replaces the buffer with a backspace character instead of removing a char;
    		// the reader of getTextInput has to apply it.
    		synchronized (this) { _textInput = "\b"; }
    	} else if (keyUnicode>0){
    		synchronized (this) { _textInput+= (char)keyUnicode; }
    	} else {
        	Log.v("testing","forwarding to superclass");
        	keyHandled = super.onKeyDown(keyCode, event);
    	}
    	
    	return keyHandled;
    }

    /**
     * returns last entered events in textform
     */
    public static String getTextInput(){
    	// Drains the buffer. Each call returns the input since the previous call and then resets
    	// it to empty. The lock keeps keys typed on the UI thread between the two steps.
    	synchronized (_instance) {
    		String temp = _instance._textInput;
    		_instance._textInput = "";
    		return temp;
    	}
    }
    /**
     * checks whether a keyboard is shown
     */
    public static boolean isKeyboardActive(){
    	// True only when the manager exists, reports an active input method, and this activity's
    	// flag is set.
    	return _instance.keyboard!=null&&_instance.keyboard.isActive()&&_instance._keyboardActive;
    }
    
    
	/**
	 * onClick is empty, so dialog buttons only dismiss the dialog.
	 */
	class AninoDialogListener implements DialogInterface.OnClickListener{

	    @Override
	    public void onClick(DialogInterface dialog, int which){
	    }
	}
	public enum InAppPurchasePlatform {
		NONE,AMAZON,GOOGLE_PLAY
	}
	public enum DistributionPlatform{
		NONE,BIG_FISH_GAMES
	}
	
}
