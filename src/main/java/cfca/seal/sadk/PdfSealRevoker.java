package cfca.seal.sadk;

import cfca.com.itextpdf.text.DocumentException;
import cfca.com.itextpdf.text.pdf.PdfReader;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Removes the last seal of a document: writes the document as it was before that seal was added.
 */
public class PdfSealRevoker
{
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
        throw new UnsupportedOperationException("not written yet: issue 12 (remove the last seal)");
    }
}
