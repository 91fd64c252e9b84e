/*
 * Unchecked exception that only passes its message to RuntimeException.
 */
package com.torrazo.memory;

public class IllegalAttributeRequestException extends RuntimeException 
{
     public IllegalAttributeRequestException(String errMsg)
    {
        super(errMsg);
    }
}
