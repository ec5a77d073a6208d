/*
 * Hosts the game's single screen. On create it sets up a full-screen, portrait, keep-awake window,
 * loads saved progress on a background task, then builds a layout with the play and home views and
 * shows home. Screens are switched by changing the visibility of those two views, which share one
 * layout. Saved progress lives in this activity's private preferences: loadSettings copies it into
 * static fields of Play, Home and MusicManager, and each get/set helper reads or writes one of
 * those fields. The back key and the focus and lifecycle callbacks pause music, send a running
 * game to its pause screen, resume it, or ask whether to exit.
 */
package com.dalrerio.sanelane;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import net.pushad.ad.poster.AppPosterManager;

public class SaneLaneActivity extends	Activity {
	public static String MY_AD_UNIT_ID = "YOUR_AD_UNIT_ID";
	
	private WindowManager mWindowManager;
	private PowerManager mPowerManager;

	/**
	 * Stays true until gotoPlayScreen first runs. While it is true, gotoHomeScreen leaves the play
	 * view visible behind the home view.
	 */
	boolean firstTime = true;
	private Handler handler;
    private String currentUser;
    private boolean fromHomeScreen;
    private RelativeLayout MainLayout;

    public Handler getHandler() {
        return handler;
    }

	/**
	 * Runs on the UI thread once settings have loaded. The view objects must be registered in
	 * AppObjects before addViews, because addViews reads them back from there.
	 */
	public void loadStartup()
	{
    	AppObjects.getInstance().setUpViewObjects(this, new DemoGLSurfaceView(this));
    	MainLayout = new RelativeLayout(this);
    	MainLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		addViews();

		setContentView(MainLayout);

		gotoHomeScreen();
		fromHomeScreen = false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        new AppPosterManager(this);
        System.err.println("on create called");
		// No title bar...
		setTheme(R.style.Theme_dalrerio);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// ...and no status bar
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        handler = new Handler();

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The string argument reaches doInBackground, which ignores it. The layout is built only
        // after this task finishes.
        new LoadSettingsTask().execute("Any parameters my download task needs here");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean handled = false;
		// Only the first back event is acted on, not auto-repeats. For back, super is never called
		// and false is returned.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

			if (MusicManager.getInstance()!= null) {
				MusicManager.getInstance().pauseMusicAndSounds();
			}

			// A game that is neither over nor paused goes to the pause screen. Otherwise, if the
			// home view is hidden, the game resumes. If the home view is showing, the exit prompt
			// opens.
			if (AppObjects.getInstance().getHomeView() != null && AppObjects.getInstance().getPlayView() != null) {
				if (isPlayViewOnTop() && !DemoGLSurfaceView.pause)
					Play.getInstance().gotoPauseScreen();
				else if (AppObjects.getInstance().getHomeView().getVisibility() == View.INVISIBLE)
					Play.getInstance().gotoResume();
				else { //Show alert dialog to ask to quit game?
					AlertDialog.Builder builder = new AlertDialog.Builder(AppObjects.getInstance().getSanelaneActivity());
					builder.setMessage("Exit Game?")
					       .setCancelable(false)
					       .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					           public void onClick(DialogInterface dialog, int id) {
					                // onDestroy clears the shared objects and ends the process
					                // with System.exit.
					                onDestroy();
					                dialog.cancel();
					           }
					       })
					       .setNegativeButton("No", new DialogInterface.OnClickListener() {
					           public void onClick(DialogInterface dialog, int id) {
					                dialog.cancel();
					           }
					       });
					AlertDialog exitConfirm = builder.create();
					exitConfirm.show();
				}
			}
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// The isInitialized guard makes a pause before MusicManager exists do nothing.
		if (MusicManager.isInitialized){
			MusicManager.getInstance().pauseMusicAndSounds();
		}
		// Leaving the app mid-game, or losing focus, puts a running game on its pause screen so it
		// does not keep going in the background.
		if (Home.isInitialized && AppObjects.getInstance().getHomeView() != null && isPlayViewOnTop() && !DemoGLSurfaceView.pause)
			Play.getInstance().gotoPauseScreen();
	}

	@Override
	protected void onResume() {
		super.onResume();
        if (MusicManager.isInitialized) {
            // Music resumes only while the home view is visible. A game interrupted mid-play stays
            // silent until the player resumes it.
            if (AppObjects.getInstance().getHomeView().getVisibility() == View.VISIBLE) {
                MusicManager.getInstance().resumeMusicAndSounds();
            }
        }
	}

	//When user goes to another app, and returns back
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Calls onPause and onResume directly, so their bodies also run whenever a dialog, such as
		// the exit prompt, takes or returns focus.
		if(!hasFocus) {
			onPause();
		} else {
			onResume();
		}
	}

    /**
     * Counts the play view as on top whenever the game is not over. The home view's visibility is
     * not checked.
     */
    private boolean isPlayViewOnTop() {
        return !DemoGLSurfaceView.gameOver;
    }

	 @Override
		protected void onStart() {
			super.onStart();
			if (AppObjects.getInstance().getSanelaneActivity() != null) {
				if (MusicManager.isInitialized) {
					// On start, music resumes only after a game has ended, not during one.
					if (DemoGLSurfaceView.gameOver == true) {
						MusicManager.getInstance().resumeMusicAndSounds();
					}
				}
			}
		}

		@Override
		protected void onRestart() {
			super.onRestart();
		}

		@Override
		protected void onStop() {
			super.onStop();
		}

		@Override
		protected void onDestroy()
		{
            System.err.println("on destroy called");
			super.onDestroy();
			// Shared singletons are cleaned up before the process exits.
			if (AppObjects.getInstance() != null) {
				AppObjects.getInstance().cleanUpObjects();
				AppObjects.cleanup();
			}
			System.gc();
			finish();
			System.exit(0);
		}

	 static {
			// Resets the loaded flag when this class is first loaded.
			DemoGLSurfaceView.gameLoaded = false;
		}
	 static {
			// Loads the native library when the class loads, so the native method below can bind
			// to it.
			System.loadLibrary("sanelane");
		}
	private native String invokeNativeFunction();

	//Adds the play and home views to the main layout, detaching them from any previous parent
	public void addViews()
	{
		// A view can have only one parent, so each view is detached before being re-added. The
		// cast assumes that parent is a RelativeLayout.
		if (AppObjects.getInstance().getPlayView().getParent() != null) {
            ((RelativeLayout) AppObjects.getInstance().getPlayView().getParent()).removeView(AppObjects.getInstance().getPlayView());
        }
		if (AppObjects.getInstance().getHomeView().getParent() != null) {
            ((RelativeLayout) AppObjects.getInstance().getHomeView().getParent()).removeView(AppObjects.getInstance().getHomeView());
        }
		// The play view is added first and the home view second, so home draws on top when both
		// are visible.
		MainLayout.addView(AppObjects.getInstance().getPlayView());
		MainLayout.addView(AppObjects.getInstance().getHomeView());
	}


	public void gotoPlayScreen()
	{
		AppObjects.getInstance().getPlayView().setVisibility(View.VISIBLE);	//mGLView
		AppObjects.getInstance().getHomeView().setVisibility(View.INVISIBLE); //homeView
		// Resets the GL view before music starts and Play prepares, so each game begins from a
		// fresh state.
		AppObjects.getInstance().getmGLView().onReset();
		MusicManager.getInstance().startGameMainMusic();
		Play.getInstance().prepareToDisplay();
		if(firstTime)
		firstTime = false;
	}

	public void gotoHomeScreen()
	{
		// Clears Play's ad timer whenever home is shown.
		Play.getInstance().adTimer = null;
		if (firstTime)
		    AppObjects.getInstance().getPlayView().setVisibility(View.VISIBLE);
        else
		    AppObjects.getInstance().getPlayView().setVisibility(View.INVISIBLE);
		AppObjects.getInstance().getHomeView().setVisibility(View.VISIBLE);
		Home.getInstance().prepareToDisplay();
	}

	/**
	 * Runs on the background thread. A missing "playedBefore" key gives -1 and marks a first
	 * launch. That launch writes the current static defaults and sets the marker to 1. Later
	 * launches read every value back, and car1, car2 and flagsTaken default to false or 0 if they
	 * were never written.
	 */
	private void loadSettings() {
		SharedPreferences prefs = this.getPreferences(Context.MODE_PRIVATE);
		int i = prefs.getInt("playedBefore", -1);
		if (i!= -1 ) {
			Play.bestScore = prefs.getFloat("bestScore", 0);
			Play.boughtFlags = prefs.getInt("boughtFlags", 0);
			Play.totalGamesPlayed = prefs.getInt("totalGamesPlayed", 0);
			Home.removeAds= prefs.getBoolean("removeAds", false);
			Home.car1= prefs.getBoolean("car1", false);
			Home.car2= prefs.getBoolean("car2", false);
			Home.carIndex= prefs.getInt("carIndex", 0);
			Home.locationIndex=prefs.getInt("locationIndex", 0);
			Home.isMuteMode=prefs.getBoolean("isMute", false);
            // Keeps MusicManager's mute flag in step with the saved mute setting.
            MusicManager.isMuted= Home.isMuteMode;
			// Three slots use keys flagsTaken0, flagsTaken1 and flagsTaken2, so Play.flagsTaken
			// needs at least three entries.
			for (int j=0;j<3; j++)
				Play.flagsTaken[j]= prefs.getInt("flagsTaken"+j, 0);
			return;
		} else {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("boughtFlags", 0);
			editor.putBoolean("removeAds", Home.removeAds);
			editor.putBoolean("isMute", false);
			editor.putFloat("bestScore", Play.bestScore);
			editor.putInt("totalGamesPlayed", Play.totalGamesPlayed);
			editor.putInt("carIndex", Home.carIndex);
			editor.putInt("locationIndex", Home.locationIndex);
			editor.putInt("playedBefore", 1);
			editor.commit();
			return;
		}
	}

	/**
	 * Stores Play.bestScore under the "bestScore" key. This and the setters below each commit a
	 * single value.
	 */
	public void setDistance() {
		SharedPreferences prefs = this.getPreferences(Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putFloat("bestScore", Play.bestScore);
		editor.commit();
	}

	public void setCarIndex() {
		SharedPreferences prefs = this.getPreferences(Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("carIndex", Home.carIndex);
		editor.commit();
	}

	public void setBoughtFlags() {
		SharedPreferences prefs = this.getPreferences(Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("boughtFlags", Play.boughtFlags);
		editor.commit();
	}

	public void setCar1() {
		SharedPreferences prefs = this.getPreferences(Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("car1", Home.car1);
		editor.commit();
	}

	public void setCar2() {
		SharedPreferences prefs = this.getPreferences(Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("car2", Home.car2);
		editor.commit();
	}

	public void setLocationIndex() {
		SharedPreferences prefs = this.getPreferences(Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("locationIndex", Home.locationIndex);
		editor.commit();
	}

	/**
	 * Reloads the game count from preferences into Play, defaulting to 0.
	 */
	public void getTotalGames() {
		SharedPreferences prefs = this.getPreferences(Context.MODE_PRIVATE);
		Play.totalGamesPlayed = prefs.getInt("totalGamesPlayed", 0);
	}

	public void setTotalGames() {
		SharedPreferences prefs = this.getPreferences(Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("totalGamesPlayed", Play.totalGamesPlayed);
		editor.commit();
	}

	public void getRemoveAds() {
		SharedPreferences prefs = this.getPreferences(Context.MODE_PRIVATE);
		Home.removeAds = prefs.getBoolean("removeAds", false);
	}

	public void setRemoveAds() {
		SharedPreferences prefs = this.getPreferences(Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("removeAds", Home.removeAds);
		editor.commit();
	}

	/**
	 * Returns true when no "isMute" key has been saved yet.
	 */
	public boolean getMuteInfo() {
		SharedPreferences prefs = this.getPreferences(Context.MODE_PRIVATE);
		return prefs.getBoolean("isMute", true);
	}

	/**
	 * Pauses or resumes sound first, then saves the choice. setSoundsStatus runs before isMuted
	 * and Home.isMuteMode take the new value.
	 */
	public void setMuteInfo(boolean info) {
        if (info)
            MusicManager.getInstance().pauseMusicAndSounds();
        else
            MusicManager.getInstance().resumeMusicAndSounds();
		SharedPreferences prefs = this.getPreferences(Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("isMute", info);
		editor.commit();
		MusicManager.getInstance().setSoundsStatus();
		MusicManager.getInstance().isMuted = info;
		Home.isMuteMode = info;
	}

	public void getFlagsTaken() {
		SharedPreferences prefs = this.getPreferences(Context.MODE_PRIVATE);
		for (int i = 0; i < 3; i++)
			Play.flagsTaken[i] = prefs.getInt("flagsTaken"+i, 0);
	}

	public void setFlagsTaken() {
		SharedPreferences prefs = this.getPreferences(Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		for (int i = 0; i < 3; i++)
			editor.putInt("flagsTaken"+i, Play.flagsTaken[i]);
		editor.commit();
	}

	public static boolean shouldDisplayAds()
	{
		// Ads are shown unless the removeAds flag is set, whether it was loaded from preferences
		// or set by disableAds.
		return !Home.removeAds;
	}

    /**
     * Sets the flag and tells the home and play screens to drop their ads. It writes no
     * preferences itself.
     */
    public static void disableAds() {
        Home.removeAds = true;
        Home.getInstance().removeAds();
        Play.getInstance().removeAds();
    }

    /**
     * Reads settings off the UI thread and then builds the views back on it. The handler is
     * created in onCreate before execute, so getHandler is non-null by the time onPostExecute
     * runs.
     */
    private class LoadSettingsTask extends AsyncTask<String, Void, Object> {
        protected Object doInBackground(String... args) {
            loadSettings();

            return "replace this with your data object";
        }

        protected void onPostExecute(Object result) {
            // Posting at the front of the queue makes loadStartup run before any other pending
            // messages on the UI thread.
            getHandler().postAtFrontOfQueue(new Runnable() {
                public void run() {
                    // load the rest of your game!
                    loadStartup();
                }
            });
        }
    }

    public String getCurrentUser() {
        return currentUser;
    }

    /**
     * Holds a plain user string that nothing else in this class reads.
     */
    public void setCurrentUser(String currentUser) {
        this.currentUser = currentUser;
    }
}
