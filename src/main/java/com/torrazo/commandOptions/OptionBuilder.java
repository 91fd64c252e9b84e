package com.torrazo.commandOptions;

/**
 * <P>
 * Builds an <code>Option</code> through a group of static calls that ends
 * with <code>create</code>, which returns the option and resets the builder
 * for the next group.
 * </P>
 */
public class OptionBuilder
{
    private static String shortOpt = null;
    private static boolean hasArg = false;
    private static char valueSeparator = 0;
    private static String argName = null;
    private static String description = null;

    private OptionBuilder()
    {
    }

    public static void withShortOpt(String opt)
    {
        shortOpt = opt;
    }

    public static void hasArg()
    {
        hasArg = true;
    }

    public static void withValueSeparator(char sep)
    {
        valueSeparator = sep;
    }

    public static void withArgName(String name)
    {
        argName = name;
    }

    public static void withDescription(String desc)
    {
        description = desc;
    }

    /**
     * @param longName the long name of the option.
     * @return the option configured by the calls since the last create.
     */
    public static Option create(String longName)
    {
        Option option = new Option(shortOpt, longName, hasArg, description);
        option.setArgName(argName);
        option.setValueSeparator(valueSeparator);

        shortOpt = null;
        hasArg = false;
        valueSeparator = 0;
        argName = null;
        description = null;
        return option;
    }
}
