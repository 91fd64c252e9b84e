/*
 * Checked record exception, a RecordException subtype, carrying only a message.
 */
package com.torrazo.memory;

public class InvalidDataRecordException extends RecordException 
{

    public InvalidDataRecordException(String errMsg)
    {
        super(errMsg);
    }
}
