/*
 * Holds one row of the oilfield list with every value kept as a string. In the activity,
 * wellstatus "1" marks an owned well and welldrilled "0" an undrilled one.
 */
package se.zenroza.bt;

import java.io.Serializable;

public class OilfieldObject implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public int index = 0;
	public String id = "0";
	public String name = "";
	public String consessionid = "0";
	public String region = "";
	public String level = "1";
	public String price = "0";
	public String oilbpd = "0";
	public String wellid = "0";
	public String wellbpd = "0";
	public String wellstatus = "-1";
	public String welldrilled = "0";
	
	public OilfieldObject(){}
}
