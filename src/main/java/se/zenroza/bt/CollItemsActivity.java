/*
 * Shows one set of eight collectibles, picked by the "Type" intent extra ("1" to "4"), and lets
 * the user buy items and complete the set through a server. updateInfo reads CO counts and
 * collected flags from the local key/value store through sqh. It then redraws headers, prices,
 * check marks and the three-state item buttons, and it runs on create, after each window focus
 * change and after successful server replies. A click on a "Collect" button or the complete button
 * builds a token-bearing request URL and passes it to DownloadService. The reply comes back
 * through DownloadReceiver on the main thread into processDownloadedResult, which compares an MD5
 * token over the reply fields before writing counts, flags or cash, then refreshes the screen or
 * closes it. Check marks stay hidden until onWindowFocusChanged has placed them over the collage.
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import se.zenroza.fragments.LoadingStandardFragment;

/*
 * Collectibles Activity.
 * 
 * Displays all collectibles of a certain type, DB keys of CO's and collectibles, price and status, etc.
 */
public class CollItemsActivity extends FragmentActivity { 
	// Context
	Context ctx;
	
	// SQLiteHelper function holder class
    SQLiteHelper sqh;
    
    // Loading fragment
  	public DialogFragment loadingFragment = new LoadingStandardFragment();
  	
  	/**
  	 * Set id taken from the "Type" extra. "1" to "4" pick a set. Any other value, including this
  	 * empty default when no extras arrive, leaves the title unset, makes onItemClick send nothing,
  	 * and leaves updateInfo in none of its set branches.
  	 */
  	String type = "";
  	
  	/**
  	 * Read by onPause to decide whether leaving the screen pauses music; onResume resets it to
  	 * false on every resume.
  	 */
  	boolean startingNewActivity = false;
  	
  	/**
  	 * Check-mark images, one per item slot in row order: slots 1 to 4 sit on the collage's top row
  	 * and 5 to 8 on the bottom row, as onWindowFocusChanged places them.
  	 */
  	ImageView ivCheck1 = null;
  	ImageView ivCheck2 = null;
  	ImageView ivCheck3 = null;
  	ImageView ivCheck4 = null;
  	ImageView ivCheck5 = null;
  	ImageView ivCheck6 = null;
  	ImageView ivCheck7 = null;
  	ImageView ivCheck8 = null;
	
	/**
	 * Maps a set name to its collage drawable. updateInfo looks up one of the four keys put here
	 * in onCreate, so a new set needs a matching entry before updateInfo runs.
	 */
	Map<String, Integer> map = new HashMap<String, Integer>();
	
	/**
	 * Becomes true on the first onWindowFocusChanged. Until then updateInfo leaves the check marks
	 * hidden, because their coordinates depend on the collage's measured size.
	 */
	boolean onWindowFocusChangedHasRun = false;

	/*
	 * On create.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ctx = this;
		// Every read and write of local key/value data in this class goes through sqh, so it must
		// exist before updateInfo runs at the end of onCreate.
		sqh = new SQLiteHelper(ctx);
		
		// The layout must be inflated before any findViewById call below, or the lookups return
		// nothing.
		setContentView(R.layout.activity_collitems);
		
		// Get type
		Bundle extras = getIntent().getExtras(); 
		if (extras != null) {
		    // type must be set before the title, click routing and updateInfo, which all branch on
		    // it.
		    type = extras.getString("Type");
		}
		
		// Each of the four ids gets its own action bar title; other values keep the default title.
		if (type.equals("1")) {
			getActionBar().setTitle("Videogame consoles");
		} else if (type.equals("2")) {
			getActionBar().setTitle("Famous cars");
		} else if (type.equals("3")) {
			getActionBar().setTitle("Arcade games");
		} else if (type.equals("4")) {
			getActionBar().setTitle("Rare coins");
		}
		
		// These fields keep the marks for updateInfo to toggle. Their positions are set later,
		// once the collage has a measured size.
		ivCheck1 = (ImageView)findViewById(R.id.collitems_check1);
		ivCheck2 = (ImageView)findViewById(R.id.collitems_check2);
		ivCheck3 = (ImageView)findViewById(R.id.collitems_check3);
		ivCheck4 = (ImageView)findViewById(R.id.collitems_check4);
		ivCheck5 = (ImageView)findViewById(R.id.collitems_check5);
		ivCheck6 = (ImageView)findViewById(R.id.collitems_check6);
		ivCheck7 = (ImageView)findViewById(R.id.collitems_check7);
		ivCheck8 = (ImageView)findViewById(R.id.collitems_check8);
		
		// Hidden at start so marks never show at their unpositioned layout coordinates. updateInfo
		// makes them visible only after onWindowFocusChangedHasRun is true.
		ivCheck1.setVisibility(View.GONE);
		ivCheck2.setVisibility(View.GONE);
		ivCheck3.setVisibility(View.GONE);
		ivCheck4.setVisibility(View.GONE);
		ivCheck5.setVisibility(View.GONE);
		ivCheck6.setVisibility(View.GONE);
		ivCheck7.setVisibility(View.GONE);
		ivCheck8.setVisibility(View.GONE);
		
		// Filled before the updateInfo call below, which takes the current set's collage from this
		// map.
		map.put("cars", R.drawable.gfx_8cars_1280x400);
		map.put("consoles", R.drawable.gfx_8consoles_1280x400);
		map.put("arcade", R.drawable.gfx_8arcade_1280x400);
		map.put("coins", R.drawable.gfx_8coins_1280x400);
		
		// Update info
		updateInfo();
	}
	
	/*
	 * On resume.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		// Logged under the same tag as onPause, so resume and pause order can be followed in the
		// log.
		Log.i ("MP3", "collitems.onResume");
		
		// Manage MP3 and MP3 playing on resume
		CF.musicManageOnResume(ctx);
		
		// Cleared on each resume so that the next pause stops music unless the flag is set again
		// first.
		startingNewActivity = false;
	}
	
	@Override
	protected void onPause() {
		super.onPause(); 
		
		Log.i ("MP3", "collitems.onPause");
		
		// Music is paused on leaving unless startingNewActivity is true, in which case it keeps
		// playing into the next screen.
		if (!startingNewActivity) CF.setMusicPausePlaying(ctx);
	}
	
	/*
	 * Complete button OnClick.
	 */
	public void onCompleteClick(View view) {
		// Errors are logged and swallowed, so a failure while starting the request doesn't
		// propagate out of the click handler.
		try {
			// Execute finalization of collection
			inetFinalizeCollection();
		} catch (Exception e) {
			Log.e("ERROR", "ERROR IN CODE: " + e.toString());
			e.printStackTrace();
		}
	}
	
	/*
	 * Item button OnClick.
	 */
	public void onItemClick(View view) {
		/* 
		 * The view that was clicked can be identified from its view id.
		 */
		try {
			// The button id gives the slot and type gives the set, selecting one of 32
			// EnumCollectible constants. Constant names end in (set - 1) * 10 + slot; for example,
			// type "3" with button 5 picks the constant ending in 25.
			switch (view.getId()) {
				
				// This handler is reached only through a clickable button, and fixButton makes a
				// button clickable only in its "Collect" state.
				case R.id.collitems_button_1:
					if (type.equals("1")) {
						inetGetCollectible(EnumCollectible.CONSOLE_VECTREX_1);
					} else if (type.equals("2")) {
						inetGetCollectible(EnumCollectible.CAR_SHELBY_11);
					} else if (type.equals("3")) {
						inetGetCollectible(EnumCollectible.ARCADE_ASTEROIDS_21);
					} else if (type.equals("4")) {
						inetGetCollectible(EnumCollectible.COIN_1849DOUBLEEAGLE_31);
					}
					break;
				case R.id.collitems_button_2:
					if (type.equals("1")) {
						inetGetCollectible(EnumCollectible.CONSOLE_NES_2);
					} else if (type.equals("2")) {
						inetGetCollectible(EnumCollectible.CAR_FERRARI_12);
					} else if (type.equals("3")) {
						inetGetCollectible(EnumCollectible.ARCADE_JOUST_22);
					} else if (type.equals("4")) {
						inetGetCollectible(EnumCollectible.COIN_1877HALFUNION_32);
					}
					break;
				case R.id.collitems_button_3:
					if (type.equals("1")) {
						inetGetCollectible(EnumCollectible.CONSOLE_DREAMCAST_3);
					} else if (type.equals("2")) {
						inetGetCollectible(EnumCollectible.CAR_CHARGER_13);
					} else if (type.equals("3")) {
						inetGetCollectible(EnumCollectible.ARCADE_CENTIPEDE_23);
					} else if (type.equals("4")) {
						inetGetCollectible(EnumCollectible.COIN_1907SAINTGAUDENS_33);
					}
					break;
				case R.id.collitems_button_4:
					if (type.equals("1")) {
						inetGetCollectible(EnumCollectible.CONSOLE_SEGASATURN_4);
					} else if (type.equals("2")) {
						inetGetCollectible(EnumCollectible.CAR_DELOREAN_14);
					} else if (type.equals("3")) {
						inetGetCollectible(EnumCollectible.ARCADE_SPACEINVADERS_24);
					} else if (type.equals("4")) {
						inetGetCollectible(EnumCollectible.COIN_1794SILVERDOLLAR_34);
					}
					break;
				case R.id.collitems_button_5:
					if (type.equals("1")) {
						inetGetCollectible(EnumCollectible.CONSOLE_NEOGEO_5);
					} else if (type.equals("2")) {
						inetGetCollectible(EnumCollectible.CAR_CHEVELLE_15);
					} else if (type.equals("3")) {
						inetGetCollectible(EnumCollectible.ARCADE_DEFENDER_25);
					} else if (type.equals("4")) {
						inetGetCollectible(EnumCollectible.COIN_1933DOUBLEEAGLE_35);
					}
					break;
				case R.id.collitems_button_6:
					if (type.equals("1")) {
						inetGetCollectible(EnumCollectible.CONSOLE_AMIGACD32_6);
					} else if (type.equals("2")) {
						inetGetCollectible(EnumCollectible.CAR_P1800_16);
					} else if (type.equals("3")) {
						inetGetCollectible(EnumCollectible.ARCADE_DONKEYKONG_26);
					} else if (type.equals("4")) {
						inetGetCollectible(EnumCollectible.COIN_1804SILVERDOLLAR_36);
					}
					break;
				case R.id.collitems_button_7:
					if (type.equals("1")) {
						inetGetCollectible(EnumCollectible.CONSOLE_PONG_7);
					} else if (type.equals("2")) {
						inetGetCollectible(EnumCollectible.CAR_TRANSAM_17);
					} else if (type.equals("3")) {
						inetGetCollectible(EnumCollectible.ARCADE_PACMAN_27);
					} else if (type.equals("4")) {
						inetGetCollectible(EnumCollectible.COIN_1822HALFEAGLE_37);
					}
					break;
				case R.id.collitems_button_8:
					if (type.equals("1")) {
						inetGetCollectible(EnumCollectible.CONSOLE_ATARI2600_8);
					} else if (type.equals("2")) {
						inetGetCollectible(EnumCollectible.CAR_BEETLE_18);
					} else if (type.equals("3")) {
						inetGetCollectible(EnumCollectible.ARCADE_GALAGA_28);
					} else if (type.equals("4")) {
						inetGetCollectible(EnumCollectible.COIN_1913LIBERTYHEAD_38);
					}
					break;
				// Other view ids, and a type outside "1" to "4" inside any case, send no request.
				default: 
					break;
			}

		} catch (Exception e) {
			Log.e("ERROR", "ERROR IN CODE: " + e.toString());
			e.printStackTrace();
		}
	}
	
	/*
	 * Internet function. Buy collectible, if possible.
	 */
	public void inetGetCollectible(EnumCollectible item) {
		// Without a connection, the price check and request are skipped and a toast is shown
		// instead.
		try {
			// Check if there is Internet connection
			if (CF.isInternetConnection(ctx)) {
				// Get cash
				int cash = CF.getCurrentCashAsInteger(sqh);
				
				// Cash equal to the price is enough. With a price of 5000, cash 5000 proceeds,
				// while cash 4999 is refused here without contacting the server.
				if (item.toPrice() > cash) {
					// Only an alert is shown; no request is sent and the loading fragment isn't
					// shown.
					CF.showSimpleAlert(ctx, "Collect", "Sorry, not enough cash. Try some daytrading. :)", "OK");
				} else {
					// Show loading fragment
					CF.showLoadingFragment(loadingFragment, "Buying collectible...", getSupportFragmentManager());
					
					// Create request URL
					String ident = CF.getIdentifier(ctx);
					// Request token: MD5 of a fixed prefix, the access token, the identifier and
					// the price string, joined in that order. The price string must be the same
					// one sent in the URL below.
					String token = CF.md5("<TRADE_REQUEST_SALT>" + CF.getAccessToken() + ident + item.priceAsString());
					// The query carries identifier, collectible type, price, token and access
					// token. The price and access token here are the same strings hashed into the
					// token above.
					String url = CF.getBaseURL()  + "tradeInCO.php?identifier=" + ident + "&type=" + item.toString() + "&price=" + item.priceAsString() + "&token=" + token + "&accesstoken=" + CF.getAccessToken();
					
					// Create intent and start download service
					Intent intent = new Intent(ctx, DownloadService.class);
					intent.putExtra("url", url);
					// The Handler is created on the calling main thread, so the service's results
					// are delivered there and processDownloadedResult can touch views directly.
					intent.putExtra("receiver", new DownloadReceiver(new Handler()));
					// The loading fragment stays up until DownloadReceiver dismisses it after a
					// code-8344 delivery with progress 100.
					startService(intent);
				}
			} else {
				// Show Toast about Internet problem
				CF.showInternetProblemToast(ctx);
			}
		} catch (Exception e) {
			// A failure here leaves any loading fragment already shown on screen, since only
			// DownloadReceiver dismisses it.
			Log.e("ERROR", "ERROR IN CODE: " + e.toString());
			e.printStackTrace();
		}
	}
	
	/*
	 * Finalize collection.
	 */
	public void inetFinalizeCollection() {
		try {
			// Check if there is Internet connection
			if (CF.isInternetConnection(ctx)) {
				// Show loading fragment
				CF.showLoadingFragment(loadingFragment, "Finalizing collection...", getSupportFragmentManager());
				
				// Create request URL
				String ident = CF.getIdentifier(ctx);
				// Finalize token: MD5 of a fixed string followed by the identifier. Unlike the
				// trade token, it includes neither the price nor the access token.
				String token = CF.md5("|73;7//1|77!/787/;370|" + ident);
				// Here type is the activity's field, so the server is asked to finalize the set
				// currently on screen.
				String url = CF.getBaseURL()  + "finalizeCollection.php?identifier=" + ident + "&type=" + type + "&token=" + token + "&accesstoken=" + CF.getAccessToken();
				
				// Create intent and start download service
				Intent intent = new Intent(ctx, DownloadService.class);
				intent.putExtra("url", url);
				// The same receiver class as for purchases; processDownloadedResult tells the two
				// replies apart by their requestType.
				intent.putExtra("receiver", new DownloadReceiver(new Handler()));
				// The reload flag set just after this is written when the request starts, before
				// any reply, so it is set even if the server later refuses.
				startService(intent);
				
				// Set reload main
				CF.setReloadMain(ctx, "1");
			} else {
				// Show Toast about Internet problem
				CF.showInternetProblemToast(ctx);
			}
		} catch (Exception e) {
			// The connection check and fragment display happen inside this try, so a failure after
			// showing the fragment leaves it visible.
			Log.e("ERROR", "ERROR IN CODE: " + e.toString());
			e.printStackTrace();
		}
	}
	
	/*
	 * Process result.
	 */
	private void processDownloadedResult(String result) {
		// Error?
		if (result.equals("")) {
			// An empty reply is only logged. Nothing in the store or UI changes, and the caller
			// still dismisses the loading fragment afterwards.
			Log.e("ERROR", "Blank result. Restart!");
		} else {
			// Any JSON error or missing field below is caught at the end of this block, which
			// stops processing of the rest of the reply.
			try {
				// Extract JSON from result, try generic JSON Object / Array first
				Object json = new JSONTokener(result).nextValue();
				
				// JSON Object
				if (json instanceof JSONObject) { 
					// Create JSON object
					JSONObject jObj = new JSONObject(result);
					// A single JSON object is logged but changes nothing; only an array reply is
					// acted on.
					Log.i ("JSON_Object_CB", jObj.toString());
					
				// JSON Array
				} else if (json instanceof JSONArray) { 
					// Create JSON array
					JSONArray jArr = new JSONArray(result);
					// Each array element is handled on its own, so one reply could carry both a
					// finalize and a trade result.
					Log.i ("JSON_Array_CB", jArr.toString());
					
					// Current result page
					for(int i=0; i<jArr.length(); i++){
						// Create JSON object of result page
						JSONObject jObj = jArr.getJSONObject(i);
						
						// getString throws when a field is absent. The outer catch then ends the
						// loop, so later elements in the same array are skipped.
						String status = jObj.getString("status");
						String message = jObj.getString("message");
						String requestType = jObj.getString("requestType");
						
						// contains is used rather than equals, so a requestType holding a path or
						// URL around the script name still matches.
						if (requestType.contains("finalizeCollection.php")) {
							// matches tests the whole string against the pattern, so only an exact
							// "200" passes; "2000" or " 200" do not.
							if (status.matches("200")) {
								String c = jObj.getString("c"); 
								// This local shadows the activity's type field: it is the set id
								// returned by the server, and it decides which keys are written
								// below.
								String type = jObj.getString("type");
								String tkn = jObj.getString("tkn");
								
								// The expected token is MD5 of a fixed prefix, the returned c and
								// this device's identifier. A changed c, or a reply made for
								// another identifier, fails the comparison.
								String cmpTkn = CF.md5("<FINALIZE_RESPONSE_SALT>" + c + CF.getIdentifier(ctx));
								
								if (cmpTkn.equals(tkn)) {
									// The set's own CO key gets c, then the set's eight collected
									// flags are cleared to "0". These are the same keys updateInfo
									// reads as coll_1 to coll_8 for this type, so the set shows as
									// uncollected afterwards.
									if (type.equals("1")) {
										// Add / update CO for consoles
										sqh.addData("e460e9c92efbefcd06951f2c19d4a81e", c);
										
										// Reset collectibles of this set
										sqh.addData("8b14b2ece95f37a8ccd03221b4092ff0", "0");
										// Keys follow slot order 2 to 8, matching the read order
										// in updateInfo's console branch.
										sqh.addData("826e2f5d8a81cd558598dff49876ea86", "0");
										sqh.addData("c4df3e66ab7054b21709189a16d4f106", "0");
										sqh.addData("01a46309945e4b60ca7740b875c1ded3", "0");
										sqh.addData("210ee50ad5ac017c151f87cb3d0aa649", "0");
										sqh.addData("ad2ec76f98df51d24c94cab119c875ed", "0");
										sqh.addData("adadd33aeba47f9078496015a3dee755", "0");
										sqh.addData("f2553514f4075fdcd0652014668b652d", "0");
									} else if (type.equals("2")) {
										// Add / update CO for cars
										sqh.addData("abb6cac0b48e7492388ccd698b3651f4", c);
										
										// Reset collectibles of this set
										sqh.addData("a00c45dc07f7f9fdfc0df7c0a5c34238", "0");
										// Car set, with the same pattern: one key for c, then
										// eight collected-flag keys in slot order.
										sqh.addData("5b529cb693e59336dc2e92b9b6590cb5", "0");
										sqh.addData("0231c68f17c4b49ea55457947d019d1c", "0");
										sqh.addData("ad158b6ecd9e8f22d7846372d000428e", "0");
										sqh.addData("ad549522b0c0bb6b1937221ff7bdb95e", "0");
										sqh.addData("2ab8590c337317012a4f5694d35c3f89", "0");
										sqh.addData("cc34775d1665522ee17e846c1c1999fa", "0");
										sqh.addData("c3574a407124af2f9ae49e9c8e52754a", "0");
									} else if (type.equals("3")) {
										// Add / update CO for arcade
										sqh.addData("dfceb3d4c580649b160950255eaed645", c);
										
										// Reset collectibles of this set
										sqh.addData("0cd8884872e86a6b6ba55cd12dbe5f2c", "0");
										// Arcade set flags, in slot order 2 to 8, matching the
										// keys read in updateInfo's arcade branch.
										sqh.addData("09f8587cf2edbcc0d8022804195bfeb0", "0");
										sqh.addData("1d57841d3ec16c911353dde550b8814d", "0");
										sqh.addData("807a92ce6d44fca005246fad286ec646", "0");
										sqh.addData("77ebf4acc3f8f8b38372b0a6933f6a6e", "0");
										sqh.addData("47bef869d6d0ae51beeba11958a59575", "0");
										sqh.addData("2bd74ec4fc9f9b27c354618cbfb337af", "0");
										sqh.addData("c8b6aa6a1036923c80a1f2d0dcff5c59", "0");
									} else if (type.equals("4")) {
										// Add / update CO for coins
										sqh.addData("5acb53166135976830116fc664c295e0", c);
										
										// Reset collectibles of this set
										sqh.addData("f05eebdf9a87d4374026008c1a79e378", "0");
										// Coin set flags, in slot order 2 to 8, matching the keys
										// read in updateInfo's coin branch.
										sqh.addData("0c7d18f7a010fb8f19bd7b420712eda3", "0");
										sqh.addData("ef5d711f5bc8e6a97fa71b0e5173273e", "0");
										sqh.addData("61bfd7ef3d44134878ddb0acc08e9a0f", "0");
										sqh.addData("a4bffcc9c07f21a1fb9b6bdcce4042d7", "0");
										sqh.addData("7297f0c581a31d29f4d609430c49eca3", "0");
										sqh.addData("5449c443995cf6917e823feeec07b414", "0");
										sqh.addData("4ad734af090620dac82e9fe2daa8227f", "0");
									}
									
									// Exit
									finish();
									
									// Set reload main
									CF.setReloadMain(ctx, "1");
								} else {
									// On a token mismatch nothing is written, the activity stays
									// open and the reload flag is untouched.
									Toast.makeText(ctx, "Invalid token. Please try again.", Toast.LENGTH_LONG).show();
								}
							} else {
								// A non-200 finalize status shows the server's message text as is.
								Toast.makeText(ctx, message, Toast.LENGTH_LONG).show();
							}
						} else if (requestType.contains("tradeInCO.php")) {
							if (status.matches("200")) {
								// cotype is the item's type string, which CFCO turns into the
								// store keys for its CO count and collected flag.
								String cotype = jObj.getString("type");
								String co_value = jObj.getString("co_value");
								String collitem_value = jObj.getString("collitem_value");
								String newcash = jObj.getString("newcash");
								String tkn = jObj.getString("tkn");
								
								// This token covers identifier, cotype, co_value, collitem_value
								// and newcash in that order. Altering any one of them makes the
								// comparison fail, so nothing is written.
								String cmpTkn = CF.md5("<TRADE_RESPONSE_SALT>" + CF.getIdentifier(ctx) + cotype + co_value + collitem_value + newcash);
								
								if (cmpTkn.equals(tkn)) {
									// Set correct CO value in DB
									String datakey = CFCO.getCOKeyByCOID(cotype);
									// CFCO returns an empty key for a type it doesn't map. That
									// write is then skipped, but the cash below is still stored.
									if (!datakey.equals("")) sqh.addData(datakey, co_value);
									
									// Set correct collectible value in DB
									datakey = CFCO.getCollectibleKeyByCOID(cotype);
									// collitem_value is written under the collected-flag key,
									// which updateInfo treats as collected when its value is above
									// 0.
									if (!datakey.equals("")) sqh.addData(datakey, collitem_value);
									
									// Set new cash amount in DB
									sqh.addData("userCash", newcash);
									
									// Update info on activity
									updateInfo();
									
									// Set reload main
									CF.setReloadMain(ctx, "1");
								} else {
									// On a mismatch the store, screen and reload flag are all left
									// unchanged.
									Toast.makeText(ctx, "Invalid token. Please try again.", Toast.LENGTH_LONG).show();
								}
							} else if (status.matches("204")) {
								// For 204 the server's message is shown and nothing local changes.
								Toast.makeText(ctx, message, Toast.LENGTH_LONG).show();
							} else if (status.matches("470")) {
								// 470 carries only the item type. The local CO count is cleared so
								// that, with its flag at 0, updateInfo shows the button as "Get
								// CO".
								String cotype = jObj.getString("type");
								// An empty key again means an unmapped type; the clear below is
								// then skipped, but the reload flag and toast still happen.
								String datakey = CFCO.getCOKeyByCOID(cotype);
								
								// Set CO to 0
								if (!datakey.equals("")) sqh.addData(datakey, "0");
								
								// Set reload main
								CF.setReloadMain(ctx, "1");
								
								// The message is shown before the refresh below; both run on the
								// main thread in this order.
								Toast.makeText(ctx, message, Toast.LENGTH_LONG).show();

								// Update info on activity
								updateInfo();
							} else {
								// Any other status gets a generic toast, and nothing is written.
								Toast.makeText(ctx, "Problem occured. Please try again later.", Toast.LENGTH_LONG).show();
							}
						}
					}
				}
			} catch (Exception e) {
				// Caught here, an error also skips every remaining array element.
				Log.e("ERROR", "ERROR IN CODE: " + e.toString());
				e.printStackTrace();
			}
		}
	}

	/*
	 * Receives result from download service and calls result processing.
	 */
	private class DownloadReceiver extends ResultReceiver {
		/**
		 * The Handler passed in decides which thread onReceiveResult runs on; callers here pass
		 * one made on the main thread.
		 */
		public DownloadReceiver(Handler handler) {
			super(handler);
		}
		
	    @Override
	    protected void onReceiveResult(int resultCode, Bundle resultData) {
	        super.onReceiveResult(resultCode, resultData);
	        
	        // Only result code 8344 is handled. Other codes are ignored and leave the loading
	        // fragment showing.
	        if (resultCode == 8344) {
	        	try {
		        	// Only a delivery with progress 100 is processed; deliveries with other
		        	// progress values fall through with no effect.
		        	if (resultData.getInt("progress") == 100) {
		        		String s = resultData.getString("downloadedData"); 
		        		Log.i ("DL_RECEIVER_CB", s);
		        		// processDownloadedResult catches its own exceptions, so the dismissal
		        		// below runs after it. On a verified 200 finalize reply, finish has
		        		// already been called by then.
		        		processDownloadedResult(s);
		        		
		        		// Dismissed only after the reply is handled, so the user can't act on
		        		// stale screen data while it is applied.
		        		CF.dismissLoadingFragment(loadingFragment);
		        	}
	        	} catch (Exception e) {
	        		// A failure here, for example in reading the bundle, skips the dismissal, so
	        		// the loading fragment stays up.
	        		Log.e("ERROR", "ERROR IN CODE: " + e.toString());
	    			e.printStackTrace();
	        	}
	        }
	    }
	}
	
	/*
	 * On window focus changed.
	 */
	@Override
	public void onWindowFocusChanged (boolean hasFocus) {
		// Runs on every focus change, gained or lost, since hasFocus isn't checked. These locals
		// look up the same views the fields of the same names hold.
		ImageView ivCollage = (ImageView)findViewById(R.id.collitems_image_8v);
		ImageView ivCheck1 = (ImageView)findViewById(R.id.collitems_check1);
		ImageView ivCheck2 = (ImageView)findViewById(R.id.collitems_check2);
		ImageView ivCheck3 = (ImageView)findViewById(R.id.collitems_check3);
		ImageView ivCheck4 = (ImageView)findViewById(R.id.collitems_check4);
		ImageView ivCheck5 = (ImageView)findViewById(R.id.collitems_check5);
		ImageView ivCheck6 = (ImageView)findViewById(R.id.collitems_check6);
		ImageView ivCheck7 = (ImageView)findViewById(R.id.collitems_check7);
		ImageView ivCheck8 = (ImageView)findViewById(R.id.collitems_check8);
		
		// Image width / height
		int width = ivCollage.getWidth();
		// Measured sizes are zero before layout, which is why positioning waits for focus rather
		// than happening in onCreate.
		int height = ivCollage.getHeight();
		
		// Integer division happens before conversion to float: a 1282-pixel-wide collage gives an
		// imageWidth of 320, not 320.5.
		float imageWidth = width / 4;
		float imageHeight = height / 2;
		
		// Align X axis for check images
		ivCheck1.setX(imageWidth - 40);
		// The collage is split into four columns and two rows, and each mark sits 40 pixels left
		// of and above its cell's bottom-right corner. For a 1280x400 collage, cells are 320x200,
		// so mark 2 lands at x 600 and mark 8 at x 1240.
		ivCheck2.setX(imageWidth * 2 - 40);
		ivCheck3.setX(imageWidth * 3 - 40);
		ivCheck4.setX(imageWidth * 4 - 40);
		ivCheck5.setX(imageWidth - 40);
		ivCheck6.setX(imageWidth * 2 - 40);
		ivCheck7.setX(imageWidth * 3 - 40);
		ivCheck8.setX(imageWidth * 4 - 40);
		
		// Align Y axis for check images
		ivCheck1.setY(imageHeight - 40);
		// The top row uses one cell height and the bottom row two. For a height of 400, marks 1 to
		// 4 get y 160 and marks 5 to 8 get y 360.
		ivCheck2.setY(imageHeight - 40);
		ivCheck3.setY(imageHeight - 40);
		ivCheck4.setY(imageHeight - 40);
		ivCheck5.setY(imageHeight * 2 - 40);
		ivCheck6.setY(imageHeight * 2 - 40);
		ivCheck7.setY(imageHeight * 2 - 40);
		ivCheck8.setY(imageHeight * 2 - 40);
		
		// Set before updateInfo, so this call and every later one show the marks of collected
		// items.
		onWindowFocusChangedHasRun = true;
		
		// Update info
		updateInfo();
	}
	
	/*
	 * Update info.
	 */
	public void updateInfo() {
		try {
			// The status row shows current cash with thousand separators; it is refreshed on every
			// call, including after a purchase stores new cash.
			TextView tvStatusRow = (TextView)findViewById(R.id.collitems_textview_statusrow);
			tvStatusRow.setText("Available cash: " + CFFormat.formatNumberWithThousandSeparator(CF.getCurrentCash(sqh)));
			
			// Image views and text views
			ImageView ivCollage = (ImageView)findViewById(R.id.collitems_image_8v);
			// Views are looked up on each call. A missing id throws, which lands in the catch at
			// the end and shows a toast.
			TextView butt1 = (TextView)findViewById(R.id.collitems_button_1);
			TextView butt2 = (TextView)findViewById(R.id.collitems_button_2);
			TextView butt3 = (TextView)findViewById(R.id.collitems_button_3);
			TextView butt4 = (TextView)findViewById(R.id.collitems_button_4);
			TextView butt5 = (TextView)findViewById(R.id.collitems_button_5);
			TextView butt6 = (TextView)findViewById(R.id.collitems_button_6);
			TextView butt7 = (TextView)findViewById(R.id.collitems_button_7);
			TextView butt8 = (TextView)findViewById(R.id.collitems_button_8);
			TextView buttFinalize = (TextView)findViewById(R.id.collitems_button_complete);
			
			// The eight item image slots; each set branch gives them its own drawable in slot
			// order.
			ImageView iv1 = (ImageView)findViewById(R.id.collitems_image_1);
			ImageView iv2 = (ImageView)findViewById(R.id.collitems_image_2);
			ImageView iv3 = (ImageView)findViewById(R.id.collitems_image_3);
			ImageView iv4 = (ImageView)findViewById(R.id.collitems_image_4);
			ImageView iv5 = (ImageView)findViewById(R.id.collitems_image_5);
			ImageView iv6 = (ImageView)findViewById(R.id.collitems_image_6);
			ImageView iv7 = (ImageView)findViewById(R.id.collitems_image_7);
			ImageView iv8 = (ImageView)findViewById(R.id.collitems_image_8);
			
			// Headers and info texts keep whatever the layout holds when type matches no branch.
			TextView tvHeader1 = (TextView)findViewById(R.id.collitem_textview_header_1);
			TextView tvHeader2 = (TextView)findViewById(R.id.collitem_textview_header_2);
			TextView tvHeader3 = (TextView)findViewById(R.id.collitem_textview_header_3);
			TextView tvHeader4 = (TextView)findViewById(R.id.collitem_textview_header_4);
			TextView tvHeader5 = (TextView)findViewById(R.id.collitem_textview_header_5);
			TextView tvHeader6 = (TextView)findViewById(R.id.collitem_textview_header_6);
			TextView tvHeader7 = (TextView)findViewById(R.id.collitem_textview_header_7);
			TextView tvHeader8 = (TextView)findViewById(R.id.collitem_textview_header_8);
			
			// Per-slot description lines, filled with fixed text by each set branch.
			TextView tvInfo1 = (TextView)findViewById(R.id.collitems_textview_infotext_1);
			TextView tvInfo2 = (TextView)findViewById(R.id.collitems_textview_infotext_2);
			TextView tvInfo3 = (TextView)findViewById(R.id.collitems_textview_infotext_3);
			TextView tvInfo4 = (TextView)findViewById(R.id.collitems_textview_infotext_4);
			TextView tvInfo5 = (TextView)findViewById(R.id.collitems_textview_infotext_5);
			TextView tvInfo6 = (TextView)findViewById(R.id.collitems_textview_infotext_6);
			TextView tvInfo7 = (TextView)findViewById(R.id.collitems_textview_infotext_7);
			TextView tvInfo8 = (TextView)findViewById(R.id.collitems_textview_infotext_8);
			
			// Bottom lines show each slot's CO count and price.
			TextView tvBottom1 = (TextView)findViewById(R.id.collitems_textview_bottomtext_1);
			TextView tvBottom2 = (TextView)findViewById(R.id.collitems_textview_bottomtext_2);
			TextView tvBottom3 = (TextView)findViewById(R.id.collitems_textview_bottomtext_3);
			TextView tvBottom4 = (TextView)findViewById(R.id.collitems_textview_bottomtext_4);
			TextView tvBottom5 = (TextView)findViewById(R.id.collitems_textview_bottomtext_5);
			TextView tvBottom6 = (TextView)findViewById(R.id.collitems_textview_bottomtext_6);
			TextView tvBottom7 = (TextView)findViewById(R.id.collitems_textview_bottomtext_7);
			TextView tvBottom8 = (TextView)findViewById(R.id.collitems_textview_bottomtext_8);
			
			// These defaults stay false for an unknown type. Every button then ends in the "Get
			// CO" state and the complete button is hidden.
			boolean canBuy1 = false;
			boolean canBuy2 = false;
			boolean canBuy3 = false;
			boolean canBuy4 = false;
			boolean canBuy5 = false;
			boolean canBuy6 = false;
			boolean canBuy7 = false;
			boolean canBuy8 = false;
			
			// Collected state per slot. fixButton checks it before canBuy.
			boolean isCollected1 = false;
			boolean isCollected2 = false;
			boolean isCollected3 = false;
			boolean isCollected4 = false;
			boolean isCollected5 = false;
			boolean isCollected6 = false;
			boolean isCollected7 = false;
			boolean isCollected8 = false;
			
			// Stays false unless a set branch finds all eight flags above 0.
			boolean allCollected = false;
			
			// Depending on type, set correct data, update held collectibles
			if (type.equals("1")) {
				// Graphics
				ivCollage.setImageResource(map.get("consoles"));
				// Console set. The collage and images come first, then texts, then values read
				// from the store.
				iv1.setBackgroundResource(R.drawable.gfx_console_320_vectrex2);
				iv2.setBackgroundResource(R.drawable.gfx_console_320_nes);
				iv3.setBackgroundResource(R.drawable.gfx_console_320_dreamcast);
				iv4.setBackgroundResource(R.drawable.gfx_console_320_segasaturn);
				iv5.setBackgroundResource(R.drawable.gfx_console_320_neogeo);
				iv6.setBackgroundResource(R.drawable.gfx_console_320_amigacd32);
				iv7.setBackgroundResource(R.drawable.gfx_console_320_pong);
				iv8.setBackgroundResource(R.drawable.gfx_console_320_atari2600);
				
				// Headers
				tvHeader1.setText("Vectrex");
				// Header order must match the button-to-constant order in onItemClick, or a click
				// would buy a different item than the one labeled.
				tvHeader2.setText("NES");
				tvHeader3.setText("Sega Dreamcast");
				tvHeader4.setText("Sega Saturn");
				tvHeader5.setText("Neo-Geo");
				tvHeader6.setText("Amiga CD32");
				tvHeader7.setText("Pong");
				tvHeader8.setText("Atari 2600");
				
				// Info text
				tvInfo1.setText("Vector display-based video game console released 1982.");
				// Fixed descriptive text, one line per slot.
				tvInfo2.setText("8-bit video game console developed and manufactured by Nintendo.");
				tvInfo3.setText("Sega's last home console. A powerful console with 688 official games.");
				tvInfo4.setText("Fifth-generation console from Sega. Praised for its unique game library.");
				tvInfo5.setText("Neo Geo home console by SNK. Neo Geo is known by arcade gamers as MVS.");
				tvInfo6.setText("More or less the console version of the Amiga 1200 home computer.");
				tvInfo7.setText("Home console version of one of the earliest arcade video games ever.");
				tvInfo8.setText("Well-known console by Atari, popularizing ROM cartridges for games.");
				
				// CO's held
				int co_1 = CF.getKeyValueAsInt(sqh, "0af01c495112f160a25355f1c08877a8");
				// CO counts per slot, read as ints from the store by key, in the same slot order
				// as the headers and images.
				int co_2 = CF.getKeyValueAsInt(sqh, "ea11784e4601e754931472f24733ccd7");
				int co_3 = CF.getKeyValueAsInt(sqh, "65511bd88bfdea57a968840ec676c257");
				int co_4 = CF.getKeyValueAsInt(sqh, "470fc43f7c4cc7e9786497342ad928cd");
				int co_5 = CF.getKeyValueAsInt(sqh, "dd8ac8fa2991770dc3fb03ba127b1768");
				int co_6 = CF.getKeyValueAsInt(sqh, "300642769614ddb47839f3abad26dd4c");
				int co_7 = CF.getKeyValueAsInt(sqh, "4b7893feccf13b5e00dc9c8372905ced");
				int co_8 = CF.getKeyValueAsInt(sqh, "905312d9e79a414861d5d6f0a75b4e22");
				
				// For a CO count of 3, this gives "CO's: 3, Price: " followed by the enum's
				// formatted price.
				tvBottom1.setText("CO's: " + String.valueOf(co_1) + ", Price: " + EnumCollectible.CONSOLE_VECTREX_1.priceAsFormattedString());
				tvBottom2.setText("CO's: " + String.valueOf(co_2) + ", Price: " + EnumCollectible.CONSOLE_NES_2.priceAsFormattedString());
				tvBottom3.setText("CO's: " + String.valueOf(co_3) + ", Price: " + EnumCollectible.CONSOLE_DREAMCAST_3.priceAsFormattedString());
				tvBottom4.setText("CO's: " + String.valueOf(co_4) + ", Price: " + EnumCollectible.CONSOLE_SEGASATURN_4.priceAsFormattedString());
				tvBottom5.setText("CO's: " + String.valueOf(co_5) + ", Price: " + EnumCollectible.CONSOLE_NEOGEO_5.priceAsFormattedString());
				tvBottom6.setText("CO's: " + String.valueOf(co_6) + ", Price: " + EnumCollectible.CONSOLE_AMIGACD32_6.priceAsFormattedString());
				tvBottom7.setText("CO's: " + String.valueOf(co_7) + ", Price: " + EnumCollectible.CONSOLE_PONG_7.priceAsFormattedString());
				tvBottom8.setText("CO's: " + String.valueOf(co_8) + ", Price: " + EnumCollectible.CONSOLE_ATARI2600_8.priceAsFormattedString());
				
				// Is Collectible collected
				int coll_1 = CF.getKeyValueAsInt(sqh, "8b14b2ece95f37a8ccd03221b4092ff0");
				// Collected flags per slot; any value above 0 counts as collected. A verified
				// finalize reply resets these same keys to "0".
				int coll_2 = CF.getKeyValueAsInt(sqh, "826e2f5d8a81cd558598dff49876ea86");
				int coll_3 = CF.getKeyValueAsInt(sqh, "c4df3e66ab7054b21709189a16d4f106");
				int coll_4 = CF.getKeyValueAsInt(sqh, "01a46309945e4b60ca7740b875c1ded3");
				int coll_5 = CF.getKeyValueAsInt(sqh, "210ee50ad5ac017c151f87cb3d0aa649");
				int coll_6 = CF.getKeyValueAsInt(sqh, "ad2ec76f98df51d24c94cab119c875ed");
				int coll_7 = CF.getKeyValueAsInt(sqh, "adadd33aeba47f9078496015a3dee755");
				int coll_8 = CF.getKeyValueAsInt(sqh, "f2553514f4075fdcd0652014668b652d");
				
				// Set if can buy
				if (co_1 > 0 && coll_1 == 0) canBuy1 = true; else canBuy1 = false;
				// A slot is buyable only with at least one CO and not yet collected: co 2 with
				// coll 0 gives true, while co 0, or coll 1, gives false.
				if (co_2 > 0 && coll_2 == 0) canBuy2 = true; else canBuy2 = false;
				if (co_3 > 0 && coll_3 == 0) canBuy3 = true; else canBuy3 = false;
				if (co_4 > 0 && coll_4 == 0) canBuy4 = true; else canBuy4 = false;
				if (co_5 > 0 && coll_5 == 0) canBuy5 = true; else canBuy5 = false;
				if (co_6 > 0 && coll_6 == 0) canBuy6 = true; else canBuy6 = false;
				if (co_7 > 0 && coll_7 == 0) canBuy7 = true; else canBuy7 = false;
				if (co_8 > 0 && coll_8 == 0) canBuy8 = true; else canBuy8 = false;
				
				// Set if collected
				if (coll_1 > 0) isCollected1 = true; else isCollected1 = false;
				// A slot with coll 1 gives true here and then shows "Own it", whatever canBuy
				// says.
				if (coll_2 > 0) isCollected2 = true; else isCollected2 = false;
				if (coll_3 > 0) isCollected3 = true; else isCollected3 = false;
				if (coll_4 > 0) isCollected4 = true; else isCollected4 = false;
				if (coll_5 > 0) isCollected5 = true; else isCollected5 = false;
				if (coll_6 > 0) isCollected6 = true; else isCollected6 = false;
				if (coll_7 > 0) isCollected7 = true; else isCollected7 = false;
				if (coll_8 > 0) isCollected8 = true; else isCollected8 = false;
				
				// Is All Collected
				if (isCollected1 && isCollected2 && isCollected3 && isCollected4 && isCollected5 && isCollected6 && isCollected7 && isCollected8) {
					// The complete button needs all eight slots collected; one missing slot keeps
					// it hidden.
					allCollected = true;
				} else {
					allCollected = false;
				}
				
				// Skipped before the first focus change, so the marks stay hidden while they are
				// still unpositioned.
				if (onWindowFocusChangedHasRun) {
					ivCheck1.setVisibility(coll_1 > 0 ? View.VISIBLE : View.GONE);
					ivCheck2.setVisibility(coll_2 > 0 ? View.VISIBLE : View.GONE);
					ivCheck3.setVisibility(coll_3 > 0 ? View.VISIBLE : View.GONE);
					ivCheck4.setVisibility(coll_4 > 0 ? View.VISIBLE : View.GONE);
					ivCheck5.setVisibility(coll_5 > 0 ? View.VISIBLE : View.GONE);
					ivCheck6.setVisibility(coll_6 > 0 ? View.VISIBLE : View.GONE);
					ivCheck7.setVisibility(coll_7 > 0 ? View.VISIBLE : View.GONE);
					ivCheck8.setVisibility(coll_8 > 0 ? View.VISIBLE : View.GONE);
				}
			} else if (type.equals("2")) {
				// Graphics
				ivCollage.setImageResource(map.get("cars"));
				// Car set. It follows the console branch's steps with its own drawables, texts and
				// store keys.
				iv1.setBackgroundResource(R.drawable.gfx_cars_320_shelby);
				iv2.setBackgroundResource(R.drawable.gfx_cars_320_ferrari365);
				iv3.setBackgroundResource(R.drawable.gfx_cars_320_dodgecharger);
				iv4.setBackgroundResource(R.drawable.gfx_cars_320_delorean);
				iv5.setBackgroundResource(R.drawable.gfx_cars_320_chevelle);
				iv6.setBackgroundResource(R.drawable.gfx_cars_320_p1800);
				iv7.setBackgroundResource(R.drawable.gfx_cars_320_transam);
				iv8.setBackgroundResource(R.drawable.gfx_cars_320_beetle);
				
				// Headers
				tvHeader1.setText("1982 Ford Mustang Shelby GT500");
				tvHeader2.setText("1972 Ferrari 365 GTS/4");
				tvHeader3.setText("1967 Dodge Charger");
				tvHeader4.setText("1969 DeLorean DMC 12");
				tvHeader5.setText("1970 Chevrolet Chevelle SS");
				tvHeader6.setText("1962 Volvo P1800");
				tvHeader7.setText("1981 Pontiac Firebird Trans Am");
				tvHeader8.setText("1963 Volkswagen Beetle");
				
				// Info text
				tvInfo1.setText("Expensive Mustang made famous in the movie Gone in 60 Seconds. (2000)");
				tvInfo2.setText("Driven by Sonny Crockett in the classic crime TV-series Miami Vice. (1984-1989)");
				tvInfo3.setText("In The Dukes of Hazzard the Duke Boys race around in their 1969 Dodge Charger. (1979-1985)");
				tvInfo4.setText("The DeLorean was used in Back to the Future as base for the time machine. (1985)");
				tvInfo5.setText("Big block 454 driven by Wooderson in the movie Dazed and Confused. (1993)");
				tvInfo6.setText("A Volvo P1800 with the license plate ST1 is driven by Simon Templar in The Saint. (1962-1969)");
				tvInfo7.setText("In Knight Rider you can see a modified Trans Am controlled by the AI computer KITT. (1982-1986)");
				tvInfo8.setText("Number 53. An anthropomorphic Volkswagen Beetle known from the Herbie movies. (1969-2005)");
				
				// CO's held
				int co_1 = CF.getKeyValueAsInt(sqh, "ae23528f1a827fb8899b667764a5c246");
				// Car CO keys for slots 2 to 8, in the same order as the car headers.
				int co_2 = CF.getKeyValueAsInt(sqh, "355beb946b265737a107506510cdf7b6");
				int co_3 = CF.getKeyValueAsInt(sqh, "3958ef1659ddc9ee11fb19345a58cab6");
				int co_4 = CF.getKeyValueAsInt(sqh, "190baa5aac5d4cd67c9ae4693d5db3e3");
				int co_5 = CF.getKeyValueAsInt(sqh, "7e34da49218189823d8f1b1f10c8f76e");
				int co_6 = CF.getKeyValueAsInt(sqh, "420f427c015eeb1a3920d8694ca946e4");
				int co_7 = CF.getKeyValueAsInt(sqh, "f13bedea3f91877e3406aab394386cd5");
				int co_8 = CF.getKeyValueAsInt(sqh, "860b11b2615d072e321bd29310885926");
				
				// The price in each bottom line comes from the car enum constant for that slot.
				tvBottom1.setText("CO's: " + String.valueOf(co_1) + ", Price: " + EnumCollectible.CAR_SHELBY_11.priceAsFormattedString());
				tvBottom2.setText("CO's: " + String.valueOf(co_2) + ", Price: " + EnumCollectible.CAR_FERRARI_12.priceAsFormattedString());
				tvBottom3.setText("CO's: " + String.valueOf(co_3) + ", Price: " + EnumCollectible.CAR_CHARGER_13.priceAsFormattedString());
				tvBottom4.setText("CO's: " + String.valueOf(co_4) + ", Price: " + EnumCollectible.CAR_DELOREAN_14.priceAsFormattedString());
				tvBottom5.setText("CO's: " + String.valueOf(co_5) + ", Price: " + EnumCollectible.CAR_CHEVELLE_15.priceAsFormattedString());
				tvBottom6.setText("CO's: " + String.valueOf(co_6) + ", Price: " + EnumCollectible.CAR_P1800_16.priceAsFormattedString());
				tvBottom7.setText("CO's: " + String.valueOf(co_7) + ", Price: " + EnumCollectible.CAR_TRANSAM_17.priceAsFormattedString());
				tvBottom8.setText("CO's: " + String.valueOf(co_8) + ", Price: " + EnumCollectible.CAR_BEETLE_18.priceAsFormattedString());
				
				// Is Collectible collected
				int coll_1 = CF.getKeyValueAsInt(sqh, "a00c45dc07f7f9fdfc0df7c0a5c34238");
				// These car flag keys are the ones the finalize reply clears for type "2".
				int coll_2 = CF.getKeyValueAsInt(sqh, "5b529cb693e59336dc2e92b9b6590cb5");
				int coll_3 = CF.getKeyValueAsInt(sqh, "0231c68f17c4b49ea55457947d019d1c");
				int coll_4 = CF.getKeyValueAsInt(sqh, "ad158b6ecd9e8f22d7846372d000428e");
				int coll_5 = CF.getKeyValueAsInt(sqh, "ad549522b0c0bb6b1937221ff7bdb95e");
				int coll_6 = CF.getKeyValueAsInt(sqh, "2ab8590c337317012a4f5694d35c3f89");
				int coll_7 = CF.getKeyValueAsInt(sqh, "cc34775d1665522ee17e846c1c1999fa");
				int coll_8 = CF.getKeyValueAsInt(sqh, "c3574a407124af2f9ae49e9c8e52754a");
				
				// Set if can buy
				if (co_1 > 0 && coll_1 == 0) canBuy1 = true; else canBuy1 = false;
				// The same buyable rule: at least one CO and not yet collected.
				if (co_2 > 0 && coll_2 == 0) canBuy2 = true; else canBuy2 = false;
				if (co_3 > 0 && coll_3 == 0) canBuy3 = true; else canBuy3 = false;
				if (co_4 > 0 && coll_4 == 0) canBuy4 = true; else canBuy4 = false;
				if (co_5 > 0 && coll_5 == 0) canBuy5 = true; else canBuy5 = false;
				if (co_6 > 0 && coll_6 == 0) canBuy6 = true; else canBuy6 = false;
				if (co_7 > 0 && coll_7 == 0) canBuy7 = true; else canBuy7 = false;
				if (co_8 > 0 && coll_8 == 0) canBuy8 = true; else canBuy8 = false;
				
				// Set if collected
				if (coll_1 > 0) isCollected1 = true; else isCollected1 = false;
				// Any flag value above 0 counts as collected.
				if (coll_2 > 0) isCollected2 = true; else isCollected2 = false;
				if (coll_3 > 0) isCollected3 = true; else isCollected3 = false;
				if (coll_4 > 0) isCollected4 = true; else isCollected4 = false;
				if (coll_5 > 0) isCollected5 = true; else isCollected5 = false;
				if (coll_6 > 0) isCollected6 = true; else isCollected6 = false;
				if (coll_7 > 0) isCollected7 = true; else isCollected7 = false;
				if (coll_8 > 0) isCollected8 = true; else isCollected8 = false;

				// Is All Collected
				if (isCollected1 && isCollected2 && isCollected3 && isCollected4 && isCollected5 && isCollected6 && isCollected7 && isCollected8) {
					// True only if all eight car flags are above 0.
					allCollected = true;
				} else {
					allCollected = false;
				}
				
				// Marks are shown only after positioning, as in the other set branches.
				if (onWindowFocusChangedHasRun) {
					ivCheck1.setVisibility(coll_1 > 0 ? View.VISIBLE : View.GONE);
					ivCheck2.setVisibility(coll_2 > 0 ? View.VISIBLE : View.GONE);
					ivCheck3.setVisibility(coll_3 > 0 ? View.VISIBLE : View.GONE);
					ivCheck4.setVisibility(coll_4 > 0 ? View.VISIBLE : View.GONE);
					ivCheck5.setVisibility(coll_5 > 0 ? View.VISIBLE : View.GONE);
					ivCheck6.setVisibility(coll_6 > 0 ? View.VISIBLE : View.GONE);
					ivCheck7.setVisibility(coll_7 > 0 ? View.VISIBLE : View.GONE);
					ivCheck8.setVisibility(coll_8 > 0 ? View.VISIBLE : View.GONE);
				}
			} else if (type.equals("3")) {
				// Graphics
				ivCollage.setImageResource(map.get("arcade"));
				// Arcade set, with the same step order as the console branch.
				iv1.setBackgroundResource(R.drawable.gfx_arcade_320_asteroids);
				iv2.setBackgroundResource(R.drawable.gfx_arcade_320_joust2);
				iv3.setBackgroundResource(R.drawable.gfx_arcade_320_centipede);
				iv4.setBackgroundResource(R.drawable.gfx_arcade_320_spaceinv2);
				iv5.setBackgroundResource(R.drawable.gfx_arcade_320_defender);
				iv6.setBackgroundResource(R.drawable.gfx_arcade_320_donkeykong);
				iv7.setBackgroundResource(R.drawable.gfx_arcade_320_pacman);
				iv8.setBackgroundResource(R.drawable.gfx_arcade_320_galaga);
				
				// Headers
				tvHeader1.setText("Asteroids");
				tvHeader2.setText("Joust");
				tvHeader3.setText("Centipede");
				tvHeader4.setText("Space Invaders");
				tvHeader5.setText("Defender");
				tvHeader6.setText("Donkey Kong");
				tvHeader7.setText("Pac-Man");
				tvHeader8.setText("Galaga");
				
				// Info text
				tvInfo1.setText("Shoot and destroy asteroids and saucers. Atari 1979.");
				tvInfo2.setText("Defeat groups of enemy knights riding buzzards. Williams  1982.");
				tvInfo3.setText("Defend against centipedes, spiders, scorpions and fleas. Atari 1981.");
				tvInfo4.setText("Defeat waves of aliens with a laser cannon. Taito 1978.");
				tvInfo5.setText("Protect astronauts from waves of invading aliens. Williams 1980.");
				tvInfo6.setText("Rescue a damsel in distress. Early platform game by Nintendo 1981.");
				tvInfo7.setText("Control Pac-Man through a maze, eating pac-dots and fruit. Namco 1980.");
				tvInfo8.setText("Destroy swarms of insect-like enemies with your starfighter. Namco 1981.");
				
				// CO's held
				int co_1 = CF.getKeyValueAsInt(sqh, "79636aba11737a9a5e0a503f3c7661c4");
				// Arcade CO keys for slots 2 to 8.
				int co_2 = CF.getKeyValueAsInt(sqh, "38f8874716411510f56a783896bbc14d");
				int co_3 = CF.getKeyValueAsInt(sqh, "70e62e234fe508ee26e5c8ea0fb0cb58");
				int co_4 = CF.getKeyValueAsInt(sqh, "08eb116cf3af4b10c87b607d9a72e84e");
				int co_5 = CF.getKeyValueAsInt(sqh, "961373df27f49f6b2ca1fbe5086288b3");
				int co_6 = CF.getKeyValueAsInt(sqh, "644072854a99eeb43bcc627e9f0c2c2d");
				int co_7 = CF.getKeyValueAsInt(sqh, "6e62f37f6648c2d0981566777855bc35");
				int co_8 = CF.getKeyValueAsInt(sqh, "d4c245a2cf56bcbf63ecea751ccea0c7");
							
				// Prices come from the arcade enum constants, in slot order.
				tvBottom1.setText("CO's: " + String.valueOf(co_1) + ", Price: " + EnumCollectible.ARCADE_ASTEROIDS_21.priceAsFormattedString());
				tvBottom2.setText("CO's: " + String.valueOf(co_2) + ", Price: " + EnumCollectible.ARCADE_JOUST_22.priceAsFormattedString());
				tvBottom3.setText("CO's: " + String.valueOf(co_3) + ", Price: " + EnumCollectible.ARCADE_CENTIPEDE_23.priceAsFormattedString());
				tvBottom4.setText("CO's: " + String.valueOf(co_4) + ", Price: " + EnumCollectible.ARCADE_SPACEINVADERS_24.priceAsFormattedString());
				tvBottom5.setText("CO's: " + String.valueOf(co_5) + ", Price: " + EnumCollectible.ARCADE_DEFENDER_25.priceAsFormattedString());
				tvBottom6.setText("CO's: " + String.valueOf(co_6) + ", Price: " + EnumCollectible.ARCADE_DONKEYKONG_26.priceAsFormattedString());
				tvBottom7.setText("CO's: " + String.valueOf(co_7) + ", Price: " + EnumCollectible.ARCADE_PACMAN_27.priceAsFormattedString());
				tvBottom8.setText("CO's: " + String.valueOf(co_8) + ", Price: " + EnumCollectible.ARCADE_GALAGA_28.priceAsFormattedString());
				
				// Is Collectible collected
				int coll_1 = CF.getKeyValueAsInt(sqh, "0cd8884872e86a6b6ba55cd12dbe5f2c");
				// These arcade flag keys are the ones the finalize reply clears for type "3".
				int coll_2 = CF.getKeyValueAsInt(sqh, "09f8587cf2edbcc0d8022804195bfeb0");
				int coll_3 = CF.getKeyValueAsInt(sqh, "1d57841d3ec16c911353dde550b8814d");
				int coll_4 = CF.getKeyValueAsInt(sqh, "807a92ce6d44fca005246fad286ec646");
				int coll_5 = CF.getKeyValueAsInt(sqh, "77ebf4acc3f8f8b38372b0a6933f6a6e");
				int coll_6 = CF.getKeyValueAsInt(sqh, "47bef869d6d0ae51beeba11958a59575");
				int coll_7 = CF.getKeyValueAsInt(sqh, "2bd74ec4fc9f9b27c354618cbfb337af");
				int coll_8 = CF.getKeyValueAsInt(sqh, "c8b6aa6a1036923c80a1f2d0dcff5c59");
				
				// Set if can buy
				if (co_1 > 0 && coll_1 == 0) canBuy1 = true; else canBuy1 = false;
				// Buyable when co is above 0 and coll equals 0.
				if (co_2 > 0 && coll_2 == 0) canBuy2 = true; else canBuy2 = false;
				if (co_3 > 0 && coll_3 == 0) canBuy3 = true; else canBuy3 = false;
				if (co_4 > 0 && coll_4 == 0) canBuy4 = true; else canBuy4 = false;
				if (co_5 > 0 && coll_5 == 0) canBuy5 = true; else canBuy5 = false;
				if (co_6 > 0 && coll_6 == 0) canBuy6 = true; else canBuy6 = false;
				if (co_7 > 0 && coll_7 == 0) canBuy7 = true; else canBuy7 = false;
				if (co_8 > 0 && coll_8 == 0) canBuy8 = true; else canBuy8 = false;
				
				// Set if collected
				if (coll_1 > 0) isCollected1 = true; else isCollected1 = false;
				// Any flag value above 0 counts as collected.
				if (coll_2 > 0) isCollected2 = true; else isCollected2 = false;
				if (coll_3 > 0) isCollected3 = true; else isCollected3 = false;
				if (coll_4 > 0) isCollected4 = true; else isCollected4 = false;
				if (coll_5 > 0) isCollected5 = true; else isCollected5 = false;
				if (coll_6 > 0) isCollected6 = true; else isCollected6 = false;
				if (coll_7 > 0) isCollected7 = true; else isCollected7 = false;
				if (coll_8 > 0) isCollected8 = true; else isCollected8 = false;

				// Is All Collected
				if (isCollected1 && isCollected2 && isCollected3 && isCollected4 && isCollected5 && isCollected6 && isCollected7 && isCollected8) {
					// True only if all eight arcade flags are above 0.
					allCollected = true;
				} else {
					allCollected = false;
				}
				
				// Marks are shown only after onWindowFocusChanged has positioned them.
				if (onWindowFocusChangedHasRun) {
					ivCheck1.setVisibility(coll_1 > 0 ? View.VISIBLE : View.GONE);
					ivCheck2.setVisibility(coll_2 > 0 ? View.VISIBLE : View.GONE);
					ivCheck3.setVisibility(coll_3 > 0 ? View.VISIBLE : View.GONE);
					ivCheck4.setVisibility(coll_4 > 0 ? View.VISIBLE : View.GONE);
					ivCheck5.setVisibility(coll_5 > 0 ? View.VISIBLE : View.GONE);
					ivCheck6.setVisibility(coll_6 > 0 ? View.VISIBLE : View.GONE);
					ivCheck7.setVisibility(coll_7 > 0 ? View.VISIBLE : View.GONE);
					ivCheck8.setVisibility(coll_8 > 0 ? View.VISIBLE : View.GONE);
				}
			} else if (type.equals("4")) {
				// Graphics
				ivCollage.setImageResource(map.get("coins"));
				// Coin set, with the same step order; only its headers are built differently.
				iv1.setBackgroundResource(R.drawable.gfx_coin_320_1849doubleeagle);
				iv2.setBackgroundResource(R.drawable.gfx_coin_320_1877halfunion);
				iv3.setBackgroundResource(R.drawable.gfx_coin_320_1907saintgaudens);
				iv4.setBackgroundResource(R.drawable.gfx_coin_320_1794silverdollar);
				iv5.setBackgroundResource(R.drawable.gfx_coin_320_1933doubleeagle);
				iv6.setBackgroundResource(R.drawable.gfx_coin_320_1804silverdollar);
				iv7.setBackgroundResource(R.drawable.gfx_coin_320_1822halfeagle);
				iv8.setBackgroundResource(R.drawable.gfx_coin_320_1913libertyhead);
				
				// Headers
				tvHeader1.setText(EnumCollectible.COIN_1849DOUBLEEAGLE_31.toDescription());
				// Coin headers come from the enum's toDescription rather than from string
				// literals.
				tvHeader2.setText(EnumCollectible.COIN_1877HALFUNION_32.toDescription());
				tvHeader3.setText(EnumCollectible.COIN_1907SAINTGAUDENS_33.toDescription());
				tvHeader4.setText(EnumCollectible.COIN_1794SILVERDOLLAR_34.toDescription());
				tvHeader5.setText(EnumCollectible.COIN_1933DOUBLEEAGLE_35.toDescription());
				tvHeader6.setText(EnumCollectible.COIN_1804SILVERDOLLAR_36.toDescription());
				tvHeader7.setText(EnumCollectible.COIN_1822HALFEAGLE_37.toDescription());
				tvHeader8.setText(EnumCollectible.COIN_1913LIBERTYHEAD_38.toDescription());
				
				// Info text
				tvInfo1.setText("Created in 1849 during the start of the California gold rush.");
				tvInfo2.setText("A gold pattern coin released in denominations of $50.");
				tvInfo3.setText("The 1907 double thick extremely high relief Saint Gaudens was released in $20 denominations.");
				tvInfo4.setText("Believed to be the first silver dollar struck by the United States Mint. It is also known as the Flowing Hair dollar.");
				tvInfo5.setText("Discontinued before they were circulated. A rare few survived being melted.");
				tvInfo6.setText("One of these silver dollars was given to the Sultan of Muscat in 1836 as a diplomatic gift.");
				tvInfo7.setText("Around 17,796 pieces of this gold coin were struck. Very few are known to exist today.");
				tvInfo8.setText("Reports have it that it was minted without the authorization and approval of the United States Mint.");
				
				// CO's held
				int co_1 = CF.getKeyValueAsInt(sqh, "51f1954f1419f6e639f28745b19cabdd");
				// Coin CO keys for slots 2 to 8.
				int co_2 = CF.getKeyValueAsInt(sqh, "95bfe272b2958d6e8a2a7625aa3f712d");
				int co_3 = CF.getKeyValueAsInt(sqh, "b684c40fb6f43fafa13e47cb618094d7");
				int co_4 = CF.getKeyValueAsInt(sqh, "59bbd42a0ce45ea0b7c856b8d6b47784");
				int co_5 = CF.getKeyValueAsInt(sqh, "dd99ed35fb29bfdbbef55a83eb273810");
				int co_6 = CF.getKeyValueAsInt(sqh, "efea3b4bf5ae76f9142cb81b89ab7328");
				int co_7 = CF.getKeyValueAsInt(sqh, "ffeb9737b1b970e84c7369f5da6dcc7e");
				int co_8 = CF.getKeyValueAsInt(sqh, "f780be26604941a7f65a0ea2239584f7");
				
				// Prices come from the coin enum constants, in slot order.
				tvBottom1.setText("CO's: " + String.valueOf(co_1) + ", Price: " + EnumCollectible.COIN_1849DOUBLEEAGLE_31.priceAsFormattedString());
				tvBottom2.setText("CO's: " + String.valueOf(co_2) + ", Price: " + EnumCollectible.COIN_1877HALFUNION_32.priceAsFormattedString());
				tvBottom3.setText("CO's: " + String.valueOf(co_3) + ", Price: " + EnumCollectible.COIN_1907SAINTGAUDENS_33.priceAsFormattedString());
				tvBottom4.setText("CO's: " + String.valueOf(co_4) + ", Price: " + EnumCollectible.COIN_1794SILVERDOLLAR_34.priceAsFormattedString());
				tvBottom5.setText("CO's: " + String.valueOf(co_5) + ", Price: " + EnumCollectible.COIN_1933DOUBLEEAGLE_35.priceAsFormattedString());
				tvBottom6.setText("CO's: " + String.valueOf(co_6) + ", Price: " + EnumCollectible.COIN_1804SILVERDOLLAR_36.priceAsFormattedString());
				tvBottom7.setText("CO's: " + String.valueOf(co_7) + ", Price: " + EnumCollectible.COIN_1822HALFEAGLE_37.priceAsFormattedString());
				tvBottom8.setText("CO's: " + String.valueOf(co_8) + ", Price: " + EnumCollectible.COIN_1913LIBERTYHEAD_38.priceAsFormattedString());
				
				// Is Collectible collected
				int coll_1 = CF.getKeyValueAsInt(sqh, "f05eebdf9a87d4374026008c1a79e378");
				// These coin flag keys are the ones the finalize reply clears for type "4".
				int coll_2 = CF.getKeyValueAsInt(sqh, "0c7d18f7a010fb8f19bd7b420712eda3");
				int coll_3 = CF.getKeyValueAsInt(sqh, "ef5d711f5bc8e6a97fa71b0e5173273e");
				int coll_4 = CF.getKeyValueAsInt(sqh, "61bfd7ef3d44134878ddb0acc08e9a0f");
				int coll_5 = CF.getKeyValueAsInt(sqh, "a4bffcc9c07f21a1fb9b6bdcce4042d7");
				int coll_6 = CF.getKeyValueAsInt(sqh, "7297f0c581a31d29f4d609430c49eca3");
				int coll_7 = CF.getKeyValueAsInt(sqh, "5449c443995cf6917e823feeec07b414");
				int coll_8 = CF.getKeyValueAsInt(sqh, "4ad734af090620dac82e9fe2daa8227f");
				
				// Set if can buy
				if (co_1 > 0 && coll_1 == 0) canBuy1 = true; else canBuy1 = false;
				// Buyable when co is above 0 and coll equals 0.
				if (co_2 > 0 && coll_2 == 0) canBuy2 = true; else canBuy2 = false;
				if (co_3 > 0 && coll_3 == 0) canBuy3 = true; else canBuy3 = false;
				if (co_4 > 0 && coll_4 == 0) canBuy4 = true; else canBuy4 = false;
				if (co_5 > 0 && coll_5 == 0) canBuy5 = true; else canBuy5 = false;
				if (co_6 > 0 && coll_6 == 0) canBuy6 = true; else canBuy6 = false;
				if (co_7 > 0 && coll_7 == 0) canBuy7 = true; else canBuy7 = false;
				if (co_8 > 0 && coll_8 == 0) canBuy8 = true; else canBuy8 = false;
				
				// Set if collected
				if (coll_1 > 0) isCollected1 = true; else isCollected1 = false;
				// Any flag value above 0 counts as collected.
				if (coll_2 > 0) isCollected2 = true; else isCollected2 = false;
				if (coll_3 > 0) isCollected3 = true; else isCollected3 = false;
				if (coll_4 > 0) isCollected4 = true; else isCollected4 = false;
				if (coll_5 > 0) isCollected5 = true; else isCollected5 = false;
				if (coll_6 > 0) isCollected6 = true; else isCollected6 = false;
				if (coll_7 > 0) isCollected7 = true; else isCollected7 = false;
				if (coll_8 > 0) isCollected8 = true; else isCollected8 = false;

				// Is All Collected
				if (isCollected1 && isCollected2 && isCollected3 && isCollected4 && isCollected5 && isCollected6 && isCollected7 && isCollected8) {
					// True only if all eight coin flags are above 0.
					allCollected = true;
				} else {
					allCollected = false;
				}
				
				// Marks are shown only after positioning.
				if (onWindowFocusChangedHasRun) {
					ivCheck1.setVisibility(coll_1 > 0 ? View.VISIBLE : View.GONE);
					ivCheck2.setVisibility(coll_2 > 0 ? View.VISIBLE : View.GONE);
					ivCheck3.setVisibility(coll_3 > 0 ? View.VISIBLE : View.GONE);
					ivCheck4.setVisibility(coll_4 > 0 ? View.VISIBLE : View.GONE);
					ivCheck5.setVisibility(coll_5 > 0 ? View.VISIBLE : View.GONE);
					ivCheck6.setVisibility(coll_6 > 0 ? View.VISIBLE : View.GONE);
					ivCheck7.setVisibility(coll_7 > 0 ? View.VISIBLE : View.GONE);
					ivCheck8.setVisibility(coll_8 > 0 ? View.VISIBLE : View.GONE);
				}
			}
			
			// Set complete button visibility
			if (allCollected) {
				// With the set complete, the complete button is the only action left; every buy
				// flag is cleared before the buttons are styled below.
				buttFinalize.setVisibility(View.VISIBLE);
				canBuy1 = false;
				canBuy2 = false;
				canBuy3 = false;
				canBuy4 = false;
				canBuy5 = false;
				canBuy6 = false;
				canBuy7 = false;
				canBuy8 = false;
			} else {
				// Hidden whenever at least one slot is uncollected, or type matches no set.
				buttFinalize.setVisibility(View.GONE);
			}
			
			// Fix buttons
			fixButton(butt1, isCollected1, canBuy1);
			// Each button gets one of three looks from its slot's two flags; only the "Collect"
			// look is clickable.
			fixButton(butt2, isCollected2, canBuy2);
			fixButton(butt3, isCollected3, canBuy3);
			fixButton(butt4, isCollected4, canBuy4);
			fixButton(butt5, isCollected5, canBuy5);
			fixButton(butt6, isCollected6, canBuy6);
			fixButton(butt7, isCollected7, canBuy7);
			fixButton(butt8, isCollected8, canBuy8);
			
		} catch (Exception e) {
			// Errors are logged, and their message is also shown as a toast.
			Log.e("ERROR", "ERROR IN CODE: " + e.toString());
			e.printStackTrace();
			Toast.makeText(ctx, e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
	
	/*
	 * Fix button.
	 */
	public void fixButton(TextView butt, boolean isCollected, boolean canBuy) {
		// The checks run in order, and collected wins: an owned item shows "Own it" even if canBuy
		// is true.
		if (isCollected) {
			butt.setBackgroundColor(Color.parseColor("#555588"));
			butt.setTextColor(Color.parseColor("#ccccff"));
			butt.setText("Own it");
			// A non-clickable button doesn't fire onItemClick, so an owned slot can't send a
			// purchase request.
			butt.setClickable(false);
		} else {
			// Not collected: canBuy decides between the active "Collect" look and the inactive
			// "Get CO" look.
			if (canBuy) {
				butt.setBackgroundColor(Color.parseColor("#7777ff"));
				butt.setTextColor(Color.parseColor("#ffffff"));
				butt.setText("Collect");
				// Only this state lets a click reach onItemClick and start inetGetCollectible.
				butt.setClickable(true);
			} else {
				butt.setBackgroundColor(Color.parseColor("#333333"));
				butt.setTextColor(Color.parseColor("#aaaaaa"));
				// Shown when the slot has no CO, or when the whole set is complete and every buy
				// flag was cleared; the button doesn't respond to clicks.
				butt.setText("Get CO");
				butt.setClickable(false);
			}
		}
		
	}
}
