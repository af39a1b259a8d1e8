/*
 * Stand-in for CrlClient of the PDF library (a private fork of iText 5 that can't be had): a source
 * of CRLs. The library's callers pass none.
 */
package cfca.com.itextpdf.text.pdf.security;

public interface CrlClient
{
}
