package com.wellebex.message.fields;

import com.wellebex.message.template.HsFieldPresence;

/** The absent field: what a record answers for an id it does not hold. */
public class HsNoneItem extends HsFieldItem {
	/**
	 * A single shared instance. setExist does nothing, so it can never be made present, and it
	 * serializes to no bytes.
	 */
	public static final HsNoneItem NoneItem = new HsNoneItem();

	private HsNoneItem() {
		mIsExist = false;
	}

	@Override
	public void setExist(boolean exist) {
	}

	@Override
	public byte[] serialize(HsFieldPresence presence) {
		return new byte[0];
	}
}
