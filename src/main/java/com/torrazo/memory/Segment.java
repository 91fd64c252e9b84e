package com.torrazo.memory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The Segment class is used to create <code>MemorySegment</code>s
 * 
 */
public class Segment {

    /**
	 * MemorySegment base address
	 */
    private long segBase;

    /**
	 * MemorySegment data length
	 */
    private long segLen;

    /**
	 * MemorySegment data
	 */
    private List segData;

    /**
	 * Constructs a MemorySegment from the specified information.
	 * 
	 * @param base the base address of the data being added.
	 * @param data the data to be added to this segment.
	 */
    public Segment(final long base, final byte[] data) {
        // Data is held as a list of chunks in address order; segLen is always the sum of the chunk
        // lengths, and the segment covers addresses base through base + segLen - 1.
        segData = new ArrayList();
        // A base of zero is accepted; only negative bases are rejected.
        if (0L > base) {
            throw new IllegalArgumentException("Segments must have a positive base address");
        }
        if (null == data) {
            throw new IllegalArgumentException("Can't create a segment without data");
        }
        this.segBase = base;
        this.segLen = data.length;
        // A copy is stored, so later changes to the caller's array do not alter the segment.
        safeAppend(data);
    }

    /**
	 * Adds data to the segment.
	 * 
	 * @param addr where to add <code>data</code> to the segment.
	 * @param data to be added to the segment at the specified address.
	 * 
	 * @return  true if the data could be added to the segment; otherwise,
	 *          false.
	 */
    public boolean add(final long addr, final byte[] data) {
        if (0L > addr) throw new IllegalArgumentException("Address cannot be negative");
        if (null == data) throw new IllegalArgumentException("Data cannot be null");
        // Abutting data is tried first, then overlapping data. With base 0x100 and length 0x10, an
        // add at 0x110 appends, 8 bytes at 0xF8 prepend, and 4 bytes at 0x108 overlay.
        if (precedes(addr)) {
            append(data);
        } else if (succeeds(addr, data.length)) {
            prepend(data);
        } else if (has(addr, data.length)) {
            overlay(addr, data);
        } else {
            return false;
        }
        return true;
    }

    /**
	 * Appends <code>data</code> to the segment.
	 * 
	 * @param data bytes of data to be appended.
	 */
    public void append(final byte[] data) {
        // No adjacency check is made here; the caller must supply data that starts at base +
        // segLen.
        segLen += data.length;
        safeAppend(data);
    }

    /**
	 * Clears the segment so that it is empty.
	 */
    public void clear() {
        segLen = 0;
        segData.clear();
    }

    /**
	 * Gets all the data in the segment.
	 * 
	 * @return  a byte array containing all the segment data.
	 */
    public byte[] get() {
        return get(segBase, segLen);
    }

    /**
	 * Reads the specified number of bytes from the segment starting at its base
	 * address. If the specified length is longer than what is in the segment,
	 * the information in the segment is returned.
	 * 
	 * @param length is the number of bytes to retrieve from the segment.
	 * 
	 * @return  a byte array containing the specified number of bytes from the
	 *          segment.
	 */
    public byte[] get(final long length) {
        return get(segBase, length);
    }

    /**
	 * Reads from the segment beginning at <code>addr</code> for
	 * <code>length</code> bytes. If the specified length is longer than what is
	 * in the segment, then the information from the specified address through
	 * the end of the segment is returned.
	 * 
	 * @param addr is the address in the segment where reading begins.
	 * @param length the number of bytes to retrieve from the segment.
	 * 
	 * @return  the requested bytes from the segment; otherwise null if the
	 *          address lies past the end of the segment.
	 */
    public byte[] get(final long addr, final long length) {
        byte[] data = null;
        // Offset into the segment; from here on, positions are relative to segBase.
        long calcAddr = addr - this.segBase;
        long calcLength = length;
        if (calcAddr < segLen) {
            // Clamps the read to the segment end. With segLen 16, offset 12 and length 10, only 4
            // bytes are returned.
            if (calcAddr + calcLength > segLen) calcLength = segLen - calcAddr;
            if (calcLength >= segLen) {
                data = new byte[(int) segLen];
            } else {
                data = new byte[(int) calcLength];
            }
            int pos = 0;
            byte[] seg = null;
            // Subtracts whole chunk lengths until the offset falls inside a chunk. With chunks of
            // 8 and 8, offset 12 lands at offset 4 of the second chunk.
            Iterator i = segData.iterator();
            while (i.hasNext()) {
                seg = (byte[]) i.next();
                if (calcAddr < seg.length) break;
                calcAddr = calcAddr - seg.length;
            }
            if (seg.length <= calcAddr + calcLength) {
                System.arraycopy(seg, (int) calcAddr, data, pos, (int) (seg.length - calcAddr));
            } else {
                System.arraycopy(seg, (int) calcAddr, data, pos, (int) calcLength);
            }
            // Goes zero or negative when the first chunk satisfied the whole request, which stops
            // the loop below.
            calcLength = calcLength - (seg.length - calcAddr);
            pos += seg.length - calcAddr;
            // Later chunks are copied from their start, and the last one only partially.
            while (0 < calcLength && i.hasNext()) {
                seg = (byte[]) i.next();
                if (seg.length <= calcLength) {
                    System.arraycopy(seg, 0, data, pos, seg.length);
                } else {
                    System.arraycopy(seg, 0, data, pos, (int) calcLength);
                }
                calcLength -= seg.length;
                pos += seg.length;
            }
        }
        return data;
    }

    /**
	 * Gets the starting base address of the segment.
	 * 
	 * @return  the segment base address.
	 */
    public long base() {
        return this.segBase;
    }

    /**
	 * Gets the ending address of the segment.
	 * 
	 * @return  the segment end address; otherwise, -1 if the segment is empty.
	 */
    public long end() {
        // The end is inclusive: base 0x100 with length 0x10 gives 0x10F.
        return (segLen > 0) ? ((this.segBase + segLen) - 1L) : -1L;
    }

    /**
	 * Gets the segment length.
	 * 
	 * @return  the number of bytes of data stored in the segment.
	 */
    public long length() {
        return this.segLen;
    }

    /**
	 * Determines if the segment has the specified address.
	 * 
	 * @param addr is the address to check for.
	 * 
	 * @return  true if the segment has <code>addr</code>; otherwise, false.
	 */
    public boolean has(final long addr) {
        return has(addr, 1L);
    }

    /**
	 * Determines if any of the addresses in the specified range are located
	 * within the segment.
	 * 
	 * @param addr is the starting address to check.
	 * @param length is the number of bytes to check beginning at
	 *            <code>addr</code>.
	 * 
	 * @return  true if any addresses in this range are contained within the
	 *          segment; otherwise, false.
	 */
    public boolean has(final long addr, final long length) {
        if (0L > length) throw new IllegalArgumentException("Length must be positive");
        // Half-open overlap test. Abutting ranges do not count, so with base 0x100 and length
        // 0x10, has(0x10F) is true and has(0x110) is false.
        return (this.segBase < (addr + length)) && (addr < (this.segBase + segLen));
    }

    /**
	 * Overlays data on top of the data already in the segment starting at
	 * <code>addr</code>. The existing segment data is replaced with the data
	 * provided using this method.
	 * 
	 * @param addr where the overlay data is to be inserted.
	 * @param data is the data to insert at the specified address.
	 */
    public void overlay(final long addr, final byte[] data) {
        if (0L > addr) {
            throw new IllegalArgumentException("Address cannot be negative");
        }
        // Four cases: data covers the whole segment, lies inside it, starts before it, or runs
        // past its end. Any other input throws.
        if ((addr <= this.segBase) && ((this.segBase + segLen) <= (addr + data.length))) {
            this.segData.clear();
            safeAppend(data);
            this.segBase = addr;
            this.segLen = data.length;
        } else if ((this.segBase <= addr) && ((addr + data.length) <= (this.segBase + segLen))) {
            // consolodate returns the live backing array, so the copy below writes into the
            // segment itself.
            byte[] dstData = consolodate();
            System.arraycopy(data, 0, dstData, (int) (addr - this.segBase), data.length);
        } else if (addr < this.segBase) {
            int size = (int) (this.segBase - addr);
            byte[] tmp = new byte[size];
            System.arraycopy(data, 0, tmp, 0, tmp.length);
            byte[] dstData = consolodate();
            System.arraycopy(data, tmp.length, dstData, 0, data.length - tmp.length);
            prepend(tmp);
        } else if ((this.segBase < addr) && ((this.segBase + segLen) < (addr + data.length)) && (addr < (this.segBase + segLen))) {
            int size = (int) ((this.segBase + segLen) - addr);
            byte[] tmp = new byte[data.length - size];
            System.arraycopy(data, size, tmp, 0, tmp.length);
            byte[] dstData = consolodate();
            System.arraycopy(data, 0, dstData, (int) (addr - this.segBase), size);
            append(tmp);
        } else {
            throw new IllegalArgumentException("Data doesn't overlay segment");
        }
    }

    /**
	 * Determines if the segment abuts and precedes the specified address.
	 * 
	 * @param addr is a base address to check.
	 * 
	 * @return  true if <code>addr</code> is the next base address for this
	 *          segment; otherwise, false.
	 */
    public boolean precedes(final long addr) {
        if (0L > addr) throw new IllegalArgumentException("Address cannot be negative");
        // True only when addr is one past the last byte.
        return (this.segBase + segLen) == addr;
    }

    /**
	 * Prepends <code>data</code> onto the front of the segment data.
	 * 
	 * @param data is prepended to the segment.
	 */
    public void prepend(final byte[] data) {
        segLen += data.length;
        // The caller must supply data that ends exactly at the current base; the base moves down
        // by its length.
        this.segBase -= data.length;
        safePrepend(data);
    }

    /**
	 * Determines if this segment abuts and succeeds the specified address.
	 * 
	 * @param addr is the base address to check.
	 * @param length is the lengths of the data at <code>addr</code>.
	 * 
	 * @return  true if <code>addr</code> is the previous base address for this
	 *          segment; otherwise, false.
	 */
    public boolean succeeds(final long addr, final long length) {
        if ((0L > addr) || (0L > length)) {
            throw new IllegalArgumentException("Address and Length must be positive");
        }
        // True only when the range ends exactly at the base.
        return (addr + length) == this.segBase;
    }

    /**
	 * Consolodates the segment so that it is put into a single byte array.
	 * 
	 * @return a single byte array containing all the data in the segment.
	 */
    private byte[] consolodate() {
        byte[] data = null;
        // Afterwards the list always holds exactly one chunk. An empty list is replaced by one
        // zero-length array.
        if (1 != segData.size()) {
            data = new byte[(int) segLen];
            int pos = 0;
            Iterator i = segData.iterator();
            while (i.hasNext()) {
                byte[] next = (byte[]) i.next();
                System.arraycopy(next, 0, data, pos, next.length);
                pos += next.length;
            }
            segData.clear();
            segData.add(data);
        } else {
            data = (byte[]) segData.get(0);
        }
        return data;
    }

    /**
	 * Safely adds data to the end of the segment.
	 * 
	 * @param data is the data to append to the segment.
	 */
    private void safeAppend(final byte[] data) {
        // Copying keeps the segment from sharing the caller's array.
        byte[] safeCopy = new byte[data.length];
        System.arraycopy(data, 0, safeCopy, 0, data.length);
        this.segData.add(safeCopy);
    }

    /**
	 * Safely adds data to the front of the segment.
	 * 
	 * @param data is the data to prepend to the segment.
	 */
    private void safePrepend(final byte[] data) {
        byte[] safeCopy = new byte[data.length];
        System.arraycopy(data, 0, safeCopy, 0, data.length);
        this.segData.add(0, safeCopy);
    }
}
