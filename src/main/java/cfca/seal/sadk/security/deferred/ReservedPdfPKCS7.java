package cfca.seal.sadk.security.deferred;

import cfca.com.itextpdf.text.pdf.security.TSAClient;

import java.security.cert.Certificate;

/**
 * What completing a reserved seal needs: the reserved field, the algorithms, the signature type and
 * crypto standard, and the signature data prepared when the seal was reserved.
 */
public class ReservedPdfPKCS7
{
    public String fieldName;
    public String encryptionAlgorithm;
    public String hashAlgorithm;
    /** 1 when the seal signs the base64 text of the document's SHA-1 hash (the RSA base64 pair). */
    public int type;
    /** 1 for CAdES detached, 0 for PKCS#7 detached. */
    public int cryptostandard;
    public byte[] signedAttributes;
    /** The signature of signedAttributes. */
    public byte[] signature;
    public Certificate[] chain;
    /** Timestamps the signature when it is merged; null for none. */
    public TSAClient tsaClient;
}
