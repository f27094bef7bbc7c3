package com.wellebex.message.template;

import java.util.ArrayList;

/**
 * The fields of one record (a function's body for one packet type, or a sequence's entry), in
 * order; mSlots counts the fields that take a presence-map bit, 7 to a map byte.
 */
public class HsRecordTemplate {
	/**
	 * Counted apart from mFields: addField does not raise it, so callers do for each map-bit
	 * field.
	 */
	public int mSlots;

	private int mId;
	private int mPacketType;
	private final ArrayList<HsFieldExtAttr> mFields = new ArrayList<HsFieldExtAttr>();

	public void setId(int id) {
		mId = id;
	}

	public void setPacketType(int packetType) {
		mPacketType = packetType;
	}

	public int getPMapBytes() {
		// Rounds up, 7 slots to a byte: 5 slots take 1 byte, 8 take 2, and 0 take none.
		return (mSlots + 6) / 7;
	}

	public int getFieldCount() {
		return mFields.size();
	}

	public HsFieldExtAttr getField(int index) {
		return mFields.get(index);
	}

	public int getFieldId(int index) {
		return mFields.get(index).getFieldId();
	}

	public void addField(HsFieldExtAttr field) {
		mFields.add(field);
	}
}
