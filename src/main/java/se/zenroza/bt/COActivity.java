package se.zenroza.bt;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import se.zenroza.fragments.LoadingStandardFragment;

public class COActivity extends FragmentActivity {
	Context ctx;
	SQLiteHelper sqh;
	//Fragments:
	public DialogFragment loadingFragment = new LoadingStandardFragment();
	//Extra:
	boolean startingNewActivity = false; //Used to detect if we _really_ need to set pause
	int todaysCO = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    ctx = this;
	    sqh = new SQLiteHelper(ctx);
	    setContentView(R.layout.activity_co);
	    getActionBar().setTitle("Collector's Opportunitys");

	    //Get all needed texview functions
	    TextView tvInfo = (TextView) findViewById(R.id.co_textview_infotext);
	    TextView tvBottom = (TextView) findViewById(R.id.co_textview_bottomtext);
	    TextView butt = (TextView)findViewById(R.id.co_button_collect);
	    
	    //Place texts,
	    tvInfo.setText("");
	    tvBottom.setText("Loading CO information...");
	    //Dim out button and make it unclickable so no user can touch it
	    //(unless its a CO) when downloading CO status
	    butt.setBackgroundColor(Color.parseColor("#333333"));
		butt.setTextColor(Color.parseColor("#666666"));
		butt.setClickable(false);
	}
	
	@Override
	protected void onResume() {
	    super.onResume();
		CF.musicManageOnResume(ctx); //Time for music starting!
		startingNewActivity=false;
		
		//Read JSON through a online PHP script
		inetGetCurrentCO("");
	}
	
	@Override
	protected void onPause() {
	    super.onPause();
	    //Only if not starting new activity
	    if(startingNewActivity==false)
	    	CF.setMusicPausePlaying(ctx);
	}
	
	/**
	 * Collect todays CO
	 * @param view
	 */
	public void onCollectClick(View view) {
		try {
			inetCollectCO(""); //Read JSON through a online PHP script
		} catch(Exception e) {
			Log.e("ERROR","ERROR IN CODE: "+e.toString());
			e.printStackTrace();
		}

	}
	
	/**
	 * Download current CO status
	 */
	public void inetGetCurrentCO(String ident) {
		try {
			if(CF.isInternetConnection(ctx)) {
				CF.showLoadingFragment(loadingFragment,"Loading current CO...",getSupportFragmentManager());
				if(ident.equals("")) {
					ident = CF.getIdentifier(ctx);
				}
				String token = CF.tokenizeIdentifier(ctx,"CURRENT_CO_TOKEN_SECRET",ident);
				String url = CF.getBaseURL()+"getCurrentCO.php?identifier="+ident+"&token="+token+"&accesstoken="+CF.getAccessToken();
				
				//Start download in the background
				Intent ds = new Intent(ctx,DownloadService.class);
				ds.putExtra("url", url);
				ds.putExtra("receiver", new DownloadReceiver(new Handler()));
				startService(ds);
			} else {
				internetProblemFinish();
			}
		} catch(Exception e) {
			Log.e("ERROR","ERROR IN CODE: "+e.toString());
			e.printStackTrace();
		}
	}
	
	/**
	 * Collect todays CO from the server
	 */
	public void inetCollectCO(String ident) {
		try {
			if(CF.isInternetConnection(ctx)) {
				CF.showLoadingFragment(loadingFragment,"Getting CO...",getSupportFragmentManager());
				if(ident.equals("")) {
					ident = CF.getIdentifier(ctx);
				}
				String token = CF.tokenizeIdentifier(ctx,"COLLECT_CO_TOKEN_SECRET",ident);
				String url = CF.getBaseURL()+"getCO.php?identifier="+ident+"&token="+token+"&accesstoken="+CF.getAccessToken();
				
				//Start download in the background
				Intent ds = new Intent(ctx,DownloadService.class);
				ds.putExtra("url", url);
				ds.putExtra("receiver", new DownloadReceiver(new Handler()));
				startService(ds);
			} else {
				CF.showInternetProblemToast(ctx);
			}
		} catch(Exception e) {
			Log.e("ERROR","ERROR IN CODE: "+e.toString());
			e.printStackTrace();
		}
	}
	
	
	/**
     * Result receiver for the DownloadService class
     *
     */
    private class DownloadReceiver extends ResultReceiver {

		public DownloadReceiver(Handler handler) {
			super(handler);
		}

        @Override
		protected void onReceiveResult(int resultCode, Bundle resultData) {
			super.onReceiveResult(resultCode, resultData);
			if(resultCode == 8344) { //Progress update from DownloadService
				try {
					if(resultData.getInt("progress")==100){
						 String s = resultData.getString("downloadedData");
						 processDownloadedResult(s); //Place JSON result on output text box
						 CF.dismissLoadingFragment(loadingFragment); //Remove popup when done loading
					}
				} catch(Exception e) {
					Log.e("ERROR","ERROR IN CODE: "+e.toString());
					e.printStackTrace();
				}
			}
		}
    }

    /**
     * Process and place received JSON data on a textbox
     */
    private void processDownloadedResult(String result) {
    	if(result.equals("")) {
    		Log.e("ERROR","Blank result. Restart!");
    		internetProblemFinish();
    	} else {
		    try {
		    	//Check JSON type
		    	Object json = new JSONTokener(result).nextValue();
		    	if (json instanceof JSONObject) {
		    		//Copy to a JSON object and log it
			        JSONObject jsonObj = new JSONObject(result);
			        Log.i("JSON_Object",jsonObj.toString());
		    	} else if (json instanceof JSONArray) {
		    		//Copy to a JSON array
		    		JSONArray jsonArray = new JSONArray(result);
		    		Log.i("JSON_Array",jsonArray.toString());
		            
		            //The output TextView
		           TextView tvInfo = (TextView) findViewById(R.id.co_textview_infotext);
		    	   TextView tvBottom = (TextView) findViewById(R.id.co_textview_bottomtext);
		    	   TextView butt = (TextView)findViewById(R.id.co_button_collect);
		            
		    	   //Loop through the whole JSON Array
		            for( int i=0;i<jsonArray.length();i++){
				        JSONObject jsonObj = jsonArray.getJSONObject(i);
				        String status = jsonObj.getString("status");
				        String message = jsonObj.getString("message");
				        String requestType = jsonObj.getString("requestType");
				        
				        //Get CO info
				        if(requestType.contains("getCO.php")){ 
				        	if(status.matches("200")){ //"May use CO"=collect
				        		//1. Popup about bonus
				    			CF.showSimpleAlert(ctx,"CO","You now have a new Collector's Opportunity.","OK");
				    			//2. Info text
				    			tvInfo.setText("Todays CO has been collected.");
				    			tvBottom.setText("You get a new CO in less than 24 hours.");
				    	    	//3. Disable button
				    	    	butt.setBackgroundColor(Color.parseColor("#333333"));
			                	butt.setTextColor(Color.parseColor("#666666"));
				    	    	butt.setClickable(false);
				    	    	
				    	    	//Get bonus info from JSON
				    	    	String coid = jsonObj.getString("coid");
				    	    	String value = jsonObj.getString("value");
				    	    	//4. Save the collected CO
				    	    	String datakey = CFCO.getCOKeyByCOID(coid); //Get datakey so we can save the bonus
				    	    	sqh.addData(datakey,value);
				        	} else if(status.matches("470")){ //"CO is already collected"=noCollect
				        		//Toast that CO has already been collected
				        		CF.showToast(ctx,"CO has already been collected");
				        		//Disable button
				        		butt.setBackgroundColor(Color.parseColor("#333333"));
			                	butt.setTextColor(Color.parseColor("#666666"));
				    	    	butt.setClickable(false);
				        	} else {
					            //Show the server message as a toast
							   CF.showToast(ctx,message);
				        	}
				        } else if(requestType.contains("getCurrentCO.php")){
				        	if(status.matches("200")){ //"Has current CO"=hasCO
				        		//Get CO data
				        		String coid = jsonObj.getString("coid");
				        		String tkn = jsonObj.getString("tkn");
				        		//Check token to make sure the data has been unedited
				        		String cmpTkn = CF.md5("CO_RESPONSE_TOKEN_SECRET"+coid);
				        		if(!cmpTkn.equals(tkn)){
				        			Toast.makeText(ctx,"Invalid token. Please try again.",Toast.LENGTH_LONG).show();
				        		} else {
				        			//Set coid to numeric if needed
				        			if(CF.isNumeric(coid)){
				        				todaysCO = Integer.valueOf(coid);
				        			} else {
				        				todaysCO = 0;
				        			}
				        			//1. Info text
					        		String coDesc = CFCO.getCollectibleNameByCOID(coid);
					        		//Check what the result actually is, and set coid code correctly
					        		if(coDesc.equals("")&&coid.equals("0")){ //0 is will come within 24 hours
					        			coid="-3";
					        			todaysCO = 0;
					        		} else if(coDesc.equals("")&&!coid.equals("-1")){ //CO but no current desc = unknown CO
					        			coid="-2";
					        			todaysCO = 0;
					        		}
					        		
							        //Check cases
							    	if(coid.equals("-3")){ //noCO - CO not yet given
							    		tvInfo.setText("You will get a Collector's Opportunity within 24 hours.");
							    		//Disable button
							    		butt.setBackgroundColor(Color.parseColor("#333333"));
						               	butt.setTextColor(Color.parseColor("#666666"));
							    	    butt.setClickable(false);
							    	} else if(coid.equals("-2")){ //unknownCO
							    		tvInfo.setText("Unknown CO. You need to upgrade.");
							    		//Disable button
							    		butt.setBackgroundColor(Color.parseColor("#333333"));
						               	butt.setTextColor(Color.parseColor("#666666"));
							    	    butt.setClickable(false);
							    	} else if(coid.equals("-1")){ //alreadyCollected
							    		tvInfo.setText("Todays CO has been collected.");
							    		//Disable button
							    		butt.setBackgroundColor(Color.parseColor("#333333"));
						               	butt.setTextColor(Color.parseColor("#666666"));
							    	    butt.setClickable(false);
							    	} else if(coid.equals("0")){ //noCollect
							    		tvInfo.setText("Please come back later. You will get a CO within 24 hours.");
							    		//Disable button
							    		butt.setBackgroundColor(Color.parseColor("#333333"));
						               	butt.setTextColor(Color.parseColor("#666666"));
							    	    butt.setClickable(false);
							    	} else {
						            	//CO has a proper description
							    		tvInfo.setText("Todays CO is: "+coDesc);
							    		//Enable button
							    		butt.setBackgroundColor(Color.parseColor("#0088cc"));
						                butt.setTextColor(Color.parseColor("#ffffff"));
							    	    butt.setClickable(true);
							    	}
							    	//2. Add collection? (Just info)
					        		if(todaysCO<=0) {
					        			tvBottom.setText("");
					        		} else if(todaysCO<=8) {
					        			tvBottom.setText("Collection: Classic gaming consoles");
					        		} else if(todaysCO<=18) {
					        			tvBottom.setText("Collection: Famous cars");
					        		} else if(todaysCO<=28) {
					        			tvBottom.setText("Collection: Arcade games");
					        		} else if(todaysCO<=38) {
					        			tvBottom.setText("Collection: Rare coins");
					        		} else {
					        			tvBottom.setText("Unknown collection. Please upgrade Bizman.");
					        		}
				        		}
				        	} else {
				        		//Show the server message as a toast
								Toast.makeText(ctx,message,Toast.LENGTH_LONG).show();
				        	}
				        } 
		    		}
		    	}
		    } catch(Exception e) {
				Log.e("ERROR","ERROR IN CODE: "+e.toString());
				e.printStackTrace();
			}
    	}
    }
    
    public void internetProblemFinish(){
		//Show popup message that there is a problem with internet
    	AlertDialog.Builder alertDialog = new AlertDialog.Builder(ctx);
		alertDialog.setTitle("Internet problem")
			.setMessage("Problem communicating with server. Please verify your Internet connection.")
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish(); //If internet problem, don't let user continue with anything PRIOR reading JSON
				}
			}).show();
	}
	
}
