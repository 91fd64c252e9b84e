package com.torrazo.memory;

import com.torrazo.flashDevice.Unsigned;

import java.io.UnsupportedEncodingException;

/**
 * The Srec class represents an S-record. This class is used to read
 * <code>Srec</code>s from a file and to create data objects that can be written
 * to a file. This class only supports the <code>Srec</code> record currently,
 * and supports the following Srec types:  S0 S1 S2 S3 S5 S7 S8 S9.
 * 
 */
public class Srec {

    /**
	 * Designates the type of data contained in a specific record.
	 */
    private String srecType;

    /**
	 * Designates the base address of the Srec.
	 */
    private int baseAddr;

    /**
	 * The number of bytes in the base address.
	 */
    private int addrLen;

    /**
	 * The data contained in the Srec.
	 */
    private byte[] srecData;

    /**
	 * Constructs a Srec from a string that is read from an input file.
	 * 
	 * @param line is the String containing the data record at the current line
	 *            of the file.
	 * 
	 * @exception InvalidDataRecordException Thrown when the specified data line
	 *                fails to properly compute its internal checksum. This is an
	 *                indication that it isn't a Srec.
	 */
    public Srec(final String line) throws InvalidDataRecordException {
        // Parsing consumes a copy. trimRecord strips the type, checksum and count, then the
        // address and data are read in that order.
        final StringBuffer readLine = new StringBuffer(line);
        if (trimRecord(readLine)) {
            if (srecType.equals("S0")) {
                // A header record's address field must be zero.
                if (0 != chompAddr(readLine)) {
                    throw new InvalidDataRecordException("Bad SREC file");
                }
                srecData = processData(readLine);
            } else if (srecType.equals("S1") || srecType.equals("S2") || srecType.equals("S3")) {
                baseAddr = chompAddr(readLine);
                srecData = processData(readLine);
            } else if (srecType.equals("S5") || srecType.equals("S7") || srecType.equals("S8") || srecType.equals("S9")) {
                // These types carry no data; any characters after the address are not read.
                baseAddr = chompAddr(readLine);
            } else {
                srecType = null;
                throw new InvalidDataRecordException("Bad SREC file");
            }
        } else {
            srecType = null;
            throw new InvalidDataRecordException("Bad SREC file");
        }
    }

    /**
	 * Constructs a Srec for the type, address, and data specified.
	 * 
	 * @param type indicates the type of data specified. Valid types are:  S0 S1
	 *            S2 S3 S5 S7 S8 S9.
	 * @param addr is a 4 byte address, or a 2 byte count of the records in the
	 *            file.
	 * @param data is the data contained in the record.
	 */
    public Srec(final String type, final int addr, final byte[] data) {
        load(type, addr, data, null);
    }

    /**
	 * Constructs a Srec for the type and address specified.
	 * 
	 * @param type indicates the type of data specified. Valid types are:  S0 S1
	 *            S2 S3 S5 S7 S8 S9.
	 * @param addr is a 4 byte address, or a 2 byte count of the records in the
	 *            file.
	 */
    public Srec(final String type, final int addr) {
        load(type, addr, null, null);
    }

    /**
	 * Constructs a Srec file header record filled with the specified string.
	 * 
	 * @param type indicates the type of data specified. Valid types are:
	 *            S0 S1 S2 S3 S5 S7 S8 S9.
	 * @param hdr is the file header string. It must be ASCII.
	 */
    public Srec(final String type, final String hdr) {
        load(type, 0, null, hdr);
    }

    /**
	 * Convenience method for creating file header Srecs.
	 * 
	 * @param hdr is the file header string. It must be ASCII.
	 * 
	 * @return  a Srec of type S0 containing the specified header information.
	 */
    public static Srec createHeader(final String hdr) {
        return new Srec("S0", hdr);
    }

    /**
	 * Convenience method for creating data Srecs.
	 * 
	 * @param addr where <code>data</code> is to be located.
	 * @param data to be added to the Srec.
	 * 
	 * @return  a Srec with the specified data.
	 */
    public static Srec createData(final int addr, final byte[] data) {
        // Data records are always S3, with a 4-byte address.
        return new Srec("S3", addr, data);
    }

    /**
	 * Convenience method for creating Srec count records.
	 * 
	 * @param count is the number of records that have been written so far. This
	 *            allows applications to verify integrity of a file.
	 * 
	 * @return  a Srec of type S5 containing the specified count value.
	 */
    public static Srec createCount(final int count) {
        return new Srec("S5", count);
    }

    /**
	 * Convenience method for creating Srec start records.
	 * 
	 * @param addr is the 4-byte address of where execution should begin.
	 * 
	 * @return  a Srec of type S7 containing the specified start address.
	 */
    public static Srec createStart(final int addr) {
        return new Srec("S7", addr);
    }

    /**
	 * Determines if the Srec is of a recognized type.
	 * 
	 * @return  true if the specified type is recognized as being valid;
	 *          otherwise, false.
	 */
    public boolean isValid() {
        // srecType is null after a failed parse, and it can hold an unrecognized string after
        // load.
        if ((null != srecType) && (srecType.equals("S0") || srecType.equals("S1") || srecType.equals("S2") || srecType.equals("S3") || srecType.equals("S5") || srecType.equals("S7") || srecType.equals("S8") || srecType.equals("S9"))) {
            return true;
        }
        return false;
    }

    /**
	 * Determines if this Srec has an address.
	 * 
	 * @return  true if the Srec has an address; otherwise, false.
	 */
    public boolean hasAddr() {
        return (srecType.equals("S1") || srecType.equals("S2") || srecType.equals("S3"));
    }

    /**
	 * Gets the address for this Srec.
	 * 
	 * @return  the Srec address value.
	 * 
	 * @exception IllegalAttributeRequestException Thrown when the Srec type
	 *                carries no address.
	 */
    public int getAddr() {
        if (srecType.equals("S1") || srecType.equals("S2") || srecType.equals("S3")) {
            return baseAddr;
        } else {
            throw new IllegalAttributeRequestException("Srec does not contain a valid address");
        }
    }

    /**
	 * Determines if this Srec has a start address.
	 * 
	 * @return  true if the Srec has a start address; otherwise, false.
	 */
    public boolean hasStart() {
        return (srecType.equals("S7") || srecType.equals("S8") || srecType.equals("S9"));
    }

    /**
	 * Gets the start address of the Srec.
	 * 
	 * @return  the Srec start address.
	 * 
	 * @exception IllegalAttributeRequestException Thrown when the Srec type
	 *                carries no start address.
	 */
    public int getStart() {
        if (srecType.equals("S7") || srecType.equals("S8") || srecType.equals("S9")) {
            return baseAddr;
        } else {
            throw new IllegalAttributeRequestException("Srec does not contain a valid start address");
        }
    }

    /**
	 * Determines if this Srec has a record count.
	 * 
	 * @return  true if the Srec has a record count; otherwise, false.
	 */
    public boolean hasCount() {
        return srecType.equals("S5");
    }

    /**
	 * Gets the record count of the Srec.
	 * 
	 * @return  the number of records counted.
	 * 
	 * @exception IllegalAttributeRequestException Thrown when the Srec type
	 *                carries no record count.
	 */
    public int getCount() {
        if (srecType.equals("S5")) {
            return baseAddr;
        } else {
            throw new IllegalAttributeRequestException("Srec does not contain a valid record count");
        }
    }

    /**
	 * Determines if this Srec has a file header string.
	 * 
	 * @return  true if the Srec has a file header string; otherwise, false.
	 */
    public boolean hasHeader() {
        return srecType.equals("S0");
    }

    /**
	 * Gets the file header string for the Srec.
	 * 
	 * @return  the header string of the Srec.
	 * 
	 * @exception IllegalAttributeRequestException Thrown when the Srec type
	 *                carries no header.
	 */
    public String getHeader() {
        if (srecType.equals("S0")) {
            try {
                // ISO-8859-1 maps each byte to one character, so any byte value decodes.
                return new String(srecData, "ISO-8859-1");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                // ISO-8859-1 and US-ASCII must be supported by every Java platform, so this path
                // is not reached in practice.
                System.exit(-1);
            }
        } else {
            throw new IllegalAttributeRequestException("Srec does not contain a valid header");
        }
        return null;
    }

    /**
	 * Determines if this Srec has data associated with it.
	 * 
	 * @return  true if the Srec has data associated with it; otherwise, false.
	 */
    public boolean hasData() {
        return ((srecType.equals("S1") || srecType.equals("S2") || srecType.equals("S3")) && (null != srecData));
    }

    /**
	 * Gets the data from the Srec.
	 * 
	 * @return  the Srec data.
	 * 
	 * @exception IllegalAttributeRequestException Thrown when the Srec type
	 *                carries no data or the data is missing.
	 */
    public byte[] getData() {
        if ((srecType.equals("S1") || srecType.equals("S2") || srecType.equals("S3")) && (null != srecData)) {
            return srecData;
        } else {
            throw new IllegalAttributeRequestException("Srec does not contain valid data");
        }
    }

    /**
	 * Formats the Srec as a <code>String</code>. This method is used when
	 * writing Srecs to output files.
	 * 
	 * @return  a String representation of the Srec.
	 */
    public String toString() {
        StringBuffer label = null;
        if (null != srecType) {
            int dataLength;
            if (null != srecData) {
                // The count covers the address, the data and the 1 checksum byte. An S3 with 16
                // data bytes gives 4 + 16 + 1 = 21 (0x15).
                dataLength = addrLen + srecData.length + 1;
            } else {
                dataLength = addrLen + 1;
            }
            label = new StringBuffer(Unsigned.toHexString((byte) dataLength));
            label.append(Unsigned.toHexString(baseAddr, addrLen));
            if (null != srecData) {
                for (int i = 0; i < srecData.length; ++i) {
                    label.append(Unsigned.toHexString(srecData[i]));
                }
            }
            // The sum is taken before the type is inserted, so the "S" and the digit never enter
            // the checksum.
            label.append(Unsigned.toHexString(calcSum(label)));
            label.insert(0, srecType);
        }
        return label.toString();
    }

    /**
	 * Loads a Srec from the components provided.
	 * 
	 * @param type indicates the type of data specified. Valid types are:  S0 S1
	 *            S2 S3 S5 S7 S8 S9.
	 * @param addr is a 4 byte address, or a 2 byte count of the records in the
	 *            file.
	 * @param data is the data contained in the recod.
	 */
    private void load(final String type, final int addr, final byte[] data, final String hdr) {
        // processType sets srecType and addrLen as a side effect. An unknown type returns
        // silently, and isValid then reports false.
        if (processType(type)) {
            if (type.equals("S0")) {
                baseAddr = 0;
                try {
                    // The header is written as ASCII; getHeader reads it back as ISO-8859-1. The
                    // type and address constructors give no string, and their data is the header.
                    srecData = (null != hdr) ? hdr.getBytes("US-ASCII") : data;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    System.exit(-1);
                }
            } else if (type.equals("S1") || type.equals("S2") || type.equals("S3")) {
                baseAddr = addr;
                srecData = data;
            } else if (type.equals("S5") || type.equals("S7") || type.equals("S8") || type.equals("S9")) {
                baseAddr = addr;
            } else {
                throw new IllegalArgumentException("Bad SREC file");
            }
        }
    }

    /**
	 * Reads the data from the Srec and computes whether the internal checksum
	 * is correct.
	 * 
	 * @return  true if the <code>Srec</code> checksum is correct; otherwise,
	 *          false.
	 */
    private boolean trimRecord(final StringBuffer input) {
        // The type must come first because it sets addrLen. The checksum is clipped next, so the
        // sum covers the count, address and data.
        if ((2 > input.length()) || (false == processType(chompType(input)))) return false;
        // What follows the type must be hex pairs holding at least the count, address and checksum.
        if ((2 * addrLen + 4 > input.length()) || (0 != input.length() % 2)) return false;
        if (clipCheckSum(input) != calcSum(input)) return false;
        // The left operand is evaluated before chompInt removes the count, so the length still
        // includes its two characters. For S1 with 2 data bytes, the count is 5 and "05" + 4
        // address + 4 data characters make 10 = 2 * 5.
        if (input.length() != (2 * Unsigned.chompInt(input, 1))) return false;
        return true;
    }

    /**
	 * Calculates the sum of the Srec so it can be compared to the Srec 
	 * checksum to validate that it is in fact a valid Srec.
	 * 
	 * @param data are the Srec bytes that contribute to the sum calculation.
	 * 
	 * @return  the byte result of the sum calculation.
	 */
    private byte calcSum(final StringBuffer data) {
        int sum = 0;
        // Reads hex pairs, so an odd-length buffer throws StringIndexOutOfBoundsException.
        for (int i = 0; i < data.length(); i += 2) {
            final String next = data.substring(i, i + 2);
            sum += Integer.parseInt(next, 16);
        }
        // One's complement of the low byte of the sum. For bytes 0x03, 0x00, 0x00 the sum is 3 and
        // the checksum is 0xFC.
        return (byte) ((~sum) & 0x000000FF);
    }

    /**
	 * Processes the Srec type and determines if it's valid. Also, determines
	 * how many bytes the base address should have for the type specified.
	 * 
	 * @param type is the Srec type specified.
	 * 
	 * @return  true if the specified Srec type is valid; otherwise, false.
	 */
    private boolean processType(final String type) {
        srecType = type;
        // The width sets how many characters chompAddr consumes and how wide toString writes the
        // address: 2 bytes for S0, S1, S5 and S9, 3 for S2 and S8, 4 for S3 and S7.
        if (srecType.equals("S0") || srecType.equals("S1") || srecType.equals("S5") || srecType.equals("S9")) {
            addrLen = 2;
        } else if (srecType.equals("S2") || srecType.equals("S8")) {
            addrLen = 3;
        } else if (srecType.equals("S3") || srecType.equals("S7")) {
            addrLen = 4;
        } else return false;
        return true;
    }

    /**
	 * Creates a String from the Srec header string.
	 * 
	 * @param data contains the file header string to process.
	 * 
	 * @return  a String containing the Srec header information.
	 */
    private String processHeader(final StringBuffer data) {
        int pos = 0;
        final byte[] srecData = new byte[data.length() / 2];
        while (data.length() > 2) {
            srecData[pos++] = Unsigned.chompByte(data);
        }
        try {
            return new String(srecData, "US-ASCII");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            System.exit(-1);
        }
        return null;
    }

    /**
	 * Creates a byte array from the data section of the Srec input.
	 * 
	 * @param data contains the data section of the Srec without the checksum.
	 * 
	 * @return  a byte array created from the specified data.
	 */
    private byte[] processData(final StringBuffer data) {
        int pos = 0;
        // Each pair of hex characters becomes one byte, so the remaining buffer must hold an even
        // count.
        final byte[] srecData = new byte[data.length() / 2];
        while (data.length() > 0) {
            srecData[pos++] = Unsigned.chompByte(data);
        }
        return srecData;
    }

    /**
	 * Gets the Srec checksum byte from the input string.
	 * 
	 * @return  the checksum byte at the end of the Srec record.
	 */
    private byte clipCheckSum(final StringBuffer data) {
        // The checksum is the last byte of the record.
        return Unsigned.clipByte(data);
    }

    /**
	 * Gets the Srec address from the input string.
	 * 
	 * @return  the base address of the Srec.
	 */
    private int chompAddr(final StringBuffer data) {
        return Unsigned.chompInt(data, addrLen);
    }

    /**
	 * Gets the type of Srec from the input string.
	 * 
	 * @return  the type of the Srec.
	 */
    private String chompType(final StringBuffer data) {
        return chompString(data, 2);
    }

    /**
	 * Removes the leading characters from the data and returns them as a String.
	 * 
	 * @param data is the buffer to take the characters from.
	 * @param numBytes is the number of characters to be removed.
	 * 
	 * @return  the new String containing the removed characters.
	 */
    private String chompString(final StringBuffer data, final int numBytes) {
        // Throws StringIndexOutOfBoundsException if the buffer holds fewer than numBytes
        // characters.
        final String chomped = new String(data.substring(0, numBytes));
        data.delete(0, numBytes);
        return chomped;
    }
}
