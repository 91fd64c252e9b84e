/*
 * Checked exception raised when memory file reads or data placement fail.
 */
package com.torrazo.memory;

public class RWMemoryException extends Exception
{
	public RWMemoryException(String errorMessage)
	{
		super(errorMessage);
	}
}
