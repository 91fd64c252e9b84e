/*
 * Builds CmdApp in the same process from a fixed option set and checks its entry helpers, help and
 * parse failures, and console and file logging. Each test routes System.out and System.err into
 * in-memory buffers before building the app; restore puts the real streams back after every test.
 */
package com.torrazo.commandApplication;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.torrazo.commandOptions.OptionBuilder;
import com.torrazo.commandOptions.Options;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CmdAppTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Captured when the test object is created, before any test swaps the streams, so that restore
     * can put them back.
     */
    private final PrintStream stdout = System.out;
    private final PrintStream stderr = System.err;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final ByteArrayOutputStream err = new ByteArrayOutputStream();

    /**
     * Runs even when an assertion fails, so later tests and JUnit's own output see the real
     * streams.
     */
    @After
    public void restore()
    {
        System.setOut(stdout);
        System.setErr(stderr);
    }

    /** Each test names its own tool: the console handler is kept per logger name. */
    private CmdApp app(String name, String... args)
    {
        // Autoflush makes every println show up in the buffers at once.
        System.setOut(new PrintStream(out, true));
        System.setErr(new PrintStream(err, true));
        Options opts = new Options();
        // OptionBuilder keeps its settings in static fields until create, so these calls must come
        // straight before create("count"). The count option gets no short name.
        OptionBuilder.hasArg();
        OptionBuilder.withArgName("n");
        OptionBuilder.withDescription("a count");
        opts.addOption(OptionBuilder.create("count"));
        // name has the short name n; file has only a long name.
        opts.addOption("name", "n", true, "a name");
        opts.addOption("file", true, "a file");
        return CmdApp.getInstance(name, args, opts, "header", "footer");
    }

    @Test
    public void entryHelpersReadOptionsThenArguments()
    {
        // --count=0x10 gives 16, and -nx gives name the value x. -z.bin is not an option, so it
        // and everything after it stay as remaining arguments.
        CmdApp app = app("entries", "--count=0x10", "-nx", "-z.bin", "a.txt", "b.bin", "c.bin");
        assertEquals("x", app.getEntryValue("name"));
        assertEquals("dflt", app.getEntryValue("file", "dflt"));
        assertEquals(16, app.getEntryValueInteger("count", 0));
        // file was not given, so the default 7 comes back.
        assertEquals(7, app.getEntryValueInteger("file", 7));
        assertArrayEquals(new String[] {"-z.bin", "a.txt", "b.bin", "c.bin"}, app.getRemainingArgs());
        // arguments starting with - are skipped; the first match wins
        assertEquals("b.bin", app.getFileArg(".bin"));
        assertNull(app.getFileArg(".flash"));
        // getEntryFile prefers the option's value, so x wins even though a .bin argument exists.
        assertEquals("x", app.getEntryFile("name", ".bin", "d"));
        // Without the option, getEntryFile falls back to the first argument with the suffix and
        // then to the default; a null suffix goes straight to the default.
        assertEquals("b.bin", app.getEntryFile("file", ".bin", "d"));
        assertEquals("d", app.getEntryFile("file", ".flash", "d"));
        assertEquals("d", app.getEntryFile("file", null, "d"));
        // The logger is named under the CmdApp package.
        assertEquals("com.torrazo.commandApplication.mem", app.getUniqueLogger("mem").getName());
    }

    @Test
    public void badIntegerValueGivesTheDefaultAndSaysSoOnStderr()
    {
        // "ten" is not an integer, so the default comes back and a message quoting the value goes
        // to stderr.
        CmdApp app = app("badint", "--count", "ten");
        assertEquals(3, app.getEntryValueInteger("count", 3));
        assertTrue(err.toString().contains("Expected integer value for option 'count'"));
        assertTrue(err.toString().contains("Value was: 'ten'"));
    }

    @Test
    public void helpAndParseErrorsGiveNoAppAndPrintUsage()
    {
        // -h prints the usage, including the header, and gives null instead of an app.
        assertNull(app("help", "-h"));
        assertTrue(out.toString().startsWith("usage: help"));
        assertTrue(out.toString().contains("header"));
        // Cleared so that the next check sees only the new usage text.
        out.reset();
        // --count without its value is a parse error, which also prints the usage and gives null.
        assertNull(app("missing", "--count"));
        assertTrue(out.toString().startsWith("usage: missing"));
    }

    @Test
    public void quietLeavesSevereOnlyAndVerboseAddsFine() throws Exception
    {
        // -q lets only SEVERE records through to the console.
        CmdApp quiet = app("quiet", "-q");
        quiet.info("hidden");
        quiet.fine("hidden");
        quiet.severe("shown");
        String[] lines = out.toString().split("\\R");
        assertEquals(1, lines.length);
        assertTrue(lines[0], lines[0].matches("^\\S.* \\S.* - \\(SEVERE\\) quiet: shown$"));

        out.reset();
        File log = new File(tmp.getRoot(), "tool.log");
        // -v shows FINE but not FINEST, and --log also writes the records to the file.
        CmdApp loud = app("loud", "-v", "--log", log.getPath());
        loud.fine("detail");
        loud.finest("hidden");
        assertTrue(out.toString().contains("(FINE) loud: detail"));
        assertFalse(out.toString().contains("hidden"));
        assertTrue(new String(Files.readAllBytes(log.toPath())).contains("loud: detail"));

        // A log file that cannot be created makes getInstance give null.
        assertNull(app("nolog", "--log", new File(tmp.getRoot(), "no/dir/x.log").getPath()));
    }
}
