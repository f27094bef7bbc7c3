/*
 * Unsigned 32-bit variant of HsInt32Item, with its own decoding through Utils.DecodeUint32 and an
 * encoder that needs no sign padding.
 */
package com.wellebex.message.fields;

import com.wellebex.message.Utils;
import com.wellebex.message.template.HsFieldExtAttr;
import com.wellebex.message.template.HsFieldFixedAttr;
import com.wellebex.message.template.HsFieldPresence;

public class HsUint32Item extends HsInt32Item
{
    public HsUint32Item(byte[] buffer, int offset, HsFieldFixedAttr fixeAttr, HsFieldExtAttr extAttr) {
		super(buffer, offset, fixeAttr, extAttr);
	}

	public HsUint32Item()
    {
        fieldType = HsFieldFixedAttr.FieldType.UINT32;
    }

    /**
     * Presence is mandatory unless fixed attributes are given, in which case it is read from
     * extAttr.
     */
    protected void parse(byte[] buffer, int offset, HsFieldFixedAttr fixeAttr, HsFieldExtAttr extAttr)
    {
        HsFieldPresence status = HsFieldPresence.mandatory;

        if (fixeAttr == null)
        {
            this.fieldType = HsFieldFixedAttr.FieldType.UINT32;
        }
        else
        {
            status = extAttr.getPresence();
        }

        Utils.DecodeUint32(buffer, offset, status, this);
    }

    /**
     * The value is widened to long, so adding one for optional presence cannot wrap. The loop
     * stops when the value is used up or the buffer sized by Utils.GetBytesUint32 is full. For
     * example, 200 gives groups 0x01 and 0x48, written as 0x01 0xC8.
     */
    public byte[] serialize( HsFieldPresence fieldPresence) //override function
    {
        long value = mValue;
        byte[] result = null;

        if (value == Integer.MAX_VALUE)
        {
            HsFieldPresence optional = HsFieldPresence.optional;
        }

        if (HsFieldPresence.optional == fieldPresence)
        {
            value += 1;
        }

        int count = Utils.GetBytesUint32(value);
        result = new byte[count];

        // 变长转换
        do
        {
            count--;
            result[count] = (byte)(value & 0x7F);
            value >>= 7;
        }
        while (value != 0 && count > 0);

        result[result.length - 1] |= 0x80;

        return result;
    }
}
