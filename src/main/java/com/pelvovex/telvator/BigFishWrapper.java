/*
 * Static bridge that game code calls to reach the Big Fish SDK (bfgManager, bfgRating,
 * bfgSettings, bfgSplash), Flurry reporting through AninoReporting, and plain Android intents.
 * StartGM must run first: it stores the activity and its purchase platform, which ShowAds,
 * RateGame, RateGamePrompt, MinimizeApplication, EnableiSplash and GetURLBasedOnPlatform rely on.
 * Email-related actions first check that some activity can handle an ACTION_SEND of type
 * text/rfc822, and show a "No email setup" message box otherwise. Most actions also log a named
 * event.
 */
package com.pelvovex.telvator;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.util.Log;

import com.pelvovex.unity.AninoActivity;
import com.telvator.bfglib.bfgManager;
import com.telvator.bfglib.bfgRating;
import com.telvator.bfglib.bfgSettings;
import com.telvator.bfglib.bfgSplash;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BigFishWrapper 
{	
	/**
	 * Set only by StartGM and null until then, so the methods that use it throw
	 * NullPointerException if called before StartGM.
	 */
	private static Activity runningActivity;
	/**
	 * Separates the first ShowAds call, which only starts ads, from later calls, which start and
	 * then resume them.
	 */
	private static boolean startedAds = false;
	public static String hrefAmazonGameLink = "<a href=\"http://www.amazon.com/gp/mas/dl/android?p=com.telvator.amazon.gravemaniafree\">";
	public static String hrefGoogleGameLink = "<a href=\"https://play.google.com/store/apps/details?id=com.telvator.google.gravemaniafree\">";
	
	/**
	 * Stays NONE until StartGM runs; for NONE, GetURLBasedOnPlatform returns an empty string.
	 */
	public static AninoActivity.InAppPurchasePlatform _iapPlatform = AninoActivity.InAppPurchasePlatform.NONE;
	
	public static void StartGM(Activity curActivity)
	{
		 runningActivity = curActivity;
		 // Throws ClassCastException if the activity is not an AninoActivity.
		 AninoActivity activity = (AninoActivity)curActivity;
		 _iapPlatform = activity.GetPlatform();
		 Log.v("GraveManiaActivity","Gravemsania acitivity started");
	}
	
	public static void StopGM()
	{
		Log.v("GraveManiaActivity","Gravemania acitivity stopped");
	}
	
	public static void PauseGM()
	{
		Log.v("GraveManiaActivity","Gravemania acitivity paused");
	}
	
	public static void ResumeGM()
	{
		Log.v("GraveManiaActivity","Gravemania acitivity resumed");
	}
	
	public static void ShowAds()
	{
		Log.v("GraveManiaActivity","Showing ads");
		
		// The flag is read and set inside the posted runnable, and these runnables run one after
		// another on the UI thread, so only the first run takes the start-only branch.
		runningActivity.runOnUiThread(new Runnable() {
	        public void run() {
	        	if(startedAds == false){
	        		bfgManager.startAds(2);
	        		startedAds = true;
	    			Log.v("Ads","Ads started.");
	        	}
	        	else{
	        		bfgManager.startAds(2);
	        		// Resumes ads for the running activity's class, while HideAds pauses them for
	        		// the class of the SDK's parent view controller.
	        		bfgManager.sharedInstance().resumeAds(runningActivity.getClass());
	        		Log.v("Ads","Ads resuming.");
	        	}
	        }
	    });
	}
	
	public static void MinimizeApplication(){
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		// NEW_TASK lets the home screen open from this context and moves the game to the
		// background without finishing it.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		runningActivity.startActivity(intent);
	}
	
	public static void HideAds()
	{
		// Posts to the main looper directly instead of through runningActivity, so it does not
		// need StartGM to have run. Ads are paused for the activity the SDK was started with.
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
	        public void run() {
	        	bfgManager.sharedInstance().pauseAds(bfgManager.getParentViewController().getClass());
	        	Log.v("Ads","Ads pausing in handler.");
	        }
	    });
	}
	
	public static void ShowTerms()
	{
		bfgManager.sharedInstance().showTerms();
	}

	public static void ShowPrivacy()
	{
		bfgManager.sharedInstance().showPrivacy();
	}
	
	public static void ShowSupport()
	{
		bfgManager.sharedInstance().showSupport();
		AninoReporting.GetInstance().LogEvent("support_btn_tapped");
	}
	
	public static void ReportEvent_MainMenuShown()
	{	
		AninoReporting.GetInstance().LogEvent(AninoReporting.aninoReportingMainMenuShown);
	}
	
	public static void ReportEvent_OptionsShown()
	{	
		AninoReporting.GetInstance().LogEvent(AninoReporting.aninoReportingOptionsShown);
	}		

	public static void ReportEvent_GameCompleted()
	{	
		AninoReporting.GetInstance().LogEvent(AninoReporting.aninoReportingGameCompleted);
	}
	
	public static void ReportEvent(String eventStr)
	{		
		AninoReporting.GetInstance().LogEvent(eventStr);
	}
	
	/**
	 * Expects "key,value" pairs joined by ";". For example, "level,3;mode,hard" gives {level=3,
	 * mode=hard}. A pair with no comma, including an empty input string, throws
	 * ArrayIndexOutOfBoundsException. A repeated key keeps its last value, and text after a second
	 * comma is dropped.
	 */
	public static void ReportEventWithParam(String eventStr, String eventParams)
	{
		Map<String,String> eventWithParams = new HashMap<String,String>();
		String [] params = eventParams.split(";");
		for (int i = 0; i < params.length; ++i)
		{
			String [] parameters = params[i].split(",");
			eventWithParams.put(parameters[0], parameters[1]);
		}
		AninoReporting.GetInstance().LogEventWithParams(eventStr, eventWithParams);
	}

	public static void LogPayWallShown(String productID)
	{
		Map<String,String> eventParameters = new HashMap<String,String>();
		// The parameter key contains a space, so reports must match "item ID" exactly.
		eventParameters.put("item ID", productID);
		AninoReporting.GetInstance().LogEventWithParams(AninoReporting.aninoReportingPayWallShown, eventParameters);
	}

	public static void ShowRatingPopUp()
	{
		bfgRating.userDidSignificantEvent(true);
		Log.v("GraveManiaActivity","Show rating pop up");
	}
	
	public static void RateGamePrompt()
	{
		Log.v("GraveManiaActivity","Rating game without pop up");
		
		runningActivity.runOnUiThread(new Runnable() {
	        public void run() {
	        	bfgRating.immediateTrigger(runningActivity);
	        }
	    });
		
		// Logged right after posting, before the prompt has actually run on the UI thread.
		AninoReporting.GetInstance().LogEvent("ratePrompt_shown");
	}

	public static void RateGame()
	{
		Log.v("GraveManiaActivity","Rating game without pop up");
		
		runningActivity.runOnUiThread(new Runnable() {
	        public void run() {
	        	bfgRating.mainMenuRateApp();
	        }
	    });
		
		// Logs the same event name as RateGamePrompt, so reports cannot tell the two apart.
		AninoReporting.GetInstance().LogEvent("ratePrompt_shown");
	}
	
	public static String GetValue(String key)
	{
		// Returns null when the key has no setting.
		return bfgSettings.getString(key, null);
	}
	
	public static void MoreGames() throws Exception{
		Log.v("GraveManiaActivity","More games clicked!");
		
		Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/rfc822");
        
        // The more-games screen opens only when an email-capable activity exists.
        if(isIntentAvailable(intent))
        {
			bfgManager.sharedInstance().showMoreGames();
		}
        else
        {
        	AninoActivity.showMessageBox("No email setup", "Please configure your email to continue", 0);
        }	
		
		// Logged whether or not the screen was shown.
		AninoReporting.GetInstance().LogEvent("moregames_shown");		
	}
	
	public static void EnableiSplash() throws Exception{
		Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/rfc822");
        
        if(isIntentAvailable(intent))
        {
			Log.v("GraveManiaActivity","Enabling iSplash");
			
			bfgSplash.displayNewsletter(runningActivity);
		}
        else
        {
        	AninoActivity.showMessageBox("No email setup", "Please configure your email to continue", 0);
        }
		
		AninoReporting.GetInstance().LogEvent("iSplash_email_shown");
	}
	
	public static void OpenBrowser(String sURI){
		Log.v("GraveManiaActivity","Opening browser " + sURI);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(sURI));
		// Starts from the SDK's parent view controller, not from runningActivity, so StartGM is
		// not needed here.
		bfgManager.getParentViewController().startActivity(intent);
	}
	
	public static String GetPackageName() {
		return bfgManager.getParentViewController().getPackageName();
	}
	
	/**
	 * Matches by action alone, with no MIME type, so it may find more activities than the Intent
	 * overload does for the same action.
	 */
	private static boolean isIntentAvailable(String action) throws Exception {
        Log.v("GraveManiaActivity","Finding an app that can respond to request " + action);
        
        final PackageManager packageManager = AninoActivity.getInstance().getApplicationContext().getPackageManager();
        final Intent intent = new Intent(action);
        List<ResolveInfo> list =
                packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        // MATCH_DEFAULT_ONLY counts only activities that accept CATEGORY_DEFAULT, which is what
        // startActivity would resolve to.
        return list.size() > 0;
	}
	
	private static boolean isIntentAvailable(Intent intent) throws Exception {
        Log.v("GraveManiaActivity","Finding an app that can respond to request " + intent.getAction());
        
        final PackageManager packageManager = AninoActivity.getInstance().getApplicationContext().getPackageManager();
        List<ResolveInfo> list =
                packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
	}
	
	public static boolean IsEmailActive() throws Exception
	{
		Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/rfc822");
         
		return isIntentAvailable(intent);
	}
	
	public static String GetURLBasedOnPlatform()
	{
		// Stays empty for any platform other than AMAZON or GOOGLE_PLAY.
		String urlLink = "";
		if(_iapPlatform == AninoActivity.InAppPurchasePlatform.AMAZON)
		{
			urlLink = hrefAmazonGameLink;
		}
		else if(_iapPlatform == AninoActivity.InAppPurchasePlatform.GOOGLE_PLAY)
		{
			urlLink = hrefGoogleGameLink;
		}
		
		return urlLink;
	}
	
	public static void TellAFriend() throws Exception{
		Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/rfc822");
        
        if(isIntentAvailable(intent))
        {
			// Adds the device maker and model to the subject, for example "... for your Samsung
			// SM-G900F".
			String subject = "Check out GraveMania: Undead Fever for your " + Build.MANUFACTURER + " " + Build.MODEL;
			
			String htmlLink_Game = GetURLBasedOnPlatform();
			String htmlLinkEnd = "</a>";
			// The platform anchor tag opens the link and htmlLinkEnd closes it around the game
			// name; the body is HTML that Html.fromHtml converts before it is attached.
			String body = "Hey! \nI just played " + htmlLink_Game + "GraveMania: Undead Fever"+htmlLinkEnd+" and thought you should check it out. "
					+ "It's a fantastic game from Big Fish! Tap the link to get it for your " + Build.MANUFACTURER + " " + Build.MODEL + ".";
	
			intent.putExtra(Intent.EXTRA_SUBJECT, subject);
	        intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(body));
	        
	        bfgManager.getParentViewController().startActivity(intent);
	        
	        Log.v("GraveManiaActivity","Sending email");
		}
        else
        {
        	AninoActivity.showMessageBox("No email setup", "Please configure your email to continue", 0);
        }		
        
        // Logged on both branches, including when no email app is available.
        AninoReporting.GetInstance().LogEvent("tellfriend_btn_tapped");
	}
	
	public static boolean SendEmail(String sToEmail,String sSubject,String sBody) throws Exception{
		Log.v("GraveManiaActivity","Sending email to " + sToEmail);
        
		Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/rfc822");
		
        if(isIntentAvailable(intent))
        {
			intent.putExtra(Intent.EXTRA_EMAIL, new String[] { sToEmail });
			intent.putExtra(Intent.EXTRA_SUBJECT, sSubject);
			intent.putExtra(Intent.EXTRA_TEXT, sBody);
			
			bfgManager.getParentViewController().startActivity(intent);
			// True means only that the send intent was started, not that the email was sent; false
			// follows the message box.
			return true;
		}
		
		AninoActivity.showMessageBox("No email setup", "Please configure your email to continue", 0);
		return false;
	}
}
