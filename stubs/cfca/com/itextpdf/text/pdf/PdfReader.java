/*
 * Stand-in for PdfReader of the PDF library (a private fork of iText 5 that can't be had): hands on
 * to OpenPDF's PdfReader. The fork's additions are kept here: the password the reader was opened
 * with (getOwnerPassword) and a copy of the cross-reference offsets (getReplicaXref).
 */
package cfca.com.itextpdf.text.pdf;

import cfca.com.itextpdf.text.Rectangle;

import java.io.IOException;
import java.io.InputStream;

public class PdfReader
{
    final Source reader;
    private final byte[] ownerPassword;

    /** OpenPDF's reader, opened up for its cross-reference table. */
    static class Source extends com.lowagie.text.pdf.PdfReader
    {
        Source(byte[] pdf, byte[] password) throws IOException
        {
            super(pdf, password);
        }

        Source(InputStream is) throws IOException
        {
            super(is);
        }

        Source(Source other)
        {
            super(other);
            this.replica = other.replica;
        }

        /**
         * OpenPDF drops its table once the objects are read, so a copy is kept first. No
         * initializer: the super constructor fills it.
         */
        private long[] replica;

        @Override
        protected void readDocObj() throws IOException
        {
            replica = new long[xref.length];
            for (int i = 0; i < xref.length; i++)
                replica[i] = xref[i];
            super.readDocObj();
        }

        long[] replicaXref()
        {
            return replica.clone();
        }
    }

    public PdfReader(InputStream is) throws IOException
    {
        this.reader = new Source(is);
        this.ownerPassword = null;
    }

    public PdfReader(byte[] pdf) throws IOException
    {
        this(pdf, null);
    }

    public PdfReader(byte[] pdf, byte[] ownerPassword) throws IOException
    {
        this.reader = new Source(pdf, ownerPassword);
        this.ownerPassword = ownerPassword;
    }

    public PdfReader(PdfReader other)
    {
        this.reader = new Source(other.reader);
        this.ownerPassword = other.ownerPassword;
    }

    /** OpenPDF's reader that this one hands on to. */
    public com.lowagie.text.pdf.PdfReader getOpenPdfReader()
    {
        return reader;
    }

    /** The password this reader was opened with, or null. */
    public byte[] getOwnerPassword()
    {
        return ownerPassword;
    }

    public long getFileLength()
    {
        return reader.getFileLength();
    }

    /** A copy of the cross-reference table: entry [n * 2] is object n's offset in the file. */
    public long[] getReplicaXref()
    {
        return reader.replicaXref();
    }

    public int getNumberOfPages()
    {
        return reader.getNumberOfPages();
    }

    public int getPageRotation(int page)
    {
        return reader.getPageRotation(page);
    }

    public Rectangle getPageSize(int page)
    {
        return new Rectangle(reader.getPageSize(page));
    }

    public Rectangle getCropBox(int page)
    {
        return new Rectangle(reader.getCropBox(page));
    }

    public byte[] getPageContent(int page) throws IOException
    {
        return reader.getPageContent(page);
    }

    public PdfDictionary getPageN(int page)
    {
        return (PdfDictionary) PdfObject.wrap(reader.getPageN(page));
    }

    public PdfDictionary getCatalog()
    {
        return (PdfDictionary) PdfObject.wrap(reader.getCatalog());
    }

    /** The document's /AcroForm dictionary, or null when it has none. */
    public PRAcroForm getAcroForm()
    {
        com.lowagie.text.pdf.PdfDictionary form = reader.getCatalog().getAsDict(com.lowagie.text.pdf.PdfName.ACROFORM);
        return form == null ? null : new PRAcroForm(form);
    }

    public AcroFields getAcroFields()
    {
        return new AcroFields(this, reader.getAcroFields());
    }

    public void selectPages(String ranges)
    {
        reader.selectPages(ranges);
    }

    public void close()
    {
        reader.close();
    }

    public static PdfObject getPdfObjectRelease(PdfObject obj)
    {
        return PdfObject.wrap(com.lowagie.text.pdf.PdfReader.getPdfObjectRelease(PdfObject.unwrap(obj)));
    }

    public static byte[] getStreamBytes(PRStream stream) throws IOException
    {
        return com.lowagie.text.pdf.PdfReader.getStreamBytes(stream.stream());
    }
}
