/*
 * Tests parsing and building single S-record lines with Srec. Valid strings of each record type
 * must parse into an address, data, a header or a start value, and malformed strings must throw
 * InvalidDataRecordException. Records made by the static factories or the constructors must print
 * as exact strings.
 */
package com.torrazo.memory;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class SrecTest
{
    @Test
    public void parsesEachRecordType() throws Exception
    {
        // S1, S2 and S3 records carry 16-, 24- and 32-bit addresses, as the parsed values show.
        Srec s1 = new Srec("S1061234010203AD");
        assertEquals(0x1234, s1.getAddr());
        assertArrayEquals(new byte[] {1, 2, 3}, s1.getData());

        Srec s2 = new Srec("S205123456AAB4");
        assertEquals(0x123456, s2.getAddr());
        assertArrayEquals(new byte[] {(byte) 0xAA}, s2.getData());

        Srec s3 = new Srec("S30712345678FF00E5");
        assertEquals(0x12345678, s3.getAddr());
        assertArrayEquals(new byte[] {-1, 0}, s3.getData());

        Srec s0 = new Srec("S0050000686929");
        assertTrue(s0.hasHeader());
        assertFalse(s0.hasData());
        assertEquals("hi", s0.getHeader());

        // A start record answers getStart, but getAddr throws IllegalAttributeRequestException.
        Srec s7 = new Srec("S70500000100F9");
        assertTrue(s7.hasStart());
        assertEquals(0x100, s7.getStart());
        try
        {
            s7.getAddr();
            fail("start record gave an address");
        }
        catch (IllegalAttributeRequestException e)
        {
        }
    }

    @Test
    public void rejectsBadChecksumLengthOrType()
    {
        // Each string changes one part of the valid S1 record above: the checksum digit, the count
        // byte and the type digit.
        String[] bad = {"S1061234010203AE", "S1071234010203AC", "S4061234010203AD"};
        for (int i = 0; i < bad.length; i++)
        {
            try
            {
                new Srec(bad[i]);
                fail(bad[i] + " accepted");
            }
            catch (InvalidDataRecordException e)
            {
            }
        }
    }

    @Test
    public void createdRecordsCarryCountAddressWidthAndChecksum()
    {
        // createData writes an S3 record with a full 32-bit address even for 0x1000; a header
        // built from a string or from its bytes prints the same.
        assertEquals("S30800001000010203E1", Srec.createData(0x1000, new byte[] {1, 2, 3}).toString());
        assertEquals("S0050000686929", Srec.createHeader("hi").toString());
        assertEquals("S0050000686929", new Srec("S0", 0, new byte[] {'h', 'i'}).toString());
        // An S0 with no data still carries a count, an address and a checksum.
        assertEquals("S0030000FC", new Srec("S0", 0).toString());
        assertEquals("S5030003F9", Srec.createCount(3).toString());
        assertEquals("S70500000100F9", Srec.createStart(0x100).toString());
        assertEquals("S9030010EC", new Srec("S9", 0x10).toString());
    }
}
