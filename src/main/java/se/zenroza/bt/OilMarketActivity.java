/*
 * Displays the oil market screen, fetches the current price and oil amount from the server on each
 * resume, and sends sell requests. Each request goes to DownloadService with a DownloadReceiver,
 * whose onReceiveResult passes the finished download to processDownloadedResult. That method
 * checks each response's tkn against an md5 of its fields, stores the accepted values through sqh
 * or CF.savePlistString, and calls manageButtonInformation to redraw the label. The gain field set
 * by manageButtonInformation is read by onSellClick to refuse selling at a loss.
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
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import se.zenroza.fragments.LoadingStandardFragment;

public class OilMarketActivity extends FragmentActivity {
	
	/*FIELDS*/
	Context ctx;
	/**
	 * Profit from selling all stored oil at the current price, recomputed by
	 * manageButtonInformation; it is 0 until that method first runs.
	 */
	int gain;
	
	/*FORM ELEMENTS*/
	TextView tvLabel;
	Button buttonSell;
	
	/*FRAGMENTS*/
	public DialogFragment loadingFragment = new LoadingStandardFragment();
	
	/*SQLITE*/
	SQLiteHelper sqh;
	
	/*OTHER*/
	boolean startingNewActivity = false;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try{
			ctx = this;
			sqh = new SQLiteHelper(ctx);
			
	        setContentView(R.layout.activity_oil_market);
	        
	        this.getActionBar().setTitle("Oil market");
	        
			//GET FORM ELEMENTS
			tvLabel = (TextView)findViewById(R.id.oilmarket_label_info);
			buttonSell = (Button)findViewById(R.id.oilmarket_button_sell);
	
			// Draws the label from locally stored values so the screen has content before the
			// network answer requested in onResume arrives.
			manageButtonInformation();  

        }catch(Exception e){
        	Log.e("ERROR", "[105] ERROR IN CODE: " + e.toString());
        	e.printStackTrace();
        }
    }
	
	@Override
    protected void onResume() {
        super.onResume();
        CF.musicManageOnResume(ctx);
        
        this.startingNewActivity = false;
        
        // Runs on every resume; its answer replaces the stored price and oil and redraws the
        // label.
        this.inetGetOilInfo();
    }
	
	@Override
    protected void onPause() {
        super.onPause();
        if(startingNewActivity==false){
        	CF.setMusicPausePlaying(ctx);
        }
    }
	
	/*BUTTON EVENT HANDLERS*/
	public void onSellClick(View v){
		if(CF.isInternetConnection(ctx)){
			EditText etAmount = (EditText)findViewById(R.id.oilmarket_edittext_amount);
			String amount = etAmount.getText().toString(); 
			
			// A negative gain means the stored price is below the production cost, so any amount
			// is refused, even a small one; a gain of 0, for example with no oil stored, does not
			// block the request.
			if(gain<0){
				CF.showSimpleAlert(ctx, "Ehm", "Not a good idea selling. Wait until current oil price is higher.", "OK");
			}else if(CF.isNumeric(amount)){
				// The amount is not compared with the stored oil here; the server's 470 status
				// reports when it is too much.
				this.inetSellOil(amount);		
			}else{
				CF.showSimpleAlert(ctx, "Problem", "Amount must be numeric.", "OK");
			}				
		}else{
			CF.showInternetProblemToast(ctx);
		}
		
	}
	
	/*INTERNET*/
	public void inetSellOil(String amount){
		try{
			Bundle bundle = new Bundle();
			bundle.putString("loadingText", "Selling oil...");
			loadingFragment.setArguments(bundle);
			// DownloadReceiver dismisses this fragment once the download reaches progress 100,
			// whatever processDownloadedResult did with the result.
			loadingFragment.show(getSupportFragmentManager(), "loadingFragment");
			
			String ident = CF.getIdentifier(ctx);
			String token = CF.tokenizeIdentifier(ctx, "SELL_OIL_SALT_PLACEHOLDER", ident);
			
			// The amount goes into the query string exactly as typed, after onSellClick has passed
			// it through CF.isNumeric.
			String url = CF.getBaseURL() + "sellOil.php?identifier="+ident+"&token="+token+"&amount="+amount+"&accesstoken="+CF.getAccessToken(); 
			Intent intent = new Intent(ctx, DownloadService.class);
			intent.putExtra("url", url);
			intent.putExtra("receiver", new DownloadReceiver(new Handler()));
			startService(intent);
		}catch(Exception e){
			Log.e("ERROR", "[101] ERROR IN CODE: " + e.toString());
			e.printStackTrace();
		}
	}
	
	public void inetGetOilInfo(){
		try{
			String ident = CF.getIdentifier(ctx);
			// Unlike inetSellOil, the token here is an md5 over a fixed salt, the identifier and
			// the access token, in that order.
			String token = CF.md5("OIL_INFO_SALT_PLACEHOLDER" + ident + CF.getAccessToken());

			String url = CF.getBaseURL() + "getOilInfo.php?identifier="+ident+"&token="+token+"&accesstoken="+CF.getAccessToken(); 
			Intent intent = new Intent(ctx, DownloadService.class);
			intent.putExtra("url", url);
			intent.putExtra("receiver", new DownloadReceiver(new Handler()));
			startService(intent);
		}catch(Exception e){
			Log.e("ERROR", "[101] ERROR IN CODE: " + e.toString());
			e.printStackTrace();
		}
	}
	
	/**
	 * Fetches only the PRICE_OIL setting; the key is both in the query and inside the hashed
	 * token, so changing one means changing the other.
	 */
	public void inetGlobalSetting(){
		try{
			String ident = CF.getIdentifier(ctx);
			String token = CF.md5("GLOBAL_SETTING_SALT_PLACEHOLDER" + ident + "PRICE_OIL" + CF.getAccessToken());

			String url = CF.getBaseURL() + "getGlobalSetting.php?identifier="+ident+"&key=PRICE_OIL&token="+token+"&accesstoken="+CF.getAccessToken(); 
			Intent intent = new Intent(ctx, DownloadService.class);
			intent.putExtra("url", url);
			intent.putExtra("receiver", new DownloadReceiver(new Handler()));
			startService(intent);
		}catch(Exception e){
			Log.e("ERROR", "[101] ERROR IN CODE: " + e.toString());
			e.printStackTrace();
		}
	}
	
    private void processDownloadedResult(String result) { 
    	// An empty download is treated as a lost connection and only shows an alert; nothing
    	// stored changes.
    	if(result.equals("")){   
	        new AlertDialog.Builder(ctx)
	         .setTitle("Internet problem")
	         .setMessage("Please verify your Internet connection.")
	         .setPositiveButton("OK", new DialogInterface.OnClickListener() {
	             public void onClick(DialogInterface dialog, int which) { 
	             }
	         })
	         .show();	
    	}else{
    		try{
    			
    			Object json = new JSONTokener(result).nextValue();
    			
    			// A single object is only logged; only an array is acted on.
    			if (json instanceof JSONObject){
    				 Log.i("JSON_Object_OILF", new JSONObject(result).toString());
    			}else if (json instanceof JSONArray){
    				JSONArray jsonArray = new JSONArray(result);	   						      
				    Log.i("JSON_Array_OILF", jsonArray.toString());
				    
				    for( int i=0;i<jsonArray.length(); i++){  
				        JSONObject jsonObj = jsonArray.getJSONObject(i); 
				        
				        // A missing status, message or requestType throws, which jumps to the
				        // catch below and skips any remaining elements.
				        String status = jsonObj.getString("status");
				        String message = jsonObj.getString("message");
				        String requestType = jsonObj.getString("requestType");
				        
				        if(requestType.contains("sellOil.php")==true){
				        	if(status.matches("200")){
				        		String newoil = jsonObj.getString("newoil");
				        		String newcash = jsonObj.getString("newcash");
				        		String tkn = jsonObj.getString("tkn");
				        		
				        		// The server's tkn must equal the md5 of newoil, newcash and a
				        		// fixed salt, in that order; on mismatch neither value is stored.
				        		String ctrl = CF.md5(newoil + newcash + "SELL_RESULT_SALT_PLACEHOLDER");
				        		if(ctrl.equals(tkn)==false){
				        			Toast.makeText(getBaseContext(), "Problem selling oil", Toast.LENGTH_SHORT).show();
				        		}else{
				        			sqh.addData("db2fe3d27bf38b6ab22b257750228ce2", newoil);
				        			sqh.addData("userCash", newcash);
				        			
				        			new AlertDialog.Builder(ctx)
						   	         .setTitle("Market")
						   	         .setMessage("Oil successfully sold.")
						   	         .setPositiveButton("OK", new DialogInterface.OnClickListener() {
						   	             public void onClick(DialogInterface dialog, int which) { 
						   	                 // Closes the market only after the user confirms the
						   	                 // success alert.
						   	                 OilMarketActivity.this.finish();
						   	             }
						   	         })
						   	         .show();
				        		}
							
				        	}else if(status.matches("470")){
				        		// Any status other than 200 or 470 is shown raw as status and
				        		// message in a toast.
				        		CF.showSimpleAlert(ctx, "Problem", "Not enough oil.", "OK");
				        	}else{
				        		Toast.makeText(getBaseContext(), status+" - "+message , Toast.LENGTH_SHORT).show(); 
				        	}
				        }else if(requestType.contains("getGlobalSetting.php")==true){
				        	// Non-200 answers to this request and to getOilInfo.php are ignored
				        	// without any message.
				        	if(status.matches("200")){
				        		String value = jsonObj.getString("value");
				        		String key = jsonObj.getString("key");
				        		String tkn = jsonObj.getString("tkn");
				        		
				        		String ctrl = CF.md5(value + key + "GLOBAL_RESULT_SALT_PLACEHOLDER");
				        		if(ctrl.equals(tkn)==false){
				        			Toast.makeText(getBaseContext(), "Invalid get oil price token", Toast.LENGTH_SHORT).show();
				        		}else{
				        			CF.savePlistString(ctx, "pl_globalsetting_priceoil", value);
				        			manageButtonInformation();
				        		}
				        	}
				        	
				        }else if(requestType.contains("getOilInfo.php")==true){
				        	if(status.matches("200")){
				        		String oil = jsonObj.getString("oil");
				        		String price = jsonObj.getString("price");
				        		String tkn = jsonObj.getString("tkn");
				        		
				        		String ctrl = CF.md5(oil + price + "OIL_INFO_RESULT_SALT_PLACEHOLDER");
				        		if(ctrl.equals(tkn)==false){
				        			Toast.makeText(getBaseContext(), "Invalid get oil price token", Toast.LENGTH_SHORT).show();
				        		}else{
				        			// Saved under the same plist key that manageButtonInformation
				        			// reads, so the redraw below shows the new price at once.
				        			CF.savePlistString(ctx, "pl_globalsetting_priceoil", price);
				        			sqh.addData("db2fe3d27bf38b6ab22b257750228ce2", oil);
				        			manageButtonInformation();
				        		}
				        	}
				        }    
				    } 
    			}else{
    				new AlertDialog.Builder(ctx)
     					.setTitle("Internet problem")
    					.setMessage("Please verify your Internet connection.")
    					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
    					public void onClick(DialogInterface dialog, int which) { 
    					 }
    					})
    					.show();
    			}		    		      
    		}catch(Exception e){
    			Log.e("ERROR", "[103] ERROR IN CODE: " + e.toString());
    			e.printStackTrace();
    		}
    	}
    }
    
    //RECEIVES THE DOWNLOADED RESULT FROM DOWNLOADSERVICE
    private class DownloadReceiver extends ResultReceiver{
        public DownloadReceiver(Handler handler) {
            super(handler);
        }
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);
            // Results with any other code, and updates whose progress is below 100, are ignored,
            // so processing and dismissal happen once per finished download.
            if (resultCode == 8344) {            	
            	try{
            		int progress = resultData.getInt("progress");
                    if(progress==100){            	
    					String s = resultData.getString("downloadedData");     	
    					processDownloadedResult(s);
    					CF.dismissLoadingFragment(loadingFragment);    	
                    }	
            	}catch(Exception e){
            		Log.e("ERROR", "[102] ERROR IN CODE: " + e.toString());
            		e.printStackTrace();
            	}
            }            
        }
    } 
	
	 public void manageButtonInformation(){
		CF.setAvailableCash((TextView)findViewById(R.id.oilmarket_textview_statusrow), sqh);
		
		// With no stored price the default 85 equals standardCost, so gain is 0 until the server
		// answers.
		String sOilprice = CF.getPlistString(ctx, "pl_globalsetting_priceoil", "85");
		String sOil = sqh.getDataValue("db2fe3d27bf38b6ab22b257750228ce2");
		
		int oilprice = Integer.valueOf(sOilprice);
		int oil = 0;
		
		// A non-numeric stored value leaves oil, and so gain, at 0, though the label still shows
		// the raw text.
		if(CF.isNumeric(sOil)){
			oil = Integer.valueOf(sOil);
		}
		
		int standardCost = 85;
		
		// For example, a price of 90 and 1000 barrels give (90 - 85) * 1000 = 5000; a price of 80
		// with 10 barrels gives -50, which onSellClick refuses.
		gain = (oilprice-standardCost)*oil;
		 
		String lbl = "Current oil price: " + oilprice + " / barrel\n"; 
		lbl = lbl + "Production cost: -" + standardCost + " / barrel\n";
		lbl = lbl + "Your oil: " + CFFormat.formatNumberWithThousandSeparator(sOil) + "\n";
		lbl = lbl + "Sell all and gain: " + CFFormat.formatNumberWithThousandSeparator(String.valueOf(gain)); 
		
		tvLabel.setText(lbl);
	 }	
}
