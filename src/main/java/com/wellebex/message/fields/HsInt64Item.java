/*
 * Holds a signed 64-bit field value and turns it to and from a variable-length form that uses
 * seven data bits per byte, with 0x80 set on the last byte. Decoding is handed to
 * Utils.DecodeInt64 together with the field's presence. serialize builds the bytes from mValue,
 * and setInt64 keeps mValue in step with the parent's copy.
 */
package com.wellebex.message.fields;

import com.wellebex.message.Utils;
import com.wellebex.message.template.HsFieldExtAttr;
import com.wellebex.message.template.HsFieldFixedAttr;
import com.wellebex.message.template.HsFieldPresence;

/// <summary>
/// 64位带符号整形变长字段处理类
/// 返回值：Int64
/// </summary>
public class HsInt64Item extends HsInt32Item
{
    public HsInt64Item()
    {
        fieldType = HsFieldFixedAttr.FieldType.INT64;
    }

    /// <summary>
    /// 构造函数
    /// </summary>
    /// <param name="buffer">数据缓冲区</param>
    /// <param name="offset">数据偏移量</param>
    /// <param name="fixeAttr">字段的固有属性描述类型</param>
    /// <param name="extAttr">字段实例的扩展属性描述类型</param>
    public HsInt64Item(byte[] buffer, int offset, HsFieldFixedAttr fixeAttr, HsFieldExtAttr extAttr)
    {        
        super(buffer, offset, fixeAttr, extAttr);
    }

	/**
	 * With no fixed attributes the type falls back to INT64 and presence stays mandatory;
	 * otherwise presence comes from extAttr, which must then be non-null.
	 */
	protected void parse(byte[] buffer, int offset, HsFieldFixedAttr fixeAttr, HsFieldExtAttr extAttr)
    {
        HsFieldPresence status = HsFieldPresence.mandatory;

         if (fixeAttr == null)
         {
             this.fieldType = HsFieldFixedAttr.FieldType.INT64;
         }
         else
         {
             status = extAttr.getPresence();
         }

         Utils.DecodeInt64(buffer, offset, status, this);
    }

    public void setInt64(long value)
    {
        this.mValue = value;
        super.setInt64(value);
    }

    public long getInt64()
    {
        return this.mValue;
    }

    /**
     * Bytes are filled from the end, low seven bits first, so the first byte carries the highest
     * group and the last byte gets the 0x80 stop marker.
     */
    public byte[] serialize(HsFieldPresence fieldPresence)
    {
        int count = 0;

        long value = mValue;

        byte[] result;

        // Arithmetic shifting drives a negative value to -1, which ends the loop once all
        // significant groups are written.
        if (value < 0)
        {
            count = Utils.GetBytesInt64Negative(value);
            result = new byte[count];

            do
            {
                count--;
                result[count] = (byte)(value & 0x7F);
                value >>= 7;
            }
            while (value != -1);

            // Bit 0x40 of the top group is the sign seen by the reader. For example, -65 leaves
            // the single group 0x3F with 0x40 clear, so a 0x7F byte is put in front to keep it
            // negative. -64 gives 0x40 and needs no extra byte.
            if ((result[count] & 0x40) == 0)
            {
                count--;
                result[count] = (byte)0x7F;
            }
            result[result.length - 1] |= 0x80;
        }
        else
        {
            if (value == Long.MAX_VALUE)
            {
                HsFieldPresence optional = HsFieldPresence.optional;
            }

            // Optional presence writes a non-negative value one higher, so 5 goes out as 6.
            if (HsFieldPresence.optional == fieldPresence)
            {
                value += 1;
            }

            count = Utils.GetBytesInt64Positive(value);
            result = new byte[count];

            // 变长转换
            do
            {
                count--;
                result[count] = (byte)(value & 0x7F);
                value >>= 7;
            }
            while (value != 0);

            // A top group with 0x40 set would read back as negative. So 64, whose only group is
            // 0x40, gets a leading 0x00 and becomes 0x00 0xC0.
            if ((result[count] & 0x40) != 0)
            {
                count--;
                result[count] = (byte)0x00;
            }

            result[result.length - 1] |= 0x80;
        }

        return result;
    }
}
