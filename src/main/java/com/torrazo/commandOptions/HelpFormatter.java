package com.torrazo.commandOptions;

import java.util.List;

/**
 * <P>
 * Prints the usage text of an application to standard output.
 * </P>
 */
public class HelpFormatter
{
    /**
     * Prints a usage line, the header, one line per option and the footer.
     * 
     * @param cmdLineSyntax the application name.
     * @param header text printed before the options, or null.
     * @param options the known options.
     * @param footer text printed after the options, or null.
     * @param autoUsage true to list the options on the usage line.
     */
    public void printHelp(String cmdLineSyntax, String header, Options options,
                          String footer, boolean autoUsage)
    {
        List list = options.getOptions();
        StringBuffer usage = new StringBuffer("usage: " + cmdLineSyntax);
        String[] names = new String[list.size()];
        int width = 0;
        for (int i = 0; i < names.length; i++)
        {
            Option option = (Option) list.get(i);
            String arg = option.hasArg() ? " <" + option.getArgName() + ">" : "";
            if (autoUsage)
            {
                usage.append(option.getOpt() != null
                             ? " [-" + option.getOpt() + arg + "]"
                             : " [--" + option.getLongOpt() + arg + "]");
            }
            names[i] = (option.getOpt() != null ? " -" + option.getOpt() + "," : "    ")
                       + "--" + option.getLongOpt() + arg;
            width = Math.max(width, names[i].length());
        }

        System.out.println(usage);
        if (header != null && header.length() > 0)
        {
            System.out.println(header);
        }
        for (int i = 0; i < names.length; i++)
        {
            StringBuffer line = new StringBuffer(names[i]);
            while (line.length() < width + 3)
            {
                line.append(' ');
            }
            line.append(((Option) list.get(i)).getDescription());
            System.out.println(line);
        }
        if (footer != null && footer.length() > 0)
        {
            System.out.println(footer);
        }
        System.out.flush();
    }
}
