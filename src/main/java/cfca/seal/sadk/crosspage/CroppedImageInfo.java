package cfca.seal.sadk.crosspage;

import cfca.com.itextpdf.text.Rectangle;

/**
 * One piece of a cross-page seal: its PNG bytes (null when the style reuses an earlier piece) and
 * where it goes.
 */
public class CroppedImageInfo
{
    byte[] croppedImageBytes;
    Rectangle croppedImageCoordinate;
}
