/*
 * Checks the bin2flash tool end to end by starting it as a separate JVM whose working directory is
 * the per-test temporary folder. Each test writes an input image with image and calls run, which
 * stores the exit code and the captured stdout and stderr in shared fields. It then checks those
 * values or reads the written S-record file back through flashAt. Several tests call run more than
 * once, so each result must be asserted before the next run replaces the fields.
 */
package com.torrazo.bin2flash;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torrazo.memory.Srec;
import com.torrazo.memory.SrecordMemory;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs bin2flash as its users do, in a child java process, since it ends through System.exit.
 */
public class Bin2flashTest
{
    /**
     * A new empty folder for each test; it is the child's working directory, so relative input and
     * output names in the arguments resolve inside it.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * 70 bytes are two full 32-byte records plus 6, which is the record split the first test
     * expects.
     */
    private static final byte[] IMAGE = new byte[70];
    static
    {
        // i*7 is cast to byte and wraps past 127, but all 70 values differ because 7 and 256 share
        // no factor, so a shifted or reordered byte fails the read-back comparison.
        for (int i = 0; i < IMAGE.length; i++)
        {
            IMAGE[i] = (byte) (i * 7);
        }
    }

    /**
     * Results of the latest run; each call replaces all three.
     */
    private int exit;
    private String out;
    private String err;

    /**
     * The command is the running JVM's own java binary with the code-source location of Bin2flash
     * as class path, followed by the tool arguments unchanged. The location goes through toURI so
     * that escaped characters in the path are decoded.
     */
    private void run(String... args) throws Exception
    {
        List cmd = new ArrayList(Arrays.asList(
            new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
            new File(Bin2flash.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath(),
            Bin2flash.class.getName()));
        cmd.addAll(Arrays.asList(args));
        ProcessBuilder pb = new ProcessBuilder(cmd).directory(tmp.getRoot());
        // Output goes to files rather than pipes, so a child that writes a lot cannot stall on a
        // full pipe before waitFor returns. Both files are read only after the process has ended.
        File o = tmp.newFile(), e = tmp.newFile();
        Process p = pb.redirectOutput(o).redirectError(e).start();
        exit = p.waitFor();
        out = new String(Files.readAllBytes(o.toPath()), StandardCharsets.UTF_8);
        err = new String(Files.readAllBytes(e.toPath()), StandardCharsets.UTF_8);
    }

    private File image(String name, byte[] data) throws Exception
    {
        File f = new File(tmp.getRoot(), name);
        Files.write(f.toPath(), data);
        return f;
    }

    /**
     * Loads the S-record file named relative to the temporary root and returns what SrecordMemory
     * holds at addr; the tests compare this with the whole image.
     */
    private byte[] flashAt(String name, long addr) throws Exception
    {
        SrecordMemory m = new SrecordMemory(0, 0x7FFFFFFE, name);
        m.read(new File(tmp.getRoot(), name).getPath());
        // getName drops directory parts, so for d.v2/fw.flash the expected header is fw.flash.
        assertEquals(new File(name).getName(), m.getHeader());
        return m.get(addr);
    }

    @Test
    public void convertWritesHeaderThenS3RecordsFromTheLocation() throws Exception
    {
        image("fw.bin", IMAGE);
        run("--location=0x1000", "fw.bin");
        // The child's stderr is the failure message, so a crash shows its own cause.
        assertEquals(err, 0, exit);
        // Without --verbose no FINE lines reach the console.
        assertFalse(out.contains("(FINE)"));

        // One header line, then records at 0x1000, 0x1020 and 0x1040 holding 32, 32 and 6 bytes,
        // which is four lines in all.
        List lines = Files.readAllLines(new File(tmp.getRoot(), "fw.flash").toPath());
        assertEquals(4, lines.size());
        assertEquals("fw.flash", new Srec((String) lines.get(0)).getHeader());
        int[] addr = {0x1000, 0x1020, 0x1040};
        int[] len = {32, 32, 6};
        for (int i = 0; i < 3; i++)
        {
            Srec s = new Srec((String) lines.get(i + 1));
            assertTrue(((String) lines.get(i + 1)).startsWith("S3"));
            assertEquals(addr[i], s.getAddr());
            assertEquals(len[i], s.getData().length);
        }
        assertArrayEquals(IMAGE, flashAt("fw.flash", 0x1000));
    }

    @Test
    public void filesAndLocationComeFromOptionsOrArguments() throws Exception
    {
        image("fw.v1.bin", IMAGE);
        // input option; output named from the input up to its last dot; octal location
        run("-i=fw.v1.bin", "--location=010");
        assertEquals(err, 0, exit);
        // 010 is octal, so the data sits at address 8.
        assertArrayEquals(IMAGE, flashAt("fw.v1.flash", 8));

        // a dot in a directory name does not cut the base name
        tmp.newFolder("d.v2");
        image("d.v2/fw.bin", IMAGE);
        run("--location=8", "./d.v2/fw.bin");
        assertEquals(err, 0, exit);
        // The output is written beside the input inside d.v2, with base name fw.
        assertArrayEquals(IMAGE, flashAt("d.v2/fw.flash", 8));

        // output option; -l is the location; # hex; input from the .bin argument
        run("--output", "out.flash", "-l", "#20", "fw.v1.bin");
        // #20 is hex, so the data starts at 0x20, which is 32.
        assertEquals(err, 0, exit);
        assertArrayEquals(IMAGE, flashAt("out.flash", 0x20));

        // output from the .flash argument; decimal location
        run("--location=16", "fw.v1.bin", "named.flash");
        // A location without a prefix is decimal, so the data starts at 16.
        assertEquals(err, 0, exit);
        assertArrayEquals(IMAGE, flashAt("named.flash", 16));
    }

    @Test
    public void helpAndOptionErrorsPrintTheUsage() throws Exception
    {
        image("fw.bin", IMAGE);
        run("--help");
        // --help prints the usage and exits 0; the option lines show the short name, the long name
        // and the value name.
        assertEquals(0, exit);
        assertTrue(out.startsWith("usage: bin2flash"));
        assertTrue(out.contains(" -l,--location <addr>"));

        run("fw.bin");
        // Without a location the run fails with OPTION_ERROR and still prints the usage to stdout.
        assertEquals(Bin2flash.OPTION_ERROR, exit);
        assertTrue(out.startsWith("usage: bin2flash"));

        run("--location=0xZZ", "fw.bin");
        assertEquals(Bin2flash.OPTION_ERROR, exit);
        // An unparsable location also gives OPTION_ERROR, and the message goes to stderr.
        assertTrue(err.contains("Expected integer value for option 'location'"));

        run("--location=1");
        assertEquals(Bin2flash.OPTION_ERROR, exit);
        // A run with a location but no input file fails without writing any output file.
        assertFalse(new File(tmp.getRoot(), "fw.flash").exists());
    }

    @Test
    public void inputDataAndOutputErrorsExitWithTheirCodes() throws Exception
    {
        run("--location=1", "missing.bin");
        // A missing input file gives INPUT_ERROR.
        assertEquals(Bin2flash.INPUT_ERROR, exit);

        image("empty.bin", new byte[0]);
        run("--location=1", "empty.bin");
        // An empty input file also gives INPUT_ERROR, logged as SEVERE on stdout.
        assertEquals(Bin2flash.INPUT_ERROR, exit);
        assertTrue(out.contains("(SEVERE) bin2flash: Error retrieving data from empty.bin"));

        image("fw.bin", IMAGE);
        // 0x7FFFFFF0 plus 70 bytes passes 0x7FFFFFFF, the largest int. This start, and a start at
        // 0x7FFFFFFF itself, are both expected to give DATA_ERROR.
        run("--location=0x7FFFFFF0", "fw.bin");
        assertEquals(Bin2flash.DATA_ERROR, exit);
        run("--location=0x7FFFFFFF", "fw.bin");
        assertEquals(Bin2flash.DATA_ERROR, exit);

        run("--location=1", "-o", "no/such/dir/x.flash", "fw.bin");
        // An output path inside a directory that does not exist gives OUTPUT_ERROR.
        assertEquals(Bin2flash.OUTPUT_ERROR, exit);
    }

    @Test
    public void verboseLogsFineLinesToConsoleAndLogFile() throws Exception
    {
        image("fw.bin", IMAGE);
        run("--verbose", "--log", "run.log", "--location=0x10", "fw.bin");
        assertEquals(err, 0, exit);
        // \R matches any line break, so the split works whatever line separator the child writes.
        String[] lines = out.split("\\R");
        // Exactly three console lines: Starting at FINE, the echoed arguments at INFO, and Done at
        // FINE.
        assertEquals(3, lines.length);
        // The stamp pattern accepts any two fields that start with a non-space character, followed
        // by " - ", so the exact timestamp format is not tested.
        String stamp = "^\\S.* \\S.* - ";
        assertTrue(lines[0], lines[0].matches(stamp + "\\(FINE\\) bin2flash: Starting$"));
        assertTrue(lines[1], lines[1].matches(stamp
            + "\\(INFO\\) bin2flash: args = --verbose --log run.log --location=0x10 fw.bin$"));
        assertTrue(lines[2], lines[2].matches(stamp + "\\(FINE\\) bin2flash: Done$"));

        // The log file is checked only with contains, so its layout may differ from the console's.
        String log = new String(Files.readAllBytes(new File(tmp.getRoot(), "run.log").toPath()),
                                StandardCharsets.UTF_8);
        assertTrue(log.contains("bin2flash: Starting"));
        assertTrue(log.contains("bin2flash: Done"));
    }
}
