/*
 * Builds and runs the game's main menu as one lazily created instance. The menu has four tabs
 * (cars, maps, shop, ranks), a bottom row of play, rate, web page, sound and help buttons, an ad
 * strip, and full-screen help and loading overlays. getInstance first fills the per-car stat table
 * and then builds every view once. The static carIndex and locationIndex choose what the tabs
 * show, and they are saved through the activity each time they change. Unlock rules compare the
 * star total from Play with fixed thresholds, while the last two cars and ad removal are bought
 * through in-app billing, and an inner observer applies each completed purchase and refreshes the
 * screen. OpenFeint score lists fill five rank rows and, with the best score, are passed to native
 * code; prepareToDisplay refreshes tab choice, ads, stars and score whenever the menu is shown
 * again.
 */
package com.dalrerio.sanelane;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.openfeint.api.OpenFeint;
import com.openfeint.api.resource.Score;
import com.openfeint.api.ui.Dashboard;
import com.sec.android.ad.AdHubView;

import java.util.List;
import java.util.Vector;

/**
 * One instance holds all menu state and is reached through getInstance. It is registered as the
 * banner's AdListener only when ads are displayed at build time.
 */
public class Home implements AdListener
{
	public samsungInApp _plasma;
	
	/**
	 * Star total used by every unlock check and by the header counter: the three stored counts in
	 * Play.flagsTaken plus stars bought in the shop. Example: 4, 6 and 2 earned plus 8 bought
	 * gives 20, which unlocks car index 4 (needs 16) and map index 1 (needs 10) but not map index
	 * 2 (needs 25).
	 */
	private static int totalFlags()
	{
		return (Play.flagsTaken[0] + Play.flagsTaken[1] + Play.flagsTaken[2] + Play.boughtFlags);
	}
	
	/**
	 * ARGB values with full alpha; the yellow one is used for the header score, the star count and
	 * the lock count.
	 */
	public static final int MY_WHITE_COLOR = 0xFFFFFFFF;
	public static final int MY_YELLOW_COLOR = 0xFFF5E100;

	/**
	 * Set by getInstance and cleared by cleanup, so the next getInstance call builds a fresh
	 * screen.
	 */
	private static Home homeInstance;
	/**
	 * Becomes true only after setHomeScreen has finished building the first instance.
	 */
	public static boolean isInitialized = false;
	
	public static final boolean isAdhubSupported = false;
	
	/**
	 * Set to true by the purchase observer when the ad-removal product is bought, and saved
	 * through the activity.
	 */
	public static boolean removeAds = false;
	/**
	 * Purchase flags: car1 unlocks car index 10 and car2 unlocks car index 11. These two cars
	 * ignore star thresholds.
	 */
	public static boolean car1 = false;
	public static boolean car2 = false;
	
	public static final boolean isAmazonMarket = false;
	public static final boolean isSamsungMarket =false;
	public static final boolean isOtherMarket = false;
	
	public static final String samsungAdCode = "YOUR_SAMSUNG_AD_CODE";
	
	/**
	 * Number of friend pairs written by the last displayScores call with results; it is reset to
	 * zero at the start of every call.
	 */
	public int numFriendsScore = 0;
	/**
	 * Alternating name and score strings, so the 10 slots hold at most five pairs, matching the
	 * five rows displayScores fills.
	 */
	public String[] friendsScoresList = new String[10];
	
	/**
	 * Root view of the whole menu, handed out through getLayout; children added later are drawn
	 * above earlier ones.
	 */
	public RelativeLayout layout;
	private RelativeLayout coinView;
	private RelativeLayout carsView;
	private RelativeLayout locationsView;
	private RelativeLayout statsView;
	private AdView adView;
	private AdHubView adhubView;
	private RelativeLayout adViewContainer;
	private RelativeLayout adhubViewContainer;
	private TextView topScoreValue;
	
	/**
	 * Its visibility also acts as a state flag: while it is hidden, scores have been requested.
	 * submitOpenFeintScore and prepareToDisplay test it.
	 */
	private Button enableFriendsScoreButton = null;

	private Button chooseCar;
	private Button chooseLocation;
	private Button chooseCoin;
	private Button chooseStats;
	
	/**
	 * Full-screen overlay that the help button brings to the front and its close strip hides
	 * again.
	 */
	public RelativeLayout helpPage;
	
	/**
	 * Set when play is pressed. prepareToDisplay reads it to reopen the ranks tab on return.
	 */
	public boolean fromGameView = false;
	/**
	 * Read by prepareToDisplay to reopen the shop tab; setHomeScreen resets it to false.
	 */
	public boolean fromRemoveButton = false;
	
	/**
	 * Created only if ads are displayed at build time; otherwise it stays null.
	 */
	public Button removeAdsButton = null;

	/**
	 * Current map (0 to 2) and car (0 to 11). Both are static so the values live beyond one
	 * instance, and each change is saved through the activity.
	 */
	public static int locationIndex;
	public static int carIndex;
	
	private Vector<ImageView> locationImagesArray;
	private Vector<ImageView> carsImagesArray;
	
	private ImageView engineValueBar;
	private ImageView bodyValueBar;
	private ImageView addOnValueBar;
	
	private TextView totalStarsCount;

	private Vector<TextView> rankLabels;
	private Vector<TextView> nameLabels;
	
	private ImageView lockImage;
	private TextView lockMessage;
	private ImageView itemUnlockMessage;
	
	/**
	 * Stars needed for each map index. Map 0 needs none, so the step-back loop in
	 * lockStatusOKBeforeAction always ends there at the latest.
	 */
	int[] locationUnlockCount =
		{
			0, 10, 25
		};
	/**
	 * Stars needed for each car index. Indices 10 and 11 are always decided by the car1 and car2
	 * purchase flags, so their entries never decide a lock.
	 */
	int[] carUnlockCount = { 0, 3, 7, 10, 16, 21, 25, 30, 35, 45, 61, 61 };

	private Vector<TextView> scoreLabels;
	private TextView openfeintStatusMessage;


	/**
	 * Restored from the activity while the screen is built, and flipped and saved again by
	 * toggleSound.
	 */
	public static boolean isMuteMode;

	private Button soundButton;
	private Button getNow;

	/**
	 * Created on the first buyItem call, together with the observer that is registered for
	 * purchase results.
	 */
	private BillingService mBillingService;
	public DungeonsPurchaseObserver mDungeonsPurchaseObserver;

	public BillingService getmBillingService() {
		return mBillingService;
	}

	public Button playButton;

	public RelativeLayout loadingPage;
	
	// Return instance of my class
	public static synchronized Home getInstance()
	{
		if (homeInstance == null)
		{
			homeInstance = new Home();
			homeInstance.setHomeScreen();
			
			isInitialized = true;
		}
		return homeInstance;
	}
	
	/**
	 * Private, so getInstance is the only way to create the screen.
	 */
	private Home()
	{
		// Per car: engine, body and add-on bar fractions
		double[][] carPropsArray =
		{
			{
				0.5, 0.5, 0.00
			}
			,
			{
				0.6, 0.4, 0.05
			}
			,
			{
				0.65, 0.45, 0.10
			}
			,
			{
				0.65, 0.5, 0.15
			}
			,
			{
				0.60, 0.5, 0.20
			}
			,
			{
				0.70, 0.5, 0.30
			}
			,
			{
				0.75, 0.45, 0.40
			}
			,
			{
				0.75, 0.60, 0.50
			}
			,
			{
				0.80, 0.75, 0.60
			}
			,
			{
				0.80, 0.80, 0.70
			}
			,
			{
				1.00, 0.80, 0.95
			}
			,
			{
				0.80, 1.00, 0.95
			},
		};

		// Row i belongs to car index i. Each value is a fraction of the 155-unit full bar width
		// that setCarProperties applies.
		carProperties = carPropsArray;
	}

	/**
	 * Builds the full view tree once. The order of addView calls sets the drawing order, so the
	 * help page and then the loading page are added last to cover everything. The final steps
	 * apply lock info and car stats for the restored indices, then show the loading page on top.
	 */
	private void setHomeScreen()
	{
		Activity context = AppObjects.getInstance().getSanelaneActivity();

		layout = new RelativeLayout(context);
		layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

		Resources res = context.getResources();

		ImageView backGrdImage = AppObjects.createImageView(320, 640, 0, 0, R.drawable.background);
		layout.addView(backGrdImage);

		// Billing starts as null so buyItem creates the service and registers the observer on the
		// first purchase.
		_plasma = null;
		mBillingService = null;
		
		/* 
		 * Setting font
		 */
		Typeface font = Typeface.createFromAsset(context.getAssets(), "SF Speedwaystar.mp3");

		DisplayMetrics metrics = new DisplayMetrics();
		AppObjects.getInstance().getSanelaneActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

		/* 
		 * Scale UI elements according to screen size
		 */

		float window_width = metrics.widthPixels;
		float window_height = metrics.heightPixels;

		// Text scales by the smaller of the width and height ratios against a 320 by 480 layout in
		// scaled-density units. Example: a 480 by 800 screen with scaled density 1.5 gives 480/480
		// = 1.0 and 800/720 = 1.11, so 1.0 is used and 16 stays 16 dip.
		double fontsizeratio = window_width / (320.0 * metrics.scaledDensity);
		double fontsizeratioY = window_height / (480.0 * metrics.scaledDensity);

		if (fontsizeratioY < fontsizeratio)
			fontsizeratio = fontsizeratioY;
		
		// Static texts
		/*
		 * Most Top Bar
		 */
		topScoreValue = AppObjects.createText(10, 30, 0.1875, 0.12083333333333333, "0");
		topScoreValue.setTextColor(MY_YELLOW_COLOR);
		topScoreValue.setTypeface(font);
		topScoreValue.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) (16 * fontsizeratio));
		topScoreValue.setGravity(Gravity.LEFT);
		layout.addView(topScoreValue);

		/*
		 * Most Top Bar
		 */
		totalStarsCount = AppObjects.createText(100, 20, 0.921875, 0.12083333333333333, "0");
		totalStarsCount.setTextColor(MY_YELLOW_COLOR);
		totalStarsCount.setTypeface(font);
		totalStarsCount.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) (16 * fontsizeratio));
		totalStarsCount.setGravity(Gravity.LEFT);
		layout.addView(totalStarsCount);

		/*
		 * Get Now Button
		 */
		getNow = AppObjects.createButton(60, 30, 0.40625, 0.53125, R.drawable.get_now_button);
		getNow.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				try
				{
					MusicManager.getInstance().playButtonsSound();
					getInstance().buyItem(5);
				}
				catch (Exception e)
				{
					System.err.println("Error in click");
				}
			}
		});
		layout.addView(getNow);
		getNow.setVisibility(View.INVISIBLE);

		/*
		 * Lock
		 */
		lockImage = AppObjects.createImageView(60, 30, 0.40625, 0.23958333333333334, R.drawable.lock);
		layout.addView(lockImage);
		lockImage.setVisibility(View.INVISIBLE);

		/*
		 * Lock Amount
		 */
		lockMessage = AppObjects.createText(40, 20, 0.21875, 0.5208333333333334, "0");
		lockMessage.setTextColor(MY_YELLOW_COLOR);
		lockMessage.setTypeface(font);
		lockMessage.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) (18 * fontsizeratio));
		lockMessage.setGravity(Gravity.RIGHT);
		layout.addView(lockMessage);
		lockMessage.setVisibility(View.INVISIBLE);

		/*
		 * unlock message
		 */
		itemUnlockMessage = AppObjects.createImageView(125, 17, 0.328125, 0.53125, R.drawable.unlock_message_car);
		layout.addView(itemUnlockMessage);
		itemUnlockMessage.setVisibility(View.INVISIBLE);
		/*
		 * chooseCar
		 */
		chooseCar = AppObjects.createButton(80, 50, 0, 0.17708333333333334, R.drawable.cars_actv_button);
		chooseCar.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				try
				{
					MusicManager.getInstance().playButtonsSound();
					buttonClicked(0);
				}
				catch (Exception e)
				{
					System.err.println("Error in click");
				}
			}
		});
		layout.addView(chooseCar);
		/*
		 * chooseLocation
		 */
		chooseLocation = AppObjects.createButton(80, 25, 0.25, 0.17708333333333334, R.drawable.maps_inactv_button);
		chooseLocation.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				try
				{
					MusicManager.getInstance().playButtonsSound();
					buttonClicked(1);
				}
				catch (Exception e)
				{
					System.err.println("Error in click");
				}
			}
		});
		layout.addView(chooseLocation);
		
		/*
		 * chooseCoin
		 */
		chooseCoin = AppObjects.createButton(80, 25, 0.5, 0.17708333333333334, R.drawable.shops_inactv_button);
		chooseCoin.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				try
				{
					MusicManager.getInstance().playButtonsSound();
					buttonClicked(2);
				}
				catch (Exception e)
				{
					System.err.println("Error in click");
				}
			}
		});
		layout.addView(chooseCoin);
		
		/*
		 * chooseStats
		 */
		chooseStats = AppObjects.createButton(80, 25, 0.75, 0.17708333333333334, R.drawable.ranks_inactv_button);
		chooseStats.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				try
				{
					MusicManager.getInstance().playButtonsSound();
					buttonClicked(3);
				}
				catch (Exception e)
				{
					System.err.println("Error in click");
				}
			}
		});
		layout.addView(chooseStats);

		/*
		 * Cars View
		 */
		carsView = AppObjects.createRelativeLayout(310, 220, 0.015625, 0.3125, Color.WHITE);
		layout.addView(carsView);
		carsView.setVisibility(View.VISIBLE);

		carsImagesArray = new Vector<ImageView>();

		// Looks up drawables car_1 to car_12 by field name through reflection. If a field is
		// missing, idx stays 0, the stack trace is printed and the image is still created, so the
		// vector always has 12 entries that line up with carIndex.
		for (int i = 0; i < 12; i++)
		{
			int idx = 0;
			try
			{
				idx = R.drawable.class.getDeclaredField("car_" + (i + 1)).getInt(null);
			}
			catch (IllegalArgumentException e1)
			{
				e1.printStackTrace();
			}
			catch (IllegalAccessException e1)
			{
				e1.printStackTrace();
			}
			catch (NoSuchFieldException e1)
			{
				e1.printStackTrace();
			}

			ImageView img = AppObjects.createImageView(240, 100, 0.10625, 0, idx);
			img.setVisibility(View.INVISIBLE);
			carsView.addView(img);
			carsImagesArray.add(i, img);
		}

		// Exactly one car image is visible at a time; carIndex must already be within 0 to 11
		// here.
		carsImagesArray.get(carIndex).setVisibility(View.VISIBLE);

		// Argument 0 steps to the previous car and 1 to the next; changeCar wraps around both
		// ends.
		Button carsLeftButton = AppObjects.createButton(50, 50
				, 0.028125, 0.14583333333333334, R.drawable.previous_button);
		carsLeftButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				try
				{
					MusicManager.getInstance().playButtonsSound();
					changeCar(0);
				}
				catch (Exception e)
				{
					System.err.println("Error in click");
				}
			}
		});
		carsView.addView(carsLeftButton);

		ImageView engine = AppObjects.createImageView(210, 20
				, 0.15625, 0.2916666666666667, R.drawable.engine_text);
		engine.setVisibility(View.VISIBLE);
		carsView.addView(engine);

		ImageView body = AppObjects.createImageView(210, 20
				, 0.15625, 0.3541666666666667, R.drawable.body_text);
		carsView.addView(body);

		ImageView addOn = AppObjects.createImageView(210, 20
				, 0.15625, 0.4166666666666667, R.drawable.add_on_text);
		carsView.addView(addOn);

		// These starting widths are replaced by setCarProperties at the end of setHomeScreen and
		// on every car change.
		engineValueBar = AppObjects.createImageView(170, 20
				, 0.3125, 0.2916666666666667, R.drawable.yellow_strip);
		carsView.addView(engineValueBar);

		bodyValueBar = AppObjects.createImageView(170, 20
				, 0.3125, 0.3541666666666667, R.drawable.yellow_strip);
		carsView.addView(bodyValueBar);

		addOnValueBar = AppObjects.createImageView(170, 20
				, 0.3125, 0.4166666666666667, R.drawable.yellow_strip);
		carsView.addView(addOnValueBar);

		Button carsRightButton = AppObjects.createButton(50, 50
				, 0.78125, 0.14583333333333334, R.drawable.next_button);
		carsRightButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				try
				{
					MusicManager.getInstance().playButtonsSound();
					changeCar(1);
				}
				catch (Exception e)
				{
					System.err.println("Error in click");
				}
			}
		});
		carsView.addView(carsRightButton);

		/*
		 * Map View
		 */
		locationsView = AppObjects.createRelativeLayout(310, 215
				, 0.015625, 0.3020833333333333, Color.WHITE);
		layout.addView(locationsView);
		locationsView.setVisibility(View.INVISIBLE);

		Button locationsLeftButton = AppObjects.createButton(50, 50
				, 0.028125, 0.15625, R.drawable.previous_button);
		locationsLeftButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				try
				{
					MusicManager.getInstance().playButtonsSound();
					changeLocation(0);
				}
				catch (Exception e)
				{
					System.err.println("Error in click");
				}
			}
		});
		locationsView.addView(locationsLeftButton);

		locationImagesArray = new Vector<ImageView>();

		// Map images are stored in index order, so entry i of locationImagesArray always shows map
		// i.
		for (int i = 0; i < 3; i++)
		{
			int image_map = 0;
			switch (i)
			{
				case 0:
				image_map = R.drawable.map0;
				break;
				case 1:
				image_map = R.drawable.map1;
				break;
				case 2:
				image_map = R.drawable.map2;
				break;
			}

			ImageView img = AppObjects.createImageView(150, 199
					, 0.25, 0.010416666666666666, image_map);
			img.setVisibility(View.INVISIBLE);
			locationsView.addView(img);
			locationImagesArray.add(i, img);
		}

		/*
		 * Default start map
		 */
		locationImagesArray.get(locationIndex).setVisibility(View.VISIBLE);
		Button locationsRightButton = AppObjects.createButton(50, 50
				, 0.78125, 0.15625, R.drawable.next_button);
		locationsRightButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				try
				{
					MusicManager.getInstance().playButtonsSound();
					changeLocation(1);
				}
				catch (Exception e)
				{
					System.err.println("Error in click");
				}
			}
		});
		locationsView.addView(locationsRightButton);

		/*
		 * Coin View
		 */
		coinView = AppObjects.createRelativeLayout(310, 215
				, 0.015625, 0.3229166666666667, Color.WHITE);
		layout.addView(coinView);
		coinView.setVisibility(View.INVISIBLE);

		// Shop buttons call buyItem with 1, 2 and 3 for the 3, 8 and 15 star packs.
		Button buy3Stars = AppObjects.createButton(160, 30
				, 0.25, 0, R.drawable.a3_stars);
		buy3Stars.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				try
				{
					MusicManager.getInstance().playButtonsSound();
					buyItem(1);
				}
				catch (Exception e)
				{
					System.err.println("Error in click");
				}
			}
		});
		coinView.addView(buy3Stars);

		Button buy8Stars = AppObjects.createButton(160, 30
				, 0.25, 0.10416666666666667, R.drawable.a8_stars);
		buy8Stars.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				try
				{
					MusicManager.getInstance().playButtonsSound();
					buyItem(2);
				}
				catch (Exception e)
				{
					System.err.println("Error in click");
				}
			}
		});
		coinView.addView(buy8Stars);

		Button buy15Stars = AppObjects.createButton(160, 30
				, 0.25, 0.20833333333333334, R.drawable.a15_stars);
		buy15Stars.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				try
				{
					MusicManager.getInstance().playButtonsSound();
					buyItem(3);
				}
				catch (Exception e)
				{
					System.err.println("Error in click");
				}
			}
		});
		coinView.addView(buy15Stars);

		// The remove-ads button only exists when ads are displayed at build time.
		if(SaneLaneActivity.shouldDisplayAds())
		{
			removeAdsButton = AppObjects.createButton(160, 30
					, 0.25, 0.3125, R.drawable.remove_ads);
			removeAdsButton.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					try
					{
						MusicManager.getInstance().playButtonsSound();
						buyItem(4);
					}
					catch (Exception e)
					{
						System.err.println("Error in click");
					}
				}
			});
			coinView.addView(removeAdsButton);
		}

		/*
		 * Stat View
		 */
		statsView = AppObjects.createRelativeLayout(310, 215
				, 0.015625, 0.3020833333333333, Color.WHITE);
		layout.addView(statsView);
		statsView.setVisibility(View.INVISIBLE);

		// Offline data is loaded before the OpenFeint dashboard opens.
		Button ofButton = AppObjects.createButton(35, 30
				, 0.44375, 0, R.drawable.openfient);
		ofButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				try
				{
					MusicManager.getInstance().playButtonsSound();
					OpenFeintUtil.getInstance().loadOfflineData();
					Dashboard.open();
				}
				catch (Exception e)
				{
					System.err.println("Error in click");
				}
			}
		});
		statsView.addView(ofButton);

		/*
		 * Enable OpenFeint Button
		 */
		enableFriendsScoreButton = AppObjects.createButton(80, 30
				, 0.375, 0.19791666666666666, R.drawable.enable_button);
		enableFriendsScoreButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				try
				{
					MusicManager.getInstance().playButtonsSound();
					if (!OpenFeintUtil.getInstance().loadScoreData())
						openfeintStatusMessage.setText("Unable to Fetch Scores ...");
					else
						openfeintStatusMessage.setText("Fetching Scores ...");

					enableFriendsScoreButton.setVisibility(View.INVISIBLE);
					openfeintStatusMessage.setVisibility(View.VISIBLE);
				}
				catch (Exception e)
				{
					System.err.println("Error in click");
				}
			}
		});
		statsView.addView(enableFriendsScoreButton);

		// Shares the area of the enable button; the two are shown one at a time by setupScores,
		// the enable click and displayScores.
		openfeintStatusMessage = AppObjects.createText(250, 20, 0.1875
				, 0.20833333333333334, "0");
		openfeintStatusMessage.setTextColor(Color.WHITE);
		openfeintStatusMessage.setTypeface(font);
		openfeintStatusMessage.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) (16 * fontsizeratio));

		openfeintStatusMessage.setText("Fetching Scores ....");
		openfeintStatusMessage.setVisibility(View.INVISIBLE);
		statsView.addView(openfeintStatusMessage);

		rankLabels = new Vector<TextView>();
		nameLabels = new Vector<TextView>();
		scoreLabels = new Vector<TextView>();

		// Five rows of rank, name and score labels, spaced 35 units apart from y=50 on the 480
		// grid. For example, row 4 sits at 190/480. displayScores fills at most these five rows.
		for (int i = 0; i < 5; i++)
		{
			TextView rank = AppObjects.createText(20, 25
					, 0.09375, (50.0 + (i * 35)) / 480, "0");
			rank.setTextColor(Color.WHITE);
			rank.setTypeface(font);
			rank.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) (16 * fontsizeratio));
			rank.setVisibility(View.INVISIBLE);
			statsView.addView(rank);
			rankLabels.add(rank);

			TextView name = AppObjects.createText(170, 25, 0.15625
					, (50.0 + (i * 35)) / 480, "0");
			name.setTextColor(Color.WHITE);
			name.setTypeface(font);
			name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) (16 * fontsizeratio));
			name.setVisibility(View.INVISIBLE);
			statsView.addView(name);
			nameLabels.add(name);

			TextView score = AppObjects.createText(100, 25
					, 0.71875, (50.0 + (i * 35)) / 480, "0");
			score.setTextColor(Color.WHITE);
			score.setTypeface(font);
			score.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) (16 * fontsizeratio));
			score.setVisibility(View.INVISIBLE);
			statsView.addView(score);
			scoreLabels.add(score);

		}
	
		// Opens the game's store listing by package name through an ACTION_VIEW intent.
		Button rateButton = AppObjects.createButton(50, 27, 0.13125, 0.8125, R.drawable.rate_button);
		rateButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				try
				{
					MusicManager.getInstance().playButtonsSound();
					SaneLaneActivity mContext = AppObjects.getInstance().getSanelaneActivity();
					String APP_PNAME = "com.dalrerio.sanelane"; // Package Name
					mContext
						.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
								+ APP_PNAME)));
				}
				catch (Exception e)
				{
					System.err.println("Error in click");
				}
			}
		});
		layout.addView(rateButton);

		// Opens a fixed web page through an ACTION_VIEW intent.
		Button fbButton = AppObjects.createButton(50, 27, 0, 0.8125, R.drawable.facebooklike);
		fbButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				try
				{
					MusicManager.getInstance().playButtonsSound();
					String url = "http://www.facebook.com/pages/example-page/000000000000000";
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(url));
					AppObjects.getInstance().getSanelaneActivity().startActivity(i);
				}
				catch (Exception e)
				{
					System.err.println("Error in click");
				}
			}
		});
		layout.addView(fbButton);

		// Does nothing until the game surface reports gameLoaded. A locked car or map stops the
		// action and shows the lock dialog instead of starting play.
		playButton = AppObjects.createButton(90, 40, 0.359375, 0.8020833333333334, R.drawable.play_button);
		playButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				try
				{
					if (DemoGLSurfaceView.gameLoaded)
					{
						MusicManager.getInstance().playButtonsSound();
						if (!lockStatusOKBeforeAction()) { return; }
						// Marks the trip to the game so prepareToDisplay can open the ranks tab
						// when the menu returns.
						fromGameView = true;
						if(SaneLaneActivity.shouldDisplayAds() && adhubView != null)
						{
							adhubView.stopAd();
						}
					
						AppObjects.getInstance().getSanelaneActivity().gotoPlayScreen();
					}
				}
				catch (Exception e)
				{
					System.err.println("Error in click");
				}
			}
		});
		layout.addView(playButton);

		soundButton = AppObjects.createButton(50, 27, 0.71875, 0.8125, R.drawable.speaker_off);
		soundButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				try
				{
					toggleSound();
				}
				catch (Exception e)
				{
					System.err.println("Error in click");
				}
			}
		});
		// The saved mute state chooses the first speaker image; after that, toggleSound keeps the
		// image and the setting in step.
		isMuteMode = AppObjects.getInstance().getSanelaneActivity().getMuteInfo();
		if (isMuteMode)
		{
			soundButton.setBackgroundDrawable(res.getDrawable(R.drawable.speaker_off));
		}
		else
		{
			soundButton.setBackgroundDrawable(res.getDrawable(R.drawable.speaker_on));
		}
		layout.addView(soundButton);

		Button helpButton = AppObjects.createButton(50, 27, 0.84375, 0.8125, R.drawable.help);
		helpButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				try
				{
					MusicManager.getInstance().playButtonsSound();
					// The help page is brought to the front because it was added before the ad
					// strip and the loading page, which would otherwise draw over it.
					helpPage.setVisibility(View.VISIBLE);
					layout.bringChildToFront(helpPage);
				}
				catch (Exception e)
				{
					System.err.println("Error in click");
				}
			}
		});
		layout.addView(helpButton);

		helpPage = AppObjects.createRelativeLayout(320, 480, 0, 0, R.drawable.help_page);
		layout.addView(helpPage);
		// Returning true consumes every touch on the overlay, so buttons underneath cannot be
		// pressed while help is shown.
		helpPage.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1)
			{
				return true;
			}
		});

		helpPage.setVisibility(View.INVISIBLE);

		// An empty, invisible text button across the top strip of the help image; a tap there
		// closes the overlay.
		Button closeHelpButton = AppObjects.createTextButton(300, 50, 0.03125, 0.010416666666666666, "");
		closeHelpButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				try
				{
					MusicManager.getInstance().playButtonsSound();
					helpPage.setVisibility(View.INVISIBLE);
				}
				catch (Exception e)
				{
					System.err.println("Error in click");
				}
			}
		});
		helpPage.addView(closeHelpButton);

		// When ads are displayed, a strip at the bottom holds the banner and this class receives
		// its callbacks.
		if(SaneLaneActivity.shouldDisplayAds())
		{
			// Making ad space
			adViewContainer = AppObjects.createRelativeLayout(320, 57, 0, 0.8791666666666667, Color.WHITE);
			layout.addView(adViewContainer);
			adView = AppObjects.getInstance().createAdView(0, 0);
	
			adView.setAdListener(this);
			adViewContainer.addView(adView);
		}
		else
		{
			adjustAdSpace();
		}
		
		// Each call first hides all lock widgets. The car call comes last, so the lock state of
		// the visible cars tab is what stays on screen.
		checkAndSetLockInfo(0);
		checkAndSetLockInfo(1);
		setCarProperties();
		
		fromRemoveButton = false;
		fromGameView = false;
		// Added last and brought to front so it covers the whole menu. Its touch handler consumes
		// input while it is visible.
		loadingPage = AppObjects.createRelativeLayout(320, 480, 0, 0, R.drawable.loading);
		layout.addView(loadingPage);
		loadingPage.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1)
			{
				return true;
			}
		});
		loadingPage.setVisibility(View.VISIBLE);
		layout.bringChildToFront(loadingPage);
	}

	/**
	 * Starts a billing purchase for one menu item: 1, 2 and 3 are star packs, 4 removes ads, and 5
	 * is the locked car being viewed. Any other value only makes sure billing exists. Requests are
	 * sent only when checkBillingSupported returns true, and the result arrives later through
	 * DungeonsPurchaseObserver.
	 */
	protected void buyItem(int item)
	{
		// Lazy setup happens once per instance; the observer is registered with ResponseHandler at
		// the same time as the service is created.
		if (mBillingService == null)
		{
			mBillingService = new BillingService();
			mBillingService.setContext(AppObjects.getInstance().getSanelaneActivity());
			mDungeonsPurchaseObserver = new DungeonsPurchaseObserver(AppObjects.getInstance()
				.getSanelaneActivity().getHandler());
			ResponseHandler.register(mDungeonsPurchaseObserver);
		}

		switch (item)
		{
			case 1:
			try
			{
				if (getInstance().getmBillingService().checkBillingSupported())
				{
					getInstance().getmBillingService().requestPurchase(
						"sanelane.3stars", "sanelane.3stars");
				}
			}
			catch (Exception e)
			{
				System.err.println("Error in click");
			}
			break;
			case 2:
			try
			{
				if (getInstance().getmBillingService().checkBillingSupported())
				{
					getInstance().getmBillingService().requestPurchase("sanelane.8stars", "sanelane.8stars");
				}
			}
			catch (Exception e)
			{
				System.err.println("Error in click");
			}
			break;
			case 3:
			try
			{
				if (getInstance().getmBillingService().checkBillingSupported())
				{
					getInstance().getmBillingService().requestPurchase("sanelane.15stars", "sanelane.15stars");
				}
			}
			catch (Exception e)
			{
				System.err.println("Error in click");
			}
			break;
			case 4:
			try
			{
				if (getInstance().getmBillingService().checkBillingSupported())
				{
					getInstance().getmBillingService().requestPurchase("sanelane.removeads", "sanelane.removeads");
				}
			}
			catch (Exception e)
			{
				System.err.println("Error in click");
			}
			break;
			// The "get now" button is shown only for cars 10 and 11, so car index 10 maps to car1
			// and every other index here maps to car2.
			case 5:
			if (carIndex == 10)
			{
				try
				{
					if (getInstance().getmBillingService().checkBillingSupported())
					{
						getInstance().getmBillingService().requestPurchase("sanelane.car1", "sanelane.car1");
					}
				}
				catch (Exception e)
				{
					System.err.println("Error in click");
				}
			}
			else
			{
				try
				{
					if (getInstance().getmBillingService().checkBillingSupported())
					{
						getInstance().getmBillingService().requestPurchase("sanelane.car2", "sanelane.car2");
					}
				}
				catch (Exception e)
				{
					System.err.println("Error in click");
				}
			}
			break;
		}
	}

	/**
	 * Flips the mute flag, swaps the speaker image, saves the flag through the activity and then
	 * tells MusicManager to apply it, in that order so MusicManager sees the saved value.
	 */
	protected void toggleSound()
	{
		Resources res = AppObjects.getInstance().getSanelaneActivity().getResources();

		isMuteMode = !isMuteMode;
		if (isMuteMode)
		{
			soundButton.setBackgroundDrawable(res.getDrawable(R.drawable.speaker_off));
		}
		else
		{
			soundButton.setBackgroundDrawable(res.getDrawable(R.drawable.speaker_on));
		}
		AppObjects.getInstance().getSanelaneActivity().setMuteInfo(isMuteMode);
		MusicManager.getInstance().setSoundsStatus();	
	}

	/**
	 * Moves the map selection one step forward (how == 1) or back, wrapping around. Locked maps
	 * can still be browsed; only leaving the tab or playing is blocked by
	 * lockStatusOKBeforeAction.
	 */
	protected void changeLocation(int how)
	{
		for (int i = 0; i < 3; i++)
		{
			locationImagesArray.get(i).setVisibility(View.INVISIBLE);
		}

		int locationTemp = locationIndex;

		// Adding 2 and taking the remainder mod 3 steps back without going negative. Example:
		// index 0 gives (0 + 2) % 3 = 2, and index 2 forward gives 3 % 3 = 0.
		if (how == 1)
			locationTemp++;
		else
			locationTemp += 2;

		locationIndex = locationTemp % 3;

		checkAndSetLockInfo(0);
		saveLocationIndex();
		
		locationImagesArray.get(locationIndex).setVisibility(View.VISIBLE);
	}

	private void saveLocationIndex()
	{
		AppObjects.getInstance().getSanelaneActivity().setLocationIndex();
	}
	
	private void saveCarIndex()
	{
		AppObjects.getInstance().getSanelaneActivity().setCarIndex();
	}

	/**
	 * Marks one tab as active: 1 = cars, 2 = maps, 3 = shop, 4 = ranks. The active tab gets its
	 * active image and a 50-unit height, the others 25. Values outside 1 to 4 change nothing.
	 */
	private void setButtonImages(int toWhere)
	{
		Resources res = AppObjects.getInstance().getSanelaneActivity().getResources();
		
		switch (toWhere)
		{
			case 1:
			chooseCar.setBackgroundDrawable(res.getDrawable(R.drawable.cars_actv_button));
			chooseLocation.setBackgroundDrawable(res.getDrawable(R.drawable.maps_inactv_button));
			chooseCoin.setBackgroundDrawable(res.getDrawable(R.drawable.shops_inactv_button));
			chooseStats.setBackgroundDrawable(res.getDrawable(R.drawable.ranks_inactv_button));
			AppObjects.setNewLayout(chooseCar, 80, 50, 0, 0.17708333333333334);
			AppObjects.setNewLayout(chooseLocation, 80, 25, 0.25, 0.17708333333333334);
			AppObjects.setNewLayout(chooseCoin, 80, 25, 0.5, 0.17708333333333334);
			AppObjects.setNewLayout(chooseStats, 80, 25, 0.75, 0.17708333333333334);
			break;
			case 2:
			chooseCar.setBackgroundDrawable(res.getDrawable(R.drawable.cars_inactv_button));
			chooseLocation.setBackgroundDrawable(res.getDrawable(R.drawable.maps_actv_button));
			chooseCoin.setBackgroundDrawable(res.getDrawable(R.drawable.shops_inactv_button));
			chooseStats.setBackgroundDrawable(res.getDrawable(R.drawable.ranks_inactv_button));
			AppObjects.setNewLayout(chooseCar, 80, 25, 0, 0.17708333333333334);
			AppObjects.setNewLayout(chooseLocation, 80, 50, 0.25, 0.17708333333333334);
			AppObjects.setNewLayout(chooseCoin, 80, 25, 0.5, 0.17708333333333334);
			AppObjects.setNewLayout(chooseStats, 80, 25, 0.75, 0.17708333333333334);
			break;
			case 3:
				chooseCar.setBackgroundDrawable(res.getDrawable(R.drawable.cars_inactv_button));
				chooseLocation.setBackgroundDrawable(res.getDrawable(R.drawable.maps_inactv_button));
				chooseCoin.setBackgroundDrawable(res.getDrawable(R.drawable.shops_actv_button));
				chooseStats.setBackgroundDrawable(res.getDrawable(R.drawable.ranks_inactv_button));
				AppObjects.setNewLayout(chooseCar, 80, 25, 0, 0.17708333333333334);
				AppObjects.setNewLayout(chooseLocation, 80, 25, 0.25, 0.17708333333333334);
				AppObjects.setNewLayout(chooseCoin, 80, 50, 0.5, 0.17708333333333334);
				AppObjects.setNewLayout(chooseStats, 80, 25, 0.75, 0.17708333333333334);
			break;
			case 4:
				chooseCar.setBackgroundDrawable(res.getDrawable(R.drawable.cars_inactv_button));
				chooseLocation.setBackgroundDrawable(res.getDrawable(R.drawable.maps_inactv_button));
				chooseCoin.setBackgroundDrawable(res.getDrawable(R.drawable.shops_inactv_button));
				chooseStats.setBackgroundDrawable(res.getDrawable(R.drawable.ranks_actv_button));
				AppObjects.setNewLayout(chooseCar, 80, 25, 0, 0.17708333333333334);
				AppObjects.setNewLayout(chooseLocation, 80, 25, 0.25, 0.17708333333333334);
				AppObjects.setNewLayout(chooseCoin, 80, 25, 0.5, 0.17708333333333334);
				AppObjects.setNewLayout(chooseStats, 80, 50, 0.75, 0.17708333333333334);
			break;
		}
	}
	
	/**
	 * The lock check comes first, so a locked car or map cannot stay selected while moving to
	 * another tab; the dialog's buttons correct the selection instead.
	 */
	protected void buttonClicked(int index)
	{
		if (!lockStatusOKBeforeAction()) { return; }
		
		// The car and map tabs recompute the lock overlay for their item. Shop and ranks hide it,
		// because the lock widgets sit on the root layout rather than inside a panel.
		hideAllTabs();

		switch (index)
		{
			case 0:
			checkAndSetLockInfo(1);
			setButtonImages(1);
			carsView.setVisibility(View.VISIBLE);
			break;
			case 1:
			checkAndSetLockInfo(0);
			setButtonImages(2);
			locationsView.setVisibility(View.VISIBLE);
			break;
			case 2:
			hideLockStuff();
			setButtonImages(3);
			coinView.setVisibility(View.VISIBLE);
			break;
			case 3:
			hideLockStuff();
			setupScores();
			setButtonImages(4);
			statsView.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * Hides the lock image, lock count, unlock message and "get now" button together.
	 */
	private void hideLockStuff()
	{
		lockImage.setVisibility(View.INVISIBLE);
		lockMessage.setVisibility(View.INVISIBLE);
		itemUnlockMessage.setVisibility(View.INVISIBLE);
		getNow.setVisibility(View.INVISIBLE);
	}

	private void hideAllTabs()
	{
		carsView.setVisibility(View.INVISIBLE);
		locationsView.setVisibility(View.INVISIBLE);
		coinView.setVisibility(View.INVISIBLE);
		statsView.setVisibility(View.INVISIBLE);
	}

	/**
	 * Returns true only if the current car and map are both usable. Checks run in order: unbought
	 * car 10, unbought car 11, car index 0 to 9 below its star threshold, then map below its
	 * threshold. The first match shows a dialog and returns false. Both dialogs are
	 * non-cancelable, so the user must press a button, and both buttons move the selection back to
	 * an unlocked item.
	 */
	private boolean lockStatusOKBeforeAction()
	{
		if (carIndex == 10 && !car1)
		{

			AlertDialog.Builder builder = new AlertDialog.Builder(AppObjects.getInstance()
				.getSanelaneActivity());
			builder.setMessage("Car is locked. You need to buy this car").setCancelable(false).setPositiveButton(
				"Ok", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						dialog.cancel();
					}
				}).setNegativeButton("Cancel", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int id)
				{
					dialog.cancel();
				}
			});
			AlertDialog locked = builder.create();
			locked.show();
			return false;
		}
		else if (carIndex == 11 && !car2)
		{

			AlertDialog.Builder builder = new AlertDialog.Builder(AppObjects.getInstance()
				.getSanelaneActivity());
			builder.setMessage("Car is locked. You need to buy this car").setCancelable(false).setPositiveButton(
				"Ok", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						dialog.cancel();
					}
				}).setNegativeButton("Cancel", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int id)
				{
					dialog.cancel();
				}
			});
			AlertDialog locked = builder.create();
			locked.show();
			return false;
		}
		else if (carUnlockCount[carIndex] > totalFlags() && carIndex < 10)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(AppObjects.getInstance()
				.getSanelaneActivity());
			builder.setMessage(
				"Car is locked. Please play and collect more stars or buy directly from the store").setCancelable(
				false).setPositiveButton("Ok", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int id)
				{

					// The dialog runs after the check has already returned false, so the corrected
					// index is applied and shown here rather than by the caller.
					for (int i = 0; i < 12; i++)
					{
						carsImagesArray.get(i).setVisibility(View.INVISIBLE);
					}
					// Step back to the nearest unlocked car
					while (true)
					{
						if (carIndex == 10)
						{
							if (car1) break;
						}
						else if (carIndex == 11)
						{
							if (car2) break;
						}
						else if (carUnlockCount[carIndex] <= totalFlags()) break;

						carIndex--;
					}

					// The corrected index is saved before the views are refreshed. The OK button
					// also switches to the shop tab so the user can buy stars, while Cancel leaves
					// the current tab.
					saveCarIndex();

					checkAndSetLockInfo(1);
					carsImagesArray.get(carIndex).setVisibility(View.VISIBLE);
					setCarProperties();
					hideAllTabs();
					hideLockStuff();
					setButtonImages(3);
					coinView.setVisibility(View.VISIBLE);
					dialog.cancel();

				}
			}).setNegativeButton("Cancel", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int id)
				{
					for (int i = 0; i < 12; i++)
					{
						carsImagesArray.get(i).setVisibility(View.INVISIBLE);
					}

					// Same step-back as the OK button. This branch only runs for indices below 10,
					// so the loop counts down through star-gated cars and stops at car 0 at the
					// latest, whose threshold is 0.
					while (true)
					{
						if (carIndex == 10)
						{
							if (car1) break;
						}
						else if (carIndex == 11)
						{
							if (car2) break;
						}
						else if (carUnlockCount[carIndex] <= totalFlags()) break;
						carIndex--;
					}

					saveCarIndex();

					checkAndSetLockInfo(1);

					carsImagesArray.get(carIndex).setVisibility(View.VISIBLE);
					setCarProperties();

					dialog.cancel();
				}

			});

			AlertDialog locked = builder.create();
			locked.show();
			return false;
		}
		else if (locationUnlockCount[locationIndex] > totalFlags())
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(AppObjects.getInstance()
				.getSanelaneActivity());
			builder.setMessage(
				"Map is locked. Please play and collect more stars or buy directly from the store").setCancelable(
				false).setPositiveButton("Ok", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int id)
				{

					// Counts down to the nearest map the star total allows. Map 0 needs 0 stars,
					// so the loop ends there at the latest.
					while (locationUnlockCount[locationIndex] > totalFlags())
					{
						locationIndex--;
					}

					saveLocationIndex();

					checkAndSetLockInfo(0);

					for (int i = 0; i < 3; i++)
					{
						locationImagesArray.get(i).setVisibility(View.INVISIBLE);
					}

					locationImagesArray.get(locationIndex).setVisibility(View.VISIBLE);
					hideAllTabs();
					hideLockStuff();
					setButtonImages(3);
					coinView.setVisibility(View.VISIBLE);
					dialog.cancel();

				}
			}).setNegativeButton("Cancel", new DialogInterface.OnClickListener()
			{

				public void onClick(DialogInterface dialog, int id)
				{

					while (locationUnlockCount[locationIndex] > totalFlags())
					{
						locationIndex--;
					}

					saveLocationIndex();

					checkAndSetLockInfo(0);

					for (int i = 0; i < 3; i++)
					{
						locationImagesArray.get(i).setVisibility(View.INVISIBLE);
					}

					locationImagesArray.get(locationIndex).setVisibility(View.VISIBLE);

					dialog.cancel();
				}

			});

			AlertDialog locked = builder.create();
			locked.show();
			return false;

		}

		return true;
	}

	/**
	 * Moves the car selection one step forward (how == 1) or back, wrapping around 12 cars, then
	 * refreshes lock info, saves the index and updates the image and stat bars. Example: from
	 * index 0, going back gives (0 + 11) % 12 = 11; from 11, going forward gives 12 % 12 = 0.
	 */
	protected void changeCar(int how)
	{
		for (int i = 0; i < 12; i++)
		{
			carsImagesArray.get(i).setVisibility(View.INVISIBLE);
		}

		int carTemp = carIndex;

		if (how == 1)
			carTemp++;
		else
			carTemp += 11;

		carIndex = carTemp % 12;

		checkAndSetLockInfo(1);

		saveCarIndex();
								
		carsImagesArray.get(carIndex).setVisibility(View.VISIBLE);

		setCarProperties();
	}
	
	public RelativeLayout getLayout()
	{
		return layout;
	}

	/**
	 * Per-car stat fractions indexed by carIndex and set once in the constructor.
	 */
	private double[][] carProperties;

	/**
	 * Scales the three stat bars to 155 units times the car's fraction. Example: car index 10
	 * gives widths of 155, 124 and 147.25 for engine, body and add-on.
	 */
	private void setCarProperties()
	{
		AppObjects.setNewLayout(engineValueBar, (float)(155 * carProperties[carIndex][0]), 18
				, 0.296875, 0.29375);
		AppObjects.setNewLayout(bodyValueBar, 155 * (float) carProperties[carIndex][1], 18
				, 0.296875, 0.35625);
		AppObjects.setNewLayout(addOnValueBar, 155 * (float) carProperties[carIndex][2], 18
				, 0.296875, 0.41875);
	}

	/**
	 * Shows the lock overlay for the current car (which == 1) or the current map (any other
	 * value), after hiding every lock widget. Cars 10 and 11 show the lock and the "get now"
	 * button until bought. Other cars and maps show the lock, the needed star count and a message.
	 * Example: car index 4 with 12 stars shows "16".
	 */
	public void checkAndSetLockInfo(int which)
	{
		hideLockStuff();
		Resources res = AppObjects.getInstance().getSanelaneActivity().getResources();

		if (which == 1)
		{
			if (carIndex > 9)
			{
				if (carIndex == 10 && !car1)
				{
					lockImage.setVisibility(View.VISIBLE);
					getNow.setVisibility(View.VISIBLE);
				}
				else if (carIndex == 11 && !car2)
				{
					lockImage.setVisibility(View.VISIBLE);
					getNow.setVisibility(View.VISIBLE);
				}
			}
			else
			{
				if (carUnlockCount[carIndex] > totalFlags() && carIndex < 10)
				{
					lockImage.setVisibility(View.VISIBLE);
					lockMessage.setVisibility(View.VISIBLE);
					lockMessage.setText(carUnlockCount[carIndex] + "");
					itemUnlockMessage.setVisibility(View.VISIBLE);
					itemUnlockMessage.setImageDrawable(res.getDrawable(R.drawable.unlock_message_car));
					// The message and count are moved each time because the map branch places them
					// lower on the screen.
					AppObjects.setNewLayout(itemUnlockMessage, 125, 20, 0.328125, 0.53125);
					AppObjects.setNewLayout(lockMessage, 30, 20, 0.21875, 0.53125);

				}
			}

		}
		else
		{
			if (locationUnlockCount[locationIndex] > totalFlags())
			{
				lockImage.setVisibility(View.VISIBLE);
				lockMessage.setVisibility(View.VISIBLE);
				lockMessage.setText(locationUnlockCount[locationIndex] + "");
				itemUnlockMessage.setVisibility(View.VISIBLE);
				itemUnlockMessage.setImageDrawable(res.getDrawable(R.drawable.unlock_message_map));
				AppObjects.setNewLayout(itemUnlockMessage, 125, 20, 0.34375, 0.7291666666666666);
				AppObjects.setNewLayout(lockMessage, 30, 20, 0.234375, 0.7291666666666666);
			}
		}
	}

	/* 
	 * Purchase observer: applies completed purchases
	 */

	public class DungeonsPurchaseObserver extends PurchaseObserver
	{
		
		/**
		 * Created once by buyItem with the activity's handler and registered with ResponseHandler,
		 * so purchase results reach this instance.
		 */
		public DungeonsPurchaseObserver(Handler handler)
		{
			super(AppObjects.getInstance().getSanelaneActivity(), handler);
		}

		@Override
		public void onBillingSupported(boolean supported)
		{}

		@Override
		public void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId, int quantity, long purchaseTime, String developerPayload)
		{
			// Only the PURCHASED state changes anything. Each product sets its static flag or adds
			// its stars, saves the change through the activity, and then refreshes the part of the
			// menu it affects.
			if (purchaseState == Consts.PurchaseState.PURCHASED)
			{
				if (itemId.equals("sanelane.removeads"))
				{
					removeAds = true;
					AppObjects.getInstance().getSanelaneActivity().setRemoveAds();
					SaneLaneActivity.disableAds();
					Home.getInstance().removeAdsButton.setVisibility(View.INVISIBLE);
				}
				else if (itemId.equals("sanelane.3stars"))
				{
					// Bought stars add to Play.boughtFlags, so they count toward every unlock
					// threshold through totalFlags.
					Play.boughtFlags += 3;
					AppObjects.getInstance().getSanelaneActivity().setBoughtFlags();	
					Home.getInstance().updateStarsCount();
				}
				else if (itemId.equals("sanelane.8stars"))
				{
					Play.boughtFlags += 8;	
					AppObjects.getInstance().getSanelaneActivity().setBoughtFlags();
					Home.getInstance().updateStarsCount();
				}
				else if (itemId.equals("sanelane.15stars"))
				{
					Play.boughtFlags += 15;
					AppObjects.getInstance().getSanelaneActivity().setBoughtFlags();
					Home.getInstance().updateStarsCount();
				}
				else if (itemId.equals("sanelane.car1"))
				{
					car1 = true;
					AppObjects.getInstance().getSanelaneActivity().setCar1();
					// Refreshing the car lock info hides the lock and "get now" button now that
					// the car is bought.
					Home.getInstance().checkAndSetLockInfo(1);
				}
				else if (itemId.equals("sanelane.car2"))
				{
					car2 = true;
					AppObjects.getInstance().getSanelaneActivity().setCar2();
					Home.getInstance().checkAndSetLockInfo(1);
				}

			}
		}

		@Override
		public void onRequestPurchaseResponse(BillingService.RequestPurchase request, Consts.ResponseCode responseCode)
		{

			// Purchase results are applied only in onPurchaseStateChange; these responses take no
			// further action.
			if (responseCode != Consts.ResponseCode.RESULT_OK) { return; }
			if (responseCode == Consts.ResponseCode.RESULT_USER_CANCELED) { return; }
		}

		@Override
		public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request, Consts.ResponseCode responseCode)
		{

			if (responseCode != Consts.ResponseCode.RESULT_OK) { return; }
		}
	}

	/**
	 * Fills up to five rank rows from the list in its given order. The current user's row is
	 * labelled "Me" and left out of the friend pairs. Names of 20 or more characters are shortened
	 * to 18 characters plus "..", so a 25-character name shows as 20 characters. The stored friend
	 * name is the full one, because it is saved before shortening. Only the first 2 * j slots of
	 * friendsScoresList are written by this call.
	 */
	public void displayScores(List<Score> scores)
	{
		numFriendsScore =  0;
		int numScores = scores.size();
		if(numScores > 5)
			numScores = 5;
		
		// An empty list shows "No scores found" and keeps the enable button hidden, so the
		// hidden-button state still holds.
		if (numScores != 0)
		{
			openfeintStatusMessage.setVisibility(View.INVISIBLE);
			int j =0;
			for (int i = 0; i < numScores; i++)
			{
				rankLabels.elementAt(i).setText((i + 1) + ".");
				rankLabels.elementAt(i).setVisibility(View.VISIBLE);
				String name = scores.get(i).user.name;
				boolean skipScore = false;
				if(OpenFeint.getCurrentUser().name.equals(name))
				{
					 name = "Me";
					 skipScore = true;
				}
				else
				{
					friendsScoresList[j*2] = name;
				}

				if(name.length() >= 20)
				{
					name = name.substring(0, 20 - 2);
					name = name + "..";
				}

				nameLabels.elementAt(i).setText(name);
				nameLabels.elementAt(i).setVisibility(View.VISIBLE);
				scoreLabels.elementAt(i).setText(scores.get(i).score + "");
				scoreLabels.elementAt(i).setVisibility(View.VISIBLE);

				if(!skipScore)
				{
					friendsScoresList[j*2 + 1] = scores.get(i).score + "";
					j++;
				}
			}
			// Passes the number of friend pairs stored, the shown rows other than "Me", to the
			// native side.
			numFriendsScore = j;
			
			nativeSetFriendsScore(numFriendsScore, friendsScoresList);
		}
		else
		{
			openfeintStatusMessage.setText("No scores found");
			enableFriendsScoreButton.setVisibility(View.INVISIBLE);
			openfeintStatusMessage.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * For a logged-in user, hides all five rows, shows the fetching message and requests scores.
	 * Otherwise it shows the enable button, which also stops submitOpenFeintScore from publishing.
	 * Any exception is ignored, leaving the views as they were.
	 */
	public void setupScores()
	{
		try
		{
			if (OpenFeint.isUserLoggedIn())
			{
				// All five rows are hidden before a new fetch.
				for (int i = 0; i < 5; i++)
				{
					rankLabels.elementAt(i).setVisibility(View.INVISIBLE);
					nameLabels.elementAt(i).setVisibility(View.INVISIBLE);
					scoreLabels.elementAt(i).setVisibility(View.INVISIBLE);
				}

				openfeintStatusMessage.setText("Fetching Scores ....");
				enableFriendsScoreButton.setVisibility(View.INVISIBLE);
				openfeintStatusMessage.setVisibility(View.VISIBLE);
				
				OpenFeintUtil.getInstance().loadScoreData();
				
			}
			else
			{
				enableFriendsScoreButton.setVisibility(View.VISIBLE);
				openfeintStatusMessage.setVisibility(View.INVISIBLE);
			}
		}
		catch (Exception e)
		{}
	}

	/**
	 * Publishes the best score only while the enable button is hidden, that is after setupScores
	 * found a logged-in user or the enable button was pressed.
	 */
	public void submitOpenFeintScore()
	{
		if(enableFriendsScoreButton.getVisibility() == View.INVISIBLE)
			OpenFeintUtil.getInstance().publishHiScore(Play.bestScore, null);
	}
	
	/**
	 * Call whenever the menu is shown again. After play with scores enabled it opens the ranks
	 * tab; after a remove-ads request it opens the shop tab. It then always refreshes scores, ads,
	 * the star count and the best score, so the ranks path runs setupScores twice.
	 */
	public void prepareToDisplay()
	{
		if(fromGameView && enableFriendsScoreButton.getVisibility() == View.INVISIBLE)
		{
			hideAllTabs();
			hideLockStuff();
			setupScores();
			setButtonImages(4);
			statsView.setVisibility(View.VISIBLE);
		}
		else if(fromRemoveButton)
		{
			hideAllTabs();
			hideLockStuff();
			setButtonImages(3);
			coinView.setVisibility(View.VISIBLE);	
		}
		
		setupScores();
		displayAds();
		updateStarsCount();
		updateScore();
	}

	/**
	 * Loads a new banner request each time while ads are displayed and a banner exists; otherwise
	 * it hides the ad containers.
	 */
	public void displayAds()
	{
		if(SaneLaneActivity.shouldDisplayAds())
		{
			if(adView != null)
			{
				AdRequest adRequest = new AdRequest();
				adViewContainer.setVisibility(View.VISIBLE);
			
				adView.loadAd(adRequest);
			}
		}
		else
		{
			removeAds();
		}	
	}	

	/**
	 * Drops the shared instance so the next getInstance call builds all views again.
	 */
	public static void cleanup()
	{
		homeInstance = null;
	}
	
	private void adjustAdSpace()
	{
	}
	
	/**
	 * Hides whichever ad containers exist. Each is guarded by its own null check, because a
	 * container is only created when its ad view is.
	 */
	void removeAds()
	{
		if(adView != null)
			adViewContainer.setVisibility(View.INVISIBLE);
		
		if(adhubView != null)
		{
			adhubView.stopAd();
			adhubViewContainer.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onDismissScreen(Ad arg0)
	{

	}

	@Override
	public void onFailedToReceiveAd(Ad arg0, AdRequest.ErrorCode arg1)
	{

	}

	@Override
	public void onLeaveApplication(Ad arg0)
	{

	}

	@Override
	public void onPresentScreen(Ad arg0)
	{

	}

	@Override
	public void onReceiveAd(Ad arg0)
	{
		if(SaneLaneActivity.shouldDisplayAds())
		{
		}
	}

	/**
	 * Implemented in native code. Friend pairs come from displayScores, and the best score,
	 * truncated to an integer, comes from updateScore.
	 */
	private static native void nativeSetFriendsScore(int numScores, String[] scoreList);
	private static native void nativeSetHiScores(int score);
	
	/**
	 * Shows the combined earned and bought star total from totalFlags.
	 */
	public void updateStarsCount()
	{
		totalStarsCount.setText("" + totalFlags());
	}
	
	public void updateScore()
	{
		// Shows the best distance with one decimal and an "m" suffix, while the native side gets
		// the value truncated to an integer. Example: 1234.56 shows as "1234.6m" and is sent as
		// 1234.
		String score = String.format("%.1f", Play.bestScore);
		topScoreValue.setText(score + "m");	
		
		// Send score to native side
		nativeSetHiScores((int) Play.bestScore);
	}


}
