package cfca.seal.sadk.security.external;

import cfca.com.itextpdf.text.pdf.security.PrivateKeySignature;

import java.security.PrivateKey;
import java.security.cert.Certificate;

/**
 * An ExternalSignature for reserved seals: with a key it signs, without one it only names its
 * algorithms.
 */
public class ExternalBlankPrivateSignature extends PrivateKeySignature
{
    public ExternalBlankPrivateSignature(PrivateKey privateKey, Certificate[] chain, String encryptionAlgorithm, String hashAlgorithm, String provider)
    {
        super(privateKey, chain, encryptionAlgorithm, hashAlgorithm, provider);
    }
}
