package com.torrazo.memory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Iterator;

/**
 * This memory implementation reads srec files and stores the information
 * accordingly.  SrecordMemory also preserves the header information
 * contained in the original file and will write it out along with any
 * modified or added sections.
 *
 */

public class SrecordMemory
    extends ConcatinatingMemory
    implements RWMemory
{

    /** Defines the maximum number of bytes that can be written to a srec */
    private static final int SRECORD_LEN = 32;

    /** The start address, as defined in the start Srecord */
    private long SRECstart = -1;

    /** The header string as defined in the S0 Srecord */
    private String SRECheader = null;

    /** The original name of the memory file */
    private String SRECname = null;


    /**
     * Constructor
     * 
     * @param   start   starting address of this memory
     * @param   size    total size of this memory
     * @param   name    name of this memory
     */
    public SrecordMemory(long start, long size, String name)
    {
        super(start, size);
        SRECname = name;
    }


    /**
     * Accessor for data extracted from S0 record
     * 
     * @return  String as specified in the S0
     */
    public String getHeader()
    {
        return this.SRECheader;
    }


    /**
     * Accessor for verbose name
     * 
     * @return string containing the name of this Srecord memory
     */ 
    public String getName()
    {
        return SRECname;
    }


    /**
     * Accessor for start information
     * 
     * @return  long int address of Srecord start information
     */
    public long getStart()
    {
        return this.SRECstart;
    }


    /**
     * Function to query existence of start information
     * 
     * @return  boolean true if the start information has been defined
     *            false otherwise
     */
    public boolean hasStart()
    {
        // A negative start, including the initial -1, means no start record is defined, so
        // setStart with a negative value clears it.
        if (SRECstart < 0)
        {
            return false;
        }
        return true;
    }


    /**
     * Initialize memory from a file
     *
     * @param   fileName    pathname to file for initializing content
     * @return  this RWMemory
     */
    public RWMemory read(String fileName)
        throws com.torrazo.memory.RWMemoryException
    {
        return read(fileName,0);
    }


    /**
     * Initialize memory from a file, adding an offset
     *
     * @param   fileName    pathname to file for initializing content
     * @param   offset      number to be added to all read in addresses
     * @return  this RWMemory
     */
    public RWMemory read(String fileName, long offset)
        throws com.torrazo.memory.RWMemoryException
    {

        /* Check for valid data */
        if (0 > offset)
        {
            // Zero is allowed and leaves addresses unchanged.
            throw new IllegalArgumentException("Offset must be positive");
        }

        /* Open the file; any I/O failure is reported as a missing file */
        try
        {
        BufferedReader reader = new BufferedReader(new FileReader(fileName));

        try
        {

        /* Read in the file adding data records to memory */
        for(String line = reader.readLine();
            (line != null);
             line = reader.readLine()
        )
        {
            Srec srec = new Srec(line);
            // Each line is taken as exactly one kind, checked in this order: start, then header,
            // then data. Other lines add nothing.
            if (srec.hasStart())
            {
                SRECstart = srec.getStart();
            }
            else if (srec.hasHeader())
            {
                SRECheader = srec.getHeader();
            }
            else if (srec.hasData())
            {
                // The offset shifts data addresses only. The start address and header are stored
                // unchanged.
                add(srec.getAddr() + offset, srec.getData());
            }

        }

        /* Capture any record content exceptions */
        } catch (InvalidDataRecordException ex)
        {
            // Data records read before the bad line stay added to this memory.
            throw new RWMemoryException("Malformed memory record found.");
        }
        finally
        {
            reader.close();
        }

        return this;
        }
        catch(IOException e)
        {
            // Any I/O failure while opening or reading is reported as a missing file.
            throw new com.torrazo.memory.RWMemoryException(
                "File not found: " + fileName);
        }

    }


    /**
     * Mutator for source SRecord header file
     * 
     * @param   header  Value to be written in S0 Srecord
     */
    public void setHeader(String header)
    {
        this.SRECheader = header;
    }


    /**
     * Mutator for verbose name
     * 
     * @param   n   String to become the SRECname
     */
    protected void setName(String n)
    {
        this.SRECname = n;
    }


    /**
     * Mutator for start information
     * 
     * @param   n   Long int address of Srecord start information
     */
    public void setStart(long n)
    {
        this.SRECstart = n;
    }


    public String toString()
    {
        return(SRECname + ": " + super.toString());
    }


    /**
     * Write memory into file in Srecord format.
     *
     * @param   fileName    pathname to file to write
     * @return  true if successful (no exception thrown)
     *          false otherwise
     */
    public boolean write(String fileName)
    {

        Object nextMemory;

        // Open the file and get the stream
        PrintWriter writer = null;

        File file = new File(fileName);

        try
        {
            writer = new PrintWriter(new FileWriter(file));
            
        }
        catch(IOException e)
        {
            // Only a failure to open the file returns false. PrintWriter does not throw on later
            // write errors.
            return false;
        }

        // Write header information
        if (null != SRECheader)
        {
            // The header record is written only when one was read or set. No start record is
            // written here.
            writeHeader(writer);
        }

        // Write data records for each entry in the memory
        for (Iterator i = iterator(); i.hasNext();)
        {
            nextMemory = i.next();
            // Each stored block is written as its own run of data records starting at that block's
            // address, so gaps between blocks stay gaps.
            writeData(this.getAddr(nextMemory), get(nextMemory), writer);
        }

        writer.close();
        return true;
    }


    // Helper function for printing out the header record (S0)
    private void writeHeader(PrintWriter writer)
    {
        writer.println(Srec.createHeader(SRECheader).toString());
    }


    // Helper function for printing out the data records
    private static void writeData(
        long   addr,
        byte[] line,
        PrintWriter writer)
    {
        int i = 0;
        int j = 0;
        int len = 0;
        byte [] buf = null;

        for (i = 0; i < line.length; )
        {

           // Lines are split into records of at most SRECORD_LEN bytes, with the last record
           // holding the remainder. For example, 70 bytes at 0x1000 become records of 32, 32 and 6
           // bytes at 0x1000, 0x1020 and 0x1040.
           if (i + SRECORD_LEN <= line.length)
            {
                len = SRECORD_LEN;
            }
            else
            {
                len = line.length - i;
            }

            buf = new byte[len];
            for (j = 0; i < line.length && j < len; i++, j++)
            {
                buf[j] = (line[i]);
            }

            // Each record's address is the block address plus the bytes already written, so
            // consecutive records stay contiguous.
            writer.println(Srec.createData((int) addr, buf).toString());

            // Increment the output address
            addr += len;

        }

    }

}
