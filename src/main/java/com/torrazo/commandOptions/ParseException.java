package com.torrazo.commandOptions;

/**
 *  <P>
 *  Base for all exceptions thrown while parsing a command line.
 *  </P>
 */
public class ParseException extends Exception 
{
    /**
     * @param message describes what went wrong.
     */
    public ParseException(String message)
    {
        super(message);
    }
}
