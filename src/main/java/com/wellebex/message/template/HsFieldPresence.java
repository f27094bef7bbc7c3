package com.wellebex.message.template;

/** Whether a field must be there; an optional integer travels as value+1, 0 meaning null. */
public enum HsFieldPresence {
	/**
	 * HsFieldExtAttr starts every field as mandatory.
	 */
	mandatory, optional
}
