/*
 * Shows four live money figures taken from the SQLite-backed store and lets the user collect three
 * incomes and pay owed loan interest. onCreate starts a Handler loop that, every second,
 * recalculates all four amounts through CFCollect, caches them in the double fields and redraws
 * each TextView through the matching show method. Each click handler recomputes its own amount,
 * hands it to CFCollect, zeroes the cached field and redraws only its line. onDestroy clears the
 * Handler so the loop stops with the screen. Music is paused in onPause unless startingNewActivity
 * is set, and onResume clears that flag.
 */
package se.zenroza.bt;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

public class CollectActivity extends Activity {
	Context ctx;
	SQLiteHelper sqh;
	//GUI:
	TextView tvCompany,tvApartm,tvLocBus,tvLoan;
	//Extra:
	double companyMoney=0,apartmMoney=0,locbusMoney=0,loanMoney=0;
	boolean startingNewActivity = false; //Used to detect if we _really_ need to set pause
	/**
	 * One Handler both schedules the loop and is cleared in onDestroy; without that clearing the
	 * runnable would keep re-posting itself after the activity is gone.
	 */
	final Handler h = new Handler(); //Runs the second loop until the screen is destroyed
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    ctx = this;
	    sqh = new SQLiteHelper(ctx); //Where the MAIN data is stored
	    setContentView(R.layout.activity_collect);
	    getActionBar().setTitle("Bizman's incomes");
	    
	    //Our textviews containing all info:
	    tvCompany = (TextView)findViewById(R.id.collect_textview_company_bottomtext);
	    tvApartm = (TextView)findViewById(R.id.collect_textview_apartm_bottomtext);
	    tvLocBus = (TextView)findViewById(R.id.collect_textview_locbus_bottomtext);
	    tvLoan = (TextView)findViewById(R.id.collect_textview_bankloan_bottomtext);
	    
	    //Set place holder
	    tvCompany.setText("");
	    tvApartm.setText("");
	    tvLocBus.setText("");
	    tvLoan.setText("");
	    
	    // The first update runs one second after creation, so the four lines stay blank until
	    // then.
	    setSecondLoop(); //Start updating numbers
	}
	
	@Override
	protected void onResume() {
	    super.onResume();
		CF.musicManageOnResume(ctx); //Time for music starting!
		startingNewActivity=false;
	}
	
	@Override
	protected void onPause() {
	    super.onPause();
	    //Only if not starting new activity
	    if(startingNewActivity==false)
	    	CF.setMusicPausePlaying(ctx);
	}
	
	@Override
	protected void onDestroy() {
	    super.onDestroy();
	    // A null token removes every pending callback and message on h, which ends the
	    // self-re-posting loop.
	    h.removeCallbacksAndMessages(null);
	}
	
	/**
	 * Update incomes every second
	 */
	public void setSecondLoop() {
		try {
			// run re-posts itself with a 1000 ms delay after each update, so ticks are about one
			// second apart plus the time updateGUI takes.
			h.postDelayed(new Runnable() {
				private void updateGUI() {
					//Calculate income
					companyMoney = CFCollect.calculateCompanyIncome(sqh);
					apartmMoney = CFCollect.calculateApartmIncome(sqh);
					locbusMoney = CFCollect.calculateLocBusIncome(sqh);
					loanMoney = CFCollect.calculateLoanInterest(sqh);
					
					//Show info
					showCompanyIncome();
					showApartmIncome();
					showLocBusIncome();
					showLoanInterest();
				}
				
				@Override
				public void run() {
					updateGUI();
					h.postDelayed(this, 1000);
				}
			}, 1000);
		} catch(Exception e) {
            Log.e("ERROR",e.getMessage());
		}
	}

	
	private void showCompanyIncome(){
		String sEmpl = CF.getKeyValueAsNumericString(sqh,"userEmployees");
		String collect = CFFormat.formatNumberWithTwoDecimalsOrThousandSeparator(companyMoney);
		//Combine
		tvCompany.setText("Employees: "+sEmpl+" - Collect: "+collect);
	}
	
	private void showApartmIncome(){
		String collect = CFFormat.formatNumberWithTwoDecimalsOrThousandSeparator(apartmMoney);
		// The building count is the sum of owned counts under four fixed keys; for example 2, 0, 1
		// and 3 owned gives "Buldings: 6".
		int owned = CF.getOwnedByKey(sqh,"9e05e173cf26693f0a0773e6d367aedf") +
				CF.getOwnedByKey(sqh,"c8b4503bf922a56c3d491b5448049c6e") +
				CF.getOwnedByKey(sqh,"c445e9d4521df585d85b69d42f59f07b") +
				CF.getOwnedByKey(sqh,"12ce56088d278372dd0b895b17296395");
		//Combine
		tvApartm.setText("Buldings: "+String.valueOf(owned)+" - Collect: "+collect);
	}
	
	private void showLocBusIncome(){
		String collect = CFFormat.formatNumberWithTwoDecimalsOrThousandSeparator(locbusMoney);
		// Same summing as for apartments, but over five keys.
		int owned = CF.getOwnedByKey(sqh,"73efeb3fd37ce81c777db6fb19e7fb56") +
				CF.getOwnedByKey(sqh,"ebb8278cc060d1b1d92c6e36882065da") +
				CF.getOwnedByKey(sqh,"f91965b20f917e0714b5c1df067135a3") +
				CF.getOwnedByKey(sqh,"d62a40a91f82e3caa1961ac86b1b66eb") +
				CF.getOwnedByKey(sqh,"bcbe5fcde93f060963f347da026463e3");
		//Combine
		tvLocBus.setText("Buldings: "+String.valueOf(owned)+" - Collect: "+collect);
	}
	
	private void showLoanInterest(){
		String interest = CFFormat.formatNumberWithTwoDecimalsOrThousandSeparator(loanMoney);
		//Combine
		tvLoan.setText("Owed interest: "+interest);
	}
	
	/**
	 * Pay all owed loan interest
	 */
	public void onPayInterestClick(View view) {
		try {
			// Recomputed at click time instead of reading the field, so the amount paid matches
			// the stored state now rather than the last tick, up to a second old.
			loanMoney = CFCollect.calculateLoanInterest(sqh);
			CFCollect.payBackLoanInterest(sqh,loanMoney);
			//Redraw
			loanMoney = 0;
			showLoanInterest();
		} catch(Exception e) {
			Log.e("ERROR","ERROR IN CODE: "+e.toString());
			e.printStackTrace();
		}
	}
	
	/**
	 * Collect company income
	 */
	public void onCollectCompanyClick(View view) {
		try {
			// Same recompute, hand over, zero and redraw order as the interest payment; the three
			// collect handlers follow it too.
			companyMoney = CFCollect.calculateCompanyIncome(sqh);
			CFCollect.collectCompanyIncome(sqh,companyMoney);
			//Redraw
			companyMoney = 0;
			showCompanyIncome();
		} catch(Exception e) {
			Log.e("ERROR","ERROR IN CODE: "+e.toString());
			e.printStackTrace();
		}
	}
	
	/**
	 * Collect apartments income
	 */
	public void onCollectApartmClick(View view) {
		try {
			apartmMoney = CFCollect.calculateApartmIncome(sqh);
			CFCollect.collectApartmIncome(sqh,apartmMoney);
			//Redraw
			apartmMoney = 0;
			showApartmIncome();
		} catch(Exception e) {
			Log.e("ERROR","ERROR IN CODE: "+e.toString());
			e.printStackTrace();
		}
	}
	
	/**
	 * Collect Locals & Businesses income
	 */
	public void onCollectLocBusClick(View view) {
		try {
			locbusMoney = CFCollect.calculateLocBusIncome(sqh);
			CFCollect.collectLocBusIncome(sqh,locbusMoney);
			//Redraw
			locbusMoney = 0;
			showLocBusIncome();
		} catch(Exception e) {
			Log.e("ERROR","ERROR IN CODE: "+e.toString());
			e.printStackTrace();
		}
	}
}
