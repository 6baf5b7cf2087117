/*
 * Shows the oil hub screen. onResume refreshes four text views from stored values, and five click
 * handlers open the market, wells, oilfields, tanks and concession screens. The
 * startingNewActivity flag, shared by the handlers and the lifecycle callbacks, tells leaving for
 * a child screen apart from any other pause.
 */
package se.zenroza.bt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

public class OilActivity extends Activity {
	
	/*FIELDS*/
	Context ctx;
	String TAG = "OIL_ACTIVITY";
	SQLiteHelper sqh;
	/**
	 * Set just before a child screen starts and cleared in onResume; onPause reads it to decide
	 * whether to call CF.setMusicPausePlaying.
	 */
	boolean startingNewActivity = false;
	
	/*FORM ELEMENTS*/
	TextView tvMarketOilToSell;
	TextView tvWellsInfoText;
	TextView tvOilfieldInfoText1;
	TextView tvOilfieldInfoText2;
	TextView tvTanksAmount;

	@Override
	public void onCreate(Bundle savedInstanceState){		
		super.onCreate(savedInstanceState); 		
						
		ctx = this;
		sqh = new SQLiteHelper(ctx);
		
		setContentView(R.layout.activity_oil);
		this.getActionBar().setTitle("Bizman's oil");
		
		tvTanksAmount = (TextView) findViewById(R.id.oil_textview_tanks_number);
		tvMarketOilToSell = (TextView) findViewById(R.id.oil_textview_market_oiltosell);
		tvWellsInfoText = (TextView) findViewById(R.id.oil_textview_wells_infotext);
		tvOilfieldInfoText1 = (TextView) findViewById(R.id.oil_textview_oilfields_infotext1);
		tvOilfieldInfoText2 = (TextView) findViewById(R.id.oil_textview_oilfields_infotext2);
	}
	
	@Override
    protected void onResume() {
        super.onResume();
        CF.musicManageOnResume(ctx);
        
        this.startingNewActivity = false;
        
        // Runs on each resume rather than only in onCreate, so values changed on a child screen,
        // such as oil after a sale, show when the user comes back.
        manageButtonInformation();
    }
	
	@Override
    protected void onPause() {
        super.onPause();
        // Skipped when a click handler has just started another screen, so that navigation does
        // not call CF.setMusicPausePlaying.
        if(startingNewActivity==false){
        	CF.setMusicPausePlaying(ctx);
        }
    }
	 
	 /*BUTTON EVENT HANDLERS*/
	 public void onOilMarketClick(View v) {
		 if(CF.isInternetConnection(ctx)){
			// Must be set before startActivity, because the pause that follows reads it.
			startingNewActivity = true;
		 	Intent myIntent = new Intent(ctx, OilMarketActivity.class);
		 	ctx.startActivity(myIntent);
		 }else{
			CF.showInternetProblemToast(ctx); 
		 }
	 }
	 
	 public void onWellsClick(View v) {
		 if(CF.isInternetConnection(ctx)){
			startingNewActivity = true;
		 	Intent myIntent = new Intent(ctx, WellsActivity.class);
		 	ctx.startActivity(myIntent);
		 }else{
			CF.showInternetProblemToast(ctx); 
		 }
	 }
	 
	 public void onOilfieldsClick(View v) {
		 if(CF.isInternetConnection(ctx)){
			startingNewActivity = true;
		 	Intent myIntent = new Intent(ctx, OilfieldActivity.class);
		 	ctx.startActivity(myIntent);
		 }else{
			CF.showInternetProblemToast(ctx); 
		 }
	 }
	 public void onTanksClick(View v) {
		 if(CF.isInternetConnection(ctx)){
			startingNewActivity = true;
		 	Intent myIntent = new Intent(ctx, TanksActivity.class);
		 	ctx.startActivity(myIntent);
		 }else{
			CF.showInternetProblemToast(ctx); 
		 }
	 }
	 
	 /**
	  * Unlike the other four handlers, opens its screen without checking the Internet connection.
	  */
	 public void onConsessionClick(View v) {
		startingNewActivity = true;
	 	Intent myIntent = new Intent(ctx, ConsessionActivity.class);
	 	ctx.startActivity(myIntent);
	 }
	 
	 public void manageButtonInformation(){
		try{			
			String oil = CFFormat.formatNumberWithThousandSeparator(
					String.valueOf(CF.getKeyValueAsInt(sqh, "db2fe3d27bf38b6ab22b257750228ce2"))
			);			
			tvMarketOilToSell.setText("Oil to sell: " + oil);
			
			
			// The three values are summed; for example 1000, 2000 and 500 show as 3500 through the
			// thousand-separator formatter.
			int tcs = CF.getKeyValueAsInt(sqh, "492d011c1849a63a8ca57a3a9059c4f5");
			int tcm = CF.getKeyValueAsInt(sqh, "58989d2568faf12577e5c9dcdd986c33");
			int tcl = CF.getKeyValueAsInt(sqh, "5c9dc9d25689a11c18a57a37a3a9059c");			
			String tc = CFFormat.formatNumberWithThousandSeparator(String.valueOf(tcs+tcm+tcl));			
			tvTanksAmount.setText("Tank capacity: " + tc);
			
			
			// Both plist reads default to "0", so unset values read "Drilled wells: 0 / 10" and
			// "Invested: 0".
			String sDrilled = CF.getPlistString(ctx, "pl_user_drilled", "0");
			tvOilfieldInfoText1.setText("Drilled wells: " + sDrilled + " / 10");
			
			String sWellsInvested = CF.getPlistString(ctx, "pl_user_wells_invested", "0");
			tvOilfieldInfoText2.setText("Invested: "+ CFFormat.formatNumberWithThousandSeparator(sWellsInvested));
									
		}catch(Exception e){
			Log.e(TAG, "ERROR IN CODE: " + e.toString());
			e.printStackTrace();
		}
		 
	 }
}
