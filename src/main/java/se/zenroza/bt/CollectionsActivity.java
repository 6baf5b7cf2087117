/*
 * Shows the four collection categories (consoles, movie cars, arcades, coins) with the current
 * cash, a count of completed collections and a summed opportunity figure for each. Tapping a
 * category opens CollItemsActivity with a category code. onResume redraws every number through
 * updateInfo, so values changed on the item screen show up on return. The startingNewActivity flag
 * links the click handlers to onPause: a handler sets it before starting the item screen so that
 * onPause skips CF.setMusicPausePlaying, and onResume clears it again.
 */
package se.zenroza.bt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public class CollectionsActivity extends Activity {

	/**
	 * Holds this activity, so the handlers and updateInfo can use it as their Context.
	 */
	Context ctx;
	/**
	 * Created once in onCreate and reused by every updateInfo call.
	 */
	SQLiteHelper sqh;
	/**
	 * True only between a category click and the next onResume; while it is true, onPause leaves
	 * out the music call.
	 */
	boolean startingNewActivity = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ctx=this;
		sqh = new SQLiteHelper(ctx);
		setContentView(R.layout.activity_collections);
		getActionBar().setTitle("Available collections");

	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i("MP3","coll.onResume");
		CF.musicManageOnResume(ctx);
		startingNewActivity = false;
		// Runs on every return to the screen, not just on first creation, so figures edited
		// elsewhere are redrawn.
		updateInfo();
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.i("MP3","coll.onPause");
		// A pause caused by this screen's own navigation skips the call; any other pause, such as
		// leaving the app, makes it.
		if (startingNewActivity==false) {
			CF.setMusicPausePlaying(ctx);		
		}


	}

	public void onMovieCarsClick(View view) {
		try {
			// Set before startActivity because the pause it causes arrives after this handler
			// returns; if startActivity throws, the flag stays true until the next onResume.
			startingNewActivity=true;
			Intent myIntent = new Intent(ctx, CollItemsActivity.class);
			// REORDER_TO_FRONT brings an existing CollItemsActivity in this task forward instead
			// of stacking a new one, and in that case the Type extra arrives through onNewIntent
			// rather than the first getIntent.
			myIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			// Category codes passed as strings: consoles "1", movie cars "2", arcades "3", coins
			// "4".
			myIntent.putExtra("Type", "2");
			ctx.startActivity(myIntent);
		} catch (Exception e) {
			// Failures are logged and shown as a long toast instead of ending the screen.
			Log.e("ERROR", "ERROR IN CODE: " + e.toString());
			e.printStackTrace();
			Toast.makeText(ctx, e.getMessage(), Toast.LENGTH_LONG).show();
		}

	}
	
	public void onConsolesClick(View view) {
		try {
			startingNewActivity=true;
			Intent myIntent = new Intent(ctx, CollItemsActivity.class);
			myIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			myIntent.putExtra("Type", "1");
			ctx.startActivity(myIntent);
		} catch (Exception e) {
			Log.e("ERROR", "ERROR IN CODE: " + e.toString());
			e.printStackTrace();
			Toast.makeText(ctx, e.getMessage(), Toast.LENGTH_LONG).show();
		}

	}
	

	public void onArcadesClick(View view) {
		try {
			startingNewActivity=true;
			Intent myIntent = new Intent(ctx, CollItemsActivity.class);
			myIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			myIntent.putExtra("Type", "3");
			ctx.startActivity(myIntent);
		} catch (Exception e) {
			Log.e("ERROR", "ERROR IN CODE: " + e.toString());
			e.printStackTrace();
			Toast.makeText(ctx, e.getMessage(), Toast.LENGTH_LONG).show();
		}

	}
	
	public void onCoinsClick(View view) {
		try {
			startingNewActivity=true;
			Intent myIntent = new Intent(ctx, CollItemsActivity.class);
			myIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			myIntent.putExtra("Type", "4");
			ctx.startActivity(myIntent);
		} catch (Exception e) {
			Log.e("ERROR", "ERROR IN CODE: " + e.toString());
			e.printStackTrace();
			Toast.makeText(ctx, e.getMessage(), Toast.LENGTH_LONG).show();
		}

	}	
	
	/**
	 * Redraws all figures on each call; nothing is cached between calls.
	 */
	public void updateInfo() {
		try {
			
			TextView tvStatusRow = (TextView) findViewById(R.id.collection_textview_statusrow);
			// Cash comes from CF.getCurrentCash with the shared helper, then goes through CFFormat
			// before display.
			tvStatusRow.setText("Available cash: "+ CFFormat.formatNumberWithThousandSeparator(CF.getCurrentCash(sqh)));

			TextView tv1 = (TextView) findViewById(R.id.collection_textview_consoles_number);
			TextView tv2 = (TextView) findViewById(R.id.collection_textview_moviecars_number);
			TextView tv3 = (TextView) findViewById(R.id.collection_textview_arcades_number);
			TextView tv4 = (TextView) findViewById(R.id.collection_textview_coins_number);

			TextView tvCO1 = (TextView) findViewById(R.id.collection_textview_consoles_infotext);
			TextView tvCO2 = (TextView) findViewById(R.id.collection_textview_moviecars_infotext);
			TextView tvCO3 = (TextView) findViewById(R.id.collection_textview_arcades_infotext);
			TextView tvCO4 = (TextView) findViewById(R.id.collection_textview_coins_infotext);
			
			
			// Opportunities are stored and added together here.
			int co_1 = CF.getKeyValueAsInt(sqh, "0af01c495112f160a25355f1c08877a8");
			int co_2 = CF.getKeyValueAsInt(sqh, "ea11784e4601e754931472f24733ccd7");
			int co_3 = CF.getKeyValueAsInt(sqh, "65511bd88bfdea57a968840ec676c257");
			int co_4 = CF.getKeyValueAsInt(sqh, "470fc43f7c4cc7e9786497342ad928cd");
			int co_5 = CF.getKeyValueAsInt(sqh, "dd8ac8fa2991770dc3fb03ba127b1768");
			int co_6 = CF.getKeyValueAsInt(sqh, "300642769614ddb47839f3abad26dd4c");
			int co_7 = CF.getKeyValueAsInt(sqh, "4b7893feccf13b5e00dc9c8372905ced");
			int co_8 = CF.getKeyValueAsInt(sqh, "905312d9e79a414861d5d6f0a75b4e22");
			
			int co_11 = CF.getKeyValueAsInt(sqh, "ae23528f1a827fb8899b667764a5c246");
			int co_12 = CF.getKeyValueAsInt(sqh, "355beb946b265737a107506510cdf7b6");
			int co_13 = CF.getKeyValueAsInt(sqh, "3958ef1659ddc9ee11fb19345a58cab6");
			int co_14 = CF.getKeyValueAsInt(sqh, "190baa5aac5d4cd67c9ae4693d5db3e3");
			int co_15 = CF.getKeyValueAsInt(sqh, "7e34da49218189823d8f1b1f10c8f76e");
			int co_16 = CF.getKeyValueAsInt(sqh, "420f427c015eeb1a3920d8694ca946e4");
			int co_17 = CF.getKeyValueAsInt(sqh, "f13bedea3f91877e3406aab394386cd5");
			int co_18 = CF.getKeyValueAsInt(sqh, "860b11b2615d072e321bd29310885926");
			
			int co_21 = CF.getKeyValueAsInt(sqh, "79636aba11737a9a5e0a503f3c7661c4");
			int co_22 = CF.getKeyValueAsInt(sqh, "38f8874716411510f56a783896bbc14d");
			int co_23 = CF.getKeyValueAsInt(sqh, "70e62e234fe508ee26e5c8ea0fb0cb58");
			int co_24 = CF.getKeyValueAsInt(sqh, "08eb116cf3af4b10c87b607d9a72e84e");
			int co_25 = CF.getKeyValueAsInt(sqh, "961373df27f49f6b2ca1fbe5086288b3");
			int co_26 = CF.getKeyValueAsInt(sqh, "644072854a99eeb43bcc627e9f0c2c2d");
			int co_27 = CF.getKeyValueAsInt(sqh, "6e62f37f6648c2d0981566777855bc35");
			int co_28 = CF.getKeyValueAsInt(sqh, "d4c245a2cf56bcbf63ecea751ccea0c7");
			
			int co_31 = CF.getKeyValueAsInt(sqh, "51f1954f1419f6e639f28745b19cabdd");
			int co_32 = CF.getKeyValueAsInt(sqh, "95bfe272b2958d6e8a2a7625aa3f712d");
			int co_33 = CF.getKeyValueAsInt(sqh, "b684c40fb6f43fafa13e47cb618094d7");
			int co_34 = CF.getKeyValueAsInt(sqh, "59bbd42a0ce45ea0b7c856b8d6b47784");
			int co_35 = CF.getKeyValueAsInt(sqh, "dd99ed35fb29bfdbbef55a83eb273810");
			int co_36 = CF.getKeyValueAsInt(sqh, "efea3b4bf5ae76f9142cb81b89ab7328");
			int co_37 = CF.getKeyValueAsInt(sqh, "ffeb9737b1b970e84c7369f5da6dcc7e");
			int co_38 = CF.getKeyValueAsInt(sqh, "f780be26604941a7f65a0ea2239584f7");
			
			// Each total is a plain int sum of one block of eight values, and the block's tens
			// digit picks the row: co_0x consoles, co_1x movie cars, co_2x arcades, co_3x coins.
			// For example, values 1, 0, 2, 0, 0, 0, 0, 3 display "Collector's Opportunites: 6".
			int co_0x = co_1+co_2+co_3+co_4+co_5+co_6+co_7+co_8;
			int co_1x = co_11+co_12+co_13+co_14+co_15+co_16+co_17+co_18;
			int co_2x = co_21+co_22+co_23+co_24+co_25+co_26+co_27+co_28;
			int co_3x = co_31+co_32+co_33+co_34+co_35+co_36+co_37+co_38;
			
			tvCO1.setText("Collector's Opportunites: "+String.valueOf(co_0x));
			tvCO2.setText("Collector's Opportunites: "+String.valueOf(co_1x));
			tvCO3.setText("Collector's Opportunites: "+String.valueOf(co_2x));
			tvCO4.setText("Collector's Opportunites: "+String.valueOf(co_3x));

			// Completed counts are taken as text straight from CF.getKeyValueAsNumericString, one
			// key per category, with no summing.
			tv1.setText("Completed collections: "+CF.getKeyValueAsNumericString(sqh, "e460e9c92efbefcd06951f2c19d4a81e"));
			tv2.setText("Completed collections: "+CF.getKeyValueAsNumericString(sqh, "abb6cac0b48e7492388ccd698b3651f4"));
			tv3.setText("Completed collections: "+CF.getKeyValueAsNumericString(sqh, "dfceb3d4c580649b160950255eaed645"));
			tv4.setText("Completed collections: "+CF.getKeyValueAsNumericString(sqh, "5acb53166135976830116fc664c295e0"));


			
		} catch (Exception e) {
			// Any exception, such as a missing or mistyped view, stops the remaining updates; rows
			// already set keep their new text and the rest keep their previous text.
			Log.e("ERROR", "ERROR IN CODE: " + e.toString());
			e.printStackTrace();
			Toast.makeText(ctx, e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
}
