/*
 * Stand-in for ByteBuffer of the PDF library (a private fork of iText 5 that can't be had): a
 * growing byte buffer that is an OutputStream.
 */
package cfca.com.itextpdf.text.pdf;

import java.io.ByteArrayOutputStream;

public class ByteBuffer extends ByteArrayOutputStream
{
    public ByteBuffer()
    {
        super(128);
    }

    public ByteBuffer(int size)
    {
        super(size);
    }
}
