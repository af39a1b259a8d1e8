/*
 * Stand-in for DocumentException of the PDF library (a private fork of iText 5 that can't be had):
 * the checked exception of PDF work. OpenPDF's own DocumentException is unchecked; the stand-ins
 * turn it into this one where a caller declares it.
 */
package cfca.com.itextpdf.text;

public class DocumentException extends Exception
{
    public DocumentException(String message)
    {
        super(message);
    }

    public DocumentException(Exception cause)
    {
        super(cause.getMessage(), cause);
    }
}
