/*
 * Stand-in for TSAClientBouncyCastle of the PDF library (a private fork of iText 5 that can't be
 * had): an RFC 3161 client over HTTP, with BouncyCastle's TSP classes.
 */
package cfca.com.itextpdf.text.pdf.security;

import cfca.sadk.org.bouncycastle.tsp.TSPException;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

public class TSAClientBouncyCastle implements TSAClient
{
    public TSAClientBouncyCastle(String url, String username, String password) { throw new UnsupportedOperationException("not written yet: issue 3 (seal and verify)"); }
    public TSAClientBouncyCastle(String url, String username, String password, int tokenSizeEstimate, String digestAlgorithm) { throw new UnsupportedOperationException("not written yet: issue 3 (seal and verify)"); }
    public TSAClientBouncyCastle(String url, String username, String password, int connectTimeout, int readTimeout, boolean catchException) { throw new UnsupportedOperationException("not written yet: issue 3 (seal and verify)"); }
    public TSAClientBouncyCastle(String url, String username, String password, int tokenSizeEstimate, String digestAlgorithm, int connectTimeout, int readTimeout, boolean catchException) { throw new UnsupportedOperationException("not written yet: issue 3 (seal and verify)"); }
    public int getTokenSizeEstimate() { throw new UnsupportedOperationException("not written yet: issue 3 (seal and verify)"); }
    public MessageDigest getMessageDigest() throws GeneralSecurityException { throw new UnsupportedOperationException("not written yet: issue 3 (seal and verify)"); }
    public byte[] getTimeStampToken(byte[] imprint) throws IOException, TSPException, GeneralSecurityException { throw new UnsupportedOperationException("not written yet: issue 3 (seal and verify)"); }
}
