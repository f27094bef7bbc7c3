package com.wellebex.message.fields;

import com.wellebex.message.template.HsFieldExtAttr;
import com.wellebex.message.template.HsFieldFixedAttr;
import com.wellebex.message.template.HsFieldPresence;

/**
 * One field value of a record. An item exists once made or set; decoding clears it for an
 * optional null. The typed items keep the value; these defaults answer for a type without it.
 * TotalBytes is the size the item took in the buffer it was read from.
 */
public abstract class HsFieldItem {
	public int TotalBytes;
	/**
	 * True by default, so a newly made item counts as present until decoding or setRawData(null)
	 * clears it.
	 */
	protected boolean mIsExist = true;
	protected HsFieldFixedAttr.FieldType fieldType;

	public HsFieldItem() {
	}

	public HsFieldItem(byte[] buffer, int offset, HsFieldFixedAttr fixeAttr, HsFieldExtAttr extAttr) {
		if (fixeAttr != null) {
			fieldType = fixeAttr.getFieldType();
		}
	}

	public boolean isExist() {
		return mIsExist;
	}

	public void setExist(boolean exist) {
		mIsExist = exist;
	}

	/**
	 * Default accessors: a type without this value answers 0 or null and ignores the setter,
	 * rather than throwing.
	 */
	public int getInt32() {
		return 0;
	}

	public void setInt32(int value) {
	}

	public long getUint32() {
		return 0;
	}

	public void setUint32(long value) {
	}

	public long getInt64() {
		return 0;
	}

	public void setInt64(long value) {
	}

	public String getString() {
		return null;
	}

	public void setString(String value) {
	}

	public byte[] getRawData() {
		return null;
	}

	public void setRawData(byte[] value) {
	}

	public abstract byte[] serialize(HsFieldPresence presence);

	/**
	 * By default the clone is the item itself, so an item with state it must not share overrides
	 * this.
	 */
	public HsFieldItem cloneField() {
		return this;
	}

	/** The presence a field is read with: mandatory when the template gives none. */
	static HsFieldPresence presenceOf(HsFieldExtAttr extAttr) {
		return extAttr != null ? extAttr.getPresence() : HsFieldPresence.mandatory;
	}
}
