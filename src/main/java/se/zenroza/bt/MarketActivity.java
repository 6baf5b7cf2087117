/*
 * Shows the player's cash and bizpoints and converts bizpoints through a server request. onCreate
 * binds the views and opens the SQLiteHelper store, and onResume refreshes the labels from that
 * store. inetBizpoints2Money builds a hashed request URL and starts DownloadService with a
 * DownloadReceiver. The receiver hands the finished payload to processDownloadedResult, which
 * checks the returned token before writing the new bizpoints locally. The startingNewActivity flag
 * is shared by the click handler and onPause to decide whether music pauses.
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
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import se.zenroza.fragments.LoadingStandardFragment;

public class MarketActivity extends FragmentActivity
{
	Context ctx;
	TextView tvStatusRow, tvBizpoints;
	SQLiteHelper sqh;
	/**
	 * One fragment instance is reused: it is shown before the request and dismissed by the
	 * receiver once the final result arrives.
	 */
	public DialogFragment loadingFragment = new LoadingStandardFragment();
	String TAG = "MARKET-ACTIVITY";
	/**
	 * Set to true by handlers that open another screen and cleared on resume; onPause pauses music
	 * only while it is false, so music keeps playing when moving between screens.
	 */
	boolean startingNewActivity = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Any setup failure is only logged and the activity stays open.
		try
		{
			setContentView(R.layout.activity_market);
			tvStatusRow = (TextView) findViewById(R.id.bizmarket_tv_statusrow);
			tvBizpoints = (TextView) findViewById(R.id.bizmarket_tv_bizpoints);
			getActionBar().setTitle("Bizman's market");
			
			// The Activity itself is kept as the context, so dialogs and SQLiteHelper get an
			// Activity context.
			ctx = this;
			sqh = new SQLiteHelper(ctx);
		}
		catch (Exception e)
		{
			Log.e("ERROR", "[onCreate]: " + e.toString());
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		CF.musicManageOnResume(ctx);
		startingNewActivity = false;
		// Refreshed on every resume, so values changed by other screens, such as
		// Bizpoints2MoneyActivity, show on return.
		manageButtonInformation();
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		if (startingNewActivity == false) CF.setMusicPausePlaying(ctx);
	}
	
	public void onBizpointsToMoneyClick(View view)
	{
		startingNewActivity = true;
		CF.launchNewActivity(ctx, Bizpoints2MoneyActivity.class);
	}
	
	public void onBuyCOClick(View view)
	{
	
	}
	
	public void manageButtonInformation()
	{
		CF.setAvailableCash(tvStatusRow, sqh);
		tvBizpoints.setText("Bizpoints: " + CFFormat.formatNumberWithThousandSeparator(sqh.getDataValue("userBizPoints")));
	}
	
	public void inetBizpoints2Money()
	{
		Log.d(TAG, "Consuming bizpoints...");
		
		if (CF.isInternetConnection(getBaseContext()))
		{
			// 1) empty
			// 2) not numeric
			// 3) valid
			
			String userbizpoints = CF.getKeyValueAsNumericString(sqh, "userBizPoints");
			
			// 1) EMPTY
			if (!userbizpoints.equals(""))
			{
				// 2) NOT NUMERIC
				if (!CF.isNumeric(userbizpoints))
				{
					Toast.makeText(getBaseContext(), "Non-numeric, please restart.", Toast.LENGTH_LONG).show();
					
				}
				else
				{
					// 3) VALID
					if (!userbizpoints.equals("0"))
					{
						Bundle bundle = new Bundle();
						bundle.putString("loadingText", "Consuming bizpoints...");
						loadingFragment.setArguments(bundle);
						loadingFragment.show(getSupportFragmentManager(), "loadingFragment");
						
						// If each call returns an eight-digit value, for example 12345678 and
						// 87654321, the joined key is the 16-character string "1234567887654321".
						int unique_key1 = CF.getRandomValueBetween(10000000, 99999999);
						int unique_key2 = CF.getRandomValueBetween(10000000, 99999999);
						
						String unique_key = String.valueOf(unique_key1) + String.valueOf(unique_key2);
						
						String ident = CF.getIdentifier(ctx);
						// The hash input order is fixed prefix, identifier, bizpoints, unique key,
						// then fixed suffix. The URL carries the identifier, key and bizpoints but
						// not the fixed parts.
						String token = CF.md5("0909" + ident + userbizpoints + unique_key + "SALT_PLACEHOLDER");
						String url = CF.getBaseURL() + "bizpoints2Money.php?" + "identifier=" + ident + "&token=" + token + "&uni=" + unique_key + "&bp=" + userbizpoints + "&accesstoken=" + CF.getAccessToken();
						
						Intent intent = new Intent(ctx, DownloadService.class);
						intent.putExtra("url", url);
						// new Handler() binds to the calling thread's looper, so onReceiveResult
						// runs on that thread.
						intent.putExtra("receiver", new DownloadReceiver(new Handler()));
						startService(intent);
					}					
				}
			}
		}
		else
		{
			Toast.makeText(getBaseContext(), "Please verify your Internet connection and try again.", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * An empty result or a top-level value that is neither an object nor an array shows a dialog
	 * whose OK closes this screen. An object is only logged. In an array, only entries whose
	 * requestType contains bizpoints2Money.php are acted on. JSON errors such as a missing key are
	 * logged and swallowed.
	 */
	private void processDownloadedResult(String result)
	{
		if (result.equals(""))
		{
			new AlertDialog.Builder(ctx).setTitle("Internet problem")
										.setMessage("Please verify your Internet connection and try again.")
										.setPositiveButton("OK", new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which)
											{
												MarketActivity.this.finish();
											}
										}).show();
		}
		else // Got data
		{
			try
			{
				// nextValue only reveals the top-level type; the text is then parsed again as that
				// type.
				Object json = new JSONTokener(result).nextValue();
				
				if (json instanceof JSONObject)
				{
					JSONObject jsonObj = new JSONObject(result);
					Log.i("JSON_Object", jsonObj.toString());
		
				}
				else if (json instanceof JSONArray)
				{
					JSONArray jArr = new JSONArray(result);
					Log.i("JSON_Array", jArr.toString());
					
					for (int i = 0; i < jArr.length(); i++)
					{
						JSONObject jsonObj = jArr.getJSONObject(i);
						String status = jsonObj.getString("status");
						String message = jsonObj.getString("message");
						String requestType = jsonObj.getString("requestType");
						
						if (requestType.contains("bizpoints2Money.php"))
						{
							// 200 - OK
							if (status.matches("200"))
							{
								String newbp = jsonObj.getString("newbp");
								String token = jsonObj.getString("token");
								
								// Verify the returned bizpoints against the token
								String cmp = CF.md5(newbp + "RESPONSE_SALT_PLACEHOLDER");
								
								if (token.equals(cmp))
								{
									// Update bizpoints
									sqh.addData("userBizPoints", newbp);
									manageButtonInformation();
									CF.setReloadMain(ctx, "1");
								}
								else
								{
									Toast.makeText(getBaseContext(), "Invalid token", Toast.LENGTH_LONG).show();
								}
							}
							// NOT 200 - ERROR
							else
							{
								Toast.makeText(getBaseContext(), status + " - " + message, Toast.LENGTH_LONG).show();
							}	
						}
					}
				}
				else // Malformed JSON
				{
					new AlertDialog.Builder(ctx).setTitle("Internet problem")
					.setMessage("Please verify your Internet connection and try again.")
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which)
						{
							MarketActivity.this.finish();
						}
					}).show();
				}
			}
			catch (Exception e)
			{
				Log.e("ERROR", "[103] ERROR IN CODE: " + e.toString());
				e.printStackTrace();
			}
		}
	}
	
	private class DownloadReceiver extends ResultReceiver
	{
		public DownloadReceiver(Handler handler)
		{
			super(handler);
		}
		
		/**
		 * Only result code 8344 with progress 100 is handled. Other codes and intermediate
		 * progress are ignored, so the loading fragment stays up until then.
		 */
		protected void onReceiveResult(int resultCode, Bundle resultData)
		{
			super.onReceiveResult(resultCode, resultData);
			
			switch (resultCode)
			{
				case 8344:
					int progress_finished = resultData.getInt("progress");
					
					if (progress_finished == 100)
					{
						String s = resultData.getString("downloadedData");
						Log.i(TAG, s);
						processDownloadedResult(s);
						// Dismissal comes after processing. It still runs when parsing fails,
						// because processDownloadedResult catches its own exceptions.
						CF.dismissLoadingFragment(loadingFragment);
					}
					break;
			}
		}
	}
}
