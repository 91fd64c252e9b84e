package com.torrazo.bin2flash;

import com.torrazo.commandApplication.CmdApp;
import com.torrazo.commandOptions.OptionBuilder;
import com.torrazo.commandOptions.Options;
import com.torrazo.memory.BinaryMemory;
import com.torrazo.memory.FlashDataMemory;
import com.torrazo.memory.RWMemoryException;

/**
 * The bin2flash class converts binary file data into a flash file.
 */
public class Bin2flash {
	// constants for exit codes
	//
	public static final int SUCCESS = 0;
	/**
	 * Failures end through System.exit with one of these codes; 5 and 6 are not used here.
	 */
	public static final int CMD_ERROR = 1;
	public static final int OPTION_ERROR = 2;
	public static final int INPUT_ERROR = 3;
	public static final int DATA_ERROR = 4;
	public static final int OUTPUT_ERROR = 7;

	// command line options
	//
	private static Options opts;
	private static CmdApp app;
	
	// application variables
	//
	private static String inputBin = null; 			// bin file to convert
	private static String baseName = null;			// basename for any generated file
	private static String outputFlash = null;		// flash file to create
	/**
	 * Stays -1 when the location option is absent or cannot be parsed; processArgs rejects that
	 * value, so generateFlash only runs with a location other than -1.
	 */
	private static long designLocation;
	
	/**
	 * Quiet is set by either silent or the quiet option that CmdApp adds to the same Options
	 * object.
	 */
	private static boolean quietMode;
	private static boolean verboseMode;
	private static boolean debugMode;
	
	/**
	 * 
	 * @param args command line arguments
	 */
    public static void main(String args[]) 
    {
    	// create an instance of the commandline application utility
    	//
    	if (generateApp(args))
    	{
    		// Fine messages appear only with verbose, since CmdApp keeps the logger at INFO
    		// otherwise.
    		app.fine("Starting");
    		
    		// requires an input bin file and a design location
    		//
    		if (processArgs())
    		{
				// dump out arguments
				//
				if (verboseMode && !quietMode) // unless silent
				{
					StringBuffer argStr = new StringBuffer("args =");
					for(int i=0; i < args.length; i++)
					{
						argStr.append(" ");
						argStr.append(args[i]);
					}
					app.info(argStr.toString());
				}
				
				// Read in the Input BIN file
				// 
    			BinaryMemory binBits = new BinaryMemory(
    					0, 
    					Integer.MAX_VALUE-1,
    					"Address Space");
    			try
    			{
	    			// An empty result from read counts as an input error and exits with the same
	    			// code as a read exception.
	    			if (binBits.read(inputBin).isEmpty() == true)
	    			{
	    				app.severe("Error retrieving data from " + inputBin);
	    				System.exit(INPUT_ERROR);
	    			}
	    			else
	    			{
	    				// Generate the Flash file containing the binary data bits
	    				// at the specified location
	    				//
	    				FlashDataMemory flashBits = 
	    					new FlashDataMemory(
	    							0, 
	    							Integer.MAX_VALUE-1, 
	    							"BIN Flash");
	    				
	    				if (generateFlash(binBits, flashBits) == false)
	    				{
	    					app.severe("Error generating Flash file, exiting");
	    					System.exit(DATA_ERROR);
	    				}
	    				else
	    				{
	    					if (flashBits.write(outputFlash) == false)
	    					{
	    						app.severe("Error writing Flash file, exiting");
	    						System.exit(OUTPUT_ERROR);
	    					}
	    				}
	    			}
    			}
    			catch (RWMemoryException e)
    			{
    				app.severe("Read error: "+e.getMessage());
    				app.severe("Error retrieving data from " + inputBin);
    				System.exit(INPUT_ERROR);
    			}
    		}
    		else
    		{
    			// command line option error
    			//
    			app.usage();
    			System.exit(OPTION_ERROR);
    		}
    		app.fine("Done");
    	}
    }

    /* ============================================================================
     * generateFlash()
     * ============================================================================
     */
    private static boolean generateFlash(BinaryMemory binData, FlashDataMemory flashData)
    {
    	boolean valid = true;
    	byte[] theseBytes;
    		
		// Get the bit data from memory
		//
		theseBytes = binData.get(0);
			
		// Any non-null result from add is taken as failure; only a null return lets the write go
		// ahead.
		if (flashData.add(designLocation, theseBytes) != null)
		{
			valid = false;
		}

		return valid;
    }
    
    /* ============================================================================
     * processArgs()
     * ============================================================================
     */
    private static boolean processArgs()
    {
    	// input bin filename must end .bin
    	//
    	if (app.hasEntry("input"))
        {
    		inputBin = app.getEntryValue("input");
        }
        else
    	{
        	// Without the input option, the first positional argument ending in .bin is used; the
        	// match is case-sensitive, so x.BIN is not found.
        	inputBin = app.getFileArg(".bin");
    	}
    	if (inputBin == null)
    	{
    		// invalid option selection
    		//
    		return false;
    	}
    	
    	// output flash filename from the option or an argument ending in '.flash'
    	// 
    	if (app.hasEntry("output"))
        {
    		outputFlash = app.getEntryValue("output");
        }
    	else
    	{
    		outputFlash = app.getFileArg(".flash");
    	}
    	
    	// does the command line provide an output file?
    	//
    	if (outputFlash == null)
    	{
    		// The base name ends at the last dot: a.b.bin gives the output a.b.flash.
    		int dot = inputBin.lastIndexOf('.');
    		if (dot >= 0)
    		{
    			baseName = inputBin.substring(0, dot);
    		}
    		else
    		{
    			baseName = inputBin;
    		}
    		outputFlash = baseName+".flash";
    	}
    	else
    	{
    		int dot = outputFlash.lastIndexOf('.');
    		if (dot >= 0)
    		{
    			baseName = outputFlash.substring(0, dot);
    		}
    		else
    		{
    			baseName = outputFlash;
    		}
    	}
    	
    	// Get the base address in which to put the bit file
    	//
    	try
    	{
    		// Long.decode accepts decimal, 0x or # hex, and leading-zero octal: 0x100000 gives
    		// 1048576 and 010 gives 8. A missing or unparsable value yields the default -1, and
    		// the parse message has already gone to stderr.
    		designLocation = app.getEntryValueInteger("location", -1);
    	}
    	catch (NumberFormatException nfe)
    	{
    		app.severe(nfe.toString());
    		return false;
    	}

    	// check verbose/quiet, and debug flags
    	//
    	quietMode = (app.hasEntry("silent") | app.hasEntry("quiet"));
    	verboseMode = app.hasEntry("verbose");
    	debugMode =  app.hasEntry("debug");
    	
    	// options are now considered valid
    	//
    	return ((null != inputBin) 			&& 
    			(null != outputFlash) 	&&
    			(-1 != designLocation));
    }
    
    
    /* ============================================================================
     * generateApp()
     * ============================================================================
     */
    private static boolean generateApp(String args[])
    {
    	// command line options
    	//
    	opts = new Options();
    	
        // Each group of static builder calls ends with the create call it configures, so keep
        // every group together and in this order.
        OptionBuilder.withShortOpt("i");
        OptionBuilder.hasArg();
        OptionBuilder.withValueSeparator('=');
        OptionBuilder.withArgName("file");
        OptionBuilder.withDescription("input Binary file to process");
        opts.addOption(OptionBuilder.create("input"));

        OptionBuilder.withShortOpt("o");
        OptionBuilder.hasArg();
        OptionBuilder.withValueSeparator('=');
        OptionBuilder.withArgName("file");
        OptionBuilder.withDescription("output flash file");
        opts.addOption(OptionBuilder.create("output"));

        OptionBuilder.withShortOpt("l");
        OptionBuilder.hasArg();
        OptionBuilder.withValueSeparator('=');
        OptionBuilder.withArgName("addr");
        OptionBuilder.withDescription("design location within the flash");
        opts.addOption(OptionBuilder.create("location"));

        // Verbose and quiet are not added here; CmdApp adds help, verbose, quiet and log to this
        // same object.
        opts.addOption("silent", "s", false, "silent mode - same as quiet");
        opts.addOption("debug", false, "debug mode");

        String header = "The bin2flash utility converts any binary data file to a FLASH " +
        " file that can be used by the flash programmer.\n";
        String footer = "";
        
        // parse and establish the command line options and arguments
        // 
        app = CmdApp.getInstance("bin2flash", args, opts, header, footer);
        // A null app means help was shown or the options failed; main then returns without calling
        // System.exit.
        if (null != app)
        {
        	return true;
        }
        return false;
    }
}
