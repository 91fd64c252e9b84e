package com.torrazo.memory;

import java.util.Iterator;

/**
 * Byte store addressed by long values and held as segments. iterator() yields the keys that the
 * keyed get, getAddr, getLen and remove methods accept.
 */
public interface Memory
{
    /**
     * Adds data to a Memory object.
     *
     * @param databaseAddress address at which the data will be added
     * @param inputData array of byte data
     *
     * @return remainder (if any) when data is truncated to the memory bounds
     */
    byte[] add(long databaseAddress, byte[] inputData);
    
    /**
     * Gets the base address of memory object
     *
     * @return base, or -1L if base undefined 
     */
    long base();

    /**
     * Empties mapped address/segmentMap pairs from a Memory object.
     */
    void clear();
    
    /**
     * Copies another memory object reference into this object
     *
     * @param rhs memory object
     * @return true if successful, false otherwise
     */
    boolean copy(Memory rhs);

    /**
     * Gets the end address of memory object
     *
     * @return end, or -1L if end undefined 
     */
    long end();

	/**
	 * Fill entire Memory object with repeated copies of inputData
	 *
	 * @param inputData
	 * @return true if successful
	 */
	boolean fill(byte[] inputData);

	/**
	 * Fill in part of Memory object with repeated copies of inputData
	 *
	 * @param databaseAddress
	 * @param length
	 * @param inputData
	 * @return true if successful
	 */
    boolean fill(long databaseAddress, long length, byte[] inputData);

	/**
	 * Fetch first segment of Memory object
	 *
	 * @param databaseAddress starting address of byte array being fetched.
	 * @return byte data or null if location is not mapped
	 */
    byte[] get(long databaseAddress);

	/**
	 * Fetch segment of Memory object specified by key
	 *
	 * @param key key of segment being sought
	 * @return byte data or null if location is not mapped
	 */
    byte[] get(Object key);
    
    /**
	 * Fetch first segment of Memory object
	 *
	 * @param databaseAddress starting address of byte array being fetched.
	 * @return byte data or null if location is not mapped
	 */
    byte[] get(long databaseAddress, long length);
    
	/**
	 * Fetch segment of Memory object specified by key
	 *
	 * @param key key of segment being sought
	 * @return byte data or null if location is not mapped
	 */
    byte[] get(Object key, long length);

	/**
	 * Fetch starting address of segment specified by key
	 *
	 * @param key the key of segment to match
	 * @return Long value of address or -1L if key is not in object
	 */
    long getAddr(Object key);

	/**
	 * Fetch length of segment specified by key
	 *
	 * @param key classifier of segment to match
	 * @return length in bytes of segment having matching key value
	 */
	long getLen(Object key);

    /**
     * Determines whether this memory is defined at the specified address
     *
     * @param databaseAddress address being tested
     * @return boolean indicating if this memory defined at address
     */
    boolean has(long databaseAddress);
    
    /**
     * Determines whether this memory is defined in range specified by base to length
     *
     * @param base lowest location
     * @param len length of range being tested for defined values
     * @return boolean indicating if this memory defined in range
     */
    boolean has(long base, long len);

    /**
     * Computes length of overlap between location in memory starting at a and having length len
     *
     * @param a beginning of intersection
     * @param len length of intersection
     * @return length of intersection
     */
    long     intersection(long a, long len);

    /**
     * Determines if memory object has no segmentMap
     *
     * @return boolean true if memory is empty
     */
    boolean isEmpty();

    /**
     * Creates iterator for segment keys
     *
     * @return iterator which generates Long objects which are keys for segmentMap
     */
    Iterator iterator();
    
    /**
     * Removes a sections from Memory
     *
     * @param address starting address where data is to be removed
     * @return true if successful
     */
    boolean remove(long address);
    
    /**
     * Keyed form of remove(long), taking a key from iterator().
     */
    boolean remove(Object key);
    
    /**
     * Removes a sections from Memory
     *
     * @param address starting address where data is to be removed
     * @param len number of bytes to remove
     * @return true if successful
     */
    boolean remove(long address, long len);
    
    /**
     * Keyed form of remove(long, long), taking a key from iterator().
     */
    boolean remove(Object key, long len);

    /**
     * Encode Memory data as string
     *
     * @return string representation of data
     */
    public String toString();
    
    /**
     * Count how many bytes are specified
     * 
     * @return length
     */
    long total();
    
}
