/*
 * Plays runs through the Host helpers with ads removed and checks the play screen's music, pause
 * screen, reset and home buttons, back key and activity pause handling. Scores follow frame
 * counts, so frames drawn in each run set the expected best score. Tracks are checked through the
 * MediaPlayer shadows for playing state and left volume.
 */
package com.dalrerio.sanelane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.util.ReflectionHelpers;

import java.security.Permission;

@RunWith(RobolectricTestRunner.class)
public class PlayTest {
	private SaneLaneActivity activity;

	@Before
	public void setUp() {
		Host.reset();
		// Ads are removed, so a crash goes home without waiting.
		Home.removeAds = true;
	}

	private ViewGroup pauseOptions() {
		return ReflectionHelpers.getField(Play.getInstance(), "pauseOptions");
	}

	/** RESUME, RESET and HOME, in the order the pause screen holds them. */
	private void pauseScreen(int button) {
		pauseOptions().getChildAt(button).performClick();
		Host.idle();
	}

	private void pause() {
		Host.click(Play.getInstance().getLayout(), R.drawable.pause_button);
	}

	private void back() {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Host.idle();
	}

	@Test
	public void playShowsThePlayViewStartsTheGameTrackAndResetsTheEngineWithTheMapFlags() {
		// Location 1 starts the run with 4 flags taken. After the crash it reads 5, so the run
		// adds one.
		Play.boughtFlags = 6;
		Play.flagsTaken[1] = 4;
		Home.locationIndex = 1;
		activity = Host.play();
		assertEquals(View.VISIBLE, AppObjects.getInstance().getPlayView().getVisibility());
		assertEquals(View.INVISIBLE, AppObjects.getInstance().getHomeView().getVisibility());
		assertTrue(Host.player("gameMainMusicPlayer").isPlaying());
		assertFalse(Host.player("menuMusicPlayer").isPlaying());
		assertTrue(Play.getInstance().pauseButton.isEnabled());

		Host.frames(150);
		Host.crash();
		// 150 frames give a best score of 150.
		assertEquals(150f, Play.bestScore, 0);
		assertEquals(5, Play.flagsTaken[1]);
		assertEquals(1, Play.totalGamesPlayed);
		assertTrue(DemoGLSurfaceView.gameOver);
	}

	@Test
	public void swipeUpMakesThePowerTrackAudibleForFiftyFramesOrTillTheRunEnds() {
		activity = Host.play();
		MediaPlayer power = Host.player("gamePowerMusicPlayer");
		assertEquals(0f, shadowOf(power).getLeftVolume(), 0);
		Host.swipe(0, -60);
		// A swipe up raises the power track to 0.4.
		assertEquals(0.4f, shadowOf(power).getLeftVolume(), 0);
		Host.frames(49);
		// The raise lasts 50 frames: it is still 0.4 after 49 frames and back to 0 after the 50th.
		assertEquals(0.4f, shadowOf(power).getLeftVolume(), 0);
		Host.frames(1);
		assertEquals(0f, shadowOf(power).getLeftVolume(), 0);
		assertFalse(DemoGLSurfaceView.gameOver);

		// A crash, a reset and a return home each silence the power track before its 50 frames run
		// out.
		Host.swipe(0, -60);
		Host.crash();
		assertEquals(0f, shadowOf(power).getLeftVolume(), 0);
		Host.click(Home.getInstance().getLayout(), R.drawable.play_button);
		Host.swipe(0, -60);
		pause();
		pauseScreen(1);
		assertEquals(0f, shadowOf(power).getLeftVolume(), 0);
		Host.swipe(0, -60);
		pause();
		pauseScreen(2);
		assertEquals(0f, shadowOf(power).getLeftVolume(), 0);
	}

	@Test
	public void pauseStopsMusicAndTheRunAndResumeContinues() {
		// Sets the display's density before launch for the surface check below.
		Display display = ShadowDisplay.getDefaultDisplay();
		shadowOf(display).setXdpi(240f);
		activity = Host.play();
		Host.frames(10);
		pause();
		assertEquals(View.VISIBLE, pauseOptions().getVisibility());
		assertFalse(Host.player("gameMainMusicPlayer").isPlaying());
		// Frames and swipes while paused neither score nor end the run.
		Host.frames(10);
		Host.swipe(-60, 0);
		Host.swipe(-60, 0);
		assertFalse(DemoGLSurfaceView.gameOver);

		pauseScreen(0);
		assertEquals(View.INVISIBLE, pauseOptions().getVisibility());
		assertTrue(Host.player("gameMainMusicPlayer").isPlaying());
		// The GL context comes back with the view, at the display's size.
		assertEquals(display.getWidth(), Host.surface().window_width);
		Host.frames(5);
		Host.crash();
		// Only 10 + 5 = 15 frames were drawn while running, so the best score is 15.
		assertEquals(15f, Play.bestScore, 0);
	}

	@Test
	public void resetStartsANewRunAndHomeGoesHomeWithTheMenuTrack() {
		activity = Host.play();
		Host.frames(30);
		pause();
		pauseScreen(1);
		MediaPlayer main = Host.player("gameMainMusicPlayer");
		assertTrue(main.isPlaying());
		// Reset restarts the game track from position 0.
		assertEquals(0, main.getCurrentPosition());
		Host.frames(20);
		Host.crash();
		// The best score is 20, not 50, so reset starts the score over.
		assertEquals(20f, Play.bestScore, 0);

		Host.click(Home.getInstance().getLayout(), R.drawable.play_button);
		Host.frames(5);
		pause();
		pauseScreen(2);
		assertEquals(View.VISIBLE, AppObjects.getInstance().getHomeView().getVisibility());
		assertEquals(View.INVISIBLE, AppObjects.getInstance().getPlayView().getVisibility());
		assertTrue(Host.player("menuMusicPlayer").isPlaying());
		assertFalse(main.isPlaying());
		// Neither reset nor home counted as a finished game, so only the crash counts.
		assertEquals(1, Play.totalGamesPlayed);
	}

	@Test
	public void backKeyPausesResumesAndOnTheHomeScreenAsksBeforeExiting() {
		activity = Host.play();
		// The back key opens the pause screen in a run and closes it when it is open.
		back();
		assertEquals(View.VISIBLE, pauseOptions().getVisibility());
		back();
		assertEquals(View.INVISIBLE, pauseOptions().getVisibility());
		assertTrue(Host.player("gameMainMusicPlayer").isPlaying());

		pause();
		pauseScreen(2);
		// On the home screen, back asks before exiting, and No leaves the home screen in place.
		back();
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Exit Game?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		Host.answer(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(dialog.isShowing());
		assertEquals(View.VISIBLE, AppObjects.getInstance().getHomeView().getVisibility());

		back();
		// Turns System.exit into an exception the test can catch. checkPermission is empty, so
		// every other check passes.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission permission) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			Host.answer(DialogInterface.BUTTON_POSITIVE);
			fail("the app did not exit");
		} catch (RuntimeException e) {
			Throwable cause = e;
			// Unwraps the causes until the exception from checkExit is found, to read its status.
			while (!(cause instanceof SecurityException)) {
				cause = cause.getCause();
			}
			assertEquals("exit 0", cause.getMessage());
		} finally {
			// Removes the manager whatever the outcome, so later tests can exit normally.
			System.setSecurityManager(null);
		}
		// The app cleared its activity reference before calling exit.
		assertNull(AppObjects.getInstance().getSanelaneActivity());
	}

	@Test
	public void activityPauseDuringARunOpensThePauseScreenAndMutedMusicStaysSilent() {
		activity = Host.loaded();
		// Mutes before playing, so the game track must stay silent through pause and resume.
		Host.click(Home.getInstance().getLayout(), R.drawable.speaker_on);
		Host.click(Home.getInstance().getLayout(), R.drawable.play_button);
		Host.controller.pause();
		assertEquals(View.VISIBLE, pauseOptions().getVisibility());
		assertFalse(Host.player("gameMainMusicPlayer").isPlaying());
		Host.controller.resume();
		assertFalse(Host.player("gameMainMusicPlayer").isPlaying());

		pauseScreen(2);
		// On the home screen, pausing the activity stops the menu track, and resuming starts it
		// again at volume 0 because mute is still on.
		Host.controller.pause();
		assertFalse(Host.player("menuMusicPlayer").isPlaying());
		Host.controller.resume();
		MediaPlayer menu = Host.player("menuMusicPlayer");
		assertTrue(menu.isPlaying());
		assertEquals(0f, shadowOf(menu).getLeftVolume(), 0);
		assertEquals(0f, shadowOf(Host.player("gameMainMusicPlayer")).getLeftVolume(), 0);
	}
}
