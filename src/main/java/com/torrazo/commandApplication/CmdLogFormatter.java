package com.torrazo.commandApplication;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.MessageFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * Console format for CmdApp: "<date> <time> - (LEVEL) message", then the line separator and any
 * stack trace.
 */
public class CmdLogFormatter extends Formatter
{
    Date dat = new Date();
    private static final String format = "{0,date} {0,time}";
    private MessageFormat formatter;

    private Object args[] = new Object[1];

    // Line separator string.  This is the value of the line.separator
    // property at the moment that the CmdLogFormatter was created.
    private String lineSeparator = System.getProperty("line.separator");

    /**
     * Format the given LogRecord.
     * @param record the log record to be formatted.
     * @return a formatted log record
     */
    public synchronized String format(LogRecord record)
    {
    	// Synchronized because dat, args and formatter are shared fields reused on every call
    	// rather than allocated per record.
    	StringBuffer sb = new StringBuffer();
    	// Minimize memory allocations here.
    	dat.setTime(record.getMillis());
    	args[0] = dat;
    	// Print the date and time of the record.
    
    	StringBuffer text = new StringBuffer();
    	// Built on first use with the default locale.
    	if (formatter == null)
    	{
    		formatter = new MessageFormat(format);
    	}
    	formatter.format(args, text, null);
    	sb.append(text);
    	sb.append(" - ");
    	String message = formatMessage(record);
    	sb.append("(");
    	sb.append(record.getLevel().getLocalizedName());
    	sb.append(") ");
    	sb.append(message);
    	sb.append(lineSeparator);
    	// If printing the stack trace fails, the trace is dropped and the message line is still
    	// returned.
    	if (record.getThrown() != null)
    	{
    		try
    		{
    			StringWriter sw = new StringWriter();
    			PrintWriter pw = new PrintWriter(sw);
    			record.getThrown().printStackTrace(pw);
    			pw.close();
    			sb.append(sw.toString());
    		}
    		catch (Exception ex)
    		{
    		}
    	}
    	return sb.toString();
    }
}
