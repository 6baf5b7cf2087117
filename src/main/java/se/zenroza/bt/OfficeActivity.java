/*
 * Hub screen that shows totals read from the local SQLite store and routes to other screens.
 * onResume clears startingNewActivity and refreshes every label through manageButtonInformation.
 * Each handler that opens a screen sets the flag first, so onPause leaves music playing.
 * Employees, transactions and shop are opened only after an Internet check, while the other
 * destinations are not checked.
 */
package se.zenroza.bt;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class OfficeActivity extends Activity
{
	Context ctx;
	RelativeLayout rlMarket, rlShop;
	TextView tvBizpoints, tvStatusRow, tvMarketBizpoints, tvLoan, tvIncomeTotal, tvEmp, tvTrans;
	SQLiteHelper sqh;
	boolean startingNewActivity = false;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		ctx = this;
		sqh = new SQLiteHelper(ctx);
		
		setContentView(R.layout.activity_office2);
		getActionBar().setTitle("Bizman's office");
		
		rlMarket = (RelativeLayout) findViewById(R.id.office_rl_market);
		rlShop = (RelativeLayout) findViewById(R.id.office_rl_shop);
		
		tvMarketBizpoints = (TextView) findViewById(R.id.office_tv_market_total);
		tvTrans = (TextView) findViewById(R.id.office_tv_trans_total);
		tvLoan = (TextView) findViewById(R.id.office_tv_bank_bottomrow);
		tvIncomeTotal = (TextView) findViewById(R.id.office_tv_income_in);
		tvEmp = (TextView) findViewById(R.id.office_tv_employee_number);
		
		tvStatusRow = (TextView) findViewById(R.id.office_tv_statusrow);
		tvBizpoints = (TextView) findViewById(R.id.office_tv_bizpoints);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		CF.musicManageOnResume(ctx);
		startingNewActivity = false;
		manageButtonInformation();
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		if (startingNewActivity == false) CF.setMusicPausePlaying(ctx);
	}

	
	/**
	 * Back always finishes this screen.
	 */
	public void onBackPressed()
	{
		Log.i("onBackPressed", "BackButtonPressed");
		finish();
	}
	
	public void onEmployeesClick(View view)
	{
		if (CF.isInternetConnection(ctx))
		{
			// Both values come from the local store as numeric strings and are parsed below.
			String no = CF.getKeyValueAsNumericString(sqh, "userEmployees");
			String max = CF.getCurrentEmployeeMaximum(sqh);
			String plural;
			
			// Only exactly "1" gives the singular; "0" reads "0 employees".
			if (no.equals("1"))
			{
				plural = "";	
			}
			else
			{
				plural = "s";
			}				
			
			// For example, max "5" and no "5" give diff 0, so the alert is shown. Max "5" and no
			// "3" give diff 2, so EmployeesActivity opens.
			int diff = Integer.parseInt(max) - Integer.parseInt(no);
			
			if (diff <= 0)
			{				
				String s = "You currently have " + no + " employee" + plural + ". Level up to hire more.";
				CF.showSimpleAlert(ctx, "Employees", s, "OK");
			}
			else
			{
				startingNewActivity = true;
				CF.launchNewActivity(ctx, EmployeesActivity.class);
			}
		}
		else
		{
			// When offline here, only a toast is shown and the office stays open.
			CF.showInternetProblemToast(ctx);
		}
	}
	
	public void onTransactionClick(View view)
	{
		if (CF.isInternetConnection(ctx))
		{
			startingNewActivity = true;
			CF.launchNewActivity(ctx, TransactionActivity.class);
		}
		else
		{
			CF.showInternetProblemToast(ctx);
		}
	}
	
	public void onCollectorsOpportunityClick(View view)
	{
		startingNewActivity = true;
		CF.launchNewActivity(ctx, COActivity.class);
	}
	
	public void onIncomeClick(View view)
	{
		startingNewActivity = true;
		CF.launchNewActivity(ctx, CollectActivity.class);
	}
	
	public void onBankClick(View view)
	{
		startingNewActivity = true;
		// The extras are strings: Type "LOAN" and Amount "1000000". FLAG_ACTIVITY_REORDER_TO_FRONT
		// brings an existing BuySellActivity forward instead of stacking a new one.
		Intent myIntent = new Intent(ctx, BuySellActivity.class);
		myIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		myIntent.putExtra("Type", "LOAN");
		myIntent.putExtra("Amount", "1000000");
		ctx.startActivity(myIntent);
	}
	
	public void onShopClick(View view)
	{
		if (CF.isInternetConnection(ctx))
		{
			startingNewActivity = true;
			CF.launchNewActivity(ctx, ShopActivity.class);
		}
		else
		{
			// Unlike the other offline cases, OK here finishes the office screen itself.
			new AlertDialog.Builder(ctx).setTitle("Internet problem")
										.setMessage("Please verify your Internet connection and try again.")
										.setPositiveButton("OK", new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which)
											{
												OfficeActivity.this.finish();
											}
										}).show();
		}
	}
	
	public void onMarketClick(View view)
	{
		startingNewActivity = true;
		CF.launchNewActivity(ctx, MarketActivity.class);
	}
	
	public void onTopUsersClick(View view)
	{
		startingNewActivity = true;
		CF.launchNewActivity(ctx, TopUsersActivity.class);
	}
	
	public void manageButtonInformation()
	{
		CF.setAvailableCash(tvStatusRow, sqh);
		tvBizpoints.setText("Bizpoints: " + CFFormat.formatNumberWithThousandSeparator(sqh.getDataValue("userBizPoints")));
		
		String empMax = CF.getCurrentEmployeeMaximum(sqh);
		// Shown as count/maximum, for example "Employees: 3/5".
		tvEmp.setText("Employees: " + CF.getKeyValueAsInt(sqh, "userEmployees") + "/" + empMax);
		
		int incomeCompany = CF.getKeyValueAsInt(sqh, "userIncomeCompEarnings");
		int incomeApartm = CF.getKeyValueAsInt(sqh, "userIncomeApartmEarnings");
		// Values under these two fixed keys are added to the total alongside the two earnings
		// keys.
		int unsynchCompany = CF.getKeyValueAsInt(sqh, "bca23ab08a52ed453158e9e8819f1b7e");
		int unsynchApartm = CF.getKeyValueAsInt(sqh, "5f5903e4a3ca2b7b536a6568430e77e9");
		// For example, 100 + 200 + 30 + 0 gives 330, which CFFormat formats with thousand
		// separators.
		int incomeTotal = incomeCompany + incomeApartm + unsynchCompany + unsynchApartm;
		tvIncomeTotal.setText("Total collected: " + CFFormat.formatNumberWithThousandSeparator(String.valueOf(incomeTotal)));
		
		String loanTotal = CF.getKeyValueAsStringWithThousandSeparator(sqh, "userBankLoan");
		
		tvLoan.setText("Total loaned: " + loanTotal);
		
		// The transaction count is shown without separator formatting, unlike the bizpoints line
		// below.
		String transTotal = CF.getKeyValueAsNumericString(sqh, "userTransCount");
		tvTrans.setText("Total transactions: " + transTotal);
		String biz = CF.getKeyValueAsNumericString(sqh, "userBizPoints");
		
		tvMarketBizpoints.setText("Current bizpoints: " + CFFormat.formatNumberWithThousandSeparator(biz));
	}
}
