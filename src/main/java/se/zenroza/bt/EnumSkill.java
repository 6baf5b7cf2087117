/*
 * Holds eight skill ids as string constants "1" to "8"; as a plain class, callers compare strings
 * rather than enum values.
 */
package se.zenroza.bt;

public class EnumSkill {
	public static final String DAYTRADING = "1";
	public static final String GOLFING = "2";
	public static final String OILBUSINESS = "3";
	public static final String PRODUCTIONFLOW = "4";
	public static final String PERSONELLPOLITICS = "5";
	public static final String CONFIDENCE = "6";
	public static final String PEOPLEREADING = "7";
	public static final String VENTURECAPITALIST = "8";
}
