/*
 * Shows the player's local businesses. On each resume it reads the owned count of each of five
 * business types from SQLiteHelper, stores a starting count for any type that has none yet, and
 * shows each count with its daily income from CF; a status row shows available cash. A tap on a
 * business opens BuySellActivity with a type code and an amount of 1. The startingNewActivity
 * flag, set by each tap handler and cleared in onResume, tells onPause whether to pause the music,
 * so moving to BuySellActivity keeps it playing.
 */
package se.zenroza.bt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class LocalBusinessActivity extends Activity {

	Context ctx;
	/**
	 * Created once in onCreate and used by every later read and write, so manageButtonInformation
	 * cannot run before onCreate.
	 */
	SQLiteHelper sqh;
	boolean startingNewActivity = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ctx = this;
		sqh = new SQLiteHelper(ctx);
		setContentView(R.layout.activity_localbusiness);

		getActionBar().setTitle("Bizman's local businesses");

	}

	@Override
	protected void onResume() {
		super.onResume();

		// START MUSIC
		CF.musicManageOnResume(ctx);
		// The flag is cleared here rather than in onPause, so after a return from BuySellActivity
		// the next ordinary pause pauses the music again.
		startingNewActivity = false;

		// This runs on every resume, not once in onCreate, so counts and cash changed in
		// BuySellActivity show on return.
		manageButtonInformation();
	} 

	@Override
	protected void onPause() {
		super.onPause();

		// PAUSE MUSIC
		if (startingNewActivity == false) { CF.setMusicPausePlaying(ctx); }

	}

	/**
	 * The five tap handlers differ only in the Type code. Amount is put as the string "1", not an
	 * int, so the receiver must read it as a string extra.
	 */
	public void onNewsstandClick(View view) {
		startingNewActivity = true;
		Intent myIntent = new Intent(ctx,BuySellActivity.class);
		// REORDER_TO_FRONT brings an existing BuySellActivity forward instead of stacking a new
		// one; in that case its onCreate does not run again and the new extras arrive through
		// onNewIntent.
		myIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		myIntent.putExtra("Type", "LB_NEW");
		myIntent.putExtra("Amount", "1");
		ctx.startActivity(myIntent);	
	}

	public void onPizzeriaClick(View view) {
		startingNewActivity = true;
		Intent myIntent = new Intent(ctx,BuySellActivity.class);
		myIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		myIntent.putExtra("Type", "LB_PIZ");
		myIntent.putExtra("Amount", "1");
		ctx.startActivity(myIntent);		
	}

	public void onFitnessClick(View view) {
		startingNewActivity = true;
		Intent myIntent = new Intent(ctx,BuySellActivity.class);
		myIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		myIntent.putExtra("Type", "LB_FIT");
		myIntent.putExtra("Amount", "1");
		ctx.startActivity(myIntent);		
	}

	public void onConstructClick(View view) {
		startingNewActivity = true;
		Intent myIntent = new Intent(ctx,BuySellActivity.class);
		myIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		myIntent.putExtra("Type", "LB_CON");
		myIntent.putExtra("Amount", "1");
		ctx.startActivity(myIntent);								
	}

	public void onTaxiClick(View view) {
		startingNewActivity = true;
		Intent myIntent = new Intent(ctx,BuySellActivity.class);
		myIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		myIntent.putExtra("Type", "LB_TAX");
		myIntent.putExtra("Amount", "1");
		ctx.startActivity(myIntent);				
	}

	/**
	 * This also writes defaults as a side effect. For example, a new player with no stored rows
	 * sees "Own: 1 of 100" for the newsstand and "Own: 0 of 5" for fitness, and those counts are
	 * now saved.
	 */
	public void manageButtonInformation() {

		TextView tvStatusRow = (TextView) findViewById(R.id.locbus_textview_statusrow);
		tvStatusRow.setText("Available cash: " + CFFormat.formatNumberWithThousandSeparator(CF.getCurrentCash(sqh)));

		// NEWSSTAND
		String noOfNews = sqh.getDataValue(Key.LOCBUS_NEWSSTAND);
		// getDataValue must return an empty string, not null, for an unset key, since equals is
		// called on its result.
		if (noOfNews.equals("")) {
			sqh.addData(Key.LOCBUS_NEWSSTAND,"1");
			noOfNews = "1";
		}
		TextView tvNew = (TextView) findViewById(R.id.locbus_textview_newsstand_infotext);
		// The caps in these texts (100, 10, 5, 3 and 1) are display text only; nothing in this
		// class enforces them.
		tvNew.setText("Own: " + noOfNews + " of 100, Income: " + CF.getIncomeByKeyAsString(sqh, Key.LOCBUS_NEWSSTAND) + "/day");	

		// PIZZERIA
		String noOfPiz = sqh.getDataValue(Key.LOCBUS_PIZZERIA);
		if (noOfPiz.equals("")) {
			sqh.addData(Key.LOCBUS_PIZZERIA,"1");
			noOfPiz = "1";
		}
		TextView tvPiz = (TextView) findViewById(R.id.locbus_textview_pizza_infotext);
		tvPiz.setText("Own: " + noOfPiz + " of 10, Income: " + CF.getIncomeByKeyAsString(sqh, Key.LOCBUS_PIZZERIA) + "/day");	

		// FITNESS
		String noOfFit = sqh.getDataValue(Key.LOCBUS_FITNESS);
		if (noOfFit.equals("")) {
			// Fitness, construction and taxi start at 0, while the newsstand and pizzeria start at
			// 1.
			sqh.addData(Key.LOCBUS_FITNESS,"0");
			noOfFit = "0";
		}
		TextView tvFit = (TextView) findViewById(R.id.locbus_textview_fitness_infotext);
		tvFit.setText("Own: " + noOfFit + " of 5, Income: " + CF.getIncomeByKeyAsString(sqh, Key.LOCBUS_FITNESS) + "/day");	

		// CONSTRUCTION
		String noOfCon = sqh.getDataValue(Key.LOCBUS_CONSTRUCTION);
		if (noOfCon.equals("")) {
			sqh.addData(Key.LOCBUS_CONSTRUCTION,"0");
			noOfCon = "0";
		}
		TextView tvCon = (TextView) findViewById(R.id.locbus_textview_construct_infotext);
		tvCon.setText("Own: " + noOfCon + " of 3, Income: " + CF.getIncomeByKeyAsString(sqh, Key.LOCBUS_CONSTRUCTION) + "/day");	

		// TAXI
		String noOfTax = sqh.getDataValue(Key.LOCBUS_TAXI);
		if (noOfTax.equals("")) {
			sqh.addData(Key.LOCBUS_TAXI,"0");
			noOfTax = "0";
		}
		TextView tvTax = (TextView) findViewById(R.id.locbus_textview_taxi_infotext);
		// Only the taxi line adds the CEO perks note.
		tvTax.setText("Own: " + noOfTax + " of 1, Income: " + CF.getIncomeByKeyAsString(sqh, Key.LOCBUS_TAXI) + "/day + CEO perks.");	

	}
}
