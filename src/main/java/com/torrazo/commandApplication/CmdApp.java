package com.torrazo.commandApplication;

import com.torrazo.commandOptions.CommandLine;
import com.torrazo.commandOptions.CommandLineParser;
import com.torrazo.commandOptions.HelpFormatter;
import com.torrazo.commandOptions.OptionBuilder;
import com.torrazo.commandOptions.Options;
import com.torrazo.commandOptions.ParseException;
import com.torrazo.commandOptions.PosixParser;

import java.io.IOException;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.logging.StreamHandler;

/**
 * Wraps command-line parsing and java.util.logging for a tool. Instances come only from
 * getInstance, and only after a successful parse.
 */
public class CmdApp 
{
	// members
	//
	private Logger	   cmdLogger;
	private String 	   cmdLogFile;
    private FileHandler fh;
    
	private CommandLineParser cmdParser;
	private CommandLine	  cmdLine;
	private HelpFormatter helpFmt;
	
	private String 		appName;
	private String      appHeader; 
	private String      appFooter;
	private Options 	appOpts;
	private String[] 	remainingArgs; 	// remaining args after all options parsed


	/**
	 * Constructor called by the static instance version of CmdApp
	 * @param appName application name
	 * @param args command line passed to main()
	 * @param options command line option object
	 * @param header usage header text
	 * @param footer usage footer text
	 */
	private CmdApp(String appName, 
					String args[], 
					Options options, 
					String header, 
					String footer)
    {
		this.appName = appName;
		this.appHeader = header;
		this.appFooter = footer;
		
		// options - command line common options
		//
		if (null != options)
		{
			// The caller's Options object is used as is, so the common options added below land in
			// it too and can be tested through hasEntry.
			appOpts = options; // use argument object provided
		}
		else
		{
			appOpts = new Options(); // create empty options object
		}

    	// initialize logging
    	//
    	cmdLogger = Logger.getLogger(appName);
    	// Logger.getLogger returns the same logger for the same name. A second CmdApp for the same
    	// appName therefore finds the console handler added earlier and reuses it rather than
    	// adding another.
    	Handler logHandler = null;
    	Handler handlers[] = cmdLogger.getHandlers();
    	if (0 < handlers.length)
    	{
    		for (int i=0; i< handlers.length; i++)
    		{
    			// The class test is exact, so subclasses such as ConsoleHandler or FileHandler
    			// never match.
    			if ((handlers[i].getClass().equals(StreamHandler.class))
                   && (handlers[i].getFormatter().getClass().equals(CmdLogFormatter.class)))
    			{
    				logHandler = handlers[i];
    				break;
    			}
    		}	
    	}
    	if (null == logHandler)
    	{
    		logHandler = new StreamHandler(System.out, new CmdLogFormatter());
    		cmdLogger.addHandler(logHandler);
    		// Without this, the root logger's console handler would print every record a second
    		// time.
    		cmdLogger.setUseParentHandlers(false);
    	}
		// Both the handler and the logger start at INFO, so fine and finer messages stay hidden
		// until verbose lowers both.
		logHandler.setLevel(Level.INFO);
    	cmdLogger.setLevel(Level.INFO);
    	
    	// establish common options here
    	//
    	appOpts.addOption("help", "h", false, "print this message");
        appOpts.addOption("verbose", "v", false, "lots of interesting information");
        appOpts.addOption("quiet", "q", false, "only print errors");

        OptionBuilder.withShortOpt("l");
        OptionBuilder.hasArg();
        OptionBuilder.withArgName("file");
        OptionBuilder.withDescription("file for logging progress");
        appOpts.addOption(OptionBuilder.create("log"));
    	
    	// create the command line parser
    	//
    	cmdParser = new PosixParser();
    }
    
	/**
	 * 
	 * @param appName application name
	 * @param args command line passed to main()
	 * @param options command line option object
	 * @param header usage header text
	 * @param footer usage footer text
	 * @return the application, or null on help or error
	 */
	public static CmdApp getInstance(String appName, 
										String args[], 
										Options options, 
										String header, 
										String footer)
    {
		// Help is checked before processOptions, so asking for help prints usage without opening a
		// log file. Every null return has already printed usage or logged a severe message.
		CmdApp app = new CmdApp(appName, args, options, header, footer);
    	
		// parse the command line
        // 
        app.cmdLine = app.parseCmdLine(args);
        if (null != app.cmdLine)
        {
            // show the usage message
            // 
            if (app.hasEntry("help"))
            {
            	app.usage();
            	return null;
            }            	
                	
        	// check for valid option values
        	// set up logging to stdout and specified log file
        	//
        	if (!app.processOptions())
        	{
        		return null;
        	}
    	}
        else
        {
        	// parse error has occured, show usage
        	//
        	app.usage();
        	return null;
        }
        return app;
    }
    
	/**
	 * 
	 * @param args should be the direct command line passed in from main()
	 * @param options can be set to null if none are desired
	 * @return the application, or null on help or error
	 */
	public static CmdApp getInstance(String appName, 
			String args[],
			Options options)
	{
		return getInstance(appName, args, options, null, null);
	}

	/**
	 * 
	 * @param args command line passed to main()
	 * @return the application, or null on help or error
	 */
	public static CmdApp getInstance(String appName, String args[])
    {
		return getInstance(appName, args, null, null, null);
    }

	/* ============================================================================
	 * parseCmdLine()
	 * ============================================================================
	 */
	private CommandLine parseCmdLine(String args[])
	{
        try
        {
           	// The result is stored in the field as well as returned. On ParseException the field
           	// keeps its null default, which getInstance treats as a parse error.
           	cmdLine = cmdParser.parse(appOpts, args, true);
		}
        catch (ParseException e)
        {
        	cmdLogger.severe("Exception parsing command line: "+e.getMessage());
        }
        return cmdLine;
	}
	
	/* ============================================================================
	 * processOptions()
	 * ============================================================================
	 */
	private boolean processOptions()
	{
    	// establish logging information
    	//
    	if (cmdLine.hasOption("log"))
    	{
    		// The log file is opened before quiet and verbose are applied, so that verbose also
    		// lowers the file handler's level.
    		cmdLogFile = cmdLine.getOptionValue("log");
    		if (setLogFile(cmdLogFile) == false)
    		{
    			return false;
    		}
    	}
        
    	// handle quiet/verbose here
    	//
    	if (cmdLine.hasOption("quiet"))
    	{
    		// Quiet raises only the logger level; the handlers keep theirs.
    		cmdLogger.setLevel(Level.SEVERE);
    	}
        if (cmdLine.hasOption("verbose"))
        {
    		// Verbose is applied after quiet, so giving both leaves the logger at FINER.
    		cmdLogger.setLevel(Level.FINER);
        	Handler handlers[] = cmdLogger.getHandlers();
        	for (int i=0; i< handlers.length; i++)
        	{
        		handlers[i].setLevel(Level.FINER);
        	}
        }

        // Get the remaining arguments after all options parsed
        //
    	remainingArgs = cmdLine.getArgs();

		return true;
	}
	
	/* ============================================================================
	 * setLogFile()
	 * ============================================================================
	 */
    private boolean setLogFile(String fileName) 
    {
	    try
        {
	    	// Create the log file handler
	        //
	        fh = new FileHandler(fileName);
        }
        catch (IOException ioe)
        {
	    	cmdLogger.severe("Unable to open the logfile: "+fileName);
	        return false;
        }
	    // Add to the desired logger
	    //
	    fh.setFormatter(new SimpleFormatter());
	    cmdLogger.addHandler(fh);
        return true; // no problems
    }
    
    /* ============================================================================
     * getUniqueLogger() - given a unique class postfix, returns a unique logger
     * ============================================================================
     */
    public Logger getUniqueLogger(String uniqueClassPostfix)
    {
    	// A postfix of mem gives the logger com.torrazo.commandApplication.mem. Such loggers do not
    	// carry this instance's handlers or levels.
    	return Logger.getLogger(CmdApp.class.getPackage().getName()+"."+uniqueClassPostfix);
    }
    
    /* ============================================================================
     * getDefaultLogger()
     * ============================================================================
     */
    public Logger getDefaultLogger()
    {
    	return cmdLogger;
    }

    /* ============================================================================
     * getName()
     * ============================================================================
     */
    public String getName()
    {
    	return appName;
    }
    
    /* ============================================================================
     * usage()
     * ============================================================================
     */
    public void usage()
    {
    	helpFmt = new HelpFormatter();
    	helpFmt.printHelp(appName, appHeader, appOpts, appFooter, true);
    }
    
    /* =============================================================================
     * Logging help functions
     */
    
    /* ============================================================================
     * finest()
     * ============================================================================
     */
    public void finest(String msg)
    {
       // Each one-argument helper prefixes the application name, as in "bin2flash: Starting". It
       // then flushes every handler, because StreamHandler holds output until flushed.
       cmdLogger.finest(appName+": "+msg);
       flush();
    }
    public void finest(Logger thisLogger, String msg)
    {
    	// The overloads that take a logger do not flush.
    	thisLogger.finest(appName+": "+msg);
    }

    /* ============================================================================
     * finer()
     * ============================================================================
     */
    public void finer(String msg)
    {
       cmdLogger.finer(appName+": "+msg);
       flush();
    }
    public void finer(Logger thisLogger, String msg)
    {
    	thisLogger.finer(appName+": "+msg);
    }

    /* ============================================================================
     * fine()
     * ============================================================================
     */
    public void fine(String msg)
    {
       cmdLogger.fine(appName+": "+msg);
       flush();
    }
    public void fine(Logger thisLogger, String msg)
    {
    	thisLogger.fine(appName+": "+msg);
    }
    
    /* ============================================================================
     * info()
     * ============================================================================
     */
    public void info(String msg)
    {
       cmdLogger.info(appName+": "+msg);
       flush();
    }
    public void info(Logger thisLogger, String msg)
    {
    	thisLogger.info(appName+": "+msg);
    }

    /* ============================================================================
     * warning()
     * ============================================================================
     */
    public void warning(String msg)
    {
       cmdLogger.warning(appName+": "+msg);
       flush();
    }
    public void warning(Logger thisLogger, String msg)
    {
    	thisLogger.warning(appName+": "+msg);
    }

    /* ============================================================================
     * severe()
     * ============================================================================
     */
    public void severe(String msg)
    {
       cmdLogger.severe(appName+": "+msg);
       flush();
    }
    public void severe(Logger thisLogger, String msg)
    {
    	thisLogger.severe(appName+": "+msg);
    }

    /* ============================================================================
     * flush()
     * ============================================================================
     */
    private void flush()
    {
    	Handler handlers[] = cmdLogger.getHandlers();
    	for (int i=0; i< handlers.length; i++)
    	{
    		handlers[i].flush();
    	}
    }
    
    /*
     * Command Line Option Utilities
     */
    
    /* ============================================================================
     * hasEntry()
     * ============================================================================
     */
    public boolean hasEntry(String entry) {
	return cmdLine.hasOption(entry);
    }

    /* ============================================================================
     * getEntryValue()
     * ============================================================================
     */
    public String getEntryValue(String entry) {
	return getEntryValue(entry, null);
    }
    
    public String getEntryValue(String entry, String defaultValue) {
	String entryValue = null;
	if (cmdLine.hasOption(entry)) {
	    entryValue = cmdLine.getOptionValue(entry, defaultValue);
	} else {
	    entryValue = defaultValue;
	}
	return entryValue;
    }

    /* ============================================================================
     * getEntryValueInteger()
     * ============================================================================
     */
    public long getEntryValueInteger(String entry) {
	return getEntryValueInteger(entry, 0L);
    }

	/**
	 * A value Long.decode rejects is reported on stderr rather than through the logger, so quiet
	 * does not hide it. In that case defaultValue is returned.
	 */
	public long getEntryValueInteger(String entry, long defaultValue) {
	long value = defaultValue;
	String entryValue = getEntryValue(entry);
	
	if (entryValue != null) {
	    try {
		value = Long.decode(getEntryValue(entry)).longValue();
	    } catch(NumberFormatException e) {
		System.err.println("Expected integer value for option '" +
			entry + "'");
		System.err.println("  Value was: '" + entryValue + "'");
		System.err.println("  Using default value: " + defaultValue);
		value = defaultValue;
	    }
	}
	
	return value;
    }

    /* ============================================================================
     * getEntryFile() - check for file-name option first, argument second.
     * ============================================================================
     */
    public String getEntryFile(String entry, String suffix, String defaultValue) {
	// Precedence is the option value, then the first positional argument with the suffix, then
	// defaultValue. A null suffix skips the positional search.
	if (cmdLine.hasOption(entry)) {
	    return cmdLine.getOptionValue(entry, defaultValue);
	} else if (null != suffix) {
		String fileArg = getFileArg(suffix);
		if (null != fileArg)
		{
			return fileArg;
		}
		else
		{
			return defaultValue; 
		}
	} else {
	    return defaultValue;
	}
    }

    /* ============================================================================
     * getFileArg()
     * Locate the first command line argument that ends in the specified suffix, 
     * if not found then return null.
     * ============================================================================
     */
    public String getFileArg(String suffix) {
	String result = null;
	
	// are there remaining arguments?
	if (remainingArgs.length == 0) {
	    return null;
	}
	// do any of the remaining args end in the suffix?
	for(int i=0; i<remainingArgs.length; i++) {
	    // Arguments starting with - are skipped even when they end in the suffix. Only the first
	    // match is returned.
	    if (remainingArgs[i].startsWith("-")) {
		continue;
	    } else if (remainingArgs[i].endsWith(suffix)) {
		result = remainingArgs[i];
		break;
	    }
	}
	return result;
    }

    /* ============================================================================
     * getRemainingArgs()
     * ============================================================================
     */
    public String[] getRemainingArgs()
    {
    	return remainingArgs;
    }
}
