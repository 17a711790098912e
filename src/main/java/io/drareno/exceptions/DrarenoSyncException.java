/*
 * Unchecked sync failure. Each constructor forwards to the base class unchanged, and the
 * annotation silences "unused" warnings for the class.
 */
package io.drareno.exceptions;

@SuppressWarnings("unused")
public class DrarenoSyncException extends DrarenoException
{

    public DrarenoSyncException()
    {
        super();
    }
    public DrarenoSyncException(String message)
    {
        super(message);
    }
    public DrarenoSyncException(Throwable cause)
    {
        super(cause);
    }
    public DrarenoSyncException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
