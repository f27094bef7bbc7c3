/*
 * Pins the codec's byte-level behaviour by building record templates by hand, comparing serialized
 * output with exact bytes, and decoding those bytes back. The field helper adds each field to a
 * template. Any field that is optional or has an operation is also marked in mShift and adds one
 * to the template's mSlots.
 */
package com.wellebex.message;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.wellebex.message.fields.HsCommSequenceItem;
import com.wellebex.message.fields.HsInt32Item;
import com.wellebex.message.template.HsFieldExtAttr;
import com.wellebex.message.template.HsFieldFixedAttr.FieldType;
import com.wellebex.message.template.HsFieldFixedAttr;
import com.wellebex.message.template.HsFieldOperation;
import com.wellebex.message.template.HsFieldPresence;
import com.wellebex.message.template.HsRecordTemplate;

import org.junit.Test;

/** The codec rules records rest on: stop-bit integers, optional as value+1, presence map, sequence copy and delta. */
public class HsCommRecordTest {

    private static HsFieldExtAttr field(HsRecordTemplate record, int id, FieldType type, HsFieldPresence presence,
                                        HsFieldOperation operation) {
        HsFieldFixedAttr fixed = new HsFieldFixedAttr();
        fixed.setId(id);
        fixed.setFieldType(type);
        HsFieldExtAttr field = new HsFieldExtAttr();
        field.setFixedAttr(fixed);
        field.setPresence(presence);
        field.setOperation(operation);
        // Field 1 in the presence-map test is mandatory with no operation, so it takes no slot.
        if (presence == HsFieldPresence.optional || operation != HsFieldOperation.none) {
            field.mShift |= 0x80;
            record.mSlots++;
        }
        record.addField(field);
        return field;
    }

    private static byte[] bytes(int... values) {
        byte[] bytes = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            bytes[i] = (byte) values[i];
        }
        return bytes;
    }

    @Test
    public void integersTakeSevenBitsAByteWithAStopBitAndOptionalOnesTravelAsValuePlusOne() {
        HsInt32Item item = new HsInt32Item();
        item.setInt32(100);
        // 100 is 0x64, whose high bit of seven (0x40) is set, so a leading 0x00 keeps it positive;
        // the last byte carries the stop bit: 0x64|0x80 = 0xE4.
        assertArrayEquals(bytes(0x00, 0xE4), item.serialize(HsFieldPresence.mandatory));
        item.setInt32(-65);
        // -65 leaves low seven bits 0x3F, which alone would read as positive, so a sign-extending
        // 0x7F group comes first; then 0x3F|0x80 = 0xBF.
        assertArrayEquals(bytes(0x7F, 0xBF), item.serialize(HsFieldPresence.mandatory));
        item.setInt32(0);
        // Optional 0 travels as 1, giving 0x81, so the encoded zero can stand for absent.
        assertArrayEquals(bytes(0x81), item.serialize(HsFieldPresence.optional));

        HsRecordTemplate template = new HsRecordTemplate();
        HsFieldExtAttr number = field(template, 1, FieldType.INT32, HsFieldPresence.optional, HsFieldOperation.none);
        // Decoded as optional, -65 comes back unchanged while 0x00 0xE4 (100) becomes 99, so only
        // non-negative values carry the +1.
        assertEquals(-65, new HsInt32Item(bytes(0x7F, 0xBF), 0, number.getFixedAttr(), number).getInt32());
        assertEquals(99, new HsInt32Item(bytes(0x00, 0xE4), 0, number.getFixedAttr(), number).getInt32());
        assertFalse(new HsInt32Item(bytes(0x80), 0, number.getFixedAttr(), number).isExist());
    }

    @Test
    public void thePresenceMapHasABitForEachOptionalFieldAndNoneForAMandatoryOne() {
        HsRecordTemplate template = new HsRecordTemplate();
        field(template, 1, FieldType.INT32, HsFieldPresence.mandatory, HsFieldOperation.none);
        field(template, 2, FieldType.STRING, HsFieldPresence.optional, HsFieldOperation.none);
        field(template, 3, FieldType.STRING, HsFieldPresence.optional, HsFieldOperation.none);
        HsCommRecord record = new HsCommRecord();
        record.setTemplate(template);
        record.setFieldValue(1, 5);
        record.setFieldValue(3, "ab");
        byte[] bytes = record.serialize();
        // 0xA0 is the presence map: stop bit 0x80 plus 0x20 for field 3, with 0x40 for field 2
        // clear. Next, 0x85 is mandatory 5 with its stop bit, and 0x83 is the optional length 2
        // plus one, before 'a' and 'b'.
        assertArrayEquals(bytes(0xA0, 0x85, 0x83, 'a', 'b'), bytes);

        HsCommRecord read = new HsCommRecord(bytes, 0, template);
        assertEquals(5, read.getIntValue(1));
        assertFalse(read.isFieldExist(2));
        assertEquals("ab", read.getStringValue(3));
        assertEquals(5, read.totalBytes);
    }

    @Test
    public void aSequenceCopiesAnAbsentValueAndAddsADeltaToThePreviousOne() {
        HsRecordTemplate body = new HsRecordTemplate();
        HsFieldExtAttr rows = field(body, 10, FieldType.HSSEQUENCE, HsFieldPresence.optional, HsFieldOperation.none);
        HsRecordTemplate row = new HsRecordTemplate();
        rows.setSequenceTemplate(row);
        field(row, 11, FieldType.STRING, HsFieldPresence.optional, HsFieldOperation.copy);
        field(row, 12, FieldType.INT64, HsFieldPresence.optional, HsFieldOperation.delta);

        HsCommRecord record = new HsCommRecord();
        record.setTemplate(body);
        HsCommSequenceItem sequence = record.newSequenceField(10);
        HsCommRecord first = sequence.newRecord();
        first.setFieldValue(11, "XSHG");
        first.setFieldValue(12, 100L);
        // The second row sets only field 12, to -5, which travels as a delta; field 11 is left to
        // be copied.
        sequence.newRecord().setFieldValue(12, -5L);
        sequence.newRecord().setFieldValue(11, "XSHE");

        HsCommSequenceItem read = (HsCommSequenceItem) new HsCommRecord(record.serialize(), 0, body).getItemByFieldId(10);
        assertEquals(3, read.getRecordCount());
        assertEquals("XSHG", read.getRecord(1).getStringValue(11));
        // Row 1 decodes to the copied XSHG and 100 + (-5) = 95.
        assertEquals(95, read.getRecord(1).getInt64Value(12));
        assertEquals("XSHE", read.getRecord(2).getStringValue(11));
        // Row 2 sends no field 12, so its value stays at the previous 95.
        assertEquals(95, read.getRecord(2).getInt64Value(12));
    }
}
