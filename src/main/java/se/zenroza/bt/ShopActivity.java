/*
 * Sells two consumable in-app products and credits their bizpoints through a server. onCreate sets
 * up IabHelper and, once setup succeeds, queries both SKUs. The inventory listener shows prices,
 * enables the buttons and consumes any owned purchase whose developer payload verifies. A button
 * click starts the purchase flow, whose listener consumes the purchase. The consume listener adds
 * 100 or 500 to a locally stored unsynced count guarded by an MD5 token, then inetAddBizpoints
 * sends that count to the server. DownloadReceiver passes the reply to processDownloadedResult,
 * which stores the server's new total and zeroes the unsynced count only when the reply's token
 * checks out.
 */
package se.zenroza.bt;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import se.zenroza.bt.util.IabHelper;
import se.zenroza.bt.util.IabResult;
import se.zenroza.bt.util.Inventory;
import se.zenroza.bt.util.Purchase;
import se.zenroza.bt.util.SkuDetails;
import se.zenroza.fragments.LoadingStandardFragment;

/**
 * Unsynced points stay in SQLite between runs, so the upload is tried again every time the
 * activity returns to the front.
 */
public class ShopActivity extends FragmentActivity{
	
	/**
	 * One loading dialog, shown by inetAddBizpoints while the upload runs and dismissed by
	 * DownloadReceiver when the reply arrives.
	 */
	public DialogFragment loadingFragment = new LoadingStandardFragment();
	/**
	 * Set to this activity in onCreate and used for dialogs, the SQLite helper and CF calls, so it
	 * is only valid after onCreate has run.
	 */
	Context ctx;
	
	/**
	 * When true, onPause leaves the music playing; onResume sets it back to false.
	 */
	boolean startingNewActivity = false;
	
	// Google Play Service
	static final int RC_REQUEST = 10001;
	
	/**
	 * Product ids that are queried, bought and consumed; the consume listener credits 500 points
	 * for bizman_500bp and 100 for any other SKU.
	 */
	final static String SKU_100BP = "bizman_100bp";
	final static String SKU_500BP = "bizman_500bp";
	
	static final String TAG = "IN-APP-BILLING";
	
	/**
	 * Both buttons stay disabled and grey until the inventory query returns a price for their SKU.
	 */
	Button buttonBuy100, buttonBuy500;
	
	// The helper object
    IabHelper mHelper;
    
    /**
     * Key-value store that holds the unsynced bizpoint count, its MD5 token and userBizPoints.
     */
    SQLiteHelper sqh;
    
	// Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        // Runs after the setup callback in onCreate. A successful query fills the price buttons
        // and also consumes any purchase still owned, so points that were bought but never
        // consumed are credited now.
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d(TAG, "Query inventory finished.");
            
            if (result.isFailure()) {
            	// With no connection, the failure is shown as a connection problem and OK closes
            	// the shop; otherwise the raw result is reported.
            	if(!CF.isInternetConnection(getBaseContext()))
				{
					new AlertDialog.Builder(ctx).setTitle("Internet problem")
							.setMessage(
									"Please verify your Internet connection and try again.")
							.setPositiveButton("OK",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											finish();
										}
									}).show();
				}
				else
				{
					complain("Failed to query inventory: " + result);
					return;
				}
            }
            else
            {
	            Log.d(TAG, "Query inventory was successful.");
	
	            /*
	             * Check for items we own. Notice that for each purchase, we check
	             * the developer payload to see if it's correct! See
	             * verifyDeveloperPayload().
	             */
	            
	            // Do we have the 100 bp SKU; get the price
	            SkuDetails sd100 = inventory.getSkuDetails(SKU_100BP);
	            // A missing SkuDetails leaves that button disabled with an error text, so it
	            // cannot start a purchase.
	            if (sd100 != null)
	            {
	            	Log.i(TAG, "Price-100: " + sd100.getPrice());
	            	buttonBuy100.setText("Buy 100 Bizpoints: " + sd100.getPrice());
	            	buttonBuy100.setBackgroundColor(Color.parseColor("#008800"));
	            	buttonBuy100.setEnabled(true);
	    		}
	            else
	            {
	            	buttonBuy100.setText("Problem retrieving price");
	            }
	            
	            // Do we have the 500 bp SKU; get the price
	            SkuDetails sd500 = inventory.getSkuDetails(SKU_500BP);
	            if (sd500 != null)
	            {
	            	Log.i(TAG, "Price-500: " + sd500.getPrice());
	            	buttonBuy500.setText("Buy 500 Bizpoints: " + sd500.getPrice());
	            	buttonBuy500.setBackgroundColor(Color.parseColor("#008800"));
	            	buttonBuy500.setEnabled(true);
	    		}
	            else
	            {
	            	buttonBuy500.setText("Problem retrieving price");
	            }
	            
	            try
	            {
		            // Is there an unconsumed 100 bp purchase?
		            Purchase purchase100BP = inventory.getPurchase(SKU_100BP);
		    		// Only a purchase whose payload carries this device's identifier and matching
		    		// hash is consumed; an unverified one stays owned and is not credited.
		    		if(purchase100BP != null)
		    		{
		    			boolean verified = false;
		    		    if (purchase100BP != null) {
		    		        verified = verifyDeveloperPayload(purchase100BP);
		    		    }
		    		    
		    			if (purchase100BP != null && verified) 
		    	        {
		    	        	mHelper.consumeAsync(inventory.getPurchase(SKU_100BP), mConsumeFinishedListener);
		    	        }
		    		}
		    		
		    		// Is there an unconsumed 500 bp purchase?
		            Purchase purchase500BP = inventory.getPurchase(SKU_500BP);
		    		if(purchase500BP != null)
		    		{
		    			boolean verified = false;
		    		    if (purchase500BP != null) {
		    		        verified = verifyDeveloperPayload(purchase500BP);
		    		    }
		    		    
		    			if (purchase500BP != null && verified) 
		    	        {
		    	        	mHelper.consumeAsync(inventory.getPurchase(SKU_500BP), mConsumeFinishedListener);
		    	        }
		    		}
	            }
	            catch(Exception ex)
	            {
	            	// Any exception while checking purchases is only logged, so the price buttons
	            	// set above stay usable.
	            	Log.e(TAG, ex.getMessage());
	            }
	
	            Log.d(TAG, "Initial inventory query finished.");
            }
        }
    };
    
    /***********************************************************************************************
	 *** ON CONSUME FINISHED - STARTS															 ***
	 **********************************************************************************************/
	// Callback for when a consumption is finished
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        // Credits the consumed purchase to the stored unsynced count before any upload, so the
        // points are already saved if the upload fails or cannot start.
        public void onConsumeFinished(Purchase purchase, IabResult result) {
        	try
    		{
        		Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);
    	        
	        	String iab_unsynced_bizpoints = CF.getKeyValueAsNumericString(sqh, "2000a94644a5f5a79c6a31c236defae3");
				String iab_unsynced_bizpoints_token = CF.getKeyValueAsString(sqh, "1ad422a24e1fae2f2960bc7901addc2e");
				// The stored count is accepted only if its stored token equals the MD5 of the
				// fixed prefix, the count text and the fixed suffix; changing the count alone
				// breaks the match.
				final String token = CF.md5("LOCAL_TOKEN_PREFIX_PLACEHOLDER" + iab_unsynced_bizpoints + "LOCAL_TOKEN_SUFFIX_PLACEHOLDER");
				
				// Reset the stored unsynced bizpoints if their token does not match
				if(!iab_unsynced_bizpoints_token.equals(token))
				{
					// A mismatched pair is reset to 0 with an empty token, which drops whatever
					// count was stored.
					sqh.addData("2000a94644a5f5a79c6a31c236defae3", "0");
		    		sqh.addData("1ad422a24e1fae2f2960bc7901addc2e", "");
		    		iab_unsynced_bizpoints = "0";
				}
				
				// Guards the parseInt below against non-numeric text.
				if(!CF.isNumeric(iab_unsynced_bizpoints))
				{
					iab_unsynced_bizpoints = "0";
				}
    	        
    	        if (result.isSuccess()) {
    		    	// Example: a stored "100" with a matching token and a consumed bizman_500bp
    		    	// purchase gives "600", and a new token over "600" is saved with it.
    		    	int purchasedBP = 100;
    		    	
    		    	if(purchase.getSku().equals("bizman_500bp"))
    				{
    		    		purchasedBP = 500;
    				}
    				
    				// Integer.parseInt throws on a result outside int range; the catch below then
    				// shows the message as a toast and nothing is stored.
    				iab_unsynced_bizpoints = String.valueOf(Integer.parseInt(iab_unsynced_bizpoints) + purchasedBP);
    				String updatedIab_unsynced_bizpoints_token = CF.md5("LOCAL_TOKEN_PREFIX_PLACEHOLDER" + iab_unsynced_bizpoints + "LOCAL_TOKEN_SUFFIX_PLACEHOLDER");
    	    		
    	    		// Count and token are written together, so the token checks here and in
    	    		// inetAddBizpoints accept the new count next time.
    	    		sqh.addData("2000a94644a5f5a79c6a31c236defae3", iab_unsynced_bizpoints);
    	    		sqh.addData("1ad422a24e1fae2f2960bc7901addc2e", updatedIab_unsynced_bizpoints_token);
    	    		
    	            
    	            // successfully consumed, so we apply the effects of the item,
    	            // which in our case means syncing the bizpoints with the server
					Log.d(TAG, "Consumption successful. Applying effect.");
    	            
					// If the upload does not start here, the stored points are sent by the next
					// onResume.
					inetAddBizpoints();
    	        } else {
    	            // A failed consume leaves the stored count unchanged and the purchase still
    	            // owned, so a later inventory query can consume it again.
    	            complain("Error while consuming: " + result);
    	        }
    	        Log.d(TAG, "End consumption flow.");
    		}
    		catch(Exception ex)
    		{
    			Toast.makeText(getBaseContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
    		}
        }
    };
	/***********************************************************************************************
	 *** ON CONSUME FINISHED - ENDS															 ***
	 **********************************************************************************************/
    
    /***********************************************************************************************
	 *** ON PURCHASE FINISHED - STARTS															 ***
	 **********************************************************************************************/
    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        // Receives the outcome of launchPurchaseFlow after onActivityResult passes the billing
        // reply to mHelper.
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) 
        {
            Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);
            try
            {
	            if (result.isFailure()) {
	            	// Response -1005 is reported as a cancellation rather than an error; every
	            	// failure returns here without consuming anything.
	            	if(result.getResponse() == 0)
					{
						complainSlim("Purchase successful.");
					}
					else if(result.getResponse() == -1005)
					{
						complainSlim("Purchase was cancelled.");
					}
	            	else
	            	{
	            		complain("Error purchasing: " + result);
	            	}
	                return;
	            }
	            
	            // A purchase whose payload does not match getPayLoad's format for this device is
	            // neither consumed nor credited.
	            if (!verifyDeveloperPayload(purchase)) {
	                complain("Error purchasing. Authenticity verification failed.");
	                return;
	            }
	            
	            // Both SKUs go through the same consume listener, which picks the amount from the
	            // SKU; any other SKU is left unconsumed.
	            if (purchase.getSku().equals(SKU_100BP)) {
	                // bought 100 BP. So consume it.
					Log.d(TAG, "Consuming 100 BP.");
	                mHelper.consumeAsync(purchase, mConsumeFinishedListener);
	            }
	            else if (purchase.getSku().equals(SKU_500BP)) {
	                // bought 500 BP. So consume it.
					Log.d(TAG, "Consuming 500 BP.");
	                mHelper.consumeAsync(purchase, mConsumeFinishedListener);
	            }
            }
        	catch(Exception ex)
        	{
        		complain(ex.getMessage());
        	}
		}
	};
	/***********************************************************************************************
	 *** ON PURCHASE FINISHED - ENDS															 ***
	 **********************************************************************************************/
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop);
        
		try
		{
			ctx = this;
			
			// SQLite
			sqh = new SQLiteHelper(ctx);
			
			getActionBar().setTitle("Bizman's shop");
			
			buttonBuy100 = (Button) findViewById(R.id.shop_button_buy_100BP);
			buttonBuy500 = (Button) findViewById(R.id.shop_button_buy_500BP);
			// The buttons start disabled until prices arrive, so a click cannot launch a purchase
			// before setup and the inventory query have finished.
			buttonBuy100.setEnabled(false);
			buttonBuy500.setEnabled(false);
			buttonBuy100.setText("Fetching price...");
			buttonBuy500.setText("Fetching price...");
			buttonBuy100.setBackgroundColor(Color.parseColor("#333333"));
			buttonBuy500.setBackgroundColor(Color.parseColor("#333333"));
			
			String base64EncodedPublicKey = "BASE64_ENCODED_PUBLIC_KEY_PLACEHOLDER";
			
			// Create the helper, passing it our context and the public key to verify signatures with
		    Log.d(TAG, "Creating IAB helper.");
		    // The helper uses this key to check purchase signatures.
		    mHelper = new IabHelper(this, base64EncodedPublicKey);
		    
		    // Enable the verbose logging of the helper.
		    mHelper.enableDebugLogging(true);
		    
		    // Start setup. This is asynchronous and the specified listener will be called
		    // once setup completes.
		    Log.d(TAG, "Starting IAB setup.");
		    
		    // On an emulator fingerprint, setup is never started, so the buttons stay disabled and
		    // show this text.
		    boolean runInEmulator = Build.FINGERPRINT.startsWith("generic");
			if(runInEmulator == true)
			{
				buttonBuy100.setText(Html.fromHtml("No Emulator purchases!"));
	            buttonBuy500.setText(Html.fromHtml("No Emulator purchases!"));
			}else{
				// Setup is asynchronous, and the inventory query may only run after it succeeds,
				// so the query is started from this callback.
				mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
					public void onIabSetupFinished(IabResult result) {
						Log.d(TAG, "Setup finished.");
						
						if (!result.isSuccess()) {
							// Oh noes, there was a problem.
							complain("Problem setting up in-app billing: " + result);
							return;
						}
						
						// Hooray, IAB is fully set up. Now, let's get an inventory of stuff we own.
						Log.d(TAG, "Setup successful. Querying inventory.");
						ArrayList<String> skus = new ArrayList<String>();
						skus.add(SKU_100BP);
						skus.add(SKU_500BP);
						// true asks for SKU details as well, which is where the button prices come
						// from.
						mHelper.queryInventoryAsync(true, skus, mGotInventoryListener);
					}
				});
			}
		}
		catch(Exception ex)
		{
			// Exceptions here are only logged, which leaves the screen in whatever state setup had
			// reached.
			Log.e("ERROR", ex.getMessage());
		}
    }
    
	/*****************************************************************************************
	 *	onResume - STARTS																	 *
	 *****************************************************************************************/
	@Override
	protected void onResume()
	{
		super.onResume();
		
		CF.musicManageOnResume(ctx);
		startingNewActivity = false;
		
		// Retries the upload of any stored unsynced points each time the shop comes to the front,
		// including right after onCreate.
		inetAddBizpoints();
	}
	/*****************************************************************************************
	 *	onResume - ENDS																		 *
	 *****************************************************************************************/
	
	/*****************************************************************************************
	 *	onPause - START																	 	 *
	 *****************************************************************************************/
	@Override
	protected void onPause()
	{
		super.onPause();
		
		if(startingNewActivity == false)
			CF.setMusicPausePlaying(ctx);
	}
	/*****************************************************************************************
	 *	onPause - END																		 *
	 *****************************************************************************************/
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Billing replies must reach mHelper here, or the purchase listener is never called; all
        // other results go to the superclass.
        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        
        // Pass on the activity result to the helper for handling
        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled, so handle it ourselves
            super.onActivityResult(requestCode, resultCode, data);
        }
        else {
            Log.d(TAG, "onActivityResult handled by IABUtil.");
        }
    }
	
	//Functionbuy100bp onClick
	public void onBuy100Click(View arg0) 
	{
		// The payload sent with the purchase is checked again by verifyDeveloperPayload when the
		// purchase comes back.
		String payLoad = getPayLoad();
		if(!payLoad.equals(""))
		{
			 Log.d(TAG, "Launching purchase flow for 100 BP.");
		     mHelper.launchPurchaseFlow(this, SKU_100BP, RC_REQUEST, mPurchaseFinishedListener, payLoad);
		}
	}
	
	//Functionbuy500bp onClick
	public void onBuy500Click(View arg0) 
	{
		String payLoad = getPayLoad();
		if(!payLoad.equals(""))
		{
			 Log.d(TAG, "Launching purchase flow for 500 BP.");
		     mHelper.launchPurchaseFlow(this, SKU_500BP, RC_REQUEST, mPurchaseFinishedListener, payLoad);
		}
	}
	
	/**
	 * Logs the message and shows it in a dialog with an "Error:" prefix.
	 */
	void complain(String message) 
	{
	    Log.e(TAG, "**** Pay Error: " + message);
	    alert("Error: " + message);
	}
	
	/**
	 * Works like complain but shows the message without the prefix, for outcomes that are not
	 * errors.
	 */
	void complainSlim(String message) 
	{
		Log.e(TAG, "**** Pay Error: " + message);
		alert(message);
	}

	void alert(String message) 
	{
	    // A dialog with a single OK button that only dismisses it.
	    AlertDialog.Builder bld = new AlertDialog.Builder(this);
	    bld.setMessage(message);
	    bld.setNeutralButton("OK", null);
	    Log.d(TAG, "Showing alert dialog: " + message);
	    bld.create().show();
	}

	/** 
	 * Verifies the developer payload of a purchase.
	 * payload = MD5(identifier + salt) + identifier + ##
	*/
	boolean verifyDeveloperPayload(Purchase p) 
	{
	    // Returns false for a null purchase, for a payload shorter than 44 characters (the
	    // substring throws and is caught), or when any part differs.
	    boolean isOk = false;
	   
	    if(p != null)
	    {
	    	String payLoad = p.getDeveloperPayload();
	    	try
			{
		        // Example: getPayLoad gives 32 hash characters, then the identifier, then "##";
		        // with a 12-character identifier that is 46 characters, and these substrings take
		        // characters 0–31, 32–43 and the last two.
		        String _t = payLoad.substring(0, 32);
		        String _ident = payLoad.substring(32, 44);
		        String _twogrids = payLoad.substring(payLoad.length()-2, payLoad.length());
		        
		        String ident = CF.getIdentifier(ctx);
		        
		        // Passes only when CF.getIdentifier returns exactly the 12 characters stored in
		        // the payload, which ties the purchase to this device's identifier.
		        if(ident.equals(_ident))
		        {
		        	// The hash is recomputed from the payload's own identifier, using the same
		        	// salt that getPayLoad uses.
		        	String _token = CF.md5(_ident + "PAYLOAD_SALT_PLACEHOLDER");
		        	if(_t.equals(_token))
		        	{
		        		if(_twogrids.equals("##"))
		        		{
		        			isOk = true;
		        		}
		        	}
		        }
			} 
		    catch (Exception ex) 
		    {
		    	Log.i("_PAYLOAD-ERROR", ex.getMessage());
		    	ex.printStackTrace();
		    }
		    
		    if(isOk)
		    {
		    	Log.i("_PAYLOAD", "Verified: TRUE");
		    }
		    else
		    {
		    	Log.i("_PAYLOAD", "Verified: FALSE");
		    }
	    }
        
        return isOk;
	}
	
	/*****************************************************************************************
	 *	getPayLoad - STARTS																	 *
	 *****************************************************************************************/
	private String getPayLoad()
	{
		// Builds the format that verifyDeveloperPayload reads back: the hash of identifier plus
		// salt, then the identifier, then "##".
		String ident = CF.getIdentifier(ctx);
		String token = CF.md5(ident + "PAYLOAD_SALT_PLACEHOLDER");
		String payload = token + ident + "##";
		return payload;
	}
	/*****************************************************************************************
	 *	getPayLoad - ENDS																	 *
	 *****************************************************************************************/
	
	/***********************************************************************************************
	 *** INETBIZPOINTS - STARTS																 ***
	 **********************************************************************************************/
	public void inetAddBizpoints()
	{
		// Uploads only when there is a connection, the stored token matches the stored count and
		// the count is not "0"; otherwise nothing happens apart from the no-connection toast.
		Log.d(TAG, "Adding bizpoints...");
		// Internet check
		if(CF.isInternetConnection(getBaseContext()) == true)
		{
			String iab_unsynced_bizpoints = CF.getKeyValueAsNumericString(sqh, "2000a94644a5f5a79c6a31c236defae3");
			String iab_unsynced_bizpoints_token = sqh.getDataValue("1ad422a24e1fae2f2960bc7901addc2e");
			String token = CF.md5("LOCAL_TOKEN_PREFIX_PLACEHOLDER" + iab_unsynced_bizpoints + "LOCAL_TOKEN_SUFFIX_PLACEHOLDER");
			
			// A count whose token does not match is not sent, and unlike in the consume listener
			// it is not reset here.
			if(iab_unsynced_bizpoints_token.equals(token))
			{
				if(!iab_unsynced_bizpoints.equals("0"))
				{
					// Loading dialog
					Bundle bundle = new Bundle();
					// The loading dialog is dismissed only by DownloadReceiver, once the reply
					// reaches progress 100.
					bundle.putString("loadingText", "Updating server...");
					loadingFragment.setArguments(bundle);
					loadingFragment.show(getSupportFragmentManager(), "loadingFragment");
					
					// Unique key and token1
					int unique_key1 = CF.getRandomValueBetween(10000000, 99999999);
					int unique_key2 = CF.getRandomValueBetween(10000000, 99999999);
					// Two values from 10000000 to 99999999 joined together give a 16-digit request
					// key; for example, 12345678 and 87654321 give 1234567887654321. The key goes
					// into both token1 and the uni parameter.
					String unique_key = String.valueOf(unique_key1) + String.valueOf(unique_key2);
					
					String ident = CF.getIdentifier(ctx);
					// token1 hashes the same identifier, count and key that are sent as query
					// parameters, placed between a fixed prefix and suffix.
					String token1 = CF.md5("REQUEST_TOKEN_PREFIX_PLACEHOLDER" + ident + iab_unsynced_bizpoints + unique_key + "REQUEST_TOKEN_SUFFIX_PLACEHOLDER");
	
					// Build the request URL
					String url = CF.getBaseURL() + "addBizpoints.php?identifier=" + ident + "&token="
							+ token1 + "&uni=" + unique_key + "&bp="
							+ iab_unsynced_bizpoints + "&accesstoken="+CF.getAccessToken();
					
					Intent intent = new Intent(ctx, DownloadService.class);
				
					intent.putExtra("url", url);
				
					// The Handler is created on the calling thread, so onReceiveResult is posted
					// back to that thread.
					intent.putExtra("receiver", new DownloadReceiver(new Handler()));
				
					// DownloadService receives the URL and the receiver through the intent extras.
					startService(intent);
				}
			}
		}
		else
		{
			Toast.makeText(getBaseContext(), "Please verify your Internet connection and try again.", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Receiver for the web service requests
	 */
	// Get result from DownloadService
	private class DownloadReceiver extends ResultReceiver
	{
		public DownloadReceiver(Handler h)
		{
			super(h);
		}

		@Override
		protected void onReceiveResult(int resultCode, Bundle resultData)
		{
			super.onReceiveResult(resultCode, resultData);
			
			// Only code 8344 with progress 100 counts as a finished download; any other result
			// leaves the loading dialog showing.
			if(resultCode == 8344)
			{
				int progress = resultData.getInt("progress");
				
				if(progress == 100)
				{
					String s = resultData.getString("downloadedData");
					Log.i("DL_RECEIVER_PAY", s);
					
					processDownloadedResult(s);
					
					CF.dismissLoadingFragment(loadingFragment);
				}
			}
		}
	}

	private void processDownloadedResult(String result)
	{
		// An empty reply is treated as a connection failure; OK on the dialog closes the shop, and
		// the unsynced points stay stored.
		if (result.equals(""))
		{
			// No data received
			new AlertDialog.Builder(ctx)
					.setTitle("Internet problem")
					.setMessage(
							"Please verify your Internet connection and try again.")
					.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									finish();
								}
							}).show();
		}
		else
		{
			try
			{
	
				// nextValue decides the shape of the reply: a single object is only logged, an
				// array is processed, and anything else, such as a bare string, is treated as a
				// connection failure. Text that is not JSON throws and is only logged.
				Object json = new JSONTokener(result).nextValue();
				if (json instanceof JSONObject)
				{
					JSONObject jsonObj = new JSONObject(result);
					Log.i("JSON_Object", jsonObj.toString());
	
				}
				else if (json instanceof JSONArray)
				{
					JSONArray jsonArray = new JSONArray(result);
					Log.i("JSON_Array", jsonArray.toString());
					for (int i = 0; i < jsonArray.length(); i++)
					{
						JSONObject jsonObj = jsonArray.getJSONObject(i);
	
						// getString throws if any of these keys is missing, which ends the loop
						// through the catch below.
						String status = jsonObj.getString("status");
						String message = jsonObj.getString("message");
						String reqType = jsonObj.getString("requestType");
	
						// ADD BIZPOINTS
						if(reqType.contains("addBizpoints.php"))
						{
							// matches tests a regex against the whole string, so status must be
							// exactly "200".
							if (status.matches("200"))
							{
								String newbp = jsonObj.getString("newbp");
								String transtoken = jsonObj.getString("token");
								String newbpMD5 = CF.md5(newbp + "RESPONSE_TOKEN_SALT_PLACEHOLDER");
	
								// The new total is accepted only if the reply's token equals the
								// MD5 of newbp plus the fixed salt; on a mismatch the unsynced
								// points are kept for another upload.
								if(transtoken.equals(newbpMD5))
								{
									// Store the new bizpoints and clear the unsynced ones
									sqh.addData("userBizPoints", newbp);
									
									// The unsynced count is cleared only after the server total is
									// stored, so a failure in between leaves the points queued
									// rather than lost.
									sqh.addData("2000a94644a5f5a79c6a31c236defae3", "0");
		    						sqh.addData("1ad422a24e1fae2f2960bc7901addc2e", "");
								}
								else
								{
									Toast.makeText(getBaseContext(), "Invalid token", Toast.LENGTH_LONG).show();
								}
	
							}
							else
							{
								// A non-200 status shows the status and message, and the unsynced
								// points are kept.
								Toast.makeText(getBaseContext(), status + " - " + message, Toast.LENGTH_LONG).show();
							}
						}
					}
				}
				else
				{
					new AlertDialog.Builder(ctx)
							.setTitle("Internet problem")
							.setMessage(
									"Please verify your Internet connection and try again.")
							.setPositiveButton("OK",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											finish();
										}
									}).show();
				}
			}
			catch (Exception ex)
			{
				// Parsing errors are only logged and end the loop; the unsynced points stay
				// stored.
				Log.e("ERROR", "[103] ERROR IN CODE: " + ex.toString());
				ex.printStackTrace();
			}
		}
	}

	/***********************************************************************************************
	 *** INETBIZPOINTS - ENDS																	 ***
	 **********************************************************************************************/
}
