/*
 * Stores one business definition: its field attributes keyed by field id, and its record templates
 * keyed by function id joined to packet type. Each delete returns the removed entry, or null when
 * the key is absent.
 */
package com.wellebex.message.template;

import java.util.HashMap;

public class HsBiz {
	private HashMap<String, HsFieldFixedAttr> mFixedFields;
	private HashMap<String, HsRecordTemplate> mHsRecordTemplates;
	private int mId;
	private String mNote;

	public int getId() {
		return mId;
	}

	public void setId(int id) {
		mId = id;
	}

	public String getNote() {
		return mNote;
	}

	public void setNote(String mNote) {
		this.mNote = mNote;
	}

	public HsBiz() {
		mFixedFields = new HashMap<String, HsFieldFixedAttr>();
		mHsRecordTemplates = new HashMap<String, HsRecordTemplate>();
	}

	public void addField(String fieldId, HsFieldFixedAttr field) {
		mFixedFields.put(fieldId, field);
	}

	public HsFieldFixedAttr getFixedField(String id) {
		return mFixedFields.get(id);
	}

	public HsFieldFixedAttr deleteField(String id) {
		if (mFixedFields.containsKey(id))
			return mFixedFields.remove(id);
		return null;
	}

	public void addRecord(String id, HsRecordTemplate record, int type) {
		// The key is the id text followed by the decimal type, with no separator. addRecord("12",
		// r, 3) and getRecord(12, 3) both use "123", and so would id 1 with type 23.
		mHsRecordTemplates.put(id + "" + type, record);
	}

	public HsRecordTemplate getRecord(int function, int packetType) {
		return mHsRecordTemplates.get(function + "" + packetType);
	}

	public HsRecordTemplate deleteRecord(String function, int packetType) {
		String key = function + "" + packetType;
		if (mHsRecordTemplates.containsKey(key))
			return mHsRecordTemplates.remove(key);
		return null;
	}
}
