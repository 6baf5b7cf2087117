/*
 * Runs a 30-second multitasking mini-game in which one of nine boxes lights red, amber or green at
 * a fixed interval, and the player taps boxes to gain or lose points. A Handler-driven loop ticks
 * every 0.1 s while the activity is resumed. Each tick counts down the clock and relights a random
 * box once per interval. Once time runs out, the loop adds the round's score to a value stored
 * through SQLiteHelper. Tap handlers score through fixEarned only during a round, and difficulty
 * can only be chosen between rounds. The loop and the handlers share lit, earned and the timer
 * fields.
 */
package se.zenroza.bt;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public class JugglingActivity extends Activity
	{
	Context ctx;
	SQLiteHelper sqh;
	final Handler hMainLoop = new Handler();
	boolean startingNewActivity = false;
	/**
	 * Slots 1 to 9 map to the nine boxes: 0 off, 1 red, 2 amber, 3 green.
	 */
	int lit[] = new int[10];
	int earned = 0;
	/**
	 * Ticks since the last relight, compared against the per-difficulty lapse.
	 */
	double tenthsOfSecond = 0;
	/**
	 * Countdown in tenths of a second; 300 gives the 30-second round.
	 */
	double totalTenthsOfSeconds = 0;
	boolean started = false;
  /**
   * Set when a round times out, so that the next tick runs the end-of-round work once.
   */
  boolean resetIt = false;
  /**
   * 1 easy, 2 normal, 3 hard; selects both the relight interval and the point values.
   */
  int difficulty = 1;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
		{
		super.onCreate(savedInstanceState);
    totalTenthsOfSeconds = 300;
    
		ctx = this;
		sqh = new SQLiteHelper(ctx);
		setContentView(R.layout.activity_juggling);
		getActionBar().setTitle("Bizman - Multitasking");  // Set action bar title
		}
	
	
	@Override
	protected void onResume()
		{
		super.onResume();
		CF.musicManageOnResume(ctx);
		startingNewActivity = false;
		// Calling run directly draws a tick at once and schedules the following ones; onPause
		// removes them so the loop stops while paused.
		mainLoop.run();            // (Re)start the game loop
		}
	
	
	@Override
	protected void onPause()
		{
		super.onPause();
		if (!startingNewActivity) CF.setMusicPausePlaying(ctx);
		hMainLoop.removeCallbacks(mainLoop);  // (Stop) take-down game loop
		}
	
  
  // Main loop for the game, ticks every tenth of a second
	public Runnable mainLoop = new Runnable()
		{
		private void updateGUI()
			{ TextView tv; String unsynched;
      tv = (TextView) findViewById(R.id.jugg_status_left);
      // Ticks between relights are 10, 8 or 6, which at 100 ms per tick gives 1.0, 0.8 or 0.6 s.
      int lapse = 10;
      if (difficulty == 2) lapse = 8;
      else if (difficulty == 3) lapse = 6;
			if (started)
        { 
        totalTenthsOfSeconds--; 
        tenthsOfSecond++;
        // Converted to seconds and clamped, so on the last tick, where the counter reaches -1, the
        // display shows 0 rather than -0.1.
        double dTime = totalTenthsOfSeconds / 10;
        if (dTime < 0) dTime = 0;
        tv.setText("Time left: " + CFFormat.formatNumberWithOneDecimal(String.valueOf(dTime)));
        
        // The board is cleared before a new box is lit, so only one box is lit at a time and an
        // untapped light vanishes at the next relight.
        if (tenthsOfSecond >= lapse) 
          { 
          Log.e("TICK", "juggloop_tick_1SEC");
          clearLit();
          int num = CF.getRandomValueBetween(1, 9);
          int color = CF.getRandomValueBetween(1, 3);
          lit[num] = color;
          showLit();
          tenthsOfSecond = 0;
          }

        // The round ends once the counter drops below zero, 301 ticks after the start. The summary
        // runs on the following tick through the resetIt branch.
        if (totalTenthsOfSeconds < 0)
          { totalTenthsOfSeconds = 300; started = false;
          resetIt = true;
          }
        }
			else if (resetIt)
			  {
        Toast.makeText(getBaseContext(), "Your multitasking has earned you " + CFFormat.formatNumberWithThousandSeparator(String.valueOf(earned)), Toast.LENGTH_LONG).show();
			  // The stored total is read under a fixed key, raised by this round's earnings and
			  // written back, so scores accumulate across rounds; a negative round lowers the
			  // total.
			  unsynched = CF.getKeyValueAsNumericString(sqh, "68314be94a4adfa6b7564a0628213410");
			  unsynched = String.valueOf(Integer.parseInt(unsynched) + earned);
			  sqh.addData("68314be94a4adfa6b7564a0628213410", unsynched);

    		// Restores the idle board: full clock, Start button and all boxes dark.
    		tv.setText("Time left: 30.0");
    		TextView btnStart = (TextView) findViewById(R.id.jugg_button_start);
    		btnStart.setBackgroundColor(Color.parseColor("#555555"));
    		btnStart.setText("Start");

    		clearLit();
    		showLit();
    		
    		resetIt = false;
			  }
			}


		@Override
		public void run()
			{
			// Update game and GUI
			updateGUI();

			// Run again
			hMainLoop.postDelayed(this, 100);
			}
		};

	 ///////////////////////////////////////////////////////////////
	 //
	 //                           BUTTONS
	 //
	 ///////////////////////////////////////////////////////////////


	public void onBoxClick1(View v)
		{	 
    // Taps count only during a round; each box handler passes its own index from 1 to 9.
    if (started) fixEarned(1);
		}
	public void onBoxClick2(View v)
		{	 
    if (started) fixEarned(2);
		}
	public void onBoxClick3(View v)
		{	 
    if (started) fixEarned(3);
		}
	public void onBoxClick4(View v)
		{	 
    if (started) fixEarned(4);
		}
	public void onBoxClick5(View v)
		{	 
    if (started) fixEarned(5);
		}
	public void onBoxClick6(View v)
		{	 
    if (started) fixEarned(6);
		}
	public void onBoxClick7(View v)
		{	 
    if (started) fixEarned(7);
		}
	public void onBoxClick8(View v)
		{	 
    if (started) fixEarned(8);
		}
	public void onBoxClick9(View v)
		{	 
    if (started) fixEarned(9);
		}
  

	public void onEasyClick(View v)
		{
    // Difficulty is locked while a round runs.
    if (!started) setDifficulty("EASY");
		}
	public void onNormalClick(View v)
		{
    if (!started) setDifficulty("NORMAL");
		}
	public void onHardClick(View v)
		{
    if (!started) setDifficulty("HARD");
		}
  
	public void onStartClick(View v)
		{
    TextView tv;
    // Ignored while running, so a second tap cannot zero earned in the middle of a round.
    if (!started)
      {
      TextView btnStart = (TextView) findViewById(R.id.jugg_button_start);
      btnStart.setBackgroundColor(Color.parseColor("#333333"));
      btnStart.setText("Running...");
      tv = (TextView) findViewById(R.id.jugg_status_right);
      tv.setText("Earned: 0");
      earned = 0;
      started = true;
      }
		}
  
  
 	public void setDifficulty(String what)
		{
    try 
      {
      TextView tv, btnEasy, btnNormal, btnHard;
      btnEasy = (TextView) findViewById(R.id.jugg_button_easy);
      btnNormal = (TextView) findViewById(R.id.jugg_button_normal);
      btnHard = (TextView) findViewById(R.id.jugg_button_hard);
      tv = (TextView) findViewById(R.id.jugg_textview_info);
      
      // Any string other than NORMAL or HARD falls back to easy.
      if (what.equals("NORMAL"))
        {
        tv.setText("Max per click: 750  -  Interval: 0.8s");
        btnEasy.setBackgroundColor(Color.parseColor("#223344"));
        btnNormal.setBackgroundColor(Color.parseColor("#445566"));
        btnHard.setBackgroundColor(Color.parseColor("#223344"));
        difficulty = 2;
        }
      else if (what.equals("HARD"))
        {
        tv.setText("Max per click: 1000  -  Interval: 0.6s");
        btnEasy.setBackgroundColor(Color.parseColor("#223344"));
        btnNormal.setBackgroundColor(Color.parseColor("#223344"));
        btnHard.setBackgroundColor(Color.parseColor("#445566"));
        difficulty = 3;
        }
      else
        {
        tv.setText("Max per click: 500  -  Interval: 1.0s");
        btnEasy.setBackgroundColor(Color.parseColor("#445566"));
        btnNormal.setBackgroundColor(Color.parseColor("#223344"));
        btnHard.setBackgroundColor(Color.parseColor("#223344"));
        difficulty = 1;
        }
      } 
		catch (Exception e)
			{
			Log.e("ERROR", "ERROR IN CODE: " + e.toString());
			e.printStackTrace();
			}
    }
  
  
 	public void fixEarned(int box)
		{
    int max = 500;
    int low = 200;

    // Max and low points per tap: easy 500 and 200, normal 750 and 300, hard 1000 and 400.
    if (difficulty == 2) {max = 750; low = 300;}
    else if (difficulty == 3) {max = 1000; low = 400;}
    
    try 
      {
      // Green adds max, amber adds low, red subtracts max and an unlit box subtracts low; on hard,
      // a green tap gives +1000 and a dark tap gives -400.
      if (lit[box] == 1)
        earned -=  max;
      else if (lit[box] == 2)
        earned +=  low;
      else if (lit[box] == 3)
        earned +=  max;
      else
        earned -= low;
      
      // The tapped box goes dark, so tapping it again before the next relight costs low.
      lit[box] = 0;
      showLit();
      } 
		catch (Exception e)
			{
			Log.e("ERROR", "ERROR IN CODE: " + e.toString());
			e.printStackTrace();
			}
    }


	public void clearLit()
		{
    try {
    // Only slots 1 to 9 are cleared, matching the box indices.
    for (int i = 1; i <= 9; i++)
      { lit[i] = 0;
      }
    } 
		catch (Exception e)
			{
			Log.e("ERROR", "ERROR IN CODE: " + e.toString());
			e.printStackTrace();
			}
    }

  
	public void showLit()
		{
		TextView box;
    TextView right;
    try 
      {
      for (int i = 1; i <= 9; i++)
        {
        // Dark grey means off; values 1, 2 and 3 map to red, amber and green.
        int color = Color.parseColor("#333333");
        if (lit[i] == 1) color = Color.parseColor("#aa0000");
        else if (lit[i] == 2) color = Color.parseColor("#cc8800");
        else if (lit[i] == 3) color = Color.parseColor("#44aa44");

        if (i == 1) box = (TextView) findViewById(R.id.jugg_button_1);
        else if (i == 2) box = (TextView) findViewById(R.id.jugg_button_2);
        else if (i == 3) box = (TextView) findViewById(R.id.jugg_button_3);
        else if (i == 4) box = (TextView) findViewById(R.id.jugg_button_4);
        else if (i == 5) box = (TextView) findViewById(R.id.jugg_button_5);
        else if (i == 6) box = (TextView) findViewById(R.id.jugg_button_6);
        else if (i == 7) box = (TextView) findViewById(R.id.jugg_button_7);
        else if (i == 8) box = (TextView) findViewById(R.id.jugg_button_8);
        else box = (TextView) findViewById(R.id.jugg_button_9);
        box.setBackgroundColor(color);
        }
      // Also refreshes the earned label, so every board redraw keeps the score current.
      right = (TextView) findViewById(R.id.jugg_status_right);
      right.setText("Earned: " + CFFormat.formatNumberWithThousandSeparator(String.valueOf(earned)));
      } 
		catch (Exception e)
			{
			Log.e("ERROR", "ERROR IN CODE: " + e.toString());
			e.printStackTrace();
			}
    }
	
	}
