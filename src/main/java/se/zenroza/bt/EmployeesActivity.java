/*
 * Shows how many employees the player has against the level's maximum and sends hire requests.
 * onResume asks the server for the current count. Both that request and a hire go through
 * DownloadService, and the reply comes back through DownloadReceiver into processDownloadedResult.
 * That method dispatches on each array entry's requestType, writes accepted values through the
 * shared SQLiteHelper and redraws the form with adaptForm. The refreshOk flag decides whether a
 * blank reply is treated as an internet problem that closes the screen or as a failed hire.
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
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import se.zenroza.fragments.LoadingStandardFragment;

public class EmployeesActivity extends FragmentActivity {

	Context ctx;

	SQLiteHelper sqh;

	public DialogFragment loadingFragment = new LoadingStandardFragment();

	/**
	 * Reset in onResume; while it is false, onPause pauses the music.
	 */
	boolean startingNewActivity = false;
	
	boolean refreshOk = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ctx = this;

		sqh = new SQLiteHelper(ctx);

		getActionBar().setTitle("Bizman's employees");

		setContentView(R.layout.activity_employees);

		adaptForm();
	}


	@Override
	protected void onResume() {
		super.onResume();

		CF.musicManageOnResume(ctx);

		startingNewActivity = false;
		
		inetUpdateUserEmployees();
	}

	@Override
	protected void onPause() {
		super.onPause();

		if (!startingNewActivity) {
			CF.setMusicPausePlaying(ctx);
		}
	}

	
	private void adaptForm() {
		try {
			TextView tvInfo = (TextView) findViewById(R.id.empl_label_info);
			
			String no = CF.getKeyValueAsNumericString(sqh, "userEmployees");
			String max = CF.getCurrentEmployeeMaximum(sqh);
			
			String plural = "s";
			if (no.equals("1")) {
				plural = "";
			}
			
			// Example: no "3" and max "5" give diff 2, so the label offers 2 more hires and the
			// max label reads "Max 2"; at diff 0 or below the max label is left as it was. A
			// non-numeric value throws and is swallowed, leaving the form unchanged.
			int diff = (Integer.parseInt(max) - Integer.parseInt(no));
			
			if (diff > 0) {
				tvInfo.setText("You currently have " + no + " employee" + plural + ". Your level allows you to hire " + diff + " more.");
				
				TextView tvMax = (TextView) findViewById(R.id.empl_textview_hiremax);
				tvMax.setText("Max " + diff);
	        } else {
	        	tvInfo.setText("You currently have " + no + " employee" + plural + ". Level up to hire more.");
	        }
	    } catch (Exception e) {
	    }
		
	}
	
	
	public void onHireClicked(View view) {
		try {
			EditText tvAmount = (EditText) findViewById(R.id.empl_edittext_hireamount);
			
			String s = tvAmount.getText().toString();
			
			if (!CF.isNumeric(s)) {
				CF.showSimpleAlert(ctx, "Invalid amount", "You must enter a number of people to hire.", "OK");
			} else {
				String no = CF.getKeyValueAsNumericString(sqh, "userEmployees");
				int iNo = Integer.parseInt(no);
				
				String max = CF.getCurrentEmployeeMaximum(sqh);


				int iAmount = Integer.parseInt(tvAmount.getText().toString());
				int iMax = Integer.parseInt(max);

				// Example: with 3 hired and a maximum of 5, an amount of 2 is sent, while 3 makes
				// 6 > 5 and the alert says only 2 can be hired. A parse error, such as too many
				// digits, is swallowed without any message.
				if (iAmount == 0) {
					CF.showSimpleAlert(ctx, "Ehmm...", "No apparent logic in hiring noone.", "OK");
				} else if (iAmount + iNo <= iMax) {
					inetHireEmployees(tvAmount.getText().toString());
				} else {
					int iDiff = iMax - iNo;
					// The word stays singular only when exactly one place is left.
					String s1 = String.valueOf(iDiff).equals("1") ? "" : "s";
					CF.showSimpleAlert(ctx, "Invalid amount", "You can only hire " + String.valueOf(iDiff) + " employee" + s1 + ".", "OK");
				}

			}
		} catch (Exception e) {
		}
		
	}

	
	public void inetUpdateUserEmployees() {
		try {
			if (CF.isInternetConnection(ctx)) {
				String ident = CF.getIdentifier(ctx);

				// Unlike a hire, no loading fragment is shown here, though the receiver still
				// dismisses it when the result arrives.
				String token = CF.tokenizeIdentifier(ctx, "EMPL", ident);
				
				String url = CF.getBaseURL() + "getUserEmpl.php?identifier="+ident+"&token="+token+"&accesstoken="+CF.getAccessToken();

				Intent intent = new Intent(ctx, DownloadService.class);
				intent.putExtra("url", url);
				// new Handler() binds to the calling thread's looper, so onReceiveResult runs back
				// on that thread and can update views.
				intent.putExtra("receiver", new DownloadReceiver(new Handler()));

				startService(intent);
			} else {
				CF.showInternetProblemToast(ctx);
			}
		} catch (Exception e) {
			Log.e("ERROR", "ERROR IN CODE: " + e.toString());
			e.printStackTrace();
		}
	}


	public void inetHireEmployees(String amount) {
		try {
			if (CF.isInternetConnection(ctx)) {
				CF.showLoadingFragment(loadingFragment, "Hiring...", getSupportFragmentManager());
				
				String ident = CF.getIdentifier(ctx);

				// The hash includes the access token, identifier and amount, so the token changes
				// with the amount.
				String token = CF.md5("TOKEN_SALT_PLACEHOLDER" + CF.getAccessToken() + ident + amount);
				
				String url = CF.getBaseURL() + "hireEmpl.php?identifier="+ident+"&amount="+amount+"&token="+token+"&accesstoken="+CF.getAccessToken();

				Intent intent = new Intent(ctx, DownloadService.class);
				intent.putExtra("url", url);
				intent.putExtra("receiver", new DownloadReceiver(new Handler()));

				startService(intent);
			} else {
				CF.showInternetProblemToast(ctx);
			}
		} catch (Exception e) {
			Log.e("ERROR", "ERROR IN CODE: " + e.toString());
			e.printStackTrace();
		}
	}


	private class DownloadReceiver extends ResultReceiver{
		public DownloadReceiver(Handler handler) {
			super(handler);
		}

		@Override
		protected void onReceiveResult(int resultCode, Bundle resultData) {
			try {
				super.onReceiveResult(resultCode, resultData);

				// Only code 8344 with progress 100 is handled; other updates are ignored, and the
				// loading fragment stays up until then.
				if (resultCode == 8344) {
					int progress = resultData.getInt("progress");

					if (progress == 100) {
						String s = resultData.getString("downloadedData");

						processDownloadedResult(s);

						CF.dismissLoadingFragment(loadingFragment);
					}
				}
			} catch (Exception e) {
				Log.e("ERROR", "ERROR IN CODE: " + e.toString());
				e.printStackTrace();
			}
		}
	}

	//-------------------- PROCESS DOWNLOADED RESULT --------------------
	private void processDownloadedResult(String result) {
		try {
			// The first blank reply sets refreshOk and closes the screen through the
			// internet-problem dialog. Once refreshOk is true, whether from that or from a
			// successful refresh, blank replies are reported as a failed hire.
			if (result.equals("")) {
				Log.e("ERROR", "Blank result. Restart!");
				if (!refreshOk) {
					refreshOk = true;
					internetProblemFinish();
				} else {
					CF.showSimpleAlert(ctx, "Hiring failed", "You could not hire requested amount. Please try again.", "OK");
				}
				
			} else {

				// nextValue is used only to tell an object from an array; an object is only
				// logged, and an array is processed entry by entry.
				Object json = new JSONTokener(result).nextValue();

				if (json instanceof JSONObject){
					JSONObject jsonObject = new JSONObject(result);

					Log.i("JSON_Object_MAIN", jsonObject.toString());
				} else if (json instanceof JSONArray) {
					JSONArray jsonArray = new JSONArray(result);

					Log.i("JSON_Array_MAIN", jsonArray.toString());

					for (int index = 0; index < jsonArray.length(); index++) {
						JSONObject jsonObj = jsonArray.getJSONObject(index);
						
						// getString throws if a key is missing, and the outer catch then skips all
						// remaining entries.
						String status = jsonObj.getString("status");
						String requestType = jsonObj.getString("requestType");
						
						if (requestType.contains("getUserEmpl")) {
							// matches takes a regular expression, so only the exact text "200"
							// passes.
							if (status.matches("200")) {
								refreshOk = true;
								
								String empl = jsonObj.getString("empl");
								String lvl = jsonObj.getString("lvl");
								String xp = jsonObj.getString("xp");

								String tkn = jsonObj.getString("tkn");
								
								// The count and XP are stored only when the md5 of lvl followed by
								// empl equals tkn; otherwise a toast is shown and nothing changes.
								if (!CF.md5(lvl+empl).equals(tkn)) {
									Toast.makeText(getBaseContext(), "Error retrieving employee status. Please try again later.", Toast.LENGTH_SHORT).show();
								} else {
									sqh.addData("userEmployees", empl);
									sqh.addData("userXP", xp);
									
									// The level is derived locally from xp; a non-numeric xp
									// throws here.
									int level = CF.getLevelForXP(sqh, Long.valueOf(xp));
									
									sqh.addData("userLevel", String.valueOf(level));
									
									CF.setReloadMain(ctx, "1");

									adaptForm();
								}
							} else {
								// A non-200 count refresh is treated as a connection problem, and
								// the screen closes after OK.
								internetProblemFinish();
							}
							
						} else if (requestType.contains("hireEmpl.php")) {
		
							if (status.matches("200")) {
								String empl = jsonObj.getString("empl");
								
								sqh.addData("userEmployees", empl);

								new AlertDialog.Builder(ctx)
								.setTitle("Hiring complete")
								.setMessage("You now have " + empl + " employees hired.")
								.setPositiveButton("OK", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										finish();
									}
								})
								.show();
							} else {
								CF.showSimpleAlert(ctx, "Hiring failed", "You could not hire requested amount. Please try again.", "OK");
							}
						}

						Log.i("__STATUS:", status);
					}
				}
			}
		} catch (Exception e) {
			Log.e("ERROR", "ERROR IN CODE: " + e.toString());
			e.printStackTrace();
		}
	}

	
	/**
	 * The dialog keeps the default cancelable setting, so Back dismisses it without calling
	 * finish.
	 */
	public void internetProblemFinish() {
		new AlertDialog.Builder(ctx)
		.setTitle("Internet problem")
		.setMessage("Employee status could not be retrieved. Please verify your Internet connection.")
		.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		})
		.show();
	}
	
}
