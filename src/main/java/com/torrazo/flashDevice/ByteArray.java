package com.torrazo.flashDevice;

/**
 * ByteArray is essentially a <CODE>byte[]</CODE> that can grow as needed.  It
 * stores 8-bit bytes.  The underlying <CODE>byte[]</CODE> is only reallocated
 * when its limit is reached.
 */
public class ByteArray
{
    // default capacity of a new ByteArray
    private static final int INITIAL_SIZE = 16;
    // spare bytes allocated after the data when built from a byte[]
    private static final int INITIAL_PADDING = 16;
    
    /** <CODE>GROWTH_LIMIT</CODE> specified the max size that the byte array will grow exponentially in units of this number. */
    private static final int GROWTH_LIMIT = 1024;
    
    /** <CODE>data</CODE> is a reference to the current byte array */
    private byte[] data = null;
    
    /** <CODE>count</CODE> is the actual count of bytes.  It is <B>not the size of the data array</B> */
    private int count = 0;
    
    /** <CODE>pos</CODE> is the start of the bytes.  It can be greater than 0 because deleting stored bytes */
    private int pos = 0;
    
    /**
     * Live bytes always sit in data[pos .. pos + count - 1], and every public index is relative to
     * pos. The default starts with room for 16 bytes.
     */
    public ByteArray()
    {
        this(INITIAL_SIZE);
    }
    
    /**
     * This constructor creates an empty ByteArray of the specifed size. 
     * 
     * @param size - The number of bytes that ByteArray can hold.
     */
    public ByteArray( int size )
    {
        // A size of 0 is accepted, and the first append then grows the array through nextBigger. A
        // negative size throws NegativeArraySizeException.
        data = new byte[size];
        count = 0;
        pos = 0;
    }
    
    /**
     * This constructor creates the ByteArray holding the byte[] passed in.
     * 
     * @param byteSource - A <CODE>byte[]</CODE> that has the data to store.
     */
    public ByteArray( byte byteSource[] )
    {
        // The source is copied with 16 spare bytes after it, so early appends need no new array. A
        // null source throws NullPointerException.
        this.data = new byte[byteSource.length + INITIAL_PADDING];
        System.arraycopy(byteSource, 0, this.data, 0, byteSource.length);
        this.count = byteSource.length;
        this.pos = 0;
    }
     
    /**
     * Appends the ByteArray passed in with this instance of ByteArray.
     * @param src - <CODE>ByteArray</CODE> to append with.
     * @return     a reference to this object.
     */
    public ByteArray append(ByteArray src)
    {
        // expand may replace data and move pos, so the copy target pos + count is computed only
        // after it.
        expand( 0, src.count );
        System.arraycopy(src.data, src.pos, data, pos + count, src.count);
        count += src.count;
        return this;
    }
    
    /**
     * Appends the byte[] passed in with this instance of ByteArray.
     * 
     * @param srcBytes  - byte[] to append with.
     * @return     a reference to this object.
     */
    public ByteArray append(byte[] srcBytes)
    {
        expand( 0, srcBytes.length );
        System.arraycopy(srcBytes, 0, data, pos + count, srcBytes.length);
        count += srcBytes.length;
        return this;
    }
    
    /**
     * Appends the byte passed in to this instance of ByteArray.
     *  
     * @param b - byte to append with.
     * @return  - a reference to this object.
     */
    public ByteArray append(byte b)
    {
        expand( 0, 1 );
        data[pos + count] = b;
        count++;
        return this;
    }

    
    /**
     * Appends the short passed in to this instance of ByteArray.
     * 
     * @param s - short to append with.
     * @return  a reference to this object.
     */
    public ByteArray append(short s)
    {
        return append(shortToBytes(s));
    }
     
    /**
     * Appends the int passed in to this instance of ByteArray.
     * 
     * @param i - int to append with.
     * @return  a reference to this object.
     */
    public ByteArray append(int i)
    {
        return append(intToBytes(i));
    }
    
    /** 
     * Appends the long passed in to this instance of ByteArray.
     * 
     * @param l - long to append with.
     * @return  a reference to this object.
     */
    public ByteArray append(long l)
    {
        return append(longToBytes(l));
    }
    /** 
     * Returns the byte at the location specified. 
     * 
     * @param  idx The index of the value (starting from 0)
     * @return byte to return.
     */
    public byte byteAt( int idx )
    {
        if (idx < 0 || idx >= count)
        {
            throw new IndexOutOfBoundsException(Integer.toString(idx));
        }
        // Indexes are relative to pos, which front deletions advance.
        return data[pos + idx];
    }

    /** 
     * Returns the total size of this ByteArray.
     * 
     * @return int representing the capacity.
     */
    public int capacity()
    {
        // This includes space before pos left by front deletions, so capacity minus length is not
        // all room after the data.
        return data.length;
    }

    /**
     * Clears this ByteArray.
     * @return  a reference to this object.
     */
    public ByteArray clear()
    {
        // The array and its capacity are kept, old bytes are not zeroed, and pos returns to 0.
        count = 0;
        pos = 0;
        return this;
    }
    
    /**
     * Deletes bytes beginning at index <CODE>start</CODE> and ending at 
     * index <CODE>end</CODE>, both inclusive. In other words, bytes[start]
     * to bytes[end] are deleted.   
     * 
     * @param   start   The starting index.
     * @param   end     The ending index.
     * @return  a reference to this object.
     */
    public ByteArray delete(int start, int end) 
    {
        if (start < 0 || end < 0 ||  start > end || start >= count)
        {
            throw new IndexOutOfBoundsException(Integer.toString(start) + ",  " + Integer.toString(end));
        }
        else
        {
            deleteRange(start, end); 
            return this;
        }
    }

    /**
     * Deletes the byte at the specified position.   
     * 
     * @param   i   The point to delete.
     * @return  a reference to this object.
     */
    public ByteArray deleteByteAt(int i) 
    {
        if (i >= 0 && i < count)
        {
            deleteRange(i, i);
            return this;
        }
        else
        {
            throw new IndexOutOfBoundsException(Integer.toString(i));
        }
    }

    /**
     * Ensures <CODE>newMaxCapacity</CODE> is the maximum capacity.  If
     * newMaxCapacity &gt; the current one, then the memory will
     * be reallocated to facilitate for the new capacity.
     * 
     * @param   newMaxCapacity   new capacity.
     */
    public void ensureCapacity(int newMaxCapacity) 
    {
        if (newMaxCapacity > data.length)
        {
            // Passing pos as the offset keeps the live bytes at their current index. The new array
            // is larger than newMaxCapacity.
            expand( pos, newMaxCapacity - (pos+count) );
        }
    }
    
    /**
     * Gets the contents of this ByteArray as a byte[].
     * 
     * @return  byte[] of the contents.
     */
    public byte[] getBytes() 
    { 
        byte[] returnValue = new byte[count];
        if (count > 0)
        {
            System.arraycopy( data, pos, returnValue, 0, count );
        }
        return returnValue;
    }
    
    /** 
     * Copies the bytes from <CODE>srcBegin</CODE> to <CODE>srcEnd</CODE>
     * (inclusive) into <CODE>dst</CODE> starting at <CODE>dstBegin</CODE>.
     * 
     * @param  srcBegin is the index of the first byte to copy.
     * @param  srcEnd is the index of the last byte to copy.
     * @param  dst is the destination array.
     * @param  dstBegin is the start offset in the destination array.
     */
    public void getBytes(int srcBegin, int srcEnd, byte[] dst, int dstBegin)
    {
        int dstLength = srcEnd - srcBegin + 1;
        // Both ends are inclusive, as in subBytes; dstLength counts both, so 3..5 copies 3 bytes.
        if (srcBegin < 0 || srcEnd < 0 ||  srcBegin > srcEnd || srcEnd >= count)
        {
            throw new IndexOutOfBoundsException("Invalid index.  srcBegin:" + Integer.toString(srcBegin) + 
                                                ",  srcEnd:" + Integer.toString(srcEnd));  
        }
        else if ((dst.length - dstBegin) < dstLength)
        {
            throw new IndexOutOfBoundsException("Destination too small.  srcBegin:" + Integer.toString(srcBegin) + 
                                                ",  srcEnd:" + Integer.toString(srcEnd) + 
                                                ",  dstBegin" + Integer.toString(dstBegin) + 
                                                ",  dstLength" + Integer.toString(dst.length));  
        }
        else
        {
            System.arraycopy(data, pos + srcBegin, dst, dstBegin, dstLength);
        }
    }
    
    /** 
     * Returns a <CODE>short</CODE> assembled from the 2 bytes starting
     * at idx, idx+1.
     * 
     * @param idx - index of the two bytes to return.
     * @return <CODE>short</CODE> formed by appending bytes at idx, and idx+1.
     */    
    public short getShortAt( int idx )
    {
        if (idx < 0 || idx + 2 > count)
        {
            throw new IndexOutOfBoundsException(Integer.toString(idx));
        }
        
        // Each byte is masked with 0xFF so its sign is not extended. The shift is narrowed back to
        // short, so the top bit becomes the sign: bytes 0x12, 0x34 give 4660, and 0xFF, 0xFE give
        // -2.
        short returnValue = (short)(data[pos + idx] & 0xFF);
        returnValue <<= 8;
        returnValue += (data[pos + idx + 1] & 0xFF);
        return returnValue;
    }
    
    /** 
     * Returns an <CODE>int</CODE> (4 bytes) assembled from the 4 bytes starting
     * at idx, idx+1, idx+2, and idx+3.  The first byte is the MSB (Most 
     * Significant Byte).
     * 
     * @param idx - index of the 4 bytes to return.
     * @return <CODE>int</CODE> formed by appending bytes at idx, idx+1,
     *         idx+2, and idx+3.
     */ 
    public int getIntAt( int idx )
    {
        if (idx < 0 || idx + 4 > count)
        {
            throw new IndexOutOfBoundsException(Integer.toString(idx));
        }
        
        // Big-endian: the first byte ends up highest. Bytes 0, 0, 1, 2 give 258, and masking keeps
        // a byte such as 0xFE counted as 254, not -2.
        int returnValue = (data[pos + idx] & 0xFF);
        for (int i = 1; i < 4; i++)
        {
            returnValue <<= 8;
            returnValue += (data[pos + idx + i] & 0xFF);
        }
        return returnValue;
    }

    /** 
     * Returns an <CODE>long</CODE> (8 bytes) assembled from the 8 bytes starting
     * at idx, idx+1, idx+2, idx+3, idx+4, idx+5, idx+6, idx+7.  The first byte 
     * is the MSB (Most Significant Byte).
     * 
     * @param idx - index of the 8 bytes to return.
     * @return <CODE>long</CODE> formed by appending bytes at idx, idx+1,
     *         idx+2, idx+3, idx+4, idx+5, idx+6, idx+7.
     */ 
    public long getLongAt( int idx )
    {
        if (idx < 0 || idx + 8 > count)
        {
            throw new IndexOutOfBoundsException(Long.toString(idx));
        }
        
        // The cast to long comes before the mask, so every step is done in 64 bits, in the same
        // order as getIntAt.
        long returnValue = ((long)data[pos + idx] & 0xFF);
        for (int i = 1; i < 8; i++)
        {
            returnValue <<= 8;
            returnValue += ((long)data[pos + idx + i] & 0xFF);
        }
        return returnValue;
    }

    /**
     * Inserts the ByteArray <CODE>src</CODE> before the index <CODE>offset</CODE>.
     * 
     * @param offset    The index where the insertion starts.
     * @param src       ByteArray to insert.
     * @return          A reference to this object.
     */
    public ByteArray insert(int offset, ByteArray src)
    {
        if (offset < 0 || offset > count)
        {
            throw new IndexOutOfBoundsException("Invalid index.  offset:" + Integer.toString(offset));  
        }
        else if (offset == count)
        {
            // Inserting at count has no tail to shift, so it is an append.
            return append(src);
        }
        else
        {
            // expand may move the bytes to index 0, so pos is read only after it. The tail then
            // shifts right before src is copied into the gap.
            expand( 0, src.count );
            System.arraycopy( data, pos + offset, data, pos + offset + src.count, this.count - offset );
            System.arraycopy(src.data, src.pos, data, pos + offset, src.count);
            count += src.count;
            return this;
        }
    }

    /**
     * Inserts the byte[] <CODE>srcBytes</CODE> before the index <CODE>offset</CODE>.
     * 
     * @param offset    The index where the insertion starts.
     * @param srcBytes  The bytes to insert.
     * @return          A reference to this object.
     */
    public ByteArray insert(int offset, byte[] srcBytes)
    {
        if (offset < 0 || offset > count)
        {
            throw new IndexOutOfBoundsException("Invalid index.  offset:" + Integer.toString(offset));  
        }
        else if (offset == count)
        {
            return append(srcBytes);
        }
        else
        {
            // As in insert(int, ByteArray): grow first, then shift the tail right, then fill the
            // gap.
            expand( 0, srcBytes.length );
            System.arraycopy( data, pos + offset, data, pos + offset + srcBytes.length, this.count - offset );
            System.arraycopy( srcBytes, 0, data, pos + offset, srcBytes.length );
            count += srcBytes.length;
            return this;
        }
    }
    
    /** 
     * Insert a single byte before index <CODE>offset</CODE>.
     * 
     * @param offset is the index to insert.
     * @param b is the byte to insert.
     * @return a reference to this object.
     */
    public ByteArray insert(int offset, byte b)
    {
        if (offset < 0 || offset > count)
        {
            throw new IndexOutOfBoundsException("Invalid index.  offset:" + Integer.toString(offset));  
        }
        else if (offset == count)
        {
            return append(b);
        }
        else
        {
            expand( 0, 1 );
            System.arraycopy( data, pos + offset, data, pos + offset + 1, this.count - offset );
            data[pos + offset] = b;
            count++;	
            return this;
        }
    }

    /** 
     * Insert a <CODE>short</CODE> before index <CODE>offset</CODE>.
     * 
     * @param offset is the index to insert.
     * @param s is the short to insert.
     * @return a reference to this object.
     */
    public ByteArray insert(int offset, short s)
    {
        return insert(offset, shortToBytes(s));
    }

    /** 
     * Insert an <CODE>int</CODE> before index <CODE>offset</CODE>.
     * The <CODE>int</CODE> is insert as 4-bytes (MSB first).
     * 
     * @param offset is the index to insert.
     * @param i is the integer to insert.
     * @return a reference to this object.
     */
    public ByteArray insert(int offset, int i)
    {
        return insert(offset, intToBytes(i));
    }
    
    /** 
     * Insert a <CODE>long</CODE> before index <CODE>offset</CODE>.
     * The <CODE>long</CODE> is insert as 8-bytes (MSB first)
     * 
     * @param offset is the index to insert.
     * @param l is the long to insert.
     * @return a reference to this object.
     */
    public ByteArray insert(int offset, long l)
    {
        return insert(offset, longToBytes(l));
    }    
    

    /** 
     * Return the number of bytes stored in this ByteArray.  This value is
     * never greater than the capacity.
     */
    public int length()
    {
        return count;
    }
    
    /**
     * Removes bytes beginning at index <CODE>start</CODE> and ending at index
     * <CODE>end</CODE> inclusive, and returns a new ByteArray which contains
     * bytes with the aforementioned range.  In other words, byteArray[start] .. byteArray[end]
     * are returned as the new ByteArray and are removed from the current ByteArray. 
     * 
     * @param start     The starting index of the range to be removed.
     * @param end       The ending index of the range to be removed.
     * @return          A new ByteArray that stores the range removed.
     */
    public ByteArray removeByteArray(int start, int end)
    {
        // The range is copied and checked before deletion, since deleteRange moves or drops the
        // bytes. An invalid range throws with nothing removed.
        ByteArray returnValue = subByteArray(start, end);
        deleteRange(start, end);
        return returnValue;
    }

    /**
     * Removes bytes beginning at index <CODE>start</CODE> and ending at index
     * <CODE>end</CODE> inclusive, and returns a new byte[] which contains
     * bytes with the aforementioned range.  In other words, byteArray[start] .. byteArray[end]
     * are returned as the new byte[] and are removed from the current ByteArray. 
     * 
     * @param start     The starting index of the range to be removed.
     * @param end       The ending index of the range to be removed.
     * @return          A new byte[] that stores the range removed.
     */
    public byte[] removeBytes(int start, int end)
    {
        byte[] returnValue = subBytes(start, end);
        deleteRange(start, end);
        return returnValue;
    }

    /**
     * <CODE>removeFirstBytes</CODE> removes bytes from the start upto and
     * including the byte at index (<CODE>length</CODE> - 1).  It also returns an 
     * array that is the removed bytes.  This method behaves the same as 
     * <CODE>removeBytes(0, length-1)</CODE>.
     * 
     * @param   length   The number of bytes to remove.
     * @return           byte array representing the first length bytes.
     */
    public byte[] removeFirstBytes(int length)
    {
        // A length of 0 gives end -1 and throws IndexOutOfBoundsException.
        return removeBytes(0, length-1);
    }

    /**
     * Remove the byte at <CODE>index</CODE> from the beginning of this
     * ByteArray, and return that byte.
     * 
     * @param idx  is the index of the byte to remove.
     * @return the byte at [index].
     */ 
    public byte removeByte(int idx)
    {
        byte returnValue = byteAt(idx);
        deleteRange( idx, idx );
        return returnValue;
    }

    /**
     * Remove the <CODE>short</CODE> at <CODE>index</CODE> from the beginning of 
     * this ByteArray, and return that <CODE>short</CODE>.
     * 
     * @param idx  is the index of the <CODE>short</CODE> to remove.
     * @return the <CODE>short</CODE> at [index].
     */ 
    public short removeShort(int idx)
    {
        // getShortAt has already checked that both bytes exist, so the two-byte delete stays in
        // range.
        short returnValue = getShortAt(idx);
        deleteRange( idx, idx+1 );
        return returnValue;
    }

    /**
     * Remove the <CODE>int</CODE> at <CODE>index</CODE> from the beginning of this
     * ByteArray, and return that <CODE>int</CODE>.
     * 
     * @param idx  is the index of the <CODE>int</CODE> to remove.    
     * @return the <CODE>int</CODE> at [index].
     */ 
    public int removeInt(int idx)
    {
        int returnValue = getIntAt(idx);
        deleteRange( idx, idx+3 );
        return returnValue;
    }

    /**
     * Remove the <CODE>long</CODE> at <CODE>index</CODE> from the beginning of this
     * ByteArray, and return that <CODE>long</CODE>.
     * 
     * @param idx  is the index of the <CODE>long</CODE> to remove.
     * @return the <CODE>long</CODE> at [index].
     */ 
    public long removeLong(int idx)
    {
        long returnValue = getLongAt(idx);
        deleteRange( idx, idx+7 );
        return returnValue;
    }

    /**
     * <CODE>removeLastBytes</CODE> removes the last <CODE>length</CODE> bytes, up to and
     * including the byte at index <CODE>[(length of ByteArray) - 1]</CODE>.
     * It also returns an array that is the removed bytes.  This method 
     * behaves the same as  
     * <CODE>removeBytes((length of ByteArray) - (length), (length of ByteArray) - 1)</CODE>.
     * 
     * @param   length   The number of bytes to remove.
     * @return           byte array representing the last length bytes.
     */
    public byte[] removeLastBytes(int length)
    {
        // A length of 0 makes start greater than end, and a length above length() makes start
        // negative; both throw.
        return removeBytes(length() - length , length() - 1);
    }

    /**
     * Remove the byte at the end of this ByteArray, and return that byte.
     * 
     * @return the last byte added to this ByteArray. (FILO)
     */ 
    public byte removeLastByte()
    {
        return removeByte(count-1);
    }

    /**
     * Remove the <CODE>short</CODE> at the end of this ByteArray, and return 
     * that <CODE>short</CODE>.
     * 
     * @return the last <CODE>short</CODE> added to this ByteArray. (FILO)
     */ 
    public short removeLastShort()
    {
        // Fewer than 2 bytes gives a negative index, which getShortAt rejects.
        return removeShort(count-2);
    }

    /**
     * Remove the <CODE>int</CODE> at the end of this ByteArray, and return 
     * that <CODE>int</CODE>.
     * 
     * @return the last <CODE>int</CODE> added to this ByteArray. (FILO)
     */ 
    public int removeLastInt()
    {
        return removeInt(count-4);
    }

    /**
     * Remove the <CODE>long</CODE> at the end of this ByteArray, and return 
     * that <CODE>long</CODE>.
     * 
     * @return the last <CODE>long</CODE> added to this ByteArray. (FILO)
     */ 
    public long removeLastLong()
    {
        return removeLong(count-8);
    }
    
    /** 
     * Replace the (length of value)-bytes at <CODE>offset</CODE> with
     * the bytes of the value.  If the replacement writes beyond the end,
     * the length is extended.
     * 
     * @param offset is the index where the replacement should start.
     * @param value is the byte array to replace.
     * @return a reference to this object.
     */
    public ByteArray replace(int offset, ByteArray value)
    {
        int tmpLength = offset + value.count;
        if (offset < 0 || offset > count)
        {
            throw new IndexOutOfBoundsException("Invalid index.  offset:" + Integer.toString(offset));  
        }
        else if (offset == count)
        {
            return append(value);
        }
        else
        {
            if (tmpLength > count)
            {
                expand( 0, tmpLength - count );
                // count grows only after expand, which must copy just the old live bytes. Example:
                // count 4, offset 2 and 5 bytes make count 7.
                count = tmpLength;	
            }
        
            System.arraycopy(value.data, value.pos, data, pos + offset, value.count);
            return this;
        }
    }
    
    /** 
     * Replace the bytes from <CODE>start</CODE> to <CODE>end</CODE> (inclusive on both ends)
     * with <CODE>value</CODE>.  All subsequent bytes must be shifted left or right so value can fit in.  Thus DO NOT 
     * assume start = end - value.length + 1. 
     * 
     * @param start is the index where the replacement should start.
     * @param end   is the index where the replacement should end.
     * @param value is the byte array to replace.
     * @return a reference to this object.
     */
    public ByteArray replace(int start, int end, ByteArray value)
    {
        int tmpLength;
        
        if (start < 0 || end < 0 ||  start > end || start > count || end > count)
        {
            throw new IndexOutOfBoundsException("Invalid index.  start:" + Integer.toString(start) + 
                                                ",  end:" + Integer.toString(end));  
        }
        else if (start == count)
        {
            // not replace anything, simply append
            return append(value);
        }
        else
        {
            tmpLength = count - (end - start + 1) + value.count;    // new length in bytes
            if (tmpLength > count)  // need to expand because the value is bigger than replacement, eat into reserved spaces, if any
            {
                // expand runs while count is still the old length, so only live bytes are moved;
                // count is set at the end.
                expand( 0, tmpLength - count );
            }
            
            // The tail moves before value is written, or a value longer than the range would
            // overwrite tail bytes not yet moved. Example: count 10 and replacing 2..4 with 5
            // bytes gives length 12 and moves the 5 tail bytes from index 5 to 7; with 1 byte they
            // move to 3 and the length is 8.
            System.arraycopy( data, pos + end + 1, data, pos + start + value.count, count - (end + 1) );    // shift the rest left/right
            System.arraycopy(value.data, value.pos, data, pos + start, value.count);
            count = tmpLength;
            return this;
        }
    }

    /** 
     * Replace the bytes from <CODE>start</CODE> to <CODE>end</CODE> (inclusive on both ends)
     * with <CODE>value</CODE>.  All subsequent bytes must be shifted left or right so value can fit in.  Thus DO NOT 
     * assume start = end - value.length + 1. 
     * 
     * @param start is the index where the replacement should start.
     * @param end   is the index where the replacement should end.
     * @param value is the byte array to replace.
     * @return a reference to this object.
     */
    public ByteArray replace(int start, int end, byte[] value)
    {
        int tmpLength;
        
        if (start < 0 || end < 0 ||  start > end || start > count || end > count)
        {
            throw new IndexOutOfBoundsException("Invalid index.  start:" + Integer.toString(start) + 
                                                ",  end:" + Integer.toString(end));  
        }
        else if (start == count)
        {
            // not replace anything, simply append
            return append(value);
        }
        else
        {
            tmpLength = count - (end - start + 1) + value.length;    // new length in bytes
            if (tmpLength > count)  // need to expand because the value is bigger than replacement, eat into reserved spaces, if any
            {
                expand( 0, tmpLength - count );
            }
            
            // Same order as the ByteArray version: shift the tail first, then write value.
            System.arraycopy( data, pos + end + 1, data, pos + start + value.length, count - (end + 1) );    // shift the rest left/right
            System.arraycopy(value, 0, data, pos + start, value.length);
            count = tmpLength;
            return this;
        }
    }

    /** 
     * Replace the byte at the index <CODE>index</CODE>.  Preserve all the 
     * other bytes.  
     * 
     * @param index the offset where the replacement should start.
     * @param b the byte
     */
    public void setByteAt( int index, byte b )
    {
        if (index < 0 || index >= count)
        {
            throw new IndexOutOfBoundsException(Integer.toString(index));
        }
        else
        {
            data[pos + index] = b;
        }
    }

    /**
     * subByteArray returns a new ByteArray which contains bytes with a range, 
     * <CODE>start</CODE> .. <CODE>end</CODE> (inclusive, both start and end). 
     * In other words, ByteArray[start] .. ByteArray[end] are returned as the new 
     * ByteArray.  The original ByteArray is not modified.
     * 
     * @param   start   The starting index of the bype range.
     * @param   end     The ending index of the byte range.
     * @return          A new ByteArray, representing bytes start . . end.
     */
    public ByteArray subByteArray(int start, int end)
    {
        if (start < 0 || end < 0 ||  start > end || start >= count || end >= count)
        {
            throw new IndexOutOfBoundsException("Invalid index.  start:" + Integer.toString(start) + 
                                                ",  end:" + Integer.toString(end));  
        }
        else
        {
            int newLength = end - start + 1;
            // The copy's array holds exactly newLength bytes with no spare room, so its first
            // non-empty append reallocates.
            ByteArray returnValue = new ByteArray(newLength);
            System.arraycopy( data, pos + start, returnValue.data, returnValue.pos, newLength );
            returnValue.count = newLength;
            return returnValue;
        }
    }
    
    /**
     * subBytes returns a new byte[] which contains bytes with a range, 
     * <CODE>start</CODE> .. <CODE>end</CODE> (inclusive, both start and end). 
     * In other words, byte[start] .. byte[end] are returned as the new 
     * byte[].  The original ByteArray is not modified.
     * 
     * @param   start   The starting index of the bype range.
     * @param   end     The ending index of the byte range.
     * @return          A new byte[], representing bytes start . . end.
     */
    public byte[] subBytes(int start, int end)
    {
        if (start < 0 || end < 0 ||  start > end || start >= count || end >= count)
        {
            throw new IndexOutOfBoundsException("Invalid index.  start:" + Integer.toString(start) + 
                                                ",  end:" + Integer.toString(end));  
        }
        else
        {
            int newLength = end - start + 1;
            byte[] returnValue = new byte[newLength];
            System.arraycopy( data, pos + start, returnValue, 0, newLength );
            return returnValue;
        }
    }

    
    /** 
     * Set the length of this ByteArray.  New bytes are zero-filled.
     * 
     * @param  newLen the new length of the ByteArray.
     * @exception IndexOutOfBoundsException if <CODE>newLen</CODE> is negative.
     */
    public void setLength(int newLen)
    {
        if (newLen < 0)
        {
            throw new IndexOutOfBoundsException(Integer.toString(newLen));
        }
        else if (newLen > count)
        {
            expand(0, newLen - count );
            while (count < newLen)
            {
                // Bytes past count may still hold data left by deletes, clear or shrinking, so
                // growth writes zeros explicitly.
                data[pos + count] = 0;
                count++;
            }
        }
        else
        {
            // Shrinking only lowers count; the array keeps its size and its old bytes.
            count = newLen;
        }
    }
    
    
    /** 
     * Return a comma delimited string of the base-10 representative of the
     * bytes.
     * 
     * @return a comma delimited string of the base-10 representative of the
     *    bytes.
     */
    public String toString()
    {
        int i;
        StringBuffer returnBuffer = new StringBuffer("[");
        if (count > 0)
        {
            for (i = 0; i < count-1; i++)
            {
                // Byte.toString is signed, so a stored 0xFF prints as -1. An empty array gives
                // "[]".
                returnBuffer.append(Byte.toString(data[pos + i]));
                returnBuffer.append(", ");
            }
            returnBuffer.append(Byte.toString(data[pos + i]));
        }
        returnBuffer.append("]");
        return returnBuffer.toString();
    }
    
    
    /** 
     * Delete the range start to end, inclusively.
     * 
     * @param start the first index of the range.
     * @param end the last index of the range.
     */
    private void deleteRange(int start, int end)
    {
        int deleteCount = end - start + 1;
        // An end at or past count truncates to start. delete() lets end go beyond the last index,
        // so delete(2, 100) on 10 bytes leaves 2.
        if (end >= count)
        {
            // the range reaches the end, so just truncate
            count = start;
        }
        else if (start == 0)
        {
            // a range that starts at index 0.  just up pos.  
            pos += (deleteCount);
            // No bytes are copied for a front deletion; the space before pos is reclaimed when a
            // later expand slides the contents back to index 0.
            count -= deleteCount;
        }
        else
        {
            // shift the bytes after the range left over it
            System.arraycopy( data, pos + end + 1, data, pos + start, count - 1 - end );
            // The tail of count - 1 - end bytes moves left onto start. Example: count 10 and
            // deleting 3..5 moves 4 bytes from index 6 to 3, leaving 7.
            count -= deleteCount;
        }
    }
    
    // Makes room for at least <CODE>length</CODE> more bytes.  If the data
    // has to move, it is copied so that it starts at index <CODE>offset</CODE>.
    private void expand(int offset, int length)
    {
        // This counts from offset rather than pos, so space freed before pos by front deletions is
        // reused before any reallocation.
        int minLength = offset + count + length;    // new minimum size in bytes
        byte[] currentValue = data;
        if (minLength > data.length) // bigger than bytes, need to get more
            currentValue = nextBigger( minLength );
        // Bytes move when the caller asks for a start further right than pos, or when the room
        // after the live bytes is too short. Any case that needed a new array also lands here,
        // because offset never exceeds pos then and the right-hand room is short. If no new array
        // was made, the copy slides the bytes within data, and System.arraycopy handles the
        // overlap. Example: length 16, pos 10, count 4 and 5 more bytes leaves 2 spare on the
        // right, so the bytes slide to index 0 in place.
        if (offset > pos || data.length - (pos + count) < length) // shift to the right to make room for insertion, or... 
        	                                                      // not enough room on the right side (pos instead). shift left 
        {
            System.arraycopy( data, pos, currentValue, offset, count );
            // Don't adjust count because we want to preserve it for copying. 
            // it will be overriden by the caller.
            data = currentValue;
            // From here pos equals offset, so callers must read pos only after expand returns.
            pos = offset;   
        }
    }
    
    // returns a new array with a length greater than <CODE>minSize</CODE>.  The length is a
    // multiple of twice the current size, or of <CODE>GROWTH_LIMIT</CODE> once that is reached.
    private byte[] nextBigger(int minSize)
    {
        // The step is twice (length + 1), capped at GROWTH_LIMIT, and the result is the next
        // multiple of the step strictly above minSize. Example: length 16 and minSize 40 give step
        // 34 and size 68; length 2000 and minSize 2100 give step 1024 and size 3072; length 0 and
        // minSize 1 give 2.
        int newSize = data.length + 1;
        if (newSize >= GROWTH_LIMIT)
            newSize = GROWTH_LIMIT;
        else
            newSize *= 2;  // grow exponentially up to a point
            
        // get extra space rounded to a multiple of newSize 
        // (integer division truncates down)
        newSize *= minSize / newSize + 1;
        return new byte[newSize];
    }   
    
    private static byte[] shortToBytes(short value)
    {
        byte returnValue[] = new byte[2];
        returnValue[1] = (byte) ((value) & 0xFF);
        // Most significant byte first, matching getShortAt; -2 becomes 0xFF, 0xFE.
        returnValue[0] = (byte) (((value) >> 8) & 0xFF);
        return returnValue;
    }
    
    private static byte[] intToBytes(int value)
    {
        byte returnValue[] = new byte[4];
        // Filled from index 3 down, so the most significant byte lands at index 0, the order
        // getIntAt reads back; 258 becomes 0, 0, 1, 2.
        for (int i = 3; i >= 0; i--)
        {
            returnValue[i] = (byte) ((value) & 0xFF);
            value >>= 8;
        }
        return returnValue; 
    }
    
    private static byte[] longToBytes(long value)
    {
        byte returnValue[] = new byte[8];
        // Same most-significant-first order as intToBytes over 8 bytes, so getLongAt reads the
        // value back.
        for (int i = 7; i >= 0; i--)
        {
            returnValue[i] = (byte) ((value) & 0xFF);
            value >>= 8;	
        }
        return returnValue; 
    }

}
