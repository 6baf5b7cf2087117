// Billing stand-in that answers unpaid: a completed purchase, made only when IabHelper.paidForTests is set.
package se.zenroza.bt.util;

public class Purchase
{
	private static int count;
	private final String sku, token, developerPayload;

	Purchase(String sku, String developerPayload)
	{
		this.sku = sku;
		this.token = "test-token-" + (++count);
		this.developerPayload = developerPayload;
	}

	public String getSku()
	{
		return sku;
	}

	public String getDeveloperPayload()
	{
		return developerPayload;
	}

	@Override
	public String toString()
	{
		return "Purchase(sku:" + sku + ", token:" + token + ", payload:" + developerPayload + ")";
	}
}
