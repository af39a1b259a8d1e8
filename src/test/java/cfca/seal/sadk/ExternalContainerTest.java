/*
 * Tests sealing when the caller provides the digest and signing steps instead of a key. A
 * PrePdfSeal is built from BouncyCastleDigest and an anonymous ExternalSignature that holds the
 * fixture key. Each test seals one PDF, requires both PdfSealVerifier and DonePdfSeal to accept
 * it, and reads back the Filter and SubFilter names. The cases cover the RSA default pair, SM2
 * with a timestamp from a local test TSA, the base64 document-hash option, and a pair set by the
 * caller.
 */
package cfca.seal.sadk;

import static org.junit.jupiter.api.Assertions.*;

import cfca.com.itextpdf.text.pdf.PdfName;
import cfca.com.itextpdf.text.pdf.security.BouncyCastleDigest;
import cfca.com.itextpdf.text.pdf.security.ExternalSignature;

import com.lowagie.text.pdf.AcroFields;
import com.sun.net.httpserver.HttpServer;

import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;

import java.security.GeneralSecurityException;
import java.security.Signature;
import java.security.cert.Certificate;

import org.junit.jupiter.api.Test;

import tsa.TimeStampServer;

class ExternalContainerTest
{
    /** The caller's part: signs with a key it holds itself. */
    static ExternalSignature callersSignature(Fixtures.Signer signer, String encryptionAlgorithm, String hashAlgorithm)
    {
        // Builds the JCA algorithm name from its parts, for example "SHA256withRSA" or
        // "SM3withSM2". The SM2 case needs the BC provider, which Fixtures registers when its
        // class is first used.
        return new ExternalSignature()
        {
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
                Signature signature = Signature.getInstance(hashAlgorithm + "with" + encryptionAlgorithm);
                signature.initSign(signer.key);
                signature.update(message);
                return signature.sign();
            }

            public Certificate[] getCertificateChain()
            {
                return signer.chain;
            }
        };
    }

    /**
     * The order is fixed: reader, seal, extras, then the location, here page 1 at 100,100 to
     * 200,200.
     */
    static DonePdfSeal sealer(PrePdfSeal prePdfSeal, PrePdfSealExtra extra) throws Exception
    {
        DonePdfSeal sealer = new DonePdfSeal();
        sealer.initPdfReader(new PrePdfReader(Fixtures.reader(Fixtures.pdf(1))));
        sealer.initPdfSeal(prePdfSeal);
        sealer.initPdfSealExtra(extra);
        sealer.updateLocationInfoByCoordinate(1, 100, 100, 200, 200);
        return sealer;
    }

    static void assertVerifies(byte[] sealed) throws Exception
    {
        assertTrue(new PdfSealVerifier().verifyPKCS7(sealed));
        assertTrue(new DonePdfSeal().verifyPKCS7(sealed));
    }

    /** The seal's signature dictionary. */
    static com.lowagie.text.pdf.PdfDictionary signature(byte[] sealed) throws Exception
    {
        AcroFields fields = new com.lowagie.text.pdf.PdfReader(sealed).getAcroFields();
        // Each test seals just once, so the first signed field is the seal.
        return fields.getSignatureDictionary(fields.getSignedFieldNames().get(0));
    }

    static String filterPair(byte[] sealed) throws Exception
    {
        com.lowagie.text.pdf.PdfDictionary dic = signature(sealed);
        // PdfName prints with a leading slash, which gives strings such as "/Adobe.PPKLite
        // /adbe.pkcs7.detached".
        return dic.get(com.lowagie.text.pdf.PdfName.FILTER) + " " + dic.get(com.lowagie.text.pdf.PdfName.SUBFILTER);
    }

    private static PrePdfSeal external(Fixtures.Signer signer, String encryptionAlgorithm, String hashAlgorithm) throws Exception
    {
        return new PrePdfSeal(new BouncyCastleDigest(), callersSignature(signer, encryptionAlgorithm, hashAlgorithm), encryptionAlgorithm, hashAlgorithm, Fixtures.png(80, 80), 1f);
    }

    @Test
    void sealsThroughCallersSignature() throws Exception
    {
        byte[] sealed = sealer(external(Fixtures.rsa(), "RSA", "SHA256"), new PrePdfSealExtra()).createPdfSeal(0);

        assertVerifies(sealed);
        // RSA with no pair given and no base64 option gets the PPKLite pair with PKCS#7 detached.
        assertEquals("/Adobe.PPKLite /adbe.pkcs7.detached", filterPair(sealed));
    }

    @Test
    void sm2WithTimestampBase64HashAndCallersPair() throws Exception
    {
        // Port 0 lets the system choose a free port, which is read back for the URL. Stopping in
        // finally releases the server even when sealing throws.
        HttpServer server = TimeStampServer.start(0);
        byte[] sm2;
        try
        {
            sm2 = sealer(external(Fixtures.sm2(), "SM2", "SM3"), new PrePdfSealExtra())
                    .createPdfSeal("http://127.0.0.1:" + server.getAddress().getPort() + "/", null, null, 0);
        }
        finally
        {
            server.stop(0);
        }
        assertVerifies(sm2);
        assertEquals("/TrustSignPDF /SM2.PKCS7.detached", filterPair(sm2));
        // The raw bytes of /Contents are parsed as CMS. The first signer must carry the signature
        // timestamp token as an unsigned attribute.
        byte[] contents = signature(sm2).getAsString(com.lowagie.text.pdf.PdfName.CONTENTS).getOriginalBytes();
        SignerInformation signer = new CMSSignedData(contents).getSignerInfos().iterator().next();
        assertNotNull(signer.getUnsignedAttributes().get(PKCSObjectIdentifiers.id_aa_signatureTimeStampToken));

        PrePdfSealExtra base64 = new PrePdfSealExtra();
        // The base64 document-hash option changes the default pair for RSA to TrustSignPDF with
        // RSA.Base64.SHA1.
        base64.setDocHashBase64Encoding(true);
        byte[] rsaBase64 = sealer(external(Fixtures.rsa(), "RSA", "SHA256"), base64).createPdfSeal(0);
        assertVerifies(rsaBase64);
        assertEquals("/TrustSignPDF /RSA.Base64.SHA1", filterPair(rsaBase64));

        PrePdfSeal callersPair = external(Fixtures.rsa(), "RSA", "SHA256");
        // A pair set by the caller is written as given, even though RSA alone would default to
        // pkcs7 detached.
        callersPair.setFilter(PdfName.ADOBE_PPKLITE, PdfName.ETSI_CADES_DETACHED);
        byte[] cades = sealer(callersPair, new PrePdfSealExtra()).createPdfSeal(0);
        assertVerifies(cades);
        assertEquals("/Adobe.PPKLite /ETSI.CAdES.detached", filterPair(cades));
    }
}
