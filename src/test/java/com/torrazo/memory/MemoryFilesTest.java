/*
 * Tests file input and output of the binary, S-record and flash memories, using files in a JUnit
 * temporary folder that the rule makes before each test and deletes after it. Helpers write input
 * files as raw bytes or as text lines. Each test then reads a file into a fresh memory, or writes
 * a memory out and reads the result back, and compares bytes, addresses and records. Failing reads
 * are checked through assertReadFails, which requires RWMemoryException. The flash tests also
 * check that adjusting the bounds places the data after another file's data.
 */
package com.torrazo.memory;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * BinaryMemory, SrecordMemory and FlashDataMemory reading and writing their files.
 */
public class MemoryFilesTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Returns n bytes holding 1, 2, 3 and so on, so no byte is zero and each position can be told
     * apart by its value; past 127 the cast wraps to negative values.
     */
    private static byte[] bytes(int n)
    {
        byte[] b = new byte[n];
        for (int i = 0; i < n; i++)
        {
            b[i] = (byte) (i + 1);
        }
        return b;
    }

    /**
     * Writes the bytes unchanged and returns the file's path, which the memories take as a string.
     */
    private String file(String name, byte[] data) throws Exception
    {
        File f = new File(tmp.getRoot(), name);
        Files.write(f.toPath(), data);
        return f.getPath();
    }

    /**
     * Writes each string as its own text line, with a line separator after it.
     */
    private String lines(String name, String... lines) throws Exception
    {
        File f = new File(tmp.getRoot(), name);
        Files.write(f.toPath(), Arrays.asList(lines));
        return f.getPath();
    }

    /**
     * Passes only if read throws RWMemoryException; a read that returns normally fails the test
     * with the path in the message.
     */
    private static void assertReadFails(RWMemory m, String name, long offset)
    {
        try
        {
            m.read(name, offset);
            fail("read of " + name + " succeeded");
        }
        catch (RWMemoryException e)
        {
        }
    }

    @Test
    public void binaryReadsWholeOrFromAnOffset() throws Exception
    {
        String in = file("in.bin", bytes(70));
        BinaryMemory whole = new BinaryMemory(0, 0xFFFF, "whole");
        assertArrayEquals(bytes(70), whole.read(in).get(0));

        BinaryMemory part = new BinaryMemory(0, 0xFFFF, "part");
        // Offset 4 skips the first four file bytes, and the rest keep their file positions as
        // addresses: address 4 gets file byte 4, and address 3 holds nothing.
        part.read(in, 4);
        assertFalse(part.has(3));
        assertArrayEquals(Arrays.copyOfRange(bytes(70), 4, 70), part.get(4));
    }

    @Test
    public void binaryWriteFillsGapsWithFF() throws Exception
    {
        BinaryMemory m = new BinaryMemory(0, 0xFF, "out");
        // Data is stored at 5 and at 2..3, out of address order. The file starts at base 0, so the
        // unstored 0, 1 and 4 come out as 0xFF (-1), and the file ends after the last stored byte,
        // 6 bytes long.
        m.add(5, new byte[] {3});
        m.add(2, new byte[] {1, 2});
        String out = new File(tmp.getRoot(), "out.bin").getPath();
        assertTrue(m.write(out));
        assertArrayEquals(new byte[] {-1, -1, 1, 2, -1, 3}, Files.readAllBytes(new File(out).toPath()));
    }

    @Test
    public void binaryReadRejectsMissingEmptyAndTooLargeFiles() throws Exception
    {
        // Bounds 0..15 hold 16 bytes, so the 17-byte file is refused, and it is still refused from
        // offset 2, whose last byte still falls at address 16; after all four failures the memory
        // must still be empty.
        BinaryMemory m = new BinaryMemory(0, 15, "small");
        assertReadFails(m, new File(tmp.getRoot(), "missing.bin").getPath(), 0);
        assertReadFails(m, file("empty.bin", new byte[0]), 0);
        assertReadFails(m, file("big.bin", bytes(17)), 0);
        assertReadFails(m, file("big.bin", bytes(17)), 2);
        assertTrue(m.isEmpty());
    }

    @Test
    public void srecordWritesHeaderAndRecordsThatReadBack() throws Exception
    {
        SrecordMemory m = new SrecordMemory(0, 0xFFFF, "out");
        m.setHeader("hdr");
        // The 70 bytes at 0x1000 are written as 32-byte records at 0x1000 and 0x1020, then the
        // last 6 at 0x1040, so with the header the file has four lines and no start record.
        m.add(0x1000, bytes(70));
        String out = new File(tmp.getRoot(), "out.srec").getPath();
        assertTrue(m.write(out));

        List lines = Files.readAllLines(new File(out).toPath());
        assertEquals(Srec.createHeader("hdr").toString(), lines.get(0));
        assertEquals(Srec.createData(0x1040, Arrays.copyOfRange(bytes(70), 64, 70)).toString(), lines.get(3));
        assertEquals(4, lines.size());

        // Read back, the file gives the header, no start address, and the 70 bytes as one segment.
        SrecordMemory back = new SrecordMemory(0, 0xFFFF, "back");
        back.read(out);
        assertEquals("hdr", back.getHeader());
        assertFalse(back.hasStart());
        assertEquals(1, back.getNumSegments());
        assertArrayEquals(bytes(70), back.get(0x1000));
    }

    @Test
    public void srecordReadShiftsDataByTheOffsetButNotTheStart() throws Exception
    {
        String in = lines("in.srec", "S1061234010203AD", "S9030010EC");
        SrecordMemory m = new SrecordMemory(0, 0xFFFF, "in");
        // Offset 0x100 moves the data from 0x1234 to 0x1234 + 0x100 = 0x1334, while the start
        // record's 0x10 stays as it is.
        m.read(in, 0x100);
        assertArrayEquals(new byte[] {1, 2, 3}, m.get(0x1334));
        assertTrue(m.hasStart());
        assertEquals(0x10, m.getStart());
    }

    @Test
    public void srecordReadRejectsMalformedRecordsAndMissingFiles() throws Exception
    {
        SrecordMemory m = new SrecordMemory(0, 0xFFFF, "bad");
        // The second line repeats the first with its last checksum digit changed, so the read
        // fails on it.
        assertReadFails(m, lines("bad.srec", "S1061234010203AD", "S1061234010203AE"), 0);
        assertReadFails(m, new File(tmp.getRoot(), "missing.srec").getPath(), 0);
    }

    @Test
    public void flashReadMeasuresItsData() throws Exception
    {
        // A header line and two data records: 16 bytes at 0x100..0x10F and 8 bytes at
        // 0x200..0x207.
        String in = lines("in.flash", "S0050000686929",
                          Srec.createData(0x100, bytes(16)).toString(),
                          Srec.createData(0x200, bytes(8)).toString());
        FlashDataMemory flash = new FlashDataMemory("in");
        flash.read(in);
        // The last data address is the end of the higher record, 0x207; the size estimate counts
        // only stored bytes, 16 + 8 = 24, not the gap between them.
        assertEquals(0x207, flash.getLastDataAddr());
        assertEquals(24, flash.estimateSize());
        // A FlashDataMemory that already holds a file's data rejects a second read with
        // RWMemoryException.
        try
        {
            flash.read(in);
            fail("second read accepted");
        }
        catch (RWMemoryException e)
        {
        }
    }

    @Test
    public void flashBoundsPlaceTheDataAfterAnotherFile() throws Exception
    {
        // The other file holds 16 bytes at 0x7F0..0x7FF, so the new data must start right after
        // it, at 0x800.
        String after = lines("after.flash", Srec.createData(0x7F0, bytes(16)).toString());
        FlashDataMemory flash = new FlashDataMemory(0, 0x7FFFFFFE, "new");
        flash.add(0, bytes(0x400));
        // With bounds 0..0x1000, the 0x400 bytes added at 0 move to 0x800 and the end becomes
        // 0x1000; 0x7FF, below the new base, holds nothing.
        flash.adjustFlashBounds(0, 0x1000, after);
        assertEquals(0x800, flash.base());
        assertEquals(0x1000, flash.end());
        assertArrayEquals(bytes(0x400), flash.get(0x800));
        assertNull(flash.get(0x7FF));

        FlashDataMemory big = new FlashDataMemory(0, 0x7FFFFFFE, "big");
        big.add(0, bytes(0x400));
        try
        {
            // The limit here is 0xA00, but 0x800 + 0x400 = 0xC00 passes it, so the call throws and
            // the base stays 0.
            big.adjustFlashBounds(0, 0xA00, after);
            fail("data placed past the flash limit");
        }
        catch (RWMemoryException e)
        {
            assertEquals(0, big.base());
        }

        // a flash that starts above 0: the bounds stay absolute, with or without another file
        String above = lines("above.flash", Srec.createData(0x17F0, bytes(16)).toString());
        // The flash starts at 0x1000 and the other file ends at 0x17FF, so data added at 0x1000
        // moves to 0x1800.
        FlashDataMemory high = new FlashDataMemory(0x1000, 0x7FFFFFFE, "high");
        high.add(0x1000, bytes(0x400));
        high.adjustFlashBounds(0x1000, 0x2000, above);
        assertEquals(0x1800, high.base());
        assertEquals(0x2000, high.end());
        assertArrayEquals(bytes(0x400), high.get(0x1800));

        FlashDataMemory alone = new FlashDataMemory(0x1000, 0x7FFFFFFE, "alone");
        alone.add(0x1000, bytes(0x400));
        // With null for the other file, the data stays at the flash start, 0x1000.
        alone.adjustFlashBounds(0x1000, 0x2000, null);
        assertEquals(0x1000, alone.base());
        assertArrayEquals(bytes(0x400), alone.get(0x1000));
    }

    @Test
    public void flashWriteCutsTheHeaderToThirtyCharacters() throws Exception
    {
        FlashDataMemory flash = new FlashDataMemory(0, 0xFFFF, "out");
        flash.add(0x10, bytes(4));
        // The header written is the file's own name, not its directory path, cut to
        // MAX_SREC_HEADER_LENGTH characters; this 42-character name is longer than that.
        String name = "a_name_longer_than_thirty_characters.flash";
        assertTrue(flash.write(new File(tmp.getRoot(), name).getPath()));
        // An SrecordMemory reads the flash file back, with the data still at 0x10.
        SrecordMemory back = new SrecordMemory(0, 0xFFFF, "back");
        back.read(new File(tmp.getRoot(), name).getPath());
        assertEquals(name.substring(0, FlashDataMemory.MAX_SREC_HEADER_LENGTH), back.getHeader());
        assertArrayEquals(bytes(4), back.get(0x10));
    }
}
