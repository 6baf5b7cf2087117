/*
 * Runs the app's main hub screen: a grid of hex icons that open an info popup and then launch a
 * section activity, plus an account header showing cash, assets, loan, bizpoints, version, level
 * and XP read from the SQLiteHelper store. A Runnable posted on hMainLoop ticks every 500 ms while
 * the screen is in the foreground (1000 ms otherwise); it clears one-shot music flags, starts
 * server synchs about every 21 ticks and checks upgrade status about every 121 ticks. Each synch
 * builds a tokenized URL and hands it to DownloadService together with a DownloadReceiver. The
 * receiver passes the JSON reply to processDownloadedResult, which dispatches on requestType,
 * writes the data into SQLiteHelper and plist settings, and refreshes the header. The
 * inetCallsInProgress counter is raised when a request starts and lowered for each reply, so a
 * tick cannot start a new synch while one is pending; getCashKey chains into synchCEO5 as a
 * two-step exchange.
 */
package se.zenroza.bt;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import se.zenroza.fragments.LoadingStandardFragment;

public class Main2Activity extends FragmentActivity {
     // --------------------------------- STANDARD VARS
     String TAG = "MAIN2-ACTIVITY";
    /**
     * Loading dialog fragment; DownloadReceiver dismisses it through CF.dismissLoadingFragment
     * each time a download reports progress 100.
     */
    public DialogFragment newFragment = new LoadingStandardFragment();
    Context ctx;
    DrawView drawView;
    /**
     * Created during field initialisation on the thread that builds the activity, so mainLoop
     * ticks and the DownloadReceiver handlers created inside those ticks run on that same thread
     * and may touch views.
     */
    final Handler hMainLoop = new Handler();
    /**
     * Local data store behind every account value shown here; it is created in onCreate, so
     * anything that uses it before that point would hit null.
     */
    SQLiteHelper sqh;
    boolean fadeInActive = false;
    int fadeInStep = 0;
    /**
     * Number of server replies still expected. A synch sets it to 1, or 2 for the cash-key chain,
     * and processDownloadedResult subtracts one per reply. The mainLoop tick starts a synch only
     * while it is zero or below, and onResume and a blank reply reset it to 0.
     */
    int inetCallsInProgress = 0;
    /**
     * True until the first synchComplete call, so only the first onResume after creation triggers
     * an immediate complete synch; later ones wait for the mainLoop cadence.
     */
    boolean alwaysSynchAtInitialLoad = true;
    /**
     * Set true in onResume and false in onPause. It selects the tick delay (500 versus 1000 ms),
     * gates the periodic synch, and gates the header refresh in the minute check.
     */
    boolean thisFormIsActive = true;
    CFAudioPlayer mp3 = null;
    /**
     * Set just before this screen launches another activity, so onPause knows the screen is being
     * left for an in-app screen and does not pause music; onResume clears it again.
     */
    boolean startingNewActivity = false;

    int everyTwoSecs = 0;
    /**
     * Tick counter for the synch step. It resets after passing 20, so the step runs on every 21st
     * tick, about 10.5 s at the active 500 ms delay.
     */
    int everyTenSecs = 0;
    /**
     * Tick counter for the upgrade check. It resets after passing 120, so the check runs on every
     * 121st tick, about 60.5 s at 500 ms or about 121 s at 1000 ms.
     */
    int everyOneMinute = 0;

    TextView tvBusinessName, tvAccountCash, tvAccountAssets, tvLoan, tvBizpoints, tvVersion, tvLevel, tvLevelText, tvXP;
    TextView tvAccountCashUn;


    RelativeLayout rlHexPopup;
    TextView tvBoxHeader, tvBoxInfo, tvBoxConfirm;
    TextView tvOilInfo1, tvOilInfo2;
    /**
     * Hex chosen by the last icon tap, or HEX_NONE (-1). crossfade reads it to fill the popup and
     * onHexBoxConfirmClick reads it to pick the activity to launch.
     */
    int selectedHex = -1, HEX_NONE = -1;
    /**
     * Distinct ids 1 to 9 for the hex icons; they are compared only by equality, so the values
     * just need to differ from each other and from HEX_NONE.
     */
    int HEX_OFFICE = 1, HEX_STOCK = 2, HEX_OIL = 3, HEX_REALESTATE = 4, HEX_SKILLS = 5, HEX_CEO = 6, HEX_COLLECTIONS = 7, HEX_ACHIEVEMENTS = 8;
    int HEX_LOCALBUSINESS = 9;

    /**
     * Binds the header and popup views, opens the store, prepares plist settings and the audio
     * player, then calls mainLoop.run() directly. That direct call runs the first tick at once and
     * schedules all later ticks on hMainLoop. Any exception inside the try is logged and skips the
     * remaining setup steps.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            setContentView(R.layout.activity_main2);
            getActionBar().setTitle("Bizman");

            tvBusinessName = (TextView) findViewById(R.id.hex_menu_textview_account_header);
            tvAccountCash = (TextView) findViewById(R.id.hex_menu_textview_account_cash);
            tvAccountCashUn = (TextView) findViewById(R.id.hex_menu_textview_account_cashunsynched);
            tvAccountAssets = (TextView) findViewById(R.id.hex_menu_textview_account_assets);
            tvLoan = (TextView) findViewById(R.id.hex_menu_textview_account_loan);
            tvBizpoints = (TextView) findViewById(R.id.hex_menu_textview_account_reputefavorpayoff);
            tvVersion = (TextView) findViewById(R.id.hex_menu_textview_account_version);
            tvLevel = (TextView) findViewById(R.id.hex_menu_textview_account_level);
            tvLevelText= (TextView) findViewById(R.id.hex_menu_textview_account_leveltext);
            tvXP = (TextView) findViewById(R.id.hex_menu_textview_account_xptext);

            rlHexPopup = (RelativeLayout) findViewById(R.id.hex_box_container);
            tvBoxHeader = (TextView) findViewById(R.id.hex_box_tv_header);
            tvBoxInfo = (TextView) findViewById(R.id.hex_box_tv_info);
            tvBoxConfirm = (TextView) findViewById(R.id.hex_box_tv_confirmbutton);

            // The popup starts hidden and becomes visible only through crossfade after a hex icon
            // is tapped.
            rlHexPopup.setVisibility(View.INVISIBLE);

            ctx = this;

            //
            // Initialize database handler
            //
            sqh = new SQLiteHelper(ctx);

            //
            // Plist values and settings
            //
            CF.savePlistString(ctx, "pl_time_latest_transactions", "");
            // Blanking these timestamps makes synchComplete and synchStockPortfolio treat the data
            // as never synched, so both request fresh data at their first chance after the
            // activity is created, whatever age the stored timestamps had.
            CF.savePlistString(ctx, "pl_time_latestsynch_stockportfolio", "");
            CF.savePlistString(ctx, "pl_time_latestsynch_complete", "");
            CF.savePlistString(ctx, "pl_reload_stocklist", "1");

            // An empty value means music was never configured: music is allowed and a start is
            // requested. "1" requests a start, and any other value clears the playing, pause and
            // stop flags so no playback change is pending.
            String musicAllowed = CF.getPlistString(ctx, "settingMusicAllowed", "");
            if (musicAllowed.equals("")) {
                CF.savePlistString(ctx, "settingMusicAllowed", "1");
                CF.savePlistString(ctx, "settingMusicStart", "1");
            } else if (musicAllowed.equals("1")) {
                CF.savePlistString(ctx, "settingMusicStart", "1");
            } else {
                CF.savePlistString(ctx, "settingMusicPlaying", "0");
                CF.savePlistString(ctx, "settingMusicPause", "0");
                CF.savePlistString(ctx, "settingMusicStop", "0");
            }

            //
            // Initialize media manager
            //
            mp3 = new CFAudioPlayer(ctx);

            //
            // Start main loop
            //
            mainLoop.run();


        } catch (Exception e) {
            // Setup failures are logged, not rethrown, so the activity stays open even if a view
            // or service failed to initialise.
            Log.e("ERROR", "ERROR IN CODE: " + e.toString());e.printStackTrace();
        }



    }

    /**
     * Returning to the foreground resumes music through CF, clears the leaving-for-another-screen
     * flag and marks the screen active, which switches the tick to 500 ms and re-enables synching.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.i("MP3", "main.onResume");
        CF.musicManageOnResume(ctx);
        startingNewActivity = false;
        // Reset so that a request whose reply never arrived while the screen was away cannot keep
        // the periodic synch blocked for good.
        inetCallsInProgress = 0;
        thisFormIsActive = true;
        // Passing an empty identifier makes synchComplete look it up itself; that call also clears
        // alwaysSynchAtInitialLoad, so this branch runs once per activity instance.
        if (alwaysSynchAtInitialLoad == true) {
            synchComplete("");
        }
        // Refreshes the header from locally stored values straight away, without waiting for any
        // server reply.
        manageButtonInformation();
    }

    /**
     * When the user leaves the app rather than moving to one of its own screens, music playback is
     * paused; marking the screen inactive slows the tick to 1000 ms and stops the periodic synch.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Log.i("MP3", "main.onPause");
        if (startingNewActivity == false) {
            CF.setMusicPausePlaying(ctx);
        }
        thisFormIsActive = false;
    }

    /**
     * Removing pending callbacks stops mainLoop from reposting itself; without this the runnable
     * would keep ticking against a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        hMainLoop.removeCallbacks(mainLoop);
    }

    /**
     * Asks ActivityManager for the single most recent task and reports true when its top activity
     * belongs to a different package. An empty task list returns false.
     */
    public static boolean isApplicationSentToBackground(final Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (!tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            if (!topActivity.getPackageName().equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    /**
     * Hides the music toggle, shows the logout item and sets the toggle title from the
     * settingMusicAllowed flag: "1" gives "Disable music", any other value gives "Enable music".
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        MenuItem menuToggleMusic = menu.findItem(R.id.action_togglemusic);
        menuToggleMusic.setVisible(false);

        MenuItem menuLogOut = menu.findItem(R.id.action_logout);
        menuLogOut.setVisible(true);

        String musicAllowed = CF.getPlistString(ctx, "settingMusicAllowed", "");
        // Stores the default "1" when the flag was never set; the local musicAllowed still holds
        // the value read before this save.
        if (musicAllowed.equals("")) CF.savePlistString(ctx, "settingMusicAllowed", "1");
        if (musicAllowed.equals("1") == true) {
            menuToggleMusic.setTitle("Disable music");
        } else {
            menuToggleMusic.setTitle("Enable music");
        }

        return true;
    }

    /**
     * Handles the two app menu items and passes anything else to the superclass, returning its
     * answer. The music toggle only writes plist flags; mainLoop's updateGUI clears them on the
     * next tick.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnWasHandled = true;
        switch (item.getItemId()) {
            case R.id.action_togglemusic:
                // Turning music off asks for a pause only if something is playing, then marks
                // music disallowed.
                if (CF.isMusicAllowed(ctx)) {
                    if (CF.isMusicPlaying(ctx)) {
                        CF.savePlistString(ctx, "settingMusicPause", "1");
                    }
                    CF.savePlistString(ctx, "settingMusicAllowed", "0");
                } else {
                    // Turning music on resumes a track that is marked playing, otherwise it
                    // requests a fresh start and marks it playing; both paths then mark music
                    // allowed.
                    if (CF.isMusicPlaying(ctx)) {
                        CF.savePlistString(ctx, "settingMusicResume", "1");
                    } else {
                        CF.savePlistString(ctx, "settingMusicStart", "1");
                        CF.savePlistString(ctx, "settingMusicPlaying", "1");
                    }
                    CF.savePlistString(ctx, "settingMusicAllowed", "1");
                }
                break;

            case R.id.action_logout:
                logOut();
                break;

            default:
                returnWasHandled = super.onOptionsItemSelected(item);
                break;
        }
        return returnWasHandled;
    }

    /**
     * Maps the tapped icon's view id to a HEX_ constant. An id not listed leaves selectedHex at
     * HEX_NONE and no popup opens.
     */
    public void onHexClick(View v) {
        selectedHex = HEX_NONE;
        switch (v.getId()) {
            case R.id.hex_menu_icon_office: selectedHex = HEX_OFFICE; break;
            case R.id.hex_menu_icon_stock: selectedHex = HEX_STOCK; break;
            case R.id.hex_menu_icon_oil: selectedHex = HEX_OIL; break;
            case R.id.hex_menu_icon_realestate: selectedHex = HEX_REALESTATE; break;
            case R.id.hex_menu_icon_ceo: selectedHex = HEX_CEO; break;
            case R.id.hex_menu_icon_localbusiness: selectedHex = HEX_LOCALBUSINESS; break;

            case R.id.hex_menu_icon_skills: selectedHex = HEX_SKILLS; break;
            case R.id.hex_menu_icon_collections: selectedHex = HEX_COLLECTIONS; break;
            case R.id.hex_menu_icon_achievements: selectedHex = HEX_ACHIEVEMENTS; break;
        }
        if (selectedHex != HEX_NONE) {
            crossfade();
        }
    }
    /**
     * Fades the popup to fully transparent over 200 ms and sets it to GONE when the animation
     * ends, so the hidden popup no longer takes touches or layout space.
     */
    private void crossfadeDown() {

        // Animate the content view to 100% transparency:
        rlHexPopup.animate()
                .alpha(0f)
                .setDuration(200)
                .setListener(new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        rlHexPopup.setVisibility(View.GONE);
                    }
                });

    }
    /**
     * Fills the popup header, info text and confirm label for selectedHex from local data, then
     * fades the popup in. Each branch reads only the store and plist settings, so the figures
     * shown are whatever the last synch left behind.
     */
    private void crossfade() {

        if (selectedHex == HEX_OFFICE) {
            tvBoxHeader.setText("Office");
            tvBoxInfo.setText("Incomes/bills, bankloans,\nemployees, market, statistics\nand more." + "\n");
            tvBoxConfirm.setText("Enter office");
        } else if (selectedHex == HEX_STOCK) {
            String sumCurrentStockValue = sqh.getStockPortfolioCurrentValue();
            // The store returns an empty string when there is nothing to sum; "0" is put in its
            // place so the formatter receives a number.
            if (sumCurrentStockValue.equals("")) sumCurrentStockValue = "0";
            sumCurrentStockValue = CFFormat.formatNumberWithThousandSeparator(sumCurrentStockValue);

            String sumOwnedStockAmount = sqh.getStockPortfolioAmountSum();
            if (sumOwnedStockAmount.equals("")) sumOwnedStockAmount = "0";
            sumOwnedStockAmount = CFFormat.formatNumberWithThousandSeparator(sumOwnedStockAmount);

            tvBoxHeader.setText("Stock exchange");
            tvBoxInfo.setText("Owned stocks: " + sumOwnedStockAmount +  "\nCurrent value: " + sumCurrentStockValue + "\n\n");
            tvBoxConfirm.setText("Go to stock exchange");

        } else if (selectedHex == HEX_OIL) {
            // The three tank capacities are added into one figure; for example 100, 250 and 0 show
            // as "Tank capacity: 350" after formatting.
            int tcs = CF.getKeyValueAsInt(sqh, "492d011c1849a63a8ca57a3a9059c4f5");
            int tcm = CF.getKeyValueAsInt(sqh, "58989d2568faf12577e5c9dcdd986c33");
            int tcl = CF.getKeyValueAsInt(sqh, "5c9dc9d25689a11c18a57a37a3a9059c");
            // Well and drill counts come from plist values written by the complete-synch reply,
            // defaulting to "0" before the first reply.
            String userWells = CF.getPlistString(ctx, "pl_user_wells", "0");
            String userDrilled = CF.getPlistString(ctx, "pl_user_drilled", "0");
            String tc = CFFormat.formatNumberWithThousandSeparator(String.valueOf(tcs + tcm + tcl));
            String oil = CFFormat.formatNumberWithThousandSeparator(String.valueOf(CF.getKeyValueAsInt(sqh,"db2fe3d27bf38b6ab22b257750228ce2")));
            tvBoxHeader.setText("Oil");
            tvBoxInfo.setText("Wells: " + userWells + ", Drilled: " + userDrilled + "\nOil: " + oil +  ",  Tank capacity: " + tc +  "\n\n");
            tvBoxConfirm.setText("Go to oil menu");

        } else if (selectedHex == HEX_SKILLS) {
            // Total skill percentage, shown with two decimals, e.g. 12.5 becomes "12.50 %".
            double actualPercent = CFSkill.getSkillPercentTotal(sqh);
            tvBoxHeader.setText("Skills");
            tvBoxInfo.setText("Skill percentage: " + CFFormat.formatNumberWithTwoDecimals(String.valueOf(actualPercent)) + " %\n\n\n");
            tvBoxConfirm.setText("View skills");

        } else if (selectedHex == HEX_REALESTATE) {
            // Owned count, total value and daily income come from CF helpers over the store; the
            // doubles are turned into strings before formatting with separators.
            int totalOwnedA = CF.getApartmentsTotalOwned(sqh);
            double totalApartmValue = CF.getApartmentsTotalValue(sqh);
            double totalIncome = CF.getApartmentsDailyIncome(sqh);
            tvBoxHeader.setText("Real estate");
            tvBoxInfo.setText("Buildings: " + String.valueOf(totalOwnedA) + "\nValue: " + CFFormat.formatNumberWithThousandSeparator(String.valueOf(totalApartmValue)) + "\nDaily income: " + CFFormat.formatNumberWithThousandSeparator(String.valueOf(totalIncome)) + "\n");
            tvBoxConfirm.setText("View menu");

        } else if (selectedHex == HEX_LOCALBUSINESS) {
            int totalOwnedB = CF.getLocBusTotalOwned(sqh);
            double totalLocBusValue = CF.getLocBusTotalValue(sqh);
            double totalIncome = CF.getLocBusDailyIncome(sqh);
            tvBoxHeader.setText("Businesses");
            tvBoxInfo.setText("Businesses: " + String.valueOf(totalOwnedB) + "\nValue: " + CFFormat.formatNumberWithThousandSeparator(String.valueOf(totalLocBusValue)) + "\nDaily income: " + CFFormat.formatNumberWithThousandSeparator(String.valueOf(totalIncome)) + "\n");
            tvBoxConfirm.setText("View menu");

        } else if (selectedHex == HEX_CEO) {
            // Each CEO category shows the synched total plus the counter not yet sent to the
            // server, so the popup includes earnings made since the last synchCEO5 reply.
            int ceoDaytrade = CF.getKeyValueAsInt(sqh, "userCEODaytradeEarnings");
            int ceoDaytradeUn = CF.getKeyValueAsInt(sqh, "3bb725ad6831bf224065b272df96bc26");
            ceoDaytrade = ceoDaytrade + ceoDaytradeUn;

            int ceoPhone = CF.getKeyValueAsInt(sqh, "userCEOPhoneEarnings");
            int ceoPhoneUn = CF.getKeyValueAsInt(sqh, "6b76be9566284a4a8312144d0341faa0");
            ceoPhone = ceoPhone + ceoPhoneUn;

            int ceoMeeting = CF.getKeyValueAsInt(sqh, "userCEOMeetingEarnings");
            int ceoMeetingUn = CF.getKeyValueAsInt(sqh, "768dc7d855b6f4334754226126f3bc0e");
            ceoMeeting = ceoMeeting + ceoMeetingUn;

            int ceoOptimize = CF.getKeyValueAsInt(sqh, "userCEOOptimizeEarnings");
            int ceoOptimizeUn = CF.getKeyValueAsInt(sqh, "e78bcbd7ee8842ec79964140df39e964");
            ceoOptimize = ceoOptimize + ceoOptimizeUn;

            int ceoMulti = CF.getKeyValueAsInt(sqh, "userCEOMultitaskEarnings");
            int ceoMultiUn = CF.getKeyValueAsInt(sqh, "68314be94a4adfa6b7564a0628213410");
            ceoMulti = ceoMulti + ceoMultiUn;

            int ceoGolf = CF.getKeyValueAsInt(sqh, "userCEOGolfEarnings");
            int ceoGolfUn = CF.getKeyValueAsInt(sqh, "70423a0b3687d2acc1404a638c4d87f6");
            ceoGolf = ceoGolf + ceoGolfUn;

            // The BIZD total adds five categories; golf is left out here and shown separately as
            // earned bizpoints.
            int ceoTotal = ceoDaytrade + ceoPhone + ceoMeeting + ceoOptimize + ceoMulti;

            String sCEOEarn = CFFormat.formatNumberWithThousandSeparator(String.valueOf(ceoTotal));
            String sCEOBizpoints = CFFormat.formatNumberWithThousandSeparator(String.valueOf(ceoGolf));

            tvBoxHeader.setText("CEO actions");
            tvBoxInfo.setText("Total: " + sCEOEarn + " BIZD\nEarned Bizpoints:" + sCEOBizpoints + "\n\n");
            tvBoxConfirm.setText("View CEO actions");

        } else if (selectedHex == HEX_COLLECTIONS) {
            int noOfComplete = CFCO.getNoOfCompleteCollections(sqh);
            int totalCollValue = CFCO.getTotalCollectionValue(sqh);

            tvBoxHeader.setText("Collections");
            tvBoxInfo.setText("Completed collections: " + String.valueOf(noOfComplete) + "\nCollection value: " + CFFormat.formatNumberWithThousandSeparator(String.valueOf(totalCollValue)) + "\n\n");
            tvBoxConfirm.setText("View your collections");

        } else if (selectedHex == HEX_ACHIEVEMENTS) {
            // Both achievement levels are stored as strings; empty ones become "0", and a value
            // that is not an integer makes Integer.valueOf throw, which is caught and logged here.
            try {
                String sDay = sqh.getDataValue("9dbc3ff223489b61e799861539445f47");
                if (sDay.equals("")) sDay = "0";
                String sMee = sqh.getDataValue("269ce67e39e84a5ac1b5a5e0933a9a2c");
                if (sMee.equals("")) sMee = "0";
                int achCurrentLevelDAY = Integer.valueOf(sDay);
                int achCurrentLevelMee = Integer.valueOf(sMee);
                String ach = String.valueOf(achCurrentLevelDAY + achCurrentLevelMee);

                tvBoxHeader.setText("Achievements");
                tvBoxInfo.setText("Total achievements: " + ach + "\n\n\n");
                tvBoxConfirm.setText("View achievements");
            } catch (Exception ex) {
                //Problem with type conversion
                Log.e(TAG, ex.getMessage());
            }
        } else {
            // HEX_NONE or an unknown value leaves the popup untouched.
            return;
        }

        // Alpha is forced to 0 before making the popup visible so the fade always starts from
        // transparent, even if a fade-out was interrupted halfway.
        rlHexPopup.setAlpha(0f);
        rlHexPopup.setVisibility(View.VISIBLE);
        rlHexPopup.animate()
                .alpha(1f)
                .setDuration(200);

        // The view's animator keeps the listener set by crossfadeDown; clearing it stops the
        // fade-in's end from running that listener and setting the popup to GONE.
        rlHexPopup.animate().setListener(null);
    }
    /**
     * A tap outside the box and the close button behave the same: the selection is cleared and the
     * popup fades out.
     */
    public void onHexOutsideBoxClick(View v) {
        selectedHex = HEX_NONE;
        crossfadeDown();
    }
    public void onHexBoxCloseClick(View v) {
        selectedHex = HEX_NONE;
        crossfadeDown();
    }
    /**
     * Hides the popup at once (INVISIBLE, no fade) and launches the activity for selectedHex. Each
     * launch sets startingNewActivity first so onPause keeps music playing.
     */
    public void onHexBoxConfirmClick(View v) {
        rlHexPopup.setVisibility(View.INVISIBLE);
        if (selectedHex == HEX_OFFICE) {
            startingNewActivity = true;
            CF.launchNewActivity(ctx, OfficeActivity.class);
        } else if (selectedHex == HEX_STOCK) {
            startingNewActivity = true;
            CF.launchNewActivity(ctx, StockListActivity.class);
        } else if (selectedHex == HEX_SKILLS) {
            startingNewActivity = true;
            CF.launchNewActivity(ctx, SkillActivity.class);
        } else if (selectedHex == HEX_OIL) {
            // The oil section opens only when this stored value is at least 1; otherwise an alert
            // is shown and the screen stays here.
            int oilSkill = CF.getKeyValueAsInt(sqh, "c71f8412bca75ea5b375af0e32c53212");
            if (oilSkill < 1) {
                CF.showSimpleAlert(ctx, "Missing skill", "You first need to learn the oil business basics. If you lack money you could always try the bank.", "OK");
            } else {
                startingNewActivity = true;
                // The oil screen is started with a plain Intent rather than CF.launchNewActivity.
                Intent myIntent = new Intent(ctx, OilActivity.class);
                startActivity(myIntent);
            }
        } else if (selectedHex == HEX_REALESTATE) {
            startingNewActivity = true;
            CF.launchNewActivity(ctx, RealEstateActivity.class);
        } else if (selectedHex == HEX_LOCALBUSINESS) {
            startingNewActivity = true;
            CF.launchNewActivity(ctx, LocalBusinessActivity.class);
        } else if (selectedHex == HEX_CEO) {
            startingNewActivity = true;
            CF.launchNewActivity(ctx, CEOActivity.class);
        } else if (selectedHex == HEX_COLLECTIONS) {
            startingNewActivity = true;
            CF.launchNewActivity(ctx, CollectionsActivity.class);
        } else if (selectedHex == HEX_ACHIEVEMENTS) {
            startingNewActivity = true;
            CF.launchNewActivity(ctx, AchievementActivity.class);
        }
    }
    /**
     * Opens the messages screen, flagging the launch so onPause does not pause music.
     */
    public void onMailClick(View v) {
        startingNewActivity = true;
        CF.launchNewActivity(ctx, MessagesActivity.class);
    }
    /**
     * Opens achievements directly, bypassing the hex popup.
     */
    public void onAchievementsClick(View v) {
        startingNewActivity = true;
        CF.launchNewActivity(ctx, AchievementActivity.class);
    }

    /**
     * Repeating tick that reposts itself on hMainLoop. It starts from onCreate's direct call and
     * stops only when onDestroy or logOut remove its callbacks.
     */
    public Runnable mainLoop = new Runnable() {


        // One tick's work: clear music flags, maybe start a synch, maybe run the upgrade check and
        // refresh the header.
        private void updateGUI() {

            //check for stopped or playing mp3
            if (CF.getPlistString(ctx, "settingMusicPause", "0").equals("1")) {
                CF.savePlistString(ctx, "settingMusicPause", "0");
            }
            if (CF.getPlistString(ctx, "settingMusicResume", "0").equals("1")) {
                CF.savePlistString(ctx, "settingMusicResume", "0");
            }
            if (CF.getPlistString(ctx, "settingMusicStop", "0").equals("1")) {
                CF.savePlistString(ctx, "settingMusicStop", "0");
            }
            if (CF.getPlistString(ctx, "settingMusicStart", "0").equals("1")) {
                CF.savePlistString(ctx, "settingMusicStart", "0");
            }

            // With the counter reset after passing 20, the synch step runs once per 21 ticks; it
            // also needs a connection and an active screen, otherwise that slot is skipped until
            // the counter wraps again.
            everyTenSecs++;
            if (everyTenSecs > 20) {
                everyTenSecs = 0;
                if (CF.isInternetConnection(ctx) && thisFormIsActive) {
                    String ident = CF.getIdentifier(ctx);

                    Log.e("TICK", "mainloop_synchronize");
                    // Each synch that actually sends a request raises inetCallsInProgress, so the
                    // later guards fail and at most one request starts per tick. The order sets
                    // priority: complete synch, stock list, portfolio, CEO and income, then
                    // skills.
                    if (inetCallsInProgress <= 0) synchComplete(ident);
                    if (inetCallsInProgress <= 0) synchStocks(ident);
                    if (inetCallsInProgress <= 0) synchStockPortfolio(ident);
                    if (inetCallsInProgress <= 0) synchCEOAndIncome(ident);
                    if (inetCallsInProgress <= 0) synchSkills(ident);
                }
            }

            // Runs once per 121 ticks whether or not the screen is active; only the header refresh
            // at the end needs the screen to be active.
            everyOneMinute++;
            if (everyOneMinute > 120) {
                everyOneMinute = 0;
                //check for upgraded version
                String upgr = CF.getPlistString(ctx, "pl_app_upgrade_status", "");
                // Status "1" and "2" show the same kind of alert with different wording. The first
                // alert is stored as a timestamp and later alerts wait until more than 300 seconds
                // have passed since it.
                if (upgr.equals("1")) {
                    String upgrts = CF.getPlistString(ctx, "pl_app_upgrade_ts", "");
                    if (upgrts.equals("")) {
                        CF.showSimpleAlert(ctx, "New version", "There is a new version available and you need to upgrade.", "OK");
                        CF.savePlistString(ctx, "pl_app_upgrade_ts", CFTime.getNowAsTimestampSeconds());
                    } else {
                        long ts = Long.parseLong(upgrts);
                        // Example: stored ts 1000 and now 1250 gives 950 > 1000, false, so no
                        // alert; at now 1301, 1001 > 1000 shows the alert and stores 1301 as the
                        // new ts.
                        if (CFTime.getNowAsTimestampSecondsLong() - 300 > ts) {
                            CF.showSimpleAlert(ctx, "New version", "There is a new version available and you need to upgrade.", "OK");
                            CF.savePlistString(ctx, "pl_app_upgrade_ts", CFTime.getNowAsTimestampSeconds());
                        }
                    }
                } else if (upgr.equals("2")) {
                    // Same throttle as status "1", with a message saying the server requires the
                    // upgrade before continuing.
                    String upgrts = CF.getPlistString(ctx, "pl_app_upgrade_ts", "");
                    if (upgrts.equals("")) {
                        CF.showSimpleAlert(ctx, "New version", "There is a new version available and server changes require you to upgrade before you can continue.", "OK");
                        CF.savePlistString(ctx, "pl_app_upgrade_ts", CFTime.getNowAsTimestampSeconds());
                    } else {
                        long ts = Long.parseLong(upgrts);
                        if (CFTime.getNowAsTimestampSecondsLong() - 300 > ts) {
                            CF.showSimpleAlert(ctx, "New version", "There is a new version available and server changes require you to upgrade before you can continue.", "OK");
                            CF.savePlistString(ctx, "pl_app_upgrade_ts", CFTime.getNowAsTimestampSeconds());
                        }
                    }
                }
                // Refreshes the header about once a minute so values changed by other screens or
                // replies are reflected.
                if (thisFormIsActive) manageButtonInformation();
            }



        }

        @Override
        public void run() {
            updateGUI();
            // The tick runs every 500 ms while the screen is active and every 1000 ms otherwise;
            // the delay is chosen after updateGUI, so a state change applies from the next tick.
            int delayTime = 1000;
            if (thisFormIsActive) delayTime = 500;
            hMainLoop.postDelayed(this, delayTime);
        }
    };



    /**
     * Starts a cash-key request of type "CEO" if any unsynched counter holds something to report;
     * the key reply later triggers inetSynchCEOAndIncome, which sends the values. Nothing is sent
     * when there is no connection or every counter is zero.
     */
    public void synchCEOAndIncome(String ident) {
        try {
            if (!CF.isInternetConnection(ctx)) {
                //no internet
            } else {
                boolean synching = false;
                int ceoDaytrade = CF.getKeyValueAsInt(sqh, "3bb725ad6831bf224065b272df96bc26");
                int ceoPhone = 0, ceoMeeting = 0, ceoGolf = 0, ceoOptimize = 0, ceoMulti = 0;
                // The CEO counters are read in a cascade: each later one is read only while every
                // earlier one is zero, so the first positive value stops the reads. Golf is
                // checked before optimize and multitask.
                if (ceoDaytrade == 0) ceoPhone = CF.getKeyValueAsInt(sqh, "6b76be9566284a4a8312144d0341faa0");
                if (ceoDaytrade == 0 && ceoPhone == 0) ceoMeeting = CF.getKeyValueAsInt(sqh, "768dc7d855b6f4334754226126f3bc0e");
                if (ceoDaytrade == 0 && ceoPhone == 0 && ceoMeeting == 0) ceoGolf = CF.getKeyValueAsInt(sqh, "70423a0b3687d2acc1404a638c4d87f6");
                if (ceoDaytrade == 0 && ceoPhone == 0 && ceoMeeting == 0 && ceoGolf == 0) ceoOptimize = CF.getKeyValueAsInt(sqh, "e78bcbd7ee8842ec79964140df39e964");
                if (ceoDaytrade == 0 && ceoPhone == 0 && ceoMeeting == 0 && ceoGolf == 0 && ceoOptimize == 0) ceoMulti = CF.getKeyValueAsInt(sqh, "68314be94a4adfa6b7564a0628213410");
                // Any positive CEO counter is enough to ask for a cash key; synching then skips
                // the income checks below, since the synchCEO5 request sends every counter anyway.
                if (ceoDaytrade > 0 || ceoPhone > 0 || ceoMeeting > 0 || ceoGolf > 0 || ceoOptimize > 0 || ceoMulti > 0) {
                    inetGetCashKey("CEO", ident);
                    synching = true;
                }
                if (synching == false) {
                    int incomeCompany = CF.getKeyValueAsInt(sqh, "bca23ab08a52ed453158e9e8819f1b7e");
                    int incomeApartm = 0, incomeLocBus = 0, interestLoan = 0;
                    if (incomeCompany == 0) incomeApartm = CF.getKeyValueAsInt(sqh, "5f5903e4a3ca2b7b536a6568430e77e9");
                    if (incomeCompany == 0 || incomeApartm == 0) incomeLocBus = CF.getKeyValueAsInt(sqh, "180034146924f1c380e44c40e60763ab");
                    if (incomeCompany == 0 || incomeApartm == 0 || incomeLocBus == 0) interestLoan = CF.getKeyValueAsInt(sqh, "39d26d9e86147603a914b059b2944c7a");
                    // Income counters must be positive to count, but loan interest counts when it
                    // is non-zero, so a negative interest value also triggers a synch.
                    if (incomeCompany > 0 || incomeApartm > 0 || incomeLocBus > 0 || interestLoan != 0) {
                        inetGetCashKey("CEO", ident);
                    }
                }
            }

        } catch (Exception e) {
            Log.e("ERROR", "ERROR IN CODE: " + e.toString());e.printStackTrace();
        }
    }


    /**
     * Requests the stock portfolio when no portfolio synch time is stored (as after onCreate) or
     * when the stored time is more than 8 hours old. The reply is handled in the getStockPortfolio
     * branch of processDownloadedResult.
     */
    public void synchStockPortfolio(String identifier) {
        try
        {
            if (!CF.isInternetConnection(ctx)) {
                //no internet
            } else {

                boolean synch = false;
                String latestPortfolioSynch = CF.getPlistString(ctx, "pl_time_latestsynch_stockportfolio", "");
                if (latestPortfolioSynch.equals("")) {
                    synch = true;
                } else {
                    // synch again when the latest synch is more than 8 hours old
                    if (CFTime.isStringTimeMoreThanXHoursOld(latestPortfolioSynch, 8) == true) {
                        synch = true;
                    }
                }

                if (synch == true) {

                    // The token is the MD5 of the prefix "SP" followed by the identifier.
                    String token = CF.md5("SP"+ identifier);

                    String url = CF.getBaseURL() +
                            "getStockPortfolio.php" +
                            "?identifier=" + identifier +
                            "&token=" + token +
                            "&accesstoken=" + CF.getAccessToken();

                    // Marks one reply pending, which blocks the remaining synch guards on this
                    // tick and on later ticks until the reply is processed.
                    inetCallsInProgress = 1;

                    // The URL and a DownloadReceiver travel in the service intent; the receiver's
                    // Handler ties result delivery to the thread that made this call.
                    Intent intent = new Intent(ctx, DownloadService.class);
                    intent.putExtra("url", url);
                    intent.putExtra("receiver", new DownloadReceiver(new Handler()));
                    startService(intent);

                }
            }

        } catch (Exception e) {
            Log.e("ERROR", "ERROR IN CODE: " + e.toString());e.printStackTrace();
        }
    }


    /**
     * Asks the server for a one-time key for the given type; the reply, if status 200 with type
     * "CEO", triggers inetSynchCEOAndIncome with that key.
     */
    public void inetGetCashKey(String type, String identifier) {
        try
        {
            if (!CF.isInternetConnection(ctx)) {
                //no internet
            } else {

                // The token concatenates a fixed prefix, the identifier and the type before
                // hashing, so changing the type changes the token.
                String token = CF.md5("TOKEN_SALT_PLACEHOLDER"+identifier+type);

                String url = CF.getBaseURL() +
                        "getCashKey.php" +
                        "?identifier=" + identifier +
                        "&type=" + type +
                        "&token=" + token +
                        "&accesstoken=" + CF.getAccessToken();

                // Set to 2 because this request is followed by a synchCEO5 request that does not
                // touch the counter: the key reply brings it to 1 and the synchCEO5 reply brings
                // it to 0.
                inetCallsInProgress = 2;

                Intent intent = new Intent(ctx, DownloadService.class);
                intent.putExtra("url", url);
                intent.putExtra("receiver", new DownloadReceiver(new Handler()));
                startService(intent);
            }

        } catch (Exception e) {
            Log.e("ERROR", "ERROR IN CODE: " + e.toString());e.printStackTrace();
        }
    }

    /**
     * Sends every unsynched counter plus current total assets to synchCEO5.php, signed with the
     * key from getCashKey; its reply replaces the server-side totals and zeroes the counters.
     */
    public void inetSynchCEOAndIncome(String key) {
        try {
            if (!CF.isInternetConnection(ctx)) {
                //no internet
            } else {

                // All ten counters are read unconditionally here, unlike the short-circuit cascade
                // in synchCEOAndIncome, because the request reports every one of them.
                int ceoDaytrade = CF.getKeyValueAsInt(sqh, "3bb725ad6831bf224065b272df96bc26");
                int ceoPhone = CF.getKeyValueAsInt(sqh, "6b76be9566284a4a8312144d0341faa0");
                int ceoMeeting = CF.getKeyValueAsInt(sqh, "768dc7d855b6f4334754226126f3bc0e");
                int ceoGolf = CF.getKeyValueAsInt(sqh, "70423a0b3687d2acc1404a638c4d87f6");
                int ceoOptimize = CF.getKeyValueAsInt(sqh, "e78bcbd7ee8842ec79964140df39e964");
                int ceoMulti = CF.getKeyValueAsInt(sqh, "68314be94a4adfa6b7564a0628213410");

                int incomeCompany = CF.getKeyValueAsInt(sqh, "bca23ab08a52ed453158e9e8819f1b7e");
                int incomeApartm = CF.getKeyValueAsInt(sqh, "5f5903e4a3ca2b7b536a6568430e77e9");
                int incomeLocBus = CF.getKeyValueAsInt(sqh, "180034146924f1c380e44c40e60763ab");
                int interestLoan = CF.getKeyValueAsInt(sqh, "39d26d9e86147603a914b059b2944c7a");


                String cash = CF.getCurrentCash(sqh);
                String sumCurrentStockValue = sqh.getStockPortfolioCurrentValue();

                double totalApartmValue = CF.getApartmentsTotalValue(sqh);
                double totalLocBusValue = CF.getLocBusTotalValue(sqh);
                double totalCollectionValue = CFCO.getTotalCollectionValue(sqh);
                // Assets add cash, stock value, property, business and collection values; e.g.
                // cash "1000", stocks "250", apartments 5000.0 and the rest 0 give 6250.0. An
                // empty or non-numeric string makes parseDouble throw and the catch skips the
                // request.
                double assets = Double.parseDouble(cash) + Double.parseDouble(sumCurrentStockValue) + totalApartmValue + totalLocBusValue + totalCollectionValue;

                String identifier = CF.getIdentifier(ctx);

                // The integers are appended as decimal text with no separators, in this order:
                // daytrade, phone, meeting, golf, optimize, the four income values, then
                // multitask. This differs from the URL parameter order, where multi follows opt.
                String token = CF.md5("CEO" + identifier + key + ceoDaytrade + ceoPhone + ceoMeeting + ceoGolf + ceoOptimize + incomeCompany + incomeApartm + incomeLocBus + interestLoan + ceoMulti);

                String url = CF.getBaseURL() + "synchCEO5.php?" +
                        "identifier=" + identifier +
                        "&token=" + token +
                        "&daytrade=" + String.valueOf(ceoDaytrade) +
                        "&phone=" + String.valueOf(ceoPhone) +
                        "&meeting=" + String.valueOf(ceoMeeting) +
                        "&golf=" + String.valueOf(ceoGolf) +
                        "&opt=" + String.valueOf(ceoOptimize) +
                        "&multi=" + String.valueOf(ceoMulti) +

                        "&icomp=" + String.valueOf(incomeCompany) +
                        "&iapartm=" + String.valueOf(incomeApartm) +
                        "&ilocbus=" + String.valueOf(incomeLocBus) +
                        "&iloan=" + String.valueOf(interestLoan) +

                        "&assets=" + String.valueOf(assets) +
                        "&client_ts=" + CFTime.getNowAsTimestampSeconds() +
                        "&accesstoken=" + CF.getAccessToken();

                // No change to inetCallsInProgress here; the 2 set by inetGetCashKey already
                // accounts for this reply.
                Intent intent = new Intent(ctx, DownloadService.class);
                intent.putExtra("url", url);
                intent.putExtra("receiver", new DownloadReceiver(new Handler()));
                startService(intent);
            }
        } catch (Exception e) {
            Log.e("ERROR", "ERROR IN CODE: " + e.toString());e.printStackTrace();
        }
    }

    /**
     * Downloads the stock list only when the LocalStock table is empty; once filled, this synch
     * sends nothing until the table is cleared, as logOut does.
     */
    public void synchStocks(String ident) {
        try
        {
            if (!CF.isInternetConnection(getBaseContext())) {
                //no internet
            } else {
                int count = sqh.getCount("LocalStock", "");
                if (count == 0) {
                    // Token built by CF.tokenizeIdentifier with the "SL" tag, unlike the direct
                    // md5 used for the portfolio request.
                    String token = CF.tokenizeIdentifier(ctx, "SL", ident);
                    String url = CF.getBaseURL() +
                            "getStockList.php" +
                            "?identifier=" + ident +
                            "&token=" + token +
                            "&accesstoken=" + CF.getAccessToken();

                    inetCallsInProgress = 1;

                    Intent intent = new Intent(ctx, DownloadService.class);
                    intent.putExtra("url", url);
                    intent.putExtra("receiver", new DownloadReceiver(new Handler()));
                    startService(intent);
                }
            }

        } catch (Exception e) {
            Log.e("ERROR", "ERROR IN CODE: " + e.toString());e.printStackTrace();
        }
    }

    /**
     * Downloads the user's skills when pl_reload_skills is empty or "1"; the flag is cleared
     * before the request goes out, so other code must set it to "1" again to request another
     * reload.
     */
    public void synchSkills(String ident) {
        try
        {
            String skill = CF.getPlistString(ctx, "pl_reload_skills", "");
            if (skill.equals("") || skill.equals("1")) {

                if (CF.isInternetConnection(getBaseContext())) {
                    String token = CF.tokenizeIdentifier(ctx, "USERSKILLZ", ident);
                    String url = CF.getBaseURL() +
                            "getUserSkills.php" +
                            "?identifier=" + ident +
                            "&token=" + token +
                            "&accesstoken=" + CF.getAccessToken();

                    inetCallsInProgress = 1;
                    // Cleared before the reply arrives, so a failed download does not retry by
                    // itself on the next tick.
                    CF.savePlistString(ctx, "pl_reload_skills", "0");
                    Intent intent = new Intent(ctx, DownloadService.class);
                    intent.putExtra("url", url);
                    intent.putExtra("receiver", new DownloadReceiver(new Handler()));
                    startService(intent);
                }
            }

        } catch (Exception e) {
            Log.e("ERROR", "ERROR IN CODE: " + e.toString());e.printStackTrace();
        }
    }

    /**
     * Full account synch that sends version and total assets and receives user data, properties,
     * businesses, collections, oil and upgrade status. It runs when pl_reload_main is "1", when no
     * complete-synch time is stored, or when the stored time is more than 24 hours old.
     */
    public void synchComplete(String ident) {
        try
        {
            // Cleared first, before any early exit, so onResume triggers this call only once even
            // when offline or when no synch is due.
            alwaysSynchAtInitialLoad = false;

            if (!CF.isInternetConnection(ctx)) {
                //no internet
            } else {

                boolean synch = false;
                // pl_reload_main is set to "1" by a 470 reply to synchCEO5 and reset to "0" by
                // every completeSynch reply, so it forces one synch regardless of the timestamp.
                String reload_main = CF.getPlistString(ctx, "pl_reload_main", "");
                if (reload_main.equals("1")) {
                    synch = true;
                } else {
                    String latestCompleteSynch = CF.getPlistString(ctx, "pl_time_latestsynch_complete", "");
                    if (latestCompleteSynch.equals("")) {
                        synch = true;
                    } else {
                        // synch again when the latest synch is more than 24 hours old
                        if (CFTime.isStringTimeMoreThanXHoursOld(latestCompleteSynch, 24) == true) {
                            synch = true;
                        }
                    }
                }

                if (synch == true) {

                    // onResume passes an empty identifier; the identifier is looked up here in
                    // that case.
                    if (ident.equals("")) ident = CF.getIdentifier(ctx);
                    String token = CF.tokenizeIdentifier(ctx, "COMPSYNCH", ident);
                    // versionName is sent as the ver parameter; getPackageInfo on this app's own
                    // package name is expected to succeed.
                    PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                    String thisVer = pInfo.versionName;

                    String cash = CF.getCurrentCash(sqh);
                    String sumCurrentStockValue = sqh.getStockPortfolioCurrentValue();

                    double totalApartmValue = CF.getApartmentsTotalValue(sqh);
                    double totalLocBusValue = CF.getLocBusTotalValue(sqh);
                    double totalCollectionValue = CFCO.getTotalCollectionValue(sqh);
                    // Same asset sum as in inetSynchCEOAndIncome and manageButtonInformation,
                    // computed from local values at request time.
                    double assets = Double.parseDouble(cash) + Double.parseDouble(sumCurrentStockValue) + totalApartmValue + totalLocBusValue + totalCollectionValue;
                    String url = CF.getBaseURL() +
                            "completeSynch.php?" +
                            "identifier=" + ident +
                            "&token=" + token +
                            "&ver=" + thisVer +
                            "&assets=" + String.valueOf(assets) +
                            "&accesstoken=" + CF.getAccessToken();

                    inetCallsInProgress = 1;

                    Intent intent = new Intent(ctx, DownloadService.class);
                    intent.putExtra("url", url);
                    intent.putExtra("receiver", new DownloadReceiver(new Handler()));
                    startService(intent);
                }
            }

        } catch (Exception e) {
            Log.e("ERROR", "ERROR IN CODE: " + e.toString());e.printStackTrace();
        }
    }

    //
    // Download receiver
    //
    private class DownloadReceiver extends ResultReceiver {
        /**
         * The handler decides which thread onReceiveResult runs on; every caller here passes a new
         * Handler() created on the thread that started the download.
         */
        public DownloadReceiver(Handler handler) {
            super(handler);
        }

        /**
         * Acts only on result code 8344 with progress 100; other codes or progress values are
         * ignored, so intermediate progress reports neither process data nor dismiss the loading
         * fragment.
         */
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            try {

                super.onReceiveResult(resultCode, resultData);
                if (resultCode == 8344) {
                    int progress = resultData.getInt("progress");
                    if (progress == 100) {
                        processDownloadedResult(resultData.getString("downloadedData"));
                        // Dismissal comes after processing, so the loading fragment stays up while
                        // the reply is stored.
                        CF.dismissLoadingFragment(newFragment);
                    }
                }
            } catch (Exception e) {
                Log.e("ERROR", "ERROR IN CODE: " + e.toString());e.printStackTrace();
            }
        }
    }
    //
    // Download completed go here
    //
    private void processDownloadedResult(String result) {
        // Handles one downloaded reply: lowers the pending counter, then, if the reply is a JSON
        // array, dispatches each element by the script name in requestType. Any exception ends
        // processing of the remaining elements and is logged.
        try {

            // One reply was received, so one pending call is removed; e.g. after inetGetCashKey
            // the counter goes 2 to 1 here, and the synchCEO5 reply later takes it to 0.
            inetCallsInProgress = inetCallsInProgress - 1;

            // A blank body sets the counter straight to 0 so the mainLoop guards can start synchs
            // again.
            if (result.equals("")) {
                Log.e("ERROR", "Blank result. Restart!");
                inetCallsInProgress = 0;
            } else {

                //nextValue() returns an object depending on the data.
                //There are two formats – JSON objects and arrays

                Object json = new JSONTokener(result).nextValue();
                // nextValue peeks at the first JSON token to choose the branch; a top-level object
                // is only logged, and only a top-level array is acted on.
                if (json instanceof JSONObject) {
                    //You have a JSON object
                    JSONObject jsonObject = new JSONObject(result);
                    Log.i("JSON_Object_MAIN", jsonObject.toString());
                } else if (json instanceof JSONArray) {
                    //You have a JSON array
                    JSONArray jsonArray = new JSONArray(result);
                    Log.i("JSON_Array_MAIN", jsonArray.toString());

                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject jsonObj = jsonArray.getJSONObject(i);

                        // get status
                        String status = jsonObj.getString("status");
                        // getString throws JSONException when a key is missing, so each element
                        // must carry status, message and requestType or the rest of the array is
                        // skipped.
                        String message = jsonObj.getString("message");
                        String requestType = jsonObj.getString("requestType");

                        //
                        // DIFFERENT HANDLING DEPENDING ON REQUESTTYPE
                        //

                        //
                        // CASH KEY
                        //
                        if (requestType.contains("getCashKey.php")) {
                            // matches with a plain digit string behaves as an exact equality test,
                            // since "200" has no regex metacharacters.
                            if (status.matches("200")) {

                                //if ok do async synch
                                String key = jsonObj.getString("key");
                                String type = jsonObj.getString("type");

                                // Only a "CEO" key triggers the follow-up request; other types are
                                // accepted but produce no call.
                                if (type.equals("CEO")) {
                                    inetSynchCEOAndIncome(key);
                                }
                            }

                        //
                        // UNSYNCHED EARNED CASH SYNCH
                        //
                        } else if (requestType.contains("synchCEO5.php")) {
                            // On status 200 the reply carries new totals and a cashToken; the
                            // totals are written only when cashToken equals the MD5 of "CASH" +
                            // userCash + userBizpoints from the same reply.
                            if (status.matches("200")) {

                                String newCash = jsonObj.getString("userCash");
                                String newBizpoints = jsonObj.getString("userBizpoints");
                                String newOil = jsonObj.getString("userOil");

                                String cashToken = jsonObj.getString("cashToken");
                                String diffwarning = jsonObj.getString("diffwarning");

                                //check token
                                String cmpToken = CF.md5("CASH" + newCash + newBizpoints);
                                if (cashToken.equals(cmpToken)) {
                                    // Reply fields C1 to C6 and I1 to I4 map to the synched totals
                                    // in the same order the request sent them, with C4 stored as
                                    // the golf total and C6 as multitask.
                                    String ceoDaytrade = jsonObj.getString("C1");
                                    String ceoPhone = jsonObj.getString("C2");
                                    String ceoMeeting = jsonObj.getString("C3");
                                    String ceoGolf = jsonObj.getString("C4");
                                    String ceoOptimize = jsonObj.getString("C5");
                                    String ceoMulti = jsonObj.getString("C6");

                                    String incomeCompany = jsonObj.getString("I1");
                                    String incomeApartm = jsonObj.getString("I2");
                                    String incomeLocBus = jsonObj.getString("I3");
                                    String interestLoan = jsonObj.getString("I4");

                                    //version check
                                    try {
                                        // LV is optional; when it is absent getString throws and
                                        // the inner catch leaves the stored latest version
                                        // unchanged.
                                        String latestver = jsonObj.getString("LV");
                                        CF.savePlistString(ctx, "pl_app_upgrade_latestver_online", latestver);

                                    } catch(Exception ex) {
                                        //no version in the response
                                    }
                                    // The synched totals are written before the counters are
                                    // zeroed, so the CEO popup sum (synched plus unsynched)
                                    // carries the earnings over into the synched values.
                                    sqh.addData("userCash", newCash);
                                    sqh.addData("userBizPoints", newBizpoints);
                                    sqh.addData("db2fe3d27bf38b6ab22b257750228ce2", newOil);

                                    sqh.addData("userCEODaytradeEarnings", ceoDaytrade);
                                    sqh.addData("userCEOPhoneEarnings", ceoPhone);
                                    sqh.addData("userCEOMeetingEarnings", ceoMeeting);
                                    sqh.addData("userCEOGolfEarnings", ceoGolf);
                                    sqh.addData("userCEOOptimizeEarnings", ceoOptimize);
                                    sqh.addData("userCEOMultitaskEarnings", ceoMulti);

                                    sqh.addData("userIncomeCompEarnings", incomeCompany);
                                    sqh.addData("userIncomeApartmEarnings", incomeApartm);
                                    sqh.addData("userIncomeLocBusEarnings", incomeLocBus);
                                    sqh.addData("userInterestLoan", interestLoan);

                                    //reset the unsynched earnings
                                    sqh.addData("3bb725ad6831bf224065b272df96bc26", "0");
                                    sqh.addData("6b76be9566284a4a8312144d0341faa0", "0");
                                    sqh.addData("768dc7d855b6f4334754226126f3bc0e", "0");
                                    sqh.addData("70423a0b3687d2acc1404a638c4d87f6", "0");
                                    sqh.addData("e78bcbd7ee8842ec79964140df39e964", "0");
                                    sqh.addData("68314be94a4adfa6b7564a0628213410", "0");

                                    // The four income counters are zeroed as well, so
                                    // synchCEOAndIncome does not report the same income again on
                                    // the next tick.
                                    sqh.addData("bca23ab08a52ed453158e9e8819f1b7e", "0");
                                    sqh.addData("5f5903e4a3ca2b7b536a6568430e77e9", "0");
                                    sqh.addData("180034146924f1c380e44c40e60763ab", "0");
                                    sqh.addData("39d26d9e86147603a914b059b2944c7a", "0");

                                }

                                //warning regarding diffwarning
                                if (diffwarning.equals("1")) {
                                    // The time-difference alert depends only on diffwarning and is
                                    // shown even when the cash token did not match and nothing was
                                    // stored.
                                    new AlertDialog.Builder(ctx)
                                            .setTitle("Problem")
                                            .setMessage("Abnormal server/client time difference. Corrections were made.")
                                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                }
                                            })
                                            .show();


                                }


                            } else if (status.matches("470")) {
                                // Status 470 raises pl_reload_main, which makes the next
                                // synchComplete run regardless of its 24-hour timestamp.
                                CF.setReloadMain(ctx, "1");
                            }
                            // Called after any synchCEO5 reply, successful or not, so the header
                            // reflects whatever the store now holds.
                            manageButtonInformation();

                        //
                        // STOCKLIST
                        //
                        } else if (requestType.contains("getStockList.php") == true) {

                            // Each list element becomes a StockObject; the table is emptied first
                            // so the new list replaces the old one instead of adding to it.
                            if (status.matches("200")) {
                                String listString = jsonObj.getString("list");
                                JSONArray listArray = new JSONArray(listString);

                                sqh.clearTable("LocalStock");

                                for (int x = 0; x < listArray.length(); x++) {
                                    JSONObject listObj = listArray.getJSONObject(x);
                                    StockObject o = new StockObject();
                                    o.id = listObj.getString("stoID");
                                    o.name = listObj.getString("stoName");
                                    o.shortname = listObj.getString("stoShortName");

                                    o.risk = listObj.getString("stoRisk");
                                    o.type = listObj.getString("stoType");
                                    o.rate = listObj.getString("stoCurrentRate");
                                    o.dividend = listObj.getString("stoCurrentDividend");

                                    o.minlevel = listObj.getString("stoMinLevel");
                                    o.maxshares = listObj.getString("stoMaxShares");
                                    o.ownedAmount = listObj.getString("stopAmount");
                                    // Stocks the user does not own come back with the literal
                                    // string "null" for the owned fields; owned amount then
                                    // becomes "0" and purchase price falls back to the current
                                    // rate.
                                    if (o.ownedAmount.equals("null")) o.ownedAmount = "0";
                                    o.purchasePrice = listObj.getString("stopPurchasePrice");
                                    if (o.purchasePrice.equals("null")) o.purchasePrice = o.rate;
                                    sqh.addStock(o);
                                }

                                manageButtonInformation();
                            } else {
                                // Any non-200 status for the stock list is reported as a short
                                // toast of status and message.
                                Toast.makeText(getBaseContext(), status + " - " + message, Toast.LENGTH_SHORT).show();
                            }

                        //
                        // COMPLETE SYNCH
                        //
                        } else if (requestType.contains("completeSynch.php") == true) {

                            //reset flag regardless of result
                            CF.setReloadMain(ctx, "0");

                            // The reload flag is reset above before this test, so even a failed
                            // complete synch clears pl_reload_main.
                            if (status.matches("200")) {

                                // The user field holds JSON encoded as a string, so it is read
                                // with getString and parsed a second time.
                                JSONObject u = new JSONObject(jsonObj.getString("user"));

                                //User info
                                String userID = u.getString("userID");
                                String userName = u.getString("userBusinessName");
                                String userXP = u.getString("userXP");
                                String userCash = u.getString("userCash");
                                String userBizpoints = u.getString("userBizpoints");
                                String userOil = u.getString("userOil");
                                String userTankCapacitySmall = u.getString("userTCS");
                                String userTankCapacityMedium = u.getString("userTCM");
                                String userTankCapacityLarge = u.getString("userTCL");
                                String userTransCount = u.getString("userTransCount");
                                String userBankLoan = u.getString("userBankLoan");

                                //APARTMENTS
                                String propApartm3 = u.getString("APARTM3");
                                String propApartm10 = u.getString("APARTM10");
                                String propApartmSky = u.getString("APARTMSKY");
                                String propApartmHi = u.getString("APARTMHI");

                                //LOCALBUSINESS
                                String locbusPiz = u.getString("LB1");
                                String locbusFit = u.getString("LB2");
                                String locbusCon = u.getString("LB3");
                                String locbusTax = u.getString("LB4");
                                String locbusNew = u.getString("LB5");

                                //COLLECTIONS
                                String co1 = u.getString("CO1");
                                String co2 = u.getString("CO2");
                                String co3 = u.getString("CO3");
                                String co4 = u.getString("CO4");
                                String co5 = u.getString("CO5");
                                String co6 = u.getString("CO6");
                                String co7 = u.getString("CO7");
                                String co8 = u.getString("CO8");

                                String co11 = u.getString("CO11");
                                String co12 = u.getString("CO12");
                                String co13 = u.getString("CO13");
                                String co14 = u.getString("CO14");
                                String co15 = u.getString("CO15");
                                String co16 = u.getString("CO16");
                                String co17 = u.getString("CO17");
                                String co18 = u.getString("CO18");

                                String co21 = u.getString("CO21");
                                String co22 = u.getString("CO22");
                                String co23 = u.getString("CO23");
                                String co24 = u.getString("CO24");
                                String co25 = u.getString("CO25");
                                String co26 = u.getString("CO26");
                                String co27 = u.getString("CO27");
                                String co28 = u.getString("CO28");

                                String co31 = u.getString("CO31");
                                String co32 = u.getString("CO32");
                                String co33 = u.getString("CO33");
                                String co34 = u.getString("CO34");
                                String co35 = u.getString("CO35");
                                String co36 = u.getString("CO36");
                                String co37 = u.getString("CO37");
                                String co38 = u.getString("CO38");
                                
                                String ci1 = u.getString("CI1");
                                String ci2 = u.getString("CI2");
                                String ci3 = u.getString("CI3");
                                String ci4 = u.getString("CI4");
                                String ci5 = u.getString("CI5");
                                String ci6 = u.getString("CI6");
                                String ci7 = u.getString("CI7");
                                String ci8 = u.getString("CI8");

                                String ci11 = u.getString("CI11");
                                String ci12 = u.getString("CI12");
                                String ci13 = u.getString("CI13");
                                String ci14 = u.getString("CI14");
                                String ci15 = u.getString("CI15");
                                String ci16 = u.getString("CI16");
                                String ci17 = u.getString("CI17");
                                String ci18 = u.getString("CI18");

                                String ci21 = u.getString("CI21");
                                String ci22 = u.getString("CI22");
                                String ci23 = u.getString("CI23");
                                String ci24 = u.getString("CI24");
                                String ci25 = u.getString("CI25");
                                String ci26 = u.getString("CI26");
                                String ci27 = u.getString("CI27");
                                String ci28 = u.getString("CI28");
    
                                String ci31 = u.getString("CI31");
                                String ci32 = u.getString("CI32");
                                String ci33 = u.getString("CI33");
                                String ci34 = u.getString("CI34");
                                String ci35 = u.getString("CI35");
                                String ci36 = u.getString("CI36");
                                String ci37 = u.getString("CI37");
                                String ci38 = u.getString("CI38");

                                String cc1 = u.getString("CC1");
                                String cc2 = u.getString("CC2");
                                String cc3 = u.getString("CC3");
                                String cc4 = u.getString("CC4");

                                //OIL
                                String wells = u.getString("WELLS");
                                String drilled = u.getString("DRILLED");
                                String price_oil = u.getString("PRICE_OIL");

                                //VERSION AND UPGRADE
                                String upgr = u.getString("UPGRADE");
                                String latestver = u.getString("LATESTVER");

                                //Store misc
                                CF.savePlistString(ctx, "pl_user_wells", wells);
                                CF.savePlistString(ctx, "pl_user_drilled", drilled);
                                CF.savePlistString(ctx, "pl_globalsetting_priceoil", price_oil);
                                // The upgrade status stored here is what mainLoop's minute check
                                // reads to decide whether to show the upgrade alert.
                                CF.savePlistString(ctx, "pl_app_upgrade_status", upgr);
                                CF.savePlistString(ctx, "pl_app_upgrade_latestver_online", latestver);
                                
                                //Update cash, xp and level
                                sqh.addData("userID", userID);
                                sqh.addData("userCash", userCash);
                                sqh.addData("userXP", userXP);
                                // The level is derived locally from XP with CF.getLevelForXP;
                                // Long.valueOf throws if userXP is not an integer, which stops
                                // processing of the rest of this reply.
                                int userLvl = CF.getLevelForXP(sqh, Long.valueOf(userXP));
                                sqh.addData("userLevel", String.valueOf(userLvl));

                                //misc business
                                sqh.addData("userXP", userXP);
                                // Business name, bizpoints, transaction count and loan are stored
                                // under readable keys that the header and popups read back.
                                sqh.addData("userBusinessName", userName);
                                sqh.addData("userBizPoints", userBizpoints);
                                sqh.addData("userTransCount", userTransCount);
                                sqh.addData("userBankLoan", userBankLoan);

                                //oil info
                                sqh.addData("492d011c1849a63a8ca57a3a9059c4f5", userTankCapacitySmall);
                                sqh.addData("58989d2568faf12577e5c9dcdd986c33", userTankCapacityMedium);
                                sqh.addData("5c9dc9d25689a11c18a57a37a3a9059c", userTankCapacityLarge);
                                sqh.addData("db2fe3d27bf38b6ab22b257750228ce2", userOil);

                                //Apartments
                                sqh.addData("9e05e173cf26693f0a0773e6d367aedf", propApartm3);
                                sqh.addData("c8b4503bf922a56c3d491b5448049c6e", propApartm10);
                                sqh.addData("12ce56088d278372dd0b895b17296395", propApartmSky);
                                sqh.addData("c445e9d4521df585d85b69d42f59f07b", propApartmHi);

                                //Business
                                sqh.addData("73efeb3fd37ce81c777db6fb19e7fb56", locbusPiz);
                                sqh.addData("ebb8278cc060d1b1d92c6e36882065da", locbusFit);
                                sqh.addData("f91965b20f917e0714b5c1df067135a3", locbusCon);
                                sqh.addData("d62a40a91f82e3caa1961ac86b1b66eb", locbusTax);
                                sqh.addData("bcbe5fcde93f060963f347da026463e3", locbusNew);
                                
                                //Collections
                                sqh.addData("0af01c495112f160a25355f1c08877a8", co1);
                                sqh.addData("ea11784e4601e754931472f24733ccd7", co2);
                                sqh.addData("65511bd88bfdea57a968840ec676c257", co3);
                                sqh.addData("470fc43f7c4cc7e9786497342ad928cd", co4);
                                sqh.addData("dd8ac8fa2991770dc3fb03ba127b1768", co5);
                                sqh.addData("300642769614ddb47839f3abad26dd4c", co6);
                                sqh.addData("4b7893feccf13b5e00dc9c8372905ced", co7);
                                sqh.addData("905312d9e79a414861d5d6f0a75b4e22", co8);
                                
                                sqh.addData("ae23528f1a827fb8899b667764a5c246", co11);
                                sqh.addData("355beb946b265737a107506510cdf7b6", co12);
                                sqh.addData("3958ef1659ddc9ee11fb19345a58cab6", co13);
                                sqh.addData("190baa5aac5d4cd67c9ae4693d5db3e3", co14);
                                sqh.addData("7e34da49218189823d8f1b1f10c8f76e", co15);
                                sqh.addData("420f427c015eeb1a3920d8694ca946e4", co16);
                                sqh.addData("f13bedea3f91877e3406aab394386cd5", co17);
                                sqh.addData("860b11b2615d072e321bd29310885926", co18);

                                sqh.addData("79636aba11737a9a5e0a503f3c7661c4", co21);
                                sqh.addData("38f8874716411510f56a783896bbc14d", co22);
                                sqh.addData("70e62e234fe508ee26e5c8ea0fb0cb58", co23);
                                sqh.addData("08eb116cf3af4b10c87b607d9a72e84e", co24);
                                sqh.addData("961373df27f49f6b2ca1fbe5086288b3", co25);
                                sqh.addData("644072854a99eeb43bcc627e9f0c2c2d", co26);
                                sqh.addData("6e62f37f6648c2d0981566777855bc35", co27);
                                sqh.addData("d4c245a2cf56bcbf63ecea751ccea0c7", co28);
                                
                                sqh.addData("51f1954f1419f6e639f28745b19cabdd", co31);
                                sqh.addData("95bfe272b2958d6e8a2a7625aa3f712d", co32);
                                sqh.addData("b684c40fb6f43fafa13e47cb618094d7", co33);
                                sqh.addData("59bbd42a0ce45ea0b7c856b8d6b47784", co34);
                                sqh.addData("dd99ed35fb29bfdbbef55a83eb273810", co35);
                                sqh.addData("efea3b4bf5ae76f9142cb81b89ab7328", co36);
                                sqh.addData("ffeb9737b1b970e84c7369f5da6dcc7e", co37);
                                sqh.addData("f780be26604941a7f65a0ea2239584f7", co38);


                                sqh.addData("8b14b2ece95f37a8ccd03221b4092ff0", ci1);
                                sqh.addData("826e2f5d8a81cd558598dff49876ea86", ci2);
                                sqh.addData("c4df3e66ab7054b21709189a16d4f106", ci3);
                                sqh.addData("01a46309945e4b60ca7740b875c1ded3", ci4);
                                sqh.addData("210ee50ad5ac017c151f87cb3d0aa649", ci5);
                                sqh.addData("ad2ec76f98df51d24c94cab119c875ed", ci6);
                                sqh.addData("adadd33aeba47f9078496015a3dee755", ci7);
                                sqh.addData("f2553514f4075fdcd0652014668b652d", ci8);

                                sqh.addData("a00c45dc07f7f9fdfc0df7c0a5c34238", ci11);
                                sqh.addData("5b529cb693e59336dc2e92b9b6590cb5", ci12);
                                sqh.addData("0231c68f17c4b49ea55457947d019d1c", ci13);
                                sqh.addData("ad158b6ecd9e8f22d7846372d000428e", ci14);
                                sqh.addData("ad549522b0c0bb6b1937221ff7bdb95e", ci15);
                                sqh.addData("2ab8590c337317012a4f5694d35c3f89", ci16);
                                sqh.addData("cc34775d1665522ee17e846c1c1999fa", ci17);
                                sqh.addData("c3574a407124af2f9ae49e9c8e52754a", ci18);

                                sqh.addData("0cd8884872e86a6b6ba55cd12dbe5f2c", ci21);
                                sqh.addData("09f8587cf2edbcc0d8022804195bfeb0", ci22);
                                sqh.addData("1d57841d3ec16c911353dde550b8814d", ci23);
                                sqh.addData("807a92ce6d44fca005246fad286ec646", ci24);
                                sqh.addData("77ebf4acc3f8f8b38372b0a6933f6a6e", ci25);
                                sqh.addData("47bef869d6d0ae51beeba11958a59575", ci26);
                                sqh.addData("2bd74ec4fc9f9b27c354618cbfb337af", ci27);
                                sqh.addData("c8b6aa6a1036923c80a1f2d0dcff5c59", ci28);

                                sqh.addData("f05eebdf9a87d4374026008c1a79e378", ci31);
                                sqh.addData("0c7d18f7a010fb8f19bd7b420712eda3", ci32);
                                sqh.addData("ef5d711f5bc8e6a97fa71b0e5173273e", ci33);
                                sqh.addData("61bfd7ef3d44134878ddb0acc08e9a0f", ci34);
                                sqh.addData("a4bffcc9c07f21a1fb9b6bdcce4042d7", ci35);
                                sqh.addData("7297f0c581a31d29f4d609430c49eca3", ci36);
                                sqh.addData("5449c443995cf6917e823feeec07b414", ci37);
                                sqh.addData("4ad734af090620dac82e9fe2daa8227f", ci38);


                                sqh.addData("e460e9c92efbefcd06951f2c19d4a81e", cc1);
                                sqh.addData("abb6cac0b48e7492388ccd698b3651f4", cc2);
                                sqh.addData("dfceb3d4c580649b160950255eaed645", cc3);
                                sqh.addData("5acb53166135976830116fc664c295e0", cc4);


                                //stock portfolio
                                try {
                                    // The sp portfolio is optional; when absent or malformed, the
                                    // catch leaves the stored portfolio as is. Entries are added
                                    // without clearing LocalStockPortfolio first, unlike the
                                    // getStockPortfolio handler.
                                    String spString = jsonObj.getString("sp");
                                    JSONArray spArray = new JSONArray(spString);

                                    for (int x = 0; x < spArray.length(); x++) {
                                        JSONObject spObj = spArray.getJSONObject(x);
                                        StockPortfolioObject o = new StockPortfolioObject();
                                        o.id = spObj.getString("stopID");
                                        o.stockid = spObj.getString("stopStockID");
                                        o.amount = spObj.getString("stopAmount");
                                        o.purchaseprice = spObj.getString("stopPurchasePrice");
                                        o.purchasetime = spObj.getString("stopPurchaseTime");
                                        o.sumdividend = spObj.getString("stopSumDividend");
                                        sqh.addStockPortfolio(o);
                                    }
                                } catch (Exception ex) {
                                    //no portfolio values
                                }
                                // The complete-synch time is stamped only on status 200, so a
                                // failed synch is retried on the next due tick instead of waiting
                                // 24 hours.
                                CF.savePlistString(ctx, "pl_time_latestsynch_complete", CFTime.getNow());
                                manageButtonInformation();
                            } else {
                                //
                                // Connection or data problem
                                //
                                if (!sqh.getDataValue("userIdentifier").equals("")) {
                                    // The error toast appears only when a userIdentifier is
                                    // already stored, so a device without a stored identifier
                                    // fails quietly.
                                    Toast.makeText(ctx, status + " - " + message, Toast.LENGTH_SHORT).show();
                                }
                            }                                    
                        
                            
                        //
                        // STOCK PORTFOLIO ---------------------------------------------------
                        //
                        } else if (requestType.contains("getStockPortfolio.php") == true) {

                            // A 200 reply replaces the whole local portfolio: the table is cleared
                            // and every listed entry is inserted.
                            if (status.matches("200")) {
                                String listString = jsonObj.getString("list");
                                JSONArray listArray = new JSONArray(listString);

                                sqh.clearTable("LocalStockPortfolio");

                                for (int x = 0; x < listArray.length(); x++) {
                                    JSONObject listObj = listArray.getJSONObject(x);
                                    StockPortfolioObject o = new StockPortfolioObject();
                                    o.id = listObj.getString("stopID");
                                    o.stockid = listObj.getString("stopStockID");
                                    o.amount = listObj.getString("stopAmount");
                                    o.purchaseprice = listObj.getString("stopPurchasePrice");
                                    o.purchasetime = listObj.getString("stopPurchaseTime");
                                    o.sumdividend = listObj.getString("stopSumDividend");

                                    sqh.addStockPortfolio(o);
                                }

                                //synch time
                                CF.savePlistString(ctx, "pl_time_latestsynch_stockportfolio", CFTime.getNow());

                                manageButtonInformation();
                            } else if (status.matches("204")) {
                                //delete ALL
                                sqh.execSQL("DELETE FROM LocalStockPortfolio");
                                // Status 204 is treated as an empty portfolio: all local rows are
                                // deleted and the synch time is still stamped, so no new request
                                // is made for 8 hours.
                                CF.savePlistString(ctx, "pl_time_latestsynch_stockportfolio", CFTime.getNow());
                                manageButtonInformation();
                            } else {
                                Toast.makeText(getBaseContext(), status + " - " + message, Toast.LENGTH_SHORT).show();
                            }


                        //
                        // USER SKILLS
                        //
                        } else if (requestType.contains("getUserSkills.php") == true) {

                            // Skill replies are handled entirely by CFSkill.manageSkillResult,
                            // including their status codes; the header is refreshed afterwards.
                            CFSkill.manageSkillResult(sqh, status, jsonObj, ctx);
                            manageButtonInformation();

                        }
                        // Logged for every element, including those whose requestType matched no
                        // branch.
                        Log.i("__STATUS:", status);
                    }

                        // Runs once after all elements of an array reply have been handled, so the
                        // options menu is rebuilt with the current music setting.
                        adaptForm();
                    }
            }

        } catch (Exception e) {
            Log.e("ERROR", "ERROR IN CODE: " + e.toString());e.printStackTrace();
        }
    }


    /**
     * Stops the tick loop so no synch runs against the cleared store, wipes local data except for
     * eight values kept across the wipe, raises a flag value, then opens the welcome screen in a
     * cleared task and finishes this activity.
     */
    public void logOut() {
        hMainLoop.removeCallbacks(mainLoop);

        // These eight values are read before clearAllData and written back afterwards, so they
        // survive the logout.
        String golfTS = sqh.getDataValue("1901c7c1b4071f4e18f870ba9582b4f6");
        String golfVAL = sqh.getDataValue("a534abeb16f0c1916ded2f3ee27f31f8");
        String meetTS = sqh.getDataValue("f07d28a4aea4a575947451b1122faa0a");
        String meetVAL = sqh.getDataValue("3ba5694302707973f1f81b792fe0bd1b");
        String optTS = sqh.getDataValue("e33203aa042eab274bc7edd5f53ce146");
        String optVAL = sqh.getDataValue("32c9663082aba5b10f98cc6e11f0836c");
        String phoneTS = sqh.getDataValue("fd62dd39b4b94d31d21ceef8fe340340");
        String phoneVAL = sqh.getDataValue("9769073b2df1ed21af22ec695df6f68e");


        // The store is wiped in three steps: general key-value data, the stock portfolio and the
        // stock list; the empty stock list makes synchStocks request it again after the next
        // login.
        sqh.clearAllData();
        sqh.clearStockportfolio();
        sqh.clearStocks();

        sqh.addData("1901c7c1b4071f4e18f870ba9582b4f6", golfTS);
        sqh.addData("a534abeb16f0c1916ded2f3ee27f31f8", golfVAL);
        sqh.addData("f07d28a4aea4a575947451b1122faa0a", meetTS);
        sqh.addData("3ba5694302707973f1f81b792fe0bd1b", meetVAL);
        sqh.addData("e33203aa042eab274bc7edd5f53ce146", optTS);
        sqh.addData("32c9663082aba5b10f98cc6e11f0836c", optVAL);
        sqh.addData("fd62dd39b4b94d31d21ceef8fe340340", phoneTS);
        sqh.addData("9769073b2df1ed21af22ec695df6f68e", phoneVAL);


        // Written after the wipe so this flag value is present when the welcome screen opens.
        sqh.addData("feb3c773e77dfd37ce81b6fb19e7f111", "1");
        Log.e("LOGOUT", "Test: " + sqh.getDataValue("userIdentifier"));
        Log.e("LOGOUT", "You have logged out. Please come again.");
        // Clearing the task leaves no earlier screen to return to; finish also ends this activity,
        // whose onDestroy removes the loop callbacks again.
        CF.launchNewActivityClearTask(ctx, WelcomeActivity.class);
        finish();
    }


    /**
     * invalidateOptionsMenu makes the system call onPrepareOptionsMenu again, which re-reads the
     * music setting for the toggle title.
     */
    public void adaptForm() {
        try
        {
           invalidateOptionsMenu();
        } catch (Exception e) {
            Log.e("ERROR", "ERROR IN CODE: " + e.toString());e.printStackTrace();
        }
    }

    /**
     * Rebuilds the account header from local data: cash, total assets, loan, bizpoints including
     * the unsynched golf counter, version status, level and XP. The inner try catches view and
     * parse errors separately, so a failure there is logged under its own tag.
     */
    public void manageButtonInformation() {

        try {

            String cash = CF.getCurrentCash(sqh);
            Log.i("CURRENT CASH", cash);

            double totalApartmValue = CF.getApartmentsTotalValue(sqh);
            double totalLocBusValue = CF.getLocBusTotalValue(sqh);
            double totalCollectionValue = CFCO.getTotalCollectionValue(sqh);
            String sumCurrentStockValue = sqh.getStockPortfolioCurrentValue();
            // An empty stock sum becomes "0" so the parseDouble in the asset total does not throw.
            if (sumCurrentStockValue.equals("")) sumCurrentStockValue = "0";

            try {
                tvBusinessName.setText(sqh.getDataValue("userBusinessName"));
                tvAccountCash.setText("Cash: " + CFFormat.formatNumberWithThousandSeparator(cash));
                tvAccountCashUn.setText("");

                // Same asset sum as the one sent to the server, e.g. cash 1000 + stocks 250 +
                // apartments 5000 gives "Assets: 6,250" once formatted.
                double assets = Double.parseDouble(cash) + Double.parseDouble(sumCurrentStockValue) + totalApartmValue + totalLocBusValue + totalCollectionValue;
                tvAccountAssets.setText("Assets: " + CFFormat.formatNumberWithThousandSeparator(String.valueOf(assets)));

                String loan = CF.getKeyValueAsStringWithThousandSeparator(sqh, "userBankLoan");
                tvLoan.setText("Current loans: " +loan);
                int bizpoints = CF.getKeyValueAsInt(sqh, "userBizPoints");
                int ceoGolfUn = CF.getKeyValueAsInt(sqh, "70423a0b3687d2acc1404a638c4d87f6");
                // Bizpoints shown add the unsynched golf counter to the synched value, so earnings
                // appear before the next synchCEO5 reply.
                String sBizpoints = CFFormat.formatNumberWithThousandSeparator(String.valueOf(bizpoints + ceoGolfUn));
                tvBizpoints.setText("Bizpoints: " +sBizpoints);

                PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                String thisVer = pInfo.versionName;

                String latestVer = CF.getPlistString(ctx, "pl_app_upgrade_latestver_online", "");
                // Matching versions, or no known online version, show the installed version in
                // grey.
                if (thisVer.equals(latestVer) || latestVer.equals("")) {
                    tvVersion.setText("v"+thisVer);
                    tvVersion.setTextColor(Color.parseColor("#cccccc"));
                } else {
                    // Otherwise both names are compared as decimal numbers: "1.5" against "1.4"
                    // shows the beta label, "1.3" against "1.4" asks for an update. A name that is
                    // not a plain decimal, such as "1.2.3", makes parseDouble throw and the inner
                    // catch skips the level and XP lines.
                    double dThisVer = Double.parseDouble(thisVer);
                    double dLatestVer = Double.parseDouble(latestVer);

                    if (dThisVer > dLatestVer) {
                        tvVersion.setText("Beta version v"+thisVer);
                        tvVersion.setTextColor(Color.parseColor("#ffcc44"));
                    } else {
                        tvVersion.setText("Please update to the latest version");
                        tvVersion.setTextColor(Color.parseColor("#ffcc44"));
                    }
                }

                // XP is read as an int and widened to long for the level lookup and the next-level
                // threshold.
                long xp = CF.getKeyValueAsInt(sqh, "userXP");
                int level = CF.getLevelForXP(sqh, xp);
                // The computed level is written back to the store each refresh, so it stays
                // consistent with the current XP.
                sqh.addData("userLevel", String.valueOf(level));
                long nextLevel = CF.getNextLevelValue(level);


                tvLevel.setText(String.valueOf(level));
                tvLevelText.setText("Level: "+ String.valueOf(level));
                // Shows raw XP against the next level's threshold, e.g. "XP: 450/1000"; only the
                // threshold is passed through the formatter.
                tvXP.setText("XP: " + String.valueOf(xp) + "/" + CFFormat.formatNumberWithNoDecimals(String.valueOf(nextLevel)));
            } catch (Exception e) {
                Log.e("ERROR", "manageButtonInformation_Account: " + e.toString());e.printStackTrace();
            }

        } catch (Exception e) {
            Log.e("ERROR", "ERROR IN CODE: " + e.toString());e.printStackTrace();
        }
    }

}
