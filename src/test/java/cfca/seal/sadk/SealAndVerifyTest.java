/*
 * Tests sealing with DonePdfSeal end to end, then checks the result with verifyPKCS7 and
 * PdfSealVerifier. prepare makes the calls in the order sealing uses: initPdfReader, initPdfSeal,
 * initPdfSealExtra, then a location on page 1 at (100,100), before createPdfSeal. The cases cover
 * tampering, widget rectangles derived from image size, DPI and the other appearance options, and
 * opacity and blend modes. They also cover field names, reason and location, certification levels,
 * temp-file buffers, appending a second seal, a refusal under the Adobe convention, and result
 * getters that need a prior verification.
 */
package cfca.seal.sadk;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cfca.com.itextpdf.text.DocumentException;
import cfca.com.itextpdf.text.Rectangle;
import cfca.com.itextpdf.text.pdf.AcroFields;
import cfca.com.itextpdf.text.pdf.PdfReader;
import cfca.com.itextpdf.text.pdf.security.PdfPKCS7;

import com.lowagie.text.pdf.PdfName;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.util.List;
import java.util.zip.CRC32;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SealAndVerifyTest
{
    static DonePdfSeal prepare(byte[] pdf, byte[] image, PrePdfSealExtra extra) throws Exception
    {
        DonePdfSeal done = new DonePdfSeal();
        done.initPdfReader(new PrePdfReader(Fixtures.reader(pdf)));
        // The seal image is drawn at half its point size.
        done.initPdfSeal(new PrePdfSeal(Fixtures.rsa().key, Fixtures.rsa().chain, "RSA", "SHA256", image, 0.5F));
        done.initPdfSealExtra(extra);
        done.updateLocationInfoByCoordinate(1, 100, 100);
        return done;
    }

    static byte[] seal(byte[] pdf, PrePdfSealExtra extra, int certificationLevel) throws Exception
    {
        return prepare(pdf, Fixtures.png(300, 150), extra).createPdfSeal(certificationLevel);
    }

    /** The signature dictionary of the only signature, read with OpenPDF. */
    static com.lowagie.text.pdf.PdfDictionary signature(byte[] sealed) throws Exception
    {
        com.lowagie.text.pdf.AcroFields fields = new com.lowagie.text.pdf.PdfReader(sealed).getAcroFields();
        // Gets the signature dictionary of the first signed field.
        return fields.getSignatureDictionary(fields.getSignedFieldNames().get(0));
    }

    @Test
    void sealedPdfVerifiesUntilASignedByteChanges() throws Exception
    {
        byte[] sealed = seal(Fixtures.pdf(1), new PrePdfSealExtra(), 0);
        assertTrue(new DonePdfSeal().verifyPKCS7(sealed));
        // Byte 10 lies in the first covered range, which starts at offset 0, so flipping one bit
        // there breaks verification.
        sealed[10] ^= 1;
        assertFalse(new DonePdfSeal().verifyPKCS7(sealed));
    }

    /** Each appearance is checked by the rectangle of the verified seal's field. */
    @Test
    void everyAppearanceGetsItsRectangle() throws Exception
    {
        byte[] pdf = Fixtures.pdf(1);
        // 300 x 150 pixels at 72 dpi, imageScale 0.5: 150 x 75 points, plus 2 on each side
        assertPosition(new Rectangle(98, 98, 252, 177), prepare(pdf, Fixtures.png(300, 150), new PrePdfSealExtra()));
        // The same image recording 144 dpi (5669 pixels per metre) is half as large.
        byte[] png = Fixtures.png(300, 150);
        // A 21-byte pHYs chunk: length 9, type, 5669 pixels per metre on each axis and unit byte 1
        // (metre), followed by the CRC added below; 5669 × 0.0254 ≈ 144 dpi.
        java.nio.ByteBuffer phys = java.nio.ByteBuffer.allocate(21).putInt(9).put("pHYs".getBytes(StandardCharsets.US_ASCII)).putInt(5669).putInt(5669).put((byte) 1);
        CRC32 crc = new CRC32();
        // The PNG CRC covers the type and data, which are the 13 bytes starting after the length
        // field.
        crc.update(phys.array(), 4, 13);
        ByteArrayOutputStream dpi144 = new ByteArrayOutputStream();
        // The first 33 bytes are the 8-byte signature plus the 25-byte IHDR chunk, so pHYs is
        // inserted right after IHDR.
        dpi144.write(png, 0, 33);
        dpi144.write(phys.putInt((int) crc.getValue()).array());
        dpi144.write(png, 33, png.length - 33);
        // At 144 dpi, 300 by 150 pixels are 150 by 75 points, halved to 75 by 37.5: 100 - 2 = 98,
        // 100 + 75 + 2 = 177, 100 + 37.5 + 2 = 139.5.
        assertPosition(new Rectangle(98, 98, 177, 139.5F), prepare(pdf, dpi144.toByteArray(), new PrePdfSealExtra()));
        PrePdfSealExtra extra = new PrePdfSealExtra();
        // With no seal image, a 200-pixel image at scale 0.25 gives 50 points, so 98 to 152 on
        // each axis.
        extra.setImageAppearance(new PrePdfSealExtra.ImageAppearance(Fixtures.png(200, 200), 0.25F));
        assertPosition(new Rectangle(98, 98, 152, 152), prepare(pdf, null, extra));
        extra = new PrePdfSealExtra();
        // The layer-2 rectangle of 120 by 40 gives 98 to 222 and 98 to 142.
        extra.setLayer2Appearance(new PrePdfSealExtra.Layer2Appearance("Sealed", null, new Rectangle(0, 0, 120, 40)));
        assertPosition(new Rectangle(98, 98, 222, 142), prepare(pdf, null, extra));
        // With neither an image nor an appearance set, the field is 200 by 80 plus the 2-point
        // margins.
        assertPosition(new Rectangle(98, 98, 302, 182), prepare(pdf, null, new PrePdfSealExtra()));
        extra = new PrePdfSealExtra();
        extra.setSignatureOpacity(new PrePdfSealExtra.SignatureOpacity(false, 1F, 0));
        // These opacity settings give a field position of all zeros.
        assertPosition(new Rectangle(0, 0, 0, 0), prepare(pdf, Fixtures.png(300, 150), extra));
    }

    private static void assertPosition(Rectangle expected, DonePdfSeal done) throws Exception
    {
        PdfSealVerifier verifier = new PdfSealVerifier(done.createPdfSeal(0));
        assertTrue(verifier.isPKCS7Valid());
        // The first position of the only signature in the map.
        AcroFields.FieldPosition position = verifier.getSignaturePositionMap().values().iterator().next().get(0);
        assertEquals(1, position.page);
        Rectangle actual = position.position;
        assertArrayEquals(new float[] { expected.getLeft(), expected.getBottom(), expected.getRight(), expected.getTop() },
                new float[] { actual.getLeft(), actual.getBottom(), actual.getRight(), actual.getTop() }, 0.01F);
    }

    @Test
    void sealIsDrawnMultipliedUnlessOpacitySettingsSayOtherwise() throws Exception
    {
        String plain = new String(seal(Fixtures.pdf(1), new PrePdfSealExtra(), 0), StandardCharsets.ISO_8859_1);
        // The default graphics state sets only the Multiply blend mode.
        assertTrue(plain.contains("<</Type/ExtGState/BM/Multiply>>"));
        PrePdfSealExtra extra = new PrePdfSealExtra();
        // The third argument 1 keeps Multiply next to /ca 0.5, and 0 drops the blend mode.
        extra.setSignatureOpacity(new PrePdfSealExtra.SignatureOpacity(true, 0.5F, 1));
        assertTrue(new String(seal(Fixtures.pdf(1), extra, 0), StandardCharsets.ISO_8859_1).contains("/BM/Multiply/ca 0.5>>"));
        extra.setSignatureOpacity(new PrePdfSealExtra.SignatureOpacity(true, 0.5F, 0));
        String normal = new String(seal(Fixtures.pdf(1), extra, 0), StandardCharsets.ISO_8859_1);
        assertTrue(normal.contains("/ca 0.5>>") && !normal.contains("/Multiply"));
    }

    @Test
    void fieldNameReasonAndLocation() throws Exception
    {
        PrePdfSealExtra extra = new PrePdfSealExtra();
        extra.setFieldName("Seal");
        extra.setReason("Approved");
        extra.setLocation("Beijing");
        byte[] sealed = seal(Fixtures.pdf(1), extra, 0);
        String name = new PdfSealVerifier(sealed).getSigNames().get(0);
        // Without complete matching, the field name gets a colon and a 36-character suffix of hex
        // digits and dashes.
        assertTrue(name.matches("Seal:[0-9a-f-]{36}"), name);
        assertEquals("Approved", signature(sealed).getAsString(PdfName.REASON).toUnicodeString());
        assertEquals("Beijing", signature(sealed).getAsString(PdfName.LOCATION).toUnicodeString());
        extra.setCompleteMatch(true);
        assertEquals(List.of("Seal"), new PdfSealVerifier(seal(Fixtures.pdf(1), extra, 0)).getSigNames());
        // With no field name set, the prefix is "DefaultFieldName:".
        assertTrue(new PdfSealVerifier(seal(Fixtures.pdf(1), new PrePdfSealExtra(), 0)).getSigNames().get(0).startsWith("DefaultFieldName:"));
    }

    @Test
    void certificationLevelsZeroAndTwo() throws Exception
    {
        // Level 0 adds no /Perms to the catalog.
        assertNull(new PdfReader(seal(Fixtures.pdf(1), new PrePdfSealExtra(), 0)).getCatalog().getAsDict(cfca.com.itextpdf.text.pdf.PdfName.PERMS));
        com.lowagie.text.pdf.PdfDictionary reference = signature(seal(Fixtures.pdf(1), new PrePdfSealExtra(), 2)).getAsArray(PdfName.REFERENCE).getAsDict(0);
        // Level 2 shows up as /P 2 in the transform parameters of the first /Reference entry.
        assertEquals(2, reference.getAsDict(PdfName.TRANSFORMPARAMS).getAsNumber(PdfName.P).intValue());
    }

    @Test
    void tempFileBufferIsDeletedOnlyWhenTemporal(@TempDir Path dir) throws Exception
    {
        File temporal = dir.resolve("temporal.pdf").toFile();
        PrePdfSealExtra extra = new PrePdfSealExtra();
        // The true flag makes the buffer file be deleted once sealing ends, while false keeps it
        // holding exactly the sealed output.
        extra.setBufferStrategy(new PrePdfSealExtra.TempFileBufferStrategy(temporal, true));
        assertTrue(new DonePdfSeal().verifyPKCS7(seal(Fixtures.pdf(1), extra, 0)));
        assertFalse(temporal.exists());
        File kept = dir.resolve("kept.pdf").toFile();
        extra.setBufferStrategy(new PrePdfSealExtra.TempFileBufferStrategy(kept, false));
        byte[] sealed = seal(Fixtures.pdf(1), extra, 0);
        assertArrayEquals(sealed, Files.readAllBytes(kept.toPath()));
    }

    @Test
    void secondSealIsAppendedAndBothVerify() throws Exception
    {
        byte[] first = seal(Fixtures.pdf(1), new PrePdfSealExtra(), 0);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Sealing an already sealed file, through the stream overload with a null second argument.
        prepare(first, Fixtures.png(300, 150), new PrePdfSealExtra()).createPdfSeal(out, null, 0);
        byte[] second = out.toByteArray();

        PdfSealVerifier verifier = new PdfSealVerifier(new PdfReader(second));
        assertTrue(verifier.isPKCS7Valid());
        assertEquals(2, verifier.getSigNames().size());
        // The end of each signature's coverage is the offset plus the length of its second range;
        // the first ends at the old file's length, so the second seal was appended.
        long[] ends = verifier.getCoveredByteRangeMap().values().stream().mapToLong(r -> r.asLongArray()[2] + r.asLongArray()[3]).sorted().toArray();
        assertArrayEquals(new long[] { first.length, second.length }, ends);
        // The uncovered range starts at the file's end and has length 0, so every byte is covered
        // by some seal.
        assertArrayEquals(new long[] { second.length, 0 }, verifier.getUncoveredByteRange().asLongArray());
    }

    @Test
    void conventionRefusesASourceWithPerms() throws Exception
    {
        // Level 1 certifies the file, and the convention flag then refuses it as a source while
        // still sealing an uncertified file.
        byte[] certified = seal(Fixtures.pdf(1), new PrePdfSealExtra(), 1);
        PrePdfSealExtra extra = new PrePdfSealExtra();
        extra.setAdbeSignatureConvention(true);
        assertThrows(GeneralSecurityException.class, () -> seal(certified, extra, 0));
        assertTrue(new DonePdfSeal().verifyPKCS7(seal(Fixtures.pdf(1), extra, 0)));
    }

    @Test
    void resultsNeedAVerificationAndAMatchingField() throws Exception
    {
        DonePdfSeal done = new DonePdfSeal();
        // These getters throw until verifyPKCS7 has run.
        assertThrows(DocumentException.class, done::getSigNames);
        assertThrows(DocumentException.class, done::getSigNameCertMap);
        assertThrows(DocumentException.class, () -> done.getSigNamePKCS7Map("Default"));

        byte[] sealed = seal(Fixtures.pdf(1), new PrePdfSealExtra(), 0);
        assertTrue(done.verifyPKCS7(sealed));
        String name = (String) done.getSigNames().get(0);
        // "Default" selects the same signatures as no filter here, while "Other" matches none and
        // throws.
        assertEquals(done.getSigNames(), done.getSigNames("Default"));
        assertEquals(done.getSigNameCertMap(), done.getSigNameCertMap("Default"));
        assertEquals(Fixtures.rsa().chain[0], ((PdfPKCS7) done.getSigNamePKCS7Map("Default").get(name)).getSigningCertificate());
        assertThrows(DocumentException.class, () -> done.getSigNameCertMap("Other"));

        PdfSealVerifier verifier = new PdfSealVerifier(sealed);
        assertEquals(verifier.getSigNameCertMap(), verifier.getSigNameCertMap("Default"));
        assertEquals(verifier.getSigNamePKCS7Map(), verifier.getSigNamePKCS7Map("Default"));
        assertThrows(DocumentException.class, () -> verifier.getSigNamePKCS7Map("Other"));
        sealed[10] ^= 1;
        PdfSealVerifier tampered = new PdfSealVerifier(sealed);
        // A tampered file fails verification, and its certificate map is refused.
        assertFalse(tampered.isPKCS7Valid());
        assertThrows(DocumentException.class, tampered::getSigNameCertMap);
    }
}
