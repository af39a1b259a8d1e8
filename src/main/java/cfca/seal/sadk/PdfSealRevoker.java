package cfca.seal.sadk;

import cfca.com.itextpdf.text.DocumentException;
import cfca.com.itextpdf.text.io.StreamUtil;
import cfca.com.itextpdf.text.pdf.AcroFields;
import cfca.com.itextpdf.text.pdf.PdfReader;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Removes the last seal of a document: writes the document as it was before that seal was added.
 */
public class PdfSealRevoker
{
    private static final byte[] EOF = "%%EOF".getBytes(StandardCharsets.ISO_8859_1);

    private final PdfReader reader;
    private final OutputStream os;

    public PdfSealRevoker(PdfReader reader, OutputStream os)
    {
        this.reader = reader;
        this.os = os;
    }

    /** Returns false when the document holds no seal. */
    public boolean revoke() throws DocumentException, IOException
    {
        AcroFields af = reader.getAcroFields();
        ArrayList<String> names = af.getSignatureNames();
        if (names.isEmpty())
            return false;
        // The last seal's revision is the file up to the end of what it signed, closed by its own
        // %%EOF; the revision before it ends at the %%EOF before that one.
        byte[] revision = StreamUtil.inputStreamToArray(af.extractRevision(names.get(names.size() - 1)));
        int closing = lastIndexOfEof(revision, revision.length - EOF.length);
        int previous = closing < 0 ? -1 : lastIndexOfEof(revision, closing - 1);
        if (previous < 0)
            throw new DocumentException("No revision before the last seal!");
        // One end-of-line marker closes that %%EOF; anything after it belongs to the last seal.
        int end = previous + EOF.length;
        if (end < revision.length && revision[end] == '\r')
            end++;
        if (end < revision.length && revision[end] == '\n')
            end++;
        os.write(revision, 0, end);
        return true;
    }

    /** Where the last "%%EOF" starting at or before from begins, or -1. */
    private static int lastIndexOfEof(byte[] bytes, int from)
    {
        for (int i = from; i >= 0; i--)
        {
            int k = 0;
            while (k < EOF.length && bytes[i + k] == EOF[k])
                k++;
            if (k == EOF.length)
                return i;
        }
        return -1;
    }
}
