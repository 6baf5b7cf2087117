/*
 * Handles skill data for the game: manageSkillResult checks a server reply against MD5 digests
 * built from the device identifier. It then writes each skill's level and upgrade timestamp into
 * SQLiteHelper under fixed hex keys, and may set one skill's upgrade deadline. The other methods
 * are lookup tables keyed by EnumSkill values or by those same storage keys, giving maximum
 * levels, click amounts, upgrade prices and upgrade durations. getSkillMaxForKey feeds
 * getSkillMaxSum, and both feed the percentage methods, which read stored levels back through CF
 * helpers and turn them into percentages and scaled widths.
 */
package se.zenroza.bt;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds only static methods and no fields, so each result depends only on the arguments and what
 * is already stored through SQLiteHelper.
 */
public class CFSkill {
	
/**
 * Only status "200" changes anything; "204" and any other status leave the store untouched. Any
 * exception, such as a missing JSON field or a non-numeric secleft, is swallowed by the empty
 * catch. Rows written before the exception stay written, and the rest of the steps are skipped.
 */
public static void manageSkillResult(SQLiteHelper sqh, String status, JSONObject jsonObj, Context ctx) {
		
		try {
			if(status.matches("200")) {
				String tkn = jsonObj.getString("token");
				// The reply token must equal the MD5 of a fixed prefix plus this device's
				// identifier; otherwise a toast is shown and the method returns before any row is
				// written.
				String ctrl = CF.md5("HURK" + CF.getIdentifier(ctx));
				if(!ctrl.equals(tkn)) {
					Toast.makeText(ctx, "Invalid upgrade token", Toast.LENGTH_SHORT).show();
					return;
				}
				
				// The data field holds a JSON array encoded as a string, so it is parsed a second
				// time into a JSONArray.
				String dataString = jsonObj.getString("data");

				JSONArray dataArray = new JSONArray(dataString);
				// The identifier is read once and reused in every element's digest check below.
				String ident = CF.getIdentifier(ctx);
				// Each element must carry skillid, level, ctrl and ts. A skillid that matches no
				// EnumSkill branch is read but writes nothing.
				for(int x = 0; x <dataArray.length(); x++) {
					JSONObject dataObj = dataArray.getJSONObject(x);
					SkillObject o = new SkillObject();
					o.skilltypeid = dataObj.getString("skillid");
					o.level = dataObj.getString("level");
					o.token = dataObj.getString("ctrl");
					o.timestamp = dataObj.getString("ts");
					// Control the data coming from the server
					// to be sure it is not fake
					String cmpTkn = CF.md5("SALTY" + ident + o.skilltypeid + o.level + "OXD");
					// On a mismatch the level key is set to "1", or to "0" for OILBUSINESS, whose
					// level is elsewhere read without a floor of 1. The timestamp key is not
					// touched here.
					if(!cmpTkn.equals(o.token)) {
						// FAIL
						if(o.skilltypeid.equals(EnumSkill.DAYTRADING)) {
							sqh.addData("81fdcef224423ae323a12cc132e1883c", "1");
						}
						else if(o.skilltypeid.equals(EnumSkill.GOLFING)) {
							sqh.addData("a85a2eaa7af4a474bfac2e5b365071de", "1");
						}
						else if(o.skilltypeid.equals(EnumSkill.OILBUSINESS)) {
							sqh.addData("c71f8412bca75ea5b375af0e32c53212", "0");
						}
						else if(o.skilltypeid.equals(EnumSkill.PRODUCTIONFLOW)) {
							sqh.addData("c60c76f4f4f50df87cc0e8ee504e7a72", "1");
						}
						else if(o.skilltypeid.equals(EnumSkill.PERSONELLPOLITICS)) {
							sqh.addData("a9b05b7c9021e8edf2f297e2f69f64ae", "1");
						}
						else if(o.skilltypeid.equals(EnumSkill.CONFIDENCE)) {
							sqh.addData("6685ccdc9469cef3ee91d65f2a9e5438", "1");
						}
						else if(o.skilltypeid.equals(EnumSkill.PEOPLEREADING)) {
							sqh.addData("f01f034c44a741e459a3ec5002adc9bb", "1");
						}
						else if(o.skilltypeid.equals(EnumSkill.VENTURECAPITALIST)) {
							sqh.addData("5eb8f6dae156bfbdeec18a98cc9c422f", "1");
						}
					}
					else {
						// SUCCESSFUL
						if(o.skilltypeid.equals(EnumSkill.DAYTRADING)) {
							sqh.addData("81fdcef224423ae323a12cc132e1883c", o.level);
							sqh.addData("e3be1b8252ae654abdceb0e6f368f545", o.timestamp);
						}
						else if(o.skilltypeid.equals(EnumSkill.GOLFING)) {
							sqh.addData("a85a2eaa7af4a474bfac2e5b365071de", o.level);
							sqh.addData("c4e5b8f5239efaf383e64b8af491744e", o.timestamp);
						}
						else if(o.skilltypeid.equals(EnumSkill.OILBUSINESS)) {
							sqh.addData("c71f8412bca75ea5b375af0e32c53212", o.level);
							sqh.addData("0587cec5fdc681d2365fe366b6571644", o.timestamp);
						}
						else if(o.skilltypeid.equals(EnumSkill.PRODUCTIONFLOW)) {
							sqh.addData("c60c76f4f4f50df87cc0e8ee504e7a72", o.level);
							sqh.addData("8abf52c35d136819cc9e24e385642642", o.timestamp);
						}
						else if(o.skilltypeid.equals(EnumSkill.PERSONELLPOLITICS)) {
							sqh.addData("a9b05b7c9021e8edf2f297e2f69f64ae", o.level);
							sqh.addData("60744d9af935a87849265761f2aab79c", o.timestamp);
						}
						else if(o.skilltypeid.equals(EnumSkill.CONFIDENCE)) {
							sqh.addData("6685ccdc9469cef3ee91d65f2a9e5438", o.level);
							sqh.addData("066f9814e07d7a635d62d8237d1922e6", o.timestamp);
						}
						else if(o.skilltypeid.equals(EnumSkill.PEOPLEREADING)) {
							sqh.addData("f01f034c44a741e459a3ec5002adc9bb", o.level);
							sqh.addData("ef66c597acb6ace7a2c59f071fb4fa7e", o.timestamp);
						}
						else if(o.skilltypeid.equals(EnumSkill.VENTURECAPITALIST)) {
							sqh.addData("5eb8f6dae156bfbdeec18a98cc9c422f", o.level);
							sqh.addData("86addc920f953aba0bcd703e2f850205", o.timestamp);
						}
					}						
				}
				// Make sure that the upgrade timestamps are blank
				sqh.addData("e3be1b8252ae654abdceb0e6f368f545", "");
				sqh.addData("c4e5b8f5239efaf383e64b8af491744e", "");
				sqh.addData("0587cec5fdc681d2365fe366b6571644", "");
				sqh.addData("8abf52c35d136819cc9e24e385642642", "");
				sqh.addData("60744d9af935a87849265761f2aab79c", "");
				sqh.addData("066f9814e07d7a635d62d8237d1922e6", "");
				sqh.addData("ef66c597acb6ace7a2c59f071fb4fa7e", "");
				sqh.addData("86addc920f953aba0bcd703e2f850205", "");
				
				// All eight timestamp keys were just cleared, including any written in the loop
				// above. After this block, at most one skill, the one named by upd, holds a
				// deadline.
				String upd = jsonObj.getString("upd");
				// An upd of "0" or an empty string means no upgrade is running, so every timestamp
				// stays blank.
				if(!upd.equals("0") && !upd.equals("")) {
					// Set the timer again
					String secondsleft = jsonObj.getString("secleft");
					String slt = jsonObj.getString("slt"); // seconds left token
					// Let's verify the secondsleft
					String cmpSlt = CF.md5("SLT" + secondsleft);
					// If secleft does not match its digest, no deadline is written and all
					// timestamps stay blank.
					if(slt.equals(cmpSlt)) {
						// The deadline is now in epoch seconds plus secleft; for example, now
						// 1000000 and secleft 7200 store 1007200. Both values parse as int, so a
						// non-numeric secleft throws into the empty catch.
						int theTS = Integer.parseInt(CFTime.getNowAsTimestampSeconds()) + Integer.parseInt(secondsleft);
						// upd is the one getting upgraded
						if(upd.equals(EnumSkill.DAYTRADING)) {
							sqh.addData("e3be1b8252ae654abdceb0e6f368f545", String.valueOf(theTS));
						}
						else if(upd.equals(EnumSkill.GOLFING)) {
							sqh.addData("c4e5b8f5239efaf383e64b8af491744e", String.valueOf(theTS));
						}
						else if(upd.equals(EnumSkill.OILBUSINESS)) {
							sqh.addData("0587cec5fdc681d2365fe366b6571644", String.valueOf(theTS));
						}
						else if(upd.equals(EnumSkill.PRODUCTIONFLOW)) {
							sqh.addData("8abf52c35d136819cc9e24e385642642", String.valueOf(theTS));
						}
						else if(upd.equals(EnumSkill.PERSONELLPOLITICS)) {
							sqh.addData("60744d9af935a87849265761f2aab79c", String.valueOf(theTS));
						}
						else if(upd.equals(EnumSkill.CONFIDENCE)) {
							sqh.addData("066f9814e07d7a635d62d8237d1922e6", String.valueOf(theTS));
						}
						else if(upd.equals(EnumSkill.PEOPLEREADING)) {
							sqh.addData("ef66c597acb6ace7a2c59f071fb4fa7e", String.valueOf(theTS));
						}
						else if(upd.equals(EnumSkill.VENTURECAPITALIST)) {
							sqh.addData("86addc920f953aba0bcd703e2f850205", String.valueOf(theTS));
						}
					}
				}
					
			}
			else if(status.matches("204")) {
			}
		} catch (Exception e) {
			
		}
	}

	/**
	 * The initial 6 is replaced by every branch, so unknown skills return 0. The numbers mirror
	 * getSkillMaxForKey for the matching storage keys.
	 */
	public static int getMaxLevelForSkill(String skill) {
		int ret = 6;
		
		if(skill.equals(EnumSkill.DAYTRADING)) {
			ret = 11;
		}
		else if(skill.equals(EnumSkill.GOLFING)) {
			ret = 13;
		}
		else if(skill.equals(EnumSkill.OILBUSINESS)) {
			ret = 1;
		}
		else if(skill.equals(EnumSkill.PRODUCTIONFLOW)) {
			ret = 6;
		}
		else if(skill.equals(EnumSkill.PERSONELLPOLITICS)) {
			ret = 6;
		}
		else if(skill.equals(EnumSkill.CONFIDENCE) || skill.equals(EnumSkill.PEOPLEREADING)) {
			ret = 6;
		}
		else if(skill.equals(EnumSkill.VENTURECAPITALIST)) {
			ret = 10;
		}
		else {
			ret = 0;
		}
		
		return ret;
	}
	
	/**
	 * Only DAYTRADING has a table. Any level outside 1 to 11 falls to the default "250", and any
	 * other skill gives "N/A".
	 */
	public static String getClickAmountAsString(String skilltypeid, int level) {
		String ret = "N/A";
		if(skilltypeid.equals(EnumSkill.DAYTRADING)) {
			switch(level) {
			case 1:
				ret = "10";
				break;
			case 2:
				ret = "20";
				break;
			case 3:
				ret = "30";
				break;
			case 4:
				ret = "40";
				break;
			case 5:
				ret = "50";
				break;
			case 6:
				ret = "60";
				break;
			case 7:
				ret = "80";
				break;
			case 8:
				ret = "100";
				break;
			case 9:
				ret = "150";
				break;
			case 10:
				ret = "200";
				break;
			case 11:
				ret = "250";
				break;
			default:
				ret = "250";
				break;
			}		
		}
		return ret;
	}	
	
	/**
	 * Only VENTURECAPITALIST is priced, for next levels 2 to 10; any other skill or level stays
	 * "N/A". The numbers must stay in step with getUpgradePriceAsDouble.
	 */
	public static String getUpgradePriceAsText(String skilltypeid, int nextlevel) {
		String ret = "N/A";
		
		if(skilltypeid.equals(EnumSkill.VENTURECAPITALIST)) {
			switch(nextlevel) {
			case 2:
				ret = "10,000";
				break;
			case 3:
				ret = "25,000";
				break;
			case 4:
				ret = "50,000";
				break;
			case 5:
				ret = "75,000";
				break;
			case 6:
				ret = "100,000";
				break;
			case 7:
				ret = "150,000";
				break;
			case 8:
				ret = "200,000";
				break;
			case 9:
				ret = "250,000";
				break;
			case 10:
				ret = "300,000";
				break;
			}		
		}
		
		return ret;
	}
	
	/**
	 * Same table as getUpgradePriceAsText, but it returns 0 wherever the text version returns
	 * "N/A".
	 */
	public static double getUpgradePriceAsDouble(String skilltypeid, int nextlevel) {
		double ret = 0;
		
		if(skilltypeid.equals(EnumSkill.VENTURECAPITALIST)) {
			switch(nextlevel) {
				case 2:
					ret = 10000;
					break;
				case 3:
					ret = 25000;
					break;
				case 4:
					ret = 50000;
					break;
				case 5:
					ret = 75000;
					break;
				case 6:
					ret = 100000;
					break;
				case 7:
					ret = 150000;
					break;
				case 8:
					ret = 200000;
					break;
				case 9:
					ret = 250000;
					break;
				case 10:
					ret = 300000;
					break;
			}
		}
		
		return ret;
	}
	
	/**
	 * In every table, level 1 and any unlisted level give "Maximum level". OILBUSINESS and unknown
	 * skills match no branch and return "N/A".
	 */
	public static String getUpgradeTimeAsText(String skilltypeid, int level) {
		String ret = "N/A";
		
		if(skilltypeid.equals(EnumSkill.DAYTRADING)) {
			switch(level) {
			case 1:
				ret = "Maximum level";
				break;
			case 2:
				ret = "2 hours";
				break;
			case 3:
				ret = "4 hours";
				break;
			case 4:
				ret = "8 hours";
				break;
			case 5:
				ret = "12 hours";
				break;
			case 6:
				ret = "1 day";
				break;
			case 7:
				ret = "2 days";
				break;
			case 8:
				ret = "4 days";
				break;
			case 9:
				ret = "7 days";
				break;
			case 10:
				ret = "10 days";
				break;
			case 11:
				ret = "14 days";
				break;
			default:
				ret = "Maximum level";
				break;
			}
		}
		else if(skilltypeid.equals(EnumSkill.GOLFING)) {
			switch(level) {
				case 1:
					ret = "Maximum level";
					break;
				case 2:
					ret = "2 hours";
					break;
				case 3:
					ret = "4 hours";
					break;
				case 4:
					ret = "8 hours";
					break;
				case 5:
					ret = "12 hours";
					break;
				case 6:
					ret = "1 day";
					break;
				case 7:
					ret = "2 days";
					break;
				case 8:
					ret = "4 days";
					break;
				case 9:
					ret = "7 days";
					break;
				case 10:
					ret = "10 days";
					break;
				case 11:
					ret = "14 days";
					break;
				case 12:
					ret = "20 days";
					break;
				case 13:
					ret = "30 days";
					break;
				default:
					ret = "Maximum level";
					break;
				}
		}
		else if(skilltypeid.equals(EnumSkill.PRODUCTIONFLOW)) {
			switch(level) {
				case 1:
					ret = "Maximum level";
					break;
				case 2:
					ret = "6 hours";
					break;
				case 3:
					ret = "12 hours";
					break;
				case 4:
					ret = "1 day";
					break;
				case 5:
					ret = "2 days";
					break;
				case 6:
					ret = "4 days";
					break;
				default:
					ret = "Maximum level";
					break;
				}
		}
		else if(skilltypeid.equals(EnumSkill.PERSONELLPOLITICS)) {
			switch(level) {
				case 1:
					ret = "Maximum level";
					break;
				case 2:
					ret = "2 hours";
					break;
				case 3:
					ret = "4 hours";
					break;
				case 4:
					ret = "8 hours";
					break;
				case 5:
					ret = "12 hours";
					break;
				case 6:
					ret = "1 day";
					break;
				default:
					ret = "Maximum level";
					break;
				}
		}
		else if(skilltypeid.equals(EnumSkill.CONFIDENCE)) {
			switch(level) {
				case 1:
					ret = "Maximum level";
					break;
				case 2:
					ret = "8 hours";
					break;
				case 3:
					ret = "12 hours";
					break;
				case 4:
					ret = "1 day";
					break;
				case 5:
					ret = "2 days";
					break;
				case 6:
					ret = "4 days";
					break;
				case 7:
					ret = "7 days";
					break;
				case 8:
					ret = "10 days";
					break;
				case 9:
					ret = "14 days";
					break;
				case 10:
					ret = "20 days";
					break;
				case 11:
					ret = "30 days";
					break;
				default:
					ret = "Maximum level";
					break;
				}
		}
		else if(skilltypeid.equals(EnumSkill.PEOPLEREADING)) {
			switch(level) {
				case 1:
					ret = "Maximum level";
					break;
				case 2:
					ret = "4 hours";
					break;
				case 3:
					ret = "8 hours";
					break;
				case 4:
					ret = "12 hours";
					break;
				case 5:
					ret = "1 day";
					break;
				case 6:
					ret = "2 days";
					break;
				case 7:
					ret = "4 days";
					break;
				case 8:
					ret = "7 days";
					break;
				case 9:
					ret = "10 days";
					break;
				case 10:
					ret = "14 days";
					break;
				case 11:
					ret = "20 days";
					break;
				default:
					ret = "Maximum level";
					break;
				}
		}
		else if(skilltypeid.equals(EnumSkill.VENTURECAPITALIST)) {
			switch(level) {
				case 1:
					ret = "Maximum level";
					break;
				case 2:
					ret = "2 hours";
					break;
				case 3:
					ret = "4 hours";
					break;
				case 4:
					ret = "8 hours";
					break;
				case 5:
					ret = "12 hours";
					break;
				case 6:
					ret = "1 day";
					break;
				case 7:
					ret = "2 days";
					break;
				case 8:
					ret = "3 days";
					break;
				case 9:
					ret = "4 days";
					break;
				case 10:
					ret = "5 days";
					break;
				default:
					ret = "Maximum level";
					break;
				}
		}
		
		return ret;
	}	
	
	/*
	 * Return the maximum level for a skill key
	 * 
	 */
	public static int getSkillMaxForKey(String key) {
		// The keys are the level keys written by manageSkillResult, and the numbers match
		// getMaxLevelForSkill; any other key gives 0.
		int ret = 6;
		    	if(key.equals("81fdcef224423ae323a12cc132e1883c")) {
    			ret = 11;
    		}
    		else if(key.equals("a85a2eaa7af4a474bfac2e5b365071de")) {
    			ret = 13;
    		}
    		else if(key.equals("c71f8412bca75ea5b375af0e32c53212")) {
    			ret = 1;
    		}
    		else if(key.equals("c60c76f4f4f50df87cc0e8ee504e7a72")) {
    			ret = 6;
    		}
    		else if(key.equals("a9b05b7c9021e8edf2f297e2f69f64ae")) {
    			ret = 6;
    		}
    		else if(key.equals("6685ccdc9469cef3ee91d65f2a9e5438")) {
    			ret = 6;
    		}
    		else if(key.equals("f01f034c44a741e459a3ec5002adc9bb")) {
    			ret = 6;
    		}
    		else if(key.equals("5eb8f6dae156bfbdeec18a98cc9c422f")) {
    			ret = 10;
    		}
    		else {
    			ret = 0;
    		}
		
		return ret;
	}
	
	/**
	 * Adds the maximum of each key listed below. With the current tables this is
	 * 11+13+1+6+6+6+6+10 = 59, which getSkillPercentTotal uses as its ceiling.
	 */
	public static int getSkillMaxSum() {
    	int c = 0;
    	
    	c = c + getSkillMaxForKey("81fdcef224423ae323a12cc132e1883c");
    	c = c + getSkillMaxForKey("a85a2eaa7af4a474bfac2e5b365071de");
    	c = c + getSkillMaxForKey("c71f8412bca75ea5b375af0e32c53212");
    	c = c + getSkillMaxForKey("c60c76f4f4f50df87cc0e8ee504e7a72");
    	c = c + getSkillMaxForKey("a9b05b7c9021e8edf2f297e2f69f64ae");
    	c = c + getSkillMaxForKey("a9b05b7c9021e8edf2f297e2f69f64ae");
    	c = c + getSkillMaxForKey("f01f034c44a741e459a3ec5002adc9bb");
    	c = c + getSkillMaxForKey("5eb8f6dae156bfbdeec18a98cc9c422f");
    	
    	return c;
	}
	
	/**
	 * Scales width by a percentage; for example, perc 40 and width 300 give 120.0. That value is
	 * formatted without decimals, and Integer.valueOf then parses the formatted string.
	 */
	public static int getSkillWidthForKey(double perc, int width) {
    	double d = width * (perc/100.0f);
    	return Integer.valueOf(CFFormat.formatNumberWithNoDecimals(String.valueOf(d)));
	}
	
	public static String getSkillPercentForKey(SQLiteHelper sqh, String key) {
    	// The OILBUSINESS level is read as stored, so it may be 0; every other key is read with a
    	// floor of 1.
    	String level = key.equals("c71f8412bca75ea5b375af0e32c53212") ? CF.getKeyValueAsNumericString(sqh, key) : CF.getKeyValueAsNumericStringMinimum1(sqh, key);
    	int max = getSkillMaxForKey(key);
    	double levelValue = Double.valueOf(level);
    	
    	// OILBUSINESS counts from 0, so its percent is level over max. The other keys count from
    	// 1, so both the level and the max shift down by one. For example, DAYTRADING level 6 of
    	// 11 gives 5/10, which is 50.
    	if(key.equals("c71f8412bca75ea5b375af0e32c53212")) {	
    		Log.d("TEST", "no action");
    	}
    	else
    	{
    		max = max - 1;
    		levelValue = levelValue - 1.0f;
    	}
    	
    	String s = "";
    	
    	// Guards the division for unknown keys, whose max becomes -1 after the shift; such keys
    	// report "0".
    	if(max <= 0) {
    		s = "0";
    	}
    	else {
    		double d = (levelValue / max) * 100.0f;
    		s = CFFormat.formatNumberWithNoDecimals(String.valueOf(d));
    	}
    	    	
    	return s;
	}
	
	/**
	 * Sums all eight stored levels, with DAYTRADING and GOLFING floored at 1 and the rest read as
	 * stored. It subtracts 6 from both the total and getSkillMaxSum before scaling to a
	 * percentage. The result is not rounded.
	 */
	public static double getSkillPercentTotal(SQLiteHelper sqh) {
    	String levelDAY = CF.getKeyValueAsNumericStringMinimum1(sqh, "81fdcef224423ae323a12cc132e1883c");
    	String levelGLF = CF.getKeyValueAsNumericStringMinimum1(sqh, "a85a2eaa7af4a474bfac2e5b365071de");
    	String levelOIL = CF.getKeyValueAsNumericString(sqh, "c71f8412bca75ea5b375af0e32c53212");
    	String levelPRO = CF.getKeyValueAsNumericString(sqh, "c60c76f4f4f50df87cc0e8ee504e7a72");
    	String levelPER = CF.getKeyValueAsNumericString(sqh, "a9b05b7c9021e8edf2f297e2f69f64ae");
    	String levelCON = CF.getKeyValueAsNumericString(sqh, "6685ccdc9469cef3ee91d65f2a9e5438");
    	String levelPEO = CF.getKeyValueAsNumericString(sqh, "f01f034c44a741e459a3ec5002adc9bb");
    	String levelVEN = CF.getKeyValueAsNumericString(sqh, "5eb8f6dae156bfbdeec18a98cc9c422f");
    	
    	double totalSkills = Double.parseDouble(levelDAY) + Double.parseDouble(levelGLF)+ Double.parseDouble(levelOIL)+ Double.parseDouble(levelPRO)
    		+ Double.parseDouble(levelPER)+ Double.parseDouble(levelCON)+ Double.parseDouble(levelPEO)+ Double.parseDouble(levelVEN);
    	double actualPercent = 0;
    	int maximumSkills = getSkillMaxSum();
    	totalSkills = totalSkills - 6;
    	// With the current tables the divisor is 59 - 6 = 53, so a total of 35 gives (29/53)*100,
    	// about 54.7.
    	actualPercent = (totalSkills/(maximumSkills-6)) * 100.0f;
    	
    	return actualPercent;
	}

}
