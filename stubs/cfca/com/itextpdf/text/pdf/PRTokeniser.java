/*
 * Stand-in for PRTokeniser of the PDF library (a private fork of iText 5 that can't be had): hands
 * on to OpenPDF's PRTokeniser.
 */
package cfca.com.itextpdf.text.pdf;

public class PRTokeniser
{
    final com.lowagie.text.pdf.PRTokeniser tokeniser;

    public PRTokeniser(RandomAccessFileOrArray file)
    {
        tokeniser = new com.lowagie.text.pdf.PRTokeniser(file.file);
    }
}
