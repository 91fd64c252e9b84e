/*
 * Checks ByteArray's appends, typed reads, removals, inserts and range operations. The expected
 * values show that typed values are stored most significant byte first and that both ends of a
 * range are included.
 */
package com.torrazo.flashDevice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class ByteArrayTest
{
    @Test
    public void growsAndReadsBackTypedValues()
    {
        ByteArray b = new ByteArray();
        // 1+2+4+8+2+1 gives 18 bytes; the reads at offsets 1, 3 and 7 show big-endian order.
        b.append((byte) 1).append((short) 0x0203).append(0x04050607).append(0x08090A0B0C0D0E0FL);
        b.append(new byte[] {16, 17}).append(new ByteArray(new byte[] {18}));
        assertEquals(18, b.length());
        assertEquals(0x0203, b.getShortAt(1));
        assertEquals(0x04050607, b.getIntAt(3));
        assertEquals(0x08090A0B0C0D0E0FL, b.getLongAt(7));
        // {-1,-2} is 0xFFFE, which reads as -2 when taken as a short.
        assertEquals((short) -2, new ByteArray(new byte[] {-1, -2}).getShortAt(0));

        assertArrayEquals(new byte[] {1, 2}, b.removeFirstBytes(2));
        // After {1,2} are removed, the last four bytes 15, 16, 17 and 18 read as 0x0F101112.
        assertEquals(0x0F101112, b.removeLastInt());
        // The second insert goes at index 2 of the array already shifted by the first;
        // subBytes(0,5) includes index 5, so six bytes come back.
        b.insert(0, (byte) 0).insert(2, new byte[] {-1, -1});
        assertArrayEquals(new byte[] {0, 3, -1, -1, 4, 5}, b.subBytes(0, 5));
    }

    @Test
    public void rangesIncludeBothEnds()
    {
        ByteArray b = new ByteArray(new byte[] {0, 1, 2, 3, 4, 5, 6, 7, 8, 9});
        // delete(3,5) removes indices 3, 4 and 5.
        b.delete(3, 5);
        assertArrayEquals(new byte[] {0, 1, 2, 6, 7, 8, 9}, b.getBytes());
        // Two bytes are replaced by three, so the array grows by one.
        b.replace(1, 2, new byte[] {5, 5, 5});
        assertArrayEquals(new byte[] {0, 5, 5, 5, 6, 7, 8, 9}, b.getBytes());
        // Overwrites from index 6 and runs one byte past the old length of 8, so the length
        // becomes 9.
        b.replace(6, new ByteArray(new byte[] {1, 1, 1}));
        assertArrayEquals(new byte[] {0, 5, 5, 5, 6, 7, 1, 1, 1}, b.getBytes());

        byte[] dst = new byte[3];
        b.getBytes(1, 3, dst, 0);
        assertArrayEquals(new byte[] {5, 5, 5}, dst);
        // The range 8..8 copies one byte into dst[0] and leaves the other two as they were.
        b.getBytes(8, 8, dst, 0);
        assertArrayEquals(new byte[] {1, 5, 5}, dst);
        assertArrayEquals(new byte[] {1}, b.subByteArray(8, 8).getBytes());
        try
        {
            // An end equal to the length is past the last index and must throw.
            b.subBytes(0, b.length());
            fail("range past the end accepted");
        }
        catch (IndexOutOfBoundsException e)
        {
        }
        try
        {
            b.getBytes(0, b.length(), new byte[20], 0);
            fail("range past the end copied");
        }
        catch (IndexOutOfBoundsException e)
        {
        }
        // Growing from 9 to 11 adds zero bytes, so the last four are 1, 1, 0, 0.
        b.setLength(11);
        assertArrayEquals(new byte[] {1, 1, 0, 0}, b.removeLastBytes(4));
    }
}
