package cfca.seal.sadk.security.external;

import cfca.com.itextpdf.text.pdf.security.ExternalSignature;

import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.cert.Certificate;

/**
 * An ExternalSignature for reserved seals: with a key it signs, without one it only names its
 * algorithms.
 */
public class ExternalBlankPrivateSignature implements ExternalSignature
{
    public ExternalBlankPrivateSignature(PrivateKey privateKey, Certificate[] chain, String encryptionAlgorithm, String hashAlgorithm, String provider) { throw new UnsupportedOperationException("not written yet: issue 10 (reserved seal)"); }
    public String getHashAlgorithm() { throw new UnsupportedOperationException("not written yet: issue 10 (reserved seal)"); }
    public String getEncryptionAlgorithm() { throw new UnsupportedOperationException("not written yet: issue 10 (reserved seal)"); }
    public byte[] sign(byte[] message) throws GeneralSecurityException { throw new UnsupportedOperationException("not written yet: issue 10 (reserved seal)"); }
    public Certificate[] getCertificateChain() { throw new UnsupportedOperationException("not written yet: issue 10 (reserved seal)"); }
}
