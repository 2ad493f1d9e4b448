/*
 * Checked exception that pairs a message with its cause and adds no state of its own.
 */
package com.bralaro.rest.soccer;

/**
 * A failed server call as seen by the screens and services.
 */
public class ApiException extends Exception
{
	public ApiException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
