/*
 * Checks Unsigned's fixed-width hex formatting and parsing, its widening without sign extension,
 * its hex reads from either end of a StringBuffer, and its bit reversal.
 */
package com.torrazo.flashDevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class UnsignedTest
{
    @Test
    public void hexStringsArePaddedOrCutToTheirWidth()
    {
        assertEquals("0A", Unsigned.toHexString((byte) 0x0A));
        assertEquals("FFFF", Unsigned.toHexString((short) -1));
        assertEquals("0000000A", Unsigned.toHexString(0xA));
        // A width of 2 gives four hex digits, which suggests the width counts bytes.
        assertEquals("000A", Unsigned.toHexString(0xA, 2));
        // 0x12345 at width 2 keeps only the low four digits.
        assertEquals("2345", Unsigned.toHexString(0x12345, 2));
        assertEquals("FFFFFFFFFFFFFFFF", Unsigned.toHexString(-1L));
        // The bits are treated as unsigned, so 0x80 widens to 128 instead of -128.
        assertEquals(128, Unsigned.toLong((byte) 0x80));
        assertEquals(4294967295L, Unsigned.toLong(-1));
        assertEquals(65535, Unsigned.toInt((short) -1));
    }

    @Test
    public void parsesAndTakesHexFromEitherEnd()
    {
        assertEquals(-1, Unsigned.parseByte("FF"));
        assertEquals(-1, Unsigned.parseShort("FFFF"));
        assertEquals(-1, Unsigned.parseInt("FFFFFFFF"));
        // With a width of 2, only the first four digits are parsed.
        assertEquals(0x1234, Unsigned.parseInt("12345678", 2));

        StringBuffer sb = new StringBuffer("1234AB");
        // chomp reads from the front and clip from the back, and each removes what it reads.
        assertEquals(0x1234, Unsigned.chompInt(sb, 2));
        assertEquals("AB", sb.toString());
        sb = new StringBuffer("1234AB");
        assertEquals((byte) 0xAB, Unsigned.clipByte(sb));
        assertEquals("1234", sb.toString());
        sb = new StringBuffer("ZZ12");
        try
        {
            Unsigned.chompByte(sb);
            fail("bad hex accepted");
        }
        catch (NumberFormatException e)
        {
            // A failed chomp leaves the buffer unchanged.
            assertEquals("ZZ12", sb.toString());
        }
    }

    @Test
    public void reversesBits()
    {
        assertEquals((byte) 0x80, Unsigned.reverseByte((byte) 1));
        // 0x34 is 00110100; reversed, it is 00101100, which is 0x2C.
        assertEquals((byte) 0x2C, Unsigned.reverseByte((byte) 0x34));
        assertEquals((short) 0x8000, Unsigned.reverseShort((short) 1));
        assertEquals(0x80000000, Unsigned.reverseInt(1));
        assertEquals(Long.MIN_VALUE, Unsigned.reverseLong(1L));
    }
}
