/*
 * Runs one buy-or-sell screen for a game asset, or a bank loan, chosen by the "Type" extra of the
 * launching Intent. onCreate sets the title, the tank image, the button labels and a yellow notice
 * of pending income or interest, all read from the local SQLite store. onResume refreshes the info
 * text and the cash row. A button click runs checkInput and then one of the inet methods, which
 * build a hashed-token URL and hand it to DownloadService with a DownloadReceiver. The receiver
 * passes the finished response to processDownloadedResult, which checks the response token, writes
 * the returned values into the store and finishes the activity.
 */
package se.zenroza.bt;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import se.zenroza.fragments.LoadingStandardFragment;

/**
 * The type string set in onCreate drives every branch in this class; any value not matched as
 * apartment, tank or loan is shown as a local business.
 */
public class BuySellActivity extends FragmentActivity {
	
	/**
	 * The activity itself, used as the Context for alerts, the service Intent and store access,
	 * including inside receiver callbacks.
	 */
	Context ctx;
	/**
	 * Store that the checks and info text read prices, counts and cash from, and that successful
	 * responses write back into.
	 */
	SQLiteHelper sqh;
	TextView tvAmount;
	TextView tvInfo;
	TextView tvYellow;
	RelativeLayout rlYellow;
	ImageView img;
	Button btnBuy;
	Button btnSell;
	TextView tvStatusRow;
	
	/**
	 * Stays empty when the Intent has no extras, which sends onCreate to the local business
	 * branch.
	 */
	String type = "";
	/**
	 * Prefilled amount from the "Amount" extra; manageButtonInformation copies it into the amount
	 * field, and the checks and requests read that field instead.
	 */
	String amount = "";
	/**
	 * One dialog shared by all four request methods, shown before the service starts and dismissed
	 * by DownloadReceiver once the data has been processed.
	 */
	public DialogFragment loadingFragment = new LoadingStandardFragment();
	/**
	 * onPause pauses music only while this is false; onResume clears it.
	 */
	boolean startingNewActivity = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		ctx = this;
		sqh = new SQLiteHelper(ctx);
		// The layout must be set before the findViewById calls below, or they return null.
		setContentView(R.layout.activity_buysell);
		
		Bundle extras = getIntent().getExtras();
		if(extras!= null) {
			type = extras.getString("Type");
			amount = extras.getString("Amount");
		}
		
		tvAmount = (TextView) findViewById(R.id.buysell_edittext_amount);
		tvInfo = (TextView) findViewById(R.id.buysell_label_info);
		rlYellow = (RelativeLayout) findViewById(R.id.buysell_rl_yellow);
		tvYellow = (TextView) findViewById(R.id.buysell_textview_yellow);
		img = (ImageView) findViewById(R.id.buysell_iv_image);
		btnSell = (Button) findViewById(R.id.buysell_button_sell);
		btnBuy = (Button) findViewById(R.id.buysell_button_buy);
		tvStatusRow = (TextView) findViewById(R.id.buysell_textview_statusrow);
				
		// Apartment types show the approximate income that processDownloadedResult collects before
		// it stores a successful buy or sell.
		if(type.equals("APARTM3") || type.equals("APARTM10") || type.equals("APARTMHI") || type.equals("APARTMSKY"))
		{
			getActionBar().setTitle("Apartment buildings");
			rlYellow.setVisibility(View.VISIBLE);
			String sToBeCollected = CFFormat.formatNumberWithThousandSeparator(String.valueOf(CFCollect.calculateApartmIncome(sqh)));
			// The comparison is against the formatted text, so the notice hides only when the
			// formatter returns exactly "0".
			if(!sToBeCollected.equals("0")) {
				tvYellow.setText("Approximate apartment income that will be collected automatically in conjunction with this transaction: "+sToBeCollected);
				rlYellow.setVisibility(View.VISIBLE);
			}
			else {
				rlYellow.setVisibility(View.GONE);
			}
		}
		else if(type.equals("TANK1") || type.equals("TANK2") || type.equals("TANK3"))
		{
			// Tanks have no pending collection, so the notice stays hidden.
			getActionBar().setTitle("Oil tanks");
			rlYellow.setVisibility(View.GONE);
		}
		else if(type.equals("LOAN")) 
		{
			// For loans the notice shows the interest that processDownloadedResult pays through
			// payBackLoanInterest before it stores the new loan and cash.
			getActionBar().setTitle("Bank loan");
			rlYellow.setVisibility(View.VISIBLE);
			String sToBePayed = CFFormat.formatNumberWithThousandSeparator(String.valueOf(CFCollect.calculateLoanInterest(sqh)));
			if(!sToBePayed.equals("0")) {
				tvYellow.setText("Approximate loan interest that will be payed automatically in conjunction with this transaction: "+sToBePayed);
				rlYellow.setVisibility(View.VISIBLE);
			}
			else {
				rlYellow.setVisibility(View.GONE);
			}
		}
		else
		{
			// Every other type, including an empty one, is treated as a local business with its
			// pending income shown.
			getActionBar().setTitle("Local businesses");
			rlYellow.setVisibility(View.VISIBLE);
			String sToBeCollected = CFFormat.formatNumberWithThousandSeparator(String.valueOf(CFCollect.calculateLocBusIncome(sqh)));
			if(!sToBeCollected.equals("0")) {
				tvYellow.setText("Approximate local business income that will be collected automatically in conjunction with this transaction: "+sToBeCollected);
				rlYellow.setVisibility(View.VISIBLE);
			}
			else {
				rlYellow.setVisibility(View.GONE);
			}
		}
		
		// Hidden by default so that only the three tank types show a picture.
		img.setVisibility(View.GONE);
		if(type.equals("TANK1")) {
			img.setImageDrawable(getResources().getDrawable(R.drawable.gfx_320_oiltanks2));
			img.setVisibility(View.VISIBLE);
		}
		else if(type.equals("TANK2")) {
			img.setImageDrawable(getResources().getDrawable(R.drawable.gfx_320_oiltanks4));
			img.setVisibility(View.VISIBLE);
		}
		else if(type.equals("TANK3")) {
			img.setImageDrawable(getResources().getDrawable(R.drawable.gfx_320_oiltanks3));
			img.setVisibility(View.VISIBLE);
		}
		
		if(type.equals("TANK1") || type.equals("TANK2") || type.equals("TANK3")) {
			// Tanks can only be bought here; INVISIBLE keeps the button's layout space, unlike
			// GONE.
			btnSell.setVisibility(View.INVISIBLE);
		}
		
		if(type.equals("LOAN")) {
			// For a loan, Sell repays and Buy borrows, matching the flags 0 and 1 passed to
			// inetBankLoan by the click handlers.
			btnSell.setText("Pay back");
			btnBuy.setText("Loan money");
		}
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		CF.musicManageOnResume(ctx);
		startingNewActivity = false;
		// Rebuilt on every resume so price, availability and cash reflect the store, which also
		// resets the amount field to the Intent amount.
		manageButtonInformation();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if(!startingNewActivity) {
			CF.setMusicPausePlaying(ctx);
		}
	}
	
	public void onBuyClick(View v) 
	{
		// Buy runs the cash and availability checks first; a loan sends flag 1, any type
		// containing "TANK" goes to the tank endpoint, and all others go to buyForType.
		if(checkInput(true)) 
		{
			if(type.equals("LOAN")) {
				inetBankLoan(1);
			}
			else if(type.contains("TANK")) {
				inetBuyTank();
			}
			else {
				inetBuy();
			}
		}
	}
	
	public void onSellClick(View v) 
	{
		// Sell only checks that the field is filled and numeric; a loan sends flag 0 to repay.
		if(checkInput(false))
		{
			if(type.equals("LOAN")) {
				inetBankLoan(0);
			}
			else {
				inetSell();
			}
		}
	}
	
	/**
	 * Returns true only when the field is non-empty and numeric and, when buying, the amount fits
	 * both availability and cash. Each failure shows an alert and returns false at once. Example:
	 * price 50,000, cash 120,000 and amount 3 gives 150,000 > 120,000, so "You don't have enough
	 * cash." is shown; amount 2 gives 100,000 and passes.
	 */
	public boolean checkInput(boolean buy) 
	{
		boolean valid = false;
		// Reads the current text of the field; this local hides the Intent amount field of the
		// same name.
		String amount = tvAmount.getText().toString();
		// An empty field cannot be parsed as a number
		if(amount.equals("")) {
			CF.showSimpleAlert(ctx, "Error", "Enter amount", "OK");
			return valid;
		}
		// A non-numeric amount counts as 0 here; the numeric check below then alerts
		double dAmount = CF.isNumeric(amount) ? Double.parseDouble(amount) : 0;
		if(buy) 
		{
			// parseDouble throws if the stored cash string is not a number.
			double cash = Double.parseDouble(CF.getCurrentCash(sqh));
			// The -1 values mean no price or limit was found, so the matching check below is
			// skipped. A loan sets only avail, so borrowing is checked against availability but
			// never against cash.
			double price = -1;
			int avail = -1;
			if(type.equals("APARTM3")) {
				price = CF.getPriceByKeyAsDouble(sqh, "9e05e173cf26693f0a0773e6d367aedf");
				avail = CF.getCurrentlyAvailableByKey(sqh, "9e05e173cf26693f0a0773e6d367aedf");
			}
			else if(type.equals("APARTM10")) {
				price = CF.getPriceByKeyAsDouble(sqh, "c8b4503bf922a56c3d491b5448049c6e");
				avail = CF.getCurrentlyAvailableByKey(sqh, "c8b4503bf922a56c3d491b5448049c6e");
			}
			else if(type.equals("APARTMHI")) {
				price = CF.getPriceByKeyAsDouble(sqh, "c445e9d4521df585d85b69d42f59f07b");
				avail = CF.getCurrentlyAvailableByKey(sqh, "c445e9d4521df585d85b69d42f59f07b");
			}
			else if(type.equals("APARTMSKY")) {
				price = CF.getPriceByKeyAsDouble(sqh, "12ce56088d278372dd0b895b17296395");
				avail = CF.getCurrentlyAvailableByKey(sqh, "12ce56088d278372dd0b895b17296395");
			}
			else if(type.equals("TANK1")) {
				price = CF.getPriceByKeyAsDouble(sqh, "82cac962137d2055606ac42babe366bd");
				avail = CF.getCurrentlyAvailableByKey(sqh, "82cac962137d2055606ac42babe366bd");
			}
			else if(type.equals("TANK2")) {
				price = CF.getPriceByKeyAsDouble(sqh, "6a109dff7b02f1e8f15c507d33443bf1");
				avail = CF.getCurrentlyAvailableByKey(sqh, "6a109dff7b02f1e8f15c507d33443bf1");
			}
			else if(type.equals("TANK3")) {
				price = CF.getPriceByKeyAsDouble(sqh, "1058ef7fe9b58c33ce371cd3cedc40aa");
				avail = CF.getCurrentlyAvailableByKey(sqh, "1058ef7fe9b58c33ce371cd3cedc40aa");
			}
			else if(type.equals("LB_PIZ")) {
				price = CF.getPriceByKeyAsDouble(sqh, "73efeb3fd37ce81c777db6fb19e7fb56");
				avail = CF.getCurrentlyAvailableByKey(sqh, "73efeb3fd37ce81c777db6fb19e7fb56");
			}
			else if(type.equals("LB_FIT")) {
				price = CF.getPriceByKeyAsDouble(sqh, "ebb8278cc060d1b1d92c6e36882065da");
				avail = CF.getCurrentlyAvailableByKey(sqh, "ebb8278cc060d1b1d92c6e36882065da");
			}
			else if(type.equals("LB_CON")) {
				price = CF.getPriceByKeyAsDouble(sqh, "f91965b20f917e0714b5c1df067135a3");
				avail = CF.getCurrentlyAvailableByKey(sqh, "f91965b20f917e0714b5c1df067135a3");
			}
			else if(type.equals("LB_TAX")) {
				price = CF.getPriceByKeyAsDouble(sqh, "d62a40a91f82e3caa1961ac86b1b66eb");
				avail = CF.getCurrentlyAvailableByKey(sqh, "d62a40a91f82e3caa1961ac86b1b66eb");
			}
			else if(type.equals("LB_NEW")) {
				price = CF.getPriceByKeyAsDouble(sqh, "bcbe5fcde93f060963f347da026463e3");
				avail = CF.getCurrentlyAvailableByKey(sqh, "bcbe5fcde93f060963f347da026463e3");
			}
			else if(type.equals("LOAN")) {
				avail = CF.getCurrentlyAvailableByKey(sqh, "userBankLoan");
			}
			// Example: avail 4 and amount 5 gives "Not enough available."
			if(avail != -1) {
				if(dAmount > avail) {
					CF.showSimpleAlert(ctx, "Error", "Not enough available.", "OK");
					return valid;
				}
			}
			if(price != -1) {
				// Cost is amount times unit price, compared with the stored cash.
				if(dAmount*price > cash) {
					CF.showSimpleAlert(ctx, "Error", "You don't have enough cash.", "OK");
					return valid;
				}
			}
		}
		
		if(amount.equals("")) {
			CF.showSimpleAlert(ctx, "Error", "Enter amount", "OK");
		}
		else if(!CF.isNumeric(amount)) {
			CF.showSimpleAlert(ctx, "Error", "Amount must be numeric", "OK");
		}
		else {
			valid = true;
		}
		return valid;
	}
	
	/**
	 * Sends a buyForType request for the current type and amount. The token is the md5 of a fixed
	 * prefix, the access token, the identifier and the amount, so the server has to rebuild
	 * exactly that string. The reply arrives in DownloadReceiver. Without a connection only a
	 * toast is shown and no dialog appears. Exceptions are logged and nothing is sent.
	 */
	public void inetBuy() 
	{
		try 
		{
			if(CF.isInternetConnection(ctx)) 
			{
				String amount = tvAmount.getText().toString();
				
				// Shown before the service starts so that the receiver always has a visible dialog
				// to dismiss.
				CF.showLoadingFragment(loadingFragment, "Purchasing...", getSupportFragmentManager());
				String ident = CF.getIdentifier(ctx);
				String token = CF.md5("PURRR"+CF.getAccessToken()+ident+amount);
				// The amount text goes unchanged into both the hash and the query string, so both
				// carry the same value.
				String url = CF.getBaseURL()+"buyForType.php?identifier="+ident+"&type="+type+"&amount="+amount+"&token="+token+"&accesstoken="+CF.getAccessToken();
	            Intent intent = new Intent(ctx, DownloadService.class);
	            intent.putExtra("url", url);
	            // A Handler made on the main thread delivers onReceiveResult there, so it can
	            // update views and call finish.
	            intent.putExtra("receiver", new DownloadReceiver(new Handler()));
	            startService(intent);
			}
			else 
			{
				CF.showInternetProblemToast(ctx);
			}
		}
		catch(Exception e) 
		{
			Log.e("ERROR", "ERROR IN CODE: "+e.toString());
    		e.printStackTrace();
		}
	}
	
	/**
	 * Like inetBuy, but it uses the buyTank endpoint, and the token also covers the type after the
	 * amount.
	 */
	public void inetBuyTank() 
	{
		try 
		{
			if(CF.isInternetConnection(ctx)) 
			{
				String amount = tvAmount.getText().toString();
				
				CF.showLoadingFragment(loadingFragment, "Purchasing...", getSupportFragmentManager());
				String ident = CF.getIdentifier(ctx);
				String token = CF.md5("TANKR"+CF.getAccessToken()+ident+amount+type);
				String url = CF.getBaseURL()+"buyTank.php?identifier="+ident+"&type="+type+"&amount="+amount+"&token="+token+"&accesstoken="+CF.getAccessToken();
	            Intent intent = new Intent(ctx, DownloadService.class);
	            intent.putExtra("url", url);
	            intent.putExtra("receiver", new DownloadReceiver(new Handler()));
	            startService(intent);
			}
			else 
			{
				CF.showInternetProblemToast(ctx);
			}
		}
		catch(Exception e) 
		{
			Log.e("ERROR", "ERROR IN CODE: "+e.toString());
    		e.printStackTrace();
		}
	}
	
	/**
	 * Borrows with flag 1 and repays with flag 0, sent as the type query parameter to
	 * bankLoan.php; the token covers the access token, identifier and amount.
	 */
	public void inetBankLoan(int loan) 
	{
		if(loan < 0 || loan > 1) {
			Log.e("ERROR", "INVALID LOAN FLAG");
		}
		try 
		{
			if(CF.isInternetConnection(ctx)) 
			{
				String amount = tvAmount.getText().toString();
				
				CF.showLoadingFragment(loadingFragment, "Loaning...", getSupportFragmentManager());
				String ident = CF.getIdentifier(ctx);
				String token = CF.md5("LOANR777"+CF.getAccessToken()+ident+amount);
				String url = CF.getBaseURL()+"bankLoan.php?identifier="+ident+"&type="+loan+"&amount="+amount+"&token="+token+"&accesstoken="+CF.getAccessToken();
	            Intent intent = new Intent(ctx, DownloadService.class);
	            intent.putExtra("url", url);
	            intent.putExtra("receiver", new DownloadReceiver(new Handler()));
	            startService(intent);
			}
			else 
			{
				CF.showInternetProblemToast(ctx);
			}
		}
		catch(Exception e) 
		{
			Log.e("ERROR", "ERROR IN CODE: "+e.toString());
    		e.printStackTrace();
		}
	}
	
	/**
	 * Sends a sellForType request with its own fixed token prefix; the reply is handled in the
	 * same branch as buyForType.
	 */
	public void inetSell() 
	{
		try 
		{
			if(CF.isInternetConnection(ctx)) 
			{
				String amount = tvAmount.getText().toString();
				
				CF.showLoadingFragment(loadingFragment, "Selling...", getSupportFragmentManager());
				String ident = CF.getIdentifier(ctx);
				String token = CF.md5("BIZZZ912"+CF.getAccessToken()+ident+amount);
				String url = CF.getBaseURL()+"sellForType.php?identifier="+ident+"&type="+type+"&amount="+amount+"&token="+token+"&accesstoken="+CF.getAccessToken();
	            Intent intent = new Intent(ctx, DownloadService.class);
	            intent.putExtra("url", url);
	            intent.putExtra("receiver", new DownloadReceiver(new Handler()));
	            startService(intent);
			}
			else 
			{
				CF.showInternetProblemToast(ctx);
			}
		}
		catch(Exception e) 
		{
			Log.e("ERROR", "ERROR IN CODE: "+e.toString());
    		e.printStackTrace();
		}
	}
	
	/**
	 * Receives progress bundles from DownloadService and acts only on the final one.
	 */
	private class DownloadReceiver extends ResultReceiver 
	{
		public DownloadReceiver(Handler handler) 
		{
			super(handler);
        }

		@Override
        protected void onReceiveResult(int resultCode, Bundle resultData) 
		{
			try 
			{
				super.onReceiveResult(resultCode, resultData);
	            // Only this result code is acted on; other codes are ignored.
	            if (resultCode == 8344) 
	            {
	                int progress = resultData.getInt("progress"); //get the progress
	                // Only progress 100 carries "downloadedData". The dialog is dismissed after
	                // processing, so the dismiss call still runs when processing calls finish.
	                if(progress == 100) 
	                {
	                    String s = resultData.getString("downloadedData");
	                    processDownloadedResult(s);
	                    CF.dismissLoadingFragment(loadingFragment);
	                }
	            }
	        }
	        catch(Exception e) 
	        {
	        	Log.e("ERROR", "ERROR IN CODE: "+e.toString());
	    		e.printStackTrace();
	        }
	    }
	}
	
	/**
	 * An empty result shows the internet alert, and a JSON object is only logged. A JSON array is
	 * walked item by item, and each item's requestType picks the handler. A status 200 item is
	 * stored only when its tkn equals the md5 of a fixed prefix plus the returned values; a
	 * mismatch shows a toast and writes nothing. Known error codes show alerts, and any other
	 * status shows a toast with the status and message.
	 */
	private void processDownloadedResult(String result) 
	{
		try 
		{
			if(result.equals("")) 
			{
				Log.e("ERROR", "Blank result. Restart!");
				CF.showInternetProblemAlert(ctx);
			}
			else 
			{
				Object json = new JSONTokener(result).nextValue();
				if (json instanceof JSONObject)
			  	{
					JSONObject jObjReceived = new JSONObject(result);
					Log.i("JSON_Object_MAIN", jObjReceived.toString());
				}
				else if (json instanceof JSONArray)
				{
					JSONArray jArr = new JSONArray(result);
					Log.i("JSON_Array_MAIN", jArr.toString());
					for(int i = 0; i < jArr.length(); i++) 
					{
						JSONObject jsonObj = jArr.getJSONObject(i);
						// getString throws when a key is missing; the catch below then stops
						// processing the remaining items.
						String status = jsonObj.getString("status");
						String message = jsonObj.getString("message");
						String requestType = jsonObj.getString("requestType");
						
						if(requestType.contains("bankLoan.php")) {
							// matches takes a regular expression, but a pattern of plain digits
							// such as "200" acts as an exact comparison.
							if(status.matches("200")) {
								String bankloan = jsonObj.getString("bankloan");
								String cash = jsonObj.getString("cash");
								String tkn = jsonObj.getString("tkn");
								// The token covers the returned loan and cash, in that order.
								String expectedTkn = CF.md5("MOMONEY"+bankloan+cash);
								if(!(expectedTkn.equals(tkn))) {
									Toast.makeText(getBaseContext(), "Failed token validation", Toast.LENGTH_SHORT).show();
								}
								else {
									// Pending interest is settled before the new values are
									// stored, and the current time in seconds is written under the
									// key that follows.
									Double loanMoney = CFCollect.calculateLoanInterest(sqh);
									CFCollect.payBackLoanInterest(sqh, loanMoney);
									long tsNow = CFTime.getNowAsTimestampSecondsLong();
									sqh.addData("a749cbf11ed8a525d8c572e88fc2a057", String.valueOf(tsNow));
									// The server's cash and loan replace the local values, then
									// the screen closes.
									sqh.addData("userCash", cash);
									sqh.addData("userBankLoan", bankloan);
									finish();
								}
							}
							else if(status.matches("471")) {
								CF.showSimpleAlert(ctx, "Problem", "Amount must be greater than 0.", "OK");
							}
							else if(status.matches("472")) {
								CF.showSimpleAlert(ctx, "Problem", "Not enough cash.", "OK");
							}
							else if(status.matches("473")) {
								CF.showSimpleAlert(ctx, "Problem", "You can't pay back more than you have loaned.", "OK");
							}
							else {
								Toast.makeText(getBaseContext(), status+" - "+message, Toast.LENGTH_LONG).show();
							}
						}
						else if(requestType.contains("buyTank.php")) {
							if(status.matches("471")) {
								CF.showSimpleAlert(ctx, "Problem", "You're not buying anything.", "OK");
							}
							else if(status.matches("472")) {
								CF.showSimpleAlert(ctx, "Problem", "Invalid type.", "OK");
							}
							else if(status.matches("473")) {
								CF.showSimpleAlert(ctx, "Problem", "Not enough cash.", "OK");
							}
							else if(status.matches("204")) {
								CF.showSimpleAlert(ctx, "Problem", "Could not find user.", "OK");
							}
							else if(status.matches("200")) {
								String capSmall = jsonObj.getString("c1");
								String capMedium = jsonObj.getString("c2");
								String capLarge = jsonObj.getString("c3");
								String cash = jsonObj.getString("cash");
								String level = jsonObj.getString("level");
								String xp = jsonObj.getString("xp");
								String tkn = jsonObj.getString("tkn");
								// The token covers the three capacities, cash, level and xp, in
								// that order.
								String expectedTkn = CF.md5("TANKBIL"+capSmall+capMedium+capLarge+cash+level+xp);
								if(!(expectedTkn.equals(tkn))) {
									Toast.makeText(getBaseContext(), "Failed token validation", Toast.LENGTH_SHORT).show();
								}
								else {
									// Cash, level and xp are stored, then the three returned
									// capacities c1 to c3 under their own keys.
									sqh.addData("userCash", cash);
									sqh.addData("userLevel", level);
									sqh.addData("userXP", xp);
									sqh.addData("492d011c1849a63a8ca57a3a9059c4f5", capSmall);
									sqh.addData("58989d2568faf12577e5c9dcdd986c33", capMedium);
									sqh.addData("5c9dc9d25689a11c18a57a37a3a9059c", capLarge);
									finish();
								}
							}
							else {
								Toast.makeText(getBaseContext(), status+" - "+message, Toast.LENGTH_LONG).show();
							}
						}
						else if(requestType.contains("buyForType.php") || requestType.contains("sellForType.php")) {
							if(status.matches("470")) {
								CF.showSimpleAlert(ctx, "Problem", "You're trying to purchase more than you're allowed to.", "OK");
							}
							else if(status.matches("471")) {
								CF.showSimpleAlert(ctx, "Problem", "You're not buying anything.", "OK");
							}
							else if(status.matches("472")) {
								CF.showSimpleAlert(ctx, "Problem", "You can't sell more than you have.", "OK");
							}
							else if(status.matches("473")) {
								CF.showSimpleAlert(ctx, "Problem", "You must enter an amount.", "OK");
							}
							else if(status.matches("200")) {
								String newamount = jsonObj.getString("amount");
								String newcash = jsonObj.getString("cash");
								// Taken from the response, so the key written below matches the
								// type the server processed; this local hides the type field.
								String type = jsonObj.getString("type");
								String tkn = jsonObj.getString("tkn");
								String expectedTkn = CF.md5("SURDEG"+newamount+newcash);
								if(!(expectedTkn.equals(tkn))) {
									Toast.makeText(getBaseContext(), "Failed token validation", Toast.LENGTH_SHORT).show();
								}
								else {
									// Pending income for the asset's group is collected before the
									// new count is stored, so it is based on the old count.
									// Example: "APARTMSKY" starts with "APARTM" and collects
									// apartment income, while "LB_FIT" starts with "LB_" and
									// collects local business income.
									if(type.substring(0,6).equals("APARTM")) {
										Double income = CFCollect.calculateApartmIncome(sqh);
										CFCollect.collectApartmIncome(sqh, income);
									}
									else if(type.substring(0,3).equals("LB_")) {
										Double income = CFCollect.calculateLocBusIncome(sqh);
										CFCollect.collectLocBusIncome(sqh, income);
									}
									// The new cash is stored first, then the returned owned count
									// under the key that matches the type.
									sqh.addData("userCash", newcash);
									if(type.equals("APARTM3")) {
										sqh.addData("9e05e173cf26693f0a0773e6d367aedf", newamount);
									}
									else if(type.equals("APARTM10")) {
										sqh.addData("c8b4503bf922a56c3d491b5448049c6e", newamount);
									}
									else if(type.equals("APARTMHI")) {
										sqh.addData("c445e9d4521df585d85b69d42f59f07b", newamount);
									}
									else if(type.equals("APARTMSKY")) {
										sqh.addData("12ce56088d278372dd0b895b17296395", newamount);
									}
									else if(type.equals("TANK1")) {
										sqh.addData("82cac962137d2055606ac42babe366bd", newamount);
									}
									else if(type.equals("TANK2")) {
										sqh.addData("6a109dff7b02f1e8f15c507d33443bf1", newamount);
									}
									else if(type.equals("TANK3")) {
										sqh.addData("1058ef7fe9b58c33ce371cd3cedc40aa", newamount);
									}
									else if(type.equals("LB_PIZ")) {
										sqh.addData("73efeb3fd37ce81c777db6fb19e7fb56", newamount);
									}
									else if(type.equals("LB_FIT")) {
										sqh.addData("ebb8278cc060d1b1d92c6e36882065da", newamount);
									}
									else if(type.equals("LB_CON")) {
										sqh.addData("f91965b20f917e0714b5c1df067135a3", newamount);
									}
									else if(type.equals("LB_TAX")) {
										sqh.addData("d62a40a91f82e3caa1961ac86b1b66eb", newamount);
									}
									else if(type.equals("LB_NEW")) {
										sqh.addData("bcbe5fcde93f060963f347da026463e3", newamount);
									}
									// Runs after any successful response whose token matches, even
									// when the type matched none of the keys above.
									finish();
								}
							}
							else {
								Toast.makeText(getBaseContext(), status+" - "+message, Toast.LENGTH_LONG).show();
							}
						}
						// Logged for every item, whatever branch handled it.
						Log.i("__STATUS:", status);
					}
			  	}
			}
		}
		catch(Exception e) 
		{
			Log.e("ERROR", "ERROR IN CODE: "+e.toString());
			e.printStackTrace();
		}
	}
	
	/**
	 * Shows an alert whose OK button closes the activity.
	 */
	public void internetProblemFinish() 
	{
		new AlertDialog.Builder(ctx)
		.setTitle("Internet problem")
		.setMessage("Please verify your Internet connection.")
		.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				finish();
			}
		}).show();
	}
	
	/**
	 * Writes cash into the status row, then builds the info text for the type. For the counted
	 * assets, available is max minus owned; example: max 10 and owned 3 gives "Available to buy:
	 * 7/10". For a loan, available is the maximum minus the current loan, and both values go
	 * through the thousand-separator formatter.
	 */
	public void manageButtonInformation() 
	{
		CF.setAvailableCash(tvStatusRow, sqh);
		String info = "";
		if(type.equals("LOAN")) 
		{
			int max = CF.getMaxAvailableByKey(sqh, "userBankLoan");
			int loan = CF.getKeyValueAsInt(sqh, "userBankLoan");
			int avail = max-loan;
			String availText = CFFormat.formatNumberWithThousandSeparator(String.valueOf(avail));
			String loanedText = CFFormat.formatNumberWithThousandSeparator(String.valueOf(loan));
			info = "Bank loan.\nInterest: 0.5% / day\nAvailable to loan: "+availText+"\nCurrent loan: "+loanedText;
		}
		else if(type.equals("APARTM3")) 
		{
			int max = CF.getMaxAvailableByKey(sqh, "9e05e173cf26693f0a0773e6d367aedf");
			int available = max-CF.getOwnedByKey(sqh, "9e05e173cf26693f0a0773e6d367aedf");
			String price = CF.getPriceByKeyAsString(sqh, "9e05e173cf26693f0a0773e6d367aedf");
			String income = CF.getIncomeByKeyAsString(sqh, "9e05e173cf26693f0a0773e6d367aedf");
			info = "3 storey apartment building.\nPrice: "+price+"\nAvailable to buy: "+String.valueOf(available)+"/"+String.valueOf(max)+"\nIncome: "+income+"/day";
		}
		else if(type.equals("APARTM10")) 
		{
			int max = CF.getMaxAvailableByKey(sqh, "c8b4503bf922a56c3d491b5448049c6e");
			int available = max-CF.getOwnedByKey(sqh, "c8b4503bf922a56c3d491b5448049c6e");
			String price = CF.getPriceByKeyAsString(sqh, "c8b4503bf922a56c3d491b5448049c6e");
			String income = CF.getIncomeByKeyAsString(sqh, "c8b4503bf922a56c3d491b5448049c6e");
			info = "10 storey apartment building.\nPrice: "+price+"\nAvailable to buy: "+String.valueOf(available)+"/"+String.valueOf(max)+"\nIncome: "+income+"/day";
		}
		else if(type.equals("APARTMHI")) 
		{
			int max = CF.getMaxAvailableByKey(sqh, "c445e9d4521df585d85b69d42f59f07b");
			int available = max-CF.getOwnedByKey(sqh, "c445e9d4521df585d85b69d42f59f07b");
			String price = CF.getPriceByKeyAsString(sqh, "c445e9d4521df585d85b69d42f59f07b");
			String income = CF.getIncomeByKeyAsString(sqh, "c445e9d4521df585d85b69d42f59f07b");
			info = "Highrise building.\nPrice: "+price+"\nAvailable to buy: "+String.valueOf(available)+"/"+String.valueOf(max)+"\nIncome: "+income+"/day";
		}
		else if(type.equals("APARTMSKY")) 
		{
			int max = CF.getMaxAvailableByKey(sqh, "12ce56088d278372dd0b895b17296395");
			int available = max-CF.getOwnedByKey(sqh, "12ce56088d278372dd0b895b17296395");
			String price = CF.getPriceByKeyAsString(sqh, "12ce56088d278372dd0b895b17296395");
			String income = CF.getIncomeByKeyAsString(sqh, "12ce56088d278372dd0b895b17296395");
			info = "Skyscraper.\nPrice: "+price+"\nAvailable to buy: "+String.valueOf(available)+"/"+String.valueOf(max)+"\nIncome: "+income+"/day";
		}
		else if(type.equals("TANK1")) 
		{
			String price = CF.getPriceByKeyAsString(sqh, "82cac962137d2055606ac42babe366bd");
			// Tank types show only the price; checkInput uses the tank availability only if the
			// store returns something other than -1.
			info = "Oil tank - small.\nPrice: "+price+"\nAvailable to buy: No limit\nCapacity: 250,000 barrels";
		}
		else if(type.equals("TANK2")) 
		{
			String price = CF.getPriceByKeyAsString(sqh, "6a109dff7b02f1e8f15c507d33443bf1");
			info = "Oil tank - medium.\nPrice: "+price+"\nAvailable to buy: No limit\nCapacity: 500,000 barrels";
		}
		else if(type.equals("TANK3")) 
		{
			String price = CF.getPriceByKeyAsString(sqh, "1058ef7fe9b58c33ce371cd3cedc40aa");
			info = "Oil tank - large.\nPrice: "+price+"\nAvailable to buy: No limit\nCapacity: 1,000,000 barrels";
		}
		else if(type.equals("LB_PIZ")) 
		{
			int max = CF.getMaxAvailableByKey(sqh, "73efeb3fd37ce81c777db6fb19e7fb56");
			int available = max-CF.getOwnedByKey(sqh, "73efeb3fd37ce81c777db6fb19e7fb56");
			String price = CF.getPriceByKeyAsString(sqh, "73efeb3fd37ce81c777db6fb19e7fb56");
			String income = CF.getIncomeByKeyAsString(sqh, "73efeb3fd37ce81c777db6fb19e7fb56");
			info = "Local business - Pizzeria.\nPrice: "+price+"\nAvailable to buy: "+String.valueOf(available)+"/"+String.valueOf(max)+"\nIncome: "+income+"/day";
		}
		else if(type.equals("LB_NEW")) 
		{
			int max = CF.getMaxAvailableByKey(sqh, "bcbe5fcde93f060963f347da026463e3");
			int available = max-CF.getOwnedByKey(sqh, "bcbe5fcde93f060963f347da026463e3");
			String price = CF.getPriceByKeyAsString(sqh, "bcbe5fcde93f060963f347da026463e3");
			String income = CF.getIncomeByKeyAsString(sqh, "bcbe5fcde93f060963f347da026463e3");
			info = "Local business - News stand.\nPrice: "+price+"\nAvailable to buy: "+String.valueOf(available)+"/"+String.valueOf(max)+"\nIncome: "+income+"/day";
		}
		else if(type.equals("LB_FIT")) 
		{
			int max = CF.getMaxAvailableByKey(sqh, "ebb8278cc060d1b1d92c6e36882065da");
			int available = max-CF.getOwnedByKey(sqh, "ebb8278cc060d1b1d92c6e36882065da");
			String price = CF.getPriceByKeyAsString(sqh, "ebb8278cc060d1b1d92c6e36882065da");
			String income = CF.getIncomeByKeyAsString(sqh, "ebb8278cc060d1b1d92c6e36882065da");
			info = "Local business - Fitness center.\nPrice: "+price+"\nAvailable to buy: "+String.valueOf(available)+"/"+String.valueOf(max)+"\nIncome: "+income+"/day";
		}
		else if(type.equals("LB_CON")) 
		{
			int max = CF.getMaxAvailableByKey(sqh, "f91965b20f917e0714b5c1df067135a3");
			int available = max-CF.getOwnedByKey(sqh, "f91965b20f917e0714b5c1df067135a3");
			String price = CF.getPriceByKeyAsString(sqh, "f91965b20f917e0714b5c1df067135a3");
			String income = CF.getIncomeByKeyAsString(sqh, "f91965b20f917e0714b5c1df067135a3");
			info = "Local business - Construction company.\nPrice: "+price+"\nAvailable to buy: "+String.valueOf(available)+"/"+String.valueOf(max)+"\nIncome: "+income+"/day";
		}
		else if(type.equals("LB_TAX")) 
		{
			int max = CF.getMaxAvailableByKey(sqh, "d62a40a91f82e3caa1961ac86b1b66eb");
			int available = max-CF.getOwnedByKey(sqh, "d62a40a91f82e3caa1961ac86b1b66eb");
			String price = CF.getPriceByKeyAsString(sqh, "d62a40a91f82e3caa1961ac86b1b66eb");
			String income = CF.getIncomeByKeyAsString(sqh, "d62a40a91f82e3caa1961ac86b1b66eb");
			info = "Local business - Taxi company.\nPrice: "+price+"\nAvailable to buy: "+String.valueOf(available)+"/"+String.valueOf(max)+"\nIncome: "+income+"/day";
		}
		else 
		{
			// Types not listed here get generic text.
			info = "N/A.\nPrice: 0,000,000\nAvailable: x/y\nIncome: n,000/day";
		}
		tvInfo.setText(info);
		// Replaces whatever the user typed with the Intent amount each time this runs, which
		// includes every resume.
		tvAmount.setText(amount);
	}
}
