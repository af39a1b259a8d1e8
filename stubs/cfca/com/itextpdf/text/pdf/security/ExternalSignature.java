/*
 * Stand-in for ExternalSignature of the PDF library (a private fork of iText 5 that can't be had):
 * signs a message with a key held elsewhere. getCertificateChain is the fork's addition.
 */
package cfca.com.itextpdf.text.pdf.security;

import java.security.GeneralSecurityException;
import java.security.cert.Certificate;

public interface ExternalSignature
{
    String getHashAlgorithm();

    String getEncryptionAlgorithm();

    byte[] sign(byte[] message) throws GeneralSecurityException;

    Certificate[] getCertificateChain();
}
