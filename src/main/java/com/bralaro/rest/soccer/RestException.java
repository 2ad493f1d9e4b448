/*
 * Checked exception carrying a message and an optional cause; RestServiceClient raises it for
 * every failed request.
 */
package com.bralaro.rest.soccer;

/**
 * A failed request: I/O error or a non-2xx answer. A socket time-out carries the message "Timeout".
 */
public class RestException extends Exception
{
	public RestException(String message)
	{
		super(message);
	}

	public RestException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
