/*
 * Stand-in for PrivateKeySignature of the PDF library (a private fork of iText 5 that can't be had):
 * signs with a private key held here, RSA or SM2.
 */
package cfca.com.itextpdf.text.pdf.security;

import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.cert.Certificate;

public class PrivateKeySignature implements ExternalSignature
{
    public PrivateKeySignature(PrivateKey privateKey, Certificate[] chain, String encryptionAlgorithm, String hashAlgorithm, String provider) { throw new UnsupportedOperationException("not written yet: issue 3 (seal and verify)"); }
    public String getHashAlgorithm() { throw new UnsupportedOperationException("not written yet: issue 3 (seal and verify)"); }
    public String getEncryptionAlgorithm() { throw new UnsupportedOperationException("not written yet: issue 3 (seal and verify)"); }
    public byte[] sign(byte[] message) throws GeneralSecurityException { throw new UnsupportedOperationException("not written yet: issue 3 (seal and verify)"); }
    public Certificate[] getCertificateChain() { throw new UnsupportedOperationException("not written yet: issue 3 (seal and verify)"); }
}
