/*
 * Tests how SegmentedMemory and ConcatinatingMemory store byte data as segments within an
 * inclusive address range, and how a lone Segment grows. Each test builds a fresh memory, adds
 * data, then checks the segment count, addresses, lengths and bytes, partly through keys taken
 * from the memory's iterator. The checks show three rules. Add returns the bytes it could not
 * store. Later data overwrites earlier bytes. Reads, has and counts run across touching segments
 * but stop at a gap.
 */
package com.torrazo.memory;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Iterator;

import org.junit.Test;

/**
 * SegmentedMemory, ConcatinatingMemory and the Segments they hold.
 */
public class SegmentedMemoryTest
{
    /**
     * Returns n consecutive byte values starting at first, so a slice's first byte shows where it
     * came from.
     */
    private static byte[] bytes(int first, int n)
    {
        byte[] b = new byte[n];
        for (int i = 0; i < n; i++)
        {
            b[i] = (byte) (first + i);
        }
        return b;
    }

    @Test
    public void addTruncatesToTheBoundsAndHandsTheRemainderBack()
    {
        // The end 0x1FF is included: of 16 bytes at 0x1F8 the first 8 fit, and bytes 8..15 come
        // back.
        ConcatinatingMemory m = new ConcatinatingMemory(0x100, 0x1FF);
        assertArrayEquals(bytes(8, 8), m.add(0x1F8, bytes(0, 16)));
        assertArrayEquals(bytes(0, 8), m.get(0x1F8));
        // 32 bytes at 0xF0 start 16 below the base: those 16 come back, bytes 16..31 land at
        // 0x100, and intersection reports the 0x10 bytes of that range inside the bounds.
        assertArrayEquals(bytes(0, 16), m.add(0xF0, bytes(0, 32)));
        assertArrayEquals(bytes(16, 16), m.get(0x100, 16));
        assertEquals(0x10, m.intersection(0xF0, 0x20));

        // cut at both ends: the middle is kept and no remainder is handed back
        ConcatinatingMemory both = new ConcatinatingMemory(0x100, 0x1FF);
        // 0x120 bytes from 0xF0 cover 0xF0..0x20F, so exactly 0x100..0x1FF is kept.
        assertNull(both.add(0xF0, bytes(0, 0x120)));
        assertEquals(0x100, both.total());

        // wholly outside: nothing is stored and all of it is handed back
        byte[] past = bytes(0, 4);
        // The very array passed in comes back, not a copy.
        assertSame(past, both.add(0x200, past));

        // SegmentedMemory stores only data that fits whole
        SegmentedMemory plain = new SegmentedMemory(0x100, 0x1FF);
        byte[] data = bytes(0, 16);
        // The same array comes back and nothing is kept, though 8 of its bytes would fit.
        assertSame(data, plain.add(0x1F8, data));
        assertTrue(plain.isEmpty());
    }

    @Test
    public void touchingAndOverlappingDataMergeIntoOneSegment()
    {
        ConcatinatingMemory m = new ConcatinatingMemory(0, 0xFF);
        // 0x12 touches the end of 0x10..0x11 and 0x0E..0x0F touches its start; then 7, 7, 7
        // overwrite 0x11..0x12 and add 0x13, leaving one segment 0x0E..0x13 of 6 bytes.
        m.add(0x10, new byte[] {1, 2});
        m.add(0x12, new byte[] {3});
        m.add(0x0E, new byte[] {9, 9});
        m.add(0x11, new byte[] {7, 7, 7});
        assertEquals(1, m.getNumSegments());
        Object key = m.iterator().next();
        assertEquals(0x0E, m.getAddr(key));
        assertEquals(6, m.getLen(key));
        assertArrayEquals(new byte[] {9, 9, 1, 7, 7, 7}, m.get(key));

        // data reaching over two segments joins them, the new bytes in between
        SegmentedMemory[] both = {new SegmentedMemory(0, 0xFF), new ConcatinatingMemory(0, 0xFF)};
        for (int i = 0; i < both.length; i++)
        {
            // 16 bytes at 0x11..0x20 bridge 0x10..0x11 and 0x20..0x21. New bytes win where they
            // overlap, so 0x20 reads 5 + 15 = 20 while 0x21 keeps 4, and the total is 0x12.
            both[i].add(0x10, new byte[] {1, 2});
            both[i].add(0x20, new byte[] {3, 4});
            both[i].add(0x11, bytes(5, 16));
            assertEquals(1, both[i].getNumSegments());
            assertEquals(0x12, both[i].total());
            assertArrayEquals(bytes(5, 16), both[i].get(0x11, 16));
            assertArrayEquals(new byte[] {20, 4}, both[i].get(0x20));
        }
    }

    @Test
    public void segmentGrowingDownIsKeptUnderItsNewBase()
    {
        SegmentedMemory m = new SegmentedMemory(0, 0xFF);
        m.add(0x10, new byte[] {1, 2, 3, 4});
        // 9, 9, 9 at 0x0E..0x10 overwrite the 1 at 0x10, so the segment's base becomes 0x0E.
        m.add(0x0E, new byte[] {9, 9, 9});
        assertEquals(1, m.getNumSegments());
        Object key = m.iterator().next();
        assertEquals(0x0E, m.getAddr(key));
        assertArrayEquals(new byte[] {9, 9, 9, 2, 3, 4}, m.get(key));
    }

    @Test
    public void theBoundsMoveAroundStoredData()
    {
        // Base equal to end makes a one-address memory, which takes one byte there whole.
        SegmentedMemory one = new SegmentedMemory(5, 5);
        assertNull(one.add(5, new byte[] {1}));

        SegmentedMemory m = new SegmentedMemory(0, 0xFF);
        m.add(0x80, new byte[] {1});
        // An end equal to the highest stored address is allowed; 0xF0, below the data at 0xFF, is
        // refused and leaves the end as it was.
        assertTrue(m.setEnd(0x80));
        m.setEnd(0xFF);
        m.add(0xFF, new byte[] {2});
        assertFalse(m.setEnd(0xF0));
        assertEquals(0xFF, m.end());

        // a new base leaves the data at its addresses
        assertTrue(m.setBase(0x10));
        assertFalse(m.setBase(0x81));
        assertEquals(0x80, m.getAddr(m.iterator().next()));
        assertArrayEquals(new byte[] {2}, m.get(0xFF));
    }

    @Test
    public void getJoinsTouchingSegmentsAndStopsAtAGap()
    {
        SegmentedMemory m = new SegmentedMemory(0x100, 0x1FF);
        m.add(0x110, new byte[] {1, 2});
        m.add(0x112, new byte[] {3});
        m.add(0x114, new byte[] {5});
        // Here touching adds stay three separate segments: 0x110..0x111, 0x112 and 0x114.
        assertEquals(3, m.getNumSegments());
        // Reading from 0x111 runs on into the touching segment at 0x112 and stops at the empty
        // 0x113.
        assertArrayEquals(new byte[] {2, 3}, m.get(0x111));
        Iterator keys = m.iterator();
        // Even with a maximum of 10 bytes, the read from the first key stops at 0x113, giving 3
        // bytes.
        assertArrayEquals(new byte[] {1, 2, 3}, m.get(keys.next(), 10));
        // Over 0x113..0x114, has is true because 0x114 is stored, though 0x113 alone is not; of
        // 0x110..0x113, three bytes are stored.
        assertTrue(m.has(0x113, 2));
        assertFalse(m.has(0x113));
        assertNull(m.get(0x113));
        assertEquals(3, m.howManyBytesSpecifiedInRegion(0x110, 4));
    }

    @Test
    public void fillIsPhasedToTheAddressAndRefusesStoredData()
    {
        SegmentedMemory m = new SegmentedMemory(0, 0xFF);
        // The pattern is indexed by address modulo its length: 6 % 4 = 2 gives 2, then 3, 0 and 1
        // for addresses 7..9.
        assertTrue(m.fill(6, 4, new byte[] {0, 1, 2, 3}));
        assertArrayEquals(new byte[] {2, 3, 0, 1}, m.get(6));
        // Filling 0..6 would cover the stored byte at 6, so the fill is refused.
        assertFalse(m.fill(0, 7, new byte[] {5}));

        SegmentedMemory all = new SegmentedMemory(0, 0xFF);
        // Without a range the fill covers all of 0..0xFF, 0x100 bytes.
        assertTrue(all.fill(new byte[] {-1}));
        assertEquals(0x100, all.total());
    }

    @Test
    public void removeTakesTheSegmentAtItsAddressAndCopyAddsAnother()
    {
        SegmentedMemory m = new SegmentedMemory(0x100, 0x1FF);
        m.add(0x110, bytes(0, 4));
        m.add(0x120, bytes(4, 4));

        SegmentedMemory copy = new SegmentedMemory(0, 0x1FF);
        assertTrue(copy.copy(m));
        assertArrayEquals(bytes(4, 4), copy.get(0x120));

        // Remove needs a segment's start address, so 0x111, inside a segment, is refused;
        // afterwards the copy still holds 0x110.
        assertFalse(m.remove(0x111));
        assertTrue(m.remove(0x110));
        assertFalse(m.has(0x110));
        assertEquals(1, m.getNumSegments());
        assertTrue(copy.has(0x110));
    }

    @Test
    public void segmentAddsAbuttingOrOverlappingDataOnly()
    {
        // A lone Segment holding 0..15 at 0x100..0x10F.
        Segment s = new Segment(0x100, bytes(0, 0x10));
        // Data right after the end or right before the base joins the segment, overlapping data
        // overwrites, and data past a gap is refused; end() then gives the last address, 0x110.
        assertTrue(s.add(0x110, new byte[] {0x10}));
        assertTrue(s.add(0xFE, new byte[] {-2, -1}));
        assertTrue(s.add(0x108, new byte[] {9, 9}));
        assertFalse(s.add(0x200, new byte[] {1}));
        assertEquals(0xFE, s.base());
        assertEquals(0x110, s.end());
        // With one argument, get returns that many bytes from the base, here 0xFE..0x101.
        assertArrayEquals(new byte[] {-2, -1, 0, 1}, s.get(4));
        // 0x107 keeps 7, 0x108..0x109 hold the overwrite, and 0x10A keeps 10.
        assertArrayEquals(new byte[] {7, 9, 9, 10}, s.get(0x107, 4));
        // A read past the end is cut at 0x110, and a read starting beyond it gives null.
        assertArrayEquals(new byte[] {15, 16}, s.get(0x10F, 10));
        assertNull(s.get(0x111, 1));
    }
}
