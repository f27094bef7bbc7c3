/*
 * Decodes a length-prefixed byte field from a buffer and writes it back. The constructor reads the
 * length through an HsUint32Item with the field's presence and checks it against the bytes left.
 * It then copies the bytes and sets TotalBytes to the length's size plus the byte count. serialize
 * emits the same layout.
 */
package com.wellebex.message.fields;

import com.wellebex.message.Utils;
import com.wellebex.message.template.HsFieldExtAttr;
import com.wellebex.message.template.HsFieldFixedAttr;
import com.wellebex.message.template.HsFieldPresence;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Bytes (bytevector and rawdata): a stop-bit length (plus one when optional, 0 being null)
 * followed by the bytes. As text the bytes read as UTF-8.
 */
public class HsBytevectorItem extends HsFieldItem {
	protected byte[] mBytes;

	public HsBytevectorItem() {
		fieldType = HsFieldFixedAttr.FieldType.BYTEVECTOR;
	}

	public HsBytevectorItem(byte[] buffer, int offset, HsFieldFixedAttr fixeAttr, HsFieldExtAttr extAttr) {
		super(buffer, offset, fixeAttr, extAttr);
		// The superclass sets the type only from a fixed attribute; without one, the type defaults
		// to bytevector.
		if (fieldType == null) {
			fieldType = HsFieldFixedAttr.FieldType.BYTEVECTOR;
		}
		HsUint32Item length = new HsUint32Item();
		Utils.DecodeUint32(buffer, offset, presenceOf(extAttr), length);
		TotalBytes = length.TotalBytes;
		mIsExist = length.isExist();
		if (mIsExist) {
			int size = (int) length.getUint32();
			// A length larger than what follows it in the buffer is rejected before any array is
			// made. For example, a 1-byte length of 5 needs 5 bytes after it and gives TotalBytes
			// 6.
			if (size < 0 || size > buffer.length - offset - TotalBytes) {
				throw new IllegalArgumentException("field length out of range: " + size);
			}
			mBytes = new byte[size];
			System.arraycopy(buffer, offset + TotalBytes, mBytes, 0, size);
			TotalBytes += size;
		}
	}

	@Override
	public byte[] getRawData() {
		return mBytes;
	}

	@Override
	public void setRawData(byte[] value) {
		mBytes = value;
		// Setting null makes the item absent.
		mIsExist = value != null;
	}

	@Override
	public String getString() {
		return mBytes != null ? new String(mBytes, StandardCharsets.UTF_8) : null;
	}

	@Override
	public void setString(String value) {
		setRawData(value != null ? value.getBytes(StandardCharsets.UTF_8) : null);
	}

	@Override
	public byte[] serialize(HsFieldPresence presence) {
		// A null value is written as an empty byte array with length 0.
		byte[] bytes = mBytes != null ? mBytes : new byte[0];
		HsUint32Item length = new HsUint32Item();
		length.setUint32(bytes.length);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			out.write(length.serialize(presence));
			out.write(bytes);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return out.toByteArray();
	}

	@Override
	public HsFieldItem cloneField() {
		HsBytevectorItem clone = new HsBytevectorItem();
		clone.fieldType = fieldType;
		clone.mIsExist = mIsExist;
		// The clone shares the byte array, so changing its contents changes both items.
		clone.mBytes = mBytes;
		clone.TotalBytes = TotalBytes;
		return clone;
	}
}
