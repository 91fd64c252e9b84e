package com.torrazo.memory;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Iterator;

/**
 * File-backed memory holding raw bytes. A binary file has no header and no start address, so
 * getHeader returns null, hasStart returns false, and the matching setters do nothing.
 */
public class BinaryMemory extends ConcatinatingMemory implements RWMemory
{
    private String binaryName = null;


    public BinaryMemory(long memLo, long memHi, String name)
    {
        super(memLo, memHi);
        binaryName = name;
    }
    
    public String getHeader()
    {
        return null;
    }
        
    public String getName()
    {
        return binaryName;
    }
    
    public long getStart()
    {
        return 0;
    }
    
    public boolean hasStart()
    {
        return false;
    }

    /**
     * Fills a BinaryMemory object with input data. File is read in
     * binary mode with no byte reversals.  New data is added to any preexisting data.
     *
     * @param inputName binary file name
     * @return reference to object
     */
    public RWMemory read(String inputName)
        throws RWMemoryException
    {
        return read(inputName, 0);
    }

    /**
     * Fills a BinaryMemory object with input data. File is read in
     * binary mode with no byte reversals.  New data is added to any preexisting data
     * at the byte offset location indicated.
     *
     * @param inputName binary file name
     * @param offset int indicating offset into the file data to begin
     *                  reading from file.  Offset must be smaller than
     *                  file length.
     * @return reference to BinaryMemory object
     */
    public RWMemory read(String inputName, long offset) throws RWMemoryException
    {
        long readLen;
        
        // A zero offset is allowed; only negative offsets are rejected.
        if(0 > offset) {
            throw new IllegalArgumentException(
            "Offset must be positive");
        }
        
        File inputFile = new File(inputName);
        // File.length() returns 0 both for a missing file and for an empty one, so both are
        // reported as "not found".
        long bytesInFile = inputFile.length();
        if(0 == bytesInFile) {
            throw new RWMemoryException(
            "File: " + inputName + " not found, exiting");
        }
        
        if(offset > bytesInFile) {
            throw new IllegalArgumentException(
            "Offset exceeds length of file: " + inputName);
        }
        
        readLen = bytesInFile - offset;
        
        // offset plus readLen is the whole file length, so the file must fit in memEnd - memBase +
        // 1 bytes. With base 0 and end 0xFFFF, the limit is 65536 bytes.
        if( ((memEnd - memBase + 1) < (readLen + offset)) ) {
            throw new RWMemoryException(
            "File: " + inputName + " too large, exiting");
        }
        
        // buffer for use with readFully
        byte[] inputData = new byte[(int)readLen];
        
        // try binary mode...
        DataInputStream inputStream;
        try {
            inputStream =
                new DataInputStream(
                new FileInputStream(inputFile) );
        } catch(FileNotFoundException e1) {
            throw new RWMemoryException(
            "File: " + inputName + " not found, exiting" );
        }
        
        // read input data
        try {
            inputStream.skipNBytes(offset);                   // skip to the offset
            inputStream.readFully(inputData, 0, (int)readLen);     // fill buffer
            inputStream.close();
        } catch(IOException e1) {
            throw new RWMemoryException(
            "Error reading file:" +
                inputName + ", exiting");
        }

        // add data to this memory and return reference to it.
        if( null == this.add(memBase + offset, inputData) )
            ;
        else
            throw new RWMemoryException(
            "Error adding data to Binary memory, exiting");

        return this;
    }

    public void setHeader(String Name)
    {
    }
    
    protected void setName(String name)
    {
        binaryName = name;
    }
    
    public void setStart(long start)
    {
    }
    
    public String toString()
    {
        return binaryName + ": " + super.toString();
    }

    /**
     * Writes a BinaryMemory object to a file. File is written in
     * binary mode with no byte reversals.
     *
     * @param outputName binary file name
     * @return true if successful, false otherwise
     */
    public boolean write(String outputName)
    {
        // Open output file.
        File outputFile = new File(outputName);
        
        // try binary mode...
        DataOutputStream outputStream;
        // Returns false rather than throwing if the file cannot be opened.
        try {
            outputStream =
                new DataOutputStream(
                    new FileOutputStream(outputFile) );
        } catch(FileNotFoundException e1) {
            // return quietly if file not found
            return false;
        }

        // write output data
        try {

            // lim is the next address the output file expects. Starting it at memBase means the
            // file image begins at memBase. Segments must come in ascending address order.
            long lim = memBase;
            for(Iterator iter = this.iterator(); iter.hasNext();)
            {
                Object k = iter.next();
                long a = this.getAddr(k);
                byte v[] = this.get(k);
                
                // fill gaps between segments with 0xff
                if( lim < a )
                {
                    // A gap of a - lim bytes is filled with 0xFF. A segment 4 bytes past the
                    // previous end writes FF FF FF FF first.
                    byte b[] = new byte[(int)(a - lim)];
                    Arrays.fill(b, (byte)0xff);
                    outputStream.write(b);
                }
                else if( lim > a )
                {
                    // A segment starting below lim overlaps the previous one, and the write stops
                    // with an unchecked exception.
                    throw new RuntimeException(
                        "Yikes!! Overlapping segments in memory, Stop!");
                }
                // lim moves to one past this segment's last byte.
                lim = a + v.length;

                outputStream.write(v);  // write buffer to file
            }
            
            outputStream.close();
            
        } catch(IOException e1) {
            // return quietly if could not write file
            return false;
        } finally {
            // closed on every path; a second close does nothing
            try {
                outputStream.close();
            } catch(IOException e2) {
            }
        }
        // return true to indicate successful write
        return true;
    }
    
}
