/*
 * Stand-in for BouncyCastleDigest of the PDF library (a private fork of iText 5 that can't be had):
 * message digests from BouncyCastle, SM3 included.
 */
package cfca.com.itextpdf.text.pdf.security;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.Provider;

public class BouncyCastleDigest implements ExternalDigest
{
    private static final Provider BC = new BouncyCastleProvider();

    /** hashAlgorithm is a name such as "SHA1", "SHA256" or "SM3". */
    public MessageDigest getMessageDigest(String hashAlgorithm) throws GeneralSecurityException
    {
        return MessageDigest.getInstance(hashAlgorithm, BC);
    }
}
