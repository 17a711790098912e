/*
 * Unchecked exception for an unreachable server; all four constructors forward their arguments to
 * the base class unchanged.
 */
package io.drareno.exceptions;

public class DrarenoServerNotReachableException extends DrarenoException
{
	public DrarenoServerNotReachableException(){super();}
	public DrarenoServerNotReachableException(String message){super(message);}
	public DrarenoServerNotReachableException(Throwable cause){super(cause);}
	public DrarenoServerNotReachableException (String message, Throwable cause){super(message, cause);}
}
