package cfca.seal.sadk;

import cfca.com.itextpdf.text.BadElementException;
import cfca.com.itextpdf.text.Font;
import cfca.com.itextpdf.text.Image;
import cfca.com.itextpdf.text.Rectangle;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

/**
 * The optional settings of a sealing job: reason, location, field name, appearance, opacity,
 * alignment against a keyword, buffers, timestamp settings and signature format. Unset values are
 * null, false or 0.
 */
public class PrePdfSealExtra
{
    private String reason;
    private String location;
    private String fieldName;
    private boolean completeMatch;
    private int alignmentSettings;
    private ImageAppearance imageAppearance;
    private Layer2Appearance layer2Appearance;
    private SignatureOpacity signatureOpacity;
    private BufferStrategy bufferStrategy;
    private TSASettings tsaSettings;
    private boolean docHashBase64Encoding;
    private int signatureVersion;
    private String javaScript;
    private boolean adbeSignatureConvention;

    /** Where the signing work is buffered; null keeps it in memory. */
    public static class BufferStrategy
    {
    }

    /** Buffers the signing work in tempFile; a temporal file is deleted when the seal is done. */
    public static class TempFileBufferStrategy extends BufferStrategy
    {
        File tempFile;
        boolean isTempFileTemporal;

        public TempFileBufferStrategy(File tempFile, boolean isTempFileTemporal)
        {
            this.tempFile = tempFile;
            this.isTempFileTemporal = isTempFileTemporal;
        }
    }

    /**
     * Seal images by index, from their encoded bytes: index 0 is the seal image, index i + 1 is
     * piece i of a cross-page seal.
     */
    public static class ImageAppearance
    {
        private final HashMap<Integer, byte[]> images = new HashMap<Integer, byte[]>();
        private float imageScale;

        public ImageAppearance()
        {
        }

        /** imageBytes is the seal image 0, shown at imageScale times its size at its dpi. */
        public ImageAppearance(byte[] imageBytes, float imageScale)
        {
            images.put(0, imageBytes);
            this.imageScale = imageScale;
        }

        /**
         * Styles 1 and 2 cut only two halves; a later piece with no bytes of its own shows the
         * same half as the piece two before it.
         */
        public void addImage(byte[] imageBytes, int index, int crossPageStyle)
        {
            if (imageBytes == null && (1 == crossPageStyle || 2 == crossPageStyle))
                imageBytes = images.get(index - 2);
            images.put(index, imageBytes);
        }

        /** The image at index, or null when there is none. */
        public Image getImage(int index) throws BadElementException
        {
            byte[] imageBytes = images.get(index);
            if (imageBytes == null)
                return null;
            try
            {
                return Image.getInstance(imageBytes);
            }
            catch (IOException e)
            {
                throw new BadElementException(e);
            }
        }

        public byte[] getImageAsBytes(int index)
        {
            return images.get(index);
        }

        public int getImageCount()
        {
            return images.size();
        }

        public float getImageScale()
        {
            return imageScale;
        }
    }

    /** A text appearance: its text, font and the rectangle whose width and height it takes. */
    public static class Layer2Appearance
    {
        private final String layer2Text;
        private final Font layer2Font;
        private final Rectangle visibleSignature;

        public Layer2Appearance(String layer2Text, Font layer2Font, Rectangle visibleSignature)
        {
            this.layer2Text = layer2Text;
            this.layer2Font = layer2Font;
            this.visibleSignature = visibleSignature;
        }

        public String getLayer2Text()
        {
            return layer2Text;
        }

        public Font getLayer2Font()
        {
            return layer2Font;
        }

        public Rectangle getVisibleSignature()
        {
            return visibleSignature;
        }
    }

    /** Whether the seal shows, its fill opacity, and its blend mode (1 = Multiply). */
    public static class SignatureOpacity
    {
        private final boolean visible;
        private final float fillOpacity;
        private final int gsBlendMode;

        public SignatureOpacity(boolean visible, float fillOpacity, int gsBlendMode)
        {
            this.visible = visible;
            this.fillOpacity = fillOpacity;
            this.gsBlendMode = gsBlendMode;
        }

        public boolean getVisible()
        {
            return visible;
        }

        public float getFillOpacity()
        {
            return fillOpacity;
        }

        public int getGSBlendMode()
        {
            return gsBlendMode;
        }
    }

    /**
     * Timeouts in milliseconds for the TSA connection; with switchover on, a seal whose TSA fails
     * goes on without a timestamp.
     */
    public static class TSASettings
    {
        private final int connectTimeout;
        private final int readTimeout;
        boolean switchover;

        public TSASettings(int connectTimeout, int readTimeout, boolean switchover)
        {
            this.connectTimeout = connectTimeout;
            this.readTimeout = readTimeout;
            this.switchover = switchover;
        }

        public int getConnectTimeout()
        {
            return connectTimeout;
        }

        public int getReadTimeout()
        {
            return readTimeout;
        }
    }

    public String getReason()
    {
        return reason;
    }

    public void setReason(String reason)
    {
        this.reason = reason;
    }

    public String getLocation()
    {
        return location;
    }

    public void setLocation(String location)
    {
        this.location = location;
    }

    public String getFieldName()
    {
        return fieldName;
    }

    public void setFieldName(String fieldName)
    {
        this.fieldName = fieldName;
    }

    public boolean getCompleteMatch()
    {
        return completeMatch;
    }

    public void setCompleteMatch(boolean completeMatch)
    {
        this.completeMatch = completeMatch;
    }

    /** The keyword/OffsetKeywordStyle bits that place an appearance against a keyword. */
    public int getAlignmentSettings()
    {
        return alignmentSettings;
    }

    public void setAlignmentSettings(int alignmentSettings)
    {
        this.alignmentSettings = alignmentSettings;
    }

    public ImageAppearance getImageAppearance()
    {
        return imageAppearance;
    }

    public void setImageAppearance(ImageAppearance imageAppearance)
    {
        this.imageAppearance = imageAppearance;
    }

    public Layer2Appearance getLayer2Appearance()
    {
        return layer2Appearance;
    }

    public void setLayer2Appearance(Layer2Appearance layer2Appearance)
    {
        this.layer2Appearance = layer2Appearance;
    }

    public SignatureOpacity getSignatureOpacity()
    {
        return signatureOpacity;
    }

    public void setSignatureOpacity(SignatureOpacity signatureOpacity)
    {
        this.signatureOpacity = signatureOpacity;
    }

    public BufferStrategy getBufferStrategy()
    {
        return bufferStrategy;
    }

    public void setBufferStrategy(BufferStrategy bufferStrategy)
    {
        this.bufferStrategy = bufferStrategy;
    }

    public TSASettings getTSASettings()
    {
        return tsaSettings;
    }

    public void setTSASettings(TSASettings tsaSettings)
    {
        this.tsaSettings = tsaSettings;
    }

    public boolean getDocHashBase64Encoding()
    {
        return docHashBase64Encoding;
    }

    public void setDocHashBase64Encoding(boolean docHashBase64Encoding)
    {
        this.docHashBase64Encoding = docHashBase64Encoding;
    }

    public int getSignatureVersion()
    {
        return signatureVersion;
    }

    public void setSignatureVersion(int signatureVersion)
    {
        this.signatureVersion = signatureVersion;
    }

    public String getJavaScript()
    {
        return javaScript;
    }

    public void setJavaScript(String javaScript)
    {
        this.javaScript = javaScript;
    }

    /** When on, a source that already has a /Perms entry is refused. */
    public boolean getAdbeSignatureConvention()
    {
        return adbeSignatureConvention;
    }

    public void setAdbeSignatureConvention(boolean adbeSignatureConvention)
    {
        this.adbeSignatureConvention = adbeSignatureConvention;
    }
}
