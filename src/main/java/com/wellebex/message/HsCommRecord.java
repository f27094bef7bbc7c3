/*
 * Decodes one record of typed fields from a byte buffer by following an HsRecordTemplate, and
 * encodes a record back into bytes. At the record's offset the buffer starts with a presence map
 * of getPMapBytes() bytes, followed by the field data in template order. For each template field,
 * startParse picks a decoder by field type and then applies the field's operation (Default, copy
 * or delta), which can read the matching item of an optional previous record. Results go into the
 * items list and into a map keyed by the decimal field id. serialize and the getters and setters
 * work only through that map.
 */
package com.wellebex.message;

import com.wellebex.message.fields.HsArrayItem;
import com.wellebex.message.fields.HsBytevectorItem;
import com.wellebex.message.fields.HsCommSequenceItem;
import com.wellebex.message.fields.HsFieldItem;
import com.wellebex.message.fields.HsInt32Item;
import com.wellebex.message.fields.HsInt64Item;
import com.wellebex.message.fields.HsNoneItem;
import com.wellebex.message.fields.HsStringItem;
import com.wellebex.message.fields.HsUint32Item;
import com.wellebex.message.fields.HsUint64Item;
import com.wellebex.message.template.HsFieldExtAttr;
import com.wellebex.message.template.HsFieldFixedAttr;
import com.wellebex.message.template.HsFieldOperation;
import com.wellebex.message.template.HsFieldPresence;
import com.wellebex.message.template.HsRecordTemplate;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class HsCommRecord {
	private HsRecordTemplate mTemplate;
	/**
	 * Equals the pmap size plus the TotalBytes of every field decoded from the buffer; fields
	 * filled from a default or copied from the previous record add nothing.
	 */
	public int totalBytes = 0;
	/**
	 * Filled only by startParse, in template order; addItem and the setters never touch it.
	 */
	public ArrayList<HsFieldItem> items = new ArrayList<HsFieldItem>();
	/**
	 * Keyed by String.valueOf(fieldId), so a later put for the same id replaces the earlier item.
	 */
	private HashMap<String, HsFieldItem> mFieldsMap = new HashMap<String, HsFieldItem>();

	public HsRecordTemplate getTemplate() {
		return mTemplate;
	}

	public void setTemplate(HsRecordTemplate template) {
		this.mTemplate = template;
	}

	public HsCommRecord() {
	}

	/**
	 * Parses at once with no previous record, so absent copy and delta fields are not filled from
	 * anywhere.
	 */
	public HsCommRecord(byte[] buffer, int offset, HsRecordTemplate tplt) {
		this(buffer, offset, tplt, null);
	}

	public HsCommRecord(byte[] buffer, int offset, HsRecordTemplate tplt,
			HsCommRecord preRecord) {
		// The previous record, template and offset must all be set before startParse runs, because
		// parsing reads all three.
		this();
		mPrevRecord = preRecord;
		this.mTemplate = tplt;
		mOffset = offset;

		startParse(buffer);
	}

	// 内部使用属性
	private HsCommRecord mPrevRecord;
	/**
	 * Index in the buffer where this record's presence map begins.
	 */
	private int mOffset;

	/**
	 * Appends to items and the map, so calling it twice on one record duplicates entries in items.
	 * Nothing is parsed when the template is null. When the buffer or offset fails the check
	 * below, totalBytes is still set to the pmap size.
	 */
	public void startParse(byte[] buffer) {
		if (mTemplate != null) {
			int pmapBytes = mTemplate.getPMapBytes();
			totalBytes = pmapBytes;
			int fieldCount = mTemplate.getFieldCount();
			int pmapIndex = 0;
			// Field data begins right after the presence map.
			int currOffset = mOffset + pmapBytes;

			// Only the presence map is bounds-checked, e.g. buffer length 10, offset 8 and
			// pmapBytes 3 gives 3 > 2, so no field is read. Field decoders get currOffset without
			// a check.
			if (buffer != null && mOffset >= 0 && pmapBytes >= 0
					&& pmapBytes <= buffer.length - mOffset) {
				HsFieldItem fieldItem = HsNoneItem.NoneItem;
				for (int j = 0; j < fieldCount; j++) {
					HsFieldExtAttr extAttr = mTemplate.getField(j);
					HsFieldFixedAttr fixeAttr = extAttr.getFixedAttr();
					// Bit 128 of mShift marks a field that is governed by the presence map. Fields
					// without it are always read from the buffer.
					boolean needCheckPmap = ((extAttr.mShift & 128) != 0);
					
					// pmapIndex counts only pmap-governed fields, so the third such field tests
					// pmap bit 2 of the map at mOffset.
					if (needCheckPmap == false || Utils.haveValue(buffer, pmapIndex, mOffset)) {
						fieldItem = decodeField(buffer, currOffset, fixeAttr, extAttr);
						// The size is taken before applyOperation, which may swap in a default or
						// cloned item whose size says nothing about the buffer.
						int size = fieldItem.TotalBytes;
						currOffset += size;
						totalBytes += size;
						
						fieldItem = applyOperation(fieldItem, fixeAttr, extAttr);
						mFieldsMap.put(String.valueOf(fixeAttr.getId()), fieldItem);
						items.add(fieldItem);
					} else {
						fieldItem = HsNoneItem.NoneItem;
						// An absent Default field takes its default value here and is added to
						// items once below after applyOperation, which also stores it in the
						// field map.
						if (extAttr.getOperation() == HsFieldOperation.Default) {
							fieldItem = decodeDefaultValue(fixeAttr, extAttr);
						}
						
						// An absent field whose operation is none is not stored, so
						// getItemByFieldId returns NoneItem for it.
						if (extAttr.getOperation() != HsFieldOperation.none) {
							fieldItem = applyOperation(fieldItem, fixeAttr, extAttr);
							mFieldsMap.put(String.valueOf(fixeAttr.getId()), fieldItem);
							items.add(fieldItem);
						}
						
						// A missing mandatory field is only printed, and parsing goes on with the
						// next field.
						if (extAttr.getPresence() == HsFieldPresence.mandatory) {
							System.out.println("ERROR : Id : " + fixeAttr.getId() + " - " +extAttr.getPresence());
						}
					}
					
					// The index advances whether or not the field was present, which keeps later
					// fields on the right pmap bit.
					if (needCheckPmap) {
						pmapIndex ++;
					}
				}
			}
		}
	}
	
	/**
	 * Returns either the given item, possibly changed in place by delta, or a replacement. A
	 * replacement is a template default, or a clone of the previous record's item for the same
	 * field id.
	 */
	private HsFieldItem applyOperation(HsFieldItem fieldItem,
			HsFieldFixedAttr fixeAttr, HsFieldExtAttr extAttr) {
		switch (extAttr.getOperation()) {
		case Default:
			if (fieldItem.isExist() == false) {
				fieldItem = decodeDefaultValue(fixeAttr, extAttr);
			}
			break;
		// With no previous record, an absent copy field stays as passed in, which is NoneItem when
		// called from startParse.
		case copy:
			if (mPrevRecord != null) { // a previous value is available
				if (fieldItem.isExist() == false) {
					return mPrevRecord.getItemByFieldId(fixeAttr.getId()).cloneField();
				}
			}
			
			break;
		// When the buffer holds a value, the current item's increment receives the previous item's
		// value read through getInt64, and the same object is returned.
		case delta:
			if (mPrevRecord != null) { // a previous value is available
				if (fieldItem.isExist() == false) { // no value in the buffer, reuse the previous one
					fieldItem = mPrevRecord.getItemByFieldId(fixeAttr.getId()).cloneField();
				} else { // modify the value
					// Delta assumes both the current and previous items are HsInt32Item. Any other
					// type throws ClassCastException here. When the previous record lacks the
					// field, the buffer value is kept as it is.
					HsInt32Item int32Item = (HsInt32Item) fieldItem;
					HsFieldItem prevItem = mPrevRecord.getItemByFieldId(fixeAttr.getId());
					if (prevItem == HsNoneItem.NoneItem) {
						break;
					}
					HsInt32Item prevInt32Item = (HsInt32Item) prevItem;
					
					int32Item.increment(prevInt32Item.getInt64());
				}
			}
			
			break;
		case none:
			break;
		default:
			break;
		}

		return fieldItem;
	}

	// 默认值处理
	private HsFieldItem decodeDefaultValue(HsFieldFixedAttr fixeAttr,
			HsFieldExtAttr extAttr) {
		HsFieldItem fieldItem = HsNoneItem.NoneItem;
		String value = extAttr.getDefaultValue();

		switch (fixeAttr.getFieldType()) {
		case INT8:
		case INT16:
		case INT32:
			fieldItem = new HsInt32Item();
			fieldItem.setString(value);
			break;
		case UINT8:
		case UINT16:
		case UINT32:
			fieldItem = new HsUint32Item();
			fieldItem.setString(value);
			break;
		case INT64:
			fieldItem = new HsInt64Item();
			fieldItem.setString(value);
			break;
		case UINT64:
			fieldItem = new HsUint64Item();
			fieldItem.setString(value);
			break;
		case STRING:
			fieldItem = new HsStringItem();
			fieldItem.setString(value);
			break;
		case BYTEVECTOR:
			fieldItem = new HsBytevectorItem();
			fieldItem.setString(value);
			break;
		case RAWDATA:
			fieldItem = new HsBytevectorItem();
			fieldItem.setString(value);
			break;
		default:
			break;
		}

		return fieldItem;
	}

	private HsFieldItem decodeField(byte[] buffer, int offset,
			HsFieldFixedAttr fixeAttr, HsFieldExtAttr extAttr) {
		if (null == fixeAttr || null == fixeAttr.getFieldType()) {
			fixeAttr = new HsFieldFixedAttr();
		}
		
		HsFieldItem fieldItem = HsNoneItem.NoneItem;		
		// Each decoder is an item constructor that reads from offset. Its TotalBytes tells
		// startParse how far to move to the next field.
		switch (fixeAttr.getFieldType()) {
		case INT8:
		case INT16:
		case INT32:
			fieldItem = decodeInt32(buffer, offset, fixeAttr, extAttr);
			break;
		case UINT8:
		case UINT16:
		case UINT32:
			fieldItem = decodeUint32(buffer, offset, fixeAttr, extAttr);
			break;
		case INT64:
			fieldItem = decodeInt64(buffer, offset, fixeAttr, extAttr);
			break;
		case UINT64:
			fieldItem = decodeUint64(buffer, offset, fixeAttr, extAttr);
			break;
		case STRING:
			fieldItem = decodeString(buffer, offset, fixeAttr, extAttr);
			break;
		case BYTEVECTOR:
			fieldItem = decodeBytevector(buffer, offset, fixeAttr, extAttr);
			break;
		case RAWDATA:
			fieldItem = decodeBytevector(buffer, offset, fixeAttr, extAttr);
			break;
		case ARRAY:
			fieldItem = decodeArray(buffer, offset, fixeAttr, extAttr);
			break;
		case HSSEQUENCE:
			fieldItem = decodeSequence(buffer, offset, fixeAttr, extAttr);
			break;
		}

		return fieldItem;
	}

	private HsFieldItem decodeArray(byte[] buffer, int offset,
			HsFieldFixedAttr fixeAttr, HsFieldExtAttr extAttr) {
		return new HsArrayItem(buffer, offset, fixeAttr, extAttr);
	}

	private HsCommSequenceItem decodeSequence(byte[] buffer, int offset,
			HsFieldFixedAttr fixeAttr, HsFieldExtAttr extAttr) {
		// A sequence field is parsed with the nested template held by its extended attribute, not
		// with this record's template.
		HsRecordTemplate tpl = extAttr.getSequenceTemplate();
		HsCommSequenceItem record = new HsCommSequenceItem(buffer, offset,
				fixeAttr, extAttr, tpl);

		return record;
	}

	private HsInt64Item decodeInt64(byte[] buffer, int offset,
			HsFieldFixedAttr fixeAttr, HsFieldExtAttr extAttr) {
		return new HsInt64Item(buffer, offset, 
				fixeAttr, extAttr);
	}

	private HsUint64Item decodeUint64(byte[] buffer, int offset,
			HsFieldFixedAttr fixeAttr, HsFieldExtAttr extAttr) {
		return new HsUint64Item(buffer, offset, fixeAttr, extAttr);
	}

	private HsInt32Item decodeInt32(byte[] buffer, int offset,
			HsFieldFixedAttr fixeAttr, HsFieldExtAttr extAttr) {
		return new HsInt32Item(buffer, offset, fixeAttr, extAttr);
	}

	private HsUint32Item decodeUint32(byte[] buffer, int offset,
			HsFieldFixedAttr fixeAttr, HsFieldExtAttr extAttr) {
		return new HsUint32Item(buffer, offset, fixeAttr, extAttr);
	}

	private HsBytevectorItem decodeBytevector(byte[] buffer, int offset,
			HsFieldFixedAttr fixeAttr, HsFieldExtAttr extAttr) {
		return new HsBytevectorItem(buffer, offset, fixeAttr,
				extAttr);
	}

	private HsStringItem decodeString(byte[] buffer, int offset,
			HsFieldFixedAttr fixeAttr, HsFieldExtAttr extAttr) {
		return new HsStringItem(buffer, offset, fixeAttr,
				extAttr);
	}
	
	/**
	 * Returns an empty array when no template is set. Otherwise the result is the presence map
	 * followed by each present field's bytes, in template order.
	 */
	public byte[] serialize() {
		byte[] bytes;
		
		if (mTemplate != null) {
			int fieldCount = mTemplate.getFieldCount();
			int pmapIndex = 0;
			HsFieldItem fieldItem = HsNoneItem.NoneItem;

			int pmapBytes = mTemplate.getPMapBytes();
			byte[] pmap = new byte[pmapBytes];
			for (int i = 0; i < pmap.length; i++) {
				pmap[i] = 0x0;
			}
			
			// The last pmap byte always has its high bit set, even when no field is present, e.g.
			// pmapBytes 2 with no fields gives 0x00 0x80.
			if (pmap.length > 0) {
				pmap[pmap.length - 1] = (byte) 0x80;
			}
			
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			for (int i = 0; i < fieldCount; i++) {
				HsFieldExtAttr extAttr = mTemplate.getField(i);
				boolean needCheckPmap = ((extAttr.mShift & 128) != 0);
				
				// Values are looked up in the map by id, so values added through the setters are
				// written. Map entries for ids not in the template are not written.
				fieldItem = getItemByFieldId(extAttr.getFieldId());
				// Absent fields still use up a pmap bit, left as zero, matching the bit counting
				// in startParse.
				if (fieldItem == HsNoneItem.NoneItem || !fieldItem.isExist()) {
					if (needCheckPmap) {
						pmapIndex ++;
					}
					continue;
				}
				
				if (needCheckPmap) {
					Utils.setPmapValue(pmap, pmapIndex);
					pmapIndex ++;
				}
				
				// An IOException is printed and that field's bytes are left out, while its pmap
				// bit stays set.
				try {
					if (fieldItem instanceof HsCommSequenceItem) {
						((HsCommSequenceItem)fieldItem).setRecordTemplate(extAttr.getSequenceTemplate());
					}
					
					bos.write(fieldItem.serialize(extAttr.getPresence()));
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			// The pmap array is reused to hold the field bytes copied in after the map.
			bytes = new byte[bos.size() + pmapBytes];
			System.arraycopy(pmap, 0, bytes, 0, pmapBytes);
			pmap = bos.toByteArray();
			System.arraycopy(pmap, 0, bytes, pmapBytes, pmap.length);
		} else {
			bytes = new byte[0];
		}
		
		return bytes;
	}

	public int getOffset() {
		return mOffset;
	}

	public void setOffset(int offset) {
		mOffset = offset;
	}

	// 字段值获取操作
	public HsFieldItem getItemByFieldId(int fieldId) {
		// For an unknown id this returns the shared HsNoneItem.NoneItem, not null, so callers test
		// for absence by identity.
		HsFieldItem fieldItem;
		String fieldIdStr = String.valueOf(fieldId);
		if (mFieldsMap.containsKey(fieldIdStr)) {
			fieldItem = mFieldsMap.get(fieldIdStr);
		} else {
			fieldItem = HsNoneItem.NoneItem;
		}

		return fieldItem;
	}

	/**
	 * Converts a template position into a field id and looks that id up in the map.
	 */
	public HsFieldItem getItemByFieldIndex(int index) {
		HsFieldItem fieldItem = HsNoneItem.NoneItem;

		if (mTemplate != null) {
			fieldItem = getItemByFieldId(mTemplate.getFieldId(index));
		}

		return fieldItem;
	}

	/**
	 * False both for ids with no item and for stored items that report isExist() as false.
	 */
	public boolean isFieldExist(int fieldId) {
		boolean isFieldExist = false;
		HsFieldItem field = getItemByFieldId(fieldId);
		if (HsNoneItem.NoneItem != field) {
			isFieldExist = field.isExist();
		}
		return isFieldExist;
	}
	
	/**
	 * A missing field makes this getter, and the ones below, call getInt32 and the like on
	 * NoneItem.
	 */
	public int getIntValue(int fieldId) {
		HsFieldItem field = getItemByFieldId(fieldId);
		return field.getInt32();
	}

	public long getInt64Value(int fieldId) {
		HsFieldItem field = getItemByFieldId(fieldId);
		return field.getInt64();
	}

	public String getStringValue(int fieldId) {
		HsFieldItem field = getItemByFieldId(fieldId);
		return field.getString();
	}

	public byte[] getRawdataValue(int fieldId) {
		HsFieldItem field = getItemByFieldId(fieldId);
		return field.getRawData();
	}

	public int getFieldCount() {
		int fieldCount = 0;
		if (mTemplate != null) {
			fieldCount = mTemplate.getFieldCount();
		}
		return fieldCount;
	}

	/**
	 * Only the map is updated; items and totalBytes are left unchanged.
	 */
	public void addItem(int id, HsFieldItem field) {
		mFieldsMap.put("" + id, field);
	}

	/**
	 * A new sequence item gets this record's own template. serialize later swaps in the field's
	 * sequence template before encoding.
	 */
	public HsCommSequenceItem newSequenceField(int fieldId) {
		HsFieldItem field = getItemByFieldId(fieldId);
		if (HsNoneItem.NoneItem == field) {
			field = new HsCommSequenceItem();
			((HsCommSequenceItem) field).setRecordTemplate(mTemplate);
			addItem(fieldId, field);
		}

		return (HsCommSequenceItem) field;
	}

	/**
	 * Like the setters below, this reuses an existing item of whatever type it has and creates an
	 * item only when the id is missing.
	 */
	public void setUint32Value(int fieldId, long value) {
		HsFieldItem field = getItemByFieldId(fieldId);
		if (HsNoneItem.NoneItem == field) {
			field = new HsUint32Item();
			addItem(fieldId, field);
		}

		field.setUint32(value);
	}

	public void setUint64Value(int fieldId, long value) {
		HsFieldItem field = getItemByFieldId(fieldId);
		if (HsNoneItem.NoneItem == field) {
			field = new HsUint64Item();
			addItem(fieldId, field);
		}

		field.setUint32(value);
	}

	/**
	 * The overloads pick the new item's type by the Java type of the value: int gives HsInt32Item,
	 * long HsInt64Item, byte[] HsBytevectorItem and String HsStringItem.
	 */
	public void setFieldValue(int fieldId, int value) {
		HsFieldItem field = getItemByFieldId(fieldId);
		if (HsNoneItem.NoneItem == field) {
			field = new HsInt32Item();
			addItem(fieldId, field);
		}
		field.setInt32(value);
	}

	public void setFieldValue(int fieldId, long value) {
		HsFieldItem field = getItemByFieldId(fieldId);
		if (HsNoneItem.NoneItem == field) {
			field = new HsInt64Item();
			addItem(fieldId, field);
		}

		field.setInt64(value);
	}

	public void setFieldValue(int fieldId, byte[] value) {
		HsFieldItem field = getItemByFieldId(fieldId);
		if (HsNoneItem.NoneItem == field) {
			field = new HsBytevectorItem();
			addItem(fieldId, field);
		}

		field.setRawData(value);
	}

	public void setFieldValue(int fieldId, String value) {
		HsFieldItem field = getItemByFieldId(fieldId);
		if (HsNoneItem.NoneItem == field) {
			field = new HsStringItem();
			addItem(fieldId, field);
		}

		field.setString(value);
	}
}
