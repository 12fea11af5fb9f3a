/*
 * Hosts a native game engine in a NativeActivity that is also the GL renderer. onCreate starts a
 * licence check, decodes a key=value config table from manifest meta-data, starts the optional
 * app-rating, leaderboard, ad and analytics helpers, and gives the engine a screen size class.
 * onStart builds the GL view, whose render thread calls onDrawFrame: the first frame initialises
 * the engine with the surface size, and every later frame runs one engine loop step. CallExtension
 * turns a command name and a parameter string into platform actions and answers with a short
 * status string. Key events, the licence dialog and lifecycle callbacks are routed here, and
 * several exit paths kill the process outright.
 */
package com.allatia;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NativeActivity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.text.Html;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.flurry.android.FlurryAgent;

import java.nio.IntBuffer;
import java.nio.ShortBuffer;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

//A basic native-activity client
public class JNexusInterface extends NativeActivity implements GLSurfaceView.Renderer {
	
	//A reference to the threads
	private Thread[] threads;
	
	//Flags to say if we reload the bitmaps
	private boolean refreshBitmaps= false;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
	// Starts the licence check before the native activity is set up.
	Licensing LicensingThread = new Licensing(this);
	LicensingThread.StartChecking();
	super.onCreate(savedInstanceState);
	
	// Releases the window surface and input queue that NativeActivity.onCreate claimed, so the GL
	// view added in onStart draws and takes input instead.
	getWindow().takeSurface(null);
	getWindow().takeInputQueue(null);
	
	// Must run before every ReadConfig call below, since they read the table it fills; if it
	// fails, the table stays null and every lookup returns an empty result.
	InitializeConfig();
	
	// RelativeLayout to contain all the views
	layout = new RelativeLayout(this);
	// The layout is the root view: the ad manager gets it below, and onStart adds the GL view to
	// it.
	setContentView(layout);
	
	//Start the appRater
	try
	{	
		PrintDebug("Starting AppRater");
		// Config values are text, so this is true only for "true" in any case; a missing key reads
		// as false.
		if(ReadConfigBoolean("apprater.enabled"))
		{
			PrintDebug("AppRater is enabled");
			// A missing or non-numeric count reads as 0.
			AppRater.app_launched( this, ReadConfigInt("apprater.daysuntilprompt"), ReadConfigInt("apprater.launchesuntilprompt") );
		}
	}
	catch(Exception e)
	{ PrintDebug("AppRater error: " + e.getMessage()); }
	
	// Creates the leaderboard manager only when a network is up; the GameCenter command retries
	// later if it is still missing.
	StartOpenFeint();
	
	//Avoid the Mobclix pointer if the config is not set
	if((ReadMetaDataString("com.mobclix.APPLICATION_ID").length() > 0) && adManager == null)
	{
		// Ads start only when the raw manifest meta-data has a Mobclix application id, because
		// ReadMetaDataString returns an empty string when the id is absent.
		adManager = new MobclixAdManager(this, this.layout);
		adManager.onCreate(this);
	}
	
	//Start Flurry when online only:
	if(TestConnection()) StartFlurry();
	
	//Lets find out the Screen Type:
    int screenType = this.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
    // Maps the platform size class onto the engine's own codes 0 to 4. For example,
    // SCREENLAYOUT_SIZE_LARGE becomes SCREEN_TYPE_LARGE, which is 3, and any class not listed
    // falls to 0.
    if (screenType == Configuration.SCREENLAYOUT_SIZE_XLARGE) 
    { screenType = SCREEN_TYPE_XLARGE; }
    else if (screenType == Configuration.SCREENLAYOUT_SIZE_LARGE) 
    { screenType = SCREEN_TYPE_LARGE; }
    else if (screenType == Configuration.SCREENLAYOUT_SIZE_NORMAL) 
    { screenType = SCREEN_TYPE_NORMAL; }
    else if (screenType == Configuration.SCREENLAYOUT_SIZE_SMALL) 
    { screenType = SCREEN_TYPE_SMALL; }
    else if (screenType == Configuration.SCREENLAYOUT_SIZE_UNDEFINED) 
    { screenType = SCREEN_TYPE_UNDEFINED; }
    else 
    { screenType = SCREEN_TYPE_UNDEFINED; }
	// Runs before the renderer exists, so the engine has the size class before androidinit on the
	// first frame.
	androidsetscreentype(screenType);
	}

	
	/**
	 * Stays null while offline or when no ad id is configured; every later use checks for null
	 * first.
	 */
	OpenfeintManager ofManager;
	MobclixAdManager adManager;
	
	RelativeLayout layout;
	
	/* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * 
	 * ANDROID CONFIG
	 * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * 
	 */
	private Hashtable configs;
	
	/**
	 * Compile-time switch: while false, PrintDebug logs nothing. JNexusSurfaceView reads the same
	 * flag.
	 */
	public static final boolean DebugMode = false;
	public static void PrintDebug(String message)
	{
		if(DebugMode) android.util.Log.w("JNEXUS",message);
	}
	
	/**
	 * Undoes the config encoding in two steps: each ASCII letter is rotated 13 places within its
	 * own case, other characters pass through, and the result is Base64-decoded into a String with
	 * the platform charset. A null input throws at data.length(), and InitializeConfig catches
	 * that.
	 */
	private String DechiperScript(String data)
	{
		StringBuilder stringToReverse = new StringBuilder();
		char character;
		
		for(int i=0;i<data.length();i++)
		{
			character = data.charAt(i);
			// A shift of 13 within 26 letters is its own inverse: 'a' plus 13 is 'n', and 'n'
			// minus 13 is 'a'.
			if(character >= 'a' && character <= 'm')
			{
				character+= 13;
			}
			else if(character >= 'n' && character <= 'z')
			{
				character-= 13;
			}
			else if(character >= 'A' && character <= 'M')
			{
				character+= 13;
			}
			else if(character >= 'N' && character <= 'Z')
			{
				character-= 13;
			}
		stringToReverse.append(character);
		}
		
		PrintDebug("after Rot13: " + stringToReverse.toString());
		
		// Malformed Base64 throws IllegalArgumentException. It reaches InitializeConfig's outer
		// catch before the table is created, so configs stays null.
		byte[] decoded = Base64.decode(stringToReverse.toString(), Base64.DEFAULT);
		return new String(decoded);
	}
	
	/**
	 * Fills configs from the "com.allatia.config" meta-data. The decoded text is split into pairs
	 * on ';', line breaks are stripped, and each pair is split on '='. For example, "a=1;\nb=2"
	 * gives a to 1 and b to 2. A pair without '=' throws on readvalue[1] and is skipped. For
	 * "k=v=w" only "v" is kept, and a repeated key keeps its last value.
	 */
	private void InitializeConfig()
	{
		android.content.pm.ApplicationInfo appInfo;
		String codedConfig;
		try {
			appInfo = getPackageManager().getApplicationInfo(this.getComponentName().getPackageName(), android.content.pm.PackageManager.GET_META_DATA);
			// A missing metaData bundle or a missing key makes this or the decode throw; the outer
			// catch then leaves configs null.
			codedConfig = (String) appInfo.metaData.get("com.allatia.config");
			
			PrintDebug("CodedConfig = '" + codedConfig + "'");
			String someconfigs = DechiperScript(codedConfig);
			PrintDebug("DecodedConfig = '" + someconfigs + "'");
			
			String[] values = someconfigs.split(";");
			configs = new Hashtable();
			String[] readvalue;
			for(String value : values)
			{
				try 
				{
					readvalue = value.replace("\n","").replace("\r","").split("=");
					PrintDebug( "Key: " + readvalue[0] + " value: " + readvalue[1] );
					configs.put( readvalue[0], readvalue[1] );
				}
				catch(Exception e)
				{ }
			}
			
		} catch (Exception e1) {
			// Any failure here leaves configs null, and ReadConfig turns that into empty strings.
			PrintDebug("Config) = ''");
		}
	}
	
	/**
	 * Returns "" for an absent key, and also when configs was never built. Both cases throw on the
	 * lookup or on toString and are caught.
	 */
	private String ReadConfig(String key)
	{
		String result = "";
		try
		{
			result = configs.get(key).toString();
		}
		catch(Exception e)
		{
			PrintDebug("ReadConfig('" + key + "') = ''");
		}
		return result;
	}
	
	/**
	 * Any text other than "true" in any case gives false, so missing keys are false.
	 */
	private boolean ReadConfigBoolean(String key)
	{
		boolean result = false;
		try
		{
			result = Boolean.parseBoolean(ReadConfig(key));
		}
		catch(Exception e)
		{
			PrintDebug("ReadConfig('" + key + "') = ''");
		}
		return result;
	}
	
	/**
	 * Returns 0 for a missing key or text that is not a plain base-10 int. For example, "3 " gives
	 * 0, since parseInt does not trim.
	 */
	private int ReadConfigInt(String key)
	{
		int result = 0;
		try
		{
			result = Integer.parseInt(ReadConfig(key));
		}
		catch(Exception e)
		{
			PrintDebug("ReadConfig('" + key + "') = ''");
		}
		return result;
	}
	
	/**
	 * Same fallback to 0 as ReadConfigInt, for long values.
	 */
	private long ReadConfigLong(String key)
	{
		long result = 0;
		try
		{
			result = Long.parseLong(ReadConfig(key));
		}
		catch(Exception e)
		{
			PrintDebug("ReadConfig('" + key + "') = ''");
		}
		return result;
	}
	
	/**
	 * Reads the raw manifest meta-data, not the decoded config table. Any failure, including an
	 * absent key, returns "". A non-string value comes back as its toString text.
	 */
	private String ReadMetaDataString(String key)
	{
		String returnValue = "";
		try
		{
		android.content.pm.ApplicationInfo appInfo = getPackageManager().getApplicationInfo(this.getComponentName().getPackageName(), android.content.pm.PackageManager.GET_META_DATA);
		returnValue = appInfo.metaData.get(key).toString();
		}
		catch ( Exception e ) { }
		
		return returnValue;
	}

	/* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * 
	 * FLURRY
	 * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * 
	 */
	
	private void StartFlurry()
	{
		final NativeActivity activity = this;
		// run() is called directly below, not on a new thread, so the session starts synchronously
		// inside onCreate.
		Runnable r = new Runnable() 
		{
			public void run()
			{
				try
				{
					String ad_id = ReadConfig("flurry.appid");
					if(ad_id.length() > 0) 
					{
						FlurryAgent.onStartSession(activity, ad_id);
						// Set only when an app id was configured and onStartSession did not throw;
						// the LogEvent command depends on this flag.
						FlurryStarted = true;
					}
				}
				catch(Exception e) { PrintDebug("Problems starting Flurry."); }
			}
		};
		r.run();
	}
	
	
	/* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * 
	 * OPEN FEINT
	 * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * 
	 */

	private void StartOpenFeint()
	{
		// Builds the manager once. An offline call leaves it null, so a later call retries.
		// Missing keys pass "" and a missing app id passes 0.
		if(TestConnection() && ofManager == null)
			ofManager = new OpenfeintManager(this, ReadConfig("openfeint.productkey"), ReadConfig("openfeint.secretkey"), ReadConfig("openfeint.gamename"), ReadConfigInt("openfeint.appid"));	
	}

	
	/* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * 
	 * CONNECTION
	 * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * 
	 */
	private boolean TestConnection()
	{
		// getActiveNetworkInfo returns null when no network is active. The resulting
		// NullPointerException is caught, so that case reads as offline.
		boolean result = false;
		try 
		{
			NetworkInfo info = ((ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
	        result = info.isConnectedOrConnecting();
		}
		catch(Exception e) { }
		return result;
	}
	
	/* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * 
	 * KEYBOARD INTERFACE
	 * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * 
	 */
    EditText keyboardView;
    
    /**
     * Flips the soft keyboard with toggleSoftInput rather than forcing it shown or hidden, and
     * only when the requested visibility equals imm.isActive(). The outcome therefore depends on
     * the input method's current state.
     */
    private void SetKeyboardVisibilityInput(final NativeActivity activity, final boolean visible)
    {
        //java code to show keyboard:
        InputMethodManager imm = null;
        if(activity.getSystemService(Context.INPUT_METHOD_SERVICE) != null)
        {
            imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        }

        try
        {
            if(imm != null && visible == imm.isActive())
            {
                imm.toggleSoftInput(0, 0);
            }
        }
        catch (Exception e)
        {
            PrintDebug("JAVA COMMENT! Exception " + e);
        }
    }
    
    /**
     * While false, LogEvent is not handled and the name falls through to the final "0".
     */
    private boolean FlurryStarted = false;
    
    /**
     * Dispatches a command by exact, case-sensitive name. It returns null unless object is a
     * NativeActivity, "OK" on success, and "0" on failure or for unknown names. LogEvent, Share
     * and OpenURL catch their own errors; a failing Share or OpenURL falls through to "0". The ad
     * commands parse numbers without a catch, so a malformed number throws to the caller.
     */
    public String CallExtension(Object object, final String name, final String parameters)
    {
        if (object == null) { return null; } // null is a valid pointer
        if (!(object instanceof NativeActivity)) { return null; }
        
        final NativeActivity activity = (NativeActivity)object;
      
        PrintDebug("Name: " + name + " Parameters: " + parameters);
          
        // Parameters are "event,key,value,key,value…". For example,
        // "DEVICE_INFO,Resolution,800x480,Model,X" logs DEVICE_INFO with two pairs. Fewer than
        // three fields returns "0". An even field count leaves the last key without a value:
        // eventparams[i+1] throws, nothing is logged, and "OK" is still returned.
        if(name.compareTo("LogEvent") == 0 && FlurryStarted)
        {
            try
            {
                String[] eventparams = parameters.split(",");
                if(eventparams.length < 3) return "0";
                Map<String,String> flurryParams = new HashMap<String,String>();
                for(int i=1;i<eventparams.length;i+=2)
                {
                	flurryParams.put(eventparams[i], eventparams[i+1]);
                	PrintDebug("Flurry logging event: " + eventparams[0] + " where key='" + eventparams[i] + "' and value='" + eventparams[i+1] + "'");
                }
                FlurryAgent.logEvent(eventparams[0], flurryParams);
            }
            catch(Exception e)
            {
            }
            return "OK";
        }
        
        if(name.compareTo("BeginKeyboardInput") == 0)
        {
            // Both keyboard commands return "OK" whatever the input method did.
            SetKeyboardVisibilityInput(activity,true);
            return "OK";
        }
        if(name.compareTo("EndKeyboardInput") == 0)
        {
            SetKeyboardVisibilityInput(activity,false);
            return "OK";
        }
        
        if(name.compareTo("GameCenter")==0)
        {
        	PrintDebug("GameCenter is");
            // Retries creating the manager first, so a game that started offline can use it once a
            // network is up. It answers "0" while the manager is still unavailable.
            StartOpenFeint();
            if(ofManager == null)
            { 
            	PrintDebug("Null");
            	return "0"; 
            }
            PrintDebug("Available");
            return ofManager.ProcessParameter(parameters) ? "OK" : "0";
        }
        
        // Ad names are recognised only when an ad manager exists; otherwise they fall through to
        // "0".
        if(adManager != null)
        {
        	if(name.compareTo("ADS_REQUEST_AD")==0)
        	{
        		adManager.NewAd(parameters);
        		return "0";
        	}
        	
        	if(name.compareTo("ADS_REQUEST_NEW_AD")==0)
        	{
        		// The parameter is a single integer, and non-numeric text throws
        		// NumberFormatException.
        		adManager.RefreshAd(Integer.parseInt(parameters));
        		return "0";
        	}
        	
        	if(name.compareTo("ADS_SET_AD_POSITION")==0)
        	{
        		// Expects "id,x,y". For example, "2,0.5,1.0" calls SetPosition(2, 0.5f, 1.0f).
        		// Fewer than three fields throws ArrayIndexOutOfBoundsException.
        		String[] params = parameters.split(",");
        		adManager.SetPosition(Integer.parseInt(params[0]),Float.parseFloat(params[1]),Float.parseFloat(params[2]));
        		return "OK";
        	}
        	
        	if(name.compareTo("ADS_SHOW_AD")==0)
        	{
        		int key = Integer.parseInt(parameters);
        		PrintDebug("calling adManager.ShowAd(" + parameters + ")");
        		if(adManager.ShowAd(key)) return "OK";
        		else { PrintDebug("ADS_SHOW_AD returning null for key " + parameters); return "0"; }
        	}
        	
        	if(name.compareTo("ADS_DISMISS_AD")==0)
        	{
        		return adManager.DismissAd() ? "OK" : "0";
        	}
        }

        if(name.compareTo("Share")==0)
        {
            try
            {
                // Expects "chooserTitle;subject;text", so "Share;Hi;Look" opens a chooser titled
                // Share. A ';' inside the text splits it further, and only the third part is sent.
                // Fewer than three parts throws, is caught, and ends in "0".
                String[] message = parameters.split(";");
                Intent share_intent = new Intent(Intent.ACTION_SEND);
                share_intent.setType("text/plain");
                share_intent.putExtra(Intent.EXTRA_SUBJECT, message[1]);
                share_intent.putExtra(Intent.EXTRA_TEXT, message[2]);
                startActivity(Intent.createChooser(share_intent, message[0]));
                return "OK";
            }
            catch(Exception e) { }
        }
        
        if(name.compareTo("OpenURL")==0)
        {
        	try
    		{
        		// Uri.parse does not validate the text. If no app can open the link, startActivity
        		// throws, and the error is logged before falling through to "0".
        		Uri url = Uri.parse(parameters);
        		Intent i = new Intent(Intent.ACTION_VIEW, url);
        		activity.startActivity(i);
        		return "OK";
    		}
    		catch(Exception e)
    		{
    			PrintDebug("Error:" + e.getMessage() + " value: " + parameters);
    		}
        }
        
        if(name.compareTo("ComposeMail")==0)
        {
        	// Trace for "mailto:ADDR?subject=Hi&body=Text": the address is the text between the
        	// first ':' and '?', giving "ADDR". The subject runs from "subject=" to the first '&',
        	// giving "Hi". The body is everything after "body=", giving "Text". Values are not
        	// URL-decoded. Text with no ':' returns "0", and a scheme other than mailto leaves the
        	// address empty.
        	String[] params = parameters.split(":");
        	
        	if(params.length < 2) return "0";
        	
        	String emailAddr = "";
        	
        	if(params[0].toLowerCase().compareTo("mailto") == 0)
        	{
        		int start = parameters.indexOf(':');
            	int end = parameters.indexOf('?');
            	if(end < 0) end = parameters.length();
            	emailAddr = parameters.substring(start + 1, end);
        	}
        	
        	String emailSubject = "";
        	// The subject ends at the first '&' in the whole string. If a '&' comes before
        	// "subject=", substring gets end before begin and throws
        	// StringIndexOutOfBoundsException.
        	int end = parameters.indexOf('&');
        	if(end < 0) end = parameters.length();
        	String searchString = "subject=";
        	if(parameters.contains(searchString))
        		emailSubject = parameters.substring(parameters.indexOf(searchString) + searchString.length() , end);
        	
        	
        	String emailBody = "";
        	searchString = "body=";
        	if(parameters.contains(searchString))
        		emailBody = parameters.substring(parameters.indexOf(searchString) + searchString.length());

        	PrintDebug("mail: " + emailAddr);
        	PrintDebug("subject: " + emailSubject);
        	PrintDebug("body: " + emailBody);
        	
        	Intent mailer = new Intent(Intent.ACTION_SEND_MULTIPLE);
        	mailer.setType("text/html");
    		mailer.putExtra(Intent.EXTRA_EMAIL , new String[]{emailAddr});
    		mailer.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
    		
    		// A body containing "<html>" is converted with Html.fromHtml into styled text; any
    		// other body is sent as plain text.
    		if(emailBody.contains("<html>"))
    			mailer.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(emailBody));
    		else
    			mailer.putExtra(Intent.EXTRA_TEXT, emailBody);
    		
    		Intent mailIntent = Intent.createChooser(mailer, "Choose your email program");
    		
    	    if(mailIntent != null) {
    	        startActivity(mailIntent);
    	    }
    	    return "OK";
        }
        
        if(name.compareTo("NEXUS_END")==0)
        {
        	// Ends the game by killing its own process, with no further activity lifecycle
        	// callbacks.
        	android.os.Process.killProcess(android.os.Process.myPid());
        }
        
        return "0";
    }
	
    /* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * 
	 * RENDERER INTERFACE
	 * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * 
	 */
    
    public int GetScreenWidth()
    {
        // Holds the size last seen by onSurfaceChanged; before that call it is the 800x480
        // default.
        return surfaceWidth;   
    }
    
    public int GetScreenHeight()
    {
        return surfaceHeight;
    }
	
	private float mAngle;

	/**
	 * Created once in onStart. onPause, onResume and the renderer callbacks use it, so they rely
	 * on onStart having run first.
	 */
	JNexusSurfaceView mGLView;
	
	//Keep the frames per second
	private long fps;
	/**
	 * fps counts frames since lastms. Once 1000 ms or more have passed, it is logged and reset, so
	 * 60 frames in a second log "Framerate: 60".
	 */
	private long lastms;
	private long currentms ;

	/**
	 * Runs on the GL thread for every frame. It logs the frame rate, reloads bitmaps if flagged,
	 * and then either initialises the engine with the current surface size on the first frame or
	 * runs one loop step. The first frame therefore only initialises.
	 */
	@Override
	public void onDrawFrame(GL10 gl) {
		currentms = android.os.SystemClock.elapsedRealtime();
		if((currentms - lastms) >= 1000)
		{
			PrintDebug("Framerate: " + fps);
			fps = 0;
			lastms = currentms;
		}

		// NORM_PRIORITY is 5, so the GL thread runs at 7; this is set again on every frame.
		Thread.currentThread().setPriority(Thread.NORM_PRIORITY + 2);
		//Reload the bitmaps
		if(refreshBitmaps)
		{
			// Runs before the engine step, so textures lost with the old GL context exist again
			// before anything draws with them.
			refreshbitmaps();
			refreshBitmaps = false;
		}
			
		if(!NexusStarted)
		{
			PrintDebug("* * * * * androidinit("+ GetScreenWidth() +", "+ GetScreenHeight() +")");
			// GLSurfaceView calls onSurfaceChanged before the first onDrawFrame, so this gets the
			// real surface size rather than the defaults.
			androidinit(GetScreenWidth(),GetScreenHeight());
			NexusStarted = true;
		}
		else
		{
			androidnativeloop(this);
		}
		fps++;
	}

	/**
	 * Defaults used only if the size is read before onSurfaceChanged runs.
	 */
	private int surfaceWidth = 800;
	private int surfaceHeight = 480;
	
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		surfaceWidth = width;
		surfaceHeight = height;
		PrintDebug("* * * * * JNEXUSINTERFACE - onSurfaceChanged * * * * * Width: " + width + " Height: " + height);
		// Calls NativeActivity's version directly through super with the GL view's holder and
		// format 0, so the native side sees the GL surface size.
		super.surfaceChanged(mGLView.getHolder(), 0, width, height);
		
		// Logs the resolution and device model as a DEVICE_INFO event. It is dropped if analytics
		// never started, and a comma inside the model name shifts the key and value pairs.
		CallExtension(this,"LogEvent","DEVICE_INFO,Resolution," + width + "x" + height +",Model," + android.os.Build.MODEL);
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		PrintDebug("* * * * * JNEXUSINTERFACE - onSurfaceCreated * * * * *");
		// A surface made again after the engine started has a new GL context without the old
		// textures, so the next frame reloads the bitmaps.
		if(NexusStarted) refreshBitmaps = true;
		// Hands the GL view's holder to NativeActivity, so the native side learns the surface
		// exists.
		super.surfaceCreated(mGLView.getHolder());
	}
	
	
	/* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * 
	 * VERTEX BUFFER STUFF
	 * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * 
	 */
	
    private IntBuffer   mVertexBuffer;
    private IntBuffer   mColorBuffer;
    private ShortBuffer   mIndexBuffer;
    
	/* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * 
	 * LIFE CYCLE INTERFACE
	 * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * 
	 */
	
	/** 
	 * Builds the licence refusal dialog that Licensing asks for; any other type goes to the
	 * default implementation.
	 */
	@Override
	protected Dialog onCreateDialog(final int id, final Bundle args) 
	{
		PrintDebug("onCreateDialog(" + id + ")");
		// Matches on the "Dialog_type" entry of args, not on id. Buy opens the store and kills the
		// process, while Exit and cancelling both kill it, so the dialog never returns to the
		// game.
		if(Licensing.DIALOG_TYPE.equals(args.getString("Dialog_type")))
			return new AlertDialog.Builder(this)
				.setTitle("Not licensed")
				.setMessage("This copy of the game is not licensed. Please buy it from the market.")
				.setPositiveButton("Buy", new MarketRedirectListener(this))
				.setNegativeButton("Exit", new ClickKillListener(this))
				.setOnCancelListener(new CancelKillListener(this))
				.create();
		// Any other dialog falls to the default implementation.
		return super.onCreateDialog(id, args);
	}
	
	@Override
	  protected void onDestroy() {
		super.onDestroy();
	    // Killing after super.onDestroy means a relaunch starts a new process, with the library
	    // reloaded and NexusStarted back to false.
	    android.os.Process.killProcess(android.os.Process.myPid());
	  }

	@Override
	protected void onPause() {
		// Pauses the render thread before the activity pauses. GLSurfaceView may release its EGL
		// context here, and the later onSurfaceCreated then sets refreshBitmaps.
		mGLView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Resumes the render thread; mGLView is non-null here because onStart runs before
		// onResume.
		mGLView.onResume();
		super.onResume();
	}

    @Override
    public void onStart() { 
    	try
		{
			// Blocks the main thread for one second before anything else in onStart.
			Thread.sleep(1000);
		}
		catch(Exception e) { }
    	
    	Thread.currentThread().setPriority(Thread.NORM_PRIORITY + 2);
        // The null check builds and adds the view only once, so a restart after onStop does not
        // add a second GL view. The constructor sets this activity as renderer, which starts the
        // GL thread.
        if ( null == mGLView ) { 	
        		mGLView = new JNexusSurfaceView(this);    		
        		mGLView.requestFocus(); 
        		// NativeActivity implements OnGlobalLayoutListener, so layout changes of the GL
        		// view reach its onGlobalLayout.
        		mGLView.getViewTreeObserver().addOnGlobalLayoutListener(this);
                mGLView.setWillNotDraw(false);
                mGLView.setVisibility(View.VISIBLE);
        		this.layout.addView(mGLView); 
        }
        super.onStart();
		
		}
    
    @Override
    public void onStop()
    {
    	super.onStop();
    	if(adManager != null)
    		adManager.onStop(this);
    	
    	try
    	{
    		// Called whether or not StartFlurry opened a session; any exception is only logged.
    		FlurryAgent.onEndSession(this);
    	}
    	catch(Exception e) { PrintDebug("Problems closing Flurry. " + e.getMessage()); }
    	
    	if(ofManager != null)
    		ofManager.onStop();
    }
    
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Returns true only when the engine answers 1. The engine receives the raw key code and
    	// the KeyEvent action.
    	PrintDebug("* * * *onKeyDown keycode: " + keyCode + " event.getAction(): " + event.getAction() + " * * * *");
    	//return true if the key is consumed by the engine
    	return (androidkeyinput(keyCode, event.getAction()) == 1 );
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
    	PrintDebug("* * * *onKeyUp keycode: " + keyCode + " event.getAction(): " + event.getAction() + " * * * *");
    	//return true if the key is consumed by the engine
    	return (androidkeyinput(keyCode, event.getAction()) == 1);
    }
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
          {
              // Follows the Activity dispatch order: first the window's views, where the focused
              // GL view's own handlers pass the key to the engine, then this activity's onKeyDown
              // and onKeyUp through event.dispatch. A key the view leaves unconsumed is therefore
              // passed to the engine a second time.
              onUserInteraction();
              android.view.Window win = getWindow();
              if (win.superDispatchKeyEvent(event)) {
                  return true;
              }
              View decor = win.getDecorView();
              return event.dispatch(this, decor != null
                      ? decor.getKeyDispatcherState() : null, this);
          }
    }
    
    //Keep Nexus variable to avoid several initialization
    private boolean NexusStarted = false;
    
	/** Native methods, implemented by the engine library. */
	private static native void androidinit(final int screenWidth,final int screenHeight);
	/**
	 * Called on the GL thread once per frame after androidinit has run.
	 */
	private static native void androidnativeloop(final JNexusInterface jnexus);
	/**
	 * Called on the GL thread after a new GL context has been created, before the next loop step.
	 */
	private static native void refreshbitmaps();
	private static native int androidmouseinput(final float x, final float y, final int action, final int pId);
	/**
	 * Answers 1 when the engine consumed the key; the key handlers turn that into true.
	 */
	private static native int androidkeyinput(final int keycode, final int action);
	/**
	 * Called once from onCreate with one of the SCREEN_TYPE codes below.
	 */
	private static native void androidsetscreentype(int screenType);
	
    private int aid = 0;
    
    /**
     * The engine's size classes, numbered 0 to 4, which onCreate maps from the platform layout
     * size.
     */
    final int SCREEN_TYPE_UNDEFINED = 0;
    final int SCREEN_TYPE_SMALL = 1;
    final int SCREEN_TYPE_NORMAL = 2;
    final int SCREEN_TYPE_LARGE = 3;
    final int SCREEN_TYPE_XLARGE = 4;
    
	/* Load the engine library. */
	static {
		// Runs when the class is loaded, before any native method here can be called. If the
		// library is missing, class initialisation fails with UnsatisfiedLinkError.
		System.loadLibrary("native-activity");
	}

	
	/* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * 
	 * SURFACE VIEW
	 * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * 
	 */
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) 
	{
		// Only delegates. onSurfaceChanged and onSurfaceCreated above call NativeActivity's
		// versions directly through super, not through these overrides.
		super.surfaceChanged(holder, format, w, h);
	}
	
	@Override
	public void surfaceRedrawNeeded(SurfaceHolder holder) 
	{
		super.surfaceRedrawNeeded(holder);
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) 
	{
		super.surfaceCreated(holder);
	}
	
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) 
	{
		super.surfaceDestroyed(holder);
	}
	
}
