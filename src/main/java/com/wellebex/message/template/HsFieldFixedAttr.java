/*
 * Holds one field definition filled through setters. The type and the default array element type
 * both start as INT32 until set.
 */
package com.wellebex.message.template;

/** A field's definition in a biz (the hsfields block): id, name and type. */
public class HsFieldFixedAttr {

	public enum FieldType {
		INT8, INT16, INT32, UINT8, UINT16, UINT32, INT64, UINT64, STRING, BYTEVECTOR, RAWDATA, ARRAY, HSSEQUENCE
	}

	private int mId;
	private String mName;
	private FieldType mFieldType = FieldType.INT32;
	private FieldType mArrayDefaultType = FieldType.INT32;
	/**
	 * Null until setArrayType is called; getArrayType then returns the same array that was passed
	 * in.
	 */
	private FieldType[] mArrayType;
	private short[] mEnumValue;

	public int getId() {
		return mId;
	}

	public void setId(int id) {
		mId = id;
	}

	public void setName(String name) {
		mName = name;
	}

	public FieldType getFieldType() {
		return mFieldType;
	}

	public void setFieldType(FieldType type) {
		mFieldType = type;
	}

	public FieldType getArrayDefaultType() {
		return mArrayDefaultType;
	}

	public void setArrayDefaultType(FieldType type) {
		mArrayDefaultType = type;
	}

	public FieldType[] getArrayType() {
		return mArrayType;
	}

	public void setArrayType(FieldType[] types) {
		mArrayType = types;
	}

	public void setEnumValue(short[] values) {
		mEnumValue = values;
	}
}
