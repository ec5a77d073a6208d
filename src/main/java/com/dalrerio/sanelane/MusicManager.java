/*
 * Plays the game's four music tracks (menu, main game, game end and power) through one lazily
 * created instance that owns a MediaPlayer for each. The first getInstance() call builds the
 * players from the activity, starts the looping menu track unless muted and applies volumes
 * through setSoundsStatus(). startMenuMusic, startGameMainMusic and startGameEndMusic switch
 * tracks by stopping and re-preparing whichever player is playing, then restarting the target from
 * the beginning. The power track runs alongside the main track and is only made audible or silent
 * by volume. Two flags record which track is current so pause and resume act on the right players;
 * native calls mute or unmute the separate sound effects.
 */
package com.dalrerio.sanelane;

import android.app.Activity;
import android.media.MediaPlayer;

import java.io.IOException;

public class MusicManager {
	
	/**
	 * Created by getInstance() and cleared by cleanup(); the static power and end methods
	 * dereference it, so getInstance() must have run before them.
	 */
	private static MusicManager musicManagerInstance = null;
	
	/**
	 * Holds the activity's mute setting as last read by initMusicPlayers or setSoundsStatus; the
	 * static power and end methods and resumeMusicAndSounds test it instead of asking the activity
	 * again.
	 */
	public static boolean isMuted = false;
	public static boolean isInitialized = false;
	
    private MediaPlayer menuMusicPlayer;
    private MediaPlayer gameMainMusicPlayer;
    private MediaPlayer gameEndMusicPlayer;
    private MediaPlayer gamePowerMusicPlayer;
    
    /**
     * pauseMusicAndSounds and resumeMusicAndSounds test the menu flag first, then this one, and
     * otherwise act on the main and power players.
     */
    private boolean isEndMusicPlaying;
    private boolean isMenuMusicPlaying;
    
    private MusicManager() {
    }
    
    /**
     * Synchronized so two first calls cannot build two sets of players; isInitialized turns true
     * only after the players exist.
     */
    public static synchronized MusicManager getInstance() {
        if (musicManagerInstance == null) { 
        	musicManagerInstance = new MusicManager();
            musicManagerInstance.initMusicPlayers(AppObjects.getInstance().getSanelaneActivity());
        	isInitialized = true;
        }
       return musicManagerInstance;
    }
    
    /**
     * MediaPlayer.create returns null when a player cannot be built, so every later use of a
     * player field checks for null.
     */
    private void initMusicPlayers(Activity context) {
        this.gameMainMusicPlayer = MediaPlayer.create(context, 
        		R.raw.bomb_scare);
        this.gameEndMusicPlayer = MediaPlayer.create(context,
        		R.raw.end1);
        this.gamePowerMusicPlayer = MediaPlayer.create(context, 
        		R.raw.bomb_power);
        this.menuMusicPlayer = MediaPlayer.create(context, 
        		R.raw.bomb_menu);
        
        // Retry once after a GC if a player could not be created
        if(this.gameMainMusicPlayer == null) {
        	System.gc();
        	this.gameMainMusicPlayer = MediaPlayer.create(context, 
            		R.raw.bomb_scare);
        }
        if(this.gameEndMusicPlayer == null) {
        	System.gc();
        	this.gameEndMusicPlayer = MediaPlayer.create(context,
            		R.raw.end1);
        }
        if(this.gamePowerMusicPlayer == null) {
        	System.gc();
        	this.gamePowerMusicPlayer = MediaPlayer.create(context, 
            		R.raw.bomb_power);
        }
        if(this.menuMusicPlayer == null) {
        	System.gc();
        	this.menuMusicPlayer = MediaPlayer.create(context, 
            		R.raw.bomb_menu);
        }
        // The mute setting is read before the menu track starts, so a muted launch never begins
        // audible playback.
        isMuted = AppObjects.getInstance().getSanelaneActivity().getMuteInfo();
        if(this.menuMusicPlayer != null) {
        	this.menuMusicPlayer.setLooping(true);
        	if(!isMuted)
        		this.menuMusicPlayer.start();
        }
        // The flag is set even when muted or when the menu player is null, so pause and resume
        // still pick the menu branch.
        isMenuMusicPlaying = true;
        setSoundsStatus();
    }

    /**
     * Re-reads the activity's mute setting on each call. Muted sets every player to 0; unmuted
     * sets main 1.2, end 0.7, menu 0.5 and keeps power at 0 until powerMusicStart raises it. The
     * native mute flag follows: 1 when muted, 0 otherwise.
     */
    public void setSoundsStatus() {
        if(AppObjects.getInstance().getSanelaneActivity().getMuteInfo()) {
        	if(gameMainMusicPlayer != null)
        		gameMainMusicPlayer.setVolume(0.0f, 0.0f);
        	if(gameEndMusicPlayer != null)
        		gameEndMusicPlayer.setVolume(0.0f, 0.0f);
        	if(gamePowerMusicPlayer != null)
        		gamePowerMusicPlayer.setVolume(0.0f, 0.0f);
        	if(menuMusicPlayer != null)
        		menuMusicPlayer.setVolume(0.0f, 0.0f);
        	isMuted = true;
        } else {
        	if(gameMainMusicPlayer != null)
        		gameMainMusicPlayer.setVolume(1.2f, 1.2f);
        	if(gameEndMusicPlayer != null)
        		gameEndMusicPlayer.setVolume(0.7f, 0.7f);
        	if(gamePowerMusicPlayer != null)
        		gamePowerMusicPlayer.setVolume(0.0f, 0.0f);
        	if(menuMusicPlayer != null)
        		menuMusicPlayer.setVolume(0.5f, 0.5f);
        	isMuted = false;
        	// Every unmuted call plays a button sound, including the one made while the players
        	// are first set up.
        	playButtonsSound();
        }
    	if(isMuted)
    		nativeSetMute(1);
    	else
    		nativeSetMute(0);
    }
    
    /**
     * Only changes volume, since the power player is already looping beside the main track after
     * startGameMainMusic.
     */
    public static void powerMusicStart() {
    	// power music keeps playing in the background; make it audible
    	if(!isMuted && musicManagerInstance.gamePowerMusicPlayer != null) {
    		musicManagerInstance.gamePowerMusicPlayer.setVolume(0.4f, 0.4f);
    	}
    }

    public static void powerMusicStop() {
    	if(!isMuted && musicManagerInstance.gamePowerMusicPlayer != null && 
    			musicManagerInstance.gameMainMusicPlayer != null) {
    		musicManagerInstance.gamePowerMusicPlayer.setVolume(0.0f, 0.0f);
    	}
    }
    
    /**
     * Does nothing while muted, so the end track stays stopped rather than playing silently.
     */
    public static void endMusicStart() {
    	// start end music (should not repeat)
    	if(!isMuted)
    		musicManagerInstance.startGameEndMusic();
    }
    
    /**
     * Stops only the first playing track found, menu before end. A stopped MediaPlayer must be
     * prepared again before a later start(), so each stop is followed by prepare(); failures there
     * are printed and ignored.
     */
    public void startGameMainMusic() {
    	if(menuMusicPlayer != null && menuMusicPlayer.isPlaying()) {
    		menuMusicPlayer.stop();
            try {
				menuMusicPlayer.prepare();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
    	}
    	else if(gameEndMusicPlayer != null && gameEndMusicPlayer.isPlaying()) {
    		gameEndMusicPlayer.stop();
            try {
				gameEndMusicPlayer.prepare();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
    	}
    	if(gameMainMusicPlayer != null) {
    		gameMainMusicPlayer.seekTo(0);
            gameMainMusicPlayer.start();
            gameMainMusicPlayer.setLooping(true);
            
            // Power restarts in step with main, at whatever volume it last had (0 unless
            // powerMusicStart raised it).
            if(this.gamePowerMusicPlayer != null) {
        		gamePowerMusicPlayer.seekTo(0);
        		gamePowerMusicPlayer.start();
        		gamePowerMusicPlayer.setLooping(true);
            }
    	}
        // Clearing both flags makes pause and resume act on the main and power players.
        isMenuMusicPlaying = false;
    	isEndMusicPlaying = false;
    }
    
    public void startGameEndMusic() {
    	if(menuMusicPlayer != null && menuMusicPlayer.isPlaying()) {
    		menuMusicPlayer.stop();
            try {
				menuMusicPlayer.prepare();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
    	}
    	else if(gameMainMusicPlayer != null && gameMainMusicPlayer.isPlaying()) {
    		gameMainMusicPlayer.stop();
    		// Main and power run together, so both are stopped and both re-prepared.
    		if(this.gamePowerMusicPlayer != null) {
        		gamePowerMusicPlayer.stop();
            }
            try {
            	gameMainMusicPlayer.prepare();
            	if(gamePowerMusicPlayer != null)
            		gamePowerMusicPlayer.prepare();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} 
    	}
    	if(gameEndMusicPlayer != null) {
    		gameEndMusicPlayer.seekTo(0);
    		gameEndMusicPlayer.start();
    		// Not looping, so the end track plays once and stops.
    		gameEndMusicPlayer.setLooping(false);
    	}
    	isEndMusicPlaying = true;
    }
    
    public void startMenuMusic() {
    	// Mirrors startGameEndMusic: a playing main track, together with power, or else a playing
    	// end track is stopped and re-prepared before the menu track starts from the beginning.
    	if(this.gameMainMusicPlayer != null && gameMainMusicPlayer.isPlaying()) {
    		gameMainMusicPlayer.stop();
    		if(this.gamePowerMusicPlayer != null) {
        		gamePowerMusicPlayer.stop();
            }
            try {
            	gameMainMusicPlayer.prepare();
            	if(gamePowerMusicPlayer != null)
            		gamePowerMusicPlayer.prepare();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} 
    	}
    	else if(gameEndMusicPlayer != null && gameEndMusicPlayer.isPlaying()) {
    		gameEndMusicPlayer.stop();
            try {
				gameEndMusicPlayer.prepare();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
    	}
    	if(menuMusicPlayer != null) {    		
    		menuMusicPlayer.seekTo(0);
    		menuMusicPlayer.start();
            menuMusicPlayer.setLooping(true);            
    	}
    	// isEndMusicPlaying is left as is, but pause and resume check the menu flag first, so the
    	// menu player is the one they use.
    	isMenuMusicPlaying = true;
    }
    
    public void playButtonsSound() {    	
    	nativePlayButtonSound();
    }
    
    /**
     * Picks one branch in flag order, then mutes native sounds whatever the mute setting.
     */
    public void pauseMusicAndSounds() {
    	if(menuMusicPlayer != null && isMenuMusicPlaying) {
    		menuMusicPlayer.pause();
    	}
    	else if(gameEndMusicPlayer != null && isEndMusicPlaying) {
    		gameEndMusicPlayer.pause();
    	} 
    	else {
    		if(gameMainMusicPlayer != null)
    			gameMainMusicPlayer.pause();
    		if(gamePowerMusicPlayer != null)
    			gamePowerMusicPlayer.pause();
    	}
    	nativeSetMute(1);
    }
    
    /**
     * Native sounds are unmuted only when the user has not muted the game, so pausing then
     * resuming keeps a muted state.
     */
    public void resumeMusicAndSounds() {
    	if(menuMusicPlayer != null && isMenuMusicPlaying) {
    		menuMusicPlayer.start();
    	}
    	else if(gameEndMusicPlayer != null && isEndMusicPlaying) {
    		gameEndMusicPlayer.start();
    	}
    	else {
    		if(gameMainMusicPlayer != null)
    			gameMainMusicPlayer.start();
    		if(gamePowerMusicPlayer != null)
    			gamePowerMusicPlayer.start();
    	}
    	if(!isMuted)
    		nativeSetMute(0);
    }
    
    /**
     * Releases the players and drops the reference; the next getInstance() creates new ones.
     */
    public static void cleanup() {
        if (musicManagerInstance != null) {
            // Releases each non-null player; after release the player objects cannot be used
            // again.
            for (MediaPlayer player : new MediaPlayer[] { musicManagerInstance.menuMusicPlayer,
                    musicManagerInstance.gameMainMusicPlayer, musicManagerInstance.gameEndMusicPlayer,
                    musicManagerInstance.gamePowerMusicPlayer }) {
                if (player != null)
                    player.release();
            }
        }
        // Nulls the reference even if it was already null, so the next getInstance() always builds
        // fresh players.
        musicManagerInstance = null;
    }
        
    /**
     * Implemented in native code; flag 1 mutes native sounds and 0 unmutes them, as passed above.
     */
    static private native void nativeSetMute(int flag);
    static private native void nativePlayButtonSound();
}
