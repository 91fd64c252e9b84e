package com.torrazo.memory;

import java.io.File;
import java.util.Iterator;

/**
 * Wrapper around an SrecordMemory. Until read or the three-argument constructor sets it, and after
 * clear, most accessors return null, -1, 0 or false, and isEmpty returns true.
 */
public class FlashDataMemory
{
    private SrecordMemory myMemory = null;
    // Flash header maximum length characters
    public static final int MAX_SREC_HEADER_LENGTH = 30;
    // Name for this flash memory object
    private String flashName = null;

    //Constructors

    //Explicitly set Max Flash area, this will be adjusted by actual input
    //files at a later time.
    public FlashDataMemory(long base, long end, String pfname)
    {
        myMemory = new SrecordMemory(base, end, pfname);
        flashName = pfname;
    }

    //Creates an empty flash memory; data is loaded later by read
    public FlashDataMemory(String pfname)
    {
        flashName = pfname;
    }

    public byte[] add(long databaseAddress, byte[] inputData) {
        if( null != myMemory )
        {
            return myMemory.add(databaseAddress, inputData);
        }
        return null;
    }
    
    public long base() {
        if( null != myMemory )
        {
            return myMemory.base();
        }
        return -1;
    }
    
    /**
     * Discards the underlying memory object.
     */
    public void clear() {
        myMemory = null;
    }
    
    public boolean copy(Memory rhs) {
        if( null != myMemory )
        {
            myMemory.copy(rhs);
            return true;
        }
        return false;
    }
    
    public long end() {
        if( null != myMemory )
        {
            return myMemory.end();
        }
        return -1;
    }
    
    public byte[] get(long databaseAddress) {
        if( null != myMemory )
        {
            return myMemory.get(databaseAddress);
        }
        return null;
    }
    
    public byte[] get(Object key) {
        if( null != myMemory )
        {
            return myMemory.get(key);
        }
        return null;
    }
    
    public long getAddr(Object key) {
        if( null != myMemory )
        {
            return myMemory.getAddr(key);
        }
        return -1;
    }
    
    /**
     * Find highest last loaded address in the FlashDataMemory object
     * @return long value with address highest address
    */
    public long getLastDataAddr() {
        // maxEntry is one past the highest data byte. A segment at 0x100 of length 0x10 gives
        // 0x10F. Empty memory gives -1. myMemory must be set.
        long lastEntry = 0, thisEntry = 0, maxEntry = 0;
    
        for(Iterator i = myMemory.iterator(); i.hasNext();)
        {
                Object a = i.next();
                lastEntry = myMemory.getAddr(a);
                thisEntry = myMemory.get(a).length;
                if(lastEntry + thisEntry > maxEntry)
                {
                        maxEntry = lastEntry + thisEntry;
                }
        }
        return maxEntry-1;
    }
    
    public String getName() {
        if( null != myMemory )
        {
            return myMemory.getName();
        }
        return null;
    }

    public boolean has(long databaseAddress) {
        if( null != myMemory )
        {
            return myMemory.has(databaseAddress);
        }
        return false;
    }
    
    public long intersection(long databaseAddress, long length)
    {
        if( null != myMemory )
        {
            return myMemory.intersection(databaseAddress, length);
        }
        return 0;
    }
    
    public boolean isEmpty() {
        if( null != myMemory )
        {
            return myMemory.isEmpty();
        }
        return true;
    }

    public Iterator iterator() {
        if( null != myMemory )
        {
            return myMemory.iterator();
        }
        return null;
    }

    //read a new input file into an undefined flash memory
    public SrecordMemory read(String inputFileNm) throws RWMemoryException
    {
        if( null == myMemory )
        {
            // Reading is allowed only into a fresh memory spanning 0..0x7FFFFFFF, so a second read
            // on the same object throws.
            myMemory = new SrecordMemory(0, 0x7FFFFFFF, flashName);
        }
        else
        {
            throw new RWMemoryException("Can't read into pre-defined flash memory");
        }


        // The second argument is 0, so the data is read with a default address of 0.
        myMemory.read(inputFileNm, 0);
        return myMemory;
    }
    
    public String toString()
    {
        return "FLASH: " + myMemory;
    }
    
    public boolean write(String outputFileNm)
    {
        // The S-record header is taken from the output file's name.
        forceHeader(outputFileNm);
        return myMemory.write(outputFileNm);
    }
    
    public boolean write(String outputFileNm, String flashHeaderNm)
    {
        forceHeader(flashHeaderNm);
        return myMemory.write(outputFileNm);
    }

    public void setBase(long base)
    {
        // The field is set directly, so myMemory must already exist.
        myMemory.memBase = base;
    }
    
    public void setEnd(long end)
    {
        myMemory.memEnd = end;
    }

    // Adjust flash defaults to honor user inputs
    public void adjustFlashBounds(long flashBase,
            long flashLimit, String afterInputFileNam)
            throws RWMemoryException
    {
        long newBase = flashBase;
        long newEnd;
        long spaceUsed;
        long spaceAvailable;

        //If an --after input file exists, coerce the flash base
        //address to be after the highest data address
        if (afterInputFileNam != null)
        {
                // Temporary memory used only to find where the --after file's data ends.
                FlashDataMemory afterFlash = new FlashDataMemory("--after=< file> data");
                afterFlash.read(afterInputFileNam);
                // newBase is one past that file's last data address, so an --after file ending at
                // 0x7FF gives 0x800.
                newBase = afterFlash.getLastDataAddr() + 1;
        }

        //Check that the data fits after the new base
        spaceUsed = this.getLastDataAddr() - flashBase;
        // Both sides are relative to flashBase. With flashBase 0, flashLimit 0x1000, newBase 0x800
        // and last data at 0x3FF, 0x800 + 0x3FF = 0xBFF fits.
        spaceAvailable = flashLimit - flashBase;
        if ((newBase - flashBase) + spaceUsed > spaceAvailable)
        {
                throw new RWMemoryException(
                        "Flash memory-space too small to place " +
                        "new data after existing input file.");
        }
        // newEnd is absolute, as memEnd is.
        newEnd = flashLimit;

        //Now set the memBase and memEnd values to their
        //new, truncated values
        setBase(newBase);
        setEnd(newEnd);
    }


    /**
     * Strips directories and keeps at most MAX_SREC_HEADER_LENGTH characters. "out/a.srec" gives
     * "a.srec".
     */
    private void forceHeader(String outputFileNm)
    {
        // Use shortname of file 
        String myHeaderNm = new File(outputFileNm).getName();
        // for SREC, limit to maximum header length
        if(myHeaderNm.length() > MAX_SREC_HEADER_LENGTH)
        {
            myHeaderNm = myHeaderNm.substring(0, MAX_SREC_HEADER_LENGTH);
        }
        myMemory.setHeader(myHeaderNm);
    }

    public long estimateSize()
    {
        return myMemory.total();
    }
    
    /**
     * Package-private, and returns a byte count rather than a boolean.
     */
    long has(long start, long length)
    {
        return myMemory.howManyBytesSpecifiedInRegion(start, length);
    }
}
