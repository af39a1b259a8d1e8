/*
 * Stand-in for PdfSignatureAppearance of the PDF library (a private fork of iText 5 that can't be
 * had): hands on to OpenPDF's PdfSignatureAppearance, and keeps the fork's additions (graphics
 * state, JavaScript, signature version, SigFlags, signature algorithm).
 */
package cfca.com.itextpdf.text.pdf;

import cfca.com.itextpdf.text.DocumentException;
import cfca.com.itextpdf.text.Font;
import cfca.com.itextpdf.text.Image;
import cfca.com.itextpdf.text.Rectangle;

import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;

public class PdfSignatureAppearance
{
    public enum RenderingMode { DESCRIPTION, GRAPHIC }

    final PdfStamper stamper;
    final com.lowagie.text.pdf.PdfSignatureAppearance appearance;

    PdfSignatureAppearance(PdfStamper stamper, com.lowagie.text.pdf.PdfSignatureAppearance appearance)
    {
        this.stamper = stamper;
        this.appearance = appearance;
    }

    public void setVisibleSignature(Rectangle pageRect, int page, String fieldName) { throw new UnsupportedOperationException("not written yet: issue 3 (seal and verify)"); }
    public void setVisibleSignature(String fieldName) { throw new UnsupportedOperationException("not written yet: issue 3 (seal and verify)"); }
    public void setRenderingMode(RenderingMode renderingMode) { throw new UnsupportedOperationException("not written yet: issue 3 (seal and verify)"); }
    public void setSignatureGraphic(Image image) { throw new UnsupportedOperationException("not written yet: issue 3 (seal and verify)"); }
    public void setLayer2Text(String text) { throw new UnsupportedOperationException("not written yet: issue 3 (seal and verify)"); }
    public void setLayer2Font(Font font) { throw new UnsupportedOperationException("not written yet: issue 3 (seal and verify)"); }
    public void setAcro6Layers(boolean acro6Layers) { throw new UnsupportedOperationException("not written yet: issue 3 (seal and verify)"); }
    public void setReason(String reason) { throw new UnsupportedOperationException("not written yet: issue 3 (seal and verify)"); }
    public void setLocation(String location) { throw new UnsupportedOperationException("not written yet: issue 3 (seal and verify)"); }
    public void setCertificationLevel(int certificationLevel) { throw new UnsupportedOperationException("not written yet: issue 3 (seal and verify)"); }
    public void setGState(PdfGState gState) { throw new UnsupportedOperationException("not written yet: issue 3 (seal and verify)"); }
    public void setJavaScript(String javaScript) { throw new UnsupportedOperationException("not written yet: issue 3 (seal and verify)"); }
    public void setSignatureVersion(int signatureVersion) { throw new UnsupportedOperationException("not written yet: issue 3 (seal and verify)"); }
    public void setSigFlags(int sigFlags) { throw new UnsupportedOperationException("not written yet: issue 3 (seal and verify)"); }
    public void setSignatureAlgorithm(String signatureAlgorithm) { throw new UnsupportedOperationException("not written yet: issue 3 (seal and verify)"); }
    public String getSignatureCreator() { throw new UnsupportedOperationException("not written yet: issue 3 (seal and verify)"); }
    public Calendar getSignDate() { throw new UnsupportedOperationException("not written yet: issue 3 (seal and verify)"); }
    public void setCryptoDictionary(PdfDictionary cryptoDictionary) { throw new UnsupportedOperationException("not written yet: issue 3 (seal and verify)"); }
    public void preClose(HashMap<PdfName, Integer> exclusionSizes) throws IOException, DocumentException { throw new UnsupportedOperationException("not written yet: issue 3 (seal and verify)"); }
    public void close(PdfDictionary update) throws IOException, DocumentException { throw new UnsupportedOperationException("not written yet: issue 3 (seal and verify)"); }
}
