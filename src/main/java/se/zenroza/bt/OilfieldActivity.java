/*
 * Shows the player's oilfields in a list and lets them buy, sell, drill or get an expert report on
 * a well, each through a server request. Every request method shows the shared loadingFragment,
 * builds a URL with the identifier, a token and the access token, and starts DownloadService with
 * a new DownloadReceiver. When the download reaches 100 percent, processDownloadedResult parses
 * the JSON array reply and dispatches each element by its requestType. It checks the returned tkn,
 * then updates stored cash, saved values, the row in dataList and the adapter.
 * currentOilfieldObject must be set before a buy, sell, drill or report request so that its reply
 * updates the right row.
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import se.zenroza.fragments.LoadingStandardFragment;

public class OilfieldActivity extends FragmentActivity {
	
	/**
	 * One fragment instance is reused by every request. Each request replaces its arguments so the
	 * shown text matches the action, and DownloadReceiver dismisses it once the download reaches
	 * 100 percent.
	 */
	public DialogFragment loadingFragment = new LoadingStandardFragment();
	/**
	 * While false, onPause pauses the music; onResume resets it to false.
	 */
	boolean startingNewActivity = false;
	
	SQLiteHelper sqh;
	ListView lv;
	Context ctx;
	/**
	 * Rows of the list, rebuilt in place on each oilfield load. Each row's index equals its
	 * position, which the reply handlers rely on when they call dataList.set(index, ...).
	 */
	ArrayList<OilfieldObject> dataList;
	String[] simpleArray;
	CustomArrayAdapterOilfield adapter;
	/**
	 * The row the user last acted on, set by the adapter listener before a request. The buy, sell,
	 * drill and report replies modify this object rather than looking a row up by id.
	 */
	OilfieldObject currentOilfieldObject;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any exception during setup is only logged with tag [105], so the activity stays open
		// with whatever fields were set before it.
		try {
			setContentView(R.layout.activity_oilfield);
			ctx = this;
			sqh = new SQLiteHelper(ctx);
			getActionBar().setTitle("Oilfields");
			lv = (ListView) findViewById(R.id.oilfield_list);
			dataList = new ArrayList<OilfieldObject>();
			// Shows the cash figure before any server data arrives.
			manageButtonInformation();
		} catch (Exception e) {
			Log.e("ERROR", "[105] ERROR IN CODE: " + e.toString());
			e.printStackTrace();
		}		
	}
	
	// AT RESUME
	@Override protected void onResume() {
		super.onResume();
		CF.musicManageOnResume(ctx);
		startingNewActivity = false;
		// Oilfields are fetched on every resume, so the list is rebuilt after returning from
		// another screen. With no connection, the dialog's OK closes the activity.
		if(CF.isInternetConnection(ctx)) {
			inetGetData();
		} else {
			new AlertDialog.Builder(ctx)
		    .setTitle("Internet problem")
		    .setMessage("Please verify your Internet connection and try again.")
		    .setPositiveButton("OK", new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int which) {
		    	finish();
		    } }).show();						
		}		
	}
	
	// AT PAUSE
	@Override protected void onPause() {
		super.onPause();
		// Music keeps playing only when startingNewActivity was set before leaving; otherwise it
		// is paused here.
		if(!startingNewActivity) {
			CF.setMusicPausePlaying(ctx);
		}
	}
	
	// ON PROCESS DATA
	// ==> INET GET DATA
	public void inetGetData() {
		try {
			Bundle args = new Bundle();
			args.putString("loadingText", "Loading oilfield data...");
			loadingFragment.setArguments(args); 
			// The loading dialog appears before the service starts and stays up until the receiver
			// sees progress 100.
			loadingFragment.show(getSupportFragmentManager(), "loadingFragment");
			String ident = CF.getIdentifier(ctx);	

			// Prepare token
			String token = CF.tokenizeIdentifier(ctx, "GET_OILFIELDS_SECRET", ident);				
			// getOilfields.php takes no field id, since its reply carries every row of the list.
			String urlstr = CF.getBaseURL() + "getOilfields.php?identifier="+ident+"&token="+token+"&accesstoken="+CF.getAccessToken();
				
			Intent intent = new Intent(ctx, DownloadService.class);
			intent.putExtra("url", urlstr);
			// new Handler() binds to the calling thread's looper. Called from the UI thread,
			// onReceiveResult then runs there, which the list and dialog updates in
			// processDownloadedResult need.
			intent.putExtra("receiver", new DownloadReceiver(new Handler()));
			startService(intent);			
		} catch (Exception e) {
			Log.e("ERROR", "[101] ERROR IN CODE: " + e.toString());
			e.printStackTrace();
		}
	}	
	// ==> INET BUY NEW WELL
	public void inetBuyWell(String oilid) {
		try {
			Bundle args = new Bundle();
			args.putString("loadingText", "Buying well...");
			loadingFragment.setArguments(args); 
			loadingFragment.show(getSupportFragmentManager(), "loadingFragment");
			String ident = CF.getIdentifier(ctx);	

			// Prepare token
			String token = CF.md5("BUY_WELL_SECRET_PREFIX"+ident+"BUY_WELL_SECRET_SUFFIX");			
			// Only the oilfield id is sent; the buy reply supplies the new wellid, which is stored
			// on currentOilfieldObject.
			String urlstr = CF.getBaseURL() + "buyWell.php?identifier="+ident+"&oilid="+oilid+"&token="+token+"&accesstoken="+CF.getAccessToken();
				
			Intent intent = new Intent(ctx, DownloadService.class);
			intent.putExtra("url", urlstr);
			intent.putExtra("receiver", new DownloadReceiver(new Handler()));
			startService(intent);			
		} catch (Exception e) {
			Log.e("ERROR", "[101] ERROR IN CODE: " + e.toString());
			e.printStackTrace();
		}
	}	
	// ==> INET DRILL WELL
	public void inetDrillWell(OilfieldObject obj) {
		try {
			Bundle args = new Bundle();
			args.putString("loadingText", "Drilling...");
			loadingFragment.setArguments(args); 
			loadingFragment.show(getSupportFragmentManager(), "loadingFragment");
			String ident = CF.getIdentifier(ctx);	

			// Prepare token
			String token = CF.md5("DRILL_WELL_SECRET"+ident+obj.wellid+obj.id+"DRILL_WELL_SECRET");			
			// Both the well id and the oilfield id are sent, and both also go into the token input
			// along with the identifier.
			String urlstr = CF.getBaseURL() + "drillWell.php?identifier="+ident+"&wellid="+obj.wellid+"&oilid="+obj.id+"&token="+token+"&accesstoken="+CF.getAccessToken();

			Intent intent = new Intent(ctx, DownloadService.class);
			intent.putExtra("url", urlstr);
			intent.putExtra("receiver", new DownloadReceiver(new Handler()));
			startService(intent);			
		} catch (Exception e) {
			Log.e("ERROR", "[101] ERROR IN CODE: " + e.toString());
			e.printStackTrace();
		}
	}
	// ==> INET GET EXPERT REPORT
	public void inetExpertReport(OilfieldObject obj) {
		try {
			Bundle args = new Bundle();
			args.putString("loadingText", "Getting expert report...");
			loadingFragment.setArguments(args); 
			loadingFragment.show(getSupportFragmentManager(), "loadingFragment");
			String ident = CF.getIdentifier(ctx);	

			// Prepare token
			String token = CF.md5("EXPERT_REPORT_SECRET_PREFIX"+ident+"EXPERT_REPORT_SECRET_SUFFIX");			
			// The report is requested per oilfield id; its reply carries the well id and barrels
			// per day that the report branch writes back.
			String urlstr = CF.getBaseURL() + "expertReportOilfield.php?identifier="+ident+"&oilid="+obj.id+"&token="+token+"&accesstoken="+CF.getAccessToken();

			Intent intent = new Intent(ctx, DownloadService.class);
			intent.putExtra("url", urlstr);
			intent.putExtra("receiver", new DownloadReceiver(new Handler()));
			startService(intent);			
		} catch (Exception e) {
			Log.e("ERROR", "[101] ERROR IN CODE: " + e.toString());
			e.printStackTrace();
		}
	}
	// ==> INET SELL WELL
	public void inetSellWell(OilfieldObject obj) {
		try {
			Bundle args = new Bundle();
			args.putString("loadingText", "Selling well...");
			loadingFragment.setArguments(args); 
			loadingFragment.show(getSupportFragmentManager(), "loadingFragment");
			String ident = CF.getIdentifier(ctx);	

			// Prepare token
			String token = CF.md5("SELL_WELL_SECRET_PREFIX"+ident+obj.wellid+"SELL_WELL_SECRET_SUFFIX");
			// Selling is addressed by well id only, so obj.wellid must already hold the id from a
			// buy or from the oilfield list.
			String urlstr = CF.getBaseURL() + "sellWell.php?identifier="+ident+"&wellid="+obj.wellid+"&token="+token+"&accesstoken="+CF.getAccessToken();
			Intent intent = new Intent(ctx, DownloadService.class);
			intent.putExtra("url", urlstr);
			intent.putExtra("receiver", new DownloadReceiver(new Handler()));
			startService(intent);			
		} catch (Exception e) {
			Log.e("ERROR", "[101] ERROR IN CODE: " + e.toString());
			e.printStackTrace();
		}
	}	
	
	// INET DATA DOWNLOADED
	private class DownloadReceiver extends ResultReceiver {
		public DownloadReceiver(Handler handler) {
			super(handler);
		}
		@Override protected void onReceiveResult(int resultCode, Bundle resultData) {
			super.onReceiveResult(resultCode, resultData);
			// Only result code 8344 is handled and other codes are ignored; within it, only
			// progress 100 carries the downloaded text.
			if(resultCode == 8344) {
				try {
					int percent = resultData.getInt("progress");
					if(percent==100) {
						String s = resultData.getString("downloadedData");
						// An exception escaping processDownloadedResult, such as from a null
						// string, skips the dismissal below and is logged with tag [102].
						processDownloadedResult(s);
						
						CF.dismissLoadingFragment(loadingFragment);
					}
				} catch (Exception e) {
					Log.e("ERROR", "[102] ERROR IN CODE: " + e.toString());
					e.printStackTrace();
				}				
			}
		}
	}	
	
	// PROCESS DOWNLOADED RESULT
	private void processDownloadedResult(String s) {
		// An empty reply is treated like a lost connection, and the dialog's OK closes the
		// activity.
		if(s.equals("")) {
			new AlertDialog.Builder(ctx)
		    .setTitle("Internet problem")
		    .setMessage("Please verify your Internet connection and try again.")
		    .setPositiveButton("OK", new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int which) {
		    	finish();
		    } }).show();				
		} else {
			try {
				// nextValue only tells the top-level type; the text is then parsed again as that
				// type.
				Object json = new JSONTokener(s).nextValue();
				// A single-object reply is only logged; nothing in the list or the stored cash
				// changes.
				if (json instanceof JSONObject){
					JSONObject jsonReturned = new JSONObject(s);
					Log.i("JSON_Object_OILF", jsonReturned.toString());
				}else if (json instanceof JSONArray){
					JSONArray jsonArr = new JSONArray(s);
					Log.i("JSON_Array_OILF", jsonArr.toString());
					// Each array element is one reply, dispatched by a substring of its
					// requestType. A missing status, message or requestType key throws and
					// abandons the rest of the array through the [103] catch.
					for(int m=0;m<jsonArr.length();m++) {
						JSONObject jsonObj = jsonArr.getJSONObject(m);
						String status = jsonObj.getString("status");
						String message = jsonObj.getString("message");
						String requestType = jsonObj.getString("requestType");
						if(requestType.contains("sellWell.php")) {
							// matches with a plain digit pattern acts as an exact comparison, so
							// only the exact status "200" passes.
							if(status.matches("200")) {
								String wellid = jsonObj.getString("wellid");
								String newcash = jsonObj.getString("newcash");
								String wells = jsonObj.getString("wells");
								String drilled = jsonObj.getString("drilled");
								String tkn = jsonObj.getString("tkn");
								// The reply is applied only when tkn equals CF.md5 of identifier,
								// newcash, wellid and wells joined in that order. A mismatch
								// changes nothing and shows an alert.
								String cmpTkn = CF.md5(CF.getIdentifier(ctx)+newcash+wellid+wells);
								if(tkn.equals(cmpTkn)) {			
									sqh.addData("userCash", newcash);
									CF.savePlistString(ctx, PLKEYS.PL_USER_WELLS, wells);
									CF.savePlistString(ctx, PLKEYS.PL_USER_DRILLED, drilled);
									// A sold well goes back to undrilled with status "2". Since
									// only "1" counts as owned in the listener, the next click on
									// this row sends a buy request.
									currentOilfieldObject.welldrilled = "0";
									currentOilfieldObject.wellstatus = "2";
									// The invested total drops by the field's price: a stored
									// "500" and a price of "200" save "300". A non-numeric value
									// throws and lands in the [103] catch.
									int iNew = Integer.valueOf(CF.getPlistString(ctx, PLKEYS.PL_USER_WELLS_INVESTED, "0"));
									iNew -= Integer.valueOf(currentOilfieldObject.price);
									CF.savePlistString(ctx, PLKEYS.PL_USER_WELLS_INVESTED, String.valueOf(iNew));
									dataList.set(currentOilfieldObject.index, currentOilfieldObject);
									adapter.updateVisibleRows();									
									CF.showSimpleAlert(ctx, "Success", "Well sold", "OK");
								} else {
									CF.showSimpleAlert(ctx, "Problem", "Verification token invalid. Please try again.", "OK");
								}
							}
							else if(status.matches("470")) {
								CF.showSimpleAlert(ctx, "Problem", "Well could not be found", "OK");
							}
							else if(status.matches("471")) {
								CF.showSimpleAlert(ctx, "Problem", "You don't own this well", "OK");
							}
							else {
								Toast.makeText(getBaseContext(), status+" - "+message, Toast.LENGTH_SHORT).show();
							}
						}
						else if(requestType.contains("expertReportOilfield.php")) {
							if(status.matches("200")) {
								String wellid = jsonObj.getString("wellid");
								String newcash = jsonObj.getString("newcash");
								String bpd = jsonObj.getString("bpd");
								String tkn = jsonObj.getString("tkn");
								// Here the check order is identifier, newcash, wellid, bpd. The
								// report gives the row a well id and output but status "0", so the
								// row still counts as not owned.
								String cmpTkn = CF.md5(CF.getIdentifier(ctx)+newcash+wellid+bpd);
								if(tkn.equals(cmpTkn)) {			
									sqh.addData("userCash", newcash);
									currentOilfieldObject.wellid = jsonObj.getString("wellid");
									currentOilfieldObject.welldrilled = "0";
									currentOilfieldObject.wellstatus = "0";
									currentOilfieldObject.wellbpd = jsonObj.getString("bpd");
									dataList.set(currentOilfieldObject.index, currentOilfieldObject);
									adapter.updateVisibleRows();									
									CF.showSimpleAlert(ctx, "Success", "Expert reports that the oilfield gives "+CFFormat.formatNumberWithThousandSeparator(currentOilfieldObject.wellbpd)+" barrels per day.", "OK");
								} else {
									CF.showSimpleAlert(ctx, "Problem", "Verification token invalid. Please try again.", "OK");
								}
							}
							else if(status.matches("472")) {
								CF.showSimpleAlert(ctx, "Problem", "Not enough money", "OK");
							}
						}
						else if(requestType.contains("buyWell.php")) {
							if(status.matches("200")) {
								String wellid = jsonObj.getString("wellid");
								String bpd = jsonObj.getString("bpd");
								String newcash = jsonObj.getString("newcash");
								String wells = jsonObj.getString("wells");
								String tkn = jsonObj.getString("tkn");
								// For a buy the check order differs: identifier, wellid, bpd,
								// wells, newcash.
								String cmpTkn = CF.md5(CF.getIdentifier(ctx)+wellid+bpd+wells+newcash);
								if(tkn.equals(cmpTkn)) {			
									sqh.addData("userCash", newcash);
									CF.savePlistString(ctx, PLKEYS.PL_USER_WELLS, wells);
									int iNew = Integer.valueOf(CF.getPlistString(ctx, PLKEYS.PL_USER_WELLS_INVESTED, "0"));
									// Adds the price to the invested total: a stored "500" plus a
									// price of "200" saves "700". The next full list load
									// recomputes this total from scratch.
									iNew += Integer.valueOf(currentOilfieldObject.price);
									CF.savePlistString(ctx, PLKEYS.PL_USER_WELLS_INVESTED, String.valueOf(iNew));
									currentOilfieldObject.wellid = wellid;
									currentOilfieldObject.welldrilled = "0";
									// Status "1" marks the well as owned, so the same button now
									// sends a sell request.
									currentOilfieldObject.wellstatus = "1";
									currentOilfieldObject.wellbpd = bpd;
									dataList.set(currentOilfieldObject.index, currentOilfieldObject);
									adapter.updateVisibleRows();									
								} else {
									CF.showSimpleAlert(ctx, "Problem", "Verification token invalid. Please try again.", "OK");
								}
							}
							else if(status.matches("204")) {
								CF.showSimpleAlert(ctx, "Problem", "User not found", "OK");
							}
							else if(status.matches("470")) {
								CF.showSimpleAlert(ctx, "Problem", "You don't havae a consession for this region", "OK");
							}
							else if(status.matches("471")) {
								CF.showSimpleAlert(ctx, "Problem", "You already own it", "OK");
							}
							else if(status.matches("472")) {
								CF.showSimpleAlert(ctx, "Problem", "Not enough money", "OK");
							}
							else if(status.matches("473")) {
								CF.showSimpleAlert(ctx, "Problem", "Not high enough level to buy this well", "OK");
							}
							else {
								Toast.makeText(getBaseContext(), status+" - "+message, Toast.LENGTH_SHORT).show();
							}
						}	
						else if(requestType.contains("drillWell.php")) {
							if(status.matches("200")) {
								String newcash = jsonObj.getString("newcash");
								String tkn = jsonObj.getString("tkn");
								// The drill check uses only the identifier and newcash plus a
								// fixed suffix, with no well id.
								String cmpTkn = CF.md5(CF.getIdentifier(ctx)+newcash+"DRILL_RESPONSE_SECRET");
								if(tkn.equals(cmpTkn)) {			
									sqh.addData("userCash", newcash);
									String drilled = jsonObj.getString("drilled");			
									CF.savePlistString(ctx, PLKEYS.PL_USER_DRILLED, drilled);
									// Marks the row drilled, so the listener's welldrilled check
									// ignores further drill clicks on it.
									currentOilfieldObject.welldrilled = "1";
									dataList.set(currentOilfieldObject.index, currentOilfieldObject);
									adapter.updateDataList(dataList);
									adapter.updateVisibleRows();									
								} else {
									CF.showSimpleAlert(ctx, "Problem", "Verification token invalid. Please try again.", "OK");
								}
							}
							else {
								Toast.makeText(getBaseContext(), status+" - "+message, Toast.LENGTH_SHORT).show();
							}
						}	
						else if(requestType.contains("getOilfields.php")) {
							if(status.matches("200")) {
								new SQLiteHelper(ctx);										
								String listString = jsonObj.getString("oilfields");
								JSONArray listArray = new JSONArray(listString);
								// Clearing rather than replacing keeps the same list object, so
								// existing references to dataList stay valid.
								dataList.clear();
								List<String> arrayList = new ArrayList<String>();
								int priceSum = 0;
								for (int x=0; x < listArray.length(); x++) {
								    JSONObject listObj = listArray.getJSONObject(x);
								    OilfieldObject o = new OilfieldObject();
								    // index is the position in dataList, used later by
								    // dataList.set.
								    o.index = x;
								    o.id = listObj.getString("oilID");
								    o.consessionid = listObj.getString("conID");
									o.name = listObj.getString("F");
									o.region = listObj.getString("regName");
									o.level = listObj.getString("L");
									o.price = listObj.getString("P");
									o.oilbpd = listObj.getString("oilBPD");
									o.wellid = listObj.getString("wellID");
									o.wellbpd = listObj.getString("wellBPD");
									o.wellstatus = listObj.getString("wellStatus");
									o.welldrilled = listObj.getString("wellDrilled");
									dataList.add(o);
									arrayList.add(o.name);
									// Only rows with wellStatus "1" count toward the invested sum.
									// For example, prices "100", "200", "300" with statuses "1",
									// "0", "1" give 400.
									if(o.wellstatus.equals("1")) { 
										priceSum += Integer.valueOf(o.price);
									}
								}
								// Resets the stored total to the sum from this list, replacing the
								// running adjustments from earlier buys and sells.
								CF.savePlistString(ctx, PLKEYS.PL_USER_WELLS_INVESTED, String.valueOf(priceSum));
								// A trailing row named INFO with default field values is appended
								// after the oilfields; its index equals its position at the end.
								OilfieldObject oe = new OilfieldObject();
							    oe.index = arrayList.size();
							    oe.name = "INFO";
							    dataList.add(oe);
							    arrayList.add(oe.name);
							    
								// Sized to one entry per row, INFO included.
								simpleArray = new String[arrayList.size()];
								// A new adapter and listener are created on every successful load.
								adapter = new CustomArrayAdapterOilfield(this, simpleArray, dataList);
								lv.setAdapter(adapter);		
								lv.invalidate();
								
								// Adapter listener
								adapter.setEventListener(new CustomArrayAdapterOilfield.CustomArrayAdapterOilfieldListener()
						        {
						            public void onOilfieldBuyClicked(OilfieldObject obj)
						            {
						            	//BUY/SELL WELL
						            	Log.w("BUY WELL CLICK", obj.id);
						            	currentOilfieldObject = obj;
						            	// Status "1" means owned and triggers a sell. Any other
						            	// value, including the default "-1" and the post-sale "2",
						            	// triggers a buy.
						            	if(obj.wellstatus.equals("1")) { 
						            		inetSellWell(obj);
						            	} else {
						            		inetBuyWell(obj.id);
						            	}
						            }
						            public void onOilfieldExpertReportClicked(OilfieldObject obj)
						            {
						            	//GET EXPERT REPORT ON OILFIELD
						            	Log.w("EXPERT REPORT CLICK", obj.id);
						            	currentOilfieldObject = obj;
						            	inetExpertReport(obj);
						            }
						            public void onOilfieldDrillClicked(OilfieldObject obj)
						            {
						            	//DRILL WELL
						            	Log.w("DRILL CLICK", obj.id);
						            	// Drilling is requested only for undrilled rows; for other
						            	// rows, currentOilfieldObject is left unchanged.
						            	if(obj.welldrilled.equals("0")) {
						            		currentOilfieldObject = obj;
						            		inetDrillWell(obj);
						            	}
						            }
						        });									
							}
							else {
								Toast.makeText(getBaseContext(), status+" - "+message, Toast.LENGTH_SHORT).show();
							}
						}	
						// Runs after each reply element so the cash line shows any userCash just
						// written.
						manageButtonInformation();
					}
				}else {
					// A top-level value that is neither an object nor an array is treated as a
					// connection problem.
					new AlertDialog.Builder(ctx)
				    .setTitle("Internet problem")
				    .setMessage("Please verify your Internet connection and try again.")
				    .setPositiveButton("OK", new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int which) {
				    	finish();
				    } }).show();						
				}							
			} catch (Exception e) {
				Log.e("ERROR", "[103] ERROR IN CODE: " + e.toString());
				e.printStackTrace();
			}
		}			
	}
	
	// MANAGE BUTTON INFO
	public void manageButtonInformation() {
		// Called from onCreate and after each processed reply element; the status row is filled
		// from sqh, where the replies store userCash.
		TextView tv = (TextView) findViewById(R.id.oilfield_textview_statusrow);
		CF.setAvailableCash(tv, sqh);
	}	
}
