package de.garvovio.banking.database.vo;

/**
 * The scheduling of automatic fetches.
 */
public interface Scheduler {

	/**
	 * The repeat interval of a scheduled fetch. It is stored as its ordinal,
	 * so new constants must only be appended.
	 */
	public enum Interval {
		/** 0: every hour. */
		HOURLY,
		/** 1: every day. */
		DAILY,
		/** 2: every week. */
		WEEKLY,
		/** 3: every month. */
		MONTHLY
	}
}
