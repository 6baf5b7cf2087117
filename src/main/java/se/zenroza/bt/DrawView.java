/*
 * Draws a 30-day line chart of one stock's rates on a fixed grid when the view type is "30", and a
 * red "Unsupported type" panel for any other type. onSizeChanged stores the width and height that
 * onDraw reads. setStockObject and setViewType only assign fields, so their effect appears at the
 * next draw. onDraw opens an SQLiteHelper, reads the highest, lowest and per-day rates, labels the
 * y-axis and joins consecutive days with red segments that stretch across missing dates.
 */
package se.zenroza.bt;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

@SuppressLint("DrawAllocation")
public class DrawView extends View {

	/**
	 * Shared by every drawing step: colour, stroke width and text settings carry over, so each
	 * step sets the ones it needs.
	 */
	Paint paint = new Paint();
	private int h;
	private int w;
	Rect r;

	private String type = "30";

	StockObject objStock;

	boolean showBackground = false;

	Context ctx;
	
	public DrawView(Context context) {
		super(context);
		ctx = context;
		objStock = null;
	}

	public DrawView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ctx = context;
		objStock = null;
	}

	@Override
	public void onDraw(Canvas canvas) {
		try {
			if (type.equals("30")) {
				int marginLeft = 45;
				int marginTop = 20;
				int graphHeight = 190;
				
				if (showBackground) {
					paint.setColor(Color.parseColor("#eeeeee"));
					r = new Rect(0, 0, w, h);
					canvas.drawRect(r, paint);
				}

				// The integer division happens before the cast: with w 350, (350 - 45) / 30 is 10,
				// giving 10.5 pixels per day.
				double dayFactor = (double) ((this.w - marginLeft) / 30) + 0.5;
				double helpFactor = 23;

				/*
				 * MONTHLY VIEW START
				 */

				// BACKGROUND START
				paint.setColor(Color.parseColor("#f4f4ff"));
				r = new Rect(marginLeft, marginTop, w, (graphHeight + marginTop));
				canvas.drawRect(r, paint);
				// BACKGROUND END

				// HORIZONTAL PATTERN START
				paint.setColor(Color.parseColor("#bbbbbb"));
				for (double i = 0; i <= 7; i++) {
					int y = (int) (marginTop + (i * helpFactor));
					canvas.drawLine(marginLeft, y, this.w, y, paint);
				}
				// HORIZONTAL PATTERN END

				// HORIZONTAL AXIS START
				paint.setColor(Color.parseColor("#000000"));
				paint.setStrokeWidth(2);
				canvas.drawLine(marginLeft, (graphHeight + marginTop - 1),
						this.w, (graphHeight + marginTop - 1), paint);
				// HORIZONTAL AXIS END

				// VERTICAL PATTERN START
				paint.setColor(Color.parseColor("#000000"));
				// Draws 32 lines; the first, at marginLeft and 2 wide, forms the y-axis.
				for (double i = 0; i <= 31; i++) {
					int x = (int) (marginLeft + (i * dayFactor));
					if (i == 0) {
						paint.setStrokeWidth(2);
					} else {
						paint.setStrokeWidth(1);
					}
					canvas.drawLine(x, marginTop, x,
							(graphHeight + marginTop), paint);
				}
				paint.setStrokeWidth(1);
				// VERTICAL PATTERN END

				if (!this.isInEditMode() && objStock != null) {
					SQLiteHelper sqh = new SQLiteHelper(ctx);

					int iCnt = sqh.getCountForId("LocalStockRate", "srStockID",
							objStock.id);

					// Rates are queried only when at least one LocalStockRate row exists for the
					// stock.
					if (iCnt > 0) {

						Cursor c = sqh.getStockRates("31", objStock.id);

						String highest = sqh.getHighestStockRate("31",
								objStock.id);
						String lowest = sqh.getLowestStockRate("31",
								objStock.id);

						// VALUE ON Y-AXIS START
						paint.setColor(Color.parseColor("#000000"));
						paint.setTextSize(16);
						paint.setTextAlign(Paint.Align.LEFT);

						// The labels sit at fixed baselines, so highest lines up with the top of
						// the plot band and lowest with its bottom.
						canvas.drawText(highest, 0, 25, paint);
						canvas.drawText("-", 0, 73, paint);
						canvas.drawText("-", 0, 120, paint);
						canvas.drawText("-", 0, 167, paint);
						canvas.drawText(lowest, 0, 215, paint);

						// VALUE ON Y-AXIS END

						paint.setTextAlign(Paint.Align.RIGHT);
						canvas.drawText("30 day growth", w - 4, 226, paint);

						// Draw depending on increase
						Log.i("h/l", highest + "/" + lowest);

						// The rate range scales every point. If highest equals lowest, diff is 0
						// and fact is infinite, so each y is NaN, which fails the oldy > 0 test,
						// and no segment is drawn.
						Double diff = Double.parseDouble(highest)
								- Double.parseDouble(lowest);

						Log.i("Diff", diff.toString());

						paint.setColor(Color.parseColor("#aa0000"));
						paint.setStrokeWidth(3);

						String lastDay = "";
						// x starts at -1 so that the first row's x2 lands on marginLeft; xtra
						// counts the dates skipped since the previous row.
						double x = -1;
						int xtra = 0;
						double oldy = 0.00;

						try {
							while (c.moveToNext()) {
								String today = c.getString(c.getColumnIndex("srDay"));

								// Steps lastDay forward one day at a time until it reaches today,
								// adding a column for each missing date; the x <= 31 bound ends
								// the walk if the dates never meet.
								if (!lastDay.equals("")) {
									lastDay = CFTime.addDaysToDateString(lastDay,
											1);
									lastDay = CFTime.formatDateStringToFormat(
											lastDay, "yyyy-MM-dd");

									while (!today.equals(lastDay)
											&& (x <= 31)) {
										x++;
										xtra++;

										lastDay = CFTime.addDaysToDateString(
												lastDay, 1);
										lastDay = CFTime
												.formatDateStringToFormat(
														lastDay, "yyyy-MM-dd");
									}
								}

								String _rate = c
										.getString(c.getColumnIndex("srRate"));

								Log.i("RATE", _rate);
								Double fact = ((double) graphHeight / diff);
								Double moreThanLowest = Double
										.parseDouble(_rate)
										- Double.parseDouble(lowest);
								// 210 is the plot bottom (marginTop + graphHeight): a rate equal
								// to lowest sits at 210, and one equal to highest at 210 - 190 =
								// 20.
								double y = (210 - (moreThanLowest * fact));

								// x1 steps back over the skipped columns to the previous point:
								// after a point at column 1 and one missing date, x is 2 and xtra
								// is 1, so the segment runs from column 1 to column 3.
								double x1 = marginLeft + ((x - xtra) * dayFactor);
								x++;
								double x2 = marginLeft + (x * dayFactor);

								// oldy is 0 only before the first row, so that row just sets the
								// start point.
								if (oldy > 0) {
									canvas.drawLine((int) x1, (int) oldy,
											(int) x2, (int) y, paint);
								}

								oldy = y;
								xtra = 0;
								lastDay = today;
							}
						} catch (Exception e) {
							Log.e("ERROR_DRAWVIEW_I", "ERROR IN CODE: " + e.toString());
							e.printStackTrace();
						}
						// This is reached even if plotting threw, because the inner catch does not
						// rethrow.
						c.close();
					}
					sqh.close();
				}

				/*
				 * MONTHLY VIEW END
				 */
			} else {
				paint.setColor(Color.parseColor("#aa0000"));
				r = new Rect(0, 0, w, h);
				canvas.drawRect(r, paint);

				paint.setTextSize(22);
				paint.setColor(Color.parseColor("#ffcc00"));
				canvas.drawText("Unsupported type", 10, 30, paint);
			}
		} catch (Exception e) {
			// Any failure, such as a non-numeric highest or lowest, ends drawing with whatever was
			// already painted.
			Log.e("ERROR_DRAWVIEW_O", "ERROR IN CODE: " + e.toString());
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		try {
			// onDraw reads these; they stay 0 until the first size change.
			this.w = w;
			this.h = h;

			super.onSizeChanged(w, h, oldw, oldh);
		} catch (Exception e) {
			Log.e("ERROR_DRAWVIEW_OSC", "ERROR IN CODE: " + e.toString());
		}
	}

	public void setViewType(String t) {
		type = t;
	}

	public void setStockObject(StockObject obj) {
		this.objStock = obj;
	}
}
