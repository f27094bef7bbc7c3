/*
 * Provides byte-level helpers for a stop-bit variable-length integer format, plus fixed-width
 * endian conversions. The decoders find where a value ends with GetBlockLength, which stops at the
 * first byte with 0x80 set. They then rebuild the value from 7-bit groups, apply the
 * optional-presence rule (0 means absent, positive values are shifted down by one) and write the
 * value and the consumed byte count into the field item passed in. The GetBytes* methods use the
 * border tables to tell encoders how many 7-bit bytes a value needs. The presence-map helpers
 * address flags seven per byte, highest data bit first, and no state is shared apart from the
 * constant tables.
 */
package com.wellebex.message;

import com.wellebex.message.fields.HsInt32Item;
import com.wellebex.message.fields.HsInt64Item;
import com.wellebex.message.fields.HsUint32Item;
import com.wellebex.message.fields.HsUint64Item;
import com.wellebex.message.template.HsFieldPresence;

public class Utils
{
    /**
     * Largest positive int32 for encoded lengths 1 to 4; a signed byte keeps 6 magnitude bits
     * beside the sign bit 0x40, so n bytes hold 7n-1 bits, and 0x3F = 63 is the most one byte can
     * carry.
     */
    static final int g_Int32EncodeBorderPositive[] = { 0x3F, 0x1FFF, 0xFFFFF, 0x7FFFFFF };
    /**
     * Smallest negative int32 for lengths 1 to 4, mirroring the positive table; (int)0xFFFFFFC0 is
     * -64, the lowest one-byte value.
     */
    static final int g_Int32EncodeBorderNegative[] = { (int)0xFFFFFFC0, (int)0xFFFFE000,
            (int)0xFFF00000, (int)0xF8000000 };
    /**
     * Unsigned borders use all 7 bits of each byte, so n bytes hold 7n bits: 0x7F fits one byte,
     * while 0x80 needs two.
     */
    static final long g_Uint32EncodeBorder[] = { 0x7F, 0x3FFF, 0x1FFFFF, 0x0FFFFFFF };
    /**
     * Signed 64-bit borders for lengths 1 to 9; values above the last entry take 10 bytes.
     */
    static final long g_Int64EncodeBorderPositive[] = { 0x3F, 0x1FFF, 0xFFFFF, 0x7FFFFFF, 0x3FFFFFFFFL, 0x1FFFFFFFFFFL, 0xFFFFFFFFFFFFL, 0x7FFFFFFFFFFFFFL, 0x3FFFFFFFFFFFFFFFL };
    static final long g_Int64EncodeBorderNegative[] = { (long)0xFFFFFFFFFFFFFFC0L, (long)0xFFFFFFFFFFFFE000L, (long)0xFFFFFFFFFFF00000L, (long)0xFFFFFFFFF8000000L, (long)0xFFFFFFFC00000000L, (long)0xFFFFFE0000000000L, (long)0xFFFF000000000000L, (long)0xFF80000000000000L, (long)0xC000000000000000L };
    /**
     * The comparisons that use this table are signed, and the last entry is the largest long, so
     * every non-negative long is matched within nine entries.
     */
    static final long g_Uint64EncodeBorder[] = { 0x7FL, 0x3FFFL, 0x1FFFFFL, 0x0FFFFFFFL, 0x7FFFFFFFFL, 0x3FFFFFFFFFFL,  0x1FFFFFFFFFFFFL, 0xFFFFFFFFFFFFFFL, 0x7FFFFFFFFFFFFFFFL };

    /**
     * 将int类型的n转换为little-endian表示的byte[]数组
     */
    public static byte[] intToLittleEndianBytes(int n)
    {
        // Low byte first: 0x12345678 gives {0x78, 0x56, 0x34, 0x12}.
        byte b[] = new byte[4];
        b[0] = (byte) (n & 0xff);
        b[1] = (byte) (n >> 8 & 0xff);
        b[2] = (byte) (n >> 16 & 0xff);
        b[3] = (byte) (n >> 24 & 0xff);
        return b;

    }

    /**
     * 将little-endian表示的byte[]数组的低3个字节还原为int类型
     */
    public static int LittleEndianBytesToInt(byte[] bytes)
    {
        // Only bytes[0..2] are read and bytes[3] is ignored, so the result stays within
        // 0..0xFFFFFF; {0x01, 0x02, 0x03} gives 0x030201.
        int sum = 0;
      sum += bytes[0] & 0xFF;
        sum += (bytes[1] << 8 & 0xFF00);
        sum += (bytes[2] << 16 & 0xFF0000);
        return sum;
    }


    public static boolean isEmpty(String str)
    {
        return (null == str || 0 == str.length());
    }

    /**
     * 判断pmap中键值是否设值
     * @param pmapIdx 字段索引
     * @param offset pmap的开始偏移
     */
    public static boolean haveValue(byte[] buffer, int pmapIdx, int offset)
    {
        // Each presence-map byte holds seven flags, starting at bit 6 (0x40); index 9 lands in
        // byte 1 at bit 6-2=4, mask 0x10, and bit 7 never carries a flag.
        int iBytes = pmapIdx / 7;
        int iBit = 6 - pmapIdx % 7;
        return (buffer[iBytes + offset] & (1 << iBit)) != 0;
    }
    public static void setPmapValue(byte[] buffer, int pmapIdx)
    {
        // Unlike haveValue, this counts from the start of the buffer with no offset, and an index
        // whose byte falls past the end is silently ignored.
        int iBytes = pmapIdx / 7;
        if(iBytes < buffer.length){
            int iBit = 6 - pmapIdx % 7;
            buffer[iBytes] |= 1 << iBit;
        }
    }

    /**
     * 将字节数组中指定偏移的数据以intel和摩托罗拉序转换为int型数据
     * @param asc true - intel序  false - 摩托罗拉序
     */
    public static int getUint32(byte[] buffer, int offset, boolean asc)
    {
        if (buffer == null)
            throw new IllegalArgumentException("byte array is null!");
        // At least four bytes must remain from offset; asc true reads little-endian, so
        // buffer[offset+3] becomes the high byte and {0x78, 0x56, 0x34, 0x12} yields 0x12345678,
        // while false reads big-endian.
        if (buffer.length - offset < 4)
            throw new IllegalArgumentException("byte array size < 4 !");

        int result = 0;
        if (asc)
        {
            for (int i = 3; i >= 0; i--)
            {
                result <<= 8;
                result |= (buffer[offset + i] & 0xff);
            }
        }
        else
        {
            for (int i = 0; i < 4; i++)
            {
                result <<= 8;
                result |= (buffer[offset + i] & 0xff);
            }
        }
        return result;
    }

    public static int DecodeUint32(byte[] buffer, int offset, HsFieldPresence presence,
                                   HsUint32Item item)
    {
        long value = 0;
        int length = GetBlockLength(buffer, offset);
        if (length > 0)
        {
            item.setExist(true);
            // The bytes before the stop byte are not masked, because GetBlockLength guarantees
            // their 0x80 bit is clear, so their signed value is already 0..127.
            for (int i = 0; i < length - 1; i++)
                value = ((value << 7) | buffer[i + offset]);

            // The last byte is masked to drop the stop bit: 0x01 0x82 gives (1<<7)|2 = 130.
            value = ((value << 7) | (buffer[length - 1 + offset] & 0x7F));

            // Optional fields reserve 0 for absent and shift every other value up by one, so 130
            // is stored as 129, and 0 clears the existence flag.
            if (HsFieldPresence.optional == presence)
            {
                if (value > 0)
                {
                    value = value - 1;
                }
                else if (value == 0)
                    item.setExist(false);
            }
            item.setUint32(value);
            // TotalBytes is set only when a stop bit is found; otherwise the item is marked absent
            // and 0 is returned.
            item.TotalBytes = length;
        }
        else
            item.setExist(false);

        return length;
    }

    public static int DecodeInt32(byte[] buffer, int offset, HsFieldPresence presence, HsInt32Item item)
    {
        int length = GetBlockLength(buffer, offset);
        if (length > 0)
        {
            int idx = offset;
            item.setExist(true);
            byte sign_mask  = (byte)0x40;
            // If the first byte has sign bit 0x40 set, the accumulator starts at -1 so the shifts
            // fill the upper bits with ones: 0xC0 gives (-1<<7)|0x40 = -64, and 0xFF gives -1.
            int iValue = (((buffer[idx] & sign_mask ) != 0) ? -1 : 0);

            for (int i = 0; i < length - 1; i++)
                iValue = ((iValue << 7) | buffer[i + idx]);

            iValue = ((iValue << 7) | (buffer[idx + length - 1] & 0x7F));

            // Only positive values are shifted down; negative values pass unchanged, matching
            // HsInt32Item.serialize, which increments only non-negative values.
            if (HsFieldPresence.optional == presence)
            {
                if (iValue > 0)
                {
                    iValue = iValue - 1;
                }
                else if (0 == iValue)
                {
                    item.setExist(false);
                }
            }
            item.setInt32(iValue);
            item.TotalBytes = length;
        }
        // With no stop bit this returns 0 and sets nothing on the item.
        return length;
    }

    /**
     * 获取Byte长度
     * @return 0-没有停止位
     */
    public static int GetBlockLength(byte[] buffer, int offset)
    {
        // Counts bytes from offset up to and including the first one with 0x80 set, so 0x12 0x34
        // 0x85 gives 3; a run with no stop byte, or an offset at or past the end, gives 0.
        int blockLength= 0;
        for(int i = 0, idx = offset; i+offset<buffer.length; ++i, ++idx)
            if ((buffer[idx] & (byte)0x80) != 0)
            {
                blockLength=i+1;
                break;
            }
        return blockLength;
    }

    public static int DecodeInt64(byte[] buffer, int offset, HsFieldPresence presence, HsInt64Item hsInt64Item)
    {
        int length = GetBlockLength(buffer, offset);
        if (length > 0)
        {
            hsInt64Item.setExist(true);
            int sign_mask = 0x40;
            // The same sign extension as DecodeInt32, carried out in 64 bits.
            long llValue = (((buffer[offset] & sign_mask) != 0) ? -1 : 0);

            for (int i = 0; i < length - 1; i++)
                llValue = ((llValue << 7) | buffer[i + offset]);

            llValue = ((llValue << 7) | (buffer[length - 1 + offset] & 0x7F)); // 最后的一个字节

            if (HsFieldPresence.optional == presence)
            {
                if (llValue > 0) {
                    llValue = llValue - 1;
                } else if (llValue == 0) {
                    hsInt64Item.setExist(false);
                }
            }
            hsInt64Item.setInt64(llValue);
            hsInt64Item.TotalBytes = length;
        }
        else
            hsInt64Item.setExist(false);
        return length;
    }

    public static int DecodeUint64(byte[] buffer, int offset, HsFieldPresence presence,
                                   HsUint64Item item)
    {
        long llValue = 0;
        int length = GetBlockLength(buffer, offset);
        if (length > 0)
        {
            item.setExist(true);
            // Up to nine 7-bit groups (63 bits) fit in the signed long without reaching its sign
            // bit.
            for (int i = 0; i < length - 1; i++)
                llValue = ((llValue << 7) | buffer[i + offset]);

            llValue = ((llValue << 7) | (buffer[offset + length - 1] & 0x7F));

            if (HsFieldPresence.optional == presence)
            {
                if (llValue > 0)
                {
                    llValue = llValue - 1;
                }
                else if (llValue == 0)
                {
                    item.setExist(false);
                }
            }
            // The unsigned value is stored through setInt64.
            item.setInt64(llValue);
            item.TotalBytes = length;
        }
        else
            item.setExist(false);

        return length;
    }

    public static int GetBytesInt32Negative(int mValue)
    {
        // Returns the first length whose border the value is at or above; -100 is below -64 but at
        // or above -8192 ((int)0xFFFFE000), so it takes 2 bytes.
        for (int i = 0; i < g_Int32EncodeBorderNegative.length; i++)
            if (mValue >= g_Int32EncodeBorderNegative[i])
                return i + 1;
        // Values outside every border need a fifth byte, the most that 32 bits can take in 7-bit
        // groups.
        return 5;
    }

    public static int GetBytesInt32Positive(int mValue)
    {
        // For example, 100 exceeds 63 but not 0x1FFF, so it takes 2 bytes.
        for (int i = 0; i < g_Int32EncodeBorderPositive.length; i++)
            if (mValue <= g_Int32EncodeBorderPositive[i])
                return i + 1;
        return 5;
    }
    /**
     * Takes a long so that unsigned 32-bit values above Integer.MAX_VALUE can be sized; 0x80
     * returns 2.
     */
    public static int GetBytesUint32(long mValue)
    {
        for (int i = 0; i < g_Uint32EncodeBorder.length; i++)
            if (mValue <= g_Uint32EncodeBorder[i])
                return i + 1;
        return 5;
    }
    public static int GetBytesInt64Negative(long mValue)
    {
        for (int i = 0; i < g_Int64EncodeBorderNegative.length; i++)
            if (mValue >= g_Int64EncodeBorderNegative[i])
                return i + 1;
        // Ten 7-bit groups cover any 64-bit value.
        return 10;
    }
    public static int GetBytesInt64Positive(long mValue)
    {
        for (int i = 0; i < g_Int64EncodeBorderPositive.length; i++)
            if (mValue <= g_Int64EncodeBorderPositive[i])
                return i + 1;
        return 10;
    }
    public static int GetBytesUint64(long mValue)
    {
        for (int i = 0; i < g_Uint64EncodeBorder.length; i++)
            if (mValue <= g_Uint64EncodeBorder[i])
                return i + 1;
        return 10;
    }

    public final static short getShort(byte[] buf, int offset, boolean asc)
    {
        if (buf == null)
            throw new IllegalArgumentException("byte array is null!");
        if (buf.length - offset < 2)
            throw new IllegalArgumentException("byte array size < 2 !");

        short result = 0;
        // asc reads buf[offset+1] first, so it becomes the high byte and {0x34, 0x12} gives
        // 0x1234; the compound assignments narrow back to short implicitly.
        if (asc)
        {
            for (int i = (offset + 1); i >= offset; i--)
            {
                result <<= 8;
                result |= (buf[i] & 0xff);
            }
        }
        else
        {
            for (int i = 0; i < 2; i++)
            {
                result <<= 8;
                result |= (buf[offset + i] & 0xff);
            }
        }
        return result;
    }

    public final static byte[] getShortBytes(short value, boolean asc)
    {
        byte[] buf = new byte[2];
        // asc false fills from the last index backwards, giving big-endian; asc true writes the
        // low byte first, giving little-endian, the same convention as getShort.
        if (!asc)
        {
            for (int i = buf.length - 1; i >= 0; i--)
            {
                buf[i] = (byte) (value & 0xff);
                value >>= 8;
            }
        }
        else
        {
            for (int i = 0; i < buf.length; i++)
            {
                buf[i] = (byte) (value & 0xff);
                value >>= 8;
            }
        }
        return buf;
    }

    public final static int getInt(byte[] buf, int offset, boolean asc)
    {
        if (buf == null)
            throw new IllegalArgumentException("byte array is null!");
        if (buf.length - offset < 4)
            throw new IllegalArgumentException("byte array size < 4 !");

        int result = 0;
        // Same byte-order rule and length check as getUint32.
        if (asc)
        {
            for (int i = 3; i >= 0; i--)
            {
                result <<= 8;
                result |= (buf[offset + i] & 0xff);
            }
        }
        else
        {
            for (int i = 0; i < 4; i++)
            {
                result <<= 8;
                result |= (buf[offset + i] & 0xff);
            }
        }
        return result;
    }

    public final static byte[] getIntBytes(int value, boolean asc)
    {
        byte[] buf = new byte[4];
        // 0x12345678 with asc false gives {0x12, 0x34, 0x56, 0x78}; the arithmetic shift on
        // negative values has no effect, since only four bytes are taken.
        if (!asc)
        {
            for (int i = buf.length - 1; i >= 0; i--)
            {
                buf[i] = (byte) (value & 0xff);
                value >>= 8;
            }
        }
        else
        {
            for (int i = 0; i < buf.length; i++)
            {
                buf[i] = (byte) (value & 0xff);
                value >>= 8;
            }
        }
        return buf;
    }

}
