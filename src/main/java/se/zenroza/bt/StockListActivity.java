/*
 * Shows the player's stock list from a local SQLite copy of the stock table, which is refreshed
 * from the server when it is empty, flagged for reload, or more than 12 hours old. onResume
 * chooses between downloading and showing. inetGetData starts DownloadService with a
 * DownloadReceiver, and the receiver passes the finished download to processDownloadedResult,
 * which replaces the table and calls showStockList. showStockList reads the table back into
 * StockObject rows for CustomArrayAdapterStock and opens StockGraphActivity on a click. The
 * startingNewActivity flag is shared with onPause so that opening the graph screen skips
 * CF.setMusicPausePlaying.
 */
package se.zenroza.bt;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import se.zenroza.fragments.LoadingStandardFragment;

public class StockListActivity extends FragmentActivity {

	/**
	 * Set to this activity in onCreate and used as the context for dialogs, helpers and intents.
	 */
	Context ctx;
	SQLiteHelper sqh;
	/**
	 * A single dialog instance is reused for every download: inetGetData sets its arguments and
	 * shows it, and the receiver dismisses it after processing.
	 */
	public DialogFragment loadingFragment = new LoadingStandardFragment();
	
	/**
	 * Set to true just before StockGraphActivity is started and reset in onResume; onPause reads
	 * it to decide whether to pause music.
	 */
	boolean startingNewActivity = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try 
		{
			setContentView(R.layout.activity_stocklist);
			ctx = this;
			sqh = new SQLiteHelper(ctx);
			
			// The separator stays hidden until showStockList has filled the list.
			findViewById(R.id.stocklist_separator).setVisibility(View.GONE);
		} catch (Exception e) {
			Log.e("ERROR","[105] ERROR IN CODE: " + e.toString());
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		try 
		{
			CF.musicManageOnResume(ctx);
		
			// Reset here so that any later pause not caused by opening the graph screen pauses
			// music again.
			startingNewActivity = false;

			// This local helper shadows the field and is also used for the cash row below.
			SQLiteHelper sqh = new SQLiteHelper(ctx);
			int cnt = sqh.getCount(StructStock.TABLE_NAME,"");
			if (cnt == 0) {
				if (CF.isInternetConnection(ctx)) {
					inetGetData();
				} else {
					// No Internet and no stored data. Finish activity.
					new AlertDialog.Builder(ctx)
					.setTitle("Internet problem")
					.setMessage("Please verify your Internet connection and try again.")
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					    public void onClick(DialogInterface dialog, int which) { 
					        finish();
					    }
					}).show();
				}
			} else if (CF.getPlistString(ctx, "pl_reload_stocklist", "").equals("1") && CF.isInternetConnection(ctx)) {
				inetGetData();
			} else if (CFTime.isStringTimeMoreThanXHoursOld(CF.getPlistString(ctx, "pl_time_latestsynch_stocklist", ""), 12)) {
				inetGetData();
			} else {
				// Data is fresh.
				showStockList();
			}
			
			// Runs after whichever branch was taken, even while a download is pending or the
			// no-Internet alert is open, so the cash row is set on every resume that gets this
			// far.
			TextView tvStatusRow = (TextView) findViewById(R.id.stocklist_textview_statusrow);
			tvStatusRow.setText("Available cash: " + CFFormat.formatNumberWithThousandSeparator(CF.getCurrentCash(sqh)));
		} catch (Exception e) {
			Log.e("ERROR","[100] ERROR IN CODE: " + e.toString());
			e.printStackTrace();
		}
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();

		// Opening the graph screen sets the flag first, so that pause leaves music alone; any
		// other pause stops it.
		if (!startingNewActivity) {
			CF.setMusicPausePlaying(ctx);
		}
	}
	
	
	/*
	 * inetGetData() gets stock list data from Internet.
	 */
	public void inetGetData() 
	{
		try {
			// When offline, it shows the cached rows if there are any and otherwise only a toast;
			// the activity stays open either way.
			if (CF.isInternetConnection(ctx)) {
				Bundle bundle = new Bundle();
				// The loading text reaches the dialog through the "loadingText" argument key.
				bundle.putString("loadingText", "Loading stock data...");
				loadingFragment.setArguments(bundle);
				loadingFragment.show(getSupportFragmentManager(), "loadingFragment");
				
				String ident = CF.getIdentifier(ctx);
				// The token is derived by CF from the identifier with the "SL" tag, and both are
				// sent in the query.
				String token = CF.tokenizeIdentifier(ctx,"SL",ident);
				
				String url = CF.getBaseURL() + "getStockList.php?identifier=" + ident + "&token=" + token + "&accesstoken=" + CF.getAccessToken();
				Intent intent = new Intent(ctx, DownloadService.class);
				intent.putExtra("url", url);
				// The receiver travels inside the intent, and the Handler is created on the thread
				// calling inetGetData, so onReceiveResult is posted back to that thread.
				intent.putExtra("receiver", new DownloadReceiver(new Handler()));
				startService(intent);
			} else {
				SQLiteHelper sqh = new SQLiteHelper(getApplicationContext());
				
				int cnt = sqh.getCount(StructStock.TABLE_NAME,"");
				if (cnt > 0) {
					showStockList();
				} else {
					Toast.makeText(
							getBaseContext(),"Please verify your Internet connection and try again.", Toast.LENGTH_SHORT).show();
				}
			}
		} catch (Exception e) {
			Log.e("ERROR","[101] ERROR IN CODE: " + e.toString());
			e.printStackTrace();
		}
	}

	/*
	 * Receives data from DownloadService.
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
			super.onReceiveResult(resultCode, resultData);
			
			// Only result code 8344 is handled, and only the update with progress 100 carries
			// data; other progress values are ignored, so the loading dialog stays up until that
			// update arrives.
			if (resultCode == 8344) 
			{
				try 
				{
					int progress = resultData.getInt("progress");
					if (progress == 100) 
					{
						String s = resultData.getString("downloadedData");
						processDownloadedResult(s);
						// Dismissed only after processing, so the dialog covers the table rewrite
						// and the list rebuild.
						CF.dismissLoadingFragment(loadingFragment);
					}
				} catch (Exception e) {
					Log.e("ERROR","[102] ERROR IN CODE: " + e.toString());
					e.printStackTrace();
				}
			}
		}
	}

	private void processDownloadedResult(String result) 
	{
		String status ="";
		String message ="";
		
		// An empty result counts as a failed download: cached rows are shown and an alert that
		// does not finish the activity warns that the data may be stale.
		if (result.equals("")) 
		{
			showStockList();
			
			internetProblemFinish(false); // Show alert, but do not finish activity

		} else {
			
			try {
				// nextValue decides the shape: a top-level object is only logged, and only an
				// array is processed. Each element of the array is checked for a requestType
				// containing getStockList.php.
				Object json = new JSONTokener(result).nextValue();
				if (json instanceof JSONObject){
				    Log.i("JSON_Object_CB",new JSONObject(result).toString());
				} else if (json instanceof JSONArray){
					JSONArray jsonArray = new JSONArray(result);
					Log.i("JSON_Array_CB",jsonArray.toString());
				    for (int i = 0; i < jsonArray.length(); i++)
				    {
		                JSONObject jsonObj = jsonArray.getJSONObject(i);
		                
		                // status and message are overwritten by each array element.
		                status = jsonObj.getString("status");
		                message = jsonObj.getString("message");
		                
		                String requestType = jsonObj.getString("requestType");
		                if (requestType.contains("getStockList.php")) 
		                {
		                	// matches with the literal pattern "200" accepts only the exact string
		                	// "200". Any other status leaves the table untouched and shows the
		                	// status and message in a toast.
		                	if (status.matches("200")) 
			                {
		                		SQLiteHelper sqh = new SQLiteHelper(ctx);
		                		String listString = jsonObj.getString("list");
		                		JSONArray listArray = new JSONArray(listString);
		                		
		                		// The table is cleared before inserting, so the server list
		                		// replaces every local row. If a later item lacks a key, getString
		                		// throws, the catch below stops the loop, and the rows inserted so
		                		// far stay without a new sync time being saved.
		                		sqh.clearTable(StructStock.TABLE_NAME);
		                		
		                		for (int x = 0; x < listArray.length(); x++)
		                		{
		                			JSONObject listObj = listArray.getJSONObject(x);
		                			
		                			StockObject o = new StockObject();
		                			o.id 	 			= listObj.getString("stoID");
		                			o.name 	 			= listObj.getString("stoName");
		                			o.shortname			= listObj.getString("stoShortName");
		                			o.risk 	 			= listObj.getString("stoRisk");
		                			o.type 	 			= listObj.getString("stoType");
		                			o.rate 	 			= listObj.getString("stoCurrentRate");
		                			o.dividend 	 		= listObj.getString("stoCurrentDividend");
		                			o.minlevel 	 		= listObj.getString("stoMinLevel");
		                			o.maxshares			= listObj.getString("stoMaxShares");
		                			o.ownedAmount		= listObj.getString("stopAmount");
		                			// getString reads a JSON null as the text "null". Example:
		                			// stopAmount null and stoCurrentRate "120" give ownedAmount
		                			// "0" and purchasePrice "120".
		                			if (o.ownedAmount.equals("null")) {
		                				o.ownedAmount = "0";
		                			}
		                			o.purchasePrice		= listObj.getString("stopPurchasePrice");
		                			if (o.purchasePrice.equals("null")) {
		                				o.purchasePrice = o.rate;
		                			}
		                			
		                			sqh.addStock(o);
		                		}
		                		
		                		// Saving the sync time here lets onResume skip downloads for the
		                		// next 12 hours.
		                		CF.savePlistString(ctx, "pl_time_latestsynch_stocklist", CFTime.getNow());
		                		showStockList();
			                } else {
								// Error, show toast.
								Toast.makeText(getBaseContext(), status + " - " + message, Toast.LENGTH_SHORT).show();
			                }
		        		}
				    }
				    adaptForm();
				}
			} catch (Exception e) {
				Log.e("ERROR", "[103] ERROR IN CODE: " + e.toString());
				e.printStackTrace();
			}
		}
	}

	
	/**
	 * Both branches show the same alert and differ only in the OK handler; processDownloadedResult
	 * passes false, so the stale cached list stays on screen.
	 */
	public void internetProblemFinish(boolean willFinish) {
		// Finish the activity on OK only if willFinish is set.
		if (willFinish) {
			new AlertDialog.Builder(ctx)
			.setTitle("Internet problem")
			.setMessage("Stock list could not be retrieved. Shown data may not be up to date. Please verify your Internet connection.")
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int which) { 
			        finish();
			    }
			}).show();
		} else {
			new AlertDialog.Builder(ctx)
			.setTitle("Internet problem")
			.setMessage("Stock list could not be retrieved. Shown data may not be up to date. Please verify your Internet connection.")
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int which) { 
			    	// do nothing.
			    }
			}).show();
		}
	}
	

	public void adaptForm() 
	{
	}
	
	
	/*
	 * showStockList() gets all stock data from SQLite.
	 */
	public void showStockList() 
	{

		try {
			// The level is recomputed from userXP and stored as userLevel on every call, before
			// the list is built. A non-numeric userXP makes Long.valueOf throw, and the catch then
			// skips the whole list.
			SQLiteHelper sqh = new SQLiteHelper(getApplicationContext());
			String userXP = CF.getKeyValueAsNumericString(sqh, "userXP");
			int lvl = CF.getLevelForXP(sqh, Long.valueOf(userXP));
			sqh.addData("userLevel", String.valueOf(lvl));

			int cnt = sqh.getCount(StructStock.TABLE_NAME,"");
			if (cnt > 0) {
				// dataList and arrayList are filled in the same cursor order, so each short name
				// sits at the same index as its StockObject in the adapter.
				ArrayList<StockObject> dataList = new ArrayList<StockObject>();
				List<String> arrayList = new ArrayList<String>();

				Cursor c = sqh.getStocks();

				while (c.moveToNext()) {
					StockObject o = new StockObject();
					o.id 	 			= c.getString(c.getColumnIndex(StructStock.ID));
					o.name 	 			= c.getString(c.getColumnIndex(StructStock.NAME));
					o.shortname			= c.getString(c.getColumnIndex(StructStock.SHORTNAME));
					o.risk 	 			= c.getString(c.getColumnIndex(StructStock.RISK));
					o.type 	 			= c.getString(c.getColumnIndex(StructStock.TYPE));
					o.rate 	 			= c.getString(c.getColumnIndex(StructStock.RATE));
					o.dividend 	 		= c.getString(c.getColumnIndex(StructStock.DIVIDEND));
					o.minlevel 	 		= c.getString(c.getColumnIndex(StructStock.MINLEVEL));
					o.maxshares 	 	= c.getString(c.getColumnIndex(StructStock.MAX_SHARES));
					o.ownedAmount		= c.getString(c.getColumnIndex(StructStock.OWNED_AMOUNT));
					// Applies the same "null" substitutions as the download step, to the stored
					// strings.
					if (o.ownedAmount.equals("null")) {
						o.ownedAmount 	= "0";
					}
					o.purchasePrice = c.getString(c.getColumnIndex(StructStock.PURCHASE_PRICE));
					if (o.purchasePrice.equals("null")) {
						o.purchasePrice = o.rate;
					}

					dataList.add(o);
					arrayList.add(o.shortname);
					Log.i("LOG_TAG","ROW " + o.id + " W SHORTNAME " + o.shortname);
				}		   
				c.close();

				String[] simpleArray = new String[arrayList.size()];
				arrayList.toArray( simpleArray );

				CustomArrayAdapterStock adapter = new CustomArrayAdapterStock(StockListActivity.this, simpleArray, dataList, lvl);

				ListView lv = (ListView) findViewById(R.id.stocklist_list);
				lv.setAdapter(adapter);
				
				// The separator is shown only once the list has rows.
				findViewById(R.id.stocklist_separator).setVisibility(View.VISIBLE);
			    lv.invalidate();
										
			    // A clicked row's StockObject is passed whole to StockGraphActivity as a
			    // Serializable extra.
			    adapter.setEventListener(new CustomArrayAdapterStock.CustomArrayAdapterStockListener() {
					@Override
					public void onStockItemClicked(StockObject obj) {
				        Log.w("ROWCLICK2",obj.id);
						
				        Intent intent = new Intent(ctx, StockGraphActivity.class);
				        intent.putExtra("StockObject", obj);
				        // Set before startActivity so the onPause that follows does not pause
				        // music.
				        startingNewActivity = true;
				        startActivity(intent);
					}
				});
				
			} else {
				// An empty table ends in CF's internet alert rather than an empty list.
				CF.showInternetProblemAlert(ctx);
			}
		} catch (Exception e) {
			Log.e("ERROR", "[104] ERROR IN CODE: " + e.toString());
			e.printStackTrace();
		}
	}

}
