/*
 * Lists four apartment types with owned count, maximum, daily income and price, and opens the
 * buy/sell screen for the chosen type. manageButtonInformation runs on every resume, so counts
 * changed on the buy screen appear when the user comes back. Each click handler sets
 * startingNewActivity before launching, so onPause leaves the music playing across the switch.
 */
package se.zenroza.bt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

public class ApartmentActivity extends Activity {

	Context ctx;
	SQLiteHelper sqh;
	/**
	 * True only from a click that launches BuySellActivity until the next onResume; onPause pauses
	 * the music only while it is false.
	 */
	boolean startingNewActivity = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ctx = this;
		sqh = new SQLiteHelper(ctx);
		setContentView(R.layout.activity_apartment);
		this.getActionBar().setTitle("Bizman's apartments");
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		Log.i("APARTMENTACTIVITY","--> onResume");
		CF.musicManageOnResume(ctx);
		startingNewActivity = false;
		manageButtonInformation();
	}
	
	@Override 
	protected void onPause(){
		super.onPause();
		if (!startingNewActivity){ CF.setMusicPausePlaying(ctx); }
	}	

	/**
	 * Passes the type code and an amount of "1" as string extras. REORDER_TO_FRONT brings an
	 * existing BuySellActivity forward instead of stacking a new one.
	 */
	public void on3StoreyClick(View view){
		// Must be set before startActivity, since this activity's onPause follows the launch and
		// reads the flag.
		startingNewActivity = true;
		Intent myIntent = new Intent(ctx, BuySellActivity.class);
		myIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		myIntent.putExtra("Type","APARTM3");
		myIntent.putExtra("Amount","1");
		ctx.startActivity(myIntent);
	}

	public void on10StoreyClick(View view){
		startingNewActivity = true;
		Intent myIntent = new Intent(ctx, BuySellActivity.class);
		myIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		myIntent.putExtra("Type","APARTM10");
		myIntent.putExtra("Amount","1");
		ctx.startActivity(myIntent);
	}

	public void onHighriseClick(View view){
		startingNewActivity = true;
		Intent myIntent = new Intent(ctx, BuySellActivity.class);
		myIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		myIntent.putExtra("Type","APARTMHI");
		myIntent.putExtra("Amount","1");
		ctx.startActivity(myIntent);
	}
	
	public void onSkyscraperClick(View view){
		startingNewActivity = true;
		Intent myIntent = new Intent(ctx, BuySellActivity.class);
		myIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		myIntent.putExtra("Type","APARTMSKY");
		myIntent.putExtra("Amount","1");
		ctx.startActivity(myIntent);
	}
	

	
	
    /**
     * Each section reads the stored count, writes a default if it is missing, then asks CF for the
     * maximum, income and price using the same key.
     */
    public void manageButtonInformation(){
    	// status row
    	TextView tvStatusRow = (TextView) findViewById(R.id.apartm_textview_statusrow);
		tvStatusRow.setText("Available cash: " + CFFormat.formatNumberWithThousandSeparator(CF.getCurrentCash(sqh)));
		
		// 3 STOREY
		String no = sqh.getDataValue("9e05e173cf26693f0a0773e6d367aedf");
		// This first type defaults to one owned and the other three to zero. The default is
		// written to the store, so later reads and CF lookups find a value.
		if (no.equals("")){ sqh.addData("9e05e173cf26693f0a0773e6d367aedf", "1"); no = "1"; }
		TextView tv3 = (TextView) findViewById(R.id.apartm_textview_small_infotext);
		tv3.setText("You own: " + no + " of " + CF.getMaxAvailableByKey(sqh, "9e05e173cf26693f0a0773e6d367aedf") + 
				", Income: " + CF.getIncomeByKeyAsString(sqh, "9e05e173cf26693f0a0773e6d367aedf") + "/day");
		TextView tv32 = (TextView) findViewById(R.id.apartm_textview_small_number);
		tv32.setText("Price: " + CF.getPriceByKeyAsString(sqh, "9e05e173cf26693f0a0773e6d367aedf"));
		
		// 10 STOREY
		no = sqh.getDataValue("c8b4503bf922a56c3d491b5448049c6e");
		// Same seeding as above, with a default of zero owned.
		if (no.equals("")){ sqh.addData("c8b4503bf922a56c3d491b5448049c6e", "0"); no = "0"; }
		TextView tv10 = (TextView) findViewById(R.id.apartm_textview_10_infotext);
		tv10.setText("You own: " + no + " of " + CF.getMaxAvailableByKey(sqh, "c8b4503bf922a56c3d491b5448049c6e") + 
				", Income: " + CF.getIncomeByKeyAsString(sqh, "c8b4503bf922a56c3d491b5448049c6e") + "/day");
		TextView tv102 = (TextView) findViewById(R.id.apartm_textview_10_number);
		tv102.setText("Price: " + CF.getPriceByKeyAsString(sqh, "c8b4503bf922a56c3d491b5448049c6e"));
		
		// HIGHRISE
		no = sqh.getDataValue("c445e9d4521df585d85b69d42f59f07b");
		if (no.equals("")){ sqh.addData("c445e9d4521df585d85b69d42f59f07b", "0"); no = "0"; }
		TextView tvHi = (TextView) findViewById(R.id.apartm_textview_highrise_infotext);
		tvHi.setText("You own: " + no + " of " + CF.getMaxAvailableByKey(sqh, "c445e9d4521df585d85b69d42f59f07b") + 
				", Income: " + CF.getIncomeByKeyAsString(sqh, "c445e9d4521df585d85b69d42f59f07b") + "/day");
		TextView tvHi2 = (TextView) findViewById(R.id.apartm_textview_highrise_number);
		tvHi2.setText("Price: " + CF.getPriceByKeyAsString(sqh, "c445e9d4521df585d85b69d42f59f07b"));
		
		// SKYSCRAPER
		no = sqh.getDataValue("12ce56088d278372dd0b895b17296395");
		if (no.equals("")){ sqh.addData("12ce56088d278372dd0b895b17296395", "0"); no = "0"; }
		TextView tvSky = (TextView) findViewById(R.id.apartm_textview_skyscraper_infotext);
		tvSky.setText("You own: " + no + " of " + CF.getMaxAvailableByKey(sqh, "12ce56088d278372dd0b895b17296395") + 
				", Income: " + CF.getIncomeByKeyAsString(sqh, "12ce56088d278372dd0b895b17296395") + "/day");
		TextView tvSky2 = (TextView) findViewById(R.id.apartm_textview_skyscraper_number);
		tvSky2.setText("Price: " + CF.getPriceByKeyAsString(sqh, "12ce56088d278372dd0b895b17296395"));
	}
	


}
