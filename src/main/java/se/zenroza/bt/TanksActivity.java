/*
 * Shows the three tank sizes with the player's current capacity for each, and opens
 * BuySellActivity to buy one unit of the chosen size. onResume rereads the capacities through
 * SQLiteHelper each time the screen returns. The startingNewActivity flag is set by each click
 * handler and cleared on resume, and tells onPause whether to pause music.
 */
package se.zenroza.bt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class TanksActivity extends Activity {

	Context ctx;
	SQLiteHelper sqh;
	
	boolean startingNewActivity = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ctx = this;
		// sqh is created before onResume runs, since manageButtonInformation reads from it.
		sqh = new SQLiteHelper(ctx);
		
		setContentView(R.layout.activity_tanks);
		getActionBar().setTitle("Bizman's tanks");
	}

	
	@Override
	protected void onResume() 
	{
		super.onResume();
		CF.musicManageOnResume(ctx);
		
		startingNewActivity = false;	
		
		// Called on every resume, so the capacity texts are read again when returning from
		// BuySellActivity.
		manageButtonInformation();
	}

	
	@Override
	protected void onPause() {
		super.onPause();

		if (!startingNewActivity) {
			CF.setMusicPausePlaying(ctx);
		}
	}
	
	
	/**
	 * Large maps to type TANK3, medium to TANK2 and small to TANK1, and each sends Amount as the
	 * string "1".
	 */
	public void onTankLargeClick(View view) {
		// Open Buy/Sell activity.
		startingNewActivity = true;
		// The flag is set before the activity starts so the pause that follows leaves music alone.
		Intent myIntent = new Intent(ctx, BuySellActivity.class);
		myIntent.putExtra("Type", "TANK3");
		myIntent.putExtra("Amount", "1");
        ctx.startActivity(myIntent);
	}
	
	
	public void onTankMediumClick(View view) {
		// Open Buy/Sell activity.
		startingNewActivity = true;
		Intent myIntent = new Intent(ctx, BuySellActivity.class);
		myIntent.putExtra("Type", "TANK2");
		myIntent.putExtra("Amount", "1");
        ctx.startActivity(myIntent);
	}
	
	
	public void onTankSmallClick(View view) {
		// Open Buy/Sell activity.
		startingNewActivity = true;
		Intent myIntent = new Intent(ctx, BuySellActivity.class);
		myIntent.putExtra("Type", "TANK1");
		myIntent.putExtra("Amount", "1");
        ctx.startActivity(myIntent);
	}

	
	public void manageButtonInformation() {		

		// Each capacity is an int read from its own fixed key and formatted with thousand
		// separators; small, medium and large each use a separate key.
		String cap1 = CFFormat.formatNumberWithThousandSeparator(String.valueOf(CF.getKeyValueAsInt(sqh, "492d011c1849a63a8ca57a3a9059c4f5")));
		TextView tv1i = (TextView) findViewById(R.id.tanks_textview_small_infotext);
		tv1i.setText("Your current capacity: " + cap1 + " barrels");
		
		TextView tv1t = (TextView) findViewById(R.id.tanks_textview_small_number);
		// The price and added-capacity texts are fixed strings, not read from data.
		tv1t.setText("Price: 350,000. Add capacity: 250k barrels");
		
		
		
		String cap2 = CFFormat.formatNumberWithThousandSeparator(String.valueOf(CF.getKeyValueAsInt(sqh, "58989d2568faf12577e5c9dcdd986c33")));
		TextView tv2i = (TextView) findViewById(R.id.tanks_textview_medium_infotext);
		tv2i.setText("Your current capacity: " + cap2 + " barrels");
		
		TextView tv2t = (TextView) findViewById(R.id.tanks_textview_medium_number);
		tv2t.setText("Price: 500,000. Add capacity: 500k barrels");
		

		
		String cap3 = CFFormat.formatNumberWithThousandSeparator(String.valueOf(CF.getKeyValueAsInt(sqh, "5c9dc9d25689a11c18a57a37a3a9059c")));
		TextView tv3i = (TextView) findViewById(R.id.tanks_textview_large_infotext);
		tv3i.setText("Your current capacity: " + cap3 + " barrels");
		
		TextView tv3t = (TextView) findViewById(R.id.tanks_textview_large_number);
		tv3t.setText("Price: 900,000. Add capacity: 1M barrels");
	}
	
}
