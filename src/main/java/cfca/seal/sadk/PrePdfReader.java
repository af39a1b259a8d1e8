package cfca.seal.sadk;

import cfca.com.itextpdf.text.pdf.PdfReader;

/**
 * The source PDF of a sealing job.
 */
public class PrePdfReader
{
    private final PdfReader pdfReader;

    public PrePdfReader(PdfReader pdfReader)
    {
        this.pdfReader = pdfReader;
    }

    public PdfReader getPdfReader()
    {
        return pdfReader;
    }
}
