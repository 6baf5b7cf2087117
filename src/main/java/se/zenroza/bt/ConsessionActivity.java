/*
 * Lists seven regional consessions and marks each one owned or unowned from a seven-character flag
 * string that the helper stores under "userConsessions". On each resume, manageButtonInformation
 * cuts that string into one character per region and passes each character with its row's views to
 * setConsessionInfo. The six buy handlers (every region except Europe) only open a "not yet
 * available" dialog, so nothing here changes the stored string. Music handling on resume and pause
 * follows the startingNewActivity pattern of CollectionsActivity.
 */
package se.zenroza.bt;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class ConsessionActivity extends Activity {

	Context ctx;
	SQLiteHelper sqh;
	boolean startingNewActivity = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ctx=this;
		sqh = new SQLiteHelper(ctx);
		setContentView(R.layout.activity_consession);
		getActionBar().setTitle("Bizman's consessions");

		Button button = (Button) findViewById(R.id.consess_button_buy_af);
		TextView view = (TextView) findViewById(R.id.consess_button_buy_as);
		TextView view1 = (TextView) findViewById(R.id.consess_button_buy_me);
		TextView view2 = (TextView) findViewById(R.id.consess_button_buy_na);
		TextView view3 = (TextView) findViewById(R.id.consess_button_buy_oc);
		TextView view4 = (TextView) findViewById(R.id.consess_button_buy_sa);

	}

	@Override
	protected void onResume() {
		super.onResume();
		CF.musicManageOnResume(ctx);
		startingNewActivity = false;	
		// Redraws on each resume, so a change to the stored string shows on return.
		manageButtonInformation();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// No handler in this class sets the flag to true, so every pause of this screen reaches
		// CF.setMusicPausePlaying.
		if (startingNewActivity==false) {
			CF.setMusicPausePlaying(ctx);		
		}			
	}
	

	/**
	 * Shared by all six buy handlers; the empty listener just lets OK close the dialog.
	 */
	public void showNotAvailable() {

		new AlertDialog.Builder(ctx).setTitle("Not available").setMessage("This consession is not yet available.").setPositiveButton("OK",
			    new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int whichButton) {
			        }
			    }).show();		
		
	}
	
	public void onBuyNorthAmericaClick(View view) {
		showNotAvailable();
	}

	public void onBuySouthAmericaClick(View view) {
		showNotAvailable();
	}	
	
	public void onBuyAfricaClick(View view) {
		showNotAvailable();
	}	
	
	public void onBuyMiddleEastClick(View view) {
		showNotAvailable();
	}	
	
	public void onBuyOceaniaClick(View view) {
		showNotAvailable();
	}	
	
	public void onBuyAsiaClick(View view) {
		showNotAvailable();
	}		
	
	
	public void manageButtonInformation() {
	
		// Read the owned consessions, one flag character per region
		String cons = sqh.getDataValue("userConsessions");
		// An empty value means no saved state; the default "0010000" has '1' only at index 2, so
		// Europe alone shows as owned.
		if (cons.equals("")) {
			cons = "0010000";
		}
		
		
		// Positions run NA, SA, EU, AF, ME, AS, OC. A stored string shorter than seven characters
		// makes substring throw StringIndexOutOfBoundsException, which nothing here catches, and
		// characters past the seventh are ignored.
		String na = cons.substring(0, 1); // North America
		String sa = cons.substring(1, 2); // South America
		String eu = cons.substring(2, 3); // Europe
		String af = cons.substring(3, 4); // Africa
		String me = cons.substring(4, 5); // Middle East
		String as = cons.substring(5, 6); // Asia
		String oc = cons.substring(6, 7); // Oceania
				
		TextView tvNA = (TextView) findViewById(R.id.consess_textview_na_infotext);
		TextView tvNAn = (TextView) findViewById(R.id.consess_textview_na_number);
		Button butNA = (Button) findViewById(R.id.consess_button_buy_na);
		setConsessionInfo(na,tvNA,tvNAn,butNA);
		
		TextView tvSA = (TextView) findViewById(R.id.consess_textview_sa_infotext);
		TextView tvSAn = (TextView) findViewById(R.id.consess_textview_sa_number);
		Button butSA = (Button) findViewById(R.id.consess_button_buy_sa);
		setConsessionInfo(sa,tvSA,tvSAn,butSA);
		
		TextView tvEU = (TextView) findViewById(R.id.consess_textview_eu_infotext);
		TextView tvEUn = (TextView) findViewById(R.id.consess_textview_eu_number);
		Button butEU = (Button) findViewById(R.id.consess_button_buy_eu);
		setConsessionInfo(eu,tvEU,tvEUn,butEU);
		
		TextView tvAF = (TextView) findViewById(R.id.consess_textview_af_infotext);
		TextView tvAFn = (TextView) findViewById(R.id.consess_textview_af_number);
		Button butAF = (Button) findViewById(R.id.consess_button_buy_af);
		setConsessionInfo(af,tvAF,tvAFn,butAF);
		
		TextView tvME = (TextView) findViewById(R.id.consess_textview_me_infotext);
		TextView tvMEn = (TextView) findViewById(R.id.consess_textview_me_number);
		Button butME = (Button) findViewById(R.id.consess_button_buy_me);
		setConsessionInfo(me,tvME,tvMEn,butME);
		
		TextView tvAS = (TextView) findViewById(R.id.consess_textview_as_infotext);
		TextView tvASn = (TextView) findViewById(R.id.consess_textview_as_number);
		Button butAS = (Button) findViewById(R.id.consess_button_buy_as);
		setConsessionInfo(as,tvAS,tvASn,butAS);
		
		TextView tvOC = (TextView) findViewById(R.id.consess_textview_oc_infotext);
		TextView tvOCn = (TextView) findViewById(R.id.consess_textview_oc_number);
		Button butOC = (Button) findViewById(R.id.consess_button_buy_oc);
		setConsessionInfo(oc,tvOC,tvOCn,butOC);
		
	}
	

	/**
	 * Only the exact text "1" counts as owned; "0" or any other character shows the unowned row
	 * with a visible buy button. INVISIBLE hides the button but keeps its layout space, so rows do
	 * not shift.
	 */
	public void setConsessionInfo(String s, TextView tv, TextView tvn, Button but) {
		
			if (s.equals("1")) {
				tv.setText("You own this consession.");
				tvn.setText("Value: 5,000,000");
				but.setVisibility(View.INVISIBLE);	
			} else {
				tv.setText("No consession.");
				tvn.setText("Price: 5,000,000");
				but.setVisibility(View.VISIBLE);	
				
			}
		
			// The grey colours are applied in both branches, after the visibility has been set.
			but.setTextColor(Color.parseColor("#aaaaaa"));
			but.setBackgroundColor(Color.parseColor("#666666"));			
	}
	
}
