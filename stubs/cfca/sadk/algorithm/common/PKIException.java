/*
 * Stand-in for PKIException of the crypto package cfca.sadk (private, can't be had): the checked
 * exception of its certificate work.
 */
package cfca.sadk.algorithm.common;

public class PKIException extends Exception
{
    public PKIException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
