/*
 * Stand-in for StreamUtil of the PDF library (a private fork of iText 5 that can't be had).
 */
package cfca.com.itextpdf.text.io;

import java.io.IOException;
import java.io.InputStream;

public final class StreamUtil
{
    private StreamUtil()
    {
    }

    /** Reads the stream to its end. */
    public static byte[] inputStreamToArray(InputStream is) throws IOException
    {
        return is.readAllBytes();
    }
}
