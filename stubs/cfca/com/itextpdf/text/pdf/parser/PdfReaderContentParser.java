/*
 * Stand-in for PdfReaderContentParser of the PDF library (a private fork of iText 5 that can't be
 * had): walks a page's content stream, and the form XObjects it draws, keeping the graphics and
 * text state, and reports each string shown to a RenderListener. OpenPDF supplies the tokens and
 * the fonts (CMapAwareDocumentFont: decoding and glyph widths), except that a string in a font
 * whose /Encoding is a predefined Unicode CMap (UniGB-UCS2-H and the like) is read as UCS-2.
 */
package cfca.com.itextpdf.text.pdf.parser;

import cfca.com.itextpdf.text.pdf.DocumentFont;
import cfca.com.itextpdf.text.pdf.PdfReader;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.CMapAwareDocumentFont;
import com.lowagie.text.pdf.PRIndirectReference;
import com.lowagie.text.pdf.PRStream;
import com.lowagie.text.pdf.PRTokeniser;
import com.lowagie.text.pdf.PdfArray;
import com.lowagie.text.pdf.PdfContentParser;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfNumber;
import com.lowagie.text.pdf.PdfObject;
import com.lowagie.text.pdf.PdfString;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PdfReaderContentParser
{
    private final PdfReader reader;

    public PdfReaderContentParser(PdfReader reader)
    {
        this.reader = reader;
    }

    public <E extends RenderListener> E processContent(int pageNumber, E listener) throws IOException
    {
        com.lowagie.text.pdf.PdfReader r = reader.getOpenPdfReader();
        new Walk(listener).run(r.getPageContent(pageNumber), r.getPageN(pageNumber).getAsDict(PdfName.RESOURCES));
        return listener;
    }

    /** The part of the graphics state that places text; q copies it, Q drops the copy. */
    private static final class State
    {
        Matrix ctm = new Matrix(0, 0); // no translation: the identity
        float charSpacing, wordSpacing, leading, rise, fontSize;
        float horizontalScaling = 1;
        DocumentFont font;
        boolean ucs2; // the font's two-byte codes are the characters' UCS-2 values

        State copy()
        {
            State s = new State();
            s.ctm = ctm;
            s.charSpacing = charSpacing;
            s.wordSpacing = wordSpacing;
            s.leading = leading;
            s.rise = rise;
            s.fontSize = fontSize;
            s.horizontalScaling = horizontalScaling;
            s.font = font;
            s.ucs2 = ucs2;
            return s;
        }
    }

    private static final class Walk
    {
        private final RenderListener listener;
        private final Deque<State> states = new ArrayDeque<>();
        private final Map<PdfObject, DocumentFont> fonts = new HashMap<>();
        private Matrix textMatrix;
        private Matrix lineMatrix;

        Walk(RenderListener listener)
        {
            this.listener = listener;
            states.push(new State());
        }

        void run(byte[] content, PdfDictionary resources) throws IOException
        {
            PdfContentParser parser = new PdfContentParser(new PRTokeniser(content));
            List<PdfObject> operands = new ArrayList<>();
            while (!parser.parse(operands).isEmpty())
                invoke(operands.get(operands.size() - 1).toString(), operands, resources);
        }

        private void invoke(String operator, List<PdfObject> operands, PdfDictionary resources) throws IOException
        {
            State gs = states.peek();
            switch (operator)
            {
                case "q": states.push(gs.copy()); break;
                case "Q": states.pop(); break;
                case "cm": gs.ctm = matrix(operands).multiply(gs.ctm); break;
                case "BT":
                    textMatrix = lineMatrix = new Matrix(0, 0);
                    listener.beginTextBlock();
                    break;
                case "ET": listener.endTextBlock(); break;
                case "Tc": gs.charSpacing = number(operands, 0); break;
                case "Tw": gs.wordSpacing = number(operands, 0); break;
                case "Tz": gs.horizontalScaling = number(operands, 0) / 100; break;
                case "TL": gs.leading = number(operands, 0); break;
                case "Ts": gs.rise = number(operands, 0); break;
                case "Tf": setFont(gs, resources.getAsDict(PdfName.FONT).get((PdfName) operands.get(0)), number(operands, 1)); break;
                case "Td": moveLine(number(operands, 0), number(operands, 1)); break;
                case "TD":
                    gs.leading = -number(operands, 1);
                    moveLine(number(operands, 0), number(operands, 1));
                    break;
                case "Tm": textMatrix = lineMatrix = matrix(operands); break;
                case "T*": moveLine(0, -gs.leading); break;
                case "Tj": show(gs, (PdfString) operands.get(0)); break;
                case "'":
                    moveLine(0, -gs.leading);
                    show(gs, (PdfString) operands.get(0));
                    break;
                case "\"":
                    gs.wordSpacing = number(operands, 0);
                    gs.charSpacing = number(operands, 1);
                    moveLine(0, -gs.leading);
                    show(gs, (PdfString) operands.get(2));
                    break;
                case "TJ":
                    for (PdfObject o : ((PdfArray) operands.get(0)).getElements())
                    {
                        if (o instanceof PdfString)
                            show(gs, (PdfString) o);
                        else
                            textMatrix = new Matrix(-((PdfNumber) o).floatValue() / 1000 * gs.fontSize * gs.horizontalScaling, 0).multiply(textMatrix);
                    }
                    break;
                // Only form XObjects are walked, and each runs with its own matrix, state and
                // resources. An image XObject is passed over, so renderImage is never called.
                // iText 5 instead reports each image drawn, inline images included, to the
                // listener's renderImage.
                case "Do": drawForm(gs, resources, (PdfName) operands.get(0)); break;
                default: break;
            }
        }

        private void setFont(State gs, PdfObject ref, float size)
        {
            gs.font = fonts.computeIfAbsent(ref, k -> new DocumentFont(new CMapAwareDocumentFont((PRIndirectReference) k)));
            PdfName encoding = ((PdfDictionary) com.lowagie.text.pdf.PdfReader.getPdfObject(ref)).getAsName(PdfName.ENCODING);
            gs.ucs2 = encoding != null && encoding.toString().matches("/Uni(GB|CNS|JIS|KS)-UCS2-[HV]");
            gs.fontSize = size;
        }

        private void moveLine(float tx, float ty)
        {
            textMatrix = lineMatrix = new Matrix(tx, ty).multiply(lineMatrix);
        }

        /** Reports the string, then moves the text matrix past it. */
        private void show(State gs, PdfString string)
        {
            byte[] bytes = string.getOriginalBytes();
            BaseFont font = gs.font.getOpenPdfFont();
            String text = gs.ucs2 ? new String(bytes, StandardCharsets.UTF_16BE)
                    : ((CMapAwareDocumentFont) font).decode(bytes, 0, bytes.length);
            float width = 0;
            for (int i = 0; i < text.length(); i++)
                width += advance(gs, text.charAt(i));
            listener.renderText(new TextRenderInfo(text, gs.font, textMatrix.multiply(gs.ctm), gs.rise, width,
                    advance(gs, ' '), font.getFontDescriptor(BaseFont.ASCENT, gs.fontSize),
                    font.getFontDescriptor(BaseFont.DESCENT, gs.fontSize)));
            textMatrix = new Matrix(width, 0).multiply(textMatrix);
        }

        private static float advance(State gs, char c)
        {
            float w = gs.font.getWidthPoint(c, gs.fontSize) + gs.charSpacing + (c == ' ' ? gs.wordSpacing : 0);
            return w * gs.horizontalScaling;
        }

        private void drawForm(State gs, PdfDictionary resources, PdfName name) throws IOException
        {
            PdfDictionary xObjects = resources.getAsDict(PdfName.XOBJECT);
            PdfObject o = xObjects == null ? null : xObjects.getDirectObject(name);
            if (!(o instanceof PRStream) || !PdfName.FORM.equals(((PRStream) o).getAsName(PdfName.SUBTYPE)))
                return;
            PRStream form = (PRStream) o;
            State inner = gs.copy();
            PdfArray m = form.getAsArray(PdfName.MATRIX);
            if (m != null)
                inner.ctm = matrix(m.getElements()).multiply(gs.ctm);
            PdfDictionary formResources = form.getAsDict(PdfName.RESOURCES);
            states.push(inner);
            run(com.lowagie.text.pdf.PdfReader.getStreamBytes(form), formResources == null ? resources : formResources);
            states.pop();
        }

        private static float number(List<PdfObject> operands, int i)
        {
            return ((PdfNumber) operands.get(i)).floatValue();
        }

        private static Matrix matrix(List<PdfObject> operands)
        {
            return new Matrix(number(operands, 0), number(operands, 1), number(operands, 2), number(operands, 3),
                    number(operands, 4), number(operands, 5));
        }
    }
}
