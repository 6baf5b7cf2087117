/*
 * Holds only string constants, gathered in one class so that every part of the app names a stored
 * value the same way. The local business screen passes the LOCBUS constants to
 * SQLiteHelper.getDataValue and addData as the lookup key of a row, and to
 * CF.getIncomeByKeyAsString. The first group uses readable camel-case values, while every later
 * group uses opaque 32-character hexadecimal strings. There is no state and no method, so nothing
 * here depends on call order.
 */
package se.zenroza.bt;

/**
 * Every member is a static final String set from a literal, so Java folds its value into each
 * class that uses it at compile time; a changed value reaches another class only after that class
 * is rebuilt too.
 */
public class Key {
	// USER
	public final static String USER_INTERESTLOAN = "userInterestLoan";
	public final static String USER_BANKLOAN = "userBankLoan";
	/**
	 * USER_ID and USER_IDENTIFIER are separate keys with different strings; the names are close,
	 * so check the value when wiring up a new field.
	 */
	public final static String USER_ID = "userID";
	public final static String USER_IDENTIFIER = "userIdentifier";
	public final static String USER_BUSINESSNAME = "userBusinessName";
	public final static String USER_EMAIL = "userEmail";
	public final static String USER_REGDATE = "userRegDate";
	public final static String USER_CASH = "userCash";
	public final static String USER_TRANSCOUNT = "userTransCount";
	public final static String USER_IDCHECK = "userIDCheck";
	public final static String USER_CEOMEETINGEARNINGS = "userCEOMeetingEarnings";
	public final static String USER_CEOFAVOREARNINGS = "userCEOFavorEarnings";
	/**
	 * The constant name ends in EARNING while its value ends in Earnings; code that builds key
	 * strings by hand must match the value as written here.
	 */
	public final static String USER_CEODAYTRADEEARNING = "userCEODaytradeEarnings";
	public final static String USER_CEOPHONEEARNINGS = "userCEOPhoneEarnings";
	public final static String USER_CEOGOLFEARNINGS = "userCEOGolfEarnings";
	public final static String USER_CEOOPTIMIZEEARNINGS = "userCEOOptimizeEarnings";
	public final static String USER_CEOMULTITASKEARNINGS = "userCEOMultitaskEarnings";
	/**
	 * The three income values carry an Earnings suffix that their constant names leave out.
	 */
	public final static String USER_INCOMELOCBUS = "userIncomeLocBusEarnings";
	public final static String USER_INCOMECOMPANY = "userIncomeCompEarnings";
	public final static String USER_INCOMEAPARTM = "userIncomeApartmEarnings";
	public final static String USER_XP = "userXP";
	public final static String USER_EMPLOYEES = "userEmployees";
	/**
	 * Name and value both use this spelling; any change to the value makes a new key, so entries
	 * written under the old string would no longer be found.
	 */
	public final static String USER_CONSESSIONS = "userConsessions";
	public final static String USER_BIZPOINTS = "userBizPoints";
	public final static String USER_LEVEL_INFOONLY = "userLevel";

	// FACEBOOK LOGOUT FLAG
	public final static String FORCE_FACEBOOKLOGOUT = "feb3c773e77dfd37ce81b6fb19e7f111";

	// IN APP BILLING PURCHASE STATUS
	public final static String IAB_UNSYNCED_BIZPOINTS = "2000a94644a5f5a79c6a31c236defae3";
	/**
	 * The points value and its token each have their own key, so each can be stored and read on
	 * its own.
	 */
	public final static String IAB_UNSYNCED_BIZPOINTS_TOKEN = "1ad422a24e1fae2f2960bc7901addc2e";

	// OFFLINE INCOME / INTEREST
	public final static String OFFLINE_INCOME_LOCBUS_EARNINGS_UNSYNCHED = "180034146924f1c380e44c40e60763ab";
	public final static String OFFLINE_INCOME_COMPANY_EARNINGS_UNSYNCHED = "bca23ab08a52ed453158e9e8819f1b7e";
	public final static String OFFLINE_INCOME_APARTM_EARNINGS_UNSYNCHED = "5f5903e4a3ca2b7b536a6568430e77e9";
	public final static String OFFLINE_INTEREST_BANKLOAN_INTEREST_UNSYNCHED = "39d26d9e86147603a914b059b2944c7a";

	// OFFLINE - CEO EARNINGS
	public final static String OFFLINE_CEO_MEETING_EARNINGS_UNSYNCHED = "768dc7d855b6f4334754226126f3bc0e";
	public final static String OFFLINE_CEO_PHONE_EARNINGS_UNSYNCHED = "6b76be9566284a4a8312144d0341faa0";
	public final static String OFFLINE_CEO_GOLF_EARNINGS_UNSYNCHED = "70423a0b3687d2acc1404a638c4d87f6";
	public final static String OFFLINE_CEO_OPTIMIZE_EARNINGS_UNSYNCHED = "e78bcbd7ee8842ec79964140df39e964";
	public final static String OFFLINE_CEO_DAYTRADE_EARNINGS_UNSYNCHED = "3bb725ad6831bf224065b272df96bc26";
	public final static String OFFLINE_CEO_MULTITASKING_EARNINGS_UNSYNCHED = "68314be94a4adfa6b7564a0628213410";

	// LOCAL BUSINESS
	public final static String LOCBUS_NEWSSTAND = "bcbe5fcde93f060963f347da026463e3";
	public final static String LOCBUS_PIZZERIA = "73efeb3fd37ce81c777db6fb19e7fb56";
	public final static String LOCBUS_FITNESS = "ebb8278cc060d1b1d92c6e36882065da";
	public final static String LOCBUS_CONSTRUCTION = "f91965b20f917e0714b5c1df067135a3";
	public final static String LOCBUS_TAXI = "d62a40a91f82e3caa1961ac86b1b66eb";
	// DELTA TIME - WAIT TIME DISPLAY
	public final static String COLLECTWAIT_LOCBUS_TIMESTAMP = "7247b8ca5ccce0e68827471de64755ac";
	/**
	 * These three timestamp keys are named for the same three income sources as the OFFLINE_INCOME
	 * keys above: local business, company and apartment.
	 */
	public final static String COLLECTWAIT_COMPANY_TIMESTAMP = "d99056842c079ffdf8087cf3fdfead9f";
	public final static String COLLECTWAIT_APARTM_TIMESTAMP = "92fb7d220130bcdfe908702efd080770";
	// UPGRADE WAIT TIME / TIMESTAMP
	public final static String UPGRADEWAIT_CONFIDENCE_TIMESTAMP = "066f9814e07d7a635d62d8237d1922e6";
	/**
	 * The eight UPGRADEWAIT keys match eight of the eleven SKILL_ level keys by name; phone
	 * conference, business meeting and apartment maintenance have a level key but no wait key.
	 */
	public final static String UPGRADEWAIT_PERSONELLPOLITICS_TIMESTAMP = "60744d9af935a87849265761f2aab79c";
	public final static String UPGRADEWAIT_DAYTRADING_TIMESTAMP = "e3be1b8252ae654abdceb0e6f368f545";
	public final static String UPGRADEWAIT_VENTURECAPITALIST_TIMESTAMP = "86addc920f953aba0bcd703e2f850205";
	public final static String UPGRADEWAIT_PEOPLEREADING_TIMESTAMP = "ef66c597acb6ace7a2c59f071fb4fa7e";
	public final static String UPGRADEWAIT_PRODUCTIONFLOW_TIMESTAMP =  "8abf52c35d136819cc9e24e385642642";
	public final static String UPGRADEWAIT_OILBUSINESS_TIMESTAMP ="0587cec5fdc681d2365fe366b6571644";
	public final static String UPGRADEWAIT_GOLFING_TIMESTAMP = "c4e5b8f5239efaf383e64b8af491744e";
	// INTEREST / FEES WAIT TIME
	public final static String INTERESTWAIT_BANKLOAN_TIMESTAMP = "a749cbf11ed8a525d8c572e88fc2a057";
	// COOLDOWN TIME
	public final static String COOLDOWN_CEO_MEETING_TIMESTAMP = "f07d28a4aea4a575947451b1122faa0a";
	/**
	 * Each of these four activities also has a VALUE key with the same activity name in the next
	 * group. Daytrade and multitasking have offline earnings keys above but no cooldown key.
	 */
	public final static String COOLDOWN_CEO_PHONE_TIMESTAMP = "fd62dd39b4b94d31d21ceef8fe340340";
	public final static String COOLDOWN_CEO_GOLF_TIMESTAMP = "1901c7c1b4071f4e18f870ba9582b4f6";
	public final static String COOLDOWN_CEO_OPTIMIZEPRODUCTION_TIMESTAMP = "e33203aa042eab274bc7edd5f53ce146";

	// COOLDOWN VALUE
	public final static String COOLDOWN_CEO_MEETING_VALUE = "3ba5694302707973f1f81b792fe0bd1b";
	/**
	 * A new cooldown activity needs both a TIMESTAMP key and a VALUE key, each with its own
	 * distinct string.
	 */
	public final static String COOLDOWN_CEO_PHONE_VALUE = "9769073b2df1ed21af22ec695df6f68e";
	public final static String COOLDOWN_CEO_GOLF_VALUE = "a534abeb16f0c1916ded2f3ee27f31f8";
	public final static String COOLDOWN_CEO_OPTIMIZEPRODUCTION_VALUE = "32c9663082aba5b10f98cc6e11f0836c";
	// COLLECTIBLES IDENTIFIERS
	public final static String COLLECTIBLE_CONSOLE_VECTREX_1 = "8b14b2ece95f37a8ccd03221b4092ff0";
	/**
	 * The number suffixes run 1 to 8 for consoles, 11 to 18 for cars, 21 to 28 for arcade machines
	 * and 31 to 38 for coins, so the tens digit follows the collection and the units digit the
	 * item.
	 */
	public final static String COLLECTIBLE_CONSOLE_NES_2 = "826e2f5d8a81cd558598dff49876ea86";
	public final static String COLLECTIBLE_CONSOLE_DREAMCAST_3 = "c4df3e66ab7054b21709189a16d4f106";
	public final static String COLLECTIBLE_CONSOLE_SEGASATURN_4 = "01a46309945e4b60ca7740b875c1ded3";
	public final static String COLLECTIBLE_CONSOLE_NEOGEO_5 = "210ee50ad5ac017c151f87cb3d0aa649";
	public final static String COLLECTIBLE_CONSOLE_AMIGACD32_6 = "ad2ec76f98df51d24c94cab119c875ed";
	public final static String COLLECTIBLE_CONSOLE_PONG_7 = "adadd33aeba47f9078496015a3dee755";
	public final static String COLLECTIBLE_CONSOLE_ATARI2600_8 = "f2553514f4075fdcd0652014668b652d";

	/**
	 * Every item here has a CO_ key below with the same name and suffix but a different string, so
	 * the identifier and the progress entry are separate stored values.
	 */
	public final static String COLLECTIBLE_CARS_SHELBY_11 = "a00c45dc07f7f9fdfc0df7c0a5c34238";
	public final static String COLLECTIBLE_CARS_FERRARI_12 = "5b529cb693e59336dc2e92b9b6590cb5";
	public final static String COLLECTIBLE_CARS_CHARGER_13 = "0231c68f17c4b49ea55457947d019d1c";
	public final static String COLLECTIBLE_CARS_DELOREAN_14 = "ad158b6ecd9e8f22d7846372d000428e";
	public final static String COLLECTIBLE_CARS_CHEVELLE_15 = "ad549522b0c0bb6b1937221ff7bdb95e";
	public final static String COLLECTIBLE_CARS_P1800_16 = "2ab8590c337317012a4f5694d35c3f89";
	public final static String COLLECTIBLE_CARS_TRANSAM_17 = "cc34775d1665522ee17e846c1c1999fa";
	public final static String COLLECTIBLE_CARS_BEETLE_18 = "c3574a407124af2f9ae49e9c8e52754a";
	
	public final static String COLLECTIBLE_ARCADE_ASTEROIDS_21 = "0cd8884872e86a6b6ba55cd12dbe5f2c";
	public final static String COLLECTIBLE_ARCADE_JOUST_22 = "09f8587cf2edbcc0d8022804195bfeb0";
	public final static String COLLECTIBLE_ARCADE_CENTIPEDE_23 = "1d57841d3ec16c911353dde550b8814d";	
	public final static String COLLECTIBLE_ARCADE_SPACEINVADERS_24 = "807a92ce6d44fca005246fad286ec646";
	public final static String COLLECTIBLE_ARCADE_DEFENDER_25 = "77ebf4acc3f8f8b38372b0a6933f6a6e";
	public final static String COLLECTIBLE_ARCADE_DONKEYKONG_26 = "47bef869d6d0ae51beeba11958a59575";
	public final static String COLLECTIBLE_ARCADE_PACMAN_27 = "2bd74ec4fc9f9b27c354618cbfb337af";
	public final static String COLLECTIBLE_ARCADE_GALAGA_28 = "c8b6aa6a1036923c80a1f2d0dcff5c59";
	
	public final static String COLLECTIBLE_COIN_1849DOUBLEEAGLE_31 = "f05eebdf9a87d4374026008c1a79e378";
	public final static String COLLECTIBLE_COIN_1877HALFUNION_32 = "0c7d18f7a010fb8f19bd7b420712eda3";
	public final static String COLLECTIBLE_COIN_1907SAINTGAUDENS_33 = "ef5d711f5bc8e6a97fa71b0e5173273e";
	public final static String COLLECTIBLE_COIN_1794SILVERDOLLAR_34 = "61bfd7ef3d44134878ddb0acc08e9a0f";
	public final static String COLLECTIBLE_COIN_1933DOUBLEEAGLE_35 = "a4bffcc9c07f21a1fb9b6bdcce4042d7";
	public final static String COLLECTIBLE_COIN_1804SILVERDOLLAR_36 = "7297f0c581a31d29f4d609430c49eca3";
	public final static String COLLECTIBLE_COIN_1822HALFEAGLE_37 = "5449c443995cf6917e823feeec07b414";
	public final static String COLLECTIBLE_COIN_1913LIBERTYHEAD_38 = "4ad734af090620dac82e9fe2daa8227f";
	
	// COMPLETED COLLECTIONS
	public final static String COMPLETED_COLLECTIONS_CONSOLES = "e460e9c92efbefcd06951f2c19d4a81e";
	/**
	 * There is one key per collection, four in all, matching the four item groups above.
	 */
	public final static String COMPLETED_COLLECTIONS_CARS     = "abb6cac0b48e7492388ccd698b3651f4";
	public final static String COMPLETED_COLLECTIONS_ARCADE   = "dfceb3d4c580649b160950255eaed645";
	public final static String COMPLETED_COLLECTIONS_COINS    = "5acb53166135976830116fc664c295e0";
	
	// COLLECTIONS PROGRESS 
	public final static String CO_CONSOLE_VECTREX_1 = "0af01c495112f160a25355f1c08877a8";
	/**
	 * These are the same 32 items, with the same order and suffixes as the identifier group;
	 * adding an item means adding a key in both groups.
	 */
	public final static String CO_CONSOLE_NES_2 = "ea11784e4601e754931472f24733ccd7";
	public final static String CO_CONSOLE_DREAMCAST_3 = "65511bd88bfdea57a968840ec676c257";
	public final static String CO_CONSOLE_SEGASATURN_4 = "470fc43f7c4cc7e9786497342ad928cd";
	public final static String CO_CONSOLE_NEOGEO_5 = "dd8ac8fa2991770dc3fb03ba127b1768";
	public final static String CO_CONSOLE_AMIGACD32_6 = "300642769614ddb47839f3abad26dd4c";
	public final static String CO_CONSOLE_PONG_7 = "4b7893feccf13b5e00dc9c8372905ced";
	public final static String CO_CONSOLE_ATARI2600_8 = "905312d9e79a414861d5d6f0a75b4e22";
	public final static String CO_CARS_SHELBY_11 = "ae23528f1a827fb8899b667764a5c246";
	public final static String CO_CARS_FERRARI_12 = "355beb946b265737a107506510cdf7b6";
	public final static String CO_CARS_CHARGER_13 = "3958ef1659ddc9ee11fb19345a58cab6";
	public final static String CO_CARS_DELOREAN_14 = "190baa5aac5d4cd67c9ae4693d5db3e3";
	public final static String CO_CARS_CHEVELLE_15 = "7e34da49218189823d8f1b1f10c8f76e";
	public final static String CO_CARS_P1800_16 = "420f427c015eeb1a3920d8694ca946e4";
	public final static String CO_CARS_TRANSAM_17 = "f13bedea3f91877e3406aab394386cd5";
	public final static String CO_CARS_BEETLE_18 = "860b11b2615d072e321bd29310885926";
	public final static String CO_ARCADE_ASTEROIDS_21 = "79636aba11737a9a5e0a503f3c7661c4";
	public final static String CO_ARCADE_JOUST_22 = "38f8874716411510f56a783896bbc14d";
	public final static String CO_ARCADE_CENTIPEDE_23 = "70e62e234fe508ee26e5c8ea0fb0cb58";
	public final static String CO_ARCADE_SPACEINVADERS_24 = "08eb116cf3af4b10c87b607d9a72e84e";
	public final static String CO_ARCADE_DEFENDER_25 = "961373df27f49f6b2ca1fbe5086288b3";
	public final static String CO_ARCADE_DONKEYKONG_26 = "644072854a99eeb43bcc627e9f0c2c2d";
	public final static String CO_ARCADE_PACMAN_27 = "6e62f37f6648c2d0981566777855bc35";
	public final static String CO_ARCADE_GALAGA_28 = "d4c245a2cf56bcbf63ecea751ccea0c7";
	
	public final static String CO_COIN_1849DOUBLEEAGLE_31 = "51f1954f1419f6e639f28745b19cabdd";
	public final static String CO_COIN_1877HALFUNION_32 = "95bfe272b2958d6e8a2a7625aa3f712d";
	public final static String CO_COIN_1907SAINTGAUDENS_33 = "b684c40fb6f43fafa13e47cb618094d7";
	public final static String CO_COIN_1794SILVERDOLLAR_34 = "59bbd42a0ce45ea0b7c856b8d6b47784";
	public final static String CO_COIN_1933DOUBLEEAGLE_35 = "dd99ed35fb29bfdbbef55a83eb273810";
	public final static String CO_COIN_1804SILVERDOLLAR_36 = "efea3b4bf5ae76f9142cb81b89ab7328";
	public final static String CO_COIN_1822HALFEAGLE_37 = "ffeb9737b1b970e84c7369f5da6dcc7e";
	public final static String CO_COIN_1913LIBERTYHEAD_38 = "f780be26604941a7f65a0ea2239584f7";
	
	// SKILL LEVELS
	public final static String SKILL_PEOPLEREADING_LEVEL = "f01f034c44a741e459a3ec5002adc9bb";
	/**
	 * SKILL_OILBUSINESS_LEVEL is a separate key from OILSKILL_EUROPE_LEVEL below, despite the
	 * related names.
	 */
	public final static String SKILL_PHONECONFERENCE_LEVEL = "6f38dea1b5eaa078709e89fd147cc55d";
	public final static String SKILL_BUSINESSMEETING_LEVEL = "d8a3fc9a80227515339d792ebd45b5df";
	public final static String SKILL_GOLFING_LEVEL = "a85a2eaa7af4a474bfac2e5b365071de";
	public final static String SKILL_OILBUSINESS_LEVEL = "c71f8412bca75ea5b375af0e32c53212";
	public final static String SKILL_DAYTRADING_LEVEL = "81fdcef224423ae323a12cc132e1883c";
	public final static String SKILL_VENTURECAPITALIST_LEVEL = "5eb8f6dae156bfbdeec18a98cc9c422f";
	public final static String SKILL_PERSONELLPOLITICS_LEVEL = "a9b05b7c9021e8edf2f297e2f69f64ae";
	public final static String SKILL_CONFIDENCE_LEVEL = "6685ccdc9469cef3ee91d65f2a9e5438";
	public final static String SKILL_PRODUCTIONFLOW_LEVEL = "c60c76f4f4f50df87cc0e8ee504e7a72";
	public final static String SKILL_APARTMENTMAINTENANCE_LEVEL = "7bea87cd3da4d21b9a3247ac3b9a3222";

	// ACHIEVEMENT ID STRINGS
	public final static String ACHIEVE_BUSINESSMEETING_LEVEL = "269ce67e39e84a5ac1b5a5e0933a9a2c";
	public final static String ACHIEVE_DAYTRADER_LEVEL = "9dbc3ff223489b61e799861539445f47";	
	/**
	 * Under the achievement heading, OILSKILL_EUROPE_LEVEL sits beside the two ACHIEVE_ keys; only
	 * its position ties it to them.
	 */
	public final static String OILSKILL_EUROPE_LEVEL = "4c7e37d14e0a1d7f1091b80ba00ae39f";
	
	// OIL ASSET FIGURES
	public final static String USER_OIL = "db2fe3d27bf38b6ab22b257750228ce2";
	/**
	 * The three OIL_TANKS_CAPACITY keys are separate from the three USER_TANKCAPACITY keys that
	 * follow; each tank size has one key in each group.
	 */
	public final static String OIL_TANKS_CAPACITY_SMALL = "82cac962137d2055606ac42babe366bd";
	public final static String OIL_TANKS_CAPACITY_MEDIUM = "6a109dff7b02f1e8f15c507d33443bf1";
	public final static String OIL_TANKS_CAPACITY_LARGE = "1058ef7fe9b58c33ce371cd3cedc40aa";
	
	// USER OIL STORAGE CAPACITY
	public final static String USER_TANKCAPACITY_SMALL = "492d011c1849a63a8ca57a3a9059c4f5";
	public final static String USER_TANKCAPACITY_MEDIUM = "58989d2568faf12577e5c9dcdd986c33";
	public final static String USER_TANKCAPACITY_LARGE = "5c9dc9d25689a11c18a57a37a3a9059c";

	// APARTMENT ASSET FIGURES
	public final static String REALEST_APARTM_HIGHRISE = "c445e9d4521df585d85b69d42f59f07b";
	/**
	 * The group holds two building types and two storey counts, each under its own key.
	 */
	public final static String REALEST_APARTM_SKYSCRAPER = "12ce56088d278372dd0b895b17296395";
	public final static String REALEST_APARTM_STOREYS_3 = "9e05e173cf26693f0a0773e6d367aedf";
	public final static String REALEST_APARTM_STOREYS_10 = "c8b4503bf922a56c3d491b5448049c6e";
	
}
