package com.torrazo.memory;

/**
 * Memory that can be loaded from a file and saved back to one, together with its header, name and
 * optional start address.
 */
public interface RWMemory extends Memory
{
	/**
	 * Read memory contents from a file
	 */

    RWMemory read(String inputFileName) throws RWMemoryException;
    /**
     * The meaning of the second argument is up to the implementation; BinaryMemory treats it as a
     * byte offset.
     */
    RWMemory read(String inputFileName, long default_addr) throws RWMemoryException;
	/**
	 * Write memory contents to a file
	 */
    boolean write(String outputFileName);

	/**
	 * Retrieve header information of memory object
	 */
    String getHeader();

	/**
	 * Set header information of memory object
	 */
    void setHeader(String nm);

	/**
	 * Retrieve Name of memory object
	 */
    String getName();

	/**
	 * Check if memory object contains a start address
	 * true or false;  SREC has a start address
	 * BINARY does not have a start address.
	 */
    boolean     hasStart();

	/**
	 * Retrieve start address of memory object
	 */
    long      getStart();

	/**
	 * Set start address of memory object
	 */
    void setStart(long a);
}
