/*
 * Stand-in for PdfDictionary of the PDF library (a private fork of iText 5 that can't be had):
 * hands on to OpenPDF's PdfDictionary and wraps what it returns.
 */
package cfca.com.itextpdf.text.pdf;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Each getter wraps a new object on every call, so two reads of one key are equal but not the same
 * instance.
 */
public class PdfDictionary extends PdfObject
{
    public PdfDictionary()
    {
        this(new com.lowagie.text.pdf.PdfDictionary());
    }

    PdfDictionary(com.lowagie.text.pdf.PdfDictionary dict)
    {
        super(dict);
    }

    com.lowagie.text.pdf.PdfDictionary dict()
    {
        return (com.lowagie.text.pdf.PdfDictionary) obj;
    }

    public void put(PdfName key, PdfObject value)
    {
        dict().put(key.name(), unwrap(value));
    }

    public PdfObject get(PdfName key)
    {
        return wrap(dict().get(key.name()));
    }

    public PdfObject getDirectObject(PdfName key)
    {
        return wrap(dict().getDirectObject(key.name()));
    }

    public PdfDictionary getAsDict(PdfName key)
    {
        return (PdfDictionary) wrap(dict().getAsDict(key.name()));
    }

    public PdfArray getAsArray(PdfName key)
    {
        return (PdfArray) wrap(dict().getAsArray(key.name()));
    }

    public PdfStream getAsStream(PdfName key)
    {
        return (PdfStream) wrap(dict().getAsStream(key.name()));
    }

    public PdfString getAsString(PdfName key)
    {
        return (PdfString) wrap(dict().getAsString(key.name()));
    }

    public PdfNumber getAsNumber(PdfName key)
    {
        return (PdfNumber) wrap(dict().getAsNumber(key.name()));
    }

    public PdfName getAsName(PdfName key)
    {
        return (PdfName) wrap(dict().getAsName(key.name()));
    }

    public PdfIndirectReference getAsIndirectObject(PdfName key)
    {
        return (PdfIndirectReference) wrap(dict().getAsIndirectObject(key.name()));
    }

    /**
     * The set is a fresh copy holding new wrappers, so removing keys from it leaves the dictionary
     * unchanged, unlike iText 5, whose getKeys returns the dictionary's live key set.
     */
    public Set<PdfName> getKeys()
    {
        Set<PdfName> keys = new LinkedHashSet<PdfName>();
        for (com.lowagie.text.pdf.PdfName key : dict().getKeys())
            keys.add(new PdfName(key));
        return keys;
    }
}
