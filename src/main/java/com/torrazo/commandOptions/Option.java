package com.torrazo.commandOptions;

/**
 * <P>
 * Describes one command line option: its long and short names, whether it
 * takes a value, and how it is shown in the usage text.
 * </P>
 */
public class Option
{
    /** long name, as in --input */
    private String longOpt;

    /** short name, as in -i; null when the option has none */
    private String opt;

    /** true when the option takes a value */
    private boolean hasArg;

    /** name of the value shown in the usage text */
    private String argName;

    /** description shown in the usage text */
    private String description;

    /** character written between the option and its value, 0 for none */
    private char valueSeparator;

    /**
     * @param opt short name, or null.
     * @param longOpt long name.
     * @param hasArg true when the option takes a value.
     * @param description description shown in the usage text.
     */
    public Option(String opt, String longOpt, boolean hasArg, String description)
    {
        this.opt = opt;
        this.longOpt = longOpt;
        this.hasArg = hasArg;
        this.description = description;
    }

    public String getOpt()
    {
        return opt;
    }

    /**
     * Options drops the short name when another option took it first.
     */
    void setOpt(String opt)
    {
        this.opt = opt;
    }

    public String getLongOpt()
    {
        return longOpt;
    }

    public boolean hasArg()
    {
        return hasArg;
    }

    public String getArgName()
    {
        return argName;
    }

    void setArgName(String argName)
    {
        this.argName = argName;
    }

    public String getDescription()
    {
        return description;
    }

    public char getValueSeparator()
    {
        return valueSeparator;
    }

    void setValueSeparator(char valueSeparator)
    {
        this.valueSeparator = valueSeparator;
    }
}
