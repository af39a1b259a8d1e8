/*
 * Stand-in for TSAClient of the PDF library (a private fork of iText 5 that can't be had): gets an
 * RFC 3161 timestamp token for a digest. The fork narrowed getTimeStampToken's throws clause.
 */
package cfca.com.itextpdf.text.pdf.security;

import cfca.sadk.org.bouncycastle.tsp.TSPException;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

public interface TSAClient
{
    int getTokenSizeEstimate();

    MessageDigest getMessageDigest() throws GeneralSecurityException;

    byte[] getTimeStampToken(byte[] imprint) throws IOException, TSPException, GeneralSecurityException;
}
