/*
 * Unsigned 64-bit variant of HsInt64Item. It decodes through Utils.DecodeUint64 and encodes mValue
 * as an unsigned quantity held in a long.
 */
package com.wellebex.message.fields;

import com.wellebex.message.Utils;
import com.wellebex.message.template.HsFieldExtAttr;
import com.wellebex.message.template.HsFieldFixedAttr;
import com.wellebex.message.template.HsFieldPresence;

public class HsUint64Item extends HsInt64Item
{
    public HsUint64Item()
    {
        fieldType = HsFieldFixedAttr.FieldType.UINT64;
    }
    
    public HsUint64Item(byte[] buffer, int offset, HsFieldFixedAttr fixeAttr, HsFieldExtAttr extAttr) {
		super(buffer, offset, fixeAttr, extAttr);
	}

	/**
	 * Same presence rule as the other items: mandatory without fixed attributes, otherwise taken
	 * from extAttr.
	 */
	protected void parse(byte[] buffer, int offset, HsFieldFixedAttr fixeAttr, HsFieldExtAttr extAttr)
    {
        HsFieldPresence status = HsFieldPresence.mandatory;

        if (fixeAttr == null)
        {
            this.fieldType = HsFieldFixedAttr.FieldType.UINT64;
        }
        else
        {
            status = extAttr.getPresence();
        }

        Utils.DecodeUint64(buffer, offset, status, this);
    }

    public byte[] serialize(HsFieldPresence fieldPresence) // override function
    {
        long value = mValue;

        if (value == Long.MAX_VALUE) {
            HsFieldPresence optional = HsFieldPresence.optional;
        }

        // Optional presence adds one before encoding, so 0 is written as 1.
        if (HsFieldPresence.optional == fieldPresence) {
            value += 1;
        }

        // A value at or above 2^63 reads as negative and takes all ten 7-bit groups.
        int count = value < 0 ? 10 : Utils.GetBytesUint64( value);
        byte[] result = new byte[count];

        // 变长转换
        do {
            count--;
            result[count] = (byte) (value & 0x7F);
            // The unsigned shift is what lets a value with bit 63 set reach zero; an arithmetic
            // shift would stay at -1 forever. For example, 2^63 takes ten groups, and the first of
            // them is 0x01.
            value >>>= 7;
        } while (value != 0);

        result[result.length - 1] |= 0x80;

        return result;
    }
}
