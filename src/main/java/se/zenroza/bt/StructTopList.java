/*
 * Names the LocalTopList table and its columns for one ranked entry: user, name and value.
 */
package se.zenroza.bt;

public class StructTopList {

	public static final String TABLE_NAME	= "LocalTopList";

	public static final String TOPID 		= "topID";
	public static final String USERID 		= "topUserID";
	public static final String BUSINESSNAME	= "topName";
	public static final String VALUE 		= "topValue";

}
