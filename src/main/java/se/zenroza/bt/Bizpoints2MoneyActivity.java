package se.zenroza.bt;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * Turns all bizpoints into money. MarketActivity opens it; the conversion is MarketActivity's inetBizpoints2Money().
 */
public class Bizpoints2MoneyActivity extends MarketActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bizpoints2money);
		tvStatusRow = (TextView) findViewById(R.id.bizmarket_tv_statusrow);
		tvBizpoints = (TextView) findViewById(R.id.bizmarket_tv_bizpoints);
		getActionBar().setTitle("Bizpoints to money");
	}

	public void onConvertClick(View view)
	{
		inetBizpoints2Money();
	}
}
