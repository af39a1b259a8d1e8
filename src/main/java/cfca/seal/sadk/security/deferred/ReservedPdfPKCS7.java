package cfca.seal.sadk.security.deferred;

/**
 * What completing a reserved seal needs: the reserved field, the algorithms, the signature type and
 * crypto standard, and the signature data prepared when the seal was reserved.
 */
public class ReservedPdfPKCS7
{
    public String fieldName;
    public String encryptionAlgorithm;
    public String hashAlgorithm;
    public int type;
    public int cryptostandard;
}
