/*
 * Checks PosixParser, Options, OptionBuilder and HelpFormatter together, using an option set built
 * the way the tools build theirs. options() builds a fresh set for each parse, and each create
 * clears OptionBuilder's static state, so nothing carries over between calls. The tests cover the
 * written forms of a value, bursting of short-option groups, the ways option parsing ends, the two
 * kinds of parse error, and a short-name conflict with its effect on the help text.
 */
package com.torrazo.commandOptions;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class ParserTest
{
    /** Options as Bin2flash and CmdApp declare them: -l first for location, then log. */
    private static Options options()
    {
        Options opts = new Options();
        OptionBuilder.withShortOpt("i");
        OptionBuilder.hasArg();
        // With '=' as value separator, Parser drops a leading '=' from the value, which makes
        // -i=a.bin and --input=a.bin give a.bin.
        OptionBuilder.withValueSeparator('=');
        OptionBuilder.withArgName("file");
        OptionBuilder.withDescription("input file");
        opts.addOption(OptionBuilder.create("input"));
        OptionBuilder.withShortOpt("l");
        OptionBuilder.hasArg();
        OptionBuilder.withValueSeparator('=');
        OptionBuilder.withArgName("addr");
        OptionBuilder.withDescription("location");
        opts.addOption(OptionBuilder.create("location"));
        opts.addOption("verbose", "v", false, "verbose");
        opts.addOption("quiet", "q", false, "quiet");
        opts.addOption("debug", false, "debug");
        // log asks for l after location has taken it, so Options clears log's short name and log
        // is reachable only as --log.
        OptionBuilder.withShortOpt("l");
        OptionBuilder.hasArg();
        OptionBuilder.withArgName("file");
        OptionBuilder.withDescription("log file");
        opts.addOption(OptionBuilder.create("log"));
        return opts;
    }

    private static CommandLine parse(boolean stop, String... args) throws ParseException
    {
        // stop is passed as stopAtNonOption.
        return new PosixParser().parse(options(), args, stop);
    }

    @Test
    public void valueIsTheSameInEveryWrittenForm() throws ParseException
    {
        // Each of the five forms must yield a.bin and leave no arguments.
        String[][] forms = {{"-i", "a.bin"}, {"-ia.bin"}, {"-i=a.bin"}, {"--input", "a.bin"}, {"--input=a.bin"}};
        for (int i = 0; i < forms.length; i++)
        {
            CommandLine cl = parse(true, forms[i]);
            assertEquals(forms[i][0], "a.bin", cl.getOptionValue("input"));
            assertEquals(0, cl.getArgs().length);
        }
        // input is absent, so the two-argument getOptionValue returns the default.
        assertEquals("dflt", parse(true, "-v").getOptionValue("input", "dflt"));
    }

    @Test
    public void shortGroupsBurstUntilAValueOrAnUnknownLetter() throws ParseException
    {
        // v and q take no value, so the group goes on; i takes a value, so the rest of the group,
        // x.bin, becomes its value.
        CommandLine cl = parse(true, "-vqix.bin");
        assertTrue(cl.hasOption("verbose"));
        assertTrue(cl.hasOption("quiet"));
        assertEquals("x.bin", cl.getOptionValue("input"));

        // z is unknown: v stays set, and with stop true the rest of the group, -zq, becomes an
        // argument, so q is never set.
        cl = parse(true, "-vzq");
        assertTrue(cl.hasOption("verbose"));
        assertFalse(cl.hasOption("quiet"));
        assertArrayEquals(new String[] {"-zq"}, cl.getArgs());
    }

    @Test
    public void argumentsEndTheOptionsAtDoubleDashOrWithStopAtNonOption() throws ParseException
    {
        // With stop false, -- still ends the options, and the -q after it is kept as an argument.
        CommandLine cl = parse(false, "-v", "--", "-q", "f");
        assertFalse(cl.hasOption("quiet"));
        assertArrayEquals(new String[] {"-q", "f"}, cl.getArgs());

        // With stop true, f.bin is not an option, so it and everything after it, including -q,
        // become arguments.
        cl = parse(true, "--debug", "f.bin", "-q", "-");
        assertTrue(cl.hasOption("debug"));
        assertFalse(cl.hasOption("quiet"));
        assertArrayEquals(new String[] {"f.bin", "-q", "-"}, cl.getArgs());

        // With stop false, f.bin is collected and parsing goes on, so -q is set. A lone - has
        // length 1, so it is not taken as an option and becomes an argument.
        cl = parse(false, "--debug", "f.bin", "-q", "-");
        assertTrue(cl.hasOption("quiet"));
        assertArrayEquals(new String[] {"f.bin", "-"}, cl.getArgs());

        // The unknown --nope ends the options when stop is true, so the -v after it is not parsed.
        cl = parse(true, "--nope", "-v");
        assertFalse(cl.hasOption("verbose"));
        assertArrayEquals(new String[] {"--nope", "-v"}, cl.getArgs());
    }

    @Test
    public void unknownOptionOrMissingValueIsAParseError()
    {
        try
        {
            // With stop false an unknown option throws UnrecognizedOptionException, whose message
            // carries the token.
            parse(false, "-v", "--nope");
            fail("unknown option accepted");
        }
        catch (UnrecognizedOptionException e)
        {
            assertTrue(e.getMessage().contains("--nope"));
        }
        catch (ParseException e)
        {
            fail(e.toString());
        }
        try
        {
            // --location as the last token has no value, which gives a plain ParseException rather
            // than the unrecognized kind.
            parse(true, "-v", "--location");
            fail("missing value accepted");
        }
        catch (ParseException e)
        {
            assertFalse(e instanceof UnrecognizedOptionException);
        }
    }

    @Test
    public void shortNameStaysWithTheOptionThatTookItFirst() throws ParseException
    {
        // getOption tries short names first and l belongs to location, so -l sets location.
        CommandLine cl = parse(true, "-l", "0x100", "--log", "x.log");
        assertEquals("0x100", cl.getOptionValue("location"));
        assertEquals("x.log", cl.getOptionValue("log"));

        // HelpFormatter prints to System.out, so output is redirected here and restored in
        // finally.
        PrintStream stdout = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try
        {
            new HelpFormatter().printHelp("tool", "The header.", options(), "The footer.", true);
        }
        finally
        {
            System.setOut(stdout);
        }
        String[] lines = out.toString().split("\\R");
        assertEquals("usage: tool [-i <file>] [-l <addr>] [-v] [-q] [--debug] [--log <file>]", lines[0]);
        assertEquals("The header.", lines[1]);
        // The longest name, " -l,--location <addr>", is 21 characters, and padding runs to 21+3,
        // so descriptions start at column 24. Here that means six spaces after the 18-character
        // name.
        assertEquals(" -i,--input <file>      input file", lines[2]);
        assertEquals(" -l,--location <addr>   location", lines[3]);
        // lines[7] is the usage line, then the header, then six options in the order added, so log
        // is the last of them. A name without a short form gets four spaces where " -x," would be.
        assertEquals("    --log <file>        log file", lines[7]);
        assertEquals("The footer.", lines[8]);
    }
}
