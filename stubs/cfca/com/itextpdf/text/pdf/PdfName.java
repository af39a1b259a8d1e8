/*
 * Stand-in for PdfName of the PDF library (a private fork of iText 5 that can't be had): hands on
 * to OpenPDF's PdfName. The constants are OpenPDF's, but for ETSI_CADES_DETACHED, which OpenPDF
 * lacks, and the three names the fork added for its own signature formats.
 */
package cfca.com.itextpdf.text.pdf;

/**
 * Wraps an OpenPDF PdfName. Equality and hash come from the wrapped name, so a name built from a
 * string equals a constant with the same text, as in iText 5. Only the constants listed here
 * exist, far fewer than iText 5's PdfName declares, so code that uses any other constant will not
 * compile against this stub.
 */
public class PdfName extends PdfObject
{
    public static final PdfName ADBE_PKCS7_DETACHED = new PdfName(com.lowagie.text.pdf.PdfName.ADBE_PKCS7_DETACHED);
    public static final PdfName ADOBE_PPKLITE = new PdfName(com.lowagie.text.pdf.PdfName.ADOBE_PPKLITE);
    public static final PdfName ALTERNATE = new PdfName(com.lowagie.text.pdf.PdfName.ALTERNATE);
    public static final PdfName ANNOT = new PdfName(com.lowagie.text.pdf.PdfName.ANNOT);
    public static final PdfName ANNOTS = new PdfName(com.lowagie.text.pdf.PdfName.ANNOTS);
    public static final PdfName BITSPERCOMPONENT = new PdfName(com.lowagie.text.pdf.PdfName.BITSPERCOMPONENT);
    public static final PdfName BM = new PdfName(com.lowagie.text.pdf.PdfName.BM);
    public static final PdfName BTN = new PdfName(com.lowagie.text.pdf.PdfName.BTN);
    public static final PdfName CALRGB = new PdfName(com.lowagie.text.pdf.PdfName.CALRGB);
    public static final PdfName CH = new PdfName(com.lowagie.text.pdf.PdfName.CH);
    public static final PdfName COLORS = new PdfName(com.lowagie.text.pdf.PdfName.COLORS);
    public static final PdfName COLORSPACE = new PdfName(com.lowagie.text.pdf.PdfName.COLORSPACE);
    public static final PdfName COLUMNS = new PdfName(com.lowagie.text.pdf.PdfName.COLUMNS);
    public static final PdfName CONTENTS = new PdfName(com.lowagie.text.pdf.PdfName.CONTENTS);
    public static final PdfName DECODEPARMS = new PdfName(com.lowagie.text.pdf.PdfName.DECODEPARMS);
    public static final PdfName DEVICEGRAY = new PdfName(com.lowagie.text.pdf.PdfName.DEVICEGRAY);
    public static final PdfName DEVICERGB = new PdfName(com.lowagie.text.pdf.PdfName.DEVICERGB);
    public static final PdfName DOCMDP = new PdfName(com.lowagie.text.pdf.PdfName.DOCMDP);
    public static final PdfName EF = new PdfName(com.lowagie.text.pdf.PdfName.EF);
    public static final PdfName EMBEDDEDFILES = new PdfName(com.lowagie.text.pdf.PdfName.EMBEDDEDFILES);
    public static final PdfName EXTGSTATE = new PdfName(com.lowagie.text.pdf.PdfName.EXTGSTATE);
    public static final PdfName F = new PdfName(com.lowagie.text.pdf.PdfName.F);
    public static final PdfName FIELDS = new PdfName(com.lowagie.text.pdf.PdfName.FIELDS);
    public static final PdfName FILEATTACHMENT = new PdfName(com.lowagie.text.pdf.PdfName.FILEATTACHMENT);
    public static final PdfName FORM = new PdfName(com.lowagie.text.pdf.PdfName.FORM);
    public static final PdfName FS = new PdfName(com.lowagie.text.pdf.PdfName.FS);
    public static final PdfName FT = new PdfName(com.lowagie.text.pdf.PdfName.FT);
    public static final PdfName HEIGHT = new PdfName(com.lowagie.text.pdf.PdfName.HEIGHT);
    public static final PdfName ICCBASED = new PdfName(com.lowagie.text.pdf.PdfName.ICCBASED);
    public static final PdfName IMAGE = new PdfName(com.lowagie.text.pdf.PdfName.IMAGE);
    public static final PdfName N2 = new PdfName(com.lowagie.text.pdf.PdfName.N2);
    public static final PdfName NAMES = new PdfName(com.lowagie.text.pdf.PdfName.NAMES);
    public static final PdfName P = new PdfName(com.lowagie.text.pdf.PdfName.P);
    public static final PdfName PERMS = new PdfName(com.lowagie.text.pdf.PdfName.PERMS);
    public static final PdfName RECT = new PdfName(com.lowagie.text.pdf.PdfName.RECT);
    public static final PdfName REFERENCE = new PdfName(com.lowagie.text.pdf.PdfName.REFERENCE);
    public static final PdfName RESOURCES = new PdfName(com.lowagie.text.pdf.PdfName.RESOURCES);
    public static final PdfName SIG = new PdfName(com.lowagie.text.pdf.PdfName.SIG);
    public static final PdfName SUBTYPE = new PdfName(com.lowagie.text.pdf.PdfName.SUBTYPE);
    public static final PdfName T = new PdfName(com.lowagie.text.pdf.PdfName.T);
    public static final PdfName TRANSFORMPARAMS = new PdfName(com.lowagie.text.pdf.PdfName.TRANSFORMPARAMS);
    public static final PdfName TX = new PdfName(com.lowagie.text.pdf.PdfName.TX);
    public static final PdfName TYPE = new PdfName(com.lowagie.text.pdf.PdfName.TYPE);
    public static final PdfName UF = new PdfName(com.lowagie.text.pdf.PdfName.UF);
    public static final PdfName V = new PdfName(com.lowagie.text.pdf.PdfName.V);
    public static final PdfName WIDGET = new PdfName(com.lowagie.text.pdf.PdfName.WIDGET);
    public static final PdfName WIDTH = new PdfName(com.lowagie.text.pdf.PdfName.WIDTH);
    public static final PdfName XOBJECT = new PdfName(com.lowagie.text.pdf.PdfName.XOBJECT);
    public static final PdfName ETSI_CADES_DETACHED = new PdfName("ETSI.CAdES.detached");
    /** /Filter of the fork's own signatures: the RSA base64 and the SM2 formats. */
    public static final PdfName CFCA_TrustSignPDF = new PdfName("TrustSignPDF");
    /** /SubFilter of an RSA PKCS#7 signature over the base64 text of the document's SHA-1 hash. */
    public static final PdfName RSA_BASE64_SHA1 = new PdfName("RSA.Base64.SHA1");
    /** /SubFilter of a detached SM2 PKCS#7 signature with SM3. */
    public static final PdfName CFCA_SM2_PKCS7_DETACHED = new PdfName("SM2.PKCS7.detached");

    public PdfName(String name)
    {
        this(new com.lowagie.text.pdf.PdfName(name));
    }

    PdfName(com.lowagie.text.pdf.PdfName name)
    {
        super(name);
    }

    com.lowagie.text.pdf.PdfName name()
    {
        return (com.lowagie.text.pdf.PdfName) obj;
    }
}
