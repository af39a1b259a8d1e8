/*
 * Stand-in for ExternalDigest of the PDF library (a private fork of iText 5 that can't be had): makes
 * the message digest for a hash algorithm name.
 */
package cfca.com.itextpdf.text.pdf.security;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;

public interface ExternalDigest
{
    MessageDigest getMessageDigest(String hashAlgorithm) throws GeneralSecurityException;
}
