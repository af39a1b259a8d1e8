/*
 * Stand-in for BouncyCastleDigest of the PDF library (a private fork of iText 5 that can't be had):
 * message digests from BouncyCastle, SM3 included.
 */
package cfca.com.itextpdf.text.pdf.security;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;

public class BouncyCastleDigest implements ExternalDigest
{
    public MessageDigest getMessageDigest(String hashAlgorithm) throws GeneralSecurityException { throw new UnsupportedOperationException("not written yet: issue 3 (seal and verify)"); }
}
