package com.torrazo.commandOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <P>
 * Parses the tokens that a subclass flattens out of the arguments.  A known
 * option is recorded under its long name, and an option that takes a value
 * takes the next token; a value that starts with the option's value
 * separator loses it, so <code>-i=a.bin</code> gives <code>a.bin</code>.
 * <code>--</code> ends the options.
 * </P>
 * 
 * <P>
 * With <code>stopAtNonOption</code> the first token that is not a known
 * option ends option parsing, and it and all after it become the arguments.
 * Without it an unknown option is an error and other arguments are collected
 * as parsing goes on.
 * </P>
 */
public abstract class Parser implements CommandLineParser
{
    /**
     * @param options the known options.
     * @param arguments the command line arguments.
     * @return the arguments split into single tokens.
     */
    protected abstract String[] flatten(Options options, String[] arguments);

    public CommandLine parse(Options options, String[] arguments, boolean stopAtNonOption)
        throws ParseException
    {
        Map values = new HashMap();
        List args = new ArrayList();
        String[] tokens = flatten(options, arguments);

        int i = 0;
        for (; i < tokens.length; i++)
        {
            String token = tokens[i];
            if (token.equals("--"))
            {
                i++;
                break;
            }

            Option option = null;
            if (token.startsWith("-") && token.length() > 1)
            {
                option = options.getOption(token.substring(token.startsWith("--") ? 2 : 1));
                if (option == null && !stopAtNonOption)
                {
                    throw new UnrecognizedOptionException("Unrecognized option: " + token);
                }
            }
            if (option == null)
            {
                if (stopAtNonOption)
                {
                    break;
                }
                args.add(token);
                continue;
            }

            String value = null;
            if (option.hasArg())
            {
                if (++i == tokens.length)
                {
                    throw new ParseException("Missing argument for option: " + option.getLongOpt());
                }
                value = tokens[i];
                if (option.getValueSeparator() != 0 && value.length() > 0
                    && value.charAt(0) == option.getValueSeparator())
                {
                    value = value.substring(1);
                }
            }
            values.put(option.getLongOpt(), value);
        }

        // everything after the options are the arguments
        for (; i < tokens.length; i++)
        {
            args.add(tokens[i]);
        }
        return new CommandLine(values, args);
    }
}
