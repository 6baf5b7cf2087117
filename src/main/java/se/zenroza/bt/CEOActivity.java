/*
 * Runs a screen where the player earns points by clicking five actions and can gamble some of them
 * in a venture bet. getEarningPerClick turns stored skill levels into per-click amounts.
 * Day-trading gains and the venture stake stay in memory wrappers until saveUnsynched adds them to
 * a stored sum, while phone, meeting, optimize and golf write their gains to the sqh store at
 * once. Each cooldown is a field in seconds that mainLoop lowers once a second and saves with a
 * timestamp, so updateInfo can subtract time spent away through calculateCountdown. onResume
 * reloads the day-trading values and starts the loop; onPause saves and stops it.
 */
package se.zenroza.bt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class CEOActivity extends Activity {
	/**
	 * Set to this activity in onCreate and passed to CF helpers, the store and intents.
	 */
	Context ctx;
	/**
	 * Key-value store read and written with getDataValue and addData throughout; created in
	 * onCreate, so no method that reads it may run before that.
	 */
	SQLiteHelper sqh;

	/**
	 * Created while the activity is built on the main thread, so mainLoop's posted runs execute on
	 * the UI thread and may touch views.
	 */
	final Handler hMainLoop = new Handler();
	/**
	 * Venture panel; its background is grey (#555555) with no stake and green (#668866) once a
	 * day-trading click has added to the stake.
	 */
	RelativeLayout rlVenture = null;

	/**
	 * Five separate copies of one flash animation, so each action's listener can be replaced in
	 * flashText without disturbing another action's running flash.
	 */
	Animation animDay;
	Animation animGolf;
	Animation animMeeting;
	Animation animOptimize;
	Animation animPhone;

	/**
	 * Overlay texts that flashText shows for the length of one animation and hides again when it
	 * ends.
	 */
	TextView tvAnimDay = null;
	TextView tvAnimPhone = null;
	TextView tvAnimMeeting = null;
	TextView tvAnimOptimize = null;
	TextView tvAnimGolf = null;

	/**
	 * Remaining cooldowns in seconds. A value at or below 0 means the action can be clicked;
	 * mainLoop lowers each positive value by 1 per tick.
	 */
	double phoneCountdown = 0;
	double meetingCountdown = 0;
	double optimizeCountdown = 0;
	double golfCountdown = 0;

	/**
	 * Points staked in the venture bet, kept inside a CFMemSafeVariable wrapper whose
	 * isManipulated check onVentureCapitalClick uses.
	 */
	CFMemSafeVariable msVentureCapital = new CFMemSafeVariable("x33whadavva99y", "0");
	/**
	 * Stored unsynched day-trading points as loaded in onResume; only shown in the total, never
	 * written from here.
	 */
	CFMemSafeVariable msDaytradingOldUnsynched = new CFMemSafeVariable("h6dhdsjg77gsa1", "0");
	/**
	 * Day-trading points earned since the last saveUnsynched; clicks add to it and the venture bet
	 * raises or lowers it.
	 */
	CFMemSafeVariable msDaytradingNewUnsynched = new CFMemSafeVariable("h42sifiqehak73", "0");
	/**
	 * Stored day-trading earnings loaded in onResume and only added into the displayed total.
	 */
	CFMemSafeVariable msDaytradingTotalEarned = new CFMemSafeVariable("ui3ui322rew3r3", "0");

	/**
	 * 0 until the first onResume selects tab 1; 1 shows the action panels, 2 the multitasking
	 * panel.
	 */
	int currentTab = 0;
	/**
	 * True only between onMultitaskingClick and the next onResume, so onPause leaves the music
	 * playing while the juggling screen opens.
	 */
	boolean startingNewActivity = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before any findViewById; updateInfo below already looks up views.
		setContentView(R.layout.activity_ceo);
		ctx = this;
		sqh = new SQLiteHelper(ctx);

		getActionBar().setTitle("Bizman's actions");

		// At this point the three day-trading wrappers still hold their initial "0", so the
		// day-trading total is 0 until onResume reloads it.
		updateInfo();

		rlVenture = (RelativeLayout) findViewById(R.id.ceo_rl_venture);

		// Getting animations
		animDay = AnimationUtils.loadAnimation(this, R.anim.anim_textview_flash);
		// loadAnimation builds a new Animation object on each call, which gives every action its
		// own instance.
		animPhone = AnimationUtils.loadAnimation(this, R.anim.anim_textview_flash);
		animMeeting = AnimationUtils.loadAnimation(this, R.anim.anim_textview_flash);
		animOptimize = AnimationUtils.loadAnimation(this, R.anim.anim_textview_flash);
		animGolf = AnimationUtils.loadAnimation(this, R.anim.anim_textview_flash);

		tvAnimDay = (TextView) findViewById(R.id.ceo_textview_daytrading_flashtext);
		tvAnimPhone = (TextView) findViewById(R.id.ceo_textview_phone_flashtext);
		tvAnimMeeting = (TextView) findViewById(R.id.ceo_textview_meeting_flashtext);
		tvAnimOptimize = (TextView) findViewById(R.id.ceo_textview_optimize_flashtext);
		tvAnimGolf = (TextView) findViewById(R.id.ceo_textview_golf_flashtext);

		// prepare for animation (hide text view)
		tvAnimDay.setTextColor(tvAnimDay.getTextColors().withAlpha(255));
		// Forces full opacity on each overlay's colour so the flash shows at full strength; the
		// INVISIBLE calls then keep them hidden until an animation starts.
		tvAnimPhone.setTextColor(tvAnimPhone.getTextColors().withAlpha(255));
		tvAnimMeeting.setTextColor(tvAnimMeeting.getTextColors().withAlpha(255));
		tvAnimOptimize.setTextColor(tvAnimOptimize.getTextColors().withAlpha(255));
		tvAnimGolf.setTextColor(tvAnimGolf.getTextColors().withAlpha(255));
		tvAnimDay.setVisibility(TextView.INVISIBLE);
		tvAnimPhone.setVisibility(TextView.INVISIBLE);
		tvAnimMeeting.setVisibility(TextView.INVISIBLE);
		tvAnimOptimize.setVisibility(TextView.INVISIBLE);
		tvAnimGolf.setVisibility(TextView.INVISIBLE);

		// Starts the venture display at an empty stake, matching msVentureCapital's initial "0".
		TextView tvVent = (TextView) findViewById(R.id.ceo_textview_venture_perclick);
		tvVent.setText("0");
		rlVenture.setBackgroundColor(Color.parseColor("#555555"));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Lets CF restore music after any pause, including one caused by opening the juggling
		// screen.
		CF.musicManageOnResume(ctx); 
		startingNewActivity = false;
		
		// Only the very first resume chooses a tab; later resumes keep whichever tab was shown.
		if (currentTab == 0) {
			// Initial tab selection
			showTab1();
		}
		// onPause has already added the pending day trading points into the stored old-unsynched
		// value. So the pending value is zeroed before that value is reloaded, or the points would
		// be counted twice. This holds on every tab, also back from multitasking.
		msDaytradingNewUnsynched.setValue(0);
		// Reload order matters: updateInfo after these lines shows the reloaded total, and
		// mainLoop must start after updateInfo has rebuilt the countdown fields from storage.
		msDaytradingOldUnsynched.setValue(CF.getKeyValueAsInt(sqh, "3bb725ad6831bf224065b272df96bc26"));
		msDaytradingTotalEarned.setValue(CF.getKeyValueAsInt(sqh, "userCEODaytradeEarnings"));
		updateInfo();
		// First tick runs at once on every resume, as onPause stops the loop. Each run posts the next one a second later.
		mainLoop.run();
	}

	/**
	 * Saves in-memory points and freezes cooldowns; onResume undoes the stop and reload steps.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// Music is paused only when the screen is left for something other than the juggling
		// screen.
		if (startingNewActivity == false) {
			CF.setMusicPausePlaying(ctx);		
		} // startingNewActivity
		// Must run before the timers stop being relevant; it writes pending day-trading points so
		// onResume can zero the in-memory copy safely.
		saveUnsynched();
		// Stops the once-a-second loop so it does not keep running, writing storage, or stack a
		// second copy when onResume calls mainLoop.run again.
		hMainLoop.removeCallbacks(mainLoop);
		// The cooldowns are saved as each tick saves them, so one started within the last second is kept too.
		String ts = CFTime.getNowAsTimestampSeconds();
		// Saves each countdown with the same current timestamp; calculateCountdown later subtracts
		// the seconds elapsed since then.
		sqh.addData("fd62dd39b4b94d31d21ceef8fe340340", ts);
		sqh.addData("9769073b2df1ed21af22ec695df6f68e", String.valueOf(phoneCountdown));
		sqh.addData("f07d28a4aea4a575947451b1122faa0a", ts);
		sqh.addData("3ba5694302707973f1f81b792fe0bd1b", String.valueOf(meetingCountdown));
		sqh.addData("e33203aa042eab274bc7edd5f53ce146", ts);
		sqh.addData("32c9663082aba5b10f98cc6e11f0836c", String.valueOf(optimizeCountdown));
		sqh.addData("1901c7c1b4071f4e18f870ba9582b4f6", ts);
		sqh.addData("a534abeb16f0c1916ded2f3ee27f31f8", String.valueOf(golfCountdown));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// After onPause the pending value is already 0, so this only writes if points were added
		// since; saveUnsynched's newun > 0 check prevents adding the same points twice.
		saveUnsynched();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Log.i("onBackPressed", "BackButtonPressed");
	}

	/**
	 * Adds pending day-trading points into the stored unsynched sum, then clears the pending value
	 * and the venture stake. Example: stored 200, pending 30 gives stored 230 and pending 0.
	 */
	private void saveUnsynched() {
		long newun = msDaytradingNewUnsynched.getValueAsLong();
		// With nothing pending the stake is left as it is; a stake can only exist after clicks
		// that also raised the pending value.
		if (newun > 0) {
			int tmp = CF.getKeyValueAsInt(sqh, "3bb725ad6831bf224065b272df96bc26");
			sqh.addData("3bb725ad6831bf224065b272df96bc26", String.valueOf(tmp + newun));
			msDaytradingNewUnsynched.setValue(0);
			// The stake is made of the points just saved, so it goes with them.
			msVentureCapital.setValue(0);
			((TextView) findViewById(R.id.ceo_textview_venture_perclick)).setText("0");
			rlVenture.setBackgroundColor(Color.parseColor("#555555"));
		}
	}

	/**
	 * Recomputes a cooldown from a saved pair: the saved seconds minus the seconds passed since
	 * the saved timestamp, floored at 0. Example: saved at 1000 with 600 left, now 1250, gives 600
	 * - 250 = 350.
	 */
	private double calculateCountdown(String ts, String value) {
		double retCountdown = 0;
		try {
			// An empty timestamp or value means no running cooldown, so the result stays 0;
			// mainLoop writes empty strings when a cooldown ends.
			if (ts.equals("") == false && value.equals("") == false) {
				String now = CFTime.getNowAsTimestampSeconds();
				// Both timestamps are whole seconds from CFTime as strings, so the difference is
				// in seconds.
				Double secDiff = Double.parseDouble(now) - Double.parseDouble(ts);
				retCountdown = Double.parseDouble(value) - secDiff;
				// A cooldown that expired while away returns 0 rather than a negative count.
				if (retCountdown < 0) {
					retCountdown = 0;
				}
			} // values not empty
		} // try
		catch (Exception e) {
		} // catch
		// A null argument or unparsable text throws inside the try and is swallowed, which also
		// yields 0 and makes the action clickable.
		return retCountdown;
	}

	/**
	 * Shows v on tv for one run of anim. Numeric strings get thousand separators; other text such
	 * as "None" is shown as is.
	 */
	public void flashText(final String v, Animation anim, final TextView tv) {
		// The listener is set anew on every call, so the value caught by the closure is the one
		// from the latest call; the animation object is shared by calls for the same action.
		anim.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
				tv.setVisibility(TextView.VISIBLE);
				if (CF.isNumeric(v)) {
					tv.setText(CFFormat.formatNumberWithThousandSeparator(v));
				} else {
					tv.setText(v);
				}
			}

			public void onAnimationRepeat(Animation animation) {
			}

			// Hides the overlay again so it only appears while flashing.
			public void onAnimationEnd(Animation animation) {
				tv.setVisibility(TextView.INVISIBLE);
			}
		});
		// Starting the animation triggers onAnimationStart, which makes the view visible and sets
		// the text.
		tv.startAnimation(anim);
	}

	/**
	 * Rebuilds all four cooldown fields from storage and refreshes levels, per-click values and
	 * totals for every panel.
	 */
	public void updateInfo() {
		String phoneTS = sqh.getDataValue("fd62dd39b4b94d31d21ceef8fe340340");
		String phoneValue = sqh.getDataValue("9769073b2df1ed21af22ec695df6f68e");
		// Each cooldown field is overwritten from storage here, which is how time spent off this
		// screen is subtracted.
		phoneCountdown = calculateCountdown(phoneTS, phoneValue);

		String meetingTS = sqh.getDataValue("f07d28a4aea4a575947451b1122faa0a");
		String meetingValue = sqh.getDataValue("3ba5694302707973f1f81b792fe0bd1b");
		meetingCountdown = calculateCountdown(meetingTS, meetingValue);

		String optimizeProdTS = sqh.getDataValue("e33203aa042eab274bc7edd5f53ce146");
		String optimizeProdValue = sqh.getDataValue("32c9663082aba5b10f98cc6e11f0836c");
		optimizeCountdown = calculateCountdown(optimizeProdTS, optimizeProdValue);

		String golfTS = sqh.getDataValue("1901c7c1b4071f4e18f870ba9582b4f6");
		String golfValue = sqh.getDataValue("a534abeb16f0c1916ded2f3ee27f31f8");
		golfCountdown = calculateCountdown(golfTS, golfValue);

		TextView tvLevelDAY = (TextView) findViewById(R.id.ceo_textview_daytrading_level);
		TextView tvLevelGLF = (TextView) findViewById(R.id.ceo_textview_golf_level);
		TextView tvLevelMEE = (TextView) findViewById(R.id.ceo_textview_meeting_level);
		TextView tvLevelOPT = (TextView) findViewById(R.id.ceo_textview_optimize_level);
		TextView tvLevelPHO = (TextView) findViewById(R.id.ceo_textview_phone_level);

		// The same level keys are read again in getEarningPerClick to pick per-click amounts.
		String levelDAY = CF.getKeyValueAsNumericStringMinimum1(sqh, "81fdcef224423ae323a12cc132e1883c");
		String levelGLF = CF.getKeyValueAsNumericStringMinimum1(sqh, "a85a2eaa7af4a474bfac2e5b365071de");
		String levelMEE = CF.getKeyValueAsNumericStringMinimum1(sqh, "f01f034c44a741e459a3ec5002adc9bb");
		String levelOPT = CF.getKeyValueAsNumericStringMinimum1(sqh, "c60c76f4f4f50df87cc0e8ee504e7a72");
		String levelPHO = CF.getKeyValueAsNumericStringMinimum1(sqh, "6685ccdc9469cef3ee91d65f2a9e5438");

		tvLevelDAY.setText("Level " + levelDAY);
		tvLevelGLF.setText("Level " + levelGLF);
		tvLevelMEE.setText("Level " + levelMEE);
		tvLevelOPT.setText("Level " + levelOPT);
		tvLevelPHO.setText("Level " + levelPHO);

		//
		// Update daytrading info
		updateDaytradingInfo();

		// Update phone info
		updatePhoneInfo();

		// Update meeting info
		updateMeetingInfo();

		// Update optimization info
		updateOptimizeInfo();

		// Update golf info
		updateGolfInfo();

		//
		// Update multitasking info
		TextView tvTotalEarned = (TextView) findViewById(R.id.ceo_textview_multitasking_earned);
		// Multitasking total is the sum of two stored values; either one read as an int.
		int iMul = CF.getKeyValueAsInt(sqh, "userCEOMultitaskEarnings");
		iMul += CF.getKeyValueAsInt(sqh, "68314be94a4adfa6b7564a0628213410");
		tvTotalEarned.setText("Total earned: " + CFFormat.formatNumberWithThousandSeparator(String.valueOf(iMul)));

	}

	// Tab-change button
	public void onTab1Click(View view) {
		// Clicking the tab already shown does nothing.
		if (currentTab != 1) {
			showTab1();
		}
	}

	// Tab-change button
	public void onTab2Click(View view) {
		if (currentTab != 2) {
			showTab2();
		}
	}

	/**
	 * Opens the juggling screen on the multitasking tab.
	 */
	public void onMultitaskingClick(View view) {
		// Must be set before startActivity, since onPause runs during the switch and checks it to
		// keep music playing.
		startingNewActivity = true;
		Intent myIntent = new Intent(ctx, JugglingActivity.class);
		ctx.startActivity(myIntent);
	}

	/**
	 * One click adds the per-click amount both to the pending points and to the venture stake, so
	 * the stake always consists of points already counted as pending.
	 */
	public void onDaytradingClick(View view) {
		// Earn bizpoints (day trading)
		long ce = getEarningPerClick(EnumSkill.DAYTRADING); // Daytrading has 1 as skillId
		// The pending value lives only in memory until saveUnsynched runs.
		long newun = msDaytradingNewUnsynched.getValueAsLong() + ce;
		msDaytradingNewUnsynched.setValue(newun);
		updateDaytradingInfo();

		// Earn venture capital
		TextView tvVent = (TextView) findViewById(R.id.ceo_textview_venture_perclick);
		// Example: three clicks at 10 each make both pending and stake 30.
		long newce = msVentureCapital.getValueAsLong() + ce;
		msVentureCapital.setValue(newce);

		tvVent.setText(CFFormat.formatNumberWithThousandSeparator(msVentureCapital.getValueAsString()));
		// Green marks the venture panel as ready to bet.
		rlVenture.setBackgroundColor(Color.parseColor("#668866"));
	}

	/**
	 * Bets the whole stake: a win adds twice the stake to the pending points, a loss removes the
	 * stake. Example: pending 30 and stake 30 end at 90 or 0, so the clicked points triple or
	 * vanish.
	 */
	public void onVentureCapitalClick(View view) {
		long newun = msDaytradingNewUnsynched.getValueAsLong();
		// Without pending points there is nothing to bet and the click does nothing.
		if (newun > 0) {

			// Determine whether user wins or looses
			int perc = CF.getRandomValueBetween(1, 100);
			// Base winning threshold; a roll at or below it wins. Example: venture level 3 gives
			// 67 + 2 = 69.
			int risk = 67;
			int ventureSkill = CF.getKeyValueAsInt(sqh, "5eb8f6dae156bfbdeec18a98cc9c422f");

			// increase chance of winning by 1% for every level above 1
			risk += ventureSkill - 1;

			// Read before the manipulation check so the stake used below is the value the wrapper
			// returns.
			long vc = msVentureCapital.getValueAsLong();
			// When the wrapper reports tampering, the roll is forced to 100, which loses unless
			// the threshold reaches 100 (venture level 34 or more).
			if (msVentureCapital.isManipulated()) {
				perc = 100;
				CF.showSimpleAlert(ctx, "Memory manipulation", "The memory has been manipulated. Are you having fun?", "Mkay");
			}

			// Example of a loss with earlier pending points: pending 50 and stake 20 leave 30.
			if (perc <= risk) {
				// WIN
				msDaytradingNewUnsynched.setValue((2 * vc) + newun);

				tvAnimDay.setTextColor(Color.parseColor("#ffcc00"));
				flashText(String.valueOf(2 * vc), animDay, tvAnimDay);
			} else {
				// LOOSE
				msDaytradingNewUnsynched.setValue(newun - vc);

				// Flashes the loss as a negative number, for example -20.
				tvAnimDay.setTextColor(Color.parseColor("#ff8888"));
				flashText(String.valueOf(-1 * vc), animDay, tvAnimDay);
			}

			// All venture capital is always lost
			msVentureCapital.setValue(0);

			// Reset venture capital view
			TextView tvVent = (TextView) findViewById(R.id.ceo_textview_venture_perclick);
			tvVent.setText("0");
			rlVenture.setBackgroundColor(Color.parseColor("#555555"));
			updateDaytradingInfo();
		}

	}

	/**
	 * Works only when the cooldown has run out; adds the per-click amount straight into its stored
	 * unsynched key and starts a 15 second cooldown.
	 */
	public void onPhoneConferenceClick(View view) {
		if (phoneCountdown <= 0) {
			// Click earning
			int ce = getEarningPerClick(EnumSkill.CONFIDENCE); // Participate in phone conference has 6 as skill id
			flashText(String.valueOf(ce), animPhone, tvAnimPhone);
			// Read, add and write back happen in one step on the stored value, so nothing is held
			// in memory for this action.
			String unsynched = CF.getKeyValueAsNumericString(sqh, "6b76be9566284a4a8312144d0341faa0");
			unsynched = String.valueOf(Integer.parseInt(unsynched) + ce);
			sqh.addData("6b76be9566284a4a8312144d0341faa0", unsynched);

			// Countdown
			phoneCountdown = 15; // Set countdown to 15 seconds
			// Greys the panel and shows the new 15 second count before mainLoop's next tick.
			updatePhoneInfo();
		} // countdown <= 0
	}

	/**
	 * Adds the meeting per-click amount to its stored key and starts a cooldown of 420 seconds if
	 * the stored tax count is above 0, else 600.
	 */
	public void onBusinessMeetingClick(View view) {
		if (meetingCountdown <= 0) {
			// Click earning
			int ce = getEarningPerClick(EnumSkill.PEOPLEREADING); // Hold a long business meeting has 7 as skill id
			flashText(String.valueOf(ce), animMeeting, tvAnimMeeting);
			String unsynched = CF.getKeyValueAsNumericString(sqh, "768dc7d855b6f4334754226126f3bc0e");
			unsynched = String.valueOf(Integer.parseInt(unsynched) + ce);
			sqh.addData("768dc7d855b6f4334754226126f3bc0e", unsynched);

			// Countdown
			try {
				// Any exception while reading the tax count falls back to the 600 second cooldown.
				int noOfTax = CF.getKeyValueAsInt(sqh, "d62a40a91f82e3caa1961ac86b1b66eb");
				// The same tax count check picks the 7 or 10 minute labels in updateMeetingInfo
				// and mainLoop, so those texts match this countdown.
				if (noOfTax > 0) {
					// Cooldown is reduced to 7 minutes if at least one tax
					// law
					// is passed
					meetingCountdown = 60 * 7;
				} else {
					meetingCountdown = 60 * 10; // Set countdown to 10 minutes
				}
			} // try
			catch (Exception e) {
				meetingCountdown = 60 * 10; // Set countdown to 10 minutes
			} // catch
			updateMeetingInfo();
		} // countdown <= 0
	}

	/**
	 * Adds the optimize per-click amount to its stored key and starts a 3600 second cooldown.
	 */
	public void onOptimizeProductionClick(View view) {
		if (optimizeCountdown <= 0) {
			// Click earning
			int ce = getEarningPerClick(EnumSkill.PRODUCTIONFLOW); // Optimize production has 4 as skill id
			flashText(String.valueOf(ce), animOptimize, tvAnimOptimize);
			String unsynched = CF.getKeyValueAsNumericString(sqh, "e78bcbd7ee8842ec79964140df39e964");
			unsynched = String.valueOf(Integer.parseInt(unsynched) + ce);
			sqh.addData("e78bcbd7ee8842ec79964140df39e964", unsynched);

			// 60.0 * 60.0 is 3600 seconds.
			optimizeCountdown = 60.0 * 60.0; // Set countdown to 1 hour
			updateOptimizeInfo();
		} // countdown <= 0
	}

	/**
	 * First roll decides whether golf pays at all; a second roll picks the prize; the 1800 second
	 * cooldown starts either way.
	 */
	public void onPlayGolfClick(View view) {
		if (golfCountdown <= 0) {
			// For golf the "earning" is a win percentage, 25 + 5 per level; level 3 gives 40.
			int perc = getEarningPerClick(EnumSkill.GOLFING); // Play golf has 2 as skill id
			// perc 40 wins on rolls 1 to 40.
			int rnd = CF.getRandomValueBetween(1, 100);
			// perc 40 wins on rolls 1 to 40, the 40% chance shown.
			if (rnd <= perc) {
				// Lucky - get win
				rnd = CF.getRandomValueBetween(1, 100); // Random
																		// number
																		// of
																		// points
																		// to
																		// get

				int add = 1; // Remaining 65% win 1 Biz (default)
				// The ranges stack from low to high, so a second roll of 8 fails the first two
				// checks and gives 5.
				if (rnd <= 2) {
					add = 10; // 2% win 10 Biz
				} else if (rnd <= 5) {
					add = 7; // Next 3% win 7 Biz
				} else if (rnd <= 10) {
					add = 5; // Next 5% win 5 Biz
				} else if (rnd <= 20) {
					add = 3; // Next 10% win 3 Biz
				} else if (rnd <= 35) {
					add = 2; // Next 15% win 2 Biz
				}
				// Prize points go straight into the stored golf key, like the other timed actions.
				String unsynched = CF.getKeyValueAsNumericString(sqh, "70423a0b3687d2acc1404a638c4d87f6");
				unsynched = String.valueOf(Integer.parseInt(unsynched) + add);
				sqh.addData("70423a0b3687d2acc1404a638c4d87f6", unsynched);
				flashText(String.valueOf(add), animGolf, tvAnimGolf);
			} else {
				// Show 'None'
				flashText("None", animGolf, tvAnimGolf);
			}

			// Runs after both outcomes, so a lost round costs the same wait as a win.
			golfCountdown = 60.0 * 30; // Set countdown to 30 minutes
			updateGolfInfo();
		} // countdown <= 0

	}

	// Updates a cooldown timer by one second
	public void cooldownManager(TextView tvCool, TextView tvInfoText, double cd, String tsKey, String valKey, String cdText, String infoText) {
		// cd arrives by value: the lowered count reaches storage and the text only, and the
		// caller's variable keeps its old value.
		if (cd > 0) {
			// countdown > 0
			cd -= 1; // Subtract one second

			tvCool.setText(CFFormat.formatNumberWithNoDecimals(String.valueOf(cd)));
			tvCool.setTextColor(Color.YELLOW);

			// Save state non-volatile
			String ts = CFTime.getNowAsTimestampSeconds();
			sqh.addData(tsKey, ts);
			sqh.addData(valKey, String.valueOf(cd));
		} // countdown > 0
		else {
			// countdown <= 0, button can be clicked
			RelativeLayout rl = (RelativeLayout) findViewById(R.id.ceo_rl_golf);
			rl.setBackgroundColor(Color.parseColor("#668866"));

			tvCool.setText(cdText);
			tvCool.setTextColor(Color.WHITE);

			tvInfoText.setText(infoText);

			// cooldown reached 0, clear values
			sqh.addData(tsKey, "");
			sqh.addData(valKey, "");
		}
	}

	/**
	 * Shows the six action and venture panels plus tips and hides multitasking.
	 */
	public void showTab1() {
		// Multitasking view
		RelativeLayout rlMUL = (RelativeLayout) findViewById(R.id.ceo_rl_multitasking);
		// Buttons view
		RelativeLayout rlDAY = (RelativeLayout) findViewById(R.id.ceo_rl_daytrading);
		RelativeLayout rlGLF = (RelativeLayout) findViewById(R.id.ceo_rl_golf);
		RelativeLayout rlMEE = (RelativeLayout) findViewById(R.id.ceo_rl_meeting);
		RelativeLayout rlPRO = (RelativeLayout) findViewById(R.id.ceo_rl_optimize);
		RelativeLayout rlPHO = (RelativeLayout) findViewById(R.id.ceo_rl_phone);
		RelativeLayout rlVEN = (RelativeLayout) findViewById(R.id.ceo_rl_venture);
		// Tips
		RelativeLayout rlTIP = (RelativeLayout) findViewById(R.id.ceo_rl_tips);

		// Show/hide all elements
		rlMUL.setVisibility(View.GONE);
		rlDAY.setVisibility(View.VISIBLE);
		rlGLF.setVisibility(View.VISIBLE);
		rlMEE.setVisibility(View.VISIBLE);
		rlPRO.setVisibility(View.VISIBLE);
		rlPHO.setVisibility(View.VISIBLE);
		rlVEN.setVisibility(View.VISIBLE);
		rlTIP.setVisibility(View.VISIBLE);
		currentTab = 1;
	}

	/**
	 * Reverse of showTab1: only the multitasking panel stays visible.
	 */
	public void showTab2() {
		// Multitasking view
		RelativeLayout rlMUL = (RelativeLayout) findViewById(R.id.ceo_rl_multitasking);
		// Buttons view
		RelativeLayout rlDAY = (RelativeLayout) findViewById(R.id.ceo_rl_daytrading);
		RelativeLayout rlGLF = (RelativeLayout) findViewById(R.id.ceo_rl_golf);
		RelativeLayout rlMEE = (RelativeLayout) findViewById(R.id.ceo_rl_meeting);
		RelativeLayout rlPRO = (RelativeLayout) findViewById(R.id.ceo_rl_optimize);
		RelativeLayout rlPHO = (RelativeLayout) findViewById(R.id.ceo_rl_phone);
		RelativeLayout rlVEN = (RelativeLayout) findViewById(R.id.ceo_rl_venture);
		// Tips
		RelativeLayout rlTIP = (RelativeLayout) findViewById(R.id.ceo_rl_tips);

		// Show/hide all elements
		rlMUL.setVisibility(View.VISIBLE);
		rlDAY.setVisibility(View.GONE);
		rlGLF.setVisibility(View.GONE);
		rlMEE.setVisibility(View.GONE);
		rlPRO.setVisibility(View.GONE);
		rlPHO.setVisibility(View.GONE);
		rlVEN.setVisibility(View.GONE);
		rlTIP.setVisibility(View.GONE);
		currentTab = 2;
	}

	/**
	 * Adds 1.1 * i for i from 0 up to level - 1 to perc, then drops the decimals. Example: perc 10
	 * at level 3 gives 10 + 0 + 1.1 + 2.2 = 13.3, shown with no decimals.
	 */
	public int getPercentageEarningPerClick(double perc) {
		String xp = sqh.getDataValue("userXP");
		int lvl = CF.getLevelForXP(sqh, Long.valueOf(xp));
		Double x = perc;
		// The i = 0 step adds nothing, so level 1 returns perc unchanged.
		for (int i = 0; i < lvl; i++) {
			x += i * 1.1;
		}
		String s = String.valueOf(x);
		// formatNumberWithNoDecimals returns text, which is parsed back into an int.
		return Integer.parseInt(CFFormat.formatNumberWithNoDecimals(s));
	}

	/**
	 * Maps a skill and its stored level to the per-click amount; a skill that matches no branch
	 * gets 10.
	 */
	public int getEarningPerClick(String skill) {
		// Default used when skill matches none of the five names compared below.
		int i = 10;

		if (skill.equals(EnumSkill.DAYTRADING)) {
			String levelDAY = CF.getKeyValueAsNumericStringMinimum1(sqh, "81fdcef224423ae323a12cc132e1883c");
			int level = Integer.parseInt(levelDAY);
			// Level 1 or less gives 10, rising to 200 at level 10; every level above 10 gives 250.
			i = level <= 1 ? 10 : level == 2 ? 20 : level == 3 ? 30 : level == 4 ? 40 : level == 5 ? 50 : level == 6 ? 60 : level == 7 ? 80
					: level == 8 ? 100 : level == 9 ? 150 : level == 10 ? 200 : 250;
		} else if (skill.equals(EnumSkill.CONFIDENCE)) {
			String levelCON = CF.getKeyValueAsNumericStringMinimum1(sqh, "6685ccdc9469cef3ee91d65f2a9e5438");
			int level = Integer.parseInt(levelCON);
			// Same shape for phone: 250 at level 1, 2500 at level 10, 3000 above.
			i = level <= 1 ? 250 : level == 2 ? 400 : level == 3 ? 550 : level == 4 ? 700 : level == 5 ? 850 : level == 6 ? 1000 : level == 7 ? 1250
					: level == 8 ? 1500 : level == 9 ? 2000 : level == 10 ? 2500 : 3000;
		} else if (skill.equals(EnumSkill.PEOPLEREADING)) {
			String levelPEO = CF.getKeyValueAsNumericStringMinimum1(sqh, "f01f034c44a741e459a3ec5002adc9bb");
			int level = Integer.parseInt(levelPEO);
			i = level <= 1 ? 1000 : level == 2 ? 1250 : level == 3 ? 1500 : level == 4 ? 1750 : level == 5 ? 2000 : level == 6 ? 2500 : level == 7 ? 3000
					: level == 8 ? 4000 : level == 9 ? 6000 : level == 10 ? 7500 : 10000;
		} else if (skill.equals(EnumSkill.PRODUCTIONFLOW)) {
			String levelPRO = CF.getKeyValueAsNumericStringMinimum1(sqh, "c60c76f4f4f50df87cc0e8ee504e7a72");
			int level = Integer.parseInt(levelPRO);
			i = level <= 1 ? 5000 : level == 2 ? 7500 : level == 3 ? 10000 : level == 4 ? 12500 : level == 5 ? 15000 : level == 6 ? 17500 : level == 7 ? 20000
					: level == 8 ? 25000 : level == 9 ? 30000 : level == 10 ? 35000 : 40000;

		} else if (skill.equals(EnumSkill.GOLFING)) {
			String levelGLF = CF.getKeyValueAsNumericStringMinimum1(sqh, "a85a2eaa7af4a474bfac2e5b365071de");
			int level = Integer.parseInt(levelGLF);
			// Golf uses a formula instead of a table, with no upper cap: level 15 gives 100.
			i = 25 + (level * 5);
		}
		return i;
	}

	// This method is activated once a second - update all data
	public Runnable mainLoop = new Runnable() {
		// One tick for all four cooldowns: a positive count drops by 1, is shown and saved with
		// the current time; a count at or below 0 shows the ready texts.
		private void updateGUI() {
			//
			// Update phone views - data and code
			TextView phoneCooldown = (TextView) findViewById(R.id.ceo_textview_phone_cooldown);
			// Saving count and timestamp every tick lets calculateCountdown resume from the last
			// second shown if the app stops without onPause saving.
			if (phoneCountdown > 0) {
				// countdown > 0
				phoneCountdown -= 1; // Subtract one second
				int nodec = Integer.parseInt(CFFormat.formatNumberWithNoDecimals(String.valueOf(phoneCountdown)));
				phoneCooldown.setText(CFFormat.formatSecondsAsUserfriendlyString(nodec));
				phoneCooldown.setTextColor(Color.YELLOW);

				// Save state non-volatile
				String ts = CFTime.getNowAsTimestampSeconds();
				// The timestamp must be written with the count; calculateCountdown measures
				// elapsed time from it.
				sqh.addData("fd62dd39b4b94d31d21ceef8fe340340", ts);
				sqh.addData("9769073b2df1ed21af22ec695df6f68e", String.valueOf(phoneCountdown));
			} // countdown > 0
			else {
				// countdown <= 0, button can be clicked
				RelativeLayout rl = (RelativeLayout) findViewById(R.id.ceo_rl_phone);
				rl.setBackgroundColor(Color.parseColor("#668866"));

				// In the ready branch the phone keys are not cleared; calculateCountdown still
				// returns 0 for such a pair, as the saved count minus the elapsed time goes
				// negative.
				phoneCooldown.setText("15 seconds");
				phoneCooldown.setTextColor(Color.WHITE);
				TextView tv = (TextView) findViewById(R.id.ceo_textview_phone_infotext);
				tv.setText("Click for phone conference.");
			}

			//
			// Update meeting views - data and code
			TextView meetingCooldown = (TextView) findViewById(R.id.ceo_textview_meeting_cooldown);
			// Same steps as the phone block, for the meeting cooldown.
			if (meetingCountdown > 0) {
				// countdown > 0
				meetingCountdown -= 1; // Subtract one second
				int nodec = Integer.parseInt(CFFormat.formatNumberWithNoDecimals(String.valueOf(meetingCountdown)));
				meetingCooldown.setText(CFFormat.formatSecondsAsUserfriendlyString(nodec));
				meetingCooldown.setTextColor(Color.YELLOW);

				// Save state non-volatile
				String ts = CFTime.getNowAsTimestampSeconds();
				sqh.addData("f07d28a4aea4a575947451b1122faa0a", ts);
				sqh.addData("3ba5694302707973f1f81b792fe0bd1b", String.valueOf(meetingCountdown));
			} // countdown > 0
			else {
				// countdown <= 0, button can be clicked
				RelativeLayout rl = (RelativeLayout) findViewById(R.id.ceo_rl_meeting);
				// Ready colour; the update*Info methods set grey when a cooldown starts.
				rl.setBackgroundColor(Color.parseColor("#668866"));

				// Show either 7 or 10 minutes, if at least one tax law is
				// passed
				// it will be 7 minutes.
				int noOfTax = CF.getKeyValueAsInt(sqh, "d62a40a91f82e3caa1961ac86b1b66eb");
				// Matches the 420 or 600 second choice made in onBusinessMeetingClick.
				if (noOfTax > 0) {
					meetingCooldown.setText("7 minutes");
				} else {
					meetingCooldown.setText("10 minutes");
				}

				meetingCooldown.setTextColor(Color.WHITE);
				TextView tv = (TextView) findViewById(R.id.ceo_textview_meeting_infotext);
				tv.setText("Click for business meeting.");
				// Empty values make calculateCountdown return 0 on the next updateInfo.
				sqh.addData("f07d28a4aea4a575947451b1122faa0a", "");
				sqh.addData("3ba5694302707973f1f81b792fe0bd1b", "");
			}

			//
			// Update optimize production views - data and code
			TextView optimizeCooldown = (TextView) findViewById(R.id.ceo_textview_optimize_cooldown);
			// Same steps for the optimize cooldown.
			if (optimizeCountdown > 0) {
				// countdown > 0
				optimizeCountdown -= 1; // Subtract one second
				int nodec = Integer.parseInt(CFFormat.formatNumberWithNoDecimals(String.valueOf(optimizeCountdown)));
				optimizeCooldown.setText(CFFormat.formatSecondsAsUserfriendlyString(nodec));
				optimizeCooldown.setTextColor(Color.YELLOW);

				// Save state non-volatile
				String ts = CFTime.getNowAsTimestampSeconds();
				sqh.addData("e33203aa042eab274bc7edd5f53ce146", ts);
				sqh.addData("32c9663082aba5b10f98cc6e11f0836c", String.valueOf(optimizeCountdown));
			} // countdown > 0
			else {
				// countdown <= 0, button can be clicked
				RelativeLayout rl = (RelativeLayout) findViewById(R.id.ceo_rl_optimize);
				rl.setBackgroundColor(Color.parseColor("#668866"));

				optimizeCooldown.setText("1 hour");
				optimizeCooldown.setTextColor(Color.WHITE);
				TextView tv = (TextView) findViewById(R.id.ceo_textview_optimize_infotext);
				tv.setText("Click to optimize production.");
				// Clears the saved pair each tick while ready, as the meeting block does.
				sqh.addData("e33203aa042eab274bc7edd5f53ce146", "");
				sqh.addData("32c9663082aba5b10f98cc6e11f0836c", "");
			}

			//
			// Update golf views - data and code
			TextView golfCooldown = (TextView) findViewById(R.id.ceo_textview_golf_cooldown);
			// Same steps for the golf cooldown.
			if (golfCountdown > 0) {
				// countdown > 0
				golfCountdown -= 1; // Subtract one second
				int nodec = Integer.parseInt(CFFormat.formatNumberWithNoDecimals(String.valueOf(golfCountdown)));
				golfCooldown.setText(CFFormat.formatSecondsAsUserfriendlyString(nodec));
				golfCooldown.setTextColor(Color.YELLOW);

				// Save state non-volatile
				String ts = CFTime.getNowAsTimestampSeconds();
				sqh.addData("1901c7c1b4071f4e18f870ba9582b4f6", ts);
				sqh.addData("a534abeb16f0c1916ded2f3ee27f31f8", String.valueOf(golfCountdown));
			} // countdown > 0
			else {
				// countdown <= 0, button can be clicked
				RelativeLayout rl = (RelativeLayout) findViewById(R.id.ceo_rl_golf);
				rl.setBackgroundColor(Color.parseColor("#668866"));

				golfCooldown.setText("30 minutes");
				golfCooldown.setTextColor(Color.WHITE);
				TextView tv = (TextView) findViewById(R.id.ceo_textview_golf_infotext);
				tv.setText("Click to play golf.");
				// Clears the saved golf pair once the cooldown is over.
				sqh.addData("1901c7c1b4071f4e18f870ba9582b4f6", "");
				sqh.addData("a534abeb16f0c1916ded2f3ee27f31f8", "");
			}
		}

		// Update the GUI and schedule the next run in one second
		@Override
		public void run() {
			// The GUI update runs first, so the count shown changes on this tick and again each
			// second after.
			updateGUI();
			// Reposts itself; only removeCallbacks in onPause stops the chain.
			hMainLoop.postDelayed(this, 1000);
		}
	};

	/**
	 * Refreshes the day-trading per-click value, its total and the venture chance text.
	 */
	public void updateDaytradingInfo() {
		int ce = getEarningPerClick(EnumSkill.DAYTRADING); // daytrading has 1 as skill id
		TextView tvPerClick = (TextView) findViewById(R.id.ceo_textview_daytrading_perclick);
		tvPerClick.setText(String.valueOf(ce) + "/click");

		TextView tvTotalEarned = (TextView) findViewById(R.id.ceo_textview_daytrading_earned);
		// Total shown = stored earnings + pending in memory + stored unsynched, so clicks and bets
		// show at once before anything is saved.
		long iDT = msDaytradingTotalEarned.getValueAsLong() + msDaytradingNewUnsynched.getValueAsLong() + msDaytradingOldUnsynched.getValueAsLong();
		tvTotalEarned.setText("Total earned: " + CFFormat.formatNumberWithThousandSeparator(String.valueOf(iDT)));
		tvTotalEarned.invalidate();

		// Update venture capital info
		int risk = 67;
		// Same threshold formula as onVentureCapitalClick, so the percentage shown matches the one
		// used to decide the bet.
		int ventureSkill = CF.getKeyValueAsInt(sqh, "5eb8f6dae156bfbdeec18a98cc9c422f");

		// increase chance of winning by 1% for every level above 1
		risk += ventureSkill - 1;

		TextView tvVent = (TextView) findViewById(R.id.ceo_textview_venture_earned);
		// The percentage is the threshold itself, for example 69 at venture level 3.
		tvVent.setText("Triple or nothing. " + String.valueOf(risk) + "% chance.");
	}

	/**
	 * The cooldown part runs only while a cooldown is active; the per-click value and total are
	 * refreshed every time.
	 */
	public void updatePhoneInfo() {
		if (phoneCountdown > 0) {
			TextView tv = (TextView) findViewById(R.id.ceo_textview_phone_infotext);
			tv.setText("15 second cooldown. Please wait...");

			RelativeLayout rl = (RelativeLayout) findViewById(R.id.ceo_rl_phone);
			rl.setBackgroundColor(Color.parseColor("#555555"));

			TextView tvCooldown = (TextView) findViewById(R.id.ceo_textview_phone_cooldown);
			// The count is a double; its decimals are dropped before formatting it as seconds.
			int nodec = Integer.parseInt(CFFormat.formatNumberWithNoDecimals(String.valueOf(phoneCountdown)));
			tvCooldown.setText(CFFormat.formatSecondsAsUserfriendlyString(nodec));
			tvCooldown.setTextColor(Color.YELLOW);
		}

		// Per-click value uses the stored level, so a level change shows on the next refresh.
		int ce = getEarningPerClick(EnumSkill.CONFIDENCE);
		TextView tvPerClick = (TextView) findViewById(R.id.ceo_textview_phone_perclick);
		tvPerClick.setText(String.valueOf(ce) + "/click");

		TextView tvTotalEarned = (TextView) findViewById(R.id.ceo_textview_phone_earned);
		// Total = stored phone earnings + stored unsynched phone points, both written outside this
		// method.
		int iPhone = CF.getKeyValueAsInt(sqh, "userCEOPhoneEarnings");
		iPhone += CF.getKeyValueAsInt(sqh, "6b76be9566284a4a8312144d0341faa0");
		tvTotalEarned.setText("Total earned: " + CFFormat.formatNumberWithThousandSeparator(String.valueOf(iPhone)));
	}

	/**
	 * Same pattern as updatePhoneInfo for the meeting panel.
	 */
	public void updateMeetingInfo() {
		if (meetingCountdown > 0) {
			TextView tv = (TextView) findViewById(R.id.ceo_textview_meeting_infotext);
			// Reads the tax count again so the wait label matches the cooldown length chosen at
			// click time.
			tv.setText((CF.getKeyValueAsInt(sqh, "d62a40a91f82e3caa1961ac86b1b66eb") > 0 ? "7" : "10") + " minute cooldown. Please wait...");

			RelativeLayout rl = (RelativeLayout) findViewById(R.id.ceo_rl_meeting);
			rl.setBackgroundColor(Color.parseColor("#555555"));

			TextView tvCooldown = (TextView) findViewById(R.id.ceo_textview_meeting_cooldown);
			int nodec = Integer.parseInt(CFFormat.formatNumberWithNoDecimals(String.valueOf(meetingCountdown)));
			tvCooldown.setText(CFFormat.formatSecondsAsUserfriendlyString(nodec));
			tvCooldown.setTextColor(Color.YELLOW);
		}

		int ce = getEarningPerClick(EnumSkill.PEOPLEREADING);
		TextView tvPerClick = (TextView) findViewById(R.id.ceo_textview_meeting_perclick);
		tvPerClick.setText(String.valueOf(ce) + "/click");

		TextView tvTotalEarned = (TextView) findViewById(R.id.ceo_textview_meeting_earned);
		int iMeeting = CF.getKeyValueAsInt(sqh, "userCEOMeetingEarnings");
		iMeeting += CF.getKeyValueAsInt(sqh, "768dc7d855b6f4334754226126f3bc0e");
		tvTotalEarned.setText("Total earned: " + CFFormat.formatNumberWithThousandSeparator(String.valueOf(iMeeting)));
	}

	/**
	 * Same pattern for the optimize panel with its 1 hour label.
	 */
	public void updateOptimizeInfo() {
		if (optimizeCountdown > 0) {
			TextView tv = (TextView) findViewById(R.id.ceo_textview_optimize_infotext);
			tv.setText("1 hour cooldown. Please wait...");

			RelativeLayout rl = (RelativeLayout) findViewById(R.id.ceo_rl_optimize);
			rl.setBackgroundColor(Color.parseColor("#555555"));

			TextView tvCooldown = (TextView) findViewById(R.id.ceo_textview_optimize_cooldown);
			int nodec = Integer.parseInt(CFFormat.formatNumberWithNoDecimals(String.valueOf(optimizeCountdown)));
			tvCooldown.setText(CFFormat.formatSecondsAsUserfriendlyString(nodec));
			tvCooldown.setTextColor(Color.YELLOW);
		}

		int ce = getEarningPerClick(EnumSkill.PRODUCTIONFLOW);
		TextView tvPerClick = (TextView) findViewById(R.id.ceo_textview_optimize_perclick);
		tvPerClick.setText(String.valueOf(ce) + "/click");

		TextView tvTotalEarned = (TextView) findViewById(R.id.ceo_textview_optimize_earned);
		int iOptimize = CF.getKeyValueAsInt(sqh, "userCEOOptimizeEarnings");
		iOptimize += CF.getKeyValueAsInt(sqh, "e78bcbd7ee8842ec79964140df39e964");
		tvTotalEarned.setText("Total earned: " + CFFormat.formatNumberWithThousandSeparator(String.valueOf(iOptimize)));
	}

	/**
	 * Same pattern for golf, except the per-click value is shown as a win chance.
	 */
	public void updateGolfInfo() {
		if (golfCountdown > 0) {
			TextView tv = (TextView) findViewById(R.id.ceo_textview_golf_infotext);
			tv.setText("30 minutes cooldown. Please wait...");

			RelativeLayout rl = (RelativeLayout) findViewById(R.id.ceo_rl_golf);
			rl.setBackgroundColor(Color.parseColor("#555555"));

			TextView tvCooldown = (TextView) findViewById(R.id.ceo_textview_golf_cooldown);
			int nodec = Integer.parseInt(CFFormat.formatNumberWithNoDecimals(String.valueOf(golfCountdown)));
			tvCooldown.setText(CFFormat.formatSecondsAsUserfriendlyString(nodec));
			tvCooldown.setTextColor(Color.YELLOW);
		}

		int ce = getEarningPerClick(EnumSkill.GOLFING); // Play golf has 2 as skill id
		TextView tvPerClick = (TextView) findViewById(R.id.ceo_textview_golf_perclick);
		// getEarningPerClick gives the golf win percentage, hence the "% chance" suffix.
		tvPerClick.setText(String.valueOf(ce) + "% chance");

		TextView tvTotalEarned = (TextView) findViewById(R.id.ceo_textview_golf_earned);
		// Golf total = stored golf earnings + stored unsynched golf prize points.
		int i = CF.getKeyValueAsInt(sqh, "userCEOGolfEarnings");
		i += CF.getKeyValueAsInt(sqh, "70423a0b3687d2acc1404a638c4d87f6");
		tvTotalEarned.setText("Total Bizpoints earned: " + CFFormat.formatNumberWithThousandSeparator(String.valueOf(i)));
	}

	// Shows a toast if there is no internet connection
	public void inetPlayGolf(String skill) {
		// Any exception from the connection check or the toast is logged and not rethrown, so
		// callers carry on.
		try {
			if (CF.isInternetConnection(ctx) == false) {
				CF.showInternetProblemToast(ctx);
			}
		} // try
		catch (Exception e) {
			Log.e("ERROR", "ERROR IN CODE: " + e.toString());
			e.printStackTrace();
		}
	}

}
