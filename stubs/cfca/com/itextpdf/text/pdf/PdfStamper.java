/*
 * Stand-in for PdfStamper of the PDF library (a private fork of iText 5 that can't be had): hands on
 * to OpenPDF's PdfStamper. The fork's createSignature with a ByteBuffer as scratch space keeps the
 * work in memory, which OpenPDF does when it is given no temp file.
 */
package cfca.com.itextpdf.text.pdf;

import cfca.com.itextpdf.text.DocumentException;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

public class PdfStamper
{
    final com.lowagie.text.pdf.PdfStamper stamper;
    private final PdfReader reader;
    private PdfSignatureAppearance signatureAppearance;

    private PdfStamper(PdfReader reader, com.lowagie.text.pdf.PdfStamper stamper)
    {
        this.reader = reader;
        this.stamper = stamper;
    }

    public PdfStamper(PdfReader reader, OutputStream os) throws DocumentException, IOException
    {
        this(reader, os, '\0', false);
    }

    public PdfStamper(PdfReader reader, OutputStream os, char pdfVersion, boolean append) throws DocumentException, IOException
    {
        this.reader = reader;
        try
        {
            this.stamper = new com.lowagie.text.pdf.PdfStamper(reader.reader, os, pdfVersion, append);
        }
        catch (com.lowagie.text.DocumentException e)
        {
            throw new DocumentException(e);
        }
    }

    public static PdfStamper createSignature(PdfReader reader, OutputStream os, char pdfVersion, File tempFile, boolean append) throws DocumentException, IOException
    {
        try
        {
            return new PdfStamper(reader, com.lowagie.text.pdf.PdfStamper.createSignature(reader.reader, os, pdfVersion, tempFile, append));
        }
        catch (com.lowagie.text.DocumentException e)
        {
            throw new DocumentException(e);
        }
    }

    /** workBuffer is the scratch space: the signing work stays in memory. */
    public static PdfStamper createSignature(PdfReader reader, OutputStream os, char pdfVersion, ByteBuffer workBuffer, boolean append) throws DocumentException, IOException
    {
        // workBuffer is ignored; with no temp file, OpenPDF keeps the signing work in its own
        // memory buffer instead.
        return createSignature(reader, os, pdfVersion, (File) null, append);
    }

    public PdfSignatureAppearance getSignatureAppearance()
    {
        if (signatureAppearance == null)
            signatureAppearance = new PdfSignatureAppearance(this, stamper.getSignatureAppearance());
        return signatureAppearance;
    }

    public PdfReader getReader()
    {
        return reader;
    }

    public PdfWriter getWriter()
    {
        // Each call makes a new wrapper, so two results are never the same object, unlike iText 5,
        // whose stamper returns one writer every time.
        return new PdfWriter(stamper.getWriter(), this);
    }

    public AcroFields getAcroFields()
    {
        return new AcroFields(reader, stamper.getAcroFields());
    }

    public PdfContentByte getOverContent(int page)
    {
        return new PdfContentByte(stamper.getOverContent(page));
    }

    public PdfContentByte getUnderContent(int page)
    {
        return new PdfContentByte(stamper.getUnderContent(page));
    }

    public void setFormFlattening(boolean flatten)
    {
        stamper.setFormFlattening(flatten);
    }

    public boolean partialFormFlattening(String name)
    {
        return stamper.partialFormFlattening(name);
    }

    public void addAnnotation(PdfAnnotation annotation, int page)
    {
        stamper.addAnnotation(annotation.annotation(), page);
    }

    public void addFileAttachment(String description, PdfFileSpecification fileSpecification) throws IOException
    {
        stamper.addFileAttachment(description, (com.lowagie.text.pdf.PdfFileSpecification) fileSpecification.obj);
    }

    public void close() throws DocumentException, IOException
    {
        try
        {
            stamper.close();
        }
        catch (com.lowagie.text.DocumentException e)
        {
            throw new DocumentException(e);
        }
    }
}
