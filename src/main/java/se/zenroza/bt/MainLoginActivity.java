/*
 * Runs a login screen that opens or restores a Facebook SDK session and makes sure it holds the
 * email and user_location read permissions. It then fetches the user's Graph profile and sends the
 * email and profile JSON to a server through DownloadService. updateView is the hub: onCreate
 * calls it, and so does every status change reported to SessionStatusCallback. Each pass either
 * requests missing permissions, forces a logout when a stored flag is "1", or issues the "me"
 * request. The server reply reaches processDownloadedResult through DownloadReceiver; a matching
 * MD5 token leads to storing user data via SQLiteHelper and starting Main2Activity in a new task.
 */
package se.zenroza.bt;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import se.zenroza.fragments.LoadingStandardFragment;

public class MainLoginActivity extends FragmentActivity {
	
	Context ctx;
	/**
	 * Read permissions an opened session must hold; updateView compares them with the granted list
	 * and requests them again when any is missing.
	 */
	private static final List<String> PERMISSIONS = Arrays.asList("email", "user_location");
	SQLiteHelper sqh;
	/**
	 * Dismissed through CF by DownloadReceiver once the server download reports completion.
	 */
	public DialogFragment loadingFragment = new LoadingStandardFragment();
	/**
	 * One shared instance is passed to restore, open and permission calls and to
	 * addCallback/removeCallback, so removal in onStop detaches the same object that onStart
	 * attached.
	 */
	private Session.StatusCallback statusCallback = new SessionStatusCallback();
	/**
	 * Set by onLoginClick; lets the profile callback's failure path skip restoring the buttons
	 * once while an interactive login is still pending.
	 */
	private boolean fbLoginInProgress = false;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mainlogin);
        ctx = this;
        sqh = new SQLiteHelper(ctx);
        getActionBar().setTitle("Bizman");
        // The screen starts in the waiting state; the login buttons reappear only when a later
        // updateView pass falls into showButtons.
        showProgress("Please wait...");
		Session session = Session.getActiveSession();
        // Only when no session is active yet: try the saved bundle first, fall back to a new
        // session, then register it so every later getActiveSession call in this class returns it.
        if (session == null) {
        	Log.i("FBLOGIN", "Session was null");
            if (savedInstanceState != null) {
            	Log.i("FBLOGIN", "savedInstance NOT NULL, restoring session.");
                session = Session.restoreSession(this, null, statusCallback, savedInstanceState);
            }
            if (session == null) {
            	Log.i("FBLOGIN", "Session still null");
                session = new Session(this);
            } 
            Log.i("FBLOGIN", "Setting active session.");
            Session.setActiveSession(session);
            // CREATED_TOKEN_LOADED means a cached token was found, so opening for read here signs
            // the user in without showing login UI.
            if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED)) {
            	Log.i("FBLOGIN", "Session state: CREATED_TOKEN_LOADED.");
                session.openForRead(new Session.OpenRequest(this).setCallback(statusCallback));
            } 
            Log.i("FBLOGIN", "Session: "+session);
        } else {
        	Log.i("FBLOGIN", "Session EXISTS: "+session);
        }
        updateView();
    }
    
    @Override
    public void onStart() {
    	super.onStart();
    	try {
    		// Status changes while the activity is visible reach updateView through this callback;
    		// the catch logs and continues if no active session is set.
    		Session.getActiveSession().addCallback(statusCallback);
    	} catch (Exception e) {
    		Log.e("ERROR", e.getMessage());
    	}
    }
    
    @Override
    public void onStop() {
    	super.onStop();
    	try {
    		Session.getActiveSession().removeCallback(statusCallback);
    	} catch (Exception e) {
    		Log.e("ERROR", e.getMessage());
    	}
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Hands results from the SDK's login and permission screens to the session, which
            // moves its state and then notifies statusCallback.
            Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
        } catch (Exception e) {
    		Log.e("ERROR", e.getMessage());
    	}
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            Session session = Session.getActiveSession();
            // The stored session is what onCreate restores through Session.restoreSession after
            // the activity is recreated.
            Session.saveSession(session, outState);
        } catch (Exception e) {
    		Log.e("ERROR", e.getMessage());
    	}
    }

    private class SessionStatusCallback implements Session.StatusCallback {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            try {
            	updateView();
            } catch (Exception e) {
        		Log.e("ERROR", e.getMessage());
        	}
        }
    }
    
    private void updateView() {
    	try {
    		Session session = Session.getActiveSession();
    		Log.i("FBLOGIN", "updateView. Session: "+session);
    		boolean doLogOut = false;
    		// Missing permissions trigger a request and an early return; the grant produces
    		// another status change that re-enters here. Example: granted [public_profile, email]
    		// lacks user_location, so isSubsetOf returns false and the request is sent.
    		if (session.isOpened()) {
    			List<String> permissions = session.getPermissions();
    			if (!isSubsetOf(PERMISSIONS, permissions)) {
    				Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(this, PERMISSIONS);
    				session.requestNewReadPermissions(newPermissionsRequest);
    				return;
    			} else {
    				Log.i("FBLOGIN", "Logged in.");
    				// A stored value of "1" asks for a one-time forced logout; writing "0" before
    				// logging out keeps the next pass from repeating it.
    				if (sqh.getDataValue("feb3c773e77dfd37ce81b6fb19e7f111").equals("1")) {
    					Log.i("FBLOGIN", "Forcing FB-logout.");
                		sqh.addData("feb3c773e77dfd37ce81b6fb19e7f111", "0");
                		doLogOut = true;
                	}
    			}
    		} else {
    			Log.i("FBLOGIN", "Logged out.");
    		}
    		// A forced logout shows the buttons at once; otherwise the "me" request runs even when
    		// the session is not open, and its callback decides between syncing and showing the
    		// buttons.
    		if (doLogOut) {
    			facebookLogout();
    			showButtons();
    		} else {
    			Request request = Request.newMeRequest(session, new Request.GraphUserCallback() {
    				// callback after Graph API response with user object
    				@Override
    				public void onCompleted(GraphUser user, Response response) {
    					Log.i("FBLOGIN", "USER: "+user);
    					try {
    						String name = user.getName();
    						// A missing email property or location makes these calls throw, so the
    						// flow jumps to the catch below and the server sync is skipped.
    						String email = user.getProperty("email").toString();
    						String location = user.getLocation().getProperty("name").toString();
    						Log.i("FBLOGIN", "name: "+name);
    						Log.i("FBLOGIN", "email: "+email);
    						Log.i("FBLOGIN", "location: "+location);
    						// An empty email skips the sync and leaves the current wait text on
    						// screen.
    						if (!email.equals("")) {
        						showProgress("Synchronizing with online server...");
        						inetLoginWithFacebookInfo(email,user.toString());
        					}
    					} catch (Exception e) {
    						// During an interactive login, the first failure only clears the flag
    						// and keeps the progress text, since the pending login will report
    						// another status change.
    						if (fbLoginInProgress == false) {
    							showButtons();
    						} else {
    							fbLoginInProgress = false;
    						}
    			    	}
    				}
    			});
    			// Runs off the calling thread; updateView returns immediately and the result
    			// arrives in onCompleted.
    			request.executeAsync(); 
    		}
    	} catch (Exception e) {
    		Log.e("ERROR", e.getMessage());
    	}
    }
    
    /**
     * Hides both buttons, the progress bar and the info label, and shows only the wait label with
     * the given text; showButtons reverses the same five views, keeping the progress bar hidden in
     * both.
     */
    private void showProgress(String text) {
    	Button btnLogin = (Button) findViewById(R.id.fblogin_button_login);
    	Button btnLoginEmail = (Button) findViewById(R.id.fblogin_button_loginemail);
    	btnLogin.setVisibility(View.INVISIBLE);
    	btnLoginEmail.setVisibility(View.INVISIBLE);
    	ProgressBar pb = (ProgressBar) findViewById(R.id.fblogin_progress);
    	pb.setVisibility(View.INVISIBLE);
    	TextView tvInfo = (TextView) findViewById(R.id.fblogin_label_info);
    	tvInfo.setVisibility(View.INVISIBLE);
    	TextView tvWait = (TextView) findViewById(R.id.fblogin_label_wait);
    	tvWait.setVisibility(View.VISIBLE);
    	tvWait.setText(text);
    }
    
    private void showButtons() {
    	Button btnLogin = (Button) findViewById(R.id.fblogin_button_login);
    	Button btnLoginEmail = (Button) findViewById(R.id.fblogin_button_loginemail);
    	btnLogin.setVisibility(View.VISIBLE);
    	btnLoginEmail.setVisibility(View.VISIBLE);
    	ProgressBar pb = (ProgressBar) findViewById(R.id.fblogin_progress);
    	pb.setVisibility(View.INVISIBLE);
    	TextView tvInfo = (TextView) findViewById(R.id.fblogin_label_info);
    	tvInfo.setVisibility(View.VISIBLE);
    	TextView tvWait = (TextView) findViewById(R.id.fblogin_label_wait);
    	tvWait.setVisibility(View.INVISIBLE);
    }
    
	/**
	 * Puts the screen in the waiting state and sets fbLoginInProgress before starting the login,
	 * so the profile callback can tell a pending login from a plain logged-out state.
	 */
	public void onLoginClick(View view) {
		try {
			showProgress("Logging in...");
			fbLoginInProgress = true;
			facebookLogin();
		} catch (Exception e) {
    		Log.e("ERROR", e.getMessage());
    	}
	}

	public void onLogoutClick(View view) {
		try {
			facebookLogout();
		} catch (Exception e) {
    		Log.e("ERROR", e.getMessage());
    	}
	}

	public void onLoginEmailClick(View view) {
		try {
	    	CF.launchNewActivity(ctx, CreateBusinessActivity.class);
		} catch (Exception e) {
    		Log.e("ERROR", e.getMessage());
    	}
	}
	
	/**
	 * A session that is neither opened nor closed can be opened in place. A closed session cannot
	 * be reopened, so openActiveSession builds a new active session with login UI allowed.
	 */
	private void facebookLogin() {
		try {
			Session session = Session.getActiveSession();
			if (!session.isOpened() && !session.isClosed()) {
				session.openForRead(new Session.OpenRequest(this).setCallback(statusCallback));
			} else {
				Session.openActiveSession(this, true, statusCallback);
			}
		} catch (Exception e) {
    		Log.e("ERROR", e.getMessage());
    	}
	}
	
	/**
	 * Clearing token information also drops the cached token, so the next onCreate does not find
	 * CREATED_TOKEN_LOADED.
	 */
	private void facebookLogout() {
		try {
			Session session = Session.getActiveSession();
			if (!session.isClosed()) {
				session.closeAndClearTokenInformation();
			}
		} catch (Exception e) {
    		Log.e("ERROR", e.getMessage());
    	}
	}
	
	/**
	 * Returns false at the first subset item missing from superset. An empty subset yields true,
	 * and an exception during iteration also falls through to true.
	 */
	private boolean isSubsetOf(Collection<String> subset, Collection<String> superset) {
		try {
			for (String string : subset) {
				if (!superset.contains(string)) {
					return false;
				}
			}
		} catch (Exception e) {
    		Log.e("ERROR", e.getMessage());
    	}
		return true;
	}
	
	public void inetLoginWithFacebookInfo(String email, String graphobj) {
		try {
	    	if (CF.isInternetConnection(ctx)) {
	    		// MD5 of "FBLOGIN-X9", the access token, the email and "AWESOME" concatenated,
	    		// letting the server recompute and compare it.
	    		String token = CF.md5("FBLOGIN-X9"+CF.getAccessToken()+email+"AWESOME");
	    		// The email and the profile JSON are URL-encoded; the token and access token are
	    		// appended as they are.
	    		String url = CF.getBaseURL()+"loginFacebook.php?"
	    				+ "email="+CF.urlEncode(email)
	    				+ "&graphObject="+CF.urlEncode(graphobj)
	    				+ "&token="+token
	    				+ "&accesstoken="+CF.getAccessToken();
	    		Intent intent = new Intent(ctx, DownloadService.class);
	    		intent.putExtra("url", url);
	    		// The Handler binds to the calling thread's looper, so onReceiveResult runs on
	    		// that thread.
	    		intent.putExtra("receiver", new DownloadReceiver(new Handler()));
	    		startService(intent);
	    	} else {
	    		// Without a connection only a toast appears; the wait text stays until another
	    		// status change.
	    		CF.showInternetProblemToast(ctx);
	    	}
		} catch (Exception e) {
    		Log.e("ERROR", e.getMessage());
    	}
	}
	
	private class DownloadReceiver extends ResultReceiver {
		public DownloadReceiver(Handler handler) {
			super(handler);
		}
		
		@Override
		protected void onReceiveResult(int resultCode, Bundle resultData) {
			super.onReceiveResult(resultCode, resultData);
			// Only result code 8344 with progress 100 is handled; other codes and intermediate
			// progress updates are ignored.
			if (resultCode == 8344) {
				if (resultData.getInt("progress") == 100) {
					String s = resultData.getString("downloadedData");
					Log.i("DL_RECEIVER_CB", s);
					processDownloadedResult(s);
					CF.dismissLoadingFragment(loadingFragment);
				}
			}
		}
	}
	
	private void processDownloadedResult(String result) {
		try {
			// An empty body shows the connection alert and stores nothing.
			if (result.equals("")) {
				Log.e("ERROR", "Blank result. Restart!");
				CF.showInternetProblemAlert(ctx);
			} else {
				// Peeks at the first value to choose the shape. An object reply is only logged; an
				// array is walked, and only elements whose requestType contains loginFacebook.php
				// act.
				Object json = new JSONTokener(result).nextValue();
				if (json instanceof JSONObject) {
					JSONObject jsonObject = new JSONObject(result);
					Log.i("JSON_Object_CB", jsonObject.toString());
				} else if (json instanceof JSONArray) {
					JSONArray jsonArray = new JSONArray(result);
					Log.i("JSON_Array_CB", jsonArray.toString());
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObj = jsonArray.getJSONObject(i);
						String status = jsonObj.getString("status");
						String message = jsonObj.getString("message");
						String requestType = jsonObj.getString("requestType");

						// loginFacebook.php
						if (requestType.contains("loginFacebook.php")) {
							// matches treats "200" as a regex that must cover the whole string, so
							// a value such as " 200" falls to the later branches.
							if (status.matches("200")) {
								JSONObject u = new JSONObject(jsonObj
										.getString("user"));
								String userID = u.getString("U1");
								String userIdentifier = u.getString("U2");
								String userRegDate = u.getString("U3");
								String userName = u.getString("U4");
								String userEmail = u.getString("U5");
								String userLevel = u.getString("U6");
								String userXP = u.getString("U7");
								String userIDCheck = u.getString("tkn");
								// The reply is accepted only if the server's tkn equals MD5 of
								// "USRRET", the access token, U1 and U2. For example, changed U1
								// or U2 values give a different hash and lead to the toast.
								String tkn = CF.md5("USRRET"
										+ CF.getAccessToken() + userID
										+ userIdentifier);
								if (tkn.equals(userIDCheck)) {
									sqh.addData("userID", userID);
									sqh.addData("userIdentifier", userIdentifier);
									sqh.addData("userRegDate", userRegDate);
									sqh.addData("userBusinessName", userName);
									sqh.addData("userEmail", userEmail);
									sqh.addData("userLevel", userLevel);
									sqh.addData("userXP", userXP);
									sqh.addData("userIDCheck", userIDCheck);
									// These keys are seeded with fixed starting values, and the
									// next three with the current time in seconds; the 470 branch
									// fills the same keys from the server instead.
									sqh.addData("81fdcef224423ae323a12cc132e1883c", "1");
									sqh.addData("a85a2eaa7af4a474bfac2e5b365071de", "1");
									sqh.addData("c71f8412bca75ea5b375af0e32c53212", "0");
									sqh.addData("c60c76f4f4f50df87cc0e8ee504e7a72", "1");
									sqh.addData("a9b05b7c9021e8edf2f297e2f69f64ae", "1");
									sqh.addData("6685ccdc9469cef3ee91d65f2a9e5438", "1");
									sqh.addData("f01f034c44a741e459a3ec5002adc9bb", "1");
									sqh.addData("5eb8f6dae156bfbdeec18a98cc9c422f", "1");
									sqh.addData("d99056842c079ffdf8087cf3fdfead9f", String.valueOf(CFTime.getNowAsTimestampSecondsLong()));
									sqh.addData("92fb7d220130bcdfe908702efd080770", String.valueOf(CFTime.getNowAsTimestampSecondsLong()));
									sqh.addData("7247b8ca5ccce0e68827471de64755ac", String.valueOf(CFTime.getNowAsTimestampSecondsLong()));
									sqh.addData("9e05e173cf26693f0a0773e6d367aedf", "1");
									CF.savePlistString(ctx, "pl_app_upgrade_ts", "");
									// NEW_TASK plus CLEAR_TASK removes this login screen from the
									// back stack, so back from Main2Activity does not return here.
									CF.launchNewActivityWithFlags(ctx, Main2Activity.class,Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TASK);
								} else {
									Toast toast = Toast.makeText(
											getBaseContext(),
											"Failed token validation.",
											Toast.LENGTH_SHORT);
									toast.show();
								}
							} else if (status.matches("470")) {
								JSONObject u = new JSONObject(jsonObj
										.getString("user"));
								String userID = u.getString("U1");
								String userIdentifier = u.getString("U2");
								String userIDCheck = u.getString("tkn");
								String tkn = CF.md5("USRRET"
										+ CF.getAccessToken() + userID
										+ userIdentifier);
								if (tkn.equals(userIDCheck)) {
									String userRegDate = u.getString("U3");
									String userName = u.getString("U4");
									String userEmail = u.getString("U5");
									String userLevel = u.getString("U6");
									String userXP = u.getString("U7");
									String userEmpl = u.getString("U8");
									sqh.addData("userID", userID);
									sqh.addData("userIdentifier", userIdentifier);
									sqh.addData("userRegDate", userRegDate);
									sqh.addData("userBusinessName", userName);
									sqh.addData("userEmail", userEmail);
									sqh.addData("userLevel", userLevel);
									sqh.addData("userXP", userXP);
									sqh.addData("userEmployees", userEmpl);
									sqh.addData("userIDCheck", userIDCheck);
									String propApartm3 = u.getString("P1");
									String propApartm10 = u.getString("P2");
									String propApartmHigh = u.getString("P3");
									String propApartmSky = u.getString("P4");
									sqh.addData("9e05e173cf26693f0a0773e6d367aedf", propApartm3);
									sqh.addData("c8b4503bf922a56c3d491b5448049c6e",propApartm10);
									sqh.addData("c445e9d4521df585d85b69d42f59f07b",propApartmHigh);
									sqh.addData("12ce56088d278372dd0b895b17296395",propApartmSky);
									String skillDAY = u.getString("S_DAY");
									String skillGLF = u.getString("S_GLF");
									String skillOIL = u.getString("S_OIL");
									String skillPRO = u.getString("S_PRO");
									String skillPER = u.getString("S_PER");
									String skillCON = u.getString("S_CON");
									String skillPEO = u.getString("S_PEO");
									String skillVEN = u.getString("S_VEN");
									sqh.addData("81fdcef224423ae323a12cc132e1883c", skillDAY);
									sqh.addData("a85a2eaa7af4a474bfac2e5b365071de", skillGLF);
									sqh.addData("c71f8412bca75ea5b375af0e32c53212", skillOIL);
									sqh.addData("c60c76f4f4f50df87cc0e8ee504e7a72", skillPRO);
									sqh.addData("a9b05b7c9021e8edf2f297e2f69f64ae", skillPER);
									sqh.addData("6685ccdc9469cef3ee91d65f2a9e5438", skillCON);
									sqh.addData("f01f034c44a741e459a3ec5002adc9bb", skillPEO);
									sqh.addData("5eb8f6dae156bfbdeec18a98cc9c422f", skillVEN);
									String e1 = u.getString("E1");
									String e2 = u.getString("E2");
									String e3 = u.getString("E3");
									String e4 = u.getString("E4");
									String e5 = u.getString("E5");
									String e6 = u.getString("E6");
									String e7 = u.getString("E7");
									String e8 = u.getString("E8");
									String e9 = u.getString("E9");
									sqh.addData("userCEODaytradeEarnings", e1);
									sqh.addData("userCEOPhoneEarnings", e2);
									sqh.addData("userCEOMeetingEarnings", e3);
									sqh.addData("userCEOGolfEarnings", e4);
									sqh.addData("userIncomeCompEarnings", e5);
									sqh.addData("userIncomeApartmEarnings", e6);
									sqh.addData("userCEOOptimizeEarnings", e7);
									sqh.addData("userCEOMultitaskEarnings", e8);
									sqh.addData("userIncomeLocBusEarnings", e9);
									sqh.addData("d99056842c079ffdf8087cf3fdfead9f", String.valueOf(CFTime.getNowAsTimestampSecondsLong()));
									sqh.addData("92fb7d220130bcdfe908702efd080770", String.valueOf(CFTime.getNowAsTimestampSecondsLong()));
									sqh.addData("7247b8ca5ccce0e68827471de64755ac", String.valueOf(CFTime.getNowAsTimestampSecondsLong()));
									CF.savePlistString(ctx, "pl_app_upgrade_ts", "");
									CF.launchNewActivityWithFlags(ctx, Main2Activity.class,Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TASK);
								}
							} else {
								Toast toast = Toast.makeText(getBaseContext(),
										status + " - " + message,
										Toast.LENGTH_SHORT);
								toast.show();
							}
						}
					}
				}
			}
		} catch (Exception e) {
			// Malformed JSON or a missing key throws, which ends the loop at that element; later
			// elements are not processed.
			Log.d("processDownloadedResult", e.getLocalizedMessage());
		}
	}
}
