/*
 * Stand-in for PdfSignatureAppearance of the PDF library (a private fork of iText 5 that can't be
 * had): hands on to OpenPDF's PdfSignatureAppearance, and keeps the fork's additions (graphics
 * state, JavaScript, signature version, SigFlags, signature algorithm).
 *
 * A visible seal shows the layers n0 and n2 only; layer n2 is drawn here (the seal image scaled
 * into the rectangle, or the layer-2 text), under the graphics state set with setGState. OpenPDF's
 * older layers n1, n3 and n4 (a question mark and "Signature Not Verified") would be painted over
 * the seal by most viewers, so setAcro6Layers does not bring them back.
 */
package cfca.com.itextpdf.text.pdf;

import cfca.com.itextpdf.text.DocumentException;
import cfca.com.itextpdf.text.Font;
import cfca.com.itextpdf.text.Image;
import cfca.com.itextpdf.text.Rectangle;

import com.lowagie.text.Element;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.ColumnText;
import com.lowagie.text.pdf.PdfTemplate;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

public class PdfSignatureAppearance
{
    public enum RenderingMode { DESCRIPTION, GRAPHIC }

    private static final float MARGIN = 2;

    final PdfStamper stamper;
    final com.lowagie.text.pdf.PdfSignatureAppearance appearance;
    private RenderingMode renderingMode = RenderingMode.DESCRIPTION;
    private PdfGState gState;
    private String javaScript;
    private int signatureVersion;
    private int sigFlags;
    private String signatureAlgorithm;

    PdfSignatureAppearance(PdfStamper stamper, com.lowagie.text.pdf.PdfSignatureAppearance appearance)
    {
        this.stamper = stamper;
        this.appearance = appearance;
        appearance.setAcro6Layers(true);
    }

    /** A zero rectangle makes the seal invisible. */
    public void setVisibleSignature(Rectangle pageRect, int page, String fieldName)
    {
        appearance.setVisibleSignature(pageRect, page, fieldName);
    }

    /** Fills the existing blank signature field fieldName, in its own rectangle. */
    public void setVisibleSignature(String fieldName)
    {
        appearance.setVisibleSignature(fieldName);
    }

    public void setRenderingMode(RenderingMode renderingMode)
    {
        this.renderingMode = renderingMode;
    }

    public void setSignatureGraphic(Image image)
    {
        appearance.setSignatureGraphic(image.getOpenPdfImage());
    }

    public void setLayer2Text(String text)
    {
        appearance.setLayer2Text(text);
    }

    public void setLayer2Font(Font font)
    {
        appearance.setLayer2Font(font);
    }

    /** Kept for the callers; see the class comment. */
    public void setAcro6Layers(boolean acro6Layers)
    {
    }

    public void setReason(String reason)
    {
        appearance.setReason(reason);
    }

    public void setLocation(String location)
    {
        appearance.setLocation(location);
    }

    /**
     * 0 not certified, 1 no changes allowed, 2 form filling, 3 form filling and annotations.
     * OpenPDF numbers "not certified" -1 and the others alike.
     */
    public void setCertificationLevel(int certificationLevel)
    {
        appearance.setCertificationLevel(certificationLevel == 0 ? com.lowagie.text.pdf.PdfSignatureAppearance.NOT_CERTIFIED : certificationLevel);
    }

    /** The ExtGState the seal's layer n2 is drawn with, such as an opacity or Multiply blending. */
    public void setGState(PdfGState gState)
    {
        this.gState = gState;
    }

    /** JavaScript added to the signed document's document-level scripts. */
    public void setJavaScript(String javaScript)
    {
        this.javaScript = javaScript;
    }

    /** Written into the signature dictionary as /Prop_Build /Filter /V. */
    public void setSignatureVersion(int signatureVersion)
    {
        this.signatureVersion = signatureVersion;
    }

    /** The AcroForm /SigFlags of the result, instead of OpenPDF's 3 (SignaturesExist and AppendOnly). */
    public void setSigFlags(int sigFlags)
    {
        this.sigFlags = sigFlags;
    }

    /** "RSA" or "SM2": MakeSignature.signDetached chooses /Filter and /SubFilter by it. */
    public void setSignatureAlgorithm(String signatureAlgorithm)
    {
        this.signatureAlgorithm = signatureAlgorithm;
    }

    public String getSignatureAlgorithm()
    {
        return signatureAlgorithm;
    }

    /** No creator is set on this appearance, so null: the signature dictionary names none. */
    public String getSignatureCreator()
    {
        return null;
    }

    /** The signing time, fixed at the first call. */
    public Calendar getSignDate()
    {
        if (appearance.getSignDate() == null)
            appearance.setSignDate(new GregorianCalendar());
        return appearance.getSignDate();
    }

    public String getFieldName()
    {
        return appearance.getFieldName();
    }

    public void setCryptoDictionary(PdfDictionary cryptoDictionary)
    {
        appearance.setCryptoDictionary(cryptoDictionary.dict());
    }

    /** An empty map reserves no gap: the field is written with no signature value. */
    public void preClose(HashMap<PdfName, Integer> exclusionSizes) throws IOException, DocumentException
    {
        Map<com.lowagie.text.pdf.PdfName, Integer> sizes = new HashMap<com.lowagie.text.pdf.PdfName, Integer>();
        for (Map.Entry<PdfName, Integer> entry : exclusionSizes.entrySet())
            sizes.put(entry.getKey().name(), entry.getValue());
        if (javaScript != null)
            stamper.stamper.addJavaScript(javaScript);
        appearance.setSignatureEvent(this::completeSignatureDictionary);
        try
        {
            if (!appearance.isInvisible())
                drawLayer2();
            appearance.preClose(sizes);
        }
        catch (com.lowagie.text.DocumentException e)
        {
            throw new DocumentException(e);
        }
    }

    public InputStream getRangeStream()
    {
        return appearance.getRangeStream();
    }

    public void close(PdfDictionary update) throws IOException, DocumentException
    {
        try
        {
            appearance.close(update.dict());
        }
        catch (com.lowagie.text.DocumentException e)
        {
            throw new DocumentException(e);
        }
    }

    /** Called by OpenPDF's preClose after it set SigFlags 3 and before it writes the document. */
    private void completeSignatureDictionary(com.lowagie.text.pdf.PdfDictionary signature)
    {
        if (signatureVersion != 0)
        {
            com.lowagie.text.pdf.PdfDictionary filter = new com.lowagie.text.pdf.PdfDictionary();
            filter.put(com.lowagie.text.pdf.PdfName.V, new com.lowagie.text.pdf.PdfNumber(signatureVersion));
            com.lowagie.text.pdf.PdfDictionary build = signature.getAsDict(com.lowagie.text.pdf.PdfName.PROP_BUILD);
            if (build == null)
                signature.put(com.lowagie.text.pdf.PdfName.PROP_BUILD, build = new com.lowagie.text.pdf.PdfDictionary());
            build.put(com.lowagie.text.pdf.PdfName.FILTER, filter);
        }
        if (sigFlags != 0)
        {
            try
            {
                // OpenPDF only adds bits to its protected sigFlags.
                Field field = stamper.stamper.getWriter().getClass().getDeclaredField("sigFlags");
                field.setAccessible(true);
                field.setInt(stamper.stamper.getWriter(), sigFlags);
            }
            catch (ReflectiveOperationException e)
            {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Layer n2: the seal image fitted and centred in the rectangle, or the text; else it stays empty. */
    private void drawLayer2() throws com.lowagie.text.DocumentException
    {
        PdfTemplate layer = appearance.getLayer(2);
        Rectangle rect = new Rectangle(appearance.getRect());
        if (gState != null)
            layer.setGState((com.lowagie.text.pdf.PdfGState) gState.obj);
        com.lowagie.text.Image graphic = appearance.getSignatureGraphic();
        if (renderingMode == RenderingMode.GRAPHIC && graphic != null)
        {
            com.lowagie.text.Image image = com.lowagie.text.Image.getInstance(graphic);
            image.scaleToFit(rect.getWidth() - 2 * MARGIN, rect.getHeight() - 2 * MARGIN);
            float width = image.getScaledWidth();
            float height = image.getScaledHeight();
            layer.addImage(image, width, 0, 0, height, (rect.getWidth() - width) / 2, (rect.getHeight() - height) / 2);
            return;
        }
        String text = appearance.getLayer2Text();
        if (text == null)
            return;
        com.lowagie.text.Font font = appearance.getLayer2Font() == null ? new com.lowagie.text.Font() : new com.lowagie.text.Font(appearance.getLayer2Font());
        Rectangle box = new Rectangle(MARGIN, MARGIN, rect.getWidth() - MARGIN, rect.getHeight() - MARGIN);
        float size = font.getSize();
        if (size <= 0)
            size = com.lowagie.text.pdf.PdfSignatureAppearance.fitText(font, text, new Rectangle(box.getWidth(), box.getHeight()), 12, com.lowagie.text.pdf.PdfWriter.RUN_DIRECTION_NO_BIDI);
        ColumnText column = new ColumnText(layer);
        column.setSimpleColumn(new Phrase(text, font), box.getLeft(), box.getBottom(), box.getRight(), box.getTop(), size, Element.ALIGN_LEFT);
        column.go();
    }
}
