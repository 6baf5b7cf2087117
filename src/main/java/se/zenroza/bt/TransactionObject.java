/*
 * One transaction record, filled either from the t1–t8 JSON keys or from the trans* database
 * columns, with every field as a string.
 */
package se.zenroza.bt;

import java.io.Serializable;

public class TransactionObject implements Serializable {
	private static final long serialVersionUID = 1L;
	public String id;
	public String timestamp;
	public String type;
	public String amount;
	public String sum;
	public String profit;
	public String price;
	public String customid;
}
