/*
 * Round-trips hidden text fields, file attachment annotations and document attachments through
 * PdfSealAnnotation and PdfSealAttachment, using file paths, streams and readers. Each write
 * produces a new PDF that the next step reads, so fields and attachments accumulate. Reads look
 * items up by name and page, with -1 searching all pages, and return null for an absent name. The
 * tests also check that entries without /UF fall back to /F. Page 0, pages below -1 and missing
 * names in single-item reads must throw DocumentException.
 */
package cfca.seal.sadk.annotationandattachment;

import static org.junit.jupiter.api.Assertions.*;

import cfca.com.itextpdf.text.DocumentException;
import cfca.com.itextpdf.text.Rectangle;
import cfca.com.itextpdf.text.pdf.PdfReader;
import cfca.seal.sadk.Fixtures;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AnnotationAndAttachmentTest
{
    private static final byte[] FILE = "attached bytes".getBytes(StandardCharsets.UTF_8);

    private final PdfSealAnnotation annotation = new PdfSealAnnotation();
    private final PdfSealAttachment attachment = new PdfSealAttachment();

    @Test
    void annotationRoundTrip(@TempDir Path dir) throws Exception
    {
        Path src = dir.resolve("src.pdf");
        Path dest = dir.resolve("dest.pdf");
        Files.write(src, Fixtures.pdf(2));
        // The value holds a non-ASCII character so the round trip checks its encoding; the field
        // sits on page 2, so reading page 1 returns null.
        annotation.createHiddenTextField(src.toString(), dest.toString(), 2, "hidden", "secret \u5370");
        assertEquals("secret \u5370", annotation.readHiddenTextField(dest.toString(), "hidden", 2));
        assertNull(annotation.readHiddenTextField(new PdfReader(Files.readAllBytes(dest)), "hidden", 1));

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        annotation.createFileAttachmentAnnotation(new PdfReader(Files.readAllBytes(dest)), out, new Rectangle(100, 100, 120, 120), 1,
                "note", FILE, "/any/where/report.txt", "report.txt");
        byte[] pdf = out.toByteArray();
        assertArrayEquals(FILE, annotation.readFileAttachmentAnnotation(new ByteArrayInputStream(pdf), "report.txt", 1));
        // An unknown name gives null even when every page is searched.
        assertNull(annotation.readFileAttachmentAnnotation(new PdfReader(pdf), "other.txt", -1));
        // Without /UF the name and the file are taken from /F.
        assertArrayEquals(FILE, annotation.readFileAttachmentAnnotation(new PdfReader(Fixtures.withoutUF(pdf)), "report.txt", -1));
        // The hidden field written earlier survives the later annotation step.
        assertEquals("secret \u5370", annotation.readHiddenTextField(new ByteArrayInputStream(pdf), "hidden", -1));
    }

    @Test
    void readTextFieldsOfOnePageOrAll() throws Exception
    {
        ByteArrayOutputStream one = new ByteArrayOutputStream();
        annotation.createHiddenTextField(new ByteArrayInputStream(Fixtures.pdf(2)), one, 1, "a", "1");
        ByteArrayOutputStream two = new ByteArrayOutputStream();
        annotation.createHiddenTextField(new PdfReader(one.toByteArray()), two, 2, "b", "2");
        byte[] pdf = two.toByteArray();

        // A null name with page 2 returns only that page's field; an empty name with -1 returns
        // one map per page, in page order.
        assertEquals(List.of(Map.of("b", "2")), annotation.readTextFields(new PdfReader(pdf), null, 2));
        List<HashMap<String, String>> all = annotation.readTextFields(new ByteArrayInputStream(pdf), "", -1);
        assertEquals(List.of(Map.of("a", "1"), Map.of("b", "2")), new ArrayList<Object>(all));
        // A field that is not the first named annotation on its page is read by its name alone.
        ByteArrayOutputStream three = new ByteArrayOutputStream();
        annotation.createHiddenTextField(new PdfReader(pdf), three, 2, "c", "3");
        assertEquals("3", annotation.readHiddenTextField(new PdfReader(three.toByteArray()), "c", 2));

        // Page 0 and page -2 are rejected, and single-item reads reject an empty or null name.
        assertThrows(DocumentException.class, () -> annotation.readTextFields(new PdfReader(pdf), null, 0));
        assertThrows(DocumentException.class, () -> annotation.readHiddenTextField(new PdfReader(pdf), "a", -2));
        assertThrows(DocumentException.class, () -> annotation.readHiddenTextField(new PdfReader(pdf), "", 1));
        assertThrows(DocumentException.class, () -> annotation.readFileAttachmentAnnotation(new PdfReader(pdf), "x", 0));
        assertThrows(DocumentException.class, () -> annotation.readFileAttachmentAnnotation(new PdfReader(pdf), null, 1));
    }

    @Test
    void attachmentRoundTrip(@TempDir Path dir) throws Exception
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The display name differs from the path's file name and holds non-ASCII characters;
        // readAttachment finds the attachment by the display name.
        attachment.createAttachment(new PdfReader(Fixtures.pdf(1)), out, FILE, "/any/where/data.bin", "data \u9644\u4EF6.bin");
        Path src = dir.resolve("src.pdf");
        Path dest = dir.resolve("dest.pdf");
        Files.write(src, out.toByteArray());
        // The path overload appends a second attachment to the file the stream overload wrote, so
        // dest holds both attachments.
        attachment.createAttachment(src.toString(), dest.toString(), "second".getBytes(StandardCharsets.UTF_8), "second.txt", "second.txt");

        assertArrayEquals(FILE, attachment.readAttachment(dest.toString(), "data \u9644\u4EF6.bin"));
        assertArrayEquals("second".getBytes(StandardCharsets.UTF_8), attachment.readAttachment(new ByteArrayInputStream(Files.readAllBytes(dest)), "second.txt"));
        assertNull(attachment.readAttachment(new PdfReader(Files.readAllBytes(dest)), "missing.txt"));
        // Without /UF the name and the file are taken from /F.
        assertArrayEquals("second".getBytes(StandardCharsets.UTF_8), attachment.readAttachment(new PdfReader(Fixtures.withoutUF(Files.readAllBytes(dest))), "second.txt"));
        // The plain fixture has no attachments, so any name gives null, while an empty name
        // throws.
        assertNull(attachment.readAttachment(new PdfReader(Fixtures.pdf(1)), "data.bin"));
        assertThrows(DocumentException.class, () -> attachment.readAttachment(new PdfReader(Fixtures.pdf(1)), ""));
    }
}
