/*
 * Checked base exception, carrying only a message, that InvalidDataRecordException extends.
 */
package com.torrazo.memory;

public class RecordException extends Exception 
{
    public RecordException(String errMsg)
    {
        super(errMsg);
    }

}
