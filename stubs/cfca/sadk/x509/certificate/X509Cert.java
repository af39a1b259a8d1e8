/*
 * Stand-in for X509Cert of the crypto package cfca.sadk (private, can't be had): an X.509
 * certificate decoded from its DER bytes, handed on to the JDK's CertificateFactory with
 * BouncyCastle as provider, so SM2 certificates decode too.
 */
package cfca.sadk.x509.certificate;

import cfca.sadk.algorithm.common.PKIException;

import java.io.ByteArrayInputStream;
import java.security.GeneralSecurityException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class X509Cert
{
    private final X509Certificate certificate;

    public X509Cert(byte[] encoded) throws PKIException
    {
        try
        {
            CertificateFactory factory = CertificateFactory.getInstance("X.509", new org.bouncycastle.jce.provider.BouncyCastleProvider());
            certificate = (X509Certificate) factory.generateCertificate(new ByteArrayInputStream(encoded));
        }
        catch (GeneralSecurityException e)
        {
            throw new PKIException("certificate can't be decoded", e);
        }
    }

    public X509Certificate getX509Certificate()
    {
        return certificate;
    }
}
