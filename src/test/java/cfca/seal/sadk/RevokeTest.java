/*
 * Tests DonePdfSeal.removeLastPdfSeal, which writes a PDF without its most recent seal to a stream
 * and returns whether a seal was removed. Removing seals one at a time must give back each earlier
 * file byte for byte, and an unsealed input must give false and no output.
 */
package cfca.seal.sadk;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.junit.jupiter.api.Test;

class RevokeTest
{
    private static byte[] removeLast(byte[] pdf) throws Exception
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Each removal in these tests is expected to succeed.
        assertTrue(DonePdfSeal.removeLastPdfSeal(new ByteArrayInputStream(pdf), out));
        return out.toByteArray();
    }

    @Test
    void removingTheLastSealLeavesTheDocumentBeforeIt() throws Exception
    {
        byte[] original = Fixtures.pdf(1);
        byte[] once = VerifyCallbackTest.seal(original, 0);
        byte[] left = removeLast(VerifyCallbackTest.seal(once, 0));
        // Sealing twice and removing once gives exactly the once-sealed bytes, and its single seal
        // still verifies.
        assertArrayEquals(once, left);
        PdfSealVerifier verifier = new PdfSealVerifier(left);
        assertTrue(verifier.isPKCS7Valid());
        assertEquals(1, verifier.getSigNames().size());
        // A second removal gives back the original unsealed bytes.
        assertArrayEquals(original, removeLast(left));
    }

    @Test
    void nothingToRemove() throws Exception
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        assertFalse(DonePdfSeal.removeLastPdfSeal(new ByteArrayInputStream(Fixtures.pdf(1)), out));
        // With nothing to remove, false is returned and nothing is written.
        assertEquals(0, out.size());
        // A null input stream fails with IOException rather than returning false.
        assertThrows(IOException.class, () -> DonePdfSeal.removeLastPdfSeal(null, out));
    }
}
