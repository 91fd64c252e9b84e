package com.torrazo.flashDevice;

/**
 * The <CODE>com.torrazo.flashDevice.Unsigned</CODE> class provides a number of
 * static methods to manipulate primitive data types that are declared as
 * <CODE>short</CODE> or <CODE>byte</CODE>.  These methods do not create
 * equivalent <CODE>Short</CODE> or <CODE>Byte</CODE> objects, which would not
 * be unsigned (since values &lt;= 255 map to negative number in a signed value).
 */
public class Unsigned
    {
    
    /**
     * You really don't want to instantiate this class, do you?
     */
    private Unsigned()
        {
        }
    
    /** 
     * Returns the byte as a <CODE>String</CODE>.  The representation is always
     * in hexadecimal notation, two digits with no embedded spaces. 
     *
     * @param byteIn the input to be represented as a string.
     */
    public static String toHexString(byte byteIn)
        {
        // sign-extension to int, make positive and convert to hex string
        String tmpString = Integer.toHexString(byteIn & 0xff).toUpperCase();
        
        // Pads to two digits: the masked value is 0..255, and Integer.toHexString drops leading
        // zeros, so 0x0A gives "A" and becomes "0A".
        StringBuffer sb1 = new StringBuffer( tmpString );
        if(1 == sb1.length())
            sb1.insert(0, '0');
        
        return(sb1.toString());
        }
        
    /** 
     * Returns the short as a <CODE>String</CODE>.  The representation is always
     * in hexadecimal notation, with four digits and no embedded spaces. 
     *
     * @param shortIn the short to be represented as a string.
     */
    public static String toHexString(short shortIn)
        {
        // sign-extension to long, make positive and convert to hex string
        return convertAndPad(shortIn & 0xffffL, 4);
        }
        
    /** 
     * Returns the int as a <CODE>String</CODE>.  The representation is always
     * in hexadecimal notation, with eight digits and no embedded spaces. 
     *
     * @param intIn the int to be represented as a string.
     */
    public static String toHexString(int intIn)
        {
        // sign-extension to long, make positive and convert to hex string
        return convertAndPad(intIn & 0xffffffffL, 8);
        }

    /** 
     * Returns the int as a <CODE>String</CODE>.  The representation is always
     * in hexadecimal notation, with two digits per byte and no embedded spaces.
     *
     * @param intIn the integer to be represented as a string.
     * @param intSizeIndicator indicates number of bytes to output.
     */
    public static String toHexString(int intIn, int intSizeIndicator)
        {
        // sign-extension to long, make positive and convert to hex string
        return convertAndPad(intIn & 0xffffffffL, 2*intSizeIndicator);
        }

    /** 
     * Returns the long as a <CODE>String</CODE>.  The representation is always
     * in hexadecimal notation, with sixteen digits and no embedded spaces. 
     *
     * @param longIn the long to be represented as a string.
     */
    public static String toHexString(long longIn)
        {
        // No mask is needed because Long.toHexString already prints a negative long as unsigned
        // two's complement, so -1 gives "FFFFFFFFFFFFFFFF". That is never more than 16 characters.
        return convertAndPad(longIn, 16);
        }

    /** 
     * Returns the long value represented by the byte argument.
     *
     * @param byteIn the long value to convert.
     */
    public static long toLong(byte byteIn)
        {
        // The mask stops sign extension: (byte)0x80 is -128 but comes back as 128.
        return(byteIn & 0xffL);
        }
        
    /**
     * Returns the long value represented by the short argument.
     *
     * @param shortIn the long value to convert.
     */
    public static long toLong(short shortIn)
        {
        // For example (short)0xFFFF, which is -1, comes back as 65535.
        return(shortIn & 0xffffL);
        }
        
    /**
     * Returns the long value represented by the integer argument.
     *
     * @param intIn the long value to convert.
     */
    public static long toLong(int intIn)
        {
        // The L suffix matters. Without it 0xffffffff is the int -1, the result would keep the
        // sign, and -1 would stay -1 instead of becoming 4294967295.
        return intIn & 0xffffffffL;
        }
        
    /** 
     * Returns the integer value represented by the byte argument.
     *
     * @param byteIn the integer value to convert.
     */
    public static int toInt(byte byteIn)
        {
        // For example (byte)-1 becomes 255.
        return(byteIn & 0xff);
        }
        
    /**
     * Returns the integer value represented by the short argument.
     *
     * @param shortIn the integer value to convert.
     */
    public static int toInt(short shortIn)
        {
        // For example (short)-1 becomes 65535.
        return(shortIn & 0xffff);
        }
        
    /**
     * Returns the Short value represented by the byte argument.
     *
     * @param byteIn the short value to convert.
     */
    public static short toShort(byte byteIn)
        {
        // The result is 0..255, which always fits in a short as a non-negative value.
        return (short)(byteIn & 0xff);
        }
        
    /**
     * The operative toHexString method.  Converts to hexadecimal, pads to
     * the specified size with leading zeros, and converts the StringBuffer
     * to a String.
     *
     * @param longIn the long value to convert to a hexadecimal string.
     * @param stringLength the number of characters that the string representation
     * of the long must contain.
     */
    private static String convertAndPad(long longIn, int stringLength)
        {
        // Pads a short hex string with leading zeros, or keeps only the rightmost stringLength
        // digits of a long one. For example (0x12345, 4) gives "2345", and (0, 4) gives "0000". A
        // stringLength of 0 gives an empty string.
        StringBuffer sb1;
        
        // sign-extension to long, make positive and convert to hex string
        sb1 = new StringBuffer( Long.toHexString(longIn).toUpperCase() );
        
        // prepend zeros as required
        if(sb1.length() < stringLength)
            {
            // Each pass inserts one zero at the front, so "A" padded to 4 becomes "000A".
            for(int ii = sb1.length(); ii < stringLength; ++ii)
                sb1.insert(0, '0');
            }
        else if(sb1.length() > stringLength)
            {
            // Truncation keeps the low-order digits, so high-order digits beyond stringLength are
            // lost without notice.
            sb1 = new StringBuffer( sb1.substring( sb1.length() - stringLength) );
            }
        
        return sb1.toString();
        }
    

    /* For the "parse" methods, we need to do some conversion since the
        Byte.parseByte method is not intended for unsigned values.  We
        convert the incoming "small" value to a "bigger" value before calling
        the Byte method, then convert the result back to return to user. */
    
    /** 
     * Returns the byte represented by the argument in decimal.  The string
     * is always in hexadecimal notation, with two digits and no embedded
     * spaces. 
     *
     * @param byteHexIn the string to be converted to byte.
     * @return <code>b</code>
     */
    public static byte parseByte(StringBuffer byteHexIn)
        {
        // This parses through Short because Byte.parseByte rejects "80".."FF". The cast keeps the
        // low 8 bits, so "FF" gives -1, and "1FF" is also accepted and gives -1. Text above 7FFF
        // throws NumberFormatException.
        byte b = (byte)Short.parseShort(byteHexIn.toString(), 16);
        return(b);
        }
        
    /** 
     * Returns the byte represented by the argument in decimal.  The string
     * is always in hexadecimal notation, with two digits and no embedded
     * spaces. 
     *
     * @param byteHexIn the string to be converted to byte.
     * @return <code>b</code>
     */
    public static byte parseByte(String byteHexIn)
        {
        // Same widening parse as the StringBuffer form: "FF" gives -1.
        byte b = (byte)Short.parseShort(byteHexIn, 16);
        return(b);
        }
        
    /**
     * Returns the short represented by the argument in decimal.  The string
     * is always in hexadecimal notation, with four digits and no embedded
     * spaces. 
     *
     * @param shortHexIn the string to be converted to short.
     * @return <code>s</code>
     */
    public static short parseShort(StringBuffer shortHexIn)
        {
        // This parses through Integer so "8000".."FFFF" are accepted. The cast keeps the low 16
        // bits, so "FFFF" gives -1.
        short s = (short)Integer.parseInt(shortHexIn.toString(), 16);
        return(s);
        }
        
    /**
     * Returns the short represented by the argument in decimal.  The string
     * is always in hexadecimal notation, with four digits and no embedded
     * spaces.
     *
     * @param shortHexIn the string to be converted to short.
     * @return <code>s</code>
     */
    public static short parseShort(String shortHexIn)
        {
        // Same widening parse as the StringBuffer form: "FFFF" gives -1.
        short s = (short)Integer.parseInt(shortHexIn, 16);
        return(s);
        }
        
    /**
     * Returns the integer represented by the argument in decimal.  The string
     * is always in hexadecimal notation, with eight digits and no embedded
     * spaces.
     *
     * @param intHexIn the string to be converted to an integer.
     * @return <code>i</code>
     */
    public static int parseInt(StringBuffer intHexIn)
        {
        // This parses through Long because Integer.parseInt rejects "80000000".."FFFFFFFF". After
        // the cast, "FFFFFFFF" gives -1.
        int i = (int)Long.parseLong(intHexIn.toString(), 16);
        return(i);
        }
        
    /**
     * Returns the integer represented by the argument in decimal.  The string
     * is always in hexadecimal notation, with eight digits and no embedded
     * spaces.
     *
     * @param intHexIn the string to be converted to an integer.
     * @return <code>i</code>
     */
    public static int parseInt(String intHexIn)
        {
        // Same widening parse as the StringBuffer form: "FFFFFFFF" gives -1.
        int i = (int)Long.parseLong(intHexIn, 16);
        return(i);
        }
    /**
     * Returns the integer represented by the argument in decimal.  The string
     * is always in hexadecimal notation, with two digits per byte and no
     * embedded spaces.
     *
     * @param intHexIn the string to be converted to an integer.
     * @param intSizeIndicator indicates number of bytes in the input string.
     * @return <code>i</code>
     */
    public static int parseInt(StringBuffer intHexIn, int intSizeIndicator)
        {
        // Only the first 2*intSizeIndicator characters are parsed and the rest are ignored, so
        // ("12345678", 2) gives 0x1234. A shorter input throws StringIndexOutOfBoundsException.
        int i = (int)Long.parseLong(
                intHexIn.substring(0,2*intSizeIndicator), 16);
        return(i);
        }
        
    /**
     * Returns the integer represented by the argument in decimal.  The string
     * is always in hexadecimal notation, with two digits per byte and no
     * embedded spaces.
     *
     * @param intHexIn the string to be converted to an integer.
     * @param intSizeIndicator indicates number of bytes in the input string.
     * @return <code>i</code>
     */
    public static int parseInt(String intHexIn, int intSizeIndicator)
        {
        // Same prefix rule as the StringBuffer form: ("ABCD", 1) gives 0xAB.
        int i = (int)Long.parseLong(
                intHexIn.substring(0,2*intSizeIndicator), 16);
        return(i);
        }
    
    /** 
     * Removes the first byte from the argument and returns it.  The string
     * is always in hexadecimal notation, with two digits and no embedded
     * spaces.
     *
     * @param byteIn the string to remove the byte from.
     * @return removed byte.
     */
    public static byte chompByte(StringBuffer byteIn)
        {
        short tmpShort;
        byte b;
        
        // The parse runs before the delete, so malformed or too-short text throws and leaves the
        // buffer unchanged.
        tmpShort = Short.parseShort(byteIn.substring(0, 2), 16);
        byteIn.delete(0, 2);
        b = (byte)tmpShort;
        return b;
        }

    /** 
     * Removes the first two bytes from the argument and returns them.  The string
     * is always in hexadecimal notation, with four digits and no embedded
     * spaces.
     *
     * @param shortIn the string to remove the short from.
     * @return removed short.
     */
    public static short chompShort(StringBuffer shortIn)
        {
        int tmpInt;
        short s;
        
        // The first four characters are parsed before they are deleted, so the buffer is untouched
        // if parsing fails.
        tmpInt = Integer.parseInt(shortIn.substring(0, 4), 16);
        shortIn.delete(0, 4);
        s = (short)tmpInt;
        return s;
        }
        
    /**
     * Removes the first four bytes from the argument and returns them.  The string
     * is always in hexadecimal notation, with eight digits and no embedded
     * spaces.
     *
     * @param intIn the string to remove the <code>int</code> from.
     * @return removed <code>int</code>.
     */
    public static int chompInt(StringBuffer intIn)
        {
        long tmpLong;
        int i;
        
        // The first eight characters are parsed before they are deleted. "FFFFFFFF" gives -1.
        tmpLong = Long.parseLong(intIn.substring(0, 8), 16);
        intIn.delete(0, 8);
        i = (int)tmpLong;
        return i;
        }
        
    /**
     * Removes the first <code>intSizeIndicator</code> bytes from the argument
     * and returns them.  The string is always in hexadecimal notation, with
     * two digits per byte and no embedded spaces.
     *
     * @param intIn the string to remove the <code>int</code> from.
     * @param intSizeIndicator indicates number of bytes in the input string.
     * @return removed <code>int</code>.
     */
    public static int chompInt(StringBuffer intIn, int intSizeIndicator)
        {
        long tmpLong;
        int i;
       
        // 2*intSizeIndicator characters are consumed from the front. With a size of 2, "1234AB"
        // yields 0x1234 and leaves "AB".
        tmpLong = Long.parseLong(intIn.substring(0,2*intSizeIndicator), 16);
        intIn.delete(0, 2*intSizeIndicator);
        i = (int)tmpLong;
        return i;
        }
        
    /** 
     * Removes the last byte from the argument and returns it.  The string
     * is always in hexadecimal notation, with two digits and no embedded
     * spaces.
     *
     * @param byteIn the string to remove the byte from.
     * @return The removed byte
     */
    public static byte clipByte(StringBuffer byteIn)
        {
        short tmpShort;
        byte b;
        
        // Works from the end of the buffer. A buffer with fewer than two characters gives a
        // negative index and throws. Parsing before deleting keeps the buffer intact on failure.
        tmpShort = Short.parseShort(byteIn.substring(byteIn.length() - 2), 16);
        byteIn.delete(byteIn.length() - 2, byteIn.length() );
        b = (byte)tmpShort;
        return b;
        }

    /** 
     * Removes the last two bytes from the argument and returns them.  The string
     * is always in hexadecimal notation, with four digits and no embedded
     * spaces.
     *
     * @param shortIn the string to remove the short from.
     * @return The removed short
     */
    public static short clipShort(StringBuffer shortIn)
        {
        int tmpInt;
        short s;
        
        // The last four characters are parsed, then removed. "AB1234" yields 0x1234 and leaves
        // "AB".
        tmpInt = Integer.parseInt(shortIn.substring(shortIn.length() - 4), 16);
        shortIn.delete(shortIn.length() - 4, shortIn.length());
        s = (short)tmpInt;
        return s;
        }
        
    /**
     * Removes the last four bytes from the argument and returns them.  The string
     * is always in hexadecimal notation, with eight digits and no embedded
     * spaces.
     *
     * @param intIn the string to remove the <code>int</code> from.
     * @return The removed <code>int</code>
     */
    public static int clipInt(StringBuffer intIn)
        {
        long tmpLong;
        int i;
        
        // The last eight characters are parsed before they are deleted, so a bad value leaves the
        // buffer as it was.
        tmpLong = Long.parseLong(intIn.substring(intIn.length()-8), 16);
        intIn.delete(intIn.length()-8, intIn.length());
        i = (int)tmpLong;
        return i;
        }
        
    /**
     * Removes the last <code>intSizeIndicator</code> bytes from the argument
     * and returns them.  The string is always in hexadecimal notation, with
     * two digits per byte and no embedded spaces.
     *
     * @param intIn the string to remove the <code>int</code> from.
     * @param intSizeIndicator indicates number of bytes in the input string.
     * @return The removed <code>int</code>
     */
    public static int clipInt(StringBuffer intIn, int intSizeIndicator)
        {
        long tmpLong;
        int i;
       
        // 2*intSizeIndicator characters are taken from the end. With a size of 1, "1234AB" yields
        // 0xAB and leaves "1234".
        tmpLong = Long.parseLong(intIn.substring(intIn.length()-2*intSizeIndicator), 16);
        intIn.delete(intIn.length()-2*intSizeIndicator, intIn.length());
        i = (int)tmpLong;
        return i;
        }
    
    /**
     * Reverses the bits in the <code>byte</code>.  For a <code>byte</code>
     * <code>b</code>, <code>reverseByte(reverseByte(b))</code> equals
     * <code>b</code>.
     *
     * @return the reversed <code>byte</code>
     */
    public static byte reverseByte(byte byteIn)
        {
        // Swaps adjacent bits, then bit pairs, then nibbles. Starting from the unsigned 0..255
        // value keeps every step within 8 bits. For example 0x01 goes to 0x02, then 0x08, then
        // 0x80.
        int i1 = toInt(byteIn);
        i1 = ((i1 << 1) & 0xaa) | ((i1 >> 1) & 0x55);
        i1 = ((i1 << 2) & 0xcc) | ((i1 >> 2) & 0x33);
        i1 = ((i1 << 4) & 0xf0) | ((i1 >> 4) & 0xf);
        return (byte)i1;
        }

    /**
     * Reverses the bits in the <code>short</code>.  For a <code>short</code>
     * <code>s</code>, <code>reverseShort(reverseShort(s))</code> equals
     * <code>s</code>.
     *
     * @return the reversed <code>short</code>
     */
    public static short reverseShort(short shortIn)
        {
        // Same swap ladder as reverseByte with one more stage for bytes. Each mask also drops bits
        // shifted above bit 15, so 0x0001 becomes 0x8000.
        int i1 = toInt(shortIn);
        i1 = ((i1 << 1) & 0xaaaa) | ((i1 >> 1) & 0x5555);
        i1 = ((i1 << 2) & 0xcccc) | ((i1 >> 2) & 0x3333);
        i1 = ((i1 << 4) & 0xf0f0) | ((i1 >> 4) & 0xf0f);
        i1 = ((i1 << 8) & 0xff00) | ((i1 >> 8) & 0xff);
        return (short)i1;
        }

    /**
     * Reverses the bits in the <CODE>int</CODE>.  For a <CODE>int</CODE>
     * <CODE>i1</CODE>, <CODE>reverseInt(reverseInt(i1))</CODE> equals
     * <CODE>i1</CODE>.
     *
     * @return the reversed <CODE>int</CODE>
     */
    public static int reverseInt(int intIn)
        {
        // The arithmetic >> shifts in copies of the sign bit, but every right-shift mask has its
        // top bits clear, so those copies are discarded.
        int i1 = intIn;
        i1 = ((i1 << 1) & 0xaaaaaaaa) | ((i1 >> 1) & 0x55555555);
        i1 = ((i1 << 2) & 0xcccccccc) | ((i1 >> 2) & 0x33333333);
        i1 = ((i1 << 4) & 0xf0f0f0f0) | ((i1 >> 4) & 0xf0f0f0f);
        i1 = ((i1 << 8) & 0xff00ff00) | ((i1 >> 8) & 0xff00ff);
        i1 = ((i1 << 16) & 0xffff0000) | ((i1 >> 16) & 0xffff);
        return i1;
        }
        
    /**
     * Reverses the bits in the <code>long</code>.  For a <code>long</code>
     * <code>l1</code>, <code>reverseLong(reverseLong(l1))</code> equals
     * <code>l1</code>.
     *
     * @return the reversed <code>long</code>
     */
    public static long reverseLong(long longIn)
        {
        // Six swap stages cover 64 bits. As in reverseInt, the right-shift masks discard the sign
        // bits brought in by >>.
        long l1 = longIn;
        l1 = ((l1 << 1) & 0xaaaaaaaaaaaaaaaaL) | ((l1 >> 1) & 0x5555555555555555L);
        l1 = ((l1 << 2) & 0xccccccccccccccccL) | ((l1 >> 2) & 0x3333333333333333L);
        l1 = ((l1 << 4) & 0xf0f0f0f0f0f0f0f0L) | ((l1 >> 4) & 0xf0f0f0f0f0f0f0fL);
        l1 = ((l1 << 8) & 0xff00ff00ff00ff00L) | ((l1 >> 8) & 0x00ff00ff00ff00ffL);
        l1 = ((l1 << 16) & 0xffff0000ffff0000L) | ((l1 >> 16) & 0x0000ffff0000ffffL);
        l1 = ((l1 << 32) & 0xffffffff00000000L) | ((l1 >> 32) & 0x00000000ffffffffL);
        return l1;
        }
        
    }   // end class Unsigned
