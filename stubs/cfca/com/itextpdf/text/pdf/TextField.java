/*
 * Stand-in for TextField of the PDF library (a private fork of iText 5 that can't be had): hands on
 * to OpenPDF's TextField.
 */
package cfca.com.itextpdf.text.pdf;

import cfca.com.itextpdf.text.DocumentException;
import cfca.com.itextpdf.text.Rectangle;

import java.io.IOException;

public class TextField
{
    private final com.lowagie.text.pdf.TextField field;

    public TextField(PdfWriter writer, Rectangle box, String fieldName)
    {
        field = new com.lowagie.text.pdf.TextField(writer.writer, box, fieldName);
    }

    public void setText(String text)
    {
        field.setText(text);
    }

    public PdfFormField getTextField() throws IOException, DocumentException
    {
        try
        {
            return new PdfFormField(field.getTextField());
        }
        catch (com.lowagie.text.DocumentException e)
        {
            throw new DocumentException(e);
        }
    }
}
