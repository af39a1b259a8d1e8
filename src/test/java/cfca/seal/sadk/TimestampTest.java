/*
 * Runs a local timestamp server for the whole class and checks that a seal made with a TSA URL or
 * an external client embeds a valid signature timestamp. It also checks that the switchover
 * setting drops the timestamp when the server is unreachable, and it tests the TSA probe helpers.
 * startTsa must run before any test because every sealing call uses url or deadUrl. signer asserts
 * that both verifiers accept the PDF and takes the single CMS signer from /Contents. token reads
 * that signer's unsigned timestamp attribute, validates it with the TSA certificate the token
 * carries, and compares its imprint with the digest of the signature value.
 */
package cfca.seal.sadk;

import cfca.com.itextpdf.text.pdf.security.TSAClientBouncyCastle;
import cfca.seal.sadk.security.external.PreExternalTSAClient;

import com.sun.net.httpserver.HttpServer;

import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.tsp.TimeStampToken;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import tsa.TimeStampServer;

import static org.junit.jupiter.api.Assertions.*;

class TimestampTest
{
    private static HttpServer server;
    private static String url;
    private static String deadUrl;

    @BeforeAll
    static void startTsa() throws Exception
    {
        // Port 0 lets the system choose a free port, and the real port is read back from the
        // server's address.
        server = TimeStampServer.start(0);
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        // The socket binds a free port and is closed when the block ends, so nothing is expected
        // to listen at deadUrl and connections to it fail.
        try (ServerSocket socket = new ServerSocket(0))
        {
            deadUrl = "http://127.0.0.1:" + socket.getLocalPort() + "/";
        }
    }

    @AfterAll
    static void stopTsa()
    {
        server.stop(0);
    }

    /**
     * Each call builds a fresh sealer over a new one-page fixture, so tests share no sealing
     * state; settings may be null, which the no-settings cases rely on.
     */
    private static DonePdfSeal sealer(PrePdfSealExtra.TSASettings settings) throws Exception
    {
        DonePdfSeal done = new DonePdfSeal();
        done.initPdfReader(new PrePdfReader(Fixtures.reader(Fixtures.pdf(1))));
        done.initPdfSeal(new PrePdfSeal(Fixtures.rsa().key, Fixtures.rsa().chain, "RSA", "SHA256", Fixtures.png(100, 100), 1f));
        PrePdfSealExtra extra = new PrePdfSealExtra();
        extra.setTSASettings(settings);
        done.initPdfSealExtra(extra);
        done.updateLocationInfoByCoordinate(1, 100, 100, 200, 200);
        return done;
    }

    /** The signer of the PDF's one signature; checks that both verifiers accept the PDF. */
    private static SignerInformation signer(byte[] sealed) throws Exception
    {
        assertTrue(new DonePdfSeal().verifyPKCS7(sealed));
        assertTrue(new PdfSealVerifier(sealed).isPKCS7Valid());
        com.lowagie.text.pdf.PdfReader reader = new com.lowagie.text.pdf.PdfReader(sealed);
        com.lowagie.text.pdf.AcroFields fields = reader.getAcroFields();
        // Only the first signed field is read, since every PDF sealed here carries exactly one
        // seal.
        byte[] contents = fields.getSignatureDictionary(fields.getSignedFieldNames().get(0))
                .getAsString(com.lowagie.text.pdf.PdfName.CONTENTS).getOriginalBytes();
        return new CMSSignedData(contents).getSignerInfos().getSigners().iterator().next();
    }

    /** The signer's timestamp token, checked against the TSA's certificate and the signature, or null. */
    private static TimeStampToken token(SignerInformation signer, String digestAlgorithm) throws Exception
    {
        AttributeTable unsigned = signer.getUnsignedAttributes();
        // The timestamp travels as an unsigned attribute, so a missing table or a missing
        // attribute means the seal was made without one, and null is returned.
        Attribute attribute = unsigned == null ? null : unsigned.get(PKCSObjectIdentifiers.id_aa_signatureTimeStampToken);
        if (attribute == null)
            return null;
        TimeStampToken token = new TimeStampToken(new CMSSignedData(attribute.getAttrValues().getObjectAt(0).toASN1Primitive().getEncoded()));
        // The TSA certificate is picked from the token's own certificates by matching the token's
        // signer id, and validate then checks the token's signature with it.
        X509CertificateHolder tsaCertificate = (X509CertificateHolder)token.getCertificates().getMatches(token.getSID()).iterator().next();
        token.validate(new JcaSimpleSignerInfoVerifierBuilder().build(tsaCertificate));
        // A signature timestamp covers the signer's signature value, so the imprint must equal
        // that value's digest under the algorithm the caller expects.
        byte[] imprint = MessageDigest.getInstance(digestAlgorithm).digest(signer.getSignature());
        assertArrayEquals(imprint, token.getTimeStampInfo().getMessageImprintDigest());
        return token;
    }

    @Test
    void timestampedSealVerifiesAndHoldsTheTsaToken() throws Exception
    {
        byte[] sealed = sealer(null).createPdfSeal(url, null, null, 0);
        assertNotNull(token(signer(sealed), "SHA-256"));
    }

    @Test
    void externalClientAndDigestAlgorithmReachTheToken() throws Exception
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The external client gets the same URL plus credentials, and this overload writes the
        // seal to the stream instead of returning it.
        sealer(null).createPdfSeal(out, new PreExternalTSAClient(url, "user", "secret"), 0);
        assertNotNull(token(signer(out.toByteArray()), "SHA-256"));

        // Asking for SHA-512 must reach the token: the imprint is recomputed with SHA-512 and its
        // algorithm OID is compared with the standard SHA-512 identifier.
        byte[] sealed = sealer(new PrePdfSealExtra.TSASettings(5000, 5000, false)).createPdfSeal(url, null, null, 8192, "SHA-512", 0);
        assertEquals("2.16.840.1.101.3.4.2.3", token(signer(sealed), "SHA-512").getTimeStampInfo().getMessageImprintAlgOID().getId());
    }

    @Test
    void switchoverSealsWithoutTimestampAndNoUrlMeansNone() throws Exception
    {
        // With the last TSASettings flag true, an unreachable TSA does not fail sealing in either
        // overload; the seal is made without a token, and an empty URL also yields none.
        PrePdfSealExtra.TSASettings on = new PrePdfSealExtra.TSASettings(2000, 2000, true);
        assertNull(token(signer(sealer(on).createPdfSeal(deadUrl, null, null, 0)), "SHA-256"));
        assertNull(token(signer(sealer(on).createPdfSeal(deadUrl, null, null, 4096, "SHA-256", 0)), "SHA-256"));
        assertNull(token(signer(sealer(null).createPdfSeal("", null, null, 0)), "SHA-256"));

        // With the flag false, or with no settings at all, the same unreachable URL makes sealing
        // throw GeneralSecurityException.
        PrePdfSealExtra.TSASettings off = new PrePdfSealExtra.TSASettings(2000, 2000, false);
        assertThrows(GeneralSecurityException.class, () -> sealer(off).createPdfSeal(deadUrl, null, null, 0));
        assertThrows(GeneralSecurityException.class, () -> sealer(null).createPdfSeal(deadUrl, null, null, 0));
    }

    @Test
    void tsaChecks() throws Exception
    {
        TSAClientBouncyCastle working = new TSAClientBouncyCastle(url, null, null);
        TSAClientBouncyCastle dead = new TSAClientBouncyCastle(deadUrl, null, null);
        // verifyTSAClient reports a working, an unreachable and a null client as a boolean and
        // does not throw.
        assertTrue(DonePdfSeal.verifyTSAClient(working));
        assertFalse(DonePdfSeal.verifyTSAClient(dead));
        assertFalse(DonePdfSeal.verifyTSAClient(null));

        // testTSA returns an encoded token over the SHA-256 digest of "tsaprobe". It returns null
        // for a null client and, unlike verifyTSAClient, throws IOException for an unreachable
        // one.
        TimeStampToken token = new TimeStampToken(new CMSSignedData(DonePdfSeal.testTSA(working)));
        byte[] probe = MessageDigest.getInstance("SHA-256").digest("tsaprobe".getBytes());
        assertTrue(Arrays.equals(probe, token.getTimeStampInfo().getMessageImprintDigest()));
        assertNull(DonePdfSeal.testTSA(null));
        assertThrows(IOException.class, () -> DonePdfSeal.testTSA(dead));
    }
}
