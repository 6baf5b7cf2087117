/*
 * Computes totals and per-item lookups for thirty-two EnumCollectible constants, which fall into
 * four groups of eight: consoles, cars, arcade machines and coins. The two summing methods pass
 * sqh and a fixed key string to CF.getKeyValueAsInt. They use one key per collectible and one per
 * group, and combine the returned ints with each constant's toPrice(). The three lookup methods
 * compare a collectible id with each constant's toString() in turn and return a key string or a
 * description, or "" when nothing matches. The same per-item keys appear in
 * getTotalCollectionValue and getCollectibleKeyByCOID, and the same group keys appear in both
 * summing methods, so a change to a key or a collectible must be copied to every method that lists
 * it. No method keeps state between calls.
 */
package se.zenroza.bt;

/**
 * Has only static methods and declares no fields, so callers use the methods directly on the class
 * and results depend only on the arguments and on what CF.getKeyValueAsInt returns.
 */
public class CFCO {

	/**
	 * Returns the COUNT of complete collections
	 */
	public static int getNoOfCompleteCollections(SQLiteHelper sqh) {
		
		// The four group keys below are the same four keys, in the same order, that
		// getTotalCollectionValue reads into complete_0 to complete_3; a key changed here must
		// also change there.
		int COMPLETED_CONSOLE_COLL = CF.getKeyValueAsInt(sqh, "e460e9c92efbefcd06951f2c19d4a81e");
		int COMPLETED_CAR_COLL	   = CF.getKeyValueAsInt(sqh, "abb6cac0b48e7492388ccd698b3651f4");
		int COMPLETED_ARCADE_COLL  = CF.getKeyValueAsInt(sqh, "dfceb3d4c580649b160950255eaed645");
		int COMPLETED_COIN_COLL    = CF.getKeyValueAsInt(sqh, "5acb53166135976830116fc664c295e0");
		
		// The four ints are added unchanged, so the result counts one per group only while each
		// stored value is 0 or 1. For example, values 1, 0, 1, 0 give 2, while a stored 2 in one
		// group would add 2 by itself.
		return COMPLETED_CONSOLE_COLL + COMPLETED_CAR_COLL + COMPLETED_ARCADE_COLL + COMPLETED_COIN_COLL;
	}
	
	
	/**
	 * Returns total collectibles value regardless complete or not,
	 * plus the value of every complete collection
	 */
	
	public static int getTotalCollectionValue(SQLiteHelper sqh) {
		
		// Calculate total collectible value per type
		int coll_0 = CF.getKeyValueAsInt(sqh, "8b14b2ece95f37a8ccd03221b4092ff0") * 
				EnumCollectible.CONSOLE_VECTREX_1.toPrice() + 
				CF.getKeyValueAsInt(sqh, "826e2f5d8a81cd558598dff49876ea86") * 
				EnumCollectible.CONSOLE_NES_2.toPrice() +
				CF.getKeyValueAsInt(sqh, "c4df3e66ab7054b21709189a16d4f106") * 
				EnumCollectible.CONSOLE_DREAMCAST_3.toPrice() +
				CF.getKeyValueAsInt(sqh, "01a46309945e4b60ca7740b875c1ded3") * 
				EnumCollectible.CONSOLE_SEGASATURN_4.toPrice() +
				CF.getKeyValueAsInt(sqh, "210ee50ad5ac017c151f87cb3d0aa649") * 
				EnumCollectible.CONSOLE_NEOGEO_5.toPrice() +
				CF.getKeyValueAsInt(sqh, "ad2ec76f98df51d24c94cab119c875ed") * 
				EnumCollectible.CONSOLE_AMIGACD32_6.toPrice() +
				CF.getKeyValueAsInt(sqh, "adadd33aeba47f9078496015a3dee755") * 
				EnumCollectible.CONSOLE_PONG_7.toPrice() +
				CF.getKeyValueAsInt(sqh, "f2553514f4075fdcd0652014668b652d") * 
				EnumCollectible.CONSOLE_ATARI2600_8.toPrice();
				
		// Cars follow the same pattern as coll_0: each of the eight keys returns an owned amount,
		// which is multiplied by that car's toPrice(), and the eight products are added. For
		// example, if the Shelby key returned 2, its price were 50 and every other car returned 0,
		// coll_1 would be 100. These keys are the ones getCollectibleKeyByCOID returns for the
		// same cars.
		int coll_1 = CF.getKeyValueAsInt(sqh, "a00c45dc07f7f9fdfc0df7c0a5c34238") * 
				EnumCollectible.CAR_SHELBY_11.toPrice() + 
				CF.getKeyValueAsInt(sqh, "5b529cb693e59336dc2e92b9b6590cb5") * 
				EnumCollectible.CAR_FERRARI_12.toPrice() +
				CF.getKeyValueAsInt(sqh, "0231c68f17c4b49ea55457947d019d1c") * 
				EnumCollectible.CAR_CHARGER_13.toPrice() +
				CF.getKeyValueAsInt(sqh, "ad158b6ecd9e8f22d7846372d000428e") * 
				EnumCollectible.CAR_DELOREAN_14.toPrice() +
				CF.getKeyValueAsInt(sqh, "ad549522b0c0bb6b1937221ff7bdb95e") * 
				EnumCollectible.CAR_CHEVELLE_15.toPrice() +
				CF.getKeyValueAsInt(sqh, "2ab8590c337317012a4f5694d35c3f89") * 
				EnumCollectible.CAR_P1800_16.toPrice() +
				CF.getKeyValueAsInt(sqh, "cc34775d1665522ee17e846c1c1999fa") * 
				EnumCollectible.CAR_TRANSAM_17.toPrice() +
				CF.getKeyValueAsInt(sqh, "c3574a407124af2f9ae49e9c8e52754a") * 
				EnumCollectible.CAR_BEETLE_18.toPrice();
				
		// Arcade machines follow the same amount-times-price pattern. Each key here must stay
		// paired with the constant on the line after it, because swapping two keys would price one
		// machine's amount at another machine's price.
		int coll_2 = CF.getKeyValueAsInt(sqh, "0cd8884872e86a6b6ba55cd12dbe5f2c") * 
				EnumCollectible.ARCADE_ASTEROIDS_21.toPrice() + 
				CF.getKeyValueAsInt(sqh, "09f8587cf2edbcc0d8022804195bfeb0") * 
				EnumCollectible.ARCADE_JOUST_22.toPrice() +
				CF.getKeyValueAsInt(sqh, "1d57841d3ec16c911353dde550b8814d") * 
				EnumCollectible.ARCADE_CENTIPEDE_23.toPrice() +
				CF.getKeyValueAsInt(sqh, "807a92ce6d44fca005246fad286ec646") * 
				EnumCollectible.ARCADE_SPACEINVADERS_24.toPrice() +
				CF.getKeyValueAsInt(sqh, "77ebf4acc3f8f8b38372b0a6933f6a6e") * 
				EnumCollectible.ARCADE_DEFENDER_25.toPrice() +
				CF.getKeyValueAsInt(sqh, "47bef869d6d0ae51beeba11958a59575") * 
				EnumCollectible.ARCADE_DONKEYKONG_26.toPrice() +
				CF.getKeyValueAsInt(sqh, "2bd74ec4fc9f9b27c354618cbfb337af") * 
				EnumCollectible.ARCADE_PACMAN_27.toPrice() +
				CF.getKeyValueAsInt(sqh, "c8b6aa6a1036923c80a1f2d0dcff5c59") * 
				EnumCollectible.ARCADE_GALAGA_28.toPrice();
				
		// Coins close the per-item part. All of this is plain int arithmetic, so a product or sum
		// beyond Integer.MAX_VALUE wraps around without any exception and can even turn the total
		// negative.
		int coll_3 = CF.getKeyValueAsInt(sqh, "f05eebdf9a87d4374026008c1a79e378") * 
				EnumCollectible.COIN_1849DOUBLEEAGLE_31.toPrice() + 
				CF.getKeyValueAsInt(sqh, "0c7d18f7a010fb8f19bd7b420712eda3") * 
				EnumCollectible.COIN_1877HALFUNION_32.toPrice() +
				CF.getKeyValueAsInt(sqh, "ef5d711f5bc8e6a97fa71b0e5173273e") * 
				EnumCollectible.COIN_1907SAINTGAUDENS_33.toPrice() +
				CF.getKeyValueAsInt(sqh, "61bfd7ef3d44134878ddb0acc08e9a0f") *
				EnumCollectible.COIN_1794SILVERDOLLAR_34.toPrice() +
				CF.getKeyValueAsInt(sqh, "a4bffcc9c07f21a1fb9b6bdcce4042d7") * 
				EnumCollectible.COIN_1933DOUBLEEAGLE_35.toPrice() +
				CF.getKeyValueAsInt(sqh, "7297f0c581a31d29f4d609430c49eca3") * 
				EnumCollectible.COIN_1804SILVERDOLLAR_36.toPrice() +
				CF.getKeyValueAsInt(sqh, "5449c443995cf6917e823feeec07b414") * 
				EnumCollectible.COIN_1822HALFEAGLE_37.toPrice() +
				CF.getKeyValueAsInt(sqh, "4ad734af090620dac82e9fe2daa8227f") * 
				EnumCollectible.COIN_1913LIBERTYHEAD_38.toPrice();
		
		// Check for COMPLETE collection prices
		int complete_0 = CF.getKeyValueAsInt(sqh, "e460e9c92efbefcd06951f2c19d4a81e");
		// complete_0 to complete_3 use the group keys from getNoOfCompleteCollections, in console,
		// car, arcade and coin order. Each one becomes the multiplier for its group's full price
		// list in the four totals that follow.
		int complete_1 = CF.getKeyValueAsInt(sqh, "abb6cac0b48e7492388ccd698b3651f4");
		int complete_2 = CF.getKeyValueAsInt(sqh, "dfceb3d4c580649b160950255eaed645");
		int complete_3 = CF.getKeyValueAsInt(sqh, "5acb53166135976830116fc664c295e0");
		
		// The console group value is the group's stored value times the sum of all eight console
		// prices, so it does not depend on how many of each console the amounts above report. For
		// example, if the eight prices summed to 800, complete_0 = 1 gives 800 and complete_0 = 0
		// gives nothing.
		int c0_total = complete_0 * ( 
				EnumCollectible.CONSOLE_VECTREX_1.toPrice() + 
				EnumCollectible.CONSOLE_NES_2.toPrice()  +
				EnumCollectible.CONSOLE_DREAMCAST_3.toPrice()  +
				EnumCollectible.CONSOLE_SEGASATURN_4.toPrice()  +
				EnumCollectible.CONSOLE_NEOGEO_5.toPrice()  +
				EnumCollectible.CONSOLE_AMIGACD32_6.toPrice()  +
				EnumCollectible.CONSOLE_PONG_7.toPrice()  +
				EnumCollectible.CONSOLE_ATARI2600_8.toPrice() 
				);
		
		// The car group value follows the same rule. The eight constants listed here must be the
		// same eight used in coll_1, or the per-item value and the group value would disagree
		// about which items make up the car group.
		int c1_total = complete_1 * ( 
				EnumCollectible.CAR_SHELBY_11.toPrice()  +
				EnumCollectible.CAR_FERRARI_12.toPrice()  +
				EnumCollectible.CAR_CHARGER_13.toPrice()  +
				EnumCollectible.CAR_DELOREAN_14.toPrice()  +
				EnumCollectible.CAR_CHEVELLE_15.toPrice()  +
				EnumCollectible.CAR_P1800_16.toPrice()  +
				EnumCollectible.CAR_TRANSAM_17.toPrice()  +
				EnumCollectible.CAR_BEETLE_18.toPrice() 
				);
		
		// The arcade group value applies the stored multiplier to the arcade price sum, and its
		// constants must match those used in coll_2.
		int c2_total = complete_2 * ( 
				EnumCollectible.ARCADE_ASTEROIDS_21.toPrice()  +
				EnumCollectible.ARCADE_JOUST_22.toPrice()  +
				EnumCollectible.ARCADE_CENTIPEDE_23.toPrice()  +
				EnumCollectible.ARCADE_SPACEINVADERS_24.toPrice()  +
				EnumCollectible.ARCADE_DEFENDER_25.toPrice()  +
				EnumCollectible.ARCADE_DONKEYKONG_26.toPrice()  +
				EnumCollectible.ARCADE_PACMAN_27.toPrice()  +
				EnumCollectible.ARCADE_GALAGA_28.toPrice() 
				);
		
		// The coin group value applies the stored multiplier to the coin price sum, and its
		// constants must match those used in coll_3.
		int c3_total = complete_3 * ( 
				EnumCollectible.COIN_1849DOUBLEEAGLE_31.toPrice()  +
				EnumCollectible.COIN_1877HALFUNION_32.toPrice()  +
				EnumCollectible.COIN_1907SAINTGAUDENS_33.toPrice()  +
				EnumCollectible.COIN_1794SILVERDOLLAR_34.toPrice()  +
				EnumCollectible.COIN_1933DOUBLEEAGLE_35.toPrice()  +
				EnumCollectible.COIN_1804SILVERDOLLAR_36.toPrice()  +
				EnumCollectible.COIN_1822HALFEAGLE_37.toPrice()  +
				EnumCollectible.COIN_1913LIBERTYHEAD_38.toPrice() 
				);		
		
		// The result is the per-item value of all four groups plus the four group values. For
		// example, owning each console once with complete_0 = 1 counts the console price sum
		// twice, once through coll_0 and once through c0_total.
		return coll_0 + coll_1 + coll_2 + coll_3 + c0_total + c1_total + c2_total + c3_total;
		
	}
	
	
	/**
	 * Returns the storage key holding the owned amount of a collectible, or "" if unknown
	 */
	public static String getCollectibleKeyByCOID(String coid) {
		
		// The nested conditionals test coid against each constant's toString() from top to bottom
		// (consoles, cars, arcade, coins), and the first equal one decides the key. Any id equal
		// to none of the 32 strings falls through to "". A null coid throws NullPointerException
		// at the first equals call. Each returned key is the same string getTotalCollectionValue
		// multiplies by that item's price, so the two methods must be changed together.
		return (
				
				coid.equals(EnumCollectible.CONSOLE_VECTREX_1.toString())  ? "8b14b2ece95f37a8ccd03221b4092ff0" :
					coid.equals(EnumCollectible.CONSOLE_NES_2.toString())  ? "826e2f5d8a81cd558598dff49876ea86" : 
						coid.equals(EnumCollectible.CONSOLE_DREAMCAST_3.toString())  ? "c4df3e66ab7054b21709189a16d4f106" : 
							coid.equals(EnumCollectible.CONSOLE_SEGASATURN_4.toString())  ? "01a46309945e4b60ca7740b875c1ded3" : 
								coid.equals(EnumCollectible.CONSOLE_NEOGEO_5.toString())  ? "210ee50ad5ac017c151f87cb3d0aa649" : 
									coid.equals(EnumCollectible.CONSOLE_AMIGACD32_6.toString())  ? "ad2ec76f98df51d24c94cab119c875ed" : 
										coid.equals(EnumCollectible.CONSOLE_PONG_7.toString())  ? "adadd33aeba47f9078496015a3dee755" : 
											coid.equals(EnumCollectible.CONSOLE_ATARI2600_8.toString())  ? "f2553514f4075fdcd0652014668b652d" : 
												coid.equals(EnumCollectible.CAR_SHELBY_11.toString())  ? "a00c45dc07f7f9fdfc0df7c0a5c34238" : 
													coid.equals(EnumCollectible.CAR_FERRARI_12.toString())  ? "5b529cb693e59336dc2e92b9b6590cb5" : 
														coid.equals(EnumCollectible.CAR_CHARGER_13.toString())  ? "0231c68f17c4b49ea55457947d019d1c" : 
															coid.equals(EnumCollectible.CAR_DELOREAN_14.toString())  ? "ad158b6ecd9e8f22d7846372d000428e" : 
																coid.equals(EnumCollectible.CAR_CHEVELLE_15.toString())  ? "ad549522b0c0bb6b1937221ff7bdb95e" : 
																	coid.equals(EnumCollectible.CAR_P1800_16.toString())  ? "2ab8590c337317012a4f5694d35c3f89" : 
																		coid.equals(EnumCollectible.CAR_TRANSAM_17.toString())  ? "cc34775d1665522ee17e846c1c1999fa" : 
																			coid.equals(EnumCollectible.CAR_BEETLE_18.toString())  ? "c3574a407124af2f9ae49e9c8e52754a" :
																										
																	
								coid.equals(EnumCollectible.ARCADE_ASTEROIDS_21.toString())  ? "0cd8884872e86a6b6ba55cd12dbe5f2c" : 
									coid.equals(EnumCollectible.ARCADE_JOUST_22.toString())  ? "09f8587cf2edbcc0d8022804195bfeb0" : 
										coid.equals(EnumCollectible.ARCADE_CENTIPEDE_23.toString())  ? "1d57841d3ec16c911353dde550b8814d" : 
											coid.equals(EnumCollectible.ARCADE_SPACEINVADERS_24.toString())  ? "807a92ce6d44fca005246fad286ec646" : 
												coid.equals(EnumCollectible.ARCADE_DEFENDER_25.toString())  ? "77ebf4acc3f8f8b38372b0a6933f6a6e" : 
													coid.equals(EnumCollectible.ARCADE_DONKEYKONG_26.toString())  ? "47bef869d6d0ae51beeba11958a59575" : 
														coid.equals(EnumCollectible.ARCADE_PACMAN_27.toString())  ? "2bd74ec4fc9f9b27c354618cbfb337af" : 
															coid.equals(EnumCollectible.ARCADE_GALAGA_28.toString())  ? "c8b6aa6a1036923c80a1f2d0dcff5c59" : 
																								
																				
								coid.equals(EnumCollectible.COIN_1849DOUBLEEAGLE_31.toString())  ? "f05eebdf9a87d4374026008c1a79e378" : 
									coid.equals(EnumCollectible.COIN_1877HALFUNION_32.toString())  ? "0c7d18f7a010fb8f19bd7b420712eda3" : 
										coid.equals(EnumCollectible.COIN_1907SAINTGAUDENS_33.toString())  ? "ef5d711f5bc8e6a97fa71b0e5173273e" : 
											coid.equals(EnumCollectible.COIN_1794SILVERDOLLAR_34.toString())  ? "61bfd7ef3d44134878ddb0acc08e9a0f" : 
												coid.equals(EnumCollectible.COIN_1933DOUBLEEAGLE_35.toString())  ? "a4bffcc9c07f21a1fb9b6bdcce4042d7" : 
													coid.equals(EnumCollectible.COIN_1804SILVERDOLLAR_36.toString())  ? "7297f0c581a31d29f4d609430c49eca3" : 
														coid.equals(EnumCollectible.COIN_1822HALFEAGLE_37.toString())  ? "5449c443995cf6917e823feeec07b414" : 
															coid.equals(EnumCollectible.COIN_1913LIBERTYHEAD_38.toString())  ? "4ad734af090620dac82e9fe2daa8227f" : ""
			
				);
	}
	
	
	/**
	 * Returns the second storage key mapped to a collectible, or "" if unknown
	 */
	public static String getCOKeyByCOID(String coid) {
		
		// This method has the same structure but a separate set of 32 keys, none of which is used
		// anywhere else in the class. The constants are tested cars first, then consoles, arcade
		// and coins. That order does not change the result as long as the constants' toString()
		// values are distinct. A null coid throws NullPointerException, and an id with no match
		// returns "".
		return (
				
				coid.equals(EnumCollectible.CAR_SHELBY_11.toString())  ? "ae23528f1a827fb8899b667764a5c246" : 
					coid.equals(EnumCollectible.CAR_FERRARI_12.toString())  ? "355beb946b265737a107506510cdf7b6" : 
						coid.equals(EnumCollectible.CAR_CHARGER_13.toString())  ? "3958ef1659ddc9ee11fb19345a58cab6" : 
							coid.equals(EnumCollectible.CAR_DELOREAN_14.toString())  ? "190baa5aac5d4cd67c9ae4693d5db3e3" : 
								coid.equals(EnumCollectible.CAR_CHEVELLE_15.toString())  ? "7e34da49218189823d8f1b1f10c8f76e" : 
									coid.equals(EnumCollectible.CAR_P1800_16.toString())  ? "420f427c015eeb1a3920d8694ca946e4" : 
										coid.equals(EnumCollectible.CAR_TRANSAM_17.toString())  ? "f13bedea3f91877e3406aab394386cd5" : 
											coid.equals(EnumCollectible.CAR_BEETLE_18.toString())  ? "860b11b2615d072e321bd29310885926" : 
												
												coid.equals(EnumCollectible.CONSOLE_VECTREX_1.toString())  ? "0af01c495112f160a25355f1c08877a8" : 
													coid.equals(EnumCollectible.CONSOLE_NES_2.toString())  ? "ea11784e4601e754931472f24733ccd7" : 
														coid.equals(EnumCollectible.CONSOLE_DREAMCAST_3.toString())  ? "65511bd88bfdea57a968840ec676c257" : 
															coid.equals(EnumCollectible.CONSOLE_SEGASATURN_4.toString())  ? "470fc43f7c4cc7e9786497342ad928cd" : 
																coid.equals(EnumCollectible.CONSOLE_NEOGEO_5.toString())  ? "dd8ac8fa2991770dc3fb03ba127b1768" : 
																	coid.equals(EnumCollectible.CONSOLE_AMIGACD32_6.toString())  ? "300642769614ddb47839f3abad26dd4c" : 
																		coid.equals(EnumCollectible.CONSOLE_PONG_7.toString())  ? "4b7893feccf13b5e00dc9c8372905ced" : 
																			coid.equals(EnumCollectible.CONSOLE_ATARI2600_8.toString())  ? "905312d9e79a414861d5d6f0a75b4e22" : 
																				
																				coid.equals(EnumCollectible.ARCADE_ASTEROIDS_21.toString())  ? "79636aba11737a9a5e0a503f3c7661c4" : 
																					coid.equals(EnumCollectible.ARCADE_JOUST_22.toString())  ? "38f8874716411510f56a783896bbc14d" : 
																						coid.equals(EnumCollectible.ARCADE_CENTIPEDE_23.toString())  ? "70e62e234fe508ee26e5c8ea0fb0cb58" : 
																							coid.equals(EnumCollectible.ARCADE_SPACEINVADERS_24.toString())  ? "08eb116cf3af4b10c87b607d9a72e84e" : 
																								coid.equals(EnumCollectible.ARCADE_DEFENDER_25.toString())  ? "961373df27f49f6b2ca1fbe5086288b3" : 
																									coid.equals(EnumCollectible.ARCADE_DONKEYKONG_26.toString())  ? "644072854a99eeb43bcc627e9f0c2c2d" : 
																										coid.equals(EnumCollectible.ARCADE_PACMAN_27.toString())  ? "6e62f37f6648c2d0981566777855bc35" : 
																											coid.equals(EnumCollectible.ARCADE_GALAGA_28.toString())  ? "d4c245a2cf56bcbf63ecea751ccea0c7" : 
																												
												coid.equals(EnumCollectible.COIN_1849DOUBLEEAGLE_31.toString())  ? "51f1954f1419f6e639f28745b19cabdd" : 
													coid.equals(EnumCollectible.COIN_1877HALFUNION_32.toString())  ? "95bfe272b2958d6e8a2a7625aa3f712d" : 
														coid.equals(EnumCollectible.COIN_1907SAINTGAUDENS_33.toString())  ? "b684c40fb6f43fafa13e47cb618094d7" : 
															coid.equals(EnumCollectible.COIN_1794SILVERDOLLAR_34.toString())  ? "59bbd42a0ce45ea0b7c856b8d6b47784" : 
																coid.equals(EnumCollectible.COIN_1933DOUBLEEAGLE_35.toString())  ? "dd99ed35fb29bfdbbef55a83eb273810" : 
																	coid.equals(EnumCollectible.COIN_1804SILVERDOLLAR_36.toString())  ? "efea3b4bf5ae76f9142cb81b89ab7328" : 
																		coid.equals(EnumCollectible.COIN_1822HALFEAGLE_37.toString())  ? "ffeb9737b1b970e84c7369f5da6dcc7e" : 
																			coid.equals(EnumCollectible.COIN_1913LIBERTYHEAD_38.toString())  ? "f780be26604941a7f65a0ea2239584f7" : ""
			
				);
	}
	
	
	/**
	 * Maps a collectible id to that constant's toDescription() with the same matching as the two
	 * key lookups: equality with toString(), first match wins, and "" when nothing matches.
	 */
	public static String getCollectibleNameByCOID(String coid) {
		// co starts as "" so that an id matching no branch returns an empty string instead of
		// null, like the two key lookups.
		String co = "";
		
		// The if-else chain stops at the first constant whose toString() equals coid and never
		// compares the rest. A null coid throws NullPointerException on this first test, before
		// any branch is taken.
		if(coid.equals(EnumCollectible.CAR_SHELBY_11.toString()) ) co = EnumCollectible.CAR_SHELBY_11.toDescription();
		else if(coid.equals(EnumCollectible.CAR_FERRARI_12.toString()) ) co = EnumCollectible.CAR_FERRARI_12.toDescription();
		else if(coid.equals(EnumCollectible.CAR_CHARGER_13.toString()) ) co = EnumCollectible.CAR_CHARGER_13.toDescription();
		else if(coid.equals(EnumCollectible.CAR_DELOREAN_14.toString()) ) co = EnumCollectible.CAR_DELOREAN_14.toDescription();
		else if(coid.equals(EnumCollectible.CAR_CHEVELLE_15.toString()) ) co = EnumCollectible.CAR_CHEVELLE_15.toDescription();
		else if(coid.equals(EnumCollectible.CAR_P1800_16.toString()) ) co = EnumCollectible.CAR_P1800_16.toDescription();
		else if(coid.equals(EnumCollectible.CAR_TRANSAM_17.toString()) ) co = EnumCollectible.CAR_TRANSAM_17.toDescription();
		else if(coid.equals(EnumCollectible.CAR_BEETLE_18.toString()) ) co = EnumCollectible.CAR_BEETLE_18.toDescription();
		else if(coid.equals(EnumCollectible.CONSOLE_VECTREX_1.toString()) ) co = EnumCollectible.CONSOLE_VECTREX_1.toDescription();
		else if(coid.equals(EnumCollectible.CONSOLE_NES_2.toString()) ) co = EnumCollectible.CONSOLE_NES_2.toDescription();
		else if(coid.equals(EnumCollectible.CONSOLE_DREAMCAST_3.toString()) ) co = EnumCollectible.CONSOLE_DREAMCAST_3.toDescription();
		else if(coid.equals(EnumCollectible.CONSOLE_SEGASATURN_4.toString()) ) co = EnumCollectible.CONSOLE_SEGASATURN_4.toDescription();
		else if(coid.equals(EnumCollectible.CONSOLE_NEOGEO_5.toString()) ) co = EnumCollectible.CONSOLE_NEOGEO_5.toDescription();
		else if(coid.equals(EnumCollectible.CONSOLE_AMIGACD32_6.toString()) ) co = EnumCollectible.CONSOLE_AMIGACD32_6.toDescription();
		else if(coid.equals(EnumCollectible.CONSOLE_PONG_7.toString()) ) co = EnumCollectible.CONSOLE_PONG_7.toDescription();
		else if(coid.equals(EnumCollectible.CONSOLE_ATARI2600_8.toString()) ) co = EnumCollectible.CONSOLE_ATARI2600_8.toDescription();
		else if(coid.equals(EnumCollectible.ARCADE_ASTEROIDS_21.toString()) ) co = EnumCollectible.ARCADE_ASTEROIDS_21.toDescription();
		else if(coid.equals(EnumCollectible.ARCADE_JOUST_22.toString()) ) co = EnumCollectible.ARCADE_JOUST_22.toDescription();
		else if(coid.equals(EnumCollectible.ARCADE_CENTIPEDE_23.toString()) ) co = EnumCollectible.ARCADE_CENTIPEDE_23.toDescription();
		else if(coid.equals(EnumCollectible.ARCADE_SPACEINVADERS_24.toString()) ) co = EnumCollectible.ARCADE_SPACEINVADERS_24.toDescription();
		else if(coid.equals(EnumCollectible.ARCADE_DEFENDER_25.toString()) ) co = EnumCollectible.ARCADE_DEFENDER_25.toDescription();
		else if(coid.equals(EnumCollectible.ARCADE_DONKEYKONG_26.toString()) ) co = EnumCollectible.ARCADE_DONKEYKONG_26.toDescription();
		else if(coid.equals(EnumCollectible.ARCADE_PACMAN_27.toString()) ) co = EnumCollectible.ARCADE_PACMAN_27.toDescription();
		else if(coid.equals(EnumCollectible.ARCADE_GALAGA_28.toString()) ) co = EnumCollectible.ARCADE_GALAGA_28.toDescription();
		else if(coid.equals(EnumCollectible.COIN_1849DOUBLEEAGLE_31.toString()) ) co = EnumCollectible.COIN_1849DOUBLEEAGLE_31.toDescription();
		else if(coid.equals(EnumCollectible.COIN_1877HALFUNION_32.toString()) ) co = EnumCollectible.COIN_1877HALFUNION_32.toDescription();
		else if(coid.equals(EnumCollectible.COIN_1907SAINTGAUDENS_33.toString()) ) co = EnumCollectible.COIN_1907SAINTGAUDENS_33.toDescription();
		else if(coid.equals(EnumCollectible.COIN_1794SILVERDOLLAR_34.toString()) ) co = EnumCollectible.COIN_1794SILVERDOLLAR_34.toDescription();
		else if(coid.equals(EnumCollectible.COIN_1933DOUBLEEAGLE_35.toString()) ) co = EnumCollectible.COIN_1933DOUBLEEAGLE_35.toDescription();
		else if(coid.equals(EnumCollectible.COIN_1804SILVERDOLLAR_36.toString()) ) co = EnumCollectible.COIN_1804SILVERDOLLAR_36.toDescription();
		else if(coid.equals(EnumCollectible.COIN_1822HALFEAGLE_37.toString()) ) co = EnumCollectible.COIN_1822HALFEAGLE_37.toDescription();
		else if(coid.equals(EnumCollectible.COIN_1913LIBERTYHEAD_38.toString()) ) co = EnumCollectible.COIN_1913LIBERTYHEAD_38.toDescription();
		
		// co is either the matched constant's description or the initial "", because every branch
		// that matches assigns it exactly once.
		return co;
	}
}
