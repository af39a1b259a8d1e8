/*
 * Stand-in for BadElementException of the PDF library (a private fork of iText 5 that can't be
 * had): an element, such as an image, that can't be used.
 */
package cfca.com.itextpdf.text;

public class BadElementException extends DocumentException
{
    public BadElementException(Exception cause)
    {
        super(cause);
    }
}
