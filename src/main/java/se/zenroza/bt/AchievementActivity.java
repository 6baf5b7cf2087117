/*
 * Shows two tiered achievements, daytrading and business meetings, and lets the player collect the
 * next tier once accumulated earnings reach its threshold. On every resume it asks DownloadService
 * for the user's achievement state. Both that request and the collect request deliver their reply
 * through a ResultReceiver, and the parsed JSON is written into the local SQLite store. After a
 * JSON array reply is applied, manageButtonInformation reads the store back to redraw texts, star
 * images and green or grey collect buttons. The startingNewActivity flag decides whether onPause
 * pauses the music.
 */
package se.zenroza.bt;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import se.zenroza.fragments.LoadingStandardFragment;

public class AchievementActivity extends FragmentActivity {

	Context ctx;
	SQLiteHelper sqh;
	/**
	 * Created once in the constructor and reused for every request; it is shown before a request
	 * and dismissed only when a finished result arrives.
	 */
	public DialogFragment loadingFragment;		// loading panel
	/**
	 * Set false on each resume and never set true in this class, so onPause here always pauses the
	 * music.
	 */
	boolean startingNewActivity;
	
	public AchievementActivity(){
		loadingFragment = new LoadingStandardFragment();
		startingNewActivity = false;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ctx = this;
		sqh = new SQLiteHelper(ctx);
		setContentView(R.layout.activity_achievements);
		this.getActionBar().setTitle("Bizman's achievements");
		
		TextView butDay = (TextView) findViewById(R.id.ach_button_daytrader);
		// The daytrader button starts grey and unclickable until manageButtonInformation has run
		// after a server reply, so it cannot be clicked before the stored level is read.
		butDay.setBackgroundColor(Color.parseColor("#555555")); butDay.setClickable(false);
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		CF.musicManageOnResume(ctx);
		startingNewActivity = false;
		// Because this refresh runs on every resume, returning to the screen reloads server state
		// and then redraws the buttons through the callback.
		inetGetUserAchievements();
	}
	
	@Override 
	protected void onPause(){
		super.onPause();
		if (!startingNewActivity){ CF.setMusicPausePlaying(ctx); }
	}

	
	/**
	 * Requests the next tier, which is the stored level plus one; for example, a stored "2" sends
	 * level "3". The server reply later stores the new level.
	 */
	public void onDaytraderClick(View view){
		String lvl = CF.getKeyValueAsNumericString(sqh, "9dbc3ff223489b61e799861539445f47");
		lvl = String.valueOf(Integer.valueOf(lvl)+1);
		inetCollectAchievements("DAY",lvl);
	}

	/**
	 * Same scheme as the daytrader click, but it uses the meeting level key and type "MEE".
	 */
	public void onBusinessMeetingClick(View view){
		String lvl = CF.getKeyValueAsNumericString(sqh, "269ce67e39e84a5ac1b5a5e0933a9a2c");
		lvl = String.valueOf(Integer.valueOf(lvl)+1);
		inetCollectAchievements("MEE", lvl);
	}
	
	
	
	// ###### INET COMMUNICATION AND CALLBACK METHODS ##################################################################
	
	public void inetGetUserAchievements(){
		try{
			// The request is built and the loading panel shown only when a connection exists;
			// offline the call does nothing, and any exception is logged and swallowed.
			if (CF.isInternetConnection(ctx)){
				CF.showLoadingFragment(loadingFragment, "Refreshing achievements...", getSupportFragmentManager());

				String ident = CF.getIdentifier(ctx);
				// The token is the MD5 of the identifier placed between fixed prefix and suffix
				// strings, so it changes whenever the identifier does.
				String token = CF.md5("ACHIEVE_SALT_PREFIX" + ident + "ACHIEVE_SALT_SUFFIX");
				String url = CF.getBaseURL() + 
						"getUserAchievements.php?identifier=" + ident + 
						"&token=" + token + "&accesstoken=" + CF.getAccessToken();
				
				// The download runs in DownloadService. The URL and a new DownloadReceiver bound
				// to a Handler on this thread travel as extras, and the result arrives later in
				// onReceiveResult, not here.
				Intent mServiceIntent = new Intent(ctx, DownloadService.class);
				mServiceIntent.putExtra("url", url);
				mServiceIntent.putExtra("receiver", new DownloadReceiver(new Handler()));
				startService(mServiceIntent);				
			}
		} catch (Exception e){ Log.e("ERROR","ERROR IN CODE: " + e.toString()); e.printStackTrace(); }
	}
	
	
	/**
	 * Asks the server to collect the given level of the given type ("DAY" or "MEE" from the click
	 * handlers); the reply is applied in processDownloadedResult.
	 */
	public void inetCollectAchievements(String type, String level){
		try{
			if (CF.isInternetConnection(ctx)){
				CF.showLoadingFragment(loadingFragment, "Collecting achievement...", getSupportFragmentManager());

				String ident = CF.getIdentifier(ctx);
				// Unlike the refresh token, this hash also covers the access token, type and
				// level, so collect requests for different tiers produce different tokens.
				String token = CF.md5("COLLECT_SALT_PREFIX-" + CF.getAccessToken() + ident + type + level + "-COLLECT_SALT_SUFFIX");
				String url = CF.getBaseURL() + 
						"collectAchievement.php?identifier=" + ident + "&type=" + type + "&level=" + level +   
						"&token=" + token + "&accesstoken=" + CF.getAccessToken();
				
				Intent mServiceIntent = new Intent(ctx, DownloadService.class);
				mServiceIntent.putExtra("url", url);
				mServiceIntent.putExtra("receiver", new DownloadReceiver(new Handler()));
				startService(mServiceIntent);				
			}
		} catch (Exception e){ Log.e("ERROR","ERROR IN CODE: " + e.toString()); e.printStackTrace(); }
	}
	
	
	/**
	 * Callbacks run on the Handler passed in, which is created on the activity's thread, so the
	 * view updates they trigger happen there.
	 */
	private class DownloadReceiver extends ResultReceiver {
		  public DownloadReceiver(Handler handler) {super(handler);}
		  @Override
		  protected void onReceiveResult(int resultCode, Bundle resultData) {
			  super.onReceiveResult(resultCode, resultData);
			  // Only result code 8344 with progress 100 counts as a finished download; other codes
			  // or partial progress are ignored and leave the loading panel visible.
			  if (resultCode == 8344) {
				  try {
					  if (resultData.getInt("progress") == 100){
						  String s = resultData.getString("downloadedData");
						  Log.i("DL_RECEIVER_CB", s);
						  // processDownloadedResult catches its own JSON errors, so a malformed
						  // reply still reaches the dismissal below.
						  processDownloadedResult(s);
						  CF.dismissLoadingFragment(loadingFragment);
					  }
				  } catch (Exception e){ Log.e("ERROR","ERROR IN CODE: " + e.toString()); e.printStackTrace(); }
			  }
		  }
	}
	
	
	/**
	 * An empty reply shows an internet alert, and a JSON object is only logged. Only a JSON array
	 * is applied to storage and followed by a button redraw.
	 */
	private void processDownloadedResult(String s){
		if (s.equals("")){
			Log.e("ERROR", "Blank result. Restart!");
			CF.showInternetProblemAlert(ctx);
		} else { 
			try {
				Object json = new JSONTokener(s).nextValue();
			    if (json instanceof JSONObject){
			        Log.i("JSON_Object_CB", new JSONObject(s).toString());
			    } else if (json instanceof JSONArray){
			        JSONArray jsonArray = new JSONArray(s);
			        Log.i("JSON_Array_CB", jsonArray.toString());
			        
			        //############# Main analyze loop ##########################
			    	for (int i=0; i<jsonArray.length(); i++){
				    		// Every element needs status, message and requestType; if one is
				    		// missing, an exception is thrown that skips the remaining elements
				    		// and the redraw.
				    		JSONObject jsonObj = jsonArray.getJSONObject(i);
				    		String status = jsonObj.getString("status");
				    		String message = jsonObj.getString("message");
				    		String requestType = jsonObj.getString("requestType");
				    		
				    		//######### COLLECT ACHIEVEMENT request CALLBACK ###############################				
				    		if (requestType.contains("collectAchievement.php")){
				    			// matches("200") requires the whole status string to be 200; any
				    			// other status from a collect is ignored without a message.
				    			if (status.matches("200")){
				    				String type = jsonObj.getString("type");
				    				// Values are stored as received. x1, x2 and x3 overwrite
				    				// userCash, userBizPoints and userXP, and x4 becomes the level
				    				// of the collected type.
				    				String newCash = jsonObj.getString("x1");
				    				String newBizp = jsonObj.getString("x2");
				    				String newXP = jsonObj.getString("x3");
				    				String newLvl = jsonObj.getString("x4");

				    				sqh.addData("userCash", newCash);
				    				sqh.addData("userBizPoints", newBizp);
				    				sqh.addData("userXP", newXP);
				    				
				    				// A type other than DAY or MEE updates the three totals but no
				    				// level.
				    				if (type.equals("DAY")){
				    					sqh.addData("9dbc3ff223489b61e799861539445f47", newLvl);
				    				} else if (type.equals("MEE")){
				    					sqh.addData("269ce67e39e84a5ac1b5a5e0933a9a2c", newLvl);
				    				}
								}
				    			
				    		//######### GET USER ACHIEVEMENTS request CALLBACK #############################					
				    		} else if (requestType.contains("getUserAchievements.php")){
				    			if (status.matches("200")){
				    				// "user" and "usa" arrive as JSON text inside strings, so each
				    				// is parsed again into its own JSONObject.
				    				JSONObject user = new JSONObject(jsonObj.getString("user"));

				    				String ceoday = user.getString("ceoday");
				    				String ceomee = user.getString("ceomee");
				    				
				    				sqh.addData("userCEODaytradeEarnings", ceoday);
				    				sqh.addData("userCEOMeetingEarnings", ceomee);
				    				
				    				JSONObject usa = new JSONObject(jsonObj.getString("usa"));
									sqh.addData("9dbc3ff223489b61e799861539445f47", usa.getString("DAY"));
									// A missing MEE entry is only logged and keeps the stored
									// meeting level. A missing DAY entry instead throws to the
									// outer catch and skips the redraw.
									try {
										sqh.addData("269ce67e39e84a5ac1b5a5e0933a9a2c", usa.getString("MEE"));
									} catch (Exception e){
										Log.i("USA","MEE problem");
									}
				    				Log.i("USA","Achievements OK");
				    			} else {
				    				// Only a failed refresh shows its status and message as a
				    				// toast.
				    				Toast.makeText(getBaseContext(), status + " - " + message, Toast.LENGTH_LONG).show();
				    			}
				    		}
			    	}
			    	
			    	// Runs once after all elements, so it reads back every value they stored.
			    	manageButtonInformation();
			    	
			    }
			} catch (Exception e){ Log.e("ERROR","ERROR IN CODE: " + e.toString()); e.printStackTrace(); }
		}
	}
	
	
	
    /**
     * Redraws both achievement cards from stored values. The progress figure is two stored
     * earnings added as a long, and the stored level chooses the tier text, star image and
     * threshold.
     */
    public void manageButtonInformation(){
		
    	TextView tvStatusRow = (TextView) findViewById(R.id.ach_textview_statusrow);
		tvStatusRow.setText("Available cash: " + CFFormat.formatNumberWithThousandSeparator(CF.getCurrentCash(sqh)));
		

		String earn1 = CF.getKeyValueAsNumericString(sqh, "userCEODaytradeEarnings");
		String earn2 = CF.getKeyValueAsNumericString(sqh, "3bb725ad6831bf224065b272df96bc26");
		// A long keeps sums at the top threshold of 1,000,000,000 exact. For example, 600,000 +
		// 500,000 gives 1,100,000, which meets the level-1 threshold of 1,000,000.
		long sum = (Long.valueOf(earn1) + Long.valueOf(earn2));
		String sSum = CFFormat.formatNumberWithThousandSeparator(String.valueOf(sum));
		
		TextView butDay = (TextView) findViewById(R.id.ach_button_daytrader);
		TextView tvHeaderDay = (TextView) findViewById(R.id.ach_textview_daytrader_header);
		TextView tvInfoDay = (TextView) findViewById(R.id.ach_textview_daytrader_infotext);
		TextView tvCurrentDay = (TextView) findViewById(R.id.ach_textview_daytrader_bottomtext);
		ImageView ivStarsDay = (ImageView) findViewById(R.id.ach_image_5stars_daytrading);
		String achCurrentLevel = sqh.getDataValue("9dbc3ff223489b61e799861539445f47");
		
		// Clickability is reset first, so only a branch whose threshold is met makes the button
		// clickable again.
		butDay.setClickable(false);
		// Level "5" means complete, with a grey button and no target. An empty level is treated
		// like "0", and a value outside "0" to "5" matches no branch, leaving the card texts
		// unchanged.
		if (achCurrentLevel.equals("5")){
			tvHeaderDay.setText("Daytrader - Complete!");

			tvInfoDay.setText("You've got daytrading in your blood.\n");
			tvCurrentDay.setText("Current: " + sSum);
			
			ivStarsDay.setImageResource(R.drawable.five_goldstars_5);
			butDay.setBackgroundColor(Color.parseColor("#555555"));
		} else if (achCurrentLevel.equals("4")){
			tvHeaderDay.setText("Daytrader 5");

			tvInfoDay.setText("Earn 1,000,000,000 on Daytrading.\nYou get 50,000,000 cash, 50 BIZP, 25 XP.");
			tvCurrentDay.setText("Current: " + sSum + " / " + "1,000,000,000");
			
			ivStarsDay.setImageResource(R.drawable.five_goldstars_4);
			
			// For example, at level 4 a sum of 999,999,999 stays grey, while 1,000,000,000 turns
			// the button green and clickable.
			if (sum >= 1000000000) {
				butDay.setBackgroundColor(Color.parseColor("#55cc55"));
				butDay.setClickable(true);
			} else {
				butDay.setBackgroundColor(Color.parseColor("#555555"));
			}
		} else if (achCurrentLevel.equals("3")){
			tvHeaderDay.setText("Daytrader 4");

			tvInfoDay.setText("Earn 100,000,000 on Daytrading.\nYou get 5,000,000 cash, 30 BIZP, 20 XP.");
			tvCurrentDay.setText("Current: " + sSum + " / " + "100,000,000");
			
			ivStarsDay.setImageResource(R.drawable.five_goldstars_3);
			if (sum >= 100000000) {
				butDay.setBackgroundColor(Color.parseColor("#55cc55"));
				butDay.setClickable(true);
			} else {
				butDay.setBackgroundColor(Color.parseColor("#555555"));
			}
		} else if (achCurrentLevel.equals("2")){
			tvHeaderDay.setText("Daytrader 3");

			tvInfoDay.setText("Earn 10,000,000 on Daytrading.\nYou get 1,000,000 cash, 20 BIZP, 15 XP.");
			tvCurrentDay.setText("Current: " + sSum + " / " + "10,000,000");
			
			ivStarsDay.setImageResource(R.drawable.five_goldstars_2);
			
			if (sum >= 10000000) {
				butDay.setBackgroundColor(Color.parseColor("#55cc55"));
				butDay.setClickable(true);
			} else {
				butDay.setBackgroundColor(Color.parseColor("#555555"));
			}
		} else if (achCurrentLevel.equals("1")){
			tvHeaderDay.setText("Daytrader 2");

			tvInfoDay.setText("Earn 1,000,000 on Daytrading.\nYou get 500,000 cash, 10 BIZP, 10 XP.");
			tvCurrentDay.setText("Current: " + sSum + " / " + "1,000,000");
			
			ivStarsDay.setImageResource(R.drawable.five_goldstars_1);
			if (sum >= 1000000) {
				butDay.setBackgroundColor(Color.parseColor("#55cc55"));
				butDay.setClickable(true);
			} else {
				butDay.setBackgroundColor(Color.parseColor("#555555"));
			}
		} else if ((achCurrentLevel.equals("0")) || (achCurrentLevel.equals(""))) {
			tvHeaderDay.setText("Daytrader 1");

			tvInfoDay.setText("Earn 100,000 on Daytrading.\nYou get 50,000 cash, 5 BIZP, 5 XP.");
			tvCurrentDay.setText("Current: " + sSum + " / " + "100,000");
			
			ivStarsDay.setImageResource(R.drawable.five_goldstars_0);
			
			if (sum >= 100000) {
				butDay.setBackgroundColor(Color.parseColor("#55cc55"));
				butDay.setClickable(true);
			} else {
				butDay.setBackgroundColor(Color.parseColor("#555555"));
			}
		} 		
		
		
		// The same calculation for meetings, using their own earnings keys and level key. The
		// thresholds are lower here; for example, tier 1 needs 50,000.
		earn1 = CF.getKeyValueAsNumericString(sqh, "userCEOMeetingEarnings");
		earn2 = CF.getKeyValueAsNumericString(sqh, "768dc7d855b6f4334754226126f3bc0e");
		sum = (Long.valueOf(earn1) + Long.valueOf(earn2));
		sSum = CFFormat.formatNumberWithThousandSeparator(String.valueOf(sum));
		
		TextView butMee = (TextView) findViewById(R.id.ach_button_businessmeeting);
		TextView tvHeaderMee = (TextView) findViewById(R.id.ach_textview_businessmeeting_header);
		TextView tvInfoMee = (TextView) findViewById(R.id.ach_textview_businessmeeting_infotext);
		TextView tvCurrentMee = (TextView) findViewById(R.id.ach_textview_businessmeeting_bottomtext);
		ImageView ivStarsMee = (ImageView) findViewById(R.id.ach_image_5stars_businessmeeting);
		achCurrentLevel = sqh.getDataValue("269ce67e39e84a5ac1b5a5e0933a9a2c");
		
		// The branches below mirror the daytrader ones: level 5 is complete, level 0 or empty is
		// the first tier, and other values change nothing.
		butMee.setClickable(false);
		if (achCurrentLevel.equals("5")){
			tvHeaderMee.setText("Meeting meister - Complete!");

			tvInfoMee.setText("You sure know your way around a conference room.\n");
			tvCurrentMee.setText("Current: " + sSum);
			
			ivStarsMee.setImageResource(R.drawable.five_goldstars_5);
			butMee.setBackgroundColor(Color.parseColor("#555555"));
		} else if (achCurrentLevel.equals("4")){
			tvHeaderMee.setText("Meeting meister 5");

			tvInfoMee.setText("Earn 10,000,000 on Business meetings.\nYou get 25,000,000 cash, 25 BIZP, 25 XP.");
			tvCurrentMee.setText("Current: " + sSum + " / " + "10,000,000");
			
			ivStarsMee.setImageResource(R.drawable.five_goldstars_4);
			
			if (sum >= 10000000) {
				butMee.setBackgroundColor(Color.parseColor("#55cc55"));
				butMee.setClickable(true);
			} else {
				butMee.setBackgroundColor(Color.parseColor("#555555"));
			}
		} else if (achCurrentLevel.equals("3")){
			tvHeaderMee.setText("Meeting meister 4");

			tvInfoMee.setText("Earn 1,000,000 on Business meetings.\nYou get 5,000,000 cash, 20 BIZP, 20 XP.");
			tvCurrentMee.setText("Current: " + sSum + " / " + "1,000,000");
			
			ivStarsMee.setImageResource(R.drawable.five_goldstars_3);
			
			if (sum >= 1000000) {
				butMee.setBackgroundColor(Color.parseColor("#55cc55"));
				butMee.setClickable(true);
			} else {
				butMee.setBackgroundColor(Color.parseColor("#555555"));
			}
		} else if (achCurrentLevel.equals("2")){
			tvHeaderMee.setText("Meeting meister 3");

			tvInfoMee.setText("Earn 500,000 on Business meetings.\nYou get 2,000,000 cash, 15 BIZP, 15 XP.");
			tvCurrentMee.setText("Current: " + sSum + " / " + "500,000");
			
			ivStarsMee.setImageResource(R.drawable.five_goldstars_2);
			
			if (sum >= 500000) {
				butMee.setBackgroundColor(Color.parseColor("#55cc55"));
				butMee.setClickable(true);
			} else {
				butMee.setBackgroundColor(Color.parseColor("#555555"));
			}
		} else if (achCurrentLevel.equals("1")){
			tvHeaderMee.setText("Meeting meister 2");

			tvInfoMee.setText("Earn 250,000 on Business meetings.\nYou get 1,000,000 cash, 10 BIZP, 10 XP.");
			tvCurrentMee.setText("Current: " + sSum + " / " + "250,000");
			
			ivStarsMee.setImageResource(R.drawable.five_goldstars_1);
			
			if (sum >= 250000) {
				butMee.setBackgroundColor(Color.parseColor("#55cc55"));
				butMee.setClickable(true);
			} else {
				butMee.setBackgroundColor(Color.parseColor("#555555"));
			}
		} else if ((achCurrentLevel.equals("0")) || (achCurrentLevel.equals(""))) {
			tvHeaderMee.setText("Meeting meister 1");

			tvInfoMee.setText("Earn 50,000 on Business meetings.\nYou get 250,000 cash, 5 BIZP, 5 XP.");
			tvCurrentMee.setText("Current: " + sSum + " / " + "50,000");
			
			ivStarsMee.setImageResource(R.drawable.five_goldstars_0);
			
			if (sum >= 50000) {
				butMee.setBackgroundColor(Color.parseColor("#55cc55"));
				butMee.setClickable(true);
			} else {
				butMee.setBackgroundColor(Color.parseColor("#555555"));
			}
		} 
	}
	
}
