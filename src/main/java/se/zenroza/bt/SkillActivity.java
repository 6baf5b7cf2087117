/*
 * Shows the player's eight skills with their levels, progress bars and upgrade countdowns, and
 * lets the player start an upgrade or pay Bizpoints to finish one early. Each skill's level and
 * finish timestamp live in the SQLiteHelper key store. updateInfo rebuilds every card from that
 * store, and a one-second Handler loop repaints the countdowns from the cached ts fields. Upgrade,
 * speed-up and skill-list requests all go through DownloadService and a DownloadReceiver;
 * processDownloadedResult parses each response, writes it to the store and redraws through
 * updateInfo. The flags loadingSkills and keepShowingLoading tie these round trips to the ticker
 * and to the shared loading dialog.
 */
package se.zenroza.bt;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import se.zenroza.fragments.LoadingStandardFragment;

public class SkillActivity extends FragmentActivity {

	/**
	 * Set to this activity in onCreate and used as the context for helper calls, toasts and
	 * service intents.
	 */
	Context ctx;
	ScrollView scrollView;
	/**
	 * Right-hand header of each skill card, where the remaining upgrade time goes. The ticker
	 * writes through these fields, while updateInfo looks up the same view ids again into local
	 * variables with the same names.
	 */
	TextView
		tvHeaderRightDAY,
		tvHeaderRightGLF,
		tvHeaderRightOIL,
		tvHeaderRightPRO,
		tvHeaderRightPER,
		tvHeaderRightCON,
		tvHeaderRightPEO,
		tvHeaderRightVEN
		;
	/**
	 * Key-value store holding levels, finish timestamps, cash, XP and Bizpoints. Every read in
	 * this class goes through a CF or CFSkill helper that takes this instance.
	 */
	SQLiteHelper sqh;
	/**
	 * One loading dialog shared by all requests, so whichever response dismisses it ends the
	 * spinner for every request still in flight.
	 */
	public DialogFragment loadingFragment = new LoadingStandardFragment();
	/**
	 * Drives the once-per-second ticker. onDestroy clears all of its callbacks, which stops the
	 * loop with the activity.
	 */
	final Handler h = new Handler();
	/**
	 * loadingSkills is true while a getUserSkills request is outstanding, so expired countdowns
	 * don't fire a new request every second. viewIsActive stops ticker repaints between onPause
	 * and onResume. keepShowingLoading tells the receiver to leave the loading dialog up once,
	 * after a getBizpointsNeeded response, so that a follow-up dialog can take it down.
	 */
	boolean
		startingNewActivity = false,
		loadingSkills = false,
		viewIsActive = true,
		keepShowingLoading = false
		;
	/**
	 * Finish time of each skill's running upgrade, in epoch seconds, read from the store. 0 means
	 * no upgrade is running. They are reloaded in onResume and in updateInfo.
	 */
	long
		tsDAY = 0,
		tsGLF = 0,
		tsOIL = 0,
		tsPRO = 0,
		tsPER = 0,
		tsCON = 0,
		tsPEO = 0,
		tsVEN = 0
		;
	/**
	 * scrollY is written by the scroll listener. The ticker compares it with previousScrollY and
	 * skips repaints while the view is moving.
	 */
	int
		scrollY = 0,
		previousScrollY = 0
		;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.activity_skill);
			getActionBar().setTitle("Bizman's skills");
			ctx = this;
			sqh = new SQLiteHelper(ctx);
			
			tvHeaderRightDAY = (TextView) findViewById(R.id.skill_textview_daytrading_time);
			tvHeaderRightGLF = (TextView) findViewById(R.id.skill_textview_golf_time);
			tvHeaderRightOIL = (TextView) findViewById(R.id.skill_textview_oil_time);
			tvHeaderRightPRO = (TextView) findViewById(R.id.skill_textview_prodflow_time);
			tvHeaderRightPER = (TextView) findViewById(R.id.skill_textview_personell_time);
			tvHeaderRightCON = (TextView) findViewById(R.id.skill_textview_confidence_time);
			tvHeaderRightPEO = (TextView) findViewById(R.id.skill_textview_peoplereading_time);
			tvHeaderRightVEN = (TextView) findViewById(R.id.skill_textview_venture_time);
			
			scrollView = (ScrollView) findViewById(R.id.skill_scrollview);
			// The listener only records the offset; the ticker reads it on its next pass.
			scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {

				@Override
				public void onScrollChanged() {
					scrollY = scrollView.getScrollY();
				}
			});
			
			// Puts every card into the "loading" placeholder state until the getUserSkills request
			// from onResume returns and calls updateInfo(true).
			updateInfo(false);
			// Started once here rather than in onResume, so resuming never stacks extra loops. The
			// loop keeps running while paused but only repaints when viewIsActive is true.
			setSecondLoop();
		} catch(Exception e) { Log.e("ERROR", "ERROR IN CODE: " + e.toString()); e.printStackTrace(); }
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			CF.musicManageOnResume(ctx);
			startingNewActivity = false;
			// Requests a fresh skill list on every resume. Its response redraws the cards and
			// clears loadingSkills.
			inetGetUserSkills();
			
			// Reloads the cached timestamps so the ticker counts down from the stored values
			// before the server has answered.
			tsDAY = CF.getKeyValueAsInt(sqh, "e3be1b8252ae654abdceb0e6f368f545");
			tsGLF = CF.getKeyValueAsInt(sqh, "c4e5b8f5239efaf383e64b8af491744e");
			tsOIL = CF.getKeyValueAsInt(sqh, "0587cec5fdc681d2365fe366b6571644");
			tsPRO = CF.getKeyValueAsInt(sqh, "8abf52c35d136819cc9e24e385642642");
			tsPER = CF.getKeyValueAsInt(sqh, "60744d9af935a87849265761f2aab79c");
			tsCON = CF.getKeyValueAsInt(sqh, "066f9814e07d7a635d62d8237d1922e6");
			tsPEO = CF.getKeyValueAsInt(sqh, "ef66c597acb6ace7a2c59f071fb4fa7e");
			tsVEN = CF.getKeyValueAsInt(sqh, "86addc920f953aba0bcd703e2f850205");
			
			// Lets the ticker repaint again after onPause cleared this flag.
			viewIsActive = true;
		} catch(Exception e) { Log.e("ERROR", "ERROR IN CODE: " + e.toString()); e.printStackTrace(); }
	}

	@Override
	protected void onPause() {
		super.onPause();
		viewIsActive = false;
		// Music is paused on leaving unless startingNewActivity is set; onResume clears that flag
		// again.
		if(!startingNewActivity) {CF.setMusicPausePlaying(ctx);}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the reposting ticker runnable, which would otherwise keep posting itself after
		// the activity is gone.
		h.removeCallbacksAndMessages(null);
	}

	//================================================================================
	// UPDATE SCREEN FUNCTIONS
	//================================================================================
	
	public void setSecondLoop() {
		try {

			// Self-reposting runnable. It first runs one second after setup, then reposts itself
			// with a 1000 ms delay at the end of each run.
			h.postDelayed(new Runnable() {

				// Repaints only the countdown headers, not levels or buttons. For each skill with
				// ts above 0 it shows ts minus now: ts 9000 at now 8940 gives 60 seconds,
				// formatted by getSecondsAsReadableHHMMSS. Once the difference is 0 or less, the
				// header is blanked and a skill reload is requested unless one is already running.
				// That reload's updateInfo(true) then picks up the new levels.
				private void updateGUI() {
					long secs = 0;
					String timeLeft = "";
					boolean
						upgradingDAY = false,
						upgradingGLF = false,
						upgradingOIL = false,
						upgradingPRO = false,
						upgradingPER = false,
						upgradingCON = false,
						upgradingPEO = false,
						upgradingVEN = false
						;
					
					if(tsDAY > 0) {upgradingDAY = true;}
					if(tsGLF > 0) {upgradingGLF = true;}
					if(tsOIL > 0) {upgradingOIL = true;}
					if(tsPRO > 0) {upgradingPRO = true;}
					if(tsPER > 0) {upgradingPER = true;}
					if(tsCON > 0) {upgradingCON = true;}
					if(tsPEO > 0) {upgradingPEO = true;}
					if(tsVEN > 0) {upgradingVEN = true;}
					
					// One clock read per pass, so all eight countdowns use the same moment.
					long nowAsTS = CFTime.getNowAsTimestampSecondsLong();

					if(upgradingDAY) {
						secs = (tsDAY - nowAsTS);
						if(secs > 0) {
							timeLeft = CF.getSecondsAsReadableHHMMSS(secs);
							tvHeaderRightDAY.setText(timeLeft);
						} else {
							tvHeaderRightDAY.setText("");
							// Without the loadingSkills guard, an expired timer would start a new
							// request on every tick until the server answers.
							if(!loadingSkills) {inetGetUserSkills();}
						}
					}
					if(upgradingGLF) {
						secs = (tsGLF - nowAsTS);
						if(secs > 0) {
							timeLeft = CF.getSecondsAsReadableHHMMSS(secs);
							tvHeaderRightGLF.setText(timeLeft);
						} else {
							tvHeaderRightGLF.setText("");
							if(!loadingSkills) {inetGetUserSkills();}
						}
					}
					if(upgradingOIL) {
						secs = (tsOIL - nowAsTS);
						if(secs > 0) {
							timeLeft = CF.getSecondsAsReadableHHMMSS(secs);
							tvHeaderRightOIL.setText(timeLeft);
						} else {
							tvHeaderRightOIL.setText("");
							if(!loadingSkills) {inetGetUserSkills();}
						}
					}
					if(upgradingPRO) {
						secs = (tsPRO - nowAsTS);
						if(secs > 0) {
							timeLeft = CF.getSecondsAsReadableHHMMSS(secs);
							tvHeaderRightPRO.setText(timeLeft);
						} else {
							tvHeaderRightPRO.setText("");
							if(!loadingSkills) {inetGetUserSkills();}
						}
					}
					if(upgradingPER) {
						secs = (tsPER - nowAsTS);
						if(secs > 0) {
							timeLeft = CF.getSecondsAsReadableHHMMSS(secs);
							tvHeaderRightPER.setText(timeLeft);
						} else {
							tvHeaderRightPER.setText("");
							if(!loadingSkills) {inetGetUserSkills();}
						}
					}
					if(upgradingCON) {
						secs = (tsCON - nowAsTS);
						if(secs > 0) {
							timeLeft = CF.getSecondsAsReadableHHMMSS(secs);
							tvHeaderRightCON.setText(timeLeft);
						} else {
							tvHeaderRightCON.setText("");
							if(!loadingSkills) {inetGetUserSkills();}
						}
					}
					if(upgradingPEO) {
						secs = (tsPEO - nowAsTS);
						if(secs > 0) {
							timeLeft = CF.getSecondsAsReadableHHMMSS(secs);
							tvHeaderRightPEO.setText(timeLeft);
						} else {
							tvHeaderRightPEO.setText("");
							if(!loadingSkills) {inetGetUserSkills();}
						}
					}
					if(upgradingVEN) {
						secs = (tsVEN - nowAsTS);
						if(secs > 0) {
							timeLeft = CF.getSecondsAsReadableHHMMSS(secs);
							tvHeaderRightVEN.setText(timeLeft);
						} else {
							tvHeaderRightVEN.setText("");
							if(!loadingSkills) {inetGetUserSkills();}
						}
					}
				}

				@Override
				public void run() {
					// When scrollY differs from the previous tick, the repaint is skipped and the
					// new offset is remembered. A repaint therefore happens only after a full
					// second without scrolling.
					if(viewIsActive) {
						if(scrollY == previousScrollY) {
							updateGUI();
						}
						previousScrollY = scrollY;
					}
					
		        	// Reposted even while inactive, so the loop survives a pause and resumes
		        	// repainting without being restarted.
		        	h.postDelayed(this, 1000);
				}
			}, 1000);
			
		} catch(Exception e) {
			Log.e("ERROR", e.getMessage());
		}
	}
	
	//================================================================================
	// BUTTONS
	//================================================================================
	
	public void onSkillDaytradingClick(View view) {
		// Daytrading button. A nonzero stored finish timestamp means an upgrade is running, so the
		// click asks the server what finishing now costs in Bizpoints; otherwise it starts a new
		// upgrade. The comparison with the string "0" is the same test as ts != 0, so a negative
		// stored value also counts as running. The handlers below repeat this pattern for their
		// own skill and key.
		try {
			long ts = CF.getKeyValueAsInt(sqh, "e3be1b8252ae654abdceb0e6f368f545");
			boolean upgrading = false;
			if(!String.valueOf(ts).equals("0")) {upgrading = true;}
			
			if(upgrading) {
				inetGetBizpointsNeeded(EnumSkill.DAYTRADING);
			} else {
				inetUpgradeSkill(EnumSkill.DAYTRADING);
			}
			
		} catch(Exception e) { Log.e("ERROR", "ERROR IN CODE: " + e.toString()); e.printStackTrace(); }
	}
	
	public void onSkillGolfClick(View view) {
		// Same branch as daytrading, keyed on the golf timestamp.
		try {
			long ts = CF.getKeyValueAsInt(sqh, "c4e5b8f5239efaf383e64b8af491744e");
			boolean upgrading = false;
			if(!String.valueOf(ts).equals("0")) {upgrading = true;}
			
			if(upgrading) {
				inetGetBizpointsNeeded(EnumSkill.GOLFING);
			} else {
				inetUpgradeSkill(EnumSkill.GOLFING);
			}
			
		} catch(Exception e) { Log.e("ERROR", "ERROR IN CODE: " + e.toString()); e.printStackTrace(); }
	}
	
	public void onSkillOilClick(View view) {
		try {
			// keepon stays true unless the local cash check fails. The check runs only at oil
			// level 0, where the first level costs 2,500,000, the same figure as the price text in
			// updateInfo. If the cash string doesn't parse, the empty catch leaves keepon true and
			// the server decides.
			boolean keepon = true;
			
			int lvl = CF.getKeyValueAsInt(sqh, "c71f8412bca75ea5b375af0e32c53212");
			if(lvl == 0) {
				try {
					String ccstr = CF.getCurrentCash(sqh);
					double currentCash = Double.parseDouble(ccstr);
					if(currentCash < 2500000) {
						keepon = false;
						CF.showSimpleAlert(ctx, "Upgrade problem", "You don't have enough cash available.", "OK");
					}
				} catch(Exception e) {}
			}
			
			if(keepon) {
				// Only reached when the cash check passed or was skipped. The running-or-not test
				// is the same as for the other skills.
				long ts = CF.getKeyValueAsInt(sqh, "0587cec5fdc681d2365fe366b6571644");
				boolean upgrading = false;
				if(!String.valueOf(ts).equals("0")) {upgrading = true;}

				if(upgrading) {
					inetGetBizpointsNeeded(EnumSkill.OILBUSINESS);
				} else {
					inetUpgradeSkill(EnumSkill.OILBUSINESS);
				}
			}
			
		} catch(Exception e) { Log.e("ERROR", "ERROR IN CODE: " + e.toString()); e.printStackTrace(); }
	}
	
	public void onSkillProdFlowClick(View view) {
		try {
			// Same branch as daytrading, keyed on the production flow timestamp.
			long ts = CF.getKeyValueAsInt(sqh, "8abf52c35d136819cc9e24e385642642");
			boolean upgrading = false;
			if(!String.valueOf(ts).equals("0")) {upgrading = true;}
			
			if(upgrading) {
				inetGetBizpointsNeeded(EnumSkill.PRODUCTIONFLOW);
			} else {
				inetUpgradeSkill(EnumSkill.PRODUCTIONFLOW);
			}
			
		} catch(Exception e) { Log.e("ERROR", "ERROR IN CODE: " + e.toString()); e.printStackTrace(); }
	}
	
	public void onSkillPersonellPoliticsClick(View view) {
		try {
			// Same branch as daytrading, keyed on the personell politics timestamp.
			long ts = CF.getKeyValueAsInt(sqh, "60744d9af935a87849265761f2aab79c");
			boolean upgrading = false;
			if(!String.valueOf(ts).equals("0")) {upgrading = true;}
			
			if(upgrading) {
				inetGetBizpointsNeeded(EnumSkill.PERSONELLPOLITICS);
			} else {
				inetUpgradeSkill(EnumSkill.PERSONELLPOLITICS);
			}
			
		} catch(Exception e) { Log.e("ERROR", "ERROR IN CODE: " + e.toString()); e.printStackTrace(); }
	}
	
	public void onSkillConfidenceClick(View view) {
		try {
			// Same branch as daytrading, keyed on the confidence timestamp.
			long ts = CF.getKeyValueAsInt(sqh, "066f9814e07d7a635d62d8237d1922e6");
			boolean upgrading = false;
			if(!String.valueOf(ts).equals("0")) {upgrading = true;}
			
			if(upgrading) {
				inetGetBizpointsNeeded(EnumSkill.CONFIDENCE);
			} else {
				inetUpgradeSkill(EnumSkill.CONFIDENCE);
			}
			
		} catch(Exception e) { Log.e("ERROR", "ERROR IN CODE: " + e.toString()); e.printStackTrace(); }
	}
	
	public void onSkillPeopleReadingClick(View view) {
		try {
			// Same branch as daytrading, keyed on the people reading timestamp.
			long ts = CF.getKeyValueAsInt(sqh, "ef66c597acb6ace7a2c59f071fb4fa7e");
			boolean upgrading = false;
			if(!String.valueOf(ts).equals("0")) {upgrading = true;}
			
			if(upgrading) {
				inetGetBizpointsNeeded(EnumSkill.PEOPLEREADING);
			} else {
				inetUpgradeSkill(EnumSkill.PEOPLEREADING);
			}
			
		} catch(Exception e) { Log.e("ERROR", "ERROR IN CODE: " + e.toString()); e.printStackTrace(); }
	}
	
	public void onSkillVentureClick(View view) {
		try {
			// Unlike oil, the venture cash check runs at every level. It compares current cash
			// with the CFSkill price for level lvl + 1, so a player at level 3 is checked against
			// the level-4 price. A parse or lookup failure leaves keepon true.
			boolean keepon = true;
			
			int lvl = CF.getKeyValueAsInt(sqh, "5eb8f6dae156bfbdeec18a98cc9c422f");
			try {
				String ccstr = CF.getCurrentCash(sqh);
				double currentCash = Double.parseDouble(ccstr);
				double priceForNextLevel = CFSkill.getUpgradePriceAsDouble(EnumSkill.VENTURECAPITALIST, lvl + 1); 
				if(currentCash < priceForNextLevel) {
					keepon = false;
					CF.showSimpleAlert(ctx, "Upgrade problem", "You don't have enough cash available.", "OK");
				}
			} catch(Exception e) {}
			
			if(keepon) {
				// The cash check also runs when an upgrade is already in progress, so a player
				// short of cash gets the alert instead of the speed-up offer.
				long ts = CF.getKeyValueAsInt(sqh, "86addc920f953aba0bcd703e2f850205");
				boolean upgrading = false;
				if(!String.valueOf(ts).equals("0")) {upgrading = true;}
			
				if(upgrading) {
					inetGetBizpointsNeeded(EnumSkill.VENTURECAPITALIST);
				} else {
					inetUpgradeSkill(EnumSkill.VENTURECAPITALIST);
				}
			}
			
		} catch(Exception e) { Log.e("ERROR", "ERROR IN CODE: " + e.toString()); e.printStackTrace(); }
	}
	
	//================================================================================
	// INTERNET FUNCTIONS
	//================================================================================
	
	public void inetUpgradeSkill(String skill) {
		// Starts an upgrade of the given skill. The MD5 token is built from a fixed prefix, the
		// access token, the device identifier and the skill. The response comes back through a new
		// DownloadReceiver to the upgradeSkill.php branch of processDownloadedResult. When
		// offline, only a toast is shown and no loading dialog appears.
		try {
			if(CF.isInternetConnection(ctx)) {

				CF.showLoadingFragment(loadingFragment, "Starting upgrade...", getSupportFragmentManager());

				String ident = CF.getIdentifier(ctx);
				String token = CF.md5("7480SKL" + CF.getAccessToken() + ident + skill);
				String url = CF.getBaseURL() + "upgradeSkill.php?identifier=" + ident + "&type=" + skill + "&token=" + token + "&accesstoken=" + CF.getAccessToken();
				Intent intent = new Intent(ctx, DownloadService.class);
				intent.putExtra("url", url);
				// new Handler() is created on the main thread here, so onReceiveResult runs on the
				// main thread and may touch views.
				intent.putExtra("receiver", new DownloadReceiver(new Handler()));
				startService(intent);
				
			} else {
				CF.showInternetProblemToast(ctx);
			}
		} catch(Exception e) { Log.e("ERROR", "ERROR IN CODE: " + e.toString()); e.printStackTrace(); }
	}
	
	public void inetGetBizpointsNeeded(String skill) {
		// First step of a speed-up. It asks the server for the Bizpoint cost, and the
		// getBizpointsNeeded.php branch then shows a confirmation dialog.
		try {
			if(CF.isInternetConnection(ctx)) {

				CF.showLoadingFragment(loadingFragment, "Speeding things up...", getSupportFragmentManager());
				// Set so that the receiver leaves the spinner up behind the confirmation dialog.
				// The dialog buttons or a failed response take it down.
				keepShowingLoading = true;

				String ident = CF.getIdentifier(ctx);
				// The token wraps the identifier and skill between two fixed strings. The response
				// is checked against its own token in processDownloadedResult.
				String token = CF.md5("a9b05b7c9021e8edf2f297e2f69f64ae" + ident + skill + "f01f034c44a741e459a3ec5002adc9bb");
				String url = CF.getBaseURL() + "getBizpointsNeeded.php?identifier=" + ident + "&skill=" + skill + "&token=" + token + "&accesstoken=" + CF.getAccessToken();
				Intent intent = new Intent(ctx, DownloadService.class);
				intent.putExtra("url", url);
				intent.putExtra("receiver", new DownloadReceiver(new Handler()));
				startService(intent);
				
			} else {
				CF.showInternetProblemToast(ctx);
			}
		} catch(Exception e) { Log.e("ERROR", "ERROR IN CODE: " + e.toString()); e.printStackTrace(); }
	}
	
	/**
	 * Second step of a speed-up, called only from the "Yes" button with the skill and the cost the
	 * server quoted. It has no connectivity check and no try block. keepShowingLoading is already
	 * false by then, so the receiver dismisses the spinner, which has been shown since the first
	 * step, when this response arrives.
	 */
	public void inetSpeedUpSkill(String skill, String required) {
		String ident = CF.getIdentifier(ctx);
		String token = CF.md5("297e2f69f021e8ed64aea9b05b7c9f2f" + ident + skill + required + "a741e459a3f01f034c2adc944ec500bb");
		String url = CF.getBaseURL() + "speedUpSkill.php?identifier=" + ident + "&skill=" + skill + "&amount=" + required + "&token=" + token + "&accesstoken=" + CF.getAccessToken();
		Intent intent = new Intent(ctx, DownloadService.class);
		intent.putExtra("url", url);
		intent.putExtra("receiver", new DownloadReceiver(new Handler()));
		startService(intent);
	}
	
	public void inetGetUserSkills() {
		// Fetches the full skill list. When offline it falls back to updateInfo(true), so the
		// cards are drawn from the last stored values instead of staying in the loading state.
		try {
			if(CF.isInternetConnection(ctx)) {
				// Set before the request so the ticker won't queue duplicates. It is cleared in
				// processDownloadedResult.
				loadingSkills = true;
				try {
					// Shown inside its own try, so a failure to show the dialog doesn't stop the
					// request.
					CF.showLoadingFragment(loadingFragment, "Loading user skills...", getSupportFragmentManager());
				} catch(Exception e) { Log.e("ERROR", "ERROR IN CODE: " + e.toString()); e.printStackTrace(); }

				String ident = CF.getIdentifier(ctx);
				// Unlike the other requests, this token comes from CF.tokenizeIdentifier with a
				// request label and the identifier.
				String token = CF.tokenizeIdentifier(ctx, "USERSKILLZ", ident);
				String url = CF.getBaseURL() + "getUserSkills.php?identifier=" + ident + "&token=" + token + "&accesstoken=" + CF.getAccessToken();
				Intent intent = new Intent(ctx, DownloadService.class);
				intent.putExtra("url", url);
				intent.putExtra("receiver", new DownloadReceiver(new Handler()));
				startService(intent);
			} else {
				updateInfo(true);
			}
		} catch(Exception e) { Log.e("ERROR", "ERROR IN CODE: " + e.toString()); e.printStackTrace(); }
	}
	
	
	
	//================================================================================
	// FILE DOWNLOAD CALLBACK FUNCTIONS
	//================================================================================
	
	private class DownloadReceiver extends ResultReceiver {
		/**
		 * Receives DownloadService results for every request in this class. It does not tell the
		 * requests apart; processDownloadedResult does that from the requestType field of the
		 * response.
		 */
		public DownloadReceiver(Handler handler) {
			super(handler);
		}
		
		@Override
		protected void onReceiveResult(int resultCode, Bundle resultData) {
			super.onReceiveResult(resultCode, resultData);
			// Only results with this code and a progress of 100 are processed. Anything else,
			// including partial progress, is ignored.
			if(resultCode == 8344) {
				try {
					int progress = resultData.getInt("progress"); //get the progress
					if(progress == 100) {
						String result = resultData.getString("downloadedData");
						Log.i("DL_RECEIVER_CB", result);
						// Runs before the flag check below, so any path in processDownloadedResult
						// that clears keepShowingLoading makes this same call dismiss the spinner.
						processDownloadedResult(result);
					
						// Speed-up trace: the getBizpointsNeeded response arrives with the flag
						// true, so the flag is cleared and the spinner stays up. The later
						// speedUpSkill response finds the flag false and dismisses the spinner.
						if(keepShowingLoading) {
							keepShowingLoading = false;
						} else {
							CF.dismissLoadingFragment(loadingFragment);
						}
					}
				} catch(Exception e) { Log.e("ERROR", "ERROR IN CODE: " + e.toString()); e.printStackTrace(); }
			}
		}
	}

	/**
	 * Dispatcher for all server responses. An empty string resets both flags and redraws from
	 * stored data. A top-level JSON object is only logged. An array is walked element by element,
	 * and each element is routed by a substring of its requestType. Errors are logged and clear
	 * loadingSkills so the ticker can retry.
	 */
	private void processDownloadedResult(String result) {
		if(result.equals("")) {
			Log.e("ERROR", "Blank result. Restart!");
			keepShowingLoading = false;
			loadingSkills = false;
			updateInfo(true);
		} else {
			try {
				// nextValue only peeks at the type; the text is then parsed a second time into the
				// matching JSON class.
				Object json = new JSONTokener(result).nextValue();
				if(json instanceof JSONObject) {
					JSONObject jsonObject = new JSONObject(result);
					Log.i("JSON_Object_CB", jsonObject.toString());
				} else if(json instanceof JSONArray) {
					JSONArray jsonArray = new JSONArray(result);
					Log.i("JSON_Array_CB", jsonArray.toString());
					
					// Each element is handled on its own, so one array can carry results for
					// several request types.
					for(int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObj = jsonArray.getJSONObject(i);
						String
							status = jsonObj.getString("status"),
							message = jsonObj.getString("message"),
							requestType = jsonObj.getString("requestType")
							;
						
						// speedUpSkill success: the MD5 of a fixed prefix, newbp, newlevel, skill
						// and a fixed suffix must equal tkn before anything is stored.
						if(requestType.contains("speedUpSkill.php")) {
							if(status.matches("200")) {
								String
									newBp = jsonObj.getString("newbp"),
									newLevel = jsonObj.getString("newlevel"),
									skill = jsonObj.getString("skill"),
									tkn = jsonObj.getString("tkn"),
									cmpTkn = CF.md5(
										"H8777" + 
										newBp + 
										newLevel + 
										skill +
										"1e44a74459a3ec500111111bf01f034c"
									)
								;
								if(!cmpTkn.equals(tkn)) {
									Toast.makeText(ctx, "Invalid speedup token. Please try again.", Toast.LENGTH_LONG).show();
								} else {
									// On a match, the new Bizpoints and level are saved and the
									// skill's timestamp key is set to an empty string. That key is
									// the one onResume and updateInfo read into the matching ts
									// field.
									sqh.addData("userBizPoints", newBp);
									if(skill.equals(EnumSkill.DAYTRADING)) {
										sqh.addData("81fdcef224423ae323a12cc132e1883c", newLevel);
										sqh.addData("e3be1b8252ae654abdceb0e6f368f545", "");
									} else if(skill.equals(EnumSkill.GOLFING)) {
										sqh.addData("a85a2eaa7af4a474bfac2e5b365071de", newLevel);
										sqh.addData("c4e5b8f5239efaf383e64b8af491744e", "");
									} else if(skill.equals(EnumSkill.CONFIDENCE)) {
										sqh.addData("6685ccdc9469cef3ee91d65f2a9e5438", newLevel);
										sqh.addData("066f9814e07d7a635d62d8237d1922e6", "");
									} else if(skill.equals(EnumSkill.OILBUSINESS)) {
										sqh.addData("c71f8412bca75ea5b375af0e32c53212", newLevel);
										sqh.addData("0587cec5fdc681d2365fe366b6571644", "");
									} else if(skill.equals(EnumSkill.PEOPLEREADING)) {
										sqh.addData("f01f034c44a741e459a3ec5002adc9bb", newLevel);
										sqh.addData("ef66c597acb6ace7a2c59f071fb4fa7e", "");
									} else if(skill.equals(EnumSkill.PERSONELLPOLITICS)) {
										sqh.addData("a9b05b7c9021e8edf2f297e2f69f64ae", newLevel);
										sqh.addData("60744d9af935a87849265761f2aab79c", "");
									} else if(skill.equals(EnumSkill.PRODUCTIONFLOW)) {
										sqh.addData("c60c76f4f4f50df87cc0e8ee504e7a72", newLevel);
										sqh.addData("8abf52c35d136819cc9e24e385642642", "");
									} else if(skill.equals(EnumSkill.VENTURECAPITALIST)) {
										sqh.addData("5eb8f6dae156bfbdeec18a98cc9c422f", newLevel);
										sqh.addData("86addc920f953aba0bcd703e2f850205", "");
									}
								}
								// Runs whether or not the token matched. It redraws from the store
								// and sets the main-screen reload flag to "1".
								updateInfo(true);
								CF.setReloadMain(ctx, "1");
							}
						} else if(requestType.contains("getBizpointsNeeded.php")) {
							if(status.matches("200")) {
								String
									required = jsonObj.getString("required"),
									diff = jsonObj.getString("diff"),
									days = jsonObj.getString("days"),
									bizp = jsonObj.getString("bizp"),
									skill = jsonObj.getString("skill"),
									tkn = jsonObj.getString("tkn"),
									cmpTkn = CF.md5(
										"e459a3ec5002adc9bbf01f034c44a741" + 
										required + 
										diff + 
										days + 
										bizp + 
										skill + 
										"44a741e459a3ec5002adc9bbf01f034c"
									)
								;
								// On a mismatch, a toast is shown and the flag is cleared, so the
								// receiver closes the spinner right after this method returns.
								if(!cmpTkn.equals(tkn)) {
									Toast.makeText(ctx, "Invalid bizpoint token. Please try again.", Toast.LENGTH_LONG).show();
									keepShowingLoading = false;
								} else {
									// Compares the quoted cost with the Bizpoints in the same
									// response. With required 40 and bizp 25, the first dialog
									// appears with only an OK button; with required 20 and bizp
									// 25, the player is offered Yes and No.
									int iBiz = Integer.parseInt(bizp);
									if(Integer.parseInt(required) > iBiz) {
										new AlertDialog.Builder(this)
									    .setTitle("Speed up skill")
									    .setMessage("You need " + required + "Bizpoints to finish this skill instantly?")
									    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
									        @Override
									        public void onClick(DialogInterface dialog, int which) { 
									            // Clears the flag and closes the spinner that was
									            // left up behind this dialog.
									            keepShowingLoading = false;
									        	CF.dismissLoadingFragment(loadingFragment);
									        }
									    }).show();
									} else {
										new AlertDialog.Builder(this)
									    .setTitle("Speed up skill")
									    .setMessage("Do you want to use " + required + " Bizpoints to finish the skill instantly?")
									    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
									        @Override
									        public void onClick(DialogInterface dialog, int which) { 
									        	// skill and required come from this array element.
									        	// The spinner stays up until the speed-up response's
									        	// receiver dismisses it.
									        	inetSpeedUpSkill(skill, required);
									        }
									     })
									     .setNegativeButton("No way", new DialogInterface.OnClickListener() {
									    	 @Override
									    	 public void onClick(DialogInterface dialog, int which) { 
									    		 // Declining ends the flow and closes the spinner
									    		 // that was left up behind the dialog.
									    		 keepShowingLoading = false;
									    		 CF.dismissLoadingFragment(loadingFragment);
									    	 }
									    })
									    
									    .show();
									}
								}
							} else {
								// For non-200 answers, the status and message are shown in a
								// toast, and clearing the flag lets the receiver take the spinner
								// down.
								Toast.makeText(ctx, status + " - " + message, Toast.LENGTH_LONG).show();
								keepShowingLoading = false;
							}
						} else if(requestType.contains("upgradeSkill.php")) {
							// Status 470 is reported as not enough cash. Any status other than 470
							// and 200 produces no message.
							if(status.matches("470")) {
								CF.showSimpleAlert(ctx, "Upgrade", "You don't have enough cash.", "OK");
							} else if(status.matches("200")) {
								// Here the response field is named "token", and it is checked
								// against the MD5 of a fixed prefix, fin, the device identifier
								// and secsleft.
								String
									xp = jsonObj.getString("xp"),
									type = jsonObj.getString("type"),
									fin = jsonObj.getString("fin"),
									tkn = jsonObj.getString("token"),
									secsleft = jsonObj.getString("secsleft"),
									ident = CF.getIdentifier(ctx),
									ctrl = CF.md5("FINTS" + fin + ident + secsleft)
								;
								if(!ctrl.equals(tkn)) {
									Toast.makeText(getBaseContext(), "Invalid upgrade token", Toast.LENGTH_SHORT).show();
								} else {
									sqh.addData("userXP", xp);
									
									// Set FINISH TIMESTAMP
									int theTS = Integer.parseInt(CFTime.getNowAsTimestampSeconds()) + Integer.parseInt(secsleft);
									if(type.equals(EnumSkill.DAYTRADING)) {
										sqh.addData("e3be1b8252ae654abdceb0e6f368f545", String.valueOf(theTS));
									} else if(type.equals(EnumSkill.GOLFING)) {
										sqh.addData("c4e5b8f5239efaf383e64b8af491744e", String.valueOf(theTS));
									} else if(type.equals(EnumSkill.OILBUSINESS)) {
										sqh.addData("0587cec5fdc681d2365fe366b6571644", String.valueOf(theTS));
									} else if(type.equals(EnumSkill.PRODUCTIONFLOW)) {
										sqh.addData("8abf52c35d136819cc9e24e385642642", String.valueOf(theTS));
									} else if(type.equals(EnumSkill.PERSONELLPOLITICS)) {
										sqh.addData("60744d9af935a87849265761f2aab79c", String.valueOf(theTS));
									} else if(type.equals(EnumSkill.CONFIDENCE)) {
										sqh.addData("066f9814e07d7a635d62d8237d1922e6", String.valueOf(theTS));
									} else if(type.equals(EnumSkill.PEOPLEREADING)) {
										sqh.addData("ef66c597acb6ace7a2c59f071fb4fa7e", String.valueOf(theTS));
									} else if(type.equals(EnumSkill.VENTURECAPITALIST)) {
										sqh.addData("86addc920f953aba0bcd703e2f850205", String.valueOf(theTS));
									}
								}
								
								// As in the speed-up branch, the redraw and the main reload flag
								// happen even when the token check failed.
								updateInfo(true);
								CF.setReloadMain(ctx, "1");
								
							}
						} else if(requestType.contains("getUserSkills.php")) {
							// Parsing and storing the skill list is left to
							// CFSkill.manageSkillResult, which also gets the status. Afterwards
							// the cards are redrawn and loadingSkills is cleared, so an expired
							// timer may trigger another reload.
							CFSkill.manageSkillResult(sqh, status, jsonObj, ctx);
							updateInfo(true);
							loadingSkills = false;
						}
					}
				}
			} catch(Exception e) { Log.e("ERROR", "ERROR IN CODE: " + e.toString()); e.printStackTrace(); loadingSkills = false; }
		}
	}
	
	public void updateInfo(boolean show) {
		// Rebuilds every skill card and bar from the store. With show false, each card gets the
		// placeholder state from manageLoadingInfo. With show true, each card gets its level,
		// description, time or price text and button state. The bars and percentages are drawn in
		// both cases. Any exception stops the rest of the redraw and is only logged.
		try {
			// Set globals
			tsDAY = CF.getKeyValueAsInt(sqh, "e3be1b8252ae654abdceb0e6f368f545");
			tsGLF = CF.getKeyValueAsInt(sqh, "c4e5b8f5239efaf383e64b8af491744e");
			tsOIL = CF.getKeyValueAsInt(sqh, "0587cec5fdc681d2365fe366b6571644");
			tsPRO = CF.getKeyValueAsInt(sqh, "8abf52c35d136819cc9e24e385642642");
			tsPER = CF.getKeyValueAsInt(sqh, "60744d9af935a87849265761f2aab79c");
			tsCON = CF.getKeyValueAsInt(sqh, "066f9814e07d7a635d62d8237d1922e6");
			tsPEO = CF.getKeyValueAsInt(sqh, "ef66c597acb6ace7a2c59f071fb4fa7e");
			tsVEN = CF.getKeyValueAsInt(sqh, "86addc920f953aba0bcd703e2f850205");

			String
				baseText = "",
				nextText = "",
				upgradeTime = "",
				levelDAY = "1",
				levelGLF = "1",
				levelOIL = "0",
				levelPRO = "1",
				levelPER = "1",
				levelCON = "1",
				levelPEO = "1",
				levelVEN = "1"
			;
			
			// The views are looked up again on every call rather than cached in fields.
			RelativeLayout
				rlDAY = (RelativeLayout) findViewById(R.id.skill_rl_daytrading),
				rlGLF = (RelativeLayout) findViewById(R.id.skill_rl_golf),
				rlOIL = (RelativeLayout) findViewById(R.id.skill_rl_oil),
				rlPRO = (RelativeLayout) findViewById(R.id.skill_rl_prodflow),
				rlPER = (RelativeLayout) findViewById(R.id.skill_rl_personell),
				rlCON = (RelativeLayout) findViewById(R.id.skill_rl_confidence),
				rlPEO = (RelativeLayout) findViewById(R.id.skill_rl_peoplereading),
				rlVEN = (RelativeLayout) findViewById(R.id.skill_rl_venture)
				;

			TextView 
				tvLevelDAY = (TextView) findViewById(R.id.skill_textview_daytrading_level),
				tvLevelGLF = (TextView) findViewById(R.id.skill_textview_golf_level),
				tvLevelOIL = (TextView) findViewById(R.id.skill_textview_oil_level),
				tvLevelPRO = (TextView) findViewById(R.id.skill_textview_prodflow_level),
				tvLevelPER = (TextView) findViewById(R.id.skill_textview_personell_level),
				tvLevelCON = (TextView) findViewById(R.id.skill_textview_confidence_level),
				tvLevelPEO = (TextView) findViewById(R.id.skill_textview_peoplereading_level),
				tvLevelVEN = (TextView) findViewById(R.id.skill_textview_venture_level),
				
				tvHeaderRightDAY = (TextView) findViewById(R.id.skill_textview_daytrading_time),
				tvHeaderRightGLF = (TextView) findViewById(R.id.skill_textview_golf_time),
				tvHeaderRightOIL = (TextView) findViewById(R.id.skill_textview_oil_time),
				tvHeaderRightPRO = (TextView) findViewById(R.id.skill_textview_prodflow_time),
				tvHeaderRightPER = (TextView) findViewById(R.id.skill_textview_personell_time),
				tvHeaderRightCON = (TextView) findViewById(R.id.skill_textview_confidence_time),
				tvHeaderRightPEO = (TextView) findViewById(R.id.skill_textview_peoplereading_time),
				tvHeaderRightVEN = (TextView) findViewById(R.id.skill_textview_venture_time),
				
				tvInfoTextDAY = (TextView) findViewById(R.id.skill_textview_daytrading_infotext),
				tvInfoTextGLF = (TextView) findViewById(R.id.skill_textview_golf_infotext),
				tvInfoTextOIL = (TextView) findViewById(R.id.skill_textview_oil_infotext),
				tvInfoTextPRO = (TextView) findViewById(R.id.skill_textview_prodflow_infotext),
				tvInfoTextPER = (TextView) findViewById(R.id.skill_textview_personell_infotext),
				tvInfoTextCON = (TextView) findViewById(R.id.skill_textview_confidence_infotext),
				tvInfoTextPEO = (TextView) findViewById(R.id.skill_textview_peoplereading_infotext),
				tvInfoTextVEN = (TextView) findViewById(R.id.skill_textview_venture_infotext),
				
				butDAY = (TextView) findViewById(R.id.skill_button_daytrading_upgrade),
				butGLF = (TextView) findViewById(R.id.skill_button_golf_upgrade),
				butOIL = (TextView) findViewById(R.id.skill_button_oil_upgrade),
				butPRO = (TextView) findViewById(R.id.skill_button_prodflow_upgrade),
				butPER = (TextView) findViewById(R.id.skill_button_personell_upgrade),
				butCON = (TextView) findViewById(R.id.skill_button_confidence_upgrade),
				butPEO = (TextView) findViewById(R.id.skill_button_peoplereading_upgrade),
				butVEN = (TextView) findViewById(R.id.skill_button_venture_upgrade),
				
				tvBottomTextDAY = (TextView) findViewById(R.id.skill_textview_daytrading_bottomtext),
				tvBottomTextGLF = (TextView) findViewById(R.id.skill_textview_golf_bottomtext),
				tvBottomTextOIL = (TextView) findViewById(R.id.skill_textview_oil_bottomtext),
				tvBottomTextPRO = (TextView) findViewById(R.id.skill_textview_prodflow_bottomtext),
				tvBottomTextPER = (TextView) findViewById(R.id.skill_textview_personell_bottomtext),
				tvBottomTextCON = (TextView) findViewById(R.id.skill_textview_confidence_bottomtext),
				tvBottomTextPEO = (TextView) findViewById(R.id.skill_textview_peoplereader_bottomtext),
				tvBottomTextVEN = (TextView) findViewById(R.id.skill_textview_venture_bottomtext)
				;
			
			// Set basic texts
			tvInfoTextDAY.setText("Daytrading is an easy way to get fast money in this game.");
			tvInfoTextGLF.setText("Improve your golfing skills and increase the chance of gaining BIZPOINTS when playing.");
			tvInfoTextOIL.setText("Learn the oil business basics.");
			tvInfoTextPRO.setText("Improve production flow and collect more money.");
			tvInfoTextPER.setText("Happy employees have a number of benefits.");
			tvInfoTextCON.setText("A more confident person will land more deals. More money will be made.");
			tvInfoTextPEO.setText("A good people reader better knows whom to trust.");
			tvInfoTextVEN.setText("Learn venture capital and decrease the risk.");
			
			// Runs once the server has answered, or when no connection is available.
			if(show) {
				int
					nextLevel = 0,
					maxLevel = 0
					;
				
				// Oil reads its level with getKeyValueAsNumericString instead of the Minimum1
				// variant, because level 0 is its own state: it shows "Coming soon" and makes the
				// next level 1.
				levelDAY = CF.getKeyValueAsNumericStringMinimum1(sqh, "81fdcef224423ae323a12cc132e1883c");
				levelGLF = CF.getKeyValueAsNumericStringMinimum1(sqh, "a85a2eaa7af4a474bfac2e5b365071de");
				levelOIL = CF.getKeyValueAsNumericString(sqh, "c71f8412bca75ea5b375af0e32c53212");
				levelPRO = CF.getKeyValueAsNumericStringMinimum1(sqh, "c60c76f4f4f50df87cc0e8ee504e7a72");
				levelPER = CF.getKeyValueAsNumericStringMinimum1(sqh, "a9b05b7c9021e8edf2f297e2f69f64ae");
				levelCON = CF.getKeyValueAsNumericStringMinimum1(sqh, "6685ccdc9469cef3ee91d65f2a9e5438");
				levelPEO = CF.getKeyValueAsNumericStringMinimum1(sqh, "f01f034c44a741e459a3ec5002adc9bb");
				levelVEN = CF.getKeyValueAsNumericStringMinimum1(sqh, "5eb8f6dae156bfbdeec18a98cc9c422f");
				
				tvLevelDAY.setText("Level " + levelDAY);
				tvLevelGLF.setText("Level " + levelGLF);
				if(levelOIL.equals("0")) {
					tvLevelOIL.setText("Coming soon");
				} else {
					tvLevelOIL.setText("Level " + levelOIL);
				}
				tvLevelPRO.setText("Level " + levelPRO);
				tvLevelPER.setText("Level " + levelPER);
				tvLevelCON.setText("Level " + levelCON);
				tvLevelPEO.setText("Level " + levelPEO);
				tvLevelVEN.setText("Level " + levelVEN);
				
				// Set globals
				tsDAY = CF.getKeyValueAsInt(sqh, "e3be1b8252ae654abdceb0e6f368f545");
				tsGLF = CF.getKeyValueAsInt(sqh, "c4e5b8f5239efaf383e64b8af491744e");
				tsOIL = CF.getKeyValueAsInt(sqh, "0587cec5fdc681d2365fe366b6571644");
				tsPRO = CF.getKeyValueAsInt(sqh, "8abf52c35d136819cc9e24e385642642");
				tsPER = CF.getKeyValueAsInt(sqh, "60744d9af935a87849265761f2aab79c");
				tsCON = CF.getKeyValueAsInt(sqh, "066f9814e07d7a635d62d8237d1922e6");
				tsPEO = CF.getKeyValueAsInt(sqh, "ef66c597acb6ace7a2c59f071fb4fa7e");
				tsVEN = CF.getKeyValueAsInt(sqh, "86addc920f953aba0bcd703e2f850205");
				
				boolean 
					upgradingAny = false,
					upgradingDAY = false,
					upgradingGLF = false,
					upgradingOIL = false,
					upgradingPRO = false,
					upgradingPER = false,
					upgradingCON = false,
					upgradingPEO = false,
					upgradingVEN = false
					;
				
				// As in the click handlers, any nonzero timestamp counts as an upgrade in
				// progress, whether it is still in the future or already past.
				if(!String.valueOf(tsDAY).equals("0")) {upgradingDAY = true;}
				if(!String.valueOf(tsGLF).equals("0")) {upgradingGLF = true;}
				if(!String.valueOf(tsOIL).equals("0")) {upgradingOIL = true;}
				if(!String.valueOf(tsPRO).equals("0")) {upgradingPRO = true;}
				if(!String.valueOf(tsPER).equals("0")) {upgradingPER = true;}
				if(!String.valueOf(tsCON).equals("0")) {upgradingCON = true;}
				if(!String.valueOf(tsPEO).equals("0")) {upgradingPEO = true;}
				if(!String.valueOf(tsVEN).equals("0")) {upgradingVEN = true;}
				
				// upgradingAny is passed as manageSpecificUpgrade's first argument and greys out
				// every Upgrade button while any one skill is upgrading.
				if(upgradingDAY || upgradingGLF || upgradingOIL || upgradingPRO || upgradingPER || upgradingCON || upgradingPEO || upgradingVEN) {
					upgradingAny = true;
				}
				
				// daytrading
				nextLevel = Integer.parseInt(levelDAY) + 1;
				maxLevel = CFSkill.getMaxLevelForSkill(EnumSkill.DAYTRADING);
				baseText = "Daytrading is an easy way to get fast money in this game.";
				if(nextLevel >= 2 && nextLevel <= 11) {
					nextText = baseText + " Upgrade to level " + String.valueOf(nextLevel) + " and get " + CFSkill.getClickAmountAsString(EnumSkill.DAYTRADING, nextLevel) + "/click.";
				} else {
					nextText = "You've reached the maximum daytrading level. You currently get " + CFSkill.getClickAmountAsString(EnumSkill.DAYTRADING, 11) + "/click.";
				}
				tvInfoTextDAY.setText(nextText);
					// At maximum, only "Maximum level" is shown; otherwise, the upgrade time for
					// the next level.
					if(nextLevel > maxLevel) {
						tvBottomTextDAY.setText("Maximum level");
					} else {
						upgradeTime = CFSkill.getUpgradeTimeAsText(EnumSkill.DAYTRADING, nextLevel);
						tvBottomTextDAY.setText("Time: " + upgradeTime);
					}
				manageSpecificUpgrade(upgradingAny, butDAY, tvHeaderRightDAY, rlDAY, tsDAY, nextLevel, maxLevel);
					
				// golf
				maxLevel = CFSkill.getMaxLevelForSkill(EnumSkill.GOLFING);
				int nextPercent = 30;
				nextLevel = Integer.parseInt(levelGLF) + 1;
				// The golf chance starts at 30% and adds 5 points per level. At level 3, nextLevel
				// is 4 and the text offers 30 + 3*5 = 45%. At maximum, the current chance is shown
				// as nextPercent - 5, which is the value for the level already held.
				nextPercent = nextPercent + ((nextLevel - 1) * 5);
				
				if(nextLevel <= maxLevel) {
					nextText = "Upgrade your golfing skills to level " + String.valueOf(nextLevel) + " and increase the chance of gaining Bizpoints to " + nextPercent + "%.";
				} else {
					nextText = "You've reached the maximum level. Your chance of gaining Bizpoints is " + (nextPercent - 5) + "%.";
				}
				tvInfoTextGLF.setText(nextText);
					if(nextLevel > maxLevel) {
						tvBottomTextGLF.setText("Maximum level");
					} else {
						upgradeTime = CFSkill.getUpgradeTimeAsText(EnumSkill.GOLFING, nextLevel);
						tvBottomTextGLF.setText("Time: " + upgradeTime);
					}
				manageSpecificUpgrade(upgradingAny, butGLF, tvHeaderRightGLF, rlGLF, tsGLF, nextLevel, maxLevel);

				// oil
				maxLevel = CFSkill.getMaxLevelForSkill(EnumSkill.OILBUSINESS);
				nextLevel = Integer.parseInt(levelOIL) + 1;
				
				// Oil has only two states here. Level 0 offers the first level, with price and
				// time written into the text; level 1 reads as maximum. Above that, the info text
				// keeps the basic text set earlier.
				if(nextLevel == 1) {
					tvInfoTextOIL.setText("Learn the oil business basics. The price includes one oil consession and one oil tanker.");
				} else if(nextLevel == 2) {
					tvInfoTextOIL.setText("Improve your oil business skill and increase your oil revenue. You are currently at maximum level.");
				}
					if(nextLevel == 1) {
						tvBottomTextOIL.setText("Price: 2,500,000. Time: 2 hours.");
					} else {
						tvBottomTextOIL.setText("Maximum level");
					}
				// nextLevel is compared with CFSkill's maximum for oil, even though the bottom
				// text treats every level above 0 as maximum.
				manageSpecificUpgrade(upgradingAny, butOIL, tvHeaderRightOIL, rlOIL, tsOIL, nextLevel, maxLevel);

				// production flow
				nextLevel = Integer.parseInt(levelPRO) + 1;
				maxLevel = CFSkill.getMaxLevelForSkill(EnumSkill.PRODUCTIONFLOW);
				baseText = "Improve production flow and collect more money.";
				if(nextLevel >= 2 && nextLevel <= maxLevel) {
					nextText = baseText + " Upgrade to level " + String.valueOf(nextLevel) + ".";
				} else {
					nextText = "You've reached the maximum production flow level.";
				}
				tvInfoTextPRO.setText(nextText);
					if(nextLevel > maxLevel) {
						tvBottomTextPRO.setText("Maximum level");
					} else {
						upgradeTime = CFSkill.getUpgradeTimeAsText(EnumSkill.PRODUCTIONFLOW, nextLevel);
						tvBottomTextPRO.setText("Time: " + upgradeTime);
					}
				manageSpecificUpgrade(upgradingAny, butPRO, tvHeaderRightPRO, rlPRO, tsPRO, nextLevel, maxLevel);
	
				// personell
				nextLevel = Integer.parseInt(levelPER) + 1;
				maxLevel = CFSkill.getMaxLevelForSkill(EnumSkill.PERSONELLPOLITICS);
				baseText = "Happy employees have a number of benefits.";
				if(nextLevel >= 2 && nextLevel <= maxLevel) {
					nextText = baseText + " Upgrade to level " + String.valueOf(nextLevel) + ".";
				} else {
					nextText = "You've reached the maximum personell politics level.";
				}
				tvInfoTextPER.setText(nextText);
					if(nextLevel > maxLevel) {
						tvBottomTextPER.setText("Maximum level");
					} else {
						upgradeTime = CFSkill.getUpgradeTimeAsText(EnumSkill.PERSONELLPOLITICS, nextLevel);
						tvBottomTextPER.setText("Time: " + upgradeTime);
					}
				manageSpecificUpgrade(upgradingAny, butPER, tvHeaderRightPER, rlPER, tsPER, nextLevel, maxLevel);

				// confidence
				nextLevel = Integer.parseInt(levelCON) + 1;
				// Confidence, people reading and venture use literal maximum levels instead of
				// CFSkill.getMaxLevelForSkill.
				maxLevel = 6;
				baseText = "A more confident person will land more deals. More money will be made.";
				if(nextLevel >= 2 && nextLevel <= maxLevel) {
					nextText = baseText + " Upgrade to level " + String.valueOf(nextLevel) + ".";
				} else {
					nextText = "You've reached the maximum confidence level.";
				}
				tvInfoTextCON.setText(nextText);
					if(nextLevel > maxLevel) {
						tvBottomTextCON.setText("Maximum level");
					} else {
						upgradeTime = CFSkill.getUpgradeTimeAsText(EnumSkill.CONFIDENCE, nextLevel);
						tvBottomTextCON.setText("Time: " + upgradeTime);
					}
				manageSpecificUpgrade(upgradingAny, butCON, tvHeaderRightCON, rlCON, tsCON, nextLevel, maxLevel);

				// people reader
				nextLevel = Integer.parseInt(levelPEO) + 1;
				maxLevel = 6;
				baseText = "A good people reader better knows whom to trust.";
				if(nextLevel >= 2 && nextLevel <= maxLevel) {
					nextText = baseText + " Upgrade to level " + String.valueOf(nextLevel) + ".";
				} else {
					nextText = "You've reached the maximum people reading level.";
				}
				tvInfoTextPEO.setText(nextText);
					if(nextLevel > maxLevel) {
						tvBottomTextPEO.setText("Maximum level");
					} else {
						upgradeTime = CFSkill.getUpgradeTimeAsText(EnumSkill.PEOPLEREADING, nextLevel);
						tvBottomTextPEO.setText("Time: " + upgradeTime);
					}
				manageSpecificUpgrade(upgradingAny, butPEO, tvHeaderRightPEO, rlPEO, tsPEO, nextLevel, maxLevel);

				// venture capital
				nextLevel = Integer.parseInt(levelVEN) + 1;
				maxLevel = 10;
				baseText = "Learn venture capital and decrease the risk.";
				if(nextLevel >= 2 && nextLevel <= maxLevel) {
					nextText = baseText + " Upgrade to level " + String.valueOf(nextLevel) + ".";
				} else {
					nextText = "You've reached the maximum venture capital level.";
				}
				tvInfoTextVEN.setText(nextText);
					if(nextLevel > maxLevel) {
						tvBottomTextVEN.setText("Maximum level");
					} else {
						upgradeTime = CFSkill.getUpgradeTimeAsText(EnumSkill.VENTURECAPITALIST, nextLevel);
						// Venture is the only card whose bottom text also shows the price of the
						// next level.
						String upgradePrice = CFSkill.getUpgradePriceAsText(EnumSkill.VENTURECAPITALIST, nextLevel);
						tvBottomTextVEN.setText("Time: " + upgradeTime + ", Price: " + upgradePrice);
					}
				manageSpecificUpgrade(upgradingAny, butVEN, tvHeaderRightVEN, rlVEN, tsVEN, nextLevel, maxLevel);
				
			} else {

				// Placeholder state for all eight cards while the first skill list is pending.
				manageLoadingInfo(rlDAY, butDAY, tvLevelDAY, tvHeaderRightDAY, tvBottomTextDAY, tvInfoTextDAY);
				manageLoadingInfo(rlGLF, butGLF, tvLevelGLF, tvHeaderRightGLF, tvBottomTextGLF, tvInfoTextGLF);
				manageLoadingInfo(rlOIL, butOIL, tvLevelOIL, tvHeaderRightOIL, tvBottomTextOIL, tvInfoTextOIL);
				manageLoadingInfo(rlPRO, butPRO, tvLevelPRO, tvHeaderRightPRO, tvBottomTextPRO, tvInfoTextPRO);
				manageLoadingInfo(rlPER, butPER, tvLevelPER, tvHeaderRightPER, tvBottomTextPER, tvInfoTextPER);
				manageLoadingInfo(rlCON, butCON, tvLevelCON, tvHeaderRightCON, tvBottomTextCON, tvInfoTextCON);
				manageLoadingInfo(rlPEO, butPEO, tvLevelPEO, tvHeaderRightPEO, tvBottomTextPEO, tvInfoTextPEO);
				manageLoadingInfo(rlVEN, butVEN, tvLevelVEN, tvHeaderRightVEN, tvBottomTextVEN, tvInfoTextVEN);
				
			}

			// BARS
			View
				vBar1 = findViewById(R.id.skill_bar1_col),
				vBar2 = findViewById(R.id.skill_bar2_col),
				vBar3 = findViewById(R.id.skill_bar3_col),
				vBar4 = findViewById(R.id.skill_bar4_col),
				vBar5 = findViewById(R.id.skill_bar5_col),
				vBar6 = findViewById(R.id.skill_bar6_col),
				vBar7 = findViewById(R.id.skill_bar7_col),
				vBar8 = findViewById(R.id.skill_bar8_col)
				;
			
			TextView 
				tvBar1Perc = (TextView) findViewById(R.id.skill_bar1_text2),
				tvBar2Perc = (TextView) findViewById(R.id.skill_bar2_text2),
				tvBar3Perc = (TextView) findViewById(R.id.skill_bar3_text2),
				tvBar4Perc = (TextView) findViewById(R.id.skill_bar4_text2),
				tvBar5Perc = (TextView) findViewById(R.id.skill_bar5_text2),
				tvBar6Perc = (TextView) findViewById(R.id.skill_bar6_text2),
				tvBar7Perc = (TextView) findViewById(R.id.skill_bar7_text2),
				tvBar8Perc = (TextView) findViewById(R.id.skill_bar8_text2)
			;
			
			// The percentages come back as strings and are parsed here. A non-numeric value throws
			// and skips the rest of the bar drawing.
			int
				perc1 = Integer.parseInt(CFSkill.getSkillPercentForKey(sqh, "81fdcef224423ae323a12cc132e1883c")),
				perc2 = Integer.parseInt(CFSkill.getSkillPercentForKey(sqh, "a85a2eaa7af4a474bfac2e5b365071de")),
				perc3 = Integer.parseInt(CFSkill.getSkillPercentForKey(sqh, "c71f8412bca75ea5b375af0e32c53212")),
				perc4 = Integer.parseInt(CFSkill.getSkillPercentForKey(sqh, "c60c76f4f4f50df87cc0e8ee504e7a72")),
				perc5 = Integer.parseInt(CFSkill.getSkillPercentForKey(sqh, "a9b05b7c9021e8edf2f297e2f69f64ae")),
				perc6 = Integer.parseInt(CFSkill.getSkillPercentForKey(sqh, "6685ccdc9469cef3ee91d65f2a9e5438")),
				perc7 = Integer.parseInt(CFSkill.getSkillPercentForKey(sqh, "f01f034c44a741e459a3ec5002adc9bb")),
				perc8 = Integer.parseInt(CFSkill.getSkillPercentForKey(sqh, "5eb8f6dae156bfbdeec18a98cc9c422f"))
				;
			
			tvBar1Perc.setText(String.valueOf(perc1) + " %");
			tvBar2Perc.setText(String.valueOf(perc2) + " %");
			tvBar3Perc.setText(String.valueOf(perc3) + " %");
			tvBar4Perc.setText(String.valueOf(perc4) + " %");
			tvBar5Perc.setText(String.valueOf(perc5) + " %");
			tvBar6Perc.setText(String.valueOf(perc6) + " %");
			tvBar7Perc.setText(String.valueOf(perc7) + " %");
			tvBar8Perc.setText(String.valueOf(perc8) + " %");
			
			// Bar widths are scaled from the full screen width in pixels, not from the width of
			// the parent view.
			DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();
			int width = metrics.widthPixels;
			
			setViewWidth(width, perc1, vBar1);
			setViewWidth(width, perc2, vBar2);
			setViewWidth(width, perc3, vBar3);
			setViewWidth(width, perc4, vBar4);
			setViewWidth(width, perc5, vBar5);
			setViewWidth(width, perc6, vBar6);
			setViewWidth(width, perc7, vBar7);
			setViewWidth(width, perc8, vBar8);
			
		} catch(Exception e) { Log.e("ERROR", "ERROR IN CODE: " + e.toString()); e.printStackTrace(); }
	}
	
	/**
	 * CFSkill.getSkillWidthForKey computes the pixel width from the percentage and the screen
	 * width. The width is then set through the existing layout params, so their other values stay
	 * unchanged.
	 */
	private void setViewWidth(int width, int perc, View view) {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		params.width = CFSkill.getSkillWidthForKey(perc, width);
		view.setLayoutParams(params);
	}
	
	/**
	 * Greys out the button and makes it unclickable, clears the level, timer and bottom texts, and
	 * shows a wait message in the info text.
	 */
	private void manageLoadingInfo(RelativeLayout rl, TextView but, TextView tvLevel, TextView tvHeaderRight, TextView tvBottomText, TextView tvInfoText) {
		but.setBackgroundColor(Color.parseColor("#555555"));
		but.setTextColor(Color.parseColor("#cccccc"));
		but.setClickable(false);
		but.setText("Upgrade");
		tvLevel.setText("");
		tvHeaderRight.setText("");
		tvBottomText.setText("");
		tvInfoText.setText("Please wait, loading...");
	}
	
	/**
	 * Sets one skill's button and header from its timestamp. secs is ts minus now only when ts is
	 * above 0. A running upgrade with secs of 0 or more gets a yellow "Speed up" button and the
	 * countdown. A past finish time, such as ts 5000 at now 5010 giving -10, shows "Waiting for
	 * connection..." until a reload updates the store.
	 */
	private void manageSpecificUpgrade(boolean upgrading, TextView but, TextView tvHeaderRight, RelativeLayout rl, long ts, int nextLevel, int maxLevel) {
		long secs = 0;
		String hms = "";
		
		if(ts > 0) {secs = (ts - CFTime.getNowAsTimestampSecondsLong());}
		
		boolean upgradingCurrent = false;
		if(!String.valueOf(ts).equals("0")) {upgradingCurrent = true;}
		
		boolean upgradeFinished = false;
		if(upgradingCurrent && secs < 0) {upgradeFinished = true;}
		
		if(upgradingCurrent && !upgradeFinished) {
			but.setBackgroundColor(Color.parseColor("#ffcc00"));
			but.setTextColor(Color.parseColor("#000000"));
			but.setClickable(true);
			but.setText("Speed up");
			hms = CF.getSecondsAsReadableHHMMSS(secs);
			tvHeaderRight.setText(hms);
		} else {
			// secs can only be negative for an upgrade whose finish time has passed, because secs
			// stays 0 when ts is 0 or less.
			if(secs < 0) {
				tvHeaderRight.setText("Waiting for connection...");
			} else {
				tvHeaderRight.setText("");
			}
			
			// Greyed out when an upgrade runs on any skill (upgrading here is updateInfo's
			// upgradingAny) or when this skill has reached its maximum level.
			if(upgrading || nextLevel > maxLevel) {
				but.setBackgroundColor(Color.parseColor("#555555"));
				but.setTextColor(Color.parseColor("#aaaaaa"));
				but.setClickable(false);
			} else {
				but.setBackgroundColor(Color.parseColor("#ffcc00"));
				but.setTextColor(Color.parseColor("#000000"));
				but.setClickable(true);
			}
			
			// At the maximum level the button text is not set here, so it keeps whatever text the
			// layout or an earlier pass gave it.
			if(nextLevel <= maxLevel) {
				but.setText("Upgrade");
			}
		}
	}
}
