/*
 * Stand-in for Document of the PDF library (a private fork of iText 5 that can't be had): OpenPDF's
 * Document, which has the same members.
 */
package cfca.com.itextpdf.text;

public class Document extends com.lowagie.text.Document
{
}
