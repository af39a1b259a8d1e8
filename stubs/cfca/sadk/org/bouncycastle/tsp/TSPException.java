/*
 * Stand-in for the crypto package's renamed TSPException (cfca.sadk, private, can't be had): the
 * real BouncyCastle TSPException.
 */
package cfca.sadk.org.bouncycastle.tsp;

public class TSPException extends org.bouncycastle.tsp.TSPException
{
    public TSPException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
