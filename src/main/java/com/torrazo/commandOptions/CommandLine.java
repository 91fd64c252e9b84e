package com.torrazo.commandOptions;

import java.util.List;
import java.util.Map;

/**
 * <P>
 * The result of parsing: the options found, with their values, and the
 * arguments left over.  Options are queried by their long name.
 * </P>
 */
public class CommandLine
{
    /** values of the options found, by long name; null for options without a value */
    private Map values;

    /** arguments that are not options */
    private String[] args;

    CommandLine(Map values, List args)
    {
        this.values = values;
        this.args = (String[]) args.toArray(new String[0]);
    }

    public boolean hasOption(String name)
    {
        return values.containsKey(name);
    }

    public String getOptionValue(String name)
    {
        return (String) values.get(name);
    }

    /**
     * @return the option's value, or defaultValue when it has none.
     */
    public String getOptionValue(String name, String defaultValue)
    {
        String value = getOptionValue(name);
        return (value != null) ? value : defaultValue;
    }

    public String[] getArgs()
    {
        return args;
    }
}
