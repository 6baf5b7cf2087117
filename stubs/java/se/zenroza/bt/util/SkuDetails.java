// Billing stand-in that answers unpaid: a SKU's price, given only when IabHelper.paidForTests is set.
package se.zenroza.bt.util;

public class SkuDetails
{
	private final String price;

	SkuDetails(String price)
	{
		this.price = price;
	}

	public String getPrice()
	{
		return price;
	}
}
