/*
 * Shows one leaderboard, chosen by the "Type" intent extra, downloaded through DownloadService.
 * onCreate sets the title from the type and, when online, calls inetGetData. inetGetData shows the
 * loading dialog and starts the service with a URL and a DownloadReceiver. When the receiver gets
 * code 8344 with progress 100, it hands the text to processDownloadedResult, which rebuilds
 * dataList, appends ids to arrayList and calls showTopList to bind both to the list view. onPause
 * pauses the music unless startingNewActivity is set, and onResume clears that flag.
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
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import se.zenroza.fragments.LoadingStandardFragment;

public class TopListActivity extends FragmentActivity {
	
	Context ctx;
	/**
	 * A single dialog instance is reused for every load; it is shown under the tag
	 * "loadingFragment" and dismissed by the receiver after the result has been processed.
	 */
	public DialogFragment loadingFragment = new LoadingStandardFragment();
	SQLiteHelper sqh;
	boolean startingNewActivity = false;
	/**
	 * Ranking rows from the last successful download; they stay in memory so an offline call to
	 * inetGetData can redraw them.
	 */
	ArrayList<TopListObject> dataList = new ArrayList<TopListObject>();
	/**
	 * User ids that showTopList turns into the String[] the adapter takes alongside dataList.
	 */
	List<String> arrayList = new ArrayList<String>();
	/**
	 * Starts empty so the title checks below simply match nothing when the intent carries no
	 * extras.
	 */
	String type = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		try
		{
			setContentView(R.layout.activity_toplist);
			
			ctx = this;
			
			sqh = new SQLiteHelper(ctx);
			
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				// Expected to be ASSETS, DAYTRADING, OVERALL or CEOACTIONS; the same value is sent
				// as the type parameter of the request.
				type = extras.getString("Type");
			}
			
			// set title
			if (type.equals("ASSETS"))
			{
				getActionBar().setTitle("Bizman - Richest business");
			}
			else if (type.equals("DAYTRADING"))
			{
				getActionBar().setTitle("Bizman - Top daytrader");
			}
			else if (type.equals("OVERALL"))
			{
				getActionBar().setTitle("Bizman - Overall score");
			}
			else if (type.equals("CEOACTIONS"))
			{
				getActionBar().setTitle("Bizman - Top CEO actions");
			}
			
			// The separator stays hidden until showTopList has bound a list and makes it visible.
			findViewById(R.id.toplist_separator).setVisibility(View.GONE);
		}
		catch (Exception e)
		{
			Log.e("ERROR", "[105] ERROR IN CODE: " + e.toString());
        	e.printStackTrace();
		}
		
		try
		{
		if (CF.isInternetConnection(ctx))
		{
			inetGetData();
		}
		else
		{
			// When there is no connection at start, nothing is loaded; the alert's OK button
			// closes the activity.
			new AlertDialog.Builder(ctx)
			.setTitle("Internet problem")
			.setMessage("Please verify your Internet connection and try again.")
		    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
		        @Override
		        public void onClick(DialogInterface dialog, int which) { 
		        	finish();
		        }
		     }).show();
		}
		}
		catch (Exception e)
		{
			
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		CF.musicManageOnResume(ctx);
		
		startingNewActivity = false;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		// Leaving the screen pauses the music unless the flag says another activity of the app is
		// being opened.
		if (!startingNewActivity)
			CF.setMusicPausePlaying(ctx);
	}
	
	public void inetGetData() {
		try
    	{
		if (CF.isInternetConnection(ctx))
		{
			Bundle bundle = new Bundle();
			
			bundle.putString("loadingText", "Loading top list...");
			loadingFragment.setArguments(bundle);
			loadingFragment.show(getSupportFragmentManager(), "loadingFragment");
			
			String ident = CF.getIdentifier(ctx);
			// The token comes from CF.tokenizeIdentifier, using the fixed label "TOP_9090" and the
			// device identifier; the request sends it together with the identifier and the access
			// token.
			String token = CF.tokenizeIdentifier(ctx, "TOP_9090", ident);
			String url = CF.getBaseURL() + "getTopList.php?identifier="
					+ ident + "&type=" + type + "&token=" + token + "&accesstoken=" + CF.getAccessToken();
			
			Intent intent = new Intent(ctx, DownloadService.class);
		    intent.putExtra("url", url);
		    // A Handler created here is tied to the main thread's looper, so onReceiveResult runs
		    // on the UI thread and may touch views directly.
		    intent.putExtra("receiver", new DownloadReceiver(new Handler()));
		    startService(intent);
		}
		else
		{
			// Offline, the list is shown only if ranking data was loaded before, as showTopList
			// draws from the in-memory lists.
			int cnt = dataList.size();
			
			if (cnt > 0)
			{
				showTopList();
			}
			else
				Toast.makeText(this.getBaseContext(), "Please verify your Internet connection and try again.", Toast.LENGTH_SHORT).show();
		}
    	}
    	catch (Exception e)
		{
        	Log.e("ERROR", "[101] ERROR IN CODE: " + e.toString());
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
	        
	        // Only code 8344 is handled, and only the final report with progress 100 carries the
	        // data; any other code or progress is ignored.
	        if (resultCode == 8344)
	        {
	        	try
	        	{
		            int progress = resultData.getInt("progress");
		            if (progress == 100)
		            {
		            	String s = resultData.getString("downloadedData");
		            	
		            	processDownloadedResult(s);
		            	
		            	// The dialog is dismissed only after parsing and drawing, so it covers the
		            	// whole update.
		            	CF.dismissLoadingFragment(loadingFragment);
		            }
	        	}
	        	catch (Exception e)
	        	{
	        		Log.e("ERROR", "[102] ERROR IN CODE: " + e.toString());
	            	e.printStackTrace();
	        	}
	        }
	    }
	}
	
	private void processDownloadedResult(String result) {
		// An empty response redraws whatever rows are still in memory, then shows an alert whose
		// OK button closes the activity.
		if (result.equals(""))
		{
			showTopList();
			
			internetProblemFinish();
		}
		else {
		
			try
			{
    			Object json = new JSONTokener(result).nextValue();
    			// A bare JSON object is only logged; only an array of response envelopes is
    			// processed.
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
    					
    					// Each envelope carries status, message and requestType; only envelopes
    					// for getTopList.php are handled. matches("200") is a regex match against
    					// the whole string, so it needs exactly "200".
    					if (requestType.contains("getTopList.php"))
    					{
    						if (status.matches("200"))
    						{
    							String listString = jsonObj.getString("data");
    							JSONArray listArray = new JSONArray(listString);
    							
    							// Clearing first makes a reload replace the rows instead of adding
    							// to them.
    							dataList.clear();
    							
    							for (int x = 0; x < listArray.length(); x++)
    							{
    								JSONObject listObj = listArray.getJSONObject(x);
    								
    								TopListObject o = new TopListObject();
    								o.userid = listObj.getString("userID");
                        			o.businessname = listObj.getString("userBusinessName");
                        			o.value = listObj.getString("value");
                        			// The rank comes from the server's order and starts at 1, so
                        			// the third element (x = 2) gets position "3".
                        			o.position = String.valueOf(x+1);
                        			
                        			dataList.add(o);
                    				arrayList.add(o.userid);
    							}
    							
    							showTopList();
    						}
    						else {
    							// Any other status is shown as a short toast such as "500 - " plus
    							// the server message.
    							Toast.makeText(this.getBaseContext(), status + " - " + message, Toast.LENGTH_SHORT).show();
    						}
    					}
    				}
    			}
    		}
			catch (Exception e)
			{
     			Log.e("ERROR", "[103] ERROR IN CODE: " + e.toString());
     			e.printStackTrace();
     		}
		}
	}
	
	public void showTopList() {
		try {
			
			// Copies the ids into an array because the adapter takes a String[].
			String[] simpleArray = new String[arrayList.size()]; arrayList.toArray( simpleArray );
			CustomArrayAdapterTopList adapter = new CustomArrayAdapterTopList(this, simpleArray, dataList);
			ListView lv = (ListView)findViewById(R.id.toplist_list);
	    	lv.setAdapter(adapter);
	    	
	    	findViewById(R.id.toplist_separator).setVisibility(View.VISIBLE);
	    	
	    	lv.invalidate();
		}
		catch (Exception e)
		{
			Log.e("ERROR", "[104] ERROR IN CODE: " + e.toString());
			e.printStackTrace();
		}
	}
	
	public void internetProblemFinish()
	{
		// The alert's OK button closes the activity, returning to the previous screen.
		new AlertDialog.Builder(ctx)
		.setTitle("Internet problem")
		.setMessage("Top list could not be retrieved. Shown data may not be up to date. Please verify your Internet connection.")
	    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int which) { 
	        	finish();
	        }
	     }).show();
	}
}
