package cfca.seal.sadk.security.external;

import cfca.com.itextpdf.text.pdf.security.ExternalSignature;
import cfca.com.itextpdf.text.pdf.security.PrivateKeySignature;

import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.cert.Certificate;

/**
 * An ExternalSignature for reserved seals: with a key it signs, without one it only names its
 * algorithms.
 */
public class ExternalBlankPrivateSignature implements ExternalSignature
{
    private final PrivateKey privateKey;
    private final Certificate[] chain;
    private final String encryptionAlgorithm;
    private final String hashAlgorithm;
    private final String provider;

    public ExternalBlankPrivateSignature(PrivateKey privateKey, Certificate[] chain, String encryptionAlgorithm, String hashAlgorithm, String provider)
    {
        this.privateKey = privateKey;
        this.chain = chain;
        this.encryptionAlgorithm = encryptionAlgorithm;
        this.hashAlgorithm = hashAlgorithm;
        this.provider = provider;
    }

    public String getHashAlgorithm()
    {
        return hashAlgorithm;
    }

    public String getEncryptionAlgorithm()
    {
        return encryptionAlgorithm;
    }

    public byte[] sign(byte[] message) throws GeneralSecurityException
    {
        return new PrivateKeySignature(privateKey, chain, encryptionAlgorithm, hashAlgorithm, provider).sign(message);
    }

    public Certificate[] getCertificateChain()
    {
        return chain;
    }
}
