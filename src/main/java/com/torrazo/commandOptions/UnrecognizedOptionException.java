package com.torrazo.commandOptions;

/**
 *  <P>
 *  Represents an exception which occurs during the parsing of a command when
 *  a token does not match any known option.
 *  </P>
 */
public class UnrecognizedOptionException extends ParseException 
{
    /**
     * The message is handed unchanged to ParseException.
     */
    public UnrecognizedOptionException(String message)
    {
        super(message);
    }
}
