package com.torrazo.commandOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <P>
 * The set of options an application knows, found by short or long name.
 * </P>
 * 
 * <P>
 * A short name stays with the option that took it first; a later option
 * asking for the same short name is known by its long name alone.
 * </P>
 */
public class Options
{
    /** options in the order they were added, for the usage text */
    private List optionList = new ArrayList();

    /** options by short name */
    private Map shortOpts = new HashMap();

    /** options by long name */
    private Map longOpts = new HashMap();

    /**
     * @param option the option to add.
     * @return this object.
     */
    public Options addOption(Option option)
    {
        if (option.getOpt() != null)
        {
            if (shortOpts.containsKey(option.getOpt()))
            {
                option.setOpt(null);
            }
            else
            {
                shortOpts.put(option.getOpt(), option);
            }
        }
        longOpts.put(option.getLongOpt(), option);
        optionList.add(option);
        return this;
    }

    public Options addOption(String longName, String shortName, boolean hasArg, String description)
    {
        return addOption(new Option(shortName, longName, hasArg, description));
    }

    public Options addOption(String longName, boolean hasArg, String description)
    {
        return addOption(new Option(null, longName, hasArg, description));
    }

    /**
     * @param name a short or long name, without dashes.
     * @return true if an option has that name.
     */
    public boolean hasOption(String name)
    {
        return getOption(name) != null;
    }

    /**
     * @param name a short or long name, without dashes.
     * @return the option, the short name tried first, or null.
     */
    public Option getOption(String name)
    {
        Option option = (Option) shortOpts.get(name);
        return (option != null) ? option : (Option) longOpts.get(name);
    }

    /**
     * @return the options in the order they were added.
     */
    List getOptions()
    {
        return optionList;
    }
}
