/*
 * Holds string constants used as storage keys, grouped into reload flags, sync timestamps,
 * app-upgrade data, a global setting and user data.
 */
package se.zenroza.bt;

public class PLKEYS {
	static final public String PL_RELOAD_MAIN = "pl_reload_main";
	static final public String PL_RELOAD_SKILLS = "pl_reload_skills";
	static final public String PL_RELOAD_STOCKLIST = "pl_reload_stocklist";
	
	static final public String PL_TIME_LATEST_TRANSACTIONS = "pl_time_latest_transactions";
	static final public String PL_TIME_LATESTSYNCH_COMPLETE = "pl_time_latestsynch_complete";
	static final public String PL_TIME_LATESTSYNCH_STOCKLIST = "pl_time_latestsynch_stocklist";
	static final public String PL_TIME_LATESTSYNCH_STOCKPORTFOLIO = "pl_time_latestsynch_stockportfolio";
	
	static final public String PL_APP_LATESTVER_ONLINE = "pl_app_upgrade_latestver_online";
	static final public String PL_APP_UPGRADE_TS = "pl_app_upgrade_ts";
	static final public String PL_APP_UPGRADE_STATUS = "pl_app_upgrade_status";
	
	static final public String PL_GLOBALSETTING_PRICEOIL = "pl_globalsetting_priceoil";
	
	/**
	 * Saved with the wells string from buy and sell replies.
	 */
	static final public String PL_USER_WELLS = "pl_user_wells";
	/**
	 * Holds the invested total as a decimal string. Buy and sell replies adjust it, and each
	 * oilfield list load recomputes it.
	 */
	static final public String PL_USER_WELLS_INVESTED = "pl_user_wells_invested";
	/**
	 * Saved with the drilled string from drill and sell replies.
	 */
	static final public String PL_USER_DRILLED = "pl_user_drilled";
}
