package com.torrazo.memory;

import com.torrazo.flashDevice.ByteArray;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * The SegmentedMemory class implements the <code>Memory</code> interface and
 * represents segmented memory. The memory structure is represented by a
 * <code>Map</code> where <code>Segments</code> are located by a base address
 * <code>Key</code>.
 * 
 */
public class SegmentedMemory implements Memory {

    /**
     * Keys are Long offsets from memBase, recorded when a segment is created. The TreeMap yields
     * them in ascending address order. A segment whose base moves down is stored again under its
     * new base.
     */
    protected Map segmentMap = new TreeMap();

    protected long memBase;

    /**
     * memEnd is inclusive, as fill and inAddressSpace treat it.
     */
    protected long memEnd;

    /**
	 * Constructs a SegmentedMemory object from the values provided.
	 * 
	 * @param base is the base (starting) address of the memory.
	 * @param end is the end (ending) address of the memory.
	 */
    public SegmentedMemory(final long base, final long end) {
        super();
        if ((0L > base) || (0L > end)) {
            throw new IllegalArgumentException("Memory range must be positive");
        }
        // end is inclusive, so base == end is a memory of one address.
        if (base > end) {
            throw new IllegalArgumentException("Memory size must be positive");
        }
        this.memBase = base;
        this.memEnd = end;
    }

    /*
	 * (non-Javadoc)
	 * @see com.torrazo.memory.Memory#add(long, byte[])
	 */
    public byte[] add(long addr, final byte[] data) {
        if (0 > addr) {
            throw new IllegalArgumentException("Data base address must be positive");
        }
        if (null == data) {
            throw new IllegalArgumentException("Cannot add an empty data array");
        }
        // A non-null return hands the data back unstored. Every byte must fall in [memBase,
        // memEnd]. With base 0 and end 0xFF, 16 bytes at 0xF8 intersect only 8 and are rejected.
        if (data.length != (int) intersection(addr, data.length)) return data;
        // From here on the address is an offset from memBase, matching the segment bases and keys.
        addr -= memBase;
        // Only a segment that overlaps the range is found. Data that merely abuts a segment gets
        // its own map entry, and reads join such neighbours later.
        final Segment dstSegment = findSegment(addr, data.length);
        if (null != dstSegment) {
            // Data from below moves the segment's base, so its old key goes before the add, and
            // absorbOverlaps stores it under the new one.
            if (dstSegment.base() > addr) segmentMap.remove(new Long(dstSegment.base()));
            dstSegment.add(addr, data);
            absorbOverlaps(dstSegment);
        } else {
            final Segment segment = new Segment(addr, data);
            segmentMap.put(new Long(addr), segment);
        }
        return null;
    }

    /*
	 * (non-Javadoc)
	 * @see com.torrazo.memory.Memory#base()
	 */
    public long base() {
        return memBase;
    }

    /*
	 * (non-Javadoc)
	 * @see com.torrazo.memory.Memory#clear()
	 */
    public void clear() {
        segmentMap.clear();
    }

    /*
	 * (non-Javadoc)
	 * @see com.torrazo.memory.Memory#copy(com.torrazo.memory.Memory)
	 */
    public boolean copy(final Memory src) {
        if (null != src) {
            Iterator srcIter = src.iterator();
            while (srcIter.hasNext()) {
                Object key = srcIter.next();
                // getAddr returns an absolute address, so add re-offsets it by this memory's base.
                // Rejected data is ignored, and the result is still true.
                add(src.getAddr(key), src.get(key));
            }
            return true;
        }
        return false;
    }

    /*
	 * (non-Javadoc)
	 * @see com.torrazo.memory.Memory#end()
	 */
    public long end() {
        return memEnd;
    }

    /*
	 * (non-Javadoc)
	 * @see com.torrazo.memory.Memory#fill(byte[])
	 */
    public boolean fill(final byte[] data) {
        // The whole inclusive range: base 0 and end 0xFF give 0x100 bytes.
        return fill(memBase, (memEnd - memBase) + 1, data);
    }

    /*
	 * (non-Javadoc)
	 * @see com.torrazo.memory.Memory#fill(long, long, byte[])
	 */
    public boolean fill(final long base, final long length, final byte[] data) {
        if ((0L > base) || (0L > length)) {
            throw new IllegalArgumentException("Address and Length must be positive");
        }
        // Refuses to fill if any byte of the range is already stored.
        if (has(base, length)) return false;
        final byte[] fillData = new byte[(int) length];
        // The pattern is phased to the absolute address, so address k gets data[k % data.length].
        // With a 4-byte pattern and base 6, filling starts at index 2. An empty pattern throws
        // ArithmeticException here.
        int pos = (int) (base % data.length);
        for (int i = 0; i < length; ++i) {
            fillData[i] = data[pos];
            if (pos == (data.length - 1)) {
                pos = 0;
            } else {
                ++pos;
            }
        }
        if (null != add(base, fillData)) {
            return false;
        }
        return true;
    }

    /*
	 * (non-Javadoc)
	 * @see com.torrazo.memory.Memory#get(long)
	 */
    public byte[] get(final long addr) {
        if (0L > addr) {
            throw new IllegalArgumentException("Address must be positive");
        }
        // total() is only an upper bound; the read still stops at the first gap.
        return get(addr, total());
    }

    /*
	 * (non-Javadoc)
	 * @see com.torrazo.memory.Memory#get(java.lang.Object)
	 */
    public byte[] get(final Object key) {
        byte[] data = null;
        // The key is the offset key from iterator(), not an absolute address.
        final Segment segment = (Segment) segmentMap.get((Long) key);
        if (null != segment) {
            data = segment.get();
        }
        return data;
    }

    /*
	 * (non-Javadoc)
	 * @see com.torrazo.memory.Memory#get(long, long)
	 */
    public byte[] get(final long addr, final long length) {
        if ((0L > addr) || (0L > length)) {
            throw new IllegalArgumentException("Address and Length must be positive");
        }
        // The result is a single byte array, so the length must fit in an int.
        if (length > Integer.MAX_VALUE) {
            throw new IllegalArgumentException("Lengths greater than: " + Integer.MAX_VALUE + " are unsupported");
        }
        long nextAddr = 0L;
        long dataLength = length;
        boolean found = false;
        final ByteArray data = new ByteArray();
        if (!segmentMap.isEmpty()) {
            Segment segment = null;
            final Iterator i = segmentMap.keySet().iterator();
            // Scans in ascending order for the first segment that contains the start offset.
            nextAddr = addr - memBase;
            while (i.hasNext()) {
                final Object key = i.next();
                segment = (Segment) segmentMap.get(key);
                if (segment.has(nextAddr)) {
                    found = true;
                    break;
                }
            }
            if (found) {
                // Segment.get clamps to that segment's end, so the remaining length is tracked
                // separately.
                byte[] segData = segment.get(nextAddr, dataLength);
                data.append(segData);
                nextAddr += segData.length;
                dataLength -= segData.length;
                while ((0 < dataLength) && i.hasNext()) {
                    segment = (Segment) segmentMap.get(i.next());
                    // Only contiguous segments are joined. The next base must equal the previous
                    // end + 1; any gap ends the read.
                    if (segment.base() != nextAddr) break;
                    segData = segment.get(dataLength);
                    data.append(segData);
                    nextAddr += segData.length;
                    dataLength -= segData.length;
                }
            }
        }
        // Returns null, never an empty array, when nothing was read.
        return (0 < data.length()) ? data.getBytes() : null;
    }

    /*
	 * (non-Javadoc)
	 * @see com.torrazo.memory.Memory#get(java.lang.Object, long)
	 */
    public byte[] get(final Object key, final long length) {
        if (0L > length) {
            throw new IllegalArgumentException("Length must be positive");
        }
        if (length > Integer.MAX_VALUE) {
            throw new IllegalArgumentException("Lengths greater than: " + Integer.MAX_VALUE + " are unsupported");
        }
        long nextAddr = 0L;
        long dataLength = length;
        boolean found = false;
        final ByteArray data = new ByteArray((int) length);
        if (!segmentMap.isEmpty()) {
            Segment segment = null;
            final Iterator i = segmentMap.keySet().iterator();
            while (i.hasNext()) {
                // An absent key leaves found false, and the method returns null.
                if (key.equals(i.next())) {
                    found = true;
                    segment = (Segment) segmentMap.get(key);
                    break;
                }
            }
            if (found) {
                nextAddr = segment.base();
                byte[] segData = segment.get(dataLength);
                data.append(segData);
                nextAddr += segData.length;
                dataLength -= segData.length;
                while ((0 < dataLength) && i.hasNext()) {
                    segment = (Segment) segmentMap.get(i.next());
                    if (segment.base() != nextAddr) break;
                    segData = segment.get(dataLength);
                    data.append(segData);
                    nextAddr += segData.length;
                    dataLength -= segData.length;
                }
            }
        }
        return (0 < data.length()) ? data.getBytes() : null;
    }

    /*
	 * (non-Javadoc)
	 * @see com.torrazo.memory.Memory#getAddr(java.lang.Object)
	 */
    public long getAddr(final Object key) {
        final Long lKey = (Long) key;
        final Segment segment = (Segment) segmentMap.get(lKey);
        // Throws once the segment's base no longer matches its key. The returned address is
        // absolute.
        if ((null != segment) && (segment.base() == lKey.longValue())) {
            return segment.base() + memBase;
        } else {
            throw new RuntimeException("Segment Key doesn't match Segment address");
        }
    }

    /*
	 * (non-Javadoc)
	 * @see com.torrazo.memory.Memory#getLen(java.lang.Object)
	 */
    public long getLen(final Object key) {
        final Long lKey = (Long) key;
        final Segment segment = (Segment) segmentMap.get(lKey);
        if ((null != segment) && (segment.base() == lKey.longValue())) {
            return segment.length();
        } else {
            throw new RuntimeException("Segment Key doesn't match Segment address");
        }
    }

    /*
	 * (non-Javadoc)
	 * @see com.torrazo.memory.Memory#has(long)
	 */
    public boolean has(final long addr) {
        if (0L > addr) {
            throw new IllegalArgumentException("Address must be positive");
        }
        Object key = null;
        Segment segment = null;
        if (!segmentMap.isEmpty()) {
            final long findAddr = addr - memBase;
            for (final Iterator i = segmentMap.keySet().iterator(); i.hasNext(); ) {
                key = i.next();
                segment = (Segment) segmentMap.get(key);
                if (segment.has(findAddr)) return true;
            }
        }
        return false;
    }

    /*
	 * (non-Javadoc)
	 * @see com.torrazo.memory.Memory#has(long, long)
	 */
    public boolean has(final long addr, final long length) {
        if ((0L > addr) || (0L > length)) {
            throw new IllegalArgumentException("Address and Length must be positive");
        }
        Object key = null;
        Segment segment = null;
        if (!segmentMap.isEmpty()) {
            final long findAddr = addr - memBase;
            for (final Iterator i = segmentMap.keySet().iterator(); i.hasNext(); ) {
                key = i.next();
                segment = (Segment) segmentMap.get(key);
                if (segment.has(findAddr, length)) return true;
            }
        }
        return false;
    }

    /*
	 * (non-Javadoc)
	 * @see
	 * com.torrazo.memory.Memory#howManyBytesSpecifiedInRegion(long,
	 * long)
	 */
    public int howManyBytesSpecifiedInRegion(final long addr, final long length) {
        // Tests one address at a time, so the cost is length times the number of segments.
        int size = 0;
        for (int i = 0; i < length; ++i) {
            if (has(addr + i)) ++size;
        }
        return size;
    }

    /*
	 * (non-Javadoc)
	 * @see com.torrazo.memory.Memory#inAddressSpace(long, long)
	 */
    public boolean inAddressSpace(final long addr, final long length) {
        if ((0L > addr) || (0L > length)) {
            throw new IllegalArgumentException("Address and Length must be positive");
        }
        // The end is inclusive: with memory 0 to 0xFF, (0xF0, 0x10) fits and (0xF0, 0x11) does
        // not.
        final long endAddr = (addr + length) - 1;
        return ((addr >= memBase) && (addr <= memEnd)) && ((endAddr >= memBase) && (endAddr <= memEnd));
    }

    /*
	 * (non-Javadoc)
	 * @see com.torrazo.memory.Memory#intersection(long, long)
	 */
    public long intersection(final long addr, final long length) {
        long intersect = 0;
        if ((0L > addr) || (0L > length)) {
            throw new IllegalArgumentException("Address and Length must be positive");
        }
        // Example: memory 0x100 to 0x1FF, addr 0xF0, length 0x20. rangeEnd is 0x10F and the result
        // is 0x20 - 0x10 = 0x10.
        final long rangeEnd = (addr + length) - 1;
        if ((addr <= memEnd) && (rangeEnd >= memBase)) {
            intersect = length;
            if (memBase > addr) {
                intersect = intersect - (memBase - addr);
            }
            if (rangeEnd > memEnd) {
                intersect = intersect - (rangeEnd - memEnd);
            }
        }
        return intersect;
    }

    /*
	 * (non-Javadoc)
	 * @see com.torrazo.memory.Memory#isEmpty()
	 */
    public boolean isEmpty() {
        return segmentMap.isEmpty();
    }

    /*
	 * (non-Javadoc)
	 * @see com.torrazo.memory.Memory#iterator()
	 */
    public Iterator iterator() {
        // Yields Long offset keys in ascending order, for use with get(Object), getAddr and
        // getLen.
        return segmentMap.keySet().iterator();
    }

    /*
	 * (non-Javadoc)
	 * @see com.torrazo.memory.Memory#remove(long)
	 */
    public boolean remove(final long addr) {
        if (0L > addr) {
            throw new IllegalArgumentException("Address must be positive");
        }
        // Only a segment keyed at exactly this offset is removed; an address inside a segment does
        // not match.
        return remove(new Long(addr - memBase));
    }

    /*
	 * (non-Javadoc)
	 * @see com.torrazo.memory.Memory#remove(java.lang.Object)
	 */
    public boolean remove(final Object key) {
        boolean removed = false;
        final Segment segment = (Segment) segmentMap.get(key);
        if (null != segment) {
            // The Segment is emptied before it leaves the map, so any other holder of it sees no
            // data.
            segment.clear();
            segmentMap.remove(key);
            removed = true;
        }
        return removed;
    }

    /*
	 * (non-Javadoc)
	 * @see com.torrazo.memory.Memory#remove(long, long)
	 */
    public boolean remove(final long addr, final long length) {
        if ((0L > addr) || (0L > length)) {
            throw new IllegalArgumentException("Address and Length must be positive");
        }
        return false;
    }

    /*
	 * (non-Javadoc)
	 * @see com.torrazo.memory.Memory#remove(java.lang.Object, long)
	 */
    public boolean remove(final Object key, final long length) {
        final Long addr = (Long) key;
        if (0L > length) {
            throw new IllegalArgumentException("Length must be positive");
        }
        return false;
    }

    /*
	 * (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
    public String toString() {
        final StringBuffer label = new StringBuffer("base:0x");
        label.append(Long.toHexString(memBase));
        label.append(" end:0x");
        label.append(Long.toHexString(memEnd));
        if (!isEmpty()) {
            label.append(" total:0x");
            label.append(Long.toHexString(total()));
        }
        return label.toString();
    }

    /*
	 * (non-Javadoc)
	 * @see com.torrazo.memory.Memory#total()
	 */
    public long total() {
        // Counts stored bytes only, not the size of the address range.
        long total = 0;
        for (final Iterator i = iterator(); i.hasNext(); ) {
            final Object key = i.next();
            total += ((Segment) segmentMap.get(key)).length();
        }
        return total;
    }

    /**
	 * Gets the number of segments that make up the memory.
	 * 
	 * @return  a count of the number of segments in the memory.
	 */
    public int getNumSegments() {
        int numSegments = 0;
        for (final Iterator i = iterator(); i.hasNext(); ++numSegments) {
            i.next();
        }
        return numSegments;
    }

    /**
	 * Sets the base (starting) address of the memory.
	 * 
	 * @param base is the base address for the memory.
	 * 
	 * @return  true if the memory base address was successfully changed;
	 *          otherwise, false.
	 */
    protected boolean setBase(final long base) {
        if ((0L > base) || (memEnd < base)) {
            throw new IllegalArgumentException("Invalid base address");
        }
        // Raising the base is refused while data is stored below the new base. Segments are
        // offsets from memBase, so each is stored again under its offset from the new base.
        if ((base > memBase) && has(memBase, base - memBase)) return false;
        final Object[] segments = segmentMap.values().toArray();
        segmentMap.clear();
        for (int i = 0; i < segments.length; ++i) {
            final Segment segment = (Segment) segments[i];
            final long offset = (segment.base() + memBase) - base;
            segmentMap.put(new Long(offset), new Segment(offset, segment.get()));
        }
        memBase = base;
        return true;
    }

    /**
	 * Sets the endinging address for the memory.
	 * 
	 * @param end is the end address for the memory.
	 * 
	 * @return  true if the memory ending address was successfully changed;
	 *          otherwise, false.
	 */
    protected boolean setEnd(final long end) {
        if ((0L > end) || (memBase > end)) {
            throw new IllegalArgumentException("Invalid ending address");
        }
        // Lowering the end is refused while has() reports stored data in end + 1 .. memEnd.
        if ((end < memEnd) && has(end + 1, memEnd - end)) return false;
        memEnd = end;
        return true;
    }

    /**
	 * Folds into a segment the later segments that it now overlaps: the segment's own bytes stay,
	 * and the bytes of the others past its end are appended.
	 * 
	 * @param segment is the segment that data was just added to; it is stored under its base.
	 */
    protected void absorbOverlaps(final Segment segment) {
        segmentMap.remove(new Long(segment.base()));
        for (Segment next; null != (next = findSegment(segment.base(), segment.length())); ) {
            segmentMap.remove(new Long(next.base()));
            if (next.end() > segment.end()) {
                segment.append(next.get(segment.end() + 1, next.end() - segment.end()));
            }
        }
        segmentMap.put(new Long(segment.base()), segment);
    }

    /**
	 * Finds the MemorySegment at the specified address.
	 * 
	 * @param addr to search for a <code>MemorySegment</code> at.
	 * @param length is length of the segment to find.
	 * 
	 * @return  the segment at the requested address; otherwise, null.
	 */
    private Segment findSegment(final long addr, final long length) {
        Object key = null;
        Segment segment = null;
        if (!segmentMap.isEmpty()) {
            for (final Iterator i = segmentMap.keySet().iterator(); i.hasNext(); ) {
                key = i.next();
                segment = (Segment) segmentMap.get(key);
                // Returns the first overlapping segment in ascending order; add folds in the others
                // through absorbOverlaps.
                if (segment.has(addr, length)) return segment;
            }
        }
        return null;
    }
}
