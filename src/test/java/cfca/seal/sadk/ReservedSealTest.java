/*
 * Tests deferred sealing, where createReservedPdfSeal writes a PDF with a signature placeholder
 * and fills a ReservedPdfPKCS7, and mergeReservedPdfSeal later writes the finished signature into
 * that placeholder. It covers byte-array and stream overloads, RSA and SM2 keys, and a CMS the
 * caller builds with BouncyCastle from the bytes the /ByteRange covers. It also covers the refusal
 * of a location holding two signatures. Each merged result must verify, and its signature
 * dictionary must carry the expected /Filter and /SubFilter pair; the sealer, assertVerifies and
 * filterPair helpers come from ExternalContainerTest.
 */
package cfca.seal.sadk;

import static cfca.seal.sadk.ExternalContainerTest.assertVerifies;
import static cfca.seal.sadk.ExternalContainerTest.filterPair;
import static cfca.seal.sadk.ExternalContainerTest.sealer;
import static org.junit.jupiter.api.Assertions.*;

import cfca.com.itextpdf.text.Rectangle;
import cfca.com.itextpdf.text.pdf.PdfReader;
import cfca.com.itextpdf.text.pdf.security.BouncyCastleDigest;
import cfca.com.itextpdf.text.pdf.security.ExternalSignature;
import cfca.seal.sadk.security.deferred.ReservedPdfPKCS7;

import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

import java.io.ByteArrayOutputStream;
import java.security.GeneralSecurityException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class ReservedSealTest
{
    private static PrePdfSeal withKey(Fixtures.Signer signer, String encryptionAlgorithm, String hashAlgorithm) throws Exception
    {
        // Every seal in this class uses an 80 by 80 image at scale 1.
        return new PrePdfSeal(signer.key, signer.chain, encryptionAlgorithm, hashAlgorithm, Fixtures.png(80, 80), 1f);
    }

    @Test
    void reservesMergesAndVerifies() throws Exception
    {
        // The same object goes into the create call and then the merge call, carrying the reserved
        // state between them.
        ReservedPdfPKCS7 reserved = new ReservedPdfPKCS7();
        byte[] pdf = sealer(withKey(Fixtures.rsa(), "RSA", "SHA256"), new PrePdfSealExtra()).createReservedPdfSeal(0, reserved);
        byte[] merged = new DonePdfSeal().mergeReservedPdfSeal(new PdfReader(pdf), reserved);
        assertVerifies(merged);
        // Merging keeps the file length, so the signature fills the reserved gap without shifting
        // any offset the /ByteRange records.
        assertEquals(pdf.length, merged.length);
        // RSA with SHA256 gets the Adobe detached PKCS#7 pair.
        assertEquals("/Adobe.PPKLite /adbe.pkcs7.detached", filterPair(merged));

        // SM2, through the OutputStream forms
        ReservedPdfPKCS7 reservedSm2 = new ReservedPdfPKCS7();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The OutputStream overloads of both calls, here with an SM2 key and SM3 digest.
        sealer(withKey(Fixtures.sm2(), "SM2", "SM3"), new PrePdfSealExtra()).createReservedPdfSeal(out, 0, reservedSm2);
        ByteArrayOutputStream mergedSm2 = new ByteArrayOutputStream();
        new DonePdfSeal().mergeReservedPdfSeal(new PdfReader(out.toByteArray()), mergedSm2, reservedSm2);
        assertVerifies(mergedSm2.toByteArray());
        // SM2 gets its own filter and subfilter names.
        assertEquals("/TrustSignPDF /SM2.PKCS7.detached", filterPair(mergedSm2.toByteArray()));
    }

    @Test
    void mergesWhatTheCallerSigned() throws Exception
    {
        // The caller's key signs later, so its ExternalSignature gives no signature yet.
        Fixtures.Signer rsa = Fixtures.rsa();
        ExternalSignature later = new ExternalSignature()
        {
            public String getHashAlgorithm()
            {
                return "SHA256";
            }

            public String getEncryptionAlgorithm()
            {
                return "RSA";
            }

            public byte[] sign(byte[] message)
            {
                // An empty signature marks that no signing happens at reserve time.
                return new byte[0];
            }

            public Certificate[] getCertificateChain()
            {
                return rsa.chain;
            }
        };
        PrePdfSealExtra extra = new PrePdfSealExtra();
        extra.setFieldName("sig");
        // With complete matching the field is named exactly "sig", so the merge can find it by
        // that name.
        extra.setCompleteMatch(true);
        // The seal is built from a digest and the ExternalSignature instead of a private key.
        byte[] pdf = sealer(new PrePdfSeal(new BouncyCastleDigest(), later, "RSA", "SHA256", Fixtures.png(80, 80), 1f), extra)
                .createReservedPdfSeal(0, new ReservedPdfPKCS7());

        // The caller signs the bytes the /ByteRange covers with its own CMS tools.
        com.lowagie.text.pdf.PdfArray range = new com.lowagie.text.pdf.PdfReader(pdf).getAcroFields()
                .getSignatureDictionary("sig").getAsArray(com.lowagie.text.pdf.PdfName.BYTERANGE);
        ByteArrayOutputStream covered = new ByteArrayOutputStream();
        // /ByteRange holds two (offset, length) pairs; reading i = 0 and i = 2 joins both covered
        // ranges and skips the /Contents gap between them.
        for (int i = 0; i < 4; i += 2)
            covered.write(pdf, range.getAsNumber(i).intValue(), range.getAsNumber(i + 1).intValue());
        CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
        generator.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
                .build(new JcaContentSignerBuilder("SHA256withRSA").build(rsa.key), (X509Certificate) rsa.chain[0]));
        generator.addCertificates(new JcaCertStore(Arrays.asList(rsa.chain)));
        // Passing false makes a detached CMS, which holds no copy of the covered bytes.
        byte[] pkcs7 = generator.generate(new CMSProcessableByteArray(covered.toByteArray()), false).getEncoded();

        // The caller's PKCS#7 bytes are merged by field name, first as a byte array and then into
        // a stream.
        assertVerifies(new DonePdfSeal().mergeReservedPdfSeal(new PdfReader(pdf), "sig", pkcs7));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new DonePdfSeal().mergeReservedPdfSeal(new PdfReader(pdf), out, "sig", pkcs7);
        assertVerifies(out.toByteArray());
    }

    @Test
    void refusesTwoLocationsAndReservesTheBase64Pair() throws Exception
    {
        DonePdfSeal sealer = sealer(withKey(Fixtures.rsa(), "RSA", "SHA256"), new PrePdfSealExtra());
        LocationInfo two = new LocationInfo();
        two.addSignature(new SignatureLandscape(1, new Rectangle(100, 100, 200, 200), 0, 0, null));
        two.addSignature(new SignatureLandscape(1, new Rectangle(300, 100, 400, 200), 0, 0, null));
        // Two landscapes on page 1 make a location with two seals.
        sealer.setLocationInfo(two);
        // A reserved seal accepts only one location, and both overloads refuse two with
        // GeneralSecurityException.
        assertThrows(GeneralSecurityException.class, () -> sealer.createReservedPdfSeal(0, new ReservedPdfPKCS7()));
        assertThrows(GeneralSecurityException.class, () -> sealer.createReservedPdfSeal(new ByteArrayOutputStream(), 0, new ReservedPdfPKCS7()));

        // Deferred type 1 reserves with the RSA base64 pair, and merging picks the same pair.
        PrePdfSeal base64 = withKey(Fixtures.rsa(), "RSA", "SHA256");
        // Deferred type 1 selects the base64 RSA pair both when reserving and when merging.
        base64.setDeferredType(1);
        ReservedPdfPKCS7 reserved = new ReservedPdfPKCS7();
        byte[] merged = new DonePdfSeal().mergeReservedPdfSeal(new PdfReader(sealer(base64, new PrePdfSealExtra()).createReservedPdfSeal(0, reserved)), reserved);
        assertVerifies(merged);
        assertEquals("/TrustSignPDF /RSA.Base64.SHA1", filterPair(merged));
    }
}
