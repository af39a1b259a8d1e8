/*
 * Stand-in for PrivateKeySignature of the PDF library (a private fork of iText 5 that can't be had):
 * signs with a private key held here, RSA or SM2, through BouncyCastle.
 */
package cfca.com.itextpdf.text.pdf.security;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.Signature;
import java.security.cert.Certificate;

public class PrivateKeySignature implements ExternalSignature
{
    private static final Provider BC = new BouncyCastleProvider();

    private final PrivateKey privateKey;
    private final Certificate[] chain;
    private final String encryptionAlgorithm;
    private final String hashAlgorithm;

    /** encryptionAlgorithm is "RSA" or "SM2", hashAlgorithm a name such as "SHA256" or "SM3"; provider is not used. */
    public PrivateKeySignature(PrivateKey privateKey, Certificate[] chain, String encryptionAlgorithm, String hashAlgorithm, String provider)
    {
        this.privateKey = privateKey;
        this.chain = chain;
        this.encryptionAlgorithm = encryptionAlgorithm;
        this.hashAlgorithm = hashAlgorithm;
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
        Signature signature = Signature.getInstance(hashAlgorithm + "with" + encryptionAlgorithm, BC);
        signature.initSign(privateKey);
        signature.update(message);
        return signature.sign();
    }

    public Certificate[] getCertificateChain()
    {
        return chain;
    }
}
