package cfca.seal.sadk.cert;

import cfca.sadk.x509.certificate.X509Cert;

/**
 * The certificate of a signature, as the verifier hands it to its callback.
 */
public class PdfX509Certificate
{
    private final X509Cert x509Cert;

    public PdfX509Certificate(X509Cert x509Cert)
    {
        this.x509Cert = x509Cert;
    }

    public X509Cert getX509Cert()
    {
        return x509Cert;
    }
}
