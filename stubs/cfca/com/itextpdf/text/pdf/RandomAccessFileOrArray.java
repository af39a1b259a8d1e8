/*
 * Stand-in for RandomAccessFileOrArray of the PDF library (a private fork of iText 5 that can't be
 * had): hands on to OpenPDF's RandomAccessFileOrArray.
 */
package cfca.com.itextpdf.text.pdf;

public class RandomAccessFileOrArray
{
    final com.lowagie.text.pdf.RandomAccessFileOrArray file;

    public RandomAccessFileOrArray(byte[] bytes)
    {
        file = new com.lowagie.text.pdf.RandomAccessFileOrArray(bytes);
    }
}
