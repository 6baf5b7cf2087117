/*
 * Lists the user's transactions, using the local LocalTransaction table as the source of what is
 * shown. Every onResume calls inetGetTransactions. Online, it shows the loading dialog and asks
 * DownloadService for transactions newer than the saved "pl_time_latest_transactions" timestamp.
 * Offline, it shows the stored rows if there are any. processDownloadedResult adds each received
 * row with addTransaction, saves the first row's timestamp for the next request, then calls
 * showTransactions, which reads the whole table back through a cursor and binds it.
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
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import se.zenroza.fragments.LoadingStandardFragment;

public class TransactionActivity extends FragmentActivity {
	
	Context ctx;
	/**
	 * A single dialog instance is reused for every fetch and dismissed by the receiver once the
	 * result has been processed.
	 */
	public DialogFragment loadingFragment = new LoadingStandardFragment();
	SQLiteHelper sqh;
	boolean startingNewActivity = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		try
		{
			setContentView(R.layout.activity_transaction);
			
			ctx = this;
			
			sqh = new SQLiteHelper(ctx);
		}
		catch (Exception e)
		{
			Log.e("ERROR", "ERROR IN CODE: " + e.toString());
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		try
		{
		
			CF.musicManageOnResume(ctx);
		
			startingNewActivity = false;
			
			// Because this runs on every resume, coming back to the screen always triggers a new
			// fetch or, offline, a redraw from the database.
			inetGetTransactions();
		
		}
		catch (Exception e)
		{
			Log.e("ERROR", "ERROR IN CODE: " + e.toString());
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		if (!startingNewActivity)
			CF.setMusicPausePlaying(ctx);
	}
	
	public void inetGetTransactions() {
		
		try
    	{
			// If Internet is available, make the data call
			if (CF.isInternetConnection(ctx))
			{
				Bundle bundle = new Bundle();
				
				bundle.putString("loadingText", "Loading transactions...");
				loadingFragment.setArguments(bundle);
				loadingFragment.show(getSupportFragmentManager(), "loadingFragment");
				
				String ident = CF.getIdentifier(ctx);
				String token = CF.tokenizeIdentifier(ctx, "GETRANZ", ident);
				
				// Before any successful fetch has saved a timestamp, the ts parameter is sent
				// empty.
				String ts = CF.getPlistString(ctx, "pl_time_latest_transactions", "");
				
				String url = CF.getBaseURL() + "getTransactions.php?identifier="
						+ ident + "&ts=" + ts + "&token=" + token + "&accesstoken=" + CF.getAccessToken();
				
				// Send the intent to the DownloadService
				Intent intent = new Intent(ctx, DownloadService.class);
			    intent.putExtra("url", url);
			    // The Handler binds the receiver to the main thread, so the parsing and list
			    // updates below run on the UI thread.
			    intent.putExtra("receiver", new DownloadReceiver(new Handler()));
			    startService(intent);
			}
			else
			{
				// We don't have Internet, so show what's in the database
				SQLiteHelper sqh = new SQLiteHelper(this.getApplicationContext());
				// Offline with stored rows, the user gets a toast and the cached list; with none,
				// only a toast.
				int cnt = sqh.getCount("LocalTransaction", "");
				
				if (cnt > 0)
				{
		        	Toast.makeText(this.getBaseContext(), "Please verify your Internet connection.", Toast.LENGTH_SHORT).show();
					showTransactions();
				}
				else
					Toast.makeText(this.getBaseContext(), "Please verify your Internet connection and try again.", Toast.LENGTH_SHORT).show();
			}
    	}
    	catch (Exception e)
		{
        	Log.e("ERROR", "ERROR IN CODE: " + e.toString());
        	e.printStackTrace();
		}
	}
	
	private class DownloadReceiver extends ResultReceiver{
	    public DownloadReceiver(Handler handler) {
	        super(handler);
	    }
	    
	    @Override
	    protected void onReceiveResult(int resultCode, Bundle resultData)
	    {
	        super.onReceiveResult(resultCode, resultData);
	        
	        // Code 8344 with progress 100 is the final report that carries the downloaded text;
	        // everything else is ignored.
	        if (resultCode == 8344)
	        {
	        	try
	        	{
		            int progress = resultData.getInt("progress");
		            if (progress == 100)
		            {
		            	String s = resultData.getString("downloadedData");
		            	Log.i("DL_RECEIVER_CB", s);
		            	
		            	processDownloadedResult(s);
		            	
		            	CF.dismissLoadingFragment(loadingFragment);
		            }
	        	}
	        	catch (Exception e)
	        	{
	        		Log.e("ERROR", "ERROR IN CODE: " + e.toString());
	            	e.printStackTrace();
	        	}
	        }
	    }
	}
	
	private void processDownloadedResult(String result) {
		// If no data received, manage the situation
		if (result.equals(""))
		{
			showTransactions();
		}
		
		try
		{
			Object json = new JSONTokener(result).nextValue();
			// A bare JSON object is only logged; only an array of envelopes with status, message
			// and requestType is processed.
			if (json instanceof JSONObject) {
				JSONObject obj = new JSONObject(result);
				Log.i("JSON_Object_CB", obj.toString());
			}
			else if (json instanceof JSONArray) {
				JSONArray jsonArray = new JSONArray(result);
				Log.i("JSON_Array_CB", jsonArray.toString());
				
				for (int i = 0; i < jsonArray.length(); i++)
				{
					JSONObject jsonObj = jsonArray.getJSONObject(i);
					
					String status = jsonObj.getString("status");
					String message = jsonObj.getString("message");
					String requestType = jsonObj.getString("requestType");
					
					if (requestType.contains("getTransactions.php"))
					{
						// A status of "200" stores and shows the rows, "204" shows the no-data
						// alert that closes the screen, and any other status becomes a toast.
						if (status.matches("200"))
						{
							SQLiteHelper sqh = new SQLiteHelper(ctx);
								
							// Success. Grab transactions from JSON array
							String dataString = jsonObj.getString("data");
							JSONArray dataArray = new JSONArray(dataString);
							for (int x = 0; x < dataArray.length(); x++)
        					{
								JSONObject dataObj = dataArray.getJSONObject(x);
								
								TransactionObject o = new TransactionObject();
        						o.id = dataObj.getString("t1");
                    			o.timestamp = dataObj.getString("t2");
                    			o.type = dataObj.getString("t3");
                    			o.amount = dataObj.getString("t4");
                    			o.sum = dataObj.getString("t5");
                    			o.profit = dataObj.getString("t6");
                    			o.customid = dataObj.getString("t7");
                    			o.price = dataObj.getString("t8");
                    				
                    			// Adds to database
                       			sqh.addTransaction(o);
                       				
                				// Only element 0's timestamp is saved, so the server's first
                				// element is taken as the newest. For timestamps [t3, t2, t1], t3
                				// becomes the ts of the next request.
                				if (x == 0)
                				{
                					// Save the latest transaction timestamp
                					CF.savePlistString(ctx, "pl_time_latest_transactions", o.timestamp);
                				}
        					}
							
							// Show the transactions
							showTransactions();
						}
						else
						if (status.matches("204"))
						{
							transactionProblemFinish();
						}
						else {
							Toast.makeText(this.getBaseContext(), status + " - " + message, Toast.LENGTH_SHORT).show();
						}
					}
				}
				
				// This runs after every array response, whatever the envelopes' statuses were.
				adaptForm();
			}
		}
		catch (Exception e)
		{
 			Log.e("ERROR", "ERROR IN CODE: " + e.toString());
 			e.printStackTrace();
 		}
	}
	
	public void transactionProblemFinish()
	{
		// The alert's OK button closes the activity.
		new AlertDialog.Builder(ctx)
		.setTitle("No data")
		.setMessage("There is no transaction data. Please try again later.")
	    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int which) { 
	        	finish();
	        }
	     }).show();
	}
	
	public void adaptForm() {
		
	}
	
	public void showTransactions() {
		try {
			// When the table is empty, CF's internet-problem alert is shown instead of an empty
			// list.
			int cnt = sqh.getCount("LocalTransaction", "");
			
			if (cnt > 0)
			{
			
				ArrayList<TransactionObject> dataList = new ArrayList<TransactionObject>();
				List<String> arrayList = new ArrayList<String>();
			
				// The whole table is read every time, so the list holds older stored rows as well
				// as those just downloaded, and the cursor's column names map onto the object's
				// fields.
				Cursor c = sqh.getTransactionData();
				while (c.moveToNext())
				{
					TransactionObject o = new TransactionObject();
					o.id = c.getString(c.getColumnIndex("transID"));
        			o.timestamp = c.getString(c.getColumnIndex("transTS"));
        			o.type = c.getString(c.getColumnIndex("transType"));
        			o.amount = c.getString(c.getColumnIndex("transAmount"));
        			o.sum = c.getString(c.getColumnIndex("transSum"));
        			o.profit = c.getString(c.getColumnIndex("transProfit"));
        			o.customid = c.getString(c.getColumnIndex("transCustomID"));
        			o.price = c.getString(c.getColumnIndex("transPrice"));
					
        			dataList.add(o);
    				arrayList.add(o.id);
    				
    				Log.i("LOG_TAG", "ROW " + o.id + " W TYPE " + o.type);
				}
				// The cursor is closed before binding, since the adapter only gets the copied
				// lists plus the helper.
				c.close();
				
				String[] simpleArray = new String[arrayList.size()]; arrayList.toArray( simpleArray );
				CustomArrayAdapterTrans adapter = new CustomArrayAdapterTrans(this, simpleArray, dataList, sqh);
		    	ListView lv = (ListView)findViewById(R.id.transaction_list);
		    	lv.setAdapter(adapter);
		    	lv.invalidate();
			}
			else
			{
				CF.showInternetProblemAlert(ctx);
			}
		}
		catch (Exception e)
		{
			Log.e("ERROR", "ERROR IN CODE: " + e.toString());
			e.printStackTrace();
		}
	}
}
