/*
 * Handles sign-up, login and password recovery for a business account, showing one of two tab
 * frames. Each button handler validates its fields and, if they pass, an inet method builds a GET
 * URL carrying an MD5 token, shows the shared loading fragment and starts DownloadService with a
 * DownloadReceiver. The receiver hands the downloaded text to processDownloadedResult, which
 * routes each JSON array element by its requestType. After a returned token checks out, it stores
 * the user data through sqh and opens Main2Activity. onResume skips the form when CF.isLoggedIn
 * reports true.
 */
package se.zenroza.bt;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import se.zenroza.fragments.LoadingStandardFragment;

/**
 * Extends FragmentActivity so the support fragment manager can host loadingFragment.
 */
public class CreateBusinessActivity extends FragmentActivity {

	/*
	 * Custom
	 */

	Context ctx;
	/**
	 * Created in onCreate; every value stored after a successful create or login goes through its
	 * addData as a string key and string value.
	 */
	SQLiteHelper sqh;

	/*
	 * Downloading
	 */

	public DialogFragment loadingFragment = new LoadingStandardFragment();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before LeftTabClick runs, or every findViewById there returns
		// null and the first setBackgroundColor throws.
		setContentView(R.layout.activity_createbusiness);

		/*
		 * Initialize
		 */

		ctx = this;
		sqh = new SQLiteHelper(ctx);

		/*
		 * System bar
		 */

		getActionBar().setTitle("Bizman");

		/*
		 * Prepare
		 */

		LeftTabClick();

	}

	/**
	 * Runs after onCreate and each time the activity returns to the foreground, so a logged-in
	 * user who comes back here is sent on to Main2Activity again.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// Check if already logged in
		if (CF.isLoggedIn(ctx)) {
			// Go directly to main screen
			Intent myIntent = new Intent(this, Main2Activity.class);
			// This activity is not finished, so it stays on the back stack beneath Main2Activity.
			startActivity(myIntent);
		} else {
			// Adapt form based on system query
			adaptForm();
		}
	}

	/**
	 * Selects the left tab: the chosen button gets the lighter #444444, the other gets #333333,
	 * and only the left frame is visible; onRightTabClick mirrors this with the sides swapped.
	 */
	public void LeftTabClick() {
		Button leftTab = (Button) findViewById(R.id.createbusiness_button_lefttab);
		Button rightTab = (Button) findViewById(R.id.createbusiness_button_righttab);
		RelativeLayout rlLeftFrame = (RelativeLayout) findViewById(R.id.createbusiness_rl_frame_lefttab);
		RelativeLayout rlRightFrame = (RelativeLayout) findViewById(R.id.createbusiness_rl_frame_righttab);

		// Select tab
		leftTab.setBackgroundColor(Color.parseColor("#444444"));
		rightTab.setBackgroundColor(Color.parseColor("#333333"));

		// Show frame
		rlLeftFrame.setVisibility(View.VISIBLE);
		rlRightFrame.setVisibility(View.GONE);
	}

	/**
	 * Takes a View so it can serve as a click handler, and delegates so onCreate and the tap share
	 * one code path.
	 */
	public void onLeftTabClick(View view) {
		LeftTabClick();
	}

	public void onRightTabClick(View view) {
		Button leftTab = (Button) findViewById(R.id.createbusiness_button_lefttab);
		Button rightTab = (Button) findViewById(R.id.createbusiness_button_righttab);
		RelativeLayout rlLeftFrame = (RelativeLayout) findViewById(R.id.createbusiness_rl_frame_lefttab);
		RelativeLayout rlRightFrame = (RelativeLayout) findViewById(R.id.createbusiness_rl_frame_righttab);

		// Select tab
		leftTab.setBackgroundColor(Color.parseColor("#333333"));
		rightTab.setBackgroundColor(Color.parseColor("#444444"));

		// Show frame
		rlLeftFrame.setVisibility(View.GONE);
		rlRightFrame.setVisibility(View.VISIBLE);
	}

	/**
	 * Checks run in a fixed order and stop at the first failure, so only one alert is shown per
	 * tap.
	 */
	public void onCreateBusinessClick(View view) {

		EditText editName = (EditText) findViewById(R.id.createbusiness_edit_name);
		EditText editEmail = (EditText) findViewById(R.id.createbusiness_edit_email);
		EditText editPw = (EditText) findViewById(R.id.createbusiness_edit_pw);

		String name = editName.getText().toString().trim();
		String email = editEmail.getText().toString().trim();
		String pw = editPw.getText().toString().trim();

		// Validate input

		if (name.equals("")) {
			CF.showSimpleAlert(ctx, "Input problem",
					"You must enter the name of your business", "OK");
		} else if (email.equals("")) {
			CF.showSimpleAlert(ctx, "Input problem",
					"You must enter your e-mail address", "OK");
		} else if (!CF.isEmailValid(email)) {
			CF.showSimpleAlert(ctx, "Input problem",
					"Invalid e-mail address", "OK");
		} else if (pw.equals("")) {
			CF.showSimpleAlert(ctx, "Input problem",
					"You must enter your password", "OK");
		} else if (pw.length() < 5) {
			// The trimmed password is measured, so "abcd" (4 characters) is rejected while "abcde"
			// passes.
			CF.showSimpleAlert(ctx, "Input problem",
					"Password must be at least 5 characters", "OK");
		} else {
			// All validation is OK, do the request

			Log.i("onCreate", "x");

			// Start request
			inetCreateBusiness();

		}

	}

	/**
	 * Uses the same first-failure order as onCreateBusinessClick but has no length rule, so any
	 * non-blank password is sent.
	 */
	public void onLoginBusinessClick(View view) {

		EditText editEmail = (EditText) findViewById(R.id.createbusiness_edit_loginemail);
		EditText editPw = (EditText) findViewById(R.id.createbusiness_edit_loginpw);

		String email = editEmail.getText().toString().trim();
		String pwd = editPw.getText().toString().trim();

		// Validate input

		if (email.equals("")) {
			CF.showSimpleAlert(ctx, "Input problem",
					"You must enter your e-mail address", "OK");
		} else if (!CF.isEmailValid(email)) {
			CF.showSimpleAlert(ctx, "Input problem",
					"Invalid e-mail address", "OK");
		} else if (pwd.equals("")) {
			CF.showSimpleAlert(ctx, "Input problem",
					"You must enter your password", "OK");
		} else {
			// All validation is OK, do the request

			// Start request
			inetLoginBusiness();

		}

	}

	/**
	 * Reads only the login tab's e-mail field, so the address must be typed there before asking
	 * for a new password.
	 */
	public void onForgotPasswordClick(View view) {
		EditText editEmail = (EditText) findViewById(R.id.createbusiness_edit_loginemail);
		String email = editEmail.getText().toString().trim();

		if (email.equals("")) {
			CF.showSimpleAlert(ctx, "Error",
					"You must enter your e-mail address", "OK");
		} else if (!CF.isEmailValid(email)) {
			CF.showSimpleAlert(ctx, "Error",
					"Invalid e-mail address", "OK");
		} else {
			inetForgotPassword();
		}
	}

	/*
	 * Request: Forgot password
	 */

	public void inetForgotPassword() {

		// Without a connection nothing is shown or started. With one, the loading fragment opens
		// before the service starts, so it is already up when the receiver dismisses it.
		if (CF.isInternetConnection(ctx)) {

			// Open loading screen
			CF.showLoadingFragment(loadingFragment,
					"Requesting password...", getSupportFragmentManager());

			// Build temp request
			EditText editEmail = (EditText) findViewById(R.id.createbusiness_edit_loginemail);
			String email = editEmail.getText().toString().trim();
			// The token is an MD5 of the fixed prefix and suffix wrapped around the access token
			// and the trimmed e-mail, which is the same string that goes URL-encoded into the
			// query.
			String token = CF.md5("BZ-BZ-BZ-BZ-"
					+ CF.getAccessToken() + email
					+ "-BZ-BZ");
			String url = CF.getBaseURL()
					+ "forgotPassword.php?email="
					+ CF.urlEncode(email) + "&token=" + token
					+ "&accesstoken=" + CF.getAccessToken();

			// Go!
			Intent intent = new Intent(ctx, DownloadService.class);
			intent.putExtra("url", url);
			// A Handler made here binds to this thread's looper, so onReceiveResult runs on the UI
			// thread that handled the click, where processDownloadedResult can update views.
			intent.putExtra("receiver", new DownloadReceiver(new Handler()));
			startService(intent);

		} else {
			CF.showInternetProblemToast(ctx);
		}
	}

	/*
	 * Request: Login business
	 */

	public void inetLoginBusiness() {

		if (CF.isInternetConnection(ctx)) {

			// Open loading screen
			CF.showLoadingFragment(loadingFragment, "Logging in...",
					getSupportFragmentManager());

			// Build temp request
			EditText editEmail = (EditText) findViewById(R.id.createbusiness_edit_loginemail);
			EditText editPwd = (EditText) findViewById(R.id.createbusiness_edit_loginpw);
			String email = editEmail.getText().toString().trim();
			// The password is not trimmed here, so spaces typed around it become part of both the
			// pwd parameter and the token, while the validation checked the trimmed form.
			String pwd = editPwd.getText().toString();
			// Token input order is prefix, access token, e-mail, password; the token uses the raw
			// strings while the URL carries them URL-encoded.
			String token = CF.md5("BIZLOGIN"
					+ CF.getAccessToken() + email + pwd);
			String url = CF.getBaseURL()
					+ "loginUser2.php?email="
					+ CF.urlEncode(email) + "&pwd="
					+ CF.urlEncode(pwd) + "&token=" + token
					+ "&accesstoken=" + CF.getAccessToken();

			// Go!
			Intent intent = new Intent(ctx, DownloadService.class);
			intent.putExtra("url", url);
			intent.putExtra("receiver", new DownloadReceiver(new Handler()));
			startService(intent);

		} else {
			CF.showInternetProblemToast(ctx);
		}

	}

	/*
	 * Request: Create business
	 */

	public void inetCreateBusiness() {

		if (CF.isInternetConnection(ctx)) {

			// Open loading screen
			CF.showLoadingFragment(loadingFragment,
					"Creating business...", getSupportFragmentManager());

			// Build temp request
			EditText editBusinessName = (EditText) findViewById(R.id.createbusiness_edit_name);
			EditText editEmail = (EditText) findViewById(R.id.createbusiness_edit_email);
			EditText editPw = (EditText) findViewById(R.id.createbusiness_edit_pw);

			String name = editBusinessName.getText().toString().trim();
			String email = editEmail.getText().toString().trim();
			String pwd = editPw.getText().toString();

			// Order here is prefix, access token, name, e-mail, password, all raw rather than
			// URL-encoded.
			String token = CF.md5("BIZCREATE" + CF.getAccessToken() + name
					+ email + pwd);

			String url = CF.getBaseURL()
					+ "createUser2.php?email=" + CF.urlEncode(email)
					+ "&name=" + CF.urlEncode(name) + "&pwd="
					+ CF.urlEncode(pwd) + "&token=" + token
					+ "&accesstoken=" + CF.getAccessToken();

			// Go!
			Intent intent = new Intent(ctx, DownloadService.class);
			intent.putExtra("url", url);
			intent.putExtra("receiver", new DownloadReceiver(new Handler()));
			startService(intent);

		} else {
			CF.showInternetProblemToast(ctx);
		}

	}

	/**
	 * Expects either a JSON object, which is only logged, or a JSON array whose elements each
	 * carry status, message and requestType. A malformed reply ends in the catch block with
	 * nothing shown to the user.
	 */
	private void processDownloadedResult(String result) {

		// An empty reply is treated as a failed request and shown as a connection problem instead
		// of being parsed.
		if (result.equals("")) {

			// Something went wrong with the HTTP request, server down?
			Log.e("ERROR", "Blank result. Restart!");
			CF.showInternetProblemAlert(ctx);

		} else {
			try {
				// nextValue reads the first value to tell an object from an array; the text is
				// then parsed again into the matching type.
				Object json = new JSONTokener(result).nextValue();
				if (json instanceof JSONObject) {
					JSONObject jsonObject = new JSONObject(result);
					Log.i("JSON_Object_CB", jsonObject.toString());
				} else if (json instanceof JSONArray) {

					// Process array
					
					JSONArray jsonArray = new JSONArray(result);
					Log.i("JSON_Array_CB", jsonArray.toString());

					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObj = jsonArray.getJSONObject(i);

						// getString throws when a key is missing, which aborts the whole loop,
						// skips adaptForm and falls to the catch below.
						String status = jsonObj.getString("status");
						String message = jsonObj.getString("message");
						String requestType = jsonObj.getString("requestType");

						// Routing uses contains, so requestType only needs to include the script
						// name used by the matching inet method.
						if (requestType.contains("forgotPassword.php")) {

							/*
							 * FORGOT PASSWORD
							 */

							if (status.matches("200")) {

								// String.matches needs the whole status to match, so "200" passes
								// but "2000" or " 200" fall through to the toast showing status
								// and message.
								CF
										.showSimpleAlert(
												ctx,
												"Password request",
												"A new password has been generated. Please check your e-mail.",
												"OK");
							} else {

								Toast.makeText(getBaseContext(),
										status + " - " + message,
										Toast.LENGTH_SHORT).show();
							}

						} else if (requestType.contains("createUser2.php")) {

							/*
							 * CREATE
							 */

							if (status.matches("200")) {

								// User is now created, enter the user details
								// into app

								// Create user object
								JSONObject u = new JSONObject(
										jsonObj.getString("user"));

								// Extract details
								String userID = u.getString("U1");
								String userIdentifier = u.getString("U2");
								String userRegDate = u.getString("U3");
								String userName = u.getString("U4");
								String userEmail = u.getString("U5");
								String userLevel = u.getString("U6");
								String userXP = u.getString("U7");
								String userEmpl = u.getString("U8");
								String userIDCheck = u.getString("tkn");

								// Validate token
								String tkn = CF
										.md5("USRRET"
												+ CF
														.getAccessToken()
												+ userID + userIdentifier);
								// The response's tkn must equal the MD5 of "USRRET", the access
								// token, U1 and U2 joined in that order; on a mismatch nothing is
								// stored and the user stays on this screen.
								if (tkn.equals(userIDCheck)) {
									// For a new business the level is stored straight from U6,
									// whereas the login branch derives it from XP.
									sqh.addData("userID", userID);
									sqh.addData("userIdentifier",
											userIdentifier);
									sqh.addData("userRegDate", userRegDate);
									sqh.addData("userBusinessName", userName);
									sqh.addData("userEmail", userEmail);
									sqh.addData("userLevel", userLevel);
									sqh.addData("userXP", userXP);
									sqh.addData("userEmployees", userEmpl);
									sqh.addData("userIDCheck", userIDCheck);
									// Default values for a new business
									sqh.addData("81fdcef224423ae323a12cc132e1883c",
											"1");
									sqh.addData(
											"a85a2eaa7af4a474bfac2e5b365071de", "1");
									sqh.addData(
											"c71f8412bca75ea5b375af0e32c53212", "0");
									sqh.addData("c60c76f4f4f50df87cc0e8ee504e7a72",
											"1");
									sqh.addData("a9b05b7c9021e8edf2f297e2f69f64ae",
											"1");
									sqh.addData("6685ccdc9469cef3ee91d65f2a9e5438",
											"1");
									sqh.addData("f01f034c44a741e459a3ec5002adc9bb",
											"1");
									sqh.addData("5eb8f6dae156bfbdeec18a98cc9c422f",
											"1");
									// Each of the three timestamps reads the clock separately, so
									// they can differ by a second if it ticks between calls; the
									// login branch writes the same three keys.
									sqh.addData("d99056842c079ffdf8087cf3fdfead9f",
											String.valueOf(CFTime.getNowAsTimestampSecondsLong()));
									sqh.addData("92fb7d220130bcdfe908702efd080770",
											String.valueOf(CFTime.getNowAsTimestampSecondsLong()));
									sqh.addData("7247b8ca5ccce0e68827471de64755ac",
											String.valueOf(CFTime.getNowAsTimestampSecondsLong()));
									sqh.addData("9e05e173cf26693f0a0773e6d367aedf",
											"1");
									CF.savePlistString(ctx, "pl_app_upgrade_ts", "");
									
									// Jump into account
									Intent myIntent = new Intent(this, Main2Activity.class);
									
									// startActivity returns at once, so any later elements in the
									// same array are still processed after this.
									startActivity(myIntent);
								} else {
									Toast.makeText(getBaseContext(),
											"Failed token validation.",
											Toast.LENGTH_SHORT).show();
								}
							} else {
								Toast.makeText(getBaseContext(),
										status + " - " + message,
										Toast.LENGTH_SHORT).show();
							}
						} else if (requestType.contains("loginUser2.php")) {

							/*
							 * LOGIN
							 */

							if (status.matches("200")) {

								// Log in successful, enter user data into app
								JSONObject u = new JSONObject(
										jsonObj.getString("user"));

								// Extract details
								String userID = u.getString("U1");
								String userIdentifier = u.getString("U2");
								String userRegDate = u.getString("U3");
								String userName = u.getString("U4");
								String userEmail = u.getString("U5");
								// U6 is not read on login; the level is recomputed from U7 below.
								String userXP = u.getString("U7");
								String userEmpl = u.getString("U8");
								// Every key read here is required, and all reads come before any
								// write, so a missing P, S_ or E key throws before anything is
								// stored.
								String propApartm3 = u.getString("P1");
								String propApartm10 = u.getString("P2");
								String propApartmHi = u.getString("P3");
								String propApartmSky = u.getString("P4");
								String skillDAY = u.getString("S_DAY");
								String skillGLF = u.getString("S_GLF");
								String skillOIL = u.getString("S_OIL");
								String skillPRO = u.getString("S_PRO");
								String skillPER = u.getString("S_PER");
								String skillCON = u.getString("S_CON");
								String skillPEO = u.getString("S_PEO");
								String skillVEN = u.getString("S_VEN");
								String e1 = u.getString("E1");
								String e2 = u.getString("E2");
								String e3 = u.getString("E3");
								String e4 = u.getString("E4");
								String e5 = u.getString("E5");
								String e6 = u.getString("E6");
								String e7 = u.getString("E7");
								String e8 = u.getString("E8");
								String e9 = u.getString("E9");
								String userIDCheck = u.getString("tkn");

								// Validate token
								String tkn = CF
										.md5("USRRET"
												+ CF
														.getAccessToken()
												+ userID + userIdentifier);
								if (tkn.equals(userIDCheck)) {
									sqh.addData("userID", userID);
									sqh.addData("userIdentifier",
											userIdentifier);
									sqh.addData("userRegDate", userRegDate);
									sqh.addData("userBusinessName", userName);
									sqh.addData("userEmail", userEmail);
									sqh.addData("userXP", userXP);
									// Long.valueOf throws NumberFormatException on a non-numeric
									// XP, which ends processing in the catch after the entries
									// above are already written.
									int lvl = CF.getLevelForXP(
											sqh, Long.valueOf(userXP));
									sqh.addData("userLevel", String.valueOf(lvl));
									sqh.addData("userEmployees", userEmpl);
									sqh.addData("userIDCheck", userIDCheck);
									sqh.addData("d99056842c079ffdf8087cf3fdfead9f",
											String.valueOf(CFTime.getNowAsTimestampSecondsLong()));
									sqh.addData("92fb7d220130bcdfe908702efd080770",
											String.valueOf(CFTime.getNowAsTimestampSecondsLong()));
									sqh.addData("7247b8ca5ccce0e68827471de64755ac",
											String.valueOf(CFTime.getNowAsTimestampSecondsLong()));
									// Nine of the keys filled here from P and S_ values are the
									// ones the create branch sets to fixed defaults; the other
									// three are written only on login.
									sqh.addData(
											"9e05e173cf26693f0a0773e6d367aedf",
											propApartm3);
									sqh.addData(
											"c8b4503bf922a56c3d491b5448049c6e",
											propApartm10);
									sqh.addData(
											"c445e9d4521df585d85b69d42f59f07b",
											propApartmHi);
									sqh.addData(
											"12ce56088d278372dd0b895b17296395",
											propApartmSky);
									sqh.addData(
											"81fdcef224423ae323a12cc132e1883c",
											skillDAY);
									sqh.addData(
											"a85a2eaa7af4a474bfac2e5b365071de",
											skillGLF);
									sqh.addData(
											"c71f8412bca75ea5b375af0e32c53212",
											skillOIL);
									sqh.addData(
											"c60c76f4f4f50df87cc0e8ee504e7a72",
											skillPRO);
									sqh.addData(
											"a9b05b7c9021e8edf2f297e2f69f64ae",
											skillPER);
									sqh.addData(
											"6685ccdc9469cef3ee91d65f2a9e5438",
											skillCON);
									sqh.addData(
											"f01f034c44a741e459a3ec5002adc9bb",
											skillPEO);
									sqh.addData(
											"5eb8f6dae156bfbdeec18a98cc9c422f",
											skillVEN);
									// E1 to E9 are stored only on login; creation writes none of
									// these keys.
									sqh.addData(
											"userCEODaytradeEarnings",
											e1);
									sqh.addData("userCEOPhoneEarnings",
											e2);
									sqh.addData(
											"userCEOMeetingEarnings",
											e3);
									sqh.addData("userCEOGolfEarnings",
											e4);
									sqh.addData(
											"userIncomeCompEarnings",
											e5);
									sqh.addData(
											"userIncomeApartmEarnings",
											e6);
									sqh.addData(
											"userCEOOptimizeEarnings",
											e7);
									sqh.addData(
											"userCEOMultitaskEarnings",
											e8);
									sqh.addData(
											"userIncomeLocBusEarnings",
											e9);
									CF.savePlistString(ctx, "pl_app_upgrade_ts", "");
									
									// Jump into account
									Intent myIntent = new Intent(this,
											Main2Activity.class);
									startActivity(myIntent);
								} else {
									Toast.makeText(getBaseContext(),
											"Failed token validation.",
											Toast.LENGTH_SHORT).show();
								}
							} else if (status.matches("204")) {
								// A 204 status gets its own longer message instead of the server's
								// status and message.
								Toast.makeText(getBaseContext(),
										"Invalid e-mail or password.",
										Toast.LENGTH_LONG).show();

							} else {
								Toast.makeText(getBaseContext(),
										status + " - " + message,
										Toast.LENGTH_SHORT).show();
							}

						}

						// Logged for every element, whichever branch ran, including elements whose
						// requestType matched none.
						Log.i("__STATUS:", status);

					}

					// Restore form
					adaptForm();

				}

			} catch (Exception e) {
				// All parse and storage errors end here and are only logged; adaptForm is not
				// called on this path.
				Log.d("processDownloadedResult", e.getLocalizedMessage());
			}
		}

	}

	/**
	 * Empty here, so the calls from onResume and after processing do nothing unless a subclass
	 * overrides it.
	 */
	public void adaptForm() {
		// Override
	}

	/*
	 * Network: ResultReceiver (receives data from DownloadService)
	 */

	private class DownloadReceiver extends ResultReceiver {

		public DownloadReceiver(Handler handler) {
			super(handler);
		}

		@Override
		protected void onReceiveResult(int resultCode, Bundle resultData) {
			super.onReceiveResult(resultCode, resultData);
			// Only code 8344 with progress 100 is handled; any other result is ignored and leaves
			// the loading fragment showing.
			if (resultCode == 8344
					&& resultData.getInt("progress") == 100) {
				String downloadedData = resultData.getString("downloadedData");
				
				Log.i("DL_RECEIVER_CB", downloadedData);
				  
				// Processing runs before the dismiss, so alerts and toasts appear while the
				// loading fragment is still open.
				processDownloadedResult(downloadedData);

				// Close loading screen
				CF.dismissLoadingFragment(loadingFragment);
			}
		}

	}

}
