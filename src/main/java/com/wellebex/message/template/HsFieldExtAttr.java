package com.wellebex.message.template;

/**
 * A field as a function's record uses it: its definition, presence, operation and default; mShift
 * has bit 0x80 set when the field takes a presence-map bit.
 */
public class HsFieldExtAttr {
	/**
	 * Whoever sets bit 0x80 also raises HsRecordTemplate.mSlots, or the presence-map bytes are
	 * miscounted.
	 */
	public int mShift;

	private HsFieldFixedAttr mFixedAttr;
	/**
	 * A field starts as mandatory with no operation.
	 */
	private HsFieldPresence mPresence = HsFieldPresence.mandatory;
	private HsFieldOperation mOperation = HsFieldOperation.none;
	private String mDefaultValue;
	private HsRecordTemplate mSequenceTemplate;

	public HsFieldFixedAttr getFixedAttr() {
		return mFixedAttr;
	}

	public void setFixedAttr(HsFieldFixedAttr fixedAttr) {
		mFixedAttr = fixedAttr;
	}

	public int getFieldId() {
		// Answers 0 when no definition is attached.
		return mFixedAttr != null ? mFixedAttr.getId() : 0;
	}

	public HsFieldPresence getPresence() {
		return mPresence;
	}

	public void setPresence(HsFieldPresence presence) {
		mPresence = presence;
	}

	public HsFieldOperation getOperation() {
		return mOperation;
	}

	public void setOperation(HsFieldOperation operation) {
		mOperation = operation;
	}

	public String getDefaultValue() {
		return mDefaultValue;
	}

	public void setDefaultValue(String value) {
		mDefaultValue = value;
	}

	public HsRecordTemplate getSequenceTemplate() {
		return mSequenceTemplate;
	}

	public void setSequenceTemplate(HsRecordTemplate template) {
		mSequenceTemplate = template;
	}
}
