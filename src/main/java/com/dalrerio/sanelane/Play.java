/*
 * Builds and runs the in-game screen: a layout holding the GL game view, a pause button, a hidden
 * pause menu and, when ads are enabled, a pause ad and a game-over ad container. One lazily
 * created instance owns these views, and cleanup drops it so the next getInstance call rebuilds
 * them. A finished game flows from gameOver, which updates stats and posts updateGameOver to the
 * activity handler, into checkForAdsAndGotoHomeScreen. That method either goes home at once or
 * requests the game-over ad under a ten-second timer. The ad callbacks then read
 * fromGameOverAdContainerView and adTimer to decide whether to show the container or go home.
 */
package com.dalrerio.sanelane;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.sec.android.ad.AdHubView;

/**
 * Both ad views report to these same listener callbacks, which tell a game-over ad from a pause ad
 * only by fromGameOverAdContainerView.
 */
public class Play implements AdListener {
	
    private static Play playInstance;
    
    public RelativeLayout layout;
    public Button pauseButton;
    private RelativeLayout pauseOptions; // Shown when the game is paused
	
    private AdView pauseAdView = null;

    private AdHubView gameOverAdhubView;

    private AdView gameOverAdView = null;

    private AdHubView pauseAdhubView;

    // Holds the game-over ad together with the skip and remove buttons
    private RelativeLayout gameOverAdContainerView = null;

    // Set while the game-over ad is being requested or shown
    private boolean fromGameOverAdContainerView = false;

    public CountDownTimer adTimer;

    public static int[] ObjectiveArray = new int[10];

    public static int[] powerNumbers = {10,2,0,0,0,0,0,0,0,0};

    /**
     * These are static, so they outlive cleanup() and a rebuilt instance, and gameOver updates
     * them after every game.
     */
    public static int totalGamesPlayed = 0;
    
    public static float bestScore = 0;
    
    public static int totalStars = 0;
    
    public static int boughtFlags = 0; 
    
    /**
     * Indexed by Home.locationIndex in gameOver, so that index must stay within 0 to 2.
     */
    public static int[] flagsTaken = new int [3];
    
    private Play(){
    }

    /**
     * The views are built once per instance, right after construction, so AppObjects must already
     * hold the activity and GL view on the first call.
     */
    public static synchronized Play getInstance() {
    	if (playInstance == null) {
    		playInstance = new Play();
    		playInstance.setScreen();
    	}
    		
        return playInstance;
    }
    
    private void setScreen() {
		Activity context = AppObjects.getInstance().getSanelaneActivity();
		layout = new RelativeLayout(context);
		
		layout.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		// The GL view is added first so it draws beneath the pause button and every overlay added
		// after it.
		layout.addView(AppObjects.getInstance().getmGLView());
		
		double pausePaddingDpRatio = 0.875;
		// Both ratios go to createButton together with the 50 by 50 size; 20.0 / 1920.0 works out
		// to about 0.0104.
		double pausePaddingDpYRatio = 20.0 / 1920.0;

		pauseButton = AppObjects.createButton(
				50,
				50, pausePaddingDpRatio, pausePaddingDpYRatio, R.drawable.pause_button);
		pauseButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				try {
		    		gotoPauseScreen();
				} catch (Exception e) {

					System.err.println("Error in click");
				}

			}

		});
		layout.addView(pauseButton);
		
		pauseOptions = new RelativeLayout(context);
		pauseOptions.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		
		// Just to make sure the clicks don't go through the pause screen
		pauseOptions.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}

		});
		
		// Density scaling is turned off so the bitmap keeps its source pixel size and the crop
		// offsets below land on the intended pixels.
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
		opts.inDensity = DisplayMetrics.DENSITY_HIGH;
		opts.inScaled = false;
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.standard_buttons, opts);

		// Each button is a 54 by 48 crop starting at y = 14, and x moves by the width plus a
		// 13-pixel gap, giving crops at x = 0, 67 and 134.
		int x = 0, cropPixelsX = 54, cropPixelsY = 48;
		int y = 14;

		
		Bitmap buttonImage = Bitmap.createBitmap(bitmap, x, y, cropPixelsX,
				cropPixelsY);
		Button resumeButton = AppObjects.createImageButton(50,
				50, 0.421875, 0.40625, buttonImage);
		resumeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				try {
					SaneLaneActivity.shouldDisplayAds();
		    		gotoResume();

				} catch (Exception e) {

					System.err.println("Error in click");
				}

			}

		});
		pauseOptions.addView(resumeButton);

		x += cropPixelsX + 13;
		buttonImage = Bitmap
				.createBitmap(bitmap, x, y, cropPixelsX, cropPixelsY);
		Button resetButton = AppObjects.createImageButton(
				50, 50, 0.71875, 0.40625, buttonImage);
		resetButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				try {
					SaneLaneActivity.shouldDisplayAds();
		    		gotoReset();

				} catch (Exception e) {

					System.err.println("Error in click");
				}

			}

		});
		pauseOptions.addView(resetButton);

		x += cropPixelsX + 13;
		buttonImage = Bitmap
				.createBitmap(bitmap, x, y, cropPixelsX, cropPixelsY);
		Button homeButton = AppObjects.createImageButton(
				50, 50, 0.125, 0.40625, buttonImage);
		homeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				try {
					SaneLaneActivity.shouldDisplayAds();
		    		gotoHome();

				} catch (Exception e) {

					System.err.println("Error in click");
				}

			}

		});
		pauseOptions.addView(homeButton);
		
		layout.addView(pauseOptions);
		// The menu's visibility doubles as the paused flag that gotoPauseScreen, gotoResume,
		// gotoReset, gotoHome and prepareToDisplay test.
		pauseOptions.setVisibility(View.INVISIBLE);

		// When ads are off at build time, pauseAdView, gameOverAdView and gameOverAdContainerView
		// stay null, which is why later methods check them for null.
		if (SaneLaneActivity.shouldDisplayAds() == true) {
			pauseAdView = AppObjects.getInstance().createAdView(
					0, 0.2708333333333333);
			pauseAdView.setAdListener(this);
			pauseOptions.addView(pauseAdView);

			gameOverAdContainerView = new RelativeLayout(
					context);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			params.leftMargin = 0;
			params.topMargin = 0;

			gameOverAdContainerView.setLayoutParams(params);

			if (SaneLaneActivity.shouldDisplayAds() == true) {

				gameOverAdView = AppObjects.getInstance().createAdView(
						0, 0.14583333333333334);
				gameOverAdView.setAdListener(this);
				gameOverAdContainerView.addView(gameOverAdView);
			}
			// Skip leaves the ad early: it re-enables the pause button that was disabled while the
			// ad was pending, goes home, restarts menu music and hides the container.
			Button skipButton = AppObjects.createButton(90,
					30, 0.15625, 0.2708333333333333, R.drawable.skip_button);
			skipButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					try {
						pauseButton.setEnabled(true);
						AppObjects.getInstance().getSanelaneActivity().gotoHomeScreen();
						SaneLaneActivity.shouldDisplayAds();

						MusicManager.getInstance().startMenuMusic();

						gameOverAdContainerView
								.setVisibility(View.INVISIBLE);
					} catch (Exception e) {

						System.err.println("Error in click");
					}

				}

			});

			gameOverAdContainerView.addView(skipButton);
			
			Button removeButton = AppObjects.createButton(90,
					30, 0.5625, 0.2708333333333333, R.drawable.remove_button);
			
			removeButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					try {
						pauseButton.setEnabled(true);
						SaneLaneActivity.shouldDisplayAds();
						
						gameOverAdContainerView
								.setVisibility(View.INVISIBLE);
						// Both Home flags are cleared before going home, and Home's button handler
						// then runs with index 2.
						Home.getInstance().fromGameView = false;
						Home.getInstance().fromRemoveButton = false;
						AppObjects.getInstance().getSanelaneActivity().gotoHomeScreen();
						MusicManager.getInstance().startMenuMusic();
						Home.getInstance().buttonClicked(2);
					} catch (Exception e) {

						System.err.println("Error in click");
					}

				}

			});

			gameOverAdContainerView.addView(removeButton);
			
			// The container is added after pauseOptions, so it sits above the pause menu; it stays
			// hidden until onReceiveAd shows it.
			layout.addView(gameOverAdContainerView);
			
			gameOverAdContainerView.setVisibility(View.INVISIBLE);

		}
    }
    
    public boolean isFromGameOverAdContainerView() {
		return fromGameOverAdContainerView;
	}

    public RelativeLayout getLayout(){
    	return layout;
    }
    
    /**
     * Resets per-game state before the screen is shown again: it drops the timer reference,
     * re-enables pause, hides both overlays and clears the game-over flag.
     */
    public void prepareToDisplay() {

		adTimer = null;

		pauseButton.setEnabled(true);

		if (gameOverAdContainerView != null) {
			gameOverAdContainerView
					.setVisibility(View.INVISIBLE);
		}
		fromGameOverAdContainerView = false;
		
		if (pauseOptions.getVisibility() == View.VISIBLE) {

			pauseOptions.setVisibility(View.INVISIBLE);
		}

	}

    public static void populateStats() {

    }

    public static void enablePause(){
        
        // Posting to the front of the activity handler's queue runs the change on that handler's
        // thread ahead of messages already waiting there.
        AppObjects.getInstance().getSanelaneActivity().getHandler().postAtFrontOfQueue(new Runnable() {

			@Override
			public void run() {
				
				Play.getInstance().pauseButton.setEnabled(true);
			}

        });
    }
    public static void disablePause(){
        
        AppObjects.getInstance().getSanelaneActivity().getHandler().postAtFrontOfQueue(new Runnable() {

			@Override
			public void run() {
				
				Play.getInstance().pauseButton.setEnabled(false);
			}

        });
    }

    public static void cleanup(){
    	
    	playInstance = null;
    }

    /**
     * The game count goes up, distance replaces bestScore only if larger, flags are stored for the
     * current location and the old game is cleared before the UI work is posted.
     */
    public static void gameOver(float distance, int flagsCount){
    	totalGamesPlayed ++;
    	if (bestScore < distance) {
    		bestScore = distance;
    	}
    	
    	flagsTaken[Home.locationIndex] = flagsCount;
    	
    	AppObjects.getInstance().getmGLView().cleanPrevGame();
        
        AppObjects.getInstance().getSanelaneActivity().getHandler().postAtFrontOfQueue(new Runnable() {

			@Override
			public void run() {
				
		        updateGameOver();
			}

        });
    }
    
    public static void updateGameOver(){
    	
    	// The stats are written through the activity before the score is submitted and before
    	// navigation, so the home screen shows the new values.
    	AppObjects.getInstance().getSanelaneActivity().setDistance();
    	AppObjects.getInstance().getSanelaneActivity().setTotalGames();
    	AppObjects.getInstance().getSanelaneActivity().setFlagsTaken();
		// Submitted before going home, so the ranks tab that opens there fetches the new score.
		Home.getInstance().submitOpenFeintScore();
    	getInstance().checkForAdsAndGotoHomeScreen();
    	AppRater.app_launched(AppObjects.getInstance().getSanelaneActivity());
    }
    
    public void checkForAdsAndGotoHomeScreen() {
		// go to game lost screen with ads

		boolean displayAds = false;
		boolean goToHome = false;

		Activity context = AppObjects.getInstance().getSanelaneActivity();
		if (SaneLaneActivity.shouldDisplayAds() == true) {
			// randNo ranges from 0 to 99. Games 4 to 9 show the ad when randNo is a multiple of 3,
			// which is 34 of 100 values. Every other count, including 3 or fewer and 20 or more,
			// shows it when randNo is even, which is 50 of 100.
			final int randNo = (int) (Math.random() * 100);

			if (totalGamesPlayed > 3 && totalGamesPlayed < 10) {
				if (randNo % 3 == 0) {
					displayAds = true;
				}
			} else if (totalGamesPlayed >= 10 && totalGamesPlayed < 20) {
				if (randNo % 2 == 0) {
					displayAds = true;
				}
			} else if (randNo % 2 == 0) {
				displayAds = true;
			}

			if (displayAds == true) {
				fromGameOverAdContainerView = true;
				// If no ad callback cancels the timer within 10 seconds, onFinish runs the same
				// exit as the skip button. Ticks are ignored.
				adTimer = new CountDownTimer(10000, 1000) {

					public void onTick(long millisUntilFinished) {
					}

					public void onFinish() {
						
						AppObjects.getInstance().getSanelaneActivity().getHandler().postAtFrontOfQueue(new Runnable() {

							@Override
							public void run() {
								pauseButton.setEnabled(true);
								
								SaneLaneActivity.shouldDisplayAds();

								MusicManager.getInstance().startMenuMusic();
								gameOverAdContainerView
										.setVisibility(View.INVISIBLE);
								AppObjects.getInstance().getSanelaneActivity().gotoHomeScreen();
							}

				        });
					}
				}.start();

				// The timer is already running before the request starts, so a slow or missing
				// response still ends on the home screen.
				if (gameOverAdView != null) {
					AdRequest adRequest = new AdRequest();

					gameOverAdView.setVisibility(View.VISIBLE);

					gameOverAdView.loadAd(adRequest);
				}

				// Pause is disabled while the game-over ad is pending so the pause menu cannot
				// open over it.
				pauseButton.setEnabled(false);
			} else {

				goToHome = true;
			}
		} else {

			goToHome = true;
		}

		if (goToHome == true) {

			MusicManager.getInstance().startMenuMusic();

			AppObjects.getInstance().getSanelaneActivity().gotoHomeScreen();
		}
	}

	public void gotoPauseScreen() {

		// The visibility guard makes repeated taps do nothing. Music and the GL view pause before
		// the menu appears, and each pause requests a fresh ad.
		if (pauseOptions.getVisibility() == View.INVISIBLE) {

			MusicManager.getInstance().pauseMusicAndSounds();
			AppObjects.getInstance().getmGLView().onPause();
			pauseOptions.setVisibility(View.VISIBLE);
			if (SaneLaneActivity.shouldDisplayAds() == true
					&& pauseAdView != null) {
				AdRequest adRequest = new AdRequest();

				pauseAdView.setVisibility(View.VISIBLE);

				pauseAdView.loadAd(adRequest);
			}
		}
	}

	public void gotoResume() {

		if (pauseOptions.getVisibility() == View.VISIBLE) {

			MusicManager.getInstance().resumeMusicAndSounds();
			AppObjects.getInstance().getmGLView().onResume();
			pauseOptions.setVisibility(View.INVISIBLE);
		}
	}

	public void gotoReset() {

		// Sounds resume first, then game music restarts and the old game is cleared before the
		// menu hides and the GL view resets.
		if (pauseOptions.getVisibility() == View.VISIBLE) {
			MusicManager.getInstance().resumeMusicAndSounds();
			MusicManager.getInstance().startGameMainMusic();
			AppObjects.getInstance().getmGLView().cleanPrevGame();
			pauseOptions.setVisibility(View.INVISIBLE);
			AppObjects.getInstance().getmGLView().onReset();
		}
	}

	public void gotoHome() {

		// This follows gotoReset's order but starts menu music and navigates home instead of
		// resetting the GL view.
		if (pauseOptions.getVisibility() == View.VISIBLE) {
			MusicManager.getInstance().resumeMusicAndSounds();
			MusicManager.getInstance().startMenuMusic();
			AppObjects.getInstance().getmGLView().cleanPrevGame();
			pauseOptions.setVisibility(View.INVISIBLE);
			AppObjects.getInstance().getSanelaneActivity().gotoHomeScreen();
		}
	}

	/**
	 * The ad views are only hidden; they stay in the layout.
	 */
	public void removeAds() {

		if (pauseAdView != null) {
			pauseAdView.setVisibility(View.INVISIBLE);
		}

		if (gameOverAdContainerView != null) {
			gameOverAdContainerView
					.setVisibility(View.INVISIBLE);
		}
	}
    
	@Override
    public void onReceiveAd(Ad ad) {

          // Pause ads always pass this check because the flag is clear. A game-over ad passes only
          // while a timer is held, and a held timer is then cancelled so its fallback to home does
          // not fire over the ad being shown.
          if (!fromGameOverAdContainerView || adTimer != null) {

              if (fromGameOverAdContainerView && adTimer != null) {
                    adTimer.cancel();

              }

              if (fromGameOverAdContainerView) {

                    // Bringing the container to the front puts it above the GL view and pause menu
                    // before it becomes visible.
                    layout.bringChildToFront(gameOverAdContainerView);

                    gameOverAdContainerView.setVisibility(View.VISIBLE);

              }

              if (SaneLaneActivity.shouldDisplayAds()) {

              }

          }

    }

	@Override
    public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode arg1) {

          // A failed game-over request takes the timer's exit at once instead of waiting out the
          // 10 seconds; a failed pause ad changes nothing.
          if (!fromGameOverAdContainerView || adTimer != null) {

              if (fromGameOverAdContainerView && adTimer != null) {

                    adTimer.cancel();

              }

              if (fromGameOverAdContainerView) {
                    fromGameOverAdContainerView = false;

                    pauseButton.setEnabled(true);

                    gameOverAdContainerView
                                .setVisibility(View.INVISIBLE);

                    MusicManager.getInstance().startMenuMusic();

                    AppObjects.getInstance().getSanelaneActivity().gotoHomeScreen();

              }

          }

    }

	@Override
    public void onDismissScreen(Ad ad) {
	}

	@Override
    public void onLeaveApplication(Ad ad) {

          // When the user leaves through the game-over ad, the flag is cleared, the container
          // hidden and menu music started, but no navigation happens here.
          if (fromGameOverAdContainerView) {
              fromGameOverAdContainerView = false;

              gameOverAdContainerView
                        .setVisibility(View.INVISIBLE);

              MusicManager.getInstance().startMenuMusic();

          }

    }

	@Override
    public void onPresentScreen(Ad ad) {
	}
}
