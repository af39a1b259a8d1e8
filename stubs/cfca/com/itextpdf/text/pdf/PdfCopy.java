/*
 * Stand-in for PdfCopy of the PDF library (a private fork of iText 5 that can't be had): hands on to
 * OpenPDF's PdfCopy. The form fields of the copied pages go into the new document's AcroForm, which
 * OpenPDF's PdfCopy leaves out.
 */
package cfca.com.itextpdf.text.pdf;

import cfca.com.itextpdf.text.Document;
import cfca.com.itextpdf.text.DocumentException;

import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Adds the fields of copied pages to the new document's /AcroForm /Fields, which OpenPDF's PdfCopy
 * itself leaves out; all other calls pass to the wrapped OpenPDF writer.
 */
public class PdfCopy extends PdfWriter
{
    public PdfCopy(Document document, OutputStream os) throws DocumentException
    {
        super(newCopy(document, os), null);
    }

    private static com.lowagie.text.pdf.PdfCopy newCopy(Document document, OutputStream os) throws DocumentException
    {
        try
        {
            return new Copy(document, os);
        }
        catch (com.lowagie.text.DocumentException e)
        {
            throw new DocumentException(e);
        }
    }

    public void addPage(PdfImportedPage page) throws IOException, DocumentException
    {
        try
        {
            ((com.lowagie.text.pdf.PdfCopy) writer).addPage((com.lowagie.text.pdf.PdfImportedPage) page.cb);
        }
        catch (com.lowagie.text.DocumentException e)
        {
            throw new DocumentException(e);
        }
    }

    public void freeReader(PdfReader reader) throws IOException
    {
        writer.freeReader(reader.reader);
    }

    /** OpenPDF's PdfCopy that lists the fields of the pages it copies in /AcroForm /Fields. */
    private static class Copy extends com.lowagie.text.pdf.PdfCopy
    {
        private final Set<Integer> fieldNumbers = new HashSet<Integer>();

        Copy(Document document, OutputStream os)
        {
            super(document, os);
        }

        @Override
        public void addPage(com.lowagie.text.pdf.PdfImportedPage iPage) throws IOException, com.lowagie.text.pdf.BadPdfFormatException
        {
            super.addPage(iPage);
            com.lowagie.text.pdf.PdfArray annots = reader.getPageN(iPage.getPageNumber()).getAsArray(com.lowagie.text.pdf.PdfName.ANNOTS);
            for (int i = 0; annots != null && i < annots.size(); i++)
            {
                com.lowagie.text.pdf.PdfObject ref = annots.getPdfObject(i);
                com.lowagie.text.pdf.PdfDictionary annot = annots.getAsDict(i);
                if (!(ref instanceof com.lowagie.text.pdf.PRIndirectReference) || annot == null
                        || !com.lowagie.text.pdf.PdfName.WIDGET.equals(annot.getAsName(com.lowagie.text.pdf.PdfName.SUBTYPE)))
                    continue;
                // The field is the widget's topmost ancestor.
                while (annot.getAsIndirectObject(com.lowagie.text.pdf.PdfName.PARENT) != null)
                {
                    ref = annot.getAsIndirectObject(com.lowagie.text.pdf.PdfName.PARENT);
                    annot = annot.getAsDict(com.lowagie.text.pdf.PdfName.PARENT);
                }
                com.lowagie.text.pdf.PdfIndirectReference copied = copyIndirect((com.lowagie.text.pdf.PRIndirectReference) ref);
                // Keeps a field only once: two widgets under the same parent on one page both
                // climb to the same top field, but only the first adds its copied reference to
                // fieldArray.
                if (fieldNumbers.add(copied.getNumber()))
                {
                    if (fieldArray == null)
                    {
                        fieldArray = new com.lowagie.text.pdf.PdfArray();
                        fieldTemplates = new HashMap<com.lowagie.text.pdf.PdfTemplate, Object>();
                    }
                    fieldArray.add(copied);
                }
            }
        }
    }
}
