package com.torrazo.memory;

import java.util.Iterator;

/**
 * Memory whose add extends a touching or overlapping segment instead of always creating a new one.
 */
public class ConcatinatingMemory extends SegmentedMemory
{

    public ConcatinatingMemory(long memLo, long memHi)
    {
        super(memLo, memHi);
    }
    
    /**
     * Adds data to this Memory object.
     *
     * @param databaseAddress address at which the data will be added
     * @param inputData array of byte data
     *
     * @return remainder (if any) when data is truncated to the memory bounds
     */
    public byte[] add(long databaseAddress, byte[] inputData)
    {
        if( databaseAddress < 0 )
        {
            throw new IllegalArgumentException("Data base address must be positive");
        }
            
        if( null == inputData )
        {
            throw new IllegalArgumentException("Cannot add an empty data array");
        }

        int datalen = inputData.length;

        
        // ix is the number of input bytes lying inside the memory bounds. When it is 0 nothing is
        // stored and the whole input data is returned.
        int ix = (int)this.intersection(databaseAddress, datalen);
        byte [] remaining = (0 < ix) ? null : inputData; 
        
        if( 0 < ix )
        {
            long begAddr = databaseAddress;
            long endAddr = databaseAddress + datalen - 1;
            
            int begOffset = 0;
            byte[] intersection = null; 

            {
                int remainingLen = 0;
                int remainingOffset = 0;
                
                if ( ix < datalen )  // check for data overlap
                {
                    if (begAddr < memBase) // Truncate at low end?
                    {
                        // begOffset counts the input bytes below memBase. With memBase 0x100 and
                        // an address of 0xF0, the first 16 bytes are skipped.
                        begOffset = (int) (memBase - begAddr);
                        begAddr = memBase;
                        // save the truncated low part as remaining
                        remainingLen = begOffset;
                        remainingOffset = 0;
                    }
                    
                    if (memEnd < endAddr)// Truncate at high end?
                    {
                        // Only one remainder array can be returned, so when both ends are cut off,
                        // neither cut-off part is kept.
                        if (0 != remainingLen)
                        {
                            // Truncated at both ends, keep no remainder
                            remainingLen = 0;
                        } 
                        else 
                        {
                            // Save the truncated high part as remaining
                            remainingOffset = ix; 
                            // In this branch begOffset is 0, so the high remainder starts right
                            // after the ix kept bytes. With datalen 10 and ix 6, the last 4 bytes
                            // are returned.
                            remainingLen = datalen - ix;
                        }
                    }
                    
                    // Extract intersection of input data and 
                    // accepted boundaries from inputData in
                    intersection = new byte[ ix];                         
                    // The copy starts at begOffset so the truncated low bytes are left out.
                    System.arraycopy(inputData, begOffset, intersection, 0, ix);

                    // Save input data outside intersection as remaining
                    if (0 != remainingLen) 
                    {
                        remaining = new byte[remainingLen];
                        System.arraycopy(inputData, remainingOffset, remaining, 0, remainingLen);
                    }
                    
                }
                else // ix == datalen
                {
                    // All data lies inside the memory bounds
                    intersection = inputData;
                }
            }

            // Add the data to a touching segment, or create a new one

            Segment seg = null;
            // Segment keys and bases are offsets from memBase, not absolute addresses.
            long segAddress = begAddr - memBase;
            seg = findSegment(segAddress, ix);
            if( null != seg )
            {
                // We found a segment that touches the
                // boundaries of the new data.  We need
                // to add the data to it because it is 
                // likely easier than trying to merge

                if( seg.base() > segAddress )
                {
                    // segment moves to a lower base, so re-key it
                    if( seg != segmentMap.remove(new Long(seg.base())) )
                    {
                        // The entry stored under the segment's base must be this segment; a
                        // mismatch means the map and the segment disagree.
                        throw new RuntimeException("Concatinating memory mapping error");
                    }
                        
                    // The map is keyed by base. The segment is removed under its old key before
                    // its base drops, then stored again under segAddress.
                    seg.add(segAddress, intersection);
                    
                    segmentMap.put(new Long(segAddress), seg);
                }
                else
                {
                    seg.add(segAddress, intersection);
                }
                absorbOverlaps(seg);
            }
            else // no segment found, create a new one
            {
                seg = new Segment(segAddress, intersection);
                
                segmentMap.put(new Long(segAddress), seg);
            }
        }
            
        return remaining;
    }
    
    //
    // private helpers
    //
    
    // find a segment that overlaps, precedes or succeeds the input
    private Segment findSegment(long base, long len)
    {
	// Returns the first segment, in the map's iteration order, for which has, precedes or succeeds
	// is true. Returns null for an empty map or when nothing matches.
	Segment seg = null;     
	if( !segmentMap.isEmpty() )
        {    
            for( Iterator iter = segmentMap.keySet().iterator(); iter.hasNext(); )
            {    
                Object k = iter.next();
                seg = (Segment)segmentMap.get(k);
                if( seg.has(base, len) )
                {
                    return seg;
                }
                else if( seg.precedes(base) )
                {
                    return(seg);
                }
                else if( seg.succeeds(base, len) )
                {
                    return(seg);    // we found one that the input belongs in front of
                }
            }
        }

        return(null);    // we passed every page
    }
}
