/*
 * Stand-in for AcroFields of the PDF library (a private fork of iText 5 that can't be had): hands on
 * to OpenPDF's AcroFields. Signatures are checked by the stand-in PdfPKCS7 over the bytes their
 * /ByteRange covers. getCoveredByteRange, the fork's addition, gives the /ByteRange of the
 * signature named in the preceding verifySignature call.
 */
package cfca.com.itextpdf.text.pdf;

import cfca.com.itextpdf.text.DocumentException;
import cfca.com.itextpdf.text.Rectangle;
import cfca.com.itextpdf.text.pdf.security.PdfPKCS7;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

public class AcroFields
{
    private final PdfReader reader;
    private final com.lowagie.text.pdf.AcroFields fields;
    private PdfArray coveredByteRange;

    /** A field's widget: its page and its rectangle. */
    public static class FieldPosition
    {
        public int page;
        public Rectangle position;
    }

    /** A field with its widgets. */
    public static class Item
    {
        private final com.lowagie.text.pdf.AcroFields.Item item;

        Item(com.lowagie.text.pdf.AcroFields.Item item)
        {
            this.item = item;
        }

        public PdfDictionary getMerged(int idx)
        {
            return (PdfDictionary) PdfObject.wrap(item.getMerged(idx));
        }
    }

    AcroFields(PdfReader reader, com.lowagie.text.pdf.AcroFields fields)
    {
        this.reader = reader;
        this.fields = fields;
    }

    /** The signed fields in the order they were signed. */
    public ArrayList<String> getSignatureNames()
    {
        ArrayList<String> names = new ArrayList<String>(fields.getSignedFieldNames());
        names.sort(java.util.Comparator.comparingInt(fields::getRevision));
        return names;
    }

    public ArrayList<String> getBlankSignatureNames()
    {
        return new ArrayList<String>(fields.getFieldNamesWithBlankSignatures());
    }

    public Item getFieldItem(String name)
    {
        com.lowagie.text.pdf.AcroFields.Item item = fields.getFieldItem(name);
        return item == null ? null : new Item(item);
    }

    public List<FieldPosition> getFieldPositions(String name)
    {
        float[] positions = fields.getFieldPositions(name);
        if (positions == null)
            return null;
        List<FieldPosition> list = new ArrayList<FieldPosition>();
        for (int i = 0; i + 4 < positions.length; i += 5)
        {
            FieldPosition position = new FieldPosition();
            position.page = (int) positions[i];
            position.position = new Rectangle(positions[i + 1], positions[i + 2], positions[i + 3], positions[i + 4]);
            list.add(position);
        }
        return list;
    }

    public boolean setField(String name, String value) throws IOException, DocumentException
    {
        try
        {
            return fields.setField(name, value);
        }
        catch (com.lowagie.text.DocumentException e)
        {
            throw new DocumentException(e);
        }
    }

    public boolean setFieldProperty(String field, String name, Object value, int[] inst)
    {
        if (value instanceof BaseFont)
            value = ((BaseFont) value).getOpenPdfFont();
        return fields.setFieldProperty(field, name, value, inst);
    }

    public boolean setFieldProperty(String field, String name, int value, int[] inst)
    {
        return fields.setFieldProperty(field, name, value, inst);
    }

    public void addSubstitutionFont(BaseFont font)
    {
        fields.addSubstitutionFont(font.getOpenPdfFont());
    }

    /**
     * Reads the signature named name: its /Contents, checked by the returned PdfPKCS7 against the
     * bytes its /ByteRange covers. Returns null when no signature has that name.
     */
    public PdfPKCS7 verifySignature(String name)
    {
        com.lowagie.text.pdf.PdfDictionary v = fields.getSignatureDictionary(name);
        if (v == null)
            return null;
        com.lowagie.text.pdf.PdfArray range = v.getAsArray(com.lowagie.text.pdf.PdfName.BYTERANGE);
        coveredByteRange = new PdfArray(range);
        long[] offsets = coveredByteRange.asLongArray();
        ByteArrayOutputStream covered = new ByteArrayOutputStream();
        com.lowagie.text.pdf.RandomAccessFileOrArray file = reader.reader.getSafeFile();
        try
        {
            file.reOpen();
            for (int i = 0; i + 1 < offsets.length; i += 2)
            {
                byte[] part = new byte[(int) offsets[i + 1]];
                file.seek((int) offsets[i]);
                file.readFully(part);
                covered.write(part);
            }
            file.close();
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
        com.lowagie.text.pdf.PdfName subFilter = v.getAsName(com.lowagie.text.pdf.PdfName.SUBFILTER);
        return new PdfPKCS7(v.getAsString(com.lowagie.text.pdf.PdfName.CONTENTS).getOriginalBytes(),
                subFilter == null ? null : new PdfName(subFilter), covered.toByteArray());
    }

    /** The file as it was when the signature named field was made, or null for no such field. */
    public InputStream extractRevision(String field) throws IOException
    {
        return fields.extractRevision(field);
    }

    /** The /ByteRange [offset1 length1 offset2 length2] of the signature last verified. */
    public PdfArray getCoveredByteRange()
    {
        return coveredByteRange;
    }
}
