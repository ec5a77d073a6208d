/*
 * Decides when to ask the player for a rating and shows that prompt, keeping its state in a
 * private preferences file named "apprater". Each call to app_launched adds one to a stored count
 * and records the time of the first call. Once the count reaches seven and three days have passed,
 * it opens a three-button dialog. Rating or declining sets a flag that ends all later counting and
 * prompting, while "Remind me later" only closes the dialog, so the next call prompts again.
 */
package com.dalrerio.sanelane;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Asks the player to rate the game once it has been played enough: it counts launches (game
 * overs) and keeps the date of the first one in its own preferences.
 */
public class AppRater {
	private final static String APP_TITLE = "Sane Lane";
	private final static String APP_PNAME = "com.dalrerio.sanelane";

	private final static int DAYS_UNTIL_PROMPT = 3;
	private final static int LAUNCHES_UNTIL_PROMPT = 7;

	/**
	 * Nothing is saved until the commit at the end, so the count and first-launch time written
	 * here are saved together even when no dialog opens.
	 */
	public static void app_launched(Context mContext) {
		SharedPreferences prefs = mContext.getSharedPreferences("apprater", Context.MODE_PRIVATE);
		// Once the flag is set, the call returns before counting, so the count stops changing.
		if (prefs.getBoolean("dontshowagain", false)) { return; }

		SharedPreferences.Editor editor = prefs.edit();

		long launch_count = prefs.getLong("launch_count", 0) + 1;
		editor.putLong("launch_count", launch_count);

		long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
		// A stored 0 means no first launch yet, so the first call stamps the current time.
		if (date_firstLaunch == 0) {
			date_firstLaunch = System.currentTimeMillis();
			editor.putLong("date_firstlaunch", date_firstLaunch);
		}

		// Both conditions must hold. For example, a seventh call only one day after the first does
		// not prompt, and neither does a second call four days later.
		if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
			if (System.currentTimeMillis() >= date_firstLaunch +
					(DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) {
				// show() returns without waiting for a click, so the commit below runs first. The
				// button handlers later reuse this same editor to add the flag.
				showRateDialog(mContext, editor);
			}
		}

		editor.commit();
	}

	private static void showRateDialog(final Context mContext, final SharedPreferences.Editor editor) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("Rate " + APP_TITLE)
			.setMessage("If you enjoy playing " + APP_TITLE + ", please take a moment to rate it. Thanks for your support!")
			.setPositiveButton("Rate " + APP_TITLE, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + APP_PNAME)));
					editor.putBoolean("dontshowagain", true);
					editor.commit();
					dialog.dismiss();
				}
			})
			.setNeutralButton("Remind me later", new DialogInterface.OnClickListener() {
				// The flag is not set here and the count stays at seven or more, so the very next
				// call shows the dialog again.
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
				}
			})
			.setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					editor.putBoolean("dontshowagain", true);
					editor.commit();
					dialog.dismiss();
				}
			});
		builder.create().show();
	}
}
