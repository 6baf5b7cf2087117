/*
 * Fixed catalogue of 32 collectibles in four groups of eight; each constant carries a string id,
 * an int price and a display name. Ids run "1"-"8" for the CONSOLE_ constants, "11"-"18" for CAR_,
 * "21"-"28" for ARCADE_ and "31"-"38" for COIN_, matching the number at the end of each constant's
 * name. Callers read the id through toString and the price as a number, a plain string or a
 * separator-formatted string.
 */
package se.zenroza.bt;

public enum EnumCollectible {
	CONSOLE_VECTREX_1("1", 10000, "Vectrex"),
	CONSOLE_NES_2("2", 5000, "NES"),
	CONSOLE_DREAMCAST_3("3", 5000, "Dreamcast"),
	CONSOLE_SEGASATURN_4("4", 5000, "Sega Saturn"),
	CONSOLE_NEOGEO_5("5", 5000, "Neo-Geo"),
	CONSOLE_AMIGACD32_6("6", 5000, "Amiga CD32"),
	CONSOLE_PONG_7("7", 10000, "Pong"),
	CONSOLE_ATARI2600_8("8", 5000, "Atari 2600"),

	CAR_SHELBY_11("11", 10000000, "1982 Ford Mustang Shelby GT500"),
	CAR_FERRARI_12("12", 3000000, "1972 Ferrari 365 GTS/4"),
	CAR_CHARGER_13("13", 2500000, "1967 Dodge Charger"),
	CAR_DELOREAN_14("14", 2000000, "1969 DeLorean DMC 12"),
	CAR_CHEVELLE_15("15", 1500000, "1970 Chevrolet Chevelle SS"),
	CAR_P1800_16("16", 1000000, "1962 Volvo P1800"),
	CAR_TRANSAM_17("17", 500000, "1981 Pontiac Firebird Trans Am"),
	CAR_BEETLE_18("18", 250000, "1963 Volkswagen Beetle"),

	ARCADE_ASTEROIDS_21("21", 50000, "Asteroids"),
	ARCADE_JOUST_22("22", 50000, "Joust"),
	ARCADE_CENTIPEDE_23("23", 50000, "Centipede"),
	ARCADE_SPACEINVADERS_24("24", 50000, "Space Invaders"),
	ARCADE_DEFENDER_25("25", 50000, "Defender"),
	ARCADE_DONKEYKONG_26("26", 50000, "Donkey Kong"),
	ARCADE_PACMAN_27("27", 50000, "Pac-Man"),
	ARCADE_GALAGA_28("28", 50000, "Galaga"),

	COIN_1849DOUBLEEAGLE_31("31", 20000000, "1849 Double Eagle"),
	COIN_1877HALFUNION_32("32", 15000000, "1877 Half Union"),
	COIN_1907SAINTGAUDENS_33("33", 8500000, "1907 Saint Gaudens"),
	COIN_1794SILVERDOLLAR_34("34", 7800000, "1794 Silver Dollar"),
	COIN_1933DOUBLEEAGLE_35("35", 7600000, "1933 Double Eagle"),
	COIN_1804SILVERDOLLAR_36("36", 7500000, "1804 Silver Dollar"),
	COIN_1822HALFEAGLE_37("37", 6000000, "1822 Half Eagle"),
	COIN_1913LIBERTYHEAD_38("38", 4500000, "1913 Liberty Head");
	
		
	private String stringValue;
	/**
	 * The largest price, 20000000, fits well within int.
	 */
	private int intPrice;

	private String stringDescription;


	private EnumCollectible(String value, int price, String description) {
		stringValue = value;
		intPrice = price;
		stringDescription = description;
	}

	
	/**
	 * Returns the id rather than the name, so string concatenation and String.valueOf yield the
	 * id; name() still gives the constant name, and valueOf(String) expects that name, not the id.
	 */
	@Override
	public String toString(){ 
		return stringValue; 
	}

	public String toDescription() {
		return stringDescription;
	}

	public int toPrice() {
		return intPrice;
	}

	
	public String priceAsString() {
		return String.valueOf(intPrice);
	}


	/**
	 * Formatting is left to CFFormat, which receives the plain digit string.
	 */
	public String priceAsFormattedString() {
		return CFFormat.formatNumberWithThousandSeparator(String.valueOf(intPrice));
	}
	
}
