package com.wellebex.message.template;

/** How an absent or present value relates to the default or to the previous record of a sequence. */
public enum HsFieldOperation {
	/**
	 * Default is capitalised because default is a Java keyword.
	 */
	none, Default, copy, delta
}
