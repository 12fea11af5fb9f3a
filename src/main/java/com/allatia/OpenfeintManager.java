/*
 * Bridges native game commands to OpenFeint. The constructor stores credentials and, when all are
 * non-empty and AppId is non-zero, tries Initialize up to three times on the UI thread. Initialize
 * registers a delegate that forwards login and logout to native updateauthentication, starts
 * fetching achievement and leaderboard lists into static fields, and reports availability.
 * ProcessParameter parses comma-separated commands and returns false for unknown commands or bad
 * arguments. Score submission and achievement unlocks run on new threads and report their outcome
 * through parent.setResult, and onStop logs the user out.
 */
package com.allatia;

import android.app.Activity;

import com.openfeint.api.OpenFeint;
import com.openfeint.api.OpenFeintDelegate;
import com.openfeint.api.OpenFeintSettings;
import com.openfeint.api.resource.Achievement;
import com.openfeint.api.resource.CurrentUser;
import com.openfeint.api.resource.Leaderboard;
import com.openfeint.api.resource.Score;
import com.openfeint.api.resource.User;
import com.openfeint.api.ui.Dashboard;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OpenfeintManager
{
    public OpenfeintManager(final JNexusInterface jni, String apiKey, String secretKey, String appName,long appId) {
	parent = jni;
	ApiKey = apiKey;
	SecretKey = secretKey;
	AppName = appName;
	AppId = appId;
	// With any credential empty or AppId 0 nothing is initialized, so ProcessParameter later
	// returns true for every command without running it.
	if(ApiKey.length() == 0 || SecretKey.length() == 0 || AppName.length() == 0 || AppId == 0) {
	    return;
	}
	parent.runOnUiThread(new Runnable() {
	    public void run() {
		// Up to three attempts run back to back with no delay, ending at the first success.
		for(int i = 0;i<3;i++)
		    if(Initialize()) {
			break;
		    }
	    }
	});

    }
    private String ApiKey;
    private String SecretKey;
    private String AppName;
    private long AppId;
    private JNexusInterface parent;
    private boolean isInitialized = false;

    public static List<Achievement> achievements = null;
    public static List<Leaderboard> leaderboards = null;

    public boolean Initialize() {
	// Repeat calls after a success return true at once.
	if(isInitialized)
	    return true;
	if(SecretKey == null || SecretKey.length() == 0) {
	    return false;
	}
	try {

	    Map<String,Object> settings = new HashMap<String,Object>();
	    // Extra settings passed to OpenFeintSettings alongside the credentials; the app id is sent
	    // as a decimal string.
	    settings.put("SettingCloudStorageCompressionStrategy","CloudStorageCompressionStrategyDefault");
	    final OpenFeintSettings theSettings = new OpenFeintSettings(AppName,ApiKey,SecretKey,Long.toString(AppId),settings);

	    OpenFeint.initialize(parent,
		    theSettings, 
		    new OpenFeintDelegate() {
		@Override
		public void userLoggedIn(CurrentUser currentUser) {
		    super.userLoggedIn(currentUser);

		    try {
			updateauthentication(true);
		    } catch(Exception e) {
		    }
		}          

		@Override
		public void userLoggedOut(User currentUser) {
		    super.userLoggedOut(currentUser);

		    try {
			updateauthentication(false);
		    } catch(Exception e) {
		    }
		}          
	    });

	    // Both lists arrive asynchronously and only on success, so the static fields, shared by
	    // every instance, stay null until then.
	    Achievement.list(new Achievement.ListCB() {
		@Override
		public void onSuccess(List<Achievement> them) {
		    achievements=them;
		}
	    });

	    Leaderboard.list(new Leaderboard.ListCB(){
		@Override
		public void onSuccess(List<Leaderboard> them){
		    leaderboards = them;
		}
	    });

	    isInitialized=true;

	    updateavailability(true);
	    updateauthentication(OpenFeint.isUserLoggedIn());

	    return true;
	} catch(Exception e) {
	    // Any exception above lands here. Resetting the flag and reporting the service unavailable
	    // let the constructor's loop try again.
	    PrintDebug("Error initializing OpenFeint: "+e.getMessage());
	    isInitialized=false;

	    updateavailability(false);

	    return false;
	}
    }

    public boolean ProcessParameter(String data) {
	if (!isInitialized) {
	    return true;
	}
	final String[] args;
	final String command;	
	// "SubmitScore,board7,1200" splits into command "SubmitScore" with args[1] "board7" and
	// args[2] "1200". A string with no comma is the command alone, with args null.
	if(data.contains(",")) {
	    args = data.split(",");
	    command = args[0];
	} else {
	    args = null;
	    command = data;
	}
	PrintDebug("GameCenter command: "+command);
	if(args != null) {
	    if(args.length > 0) {
		PrintDebug("  args[0]: " + args[0]);
	    }
	    if(args.length > 1) {
		PrintDebug("  args[1]: " + args[1]);
	    }
	    if(args.length > 2) {
		PrintDebug("  args[2]: " + args[2]);
	    }
	    if(args.length > 3) {
		PrintDebug("  args[3]: " + args[3]);
	    }
	}
	if(command.compareTo("ShowDashboard") == 0){
	    try {
		Dashboard.open();
	    } catch (Exception e) {
		PrintDebug("Error showing OpenFeint dashboard: "+e.getMessage());
		return false;
	    }
	    return true;
	}
	if (command.compareTo("Authenticate") == 0) {
	    // login only starts the flow, so the state sent right after may still be false; the
	    // delegate reports the later login.
	    if(!OpenFeint.isUserLoggedIn()) {
		OpenFeint.login();
	    }
	    try {
		updateauthentication(OpenFeint.isUserLoggedIn());
	    } catch(Exception e) {
	    }
	    return true;
	}
	if(command.compareTo("ShowAchievements") == 0){
	    try {
		Dashboard.openAchievements();
		if(achievements != null) for (Achievement ach : achievements) {
		    PrintDebug("Achievement " + ach.title + " has resourceID: " + ach.resourceID());
		}
	    } catch (Exception e) {
		PrintDebug("Error showing OpenFeint achievements: "+e.getMessage());
		return false;
	    }
	    return true;
	} 
	if(command.compareTo("SubmitScore") == 0){
	    final String leaderboardId;
	    final long scorevalue;
	    try {
		// A missing or non-numeric field, including args being null, throws here and the command
		// returns false. The submission itself runs on a new thread, so true means only that it
		// started.
		leaderboardId = args[1];
		scorevalue = Long.parseLong(args[2]);
	    } catch (Exception e) {
		PrintDebug("Exception "+e.getMessage()+" at ProcessParameter('"+data+"'");  
		return false;
	    }
	    Thread th = new Thread() {
		@Override
		    public void run() {
			SendScores(scorevalue,leaderboardId);
		    }
	    };
	    th.start();

	    return true;
	}
	if(command.compareTo("ShowLeaderboards") == 0){
	    try {
		// No id, an empty id or "(null)" in any case opens every leaderboard;
		// "ShowLeaderboards,board7" opens only board7.
		if(args == null || args.length < 2 || args[1] == null || args[1].length() == 0 || args[1].isEmpty() || args[1].toLowerCase().compareTo("(null)") == 0) {
		    Dashboard.openLeaderboards();
		} else {
		    Dashboard.openLeaderboard(args[1]);
		}
	    } catch (Exception e) {
		PrintDebug("Error showing OpenFeint leaderboards: "+e.getMessage());
		return false;
	    }
	    return true;
	}
	if(command.compareTo("UnlockAchievement") == 0) {
	    final String achievementId;
	    final float percent;
	    try {
		achievementId = args[1];
		// "UnlockAchievement,a1,50" sets progress 50.0 on a1; bad or missing fields return false,
		// as for SubmitScore.
		percent = Float.parseFloat(args[2]);
	    }
	    catch (Exception e) {
		PrintDebug("Error unlocking OpenFeint achievement: "+e.getMessage());
		return false;
	    }
	    Thread th = new Thread() {
		@Override
		    public void run() {
			UnlockAchievement(achievementId, percent);
		    }
	    };
	    th.start();

	    return true;
	}
	return false;
    }

    private void SendScores(final long score, final String leaderboardId) {
	try {        
	    Score score1 = new Score(score, null);
	    Leaderboard leaderboard = new Leaderboard(leaderboardId);
	    score1.submitTo(leaderboard, new Score.SubmitToCB() {
		@Override
		public void onSuccess(boolean newHighScore)
		{       
		    // The outcome reaches the caller only as the activity's result code: RESULT_OK on
		    // success, RESULT_CANCELED on failure.
		    parent.setResult(Activity.RESULT_OK);
		}

		@Override
		public void onFailure(String exceptionMessage) {
		    String msg = "Error ("+exceptionMessage+") posting score.";
		    if(!OpenFeint.isNetworkConnected()) {
			msg = "Error ("+exceptionMessage+") posting score. Unable to connect Openfeint.";
		    }
		    // The login check runs last, so when the user is both logged out and offline the login
		    // message is the one printed.
		    if(!OpenFeint.isUserLoggedIn()) {
			msg = "Error ("+exceptionMessage+") posting score. Login in to post scores.";
		    }
		    PrintDebug(msg);
		    parent.setResult(Activity.RESULT_CANCELED);
		}
	    });
	} catch (Exception e) {
	    PrintDebug("Exception "+e.getMessage()+" at SendScores('"+score+"', "+leaderboardId);    
	}
    }    

    private void UnlockAchievement(final String aID, final float percent){
	PrintDebug("UnlockAchievement('"+aID+"', "+percent+")");
	try {        
	    new Achievement(aID).updateProgression(percent, new Achievement.UpdateProgressionCB() { 
		@Override
		public void onSuccess(final boolean complete) {
		    parent.setResult(Activity.RESULT_OK);
		}

		@Override
		public void onFailure(String exceptionMessage) 
		{
		    parent.setResult(Activity.RESULT_CANCELED);
		}
	    });
	} catch (Exception e) {
	    PrintDebug("Exception "+e.getMessage()+" at UnlockAchievement('"+aID+"', "+percent);    
	}
    }

    private static native void updateavailability(boolean isAvailable);

    private static native void updateauthentication(boolean isAuthenticated);

    public static void PrintDebug(String data) {
    }

    public void onStop() {
	// Runs on each call with no check of isInitialized.
	OpenFeint.logoutUser();
    }

}
