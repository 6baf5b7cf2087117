/*
 * Shows the real estate menu with the available cash and the daily income of apartments and local
 * businesses, and opens the apartment or local business screen on a click. The figures are
 * refreshed on every resume, so they reflect changes made in the child screens.
 * startingNewActivity is set before a child screen launches so onPause leaves the music playing,
 * and onResume clears it again.
 */
package se.zenroza.bt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class RealEstateActivity extends Activity {
	
	Context ctx;
	SQLiteHelper sqh;
	boolean startingNewActivity = false;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ctx = this;
        sqh = new SQLiteHelper(ctx);
        setContentView(R.layout.activity_realestate);
        getActionBar().setTitle("Bizman's real estate");
    }
    
	// AT RESUME
	@Override protected void onResume() {
		super.onResume();
		CF.musicManageOnResume(ctx);
		startingNewActivity = false;
		manageButtonInformation();
	}
	
	// AT PAUSE
	@Override protected void onPause() {
		super.onPause();
		if(!startingNewActivity) {
			CF.setMusicPausePlaying(ctx);
		}
	}     
	
	// CLICK APARTMENTS
	public void onApartmentsClick(View view) {
		// Set before starting the child activity, because onPause runs next and checks it.
		startingNewActivity = true;
		Intent myIntent = new Intent(ctx, ApartmentActivity.class);
		ctx.startActivity(myIntent);
	}
	// CLICK LOCAL BUSINESS
	public void onLocalBusinessClick(View view) {
		startingNewActivity = true;
		Intent myIntent = new Intent(ctx, LocalBusinessActivity.class);
		ctx.startActivity(myIntent);
	}

	// MANAGE BUTTON INFORMATION
	public void manageButtonInformation() {
		TextView tv = (TextView) findViewById(R.id.realestate_textview_statusrow);
		tv.setText("Available cash: "+CFFormat.formatNumberWithThousandSeparator(CF.getCurrentCash(sqh)));
		tv = (TextView) findViewById(R.id.realestate_textview_apartm_number);
		double totalIncome = CF.getApartmentsDailyIncome(sqh);
		// The double is turned into a string first, so the formatter receives text such as
		// "1500.0".
		tv.setText("Daily income: "+CFFormat.formatNumberWithThousandSeparator(String.valueOf(totalIncome)));
		tv = (TextView) findViewById(R.id.realestate_textview_localbusiness_number);
		totalIncome = CF.getLocBusDailyIncome(sqh);
		tv.setText("Daily income: "+CFFormat.formatNumberWithThousandSeparator(String.valueOf(totalIncome)));
	}	
}
