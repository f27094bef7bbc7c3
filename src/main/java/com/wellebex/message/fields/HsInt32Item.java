/*
 * Holds a signed integer field. The decoding constructor fills it through Utils.DecodeInt32, and
 * serialize turns it back into stop-bit bytes. The value lives in the long mValue; the setters
 * also forward to the superclass setters, while increment changes only mValue. Under optional
 * presence, encoding adds one to non-negative values, mirroring the decrement in DecodeInt32.
 */
package com.wellebex.message.fields;

import com.wellebex.message.Utils;
import com.wellebex.message.template.HsFieldExtAttr;
import com.wellebex.message.template.HsFieldFixedAttr;
import com.wellebex.message.template.HsFieldPresence;

public class HsInt32Item extends HsFieldItem
{
	protected long mValue = 0;
	
	public HsInt32Item()
	{
		fieldType = HsFieldFixedAttr.FieldType.INT32;
	}

	public HsInt32Item(byte[] buffer, int offset, HsFieldFixedAttr fixeAttr, HsFieldExtAttr extAttr)
	{
		super(buffer, offset, fixeAttr, extAttr);
		parse(buffer, offset, fixeAttr, extAttr);
	}

	protected void parse(byte[] buffer, int offset, HsFieldFixedAttr fixeAttr, HsFieldExtAttr extAttr)
	{
		HsFieldPresence presence = HsFieldPresence.mandatory; // default is mandatory
		
		// Without fixed attributes, presence stays mandatory; with them, extAttr must be non-null
		// because its presence is read.
		if (fixeAttr == null)
			fieldType = HsFieldFixedAttr.FieldType.INT32;

		else
			presence = extAttr.getPresence();

		Utils.DecodeInt32(buffer,offset, presence, this);
	}
	
	public String getString()
	{
		return String.valueOf(mValue);
	}
	
	public void setString(String value)
	{
		if(!Utils.isEmpty(value))
		{
			mValue = Long.parseLong(value);
			super.setUint32(mValue);
		}
	}
	
	public int getInt32()
	{
		// Truncates to the low 32 bits.
		return (int)mValue;
	}
	
	public void setInt32(int value)
	{
		super.setInt32(value);
		mValue = value;
	}
	
	public long getUint32()
	{
		return mValue;
	}
	
	public void setUint32(long value)
	{
		mValue = value;
		super.setUint32(value);
	}
	
	public long getInt64()
	{
		return mValue;
	}
	
	/** 
     * 对数字增加指定的值，不进行任何逻辑判断
     * 
     * @param  incValue  增加的数值
     */
	public void increment(long incValue)
	{
		mValue += incValue;
	}

	public byte[] serialize(HsFieldPresence presence)
	{
		byte[] result = null;
		
		long value = mValue;
		int bytes = 0;
		int pos = 0;
		
		// Emits 7-bit groups from the end, least significant first, until the arithmetic shift
		// leaves all ones. For -100 the last group is 0x1C; its 0x40 bit is clear, so 0x7F is
		// prepended, and with the stop bit the result is 0x7F 0x9C, which DecodeInt32 reads back
		// as -100.
		if (value < 0){
			bytes = Utils.GetBytesInt32Negative((int)value);
			pos = bytes;
			result = new byte[bytes];
			do
			{
				result[--pos] = (byte)(value & 0x7F);
				value >>= 7;
			}
			while (value != 0xFFFFFFFFFFFFFFFFL);

			if ((result[pos] & 0x40) == 0)
				result[--pos] = (byte)0x7F;

			result[bytes - 1] |= (byte)0x80;
		}
		else if (value == 0x7FFFFFFF && presence ==  HsFieldPresence.optional){
			result = null;
		}else{
			if (presence == HsFieldPresence.optional){
				// Frees 0 for absent: an optional 0 becomes 1 and encodes as 0x81.
				value++;
			}
			bytes = Utils.GetBytesInt32Positive((int)value);
			pos = bytes;

			result = new byte[bytes];
			do
			{
				result[--pos] = (byte)(value & 0x7F);
				value >>= 7;
			}
			while (value != 0);

			// A leading group with 0x40 set would decode as negative, so 0x00 is prepended: 100
			// encodes as 0x00 0xE4.
			if ((result[pos] & 0x40) != 0)
				result[--pos] = 0x00;

			result[bytes - 1] |= (byte)0x80;
		}
		
		return result;
	}
	
	/** 
     * clone一个新的对象
     */
	public HsInt32Item cloneField(){
		// Copies the type, existence flag, value and byte count into a new item.
		HsInt32Item cloneItem = new HsInt32Item();
		cloneItem.fieldType = fieldType;
		cloneItem.mIsExist = mIsExist;
		cloneItem.mValue = mValue;
		cloneItem.TotalBytes = TotalBytes;
		return cloneItem;
	}
}
