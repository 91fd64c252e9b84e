package com.torrazo.commandOptions;

/**
 * <P>
 * Parses command line arguments against a set of known options.
 * </P>
 */
public interface CommandLineParser
{
    /**
     * @param options the known options.
     * @param arguments the command line arguments.
     * @param stopAtNonOption true to end option parsing at the first token
     *        that is not a known option.
     * @return the parsed options and the remaining arguments.
     * @throws ParseException if the arguments cannot be parsed.
     */
    CommandLine parse(Options options, String[] arguments, boolean stopAtNonOption)
        throws ParseException;
}
