/*
 * Reads a string field exactly as a byte field, and marks its type as STRING only when no fixed
 * attribute gives one.
 */
package com.wellebex.message.fields;

import com.wellebex.message.template.HsFieldExtAttr;
import com.wellebex.message.template.HsFieldFixedAttr;

/** A UTF-8 string, coded as bytes are. */
public class HsStringItem extends HsBytevectorItem {

	public HsStringItem() {
		fieldType = HsFieldFixedAttr.FieldType.STRING;
	}

	public HsStringItem(byte[] buffer, int offset, HsFieldFixedAttr fixeAttr, HsFieldExtAttr extAttr) {
		super(buffer, offset, fixeAttr, extAttr);
		if (fixeAttr == null) {
			fieldType = HsFieldFixedAttr.FieldType.STRING;
		}
	}
}
