/*
 * Plain JUnit checks of three phone-number helpers: spacing a number into 3-4-4 groups, starring
 * its middle four digits, and deciding whether a string should be lit.
 */
package com.talrivex.magnifier.factory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PhoneNumberFormatTest {

    @Test
    public void aMobileNumberIsSpacedMaskedAndLit() {
        assertEquals("138 1234 5678", new SpacePhoneNumber().convert("13812345678"));
        assertEquals("138****5678", new StarPhoneNumber().convert("13812345678"));
        assertTrue(new PhoneNumberLighter().light("13812345678"));
    }

    @Test
    public void aTooShortOrWrongNumberIsNotLit() {
        // A five-digit input gets a space only after its first three digits and stays unstarred,
        // since it has no middle four to mask.
        assertEquals("138 12", new SpacePhoneNumber().convert("13812"));
        assertEquals("13812", new StarPhoneNumber().convert("13812"));
        assertFalse(new PhoneNumberLighter().light("13812"));
        assertFalse(new PhoneNumberLighter().light("23812345678"));
    }
}
