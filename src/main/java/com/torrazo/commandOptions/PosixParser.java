package com.torrazo.commandOptions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

/**
 * <P>
 * A <CODE>Parser</CODE> implementation that parses the command line arguments
 * in the POSIX style.
 * </P>
 * 
 * <P>
 * Short option groups are split into single options where the options are
 * known; unknown remainders are passed on as one token.  NOTE: the calling
 * method MUST confirm that each parsed option is meaningful.
 * </P>
 */
public class PosixParser extends Parser
{
    /** holder for flattened tokens */
    private ArrayList tokens = new ArrayList();

    /** options used to recognise short options while bursting tokens */
    private Options posixOptions;

    /**
     *  Resets the members to their original state i.e. remove
     *  all of <code>tokens</code> entries.
     */
    private void init()
    {
        tokens.clear();
    }

    /** 
     * <P>
     * Flattens an array of <code>String</code> arguments passed
     * to <code>flatten()</code> into individual
     * components.
     * </P>
     *
     * @param options the known options.
     * @param arguments an array of <code>String</code> arguments.
     * @return the arguments flattened out
     */
    protected String[] flatten(Options options, String[] arguments)
    {
        // Tokens from an earlier call are dropped, so each call returns only its own arguments.
        init(); 
        // burstToken reads this field, so it relies on flatten having set it first.
        posixOptions = options;
                
        String token = null;
        Iterator iter = Arrays.asList(arguments).iterator();
        while(iter.hasNext())
        {
            token = (String) iter.next();
            // long option (--foo or --foo=bar)
            if(token.startsWith("--"))
            {
                // handle --foo=bar
                if (token.indexOf('=') != -1)
                {
                    // Splits at the first '=', so "--foo=a=b" gives "--foo" and "a=b", and
                    // "--foo=" gives an empty value token.
                    tokens.add(token.substring(0, token.indexOf('=')));
                    tokens.add(token.substring(token.indexOf('=') + 1, token.length()));
                }
                else
                {
                    tokens.add(token);
                }
            }
            // short option
            else if(token.startsWith("-"))
            {
                // A lone "-" or a single short option such as "-a" is kept whole, without checking
                // that it is known.
                if(token.length() <= 2)
                {
                    tokens.add(token); 
                }
                // -abc -> -a -b -c
                else 
                {
                    burstToken(token);
                }
            }
            else
            // non-option argument, passed through unchanged
            {
                tokens.add(token);
            }
        }

        return (String[]) tokens.toArray(new String[0]);
    }

    /**
     * Breaks <code>token</code> into its constituent parts
     * using the following algorithm.
     * 
     * <ul>
     *  <li>ignore the first character ("<b>-</b>")</li>
     *  <li>for each remaining character check if an
     *      <code>Option</code> exists with that id.</li>
     *  <li>if an <code>Option</code> does exist then
     *      add that character prepended with "<b>-</b>"
     *      to the list of processed tokens.</li>
     *  <li>if the <code>Option</code> can have 
     *      an argument value and there are remaining characters,
     *      add the remaining characters as the 
     *      argument value, ie -Dvalue (-D, value)</li>
     *  <li>if an <code>Option</code> does <b>not</b> exist then
     *      ignore the current character and add all the remaining
     *      characters prepended with "<b>-</b>" as the next token.</li>
     * </ul>
     * 
     * @param token the current token to be <b>burst</b>
     */
    protected void burstToken(String token)
    {        
        int tokenLength = token.length();
                
        for(int i = 1; i < tokenLength; i++)
        {
            String ch = String.valueOf(token.charAt(i));
            boolean hasOption = posixOptions.hasOption(ch);
            
            if(hasOption)
            {
                tokens.add("-" + ch);
                Option option = posixOptions.getOption(ch);
                
                if(option.hasArg())
                {
                    // A value-taking option takes the rest of the group as its value and ends the
                    // burst; as the last character it takes nothing here. With b taking a value,
                    // "-abfoo" gives "-a", "-b", "foo".
                    if(token.length() != (i + 1))
                    {
                        tokens.add(token.substring(i + 1));
                        break;
                    }                    
                }                
            }
            else
            {
                // The first unknown character stops the split, and it and everything after it go
                // on as one dash-prefixed token, so "-axy" with x unknown gives "-a", "-xy".
                tokens.add("-" + token.substring(i));
                break;
            }
        }
    }
}
