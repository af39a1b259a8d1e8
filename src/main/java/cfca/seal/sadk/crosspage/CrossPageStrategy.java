package cfca.seal.sadk.crosspage;

import cfca.com.itextpdf.text.DocumentException;
import cfca.com.itextpdf.text.Rectangle;
import cfca.com.itextpdf.text.pdf.ByteBuffer;
import cfca.com.itextpdf.text.pdf.PdfReader;
import cfca.seal.sadk.LocationInfo;
import cfca.seal.sadk.PrePdfReader;
import cfca.seal.sadk.PrePdfSeal;
import cfca.seal.sadk.PrePdfSealExtra;
import cfca.seal.sadk.SignatureLandscape;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.CropImageFilter;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageFilter;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

public class CrossPageStrategy
{
  /**
   * Running offset into the source image for stripe styles 3 to 6. Each prepareImages call resets
   * it to 0 and every cut adds one piece size, so it is per-call state kept on the instance.
   */
  private float accumulated;
  
  /**
   * Crops the seal image of the extra seal appearance into the pieces of a cross page seal and locates each piece.
 * @param prePdfSealExtra Prepared Seal Extra object.
 * @param prePdfReader Prepared PdfReader object.
 * @param crossPageStyle cross page seal style.
 * @param fromPage A positive number or -1. It should not be larger than the PDF page number. It represents the start page number to sign.
 * @param toPage A positive number or -1. It should not be larger than the PDF page number. It represents the end page number to sign.
 * @param startX X coordinate of the first seal image in the cross page seal in the page coordinate,
 * if you set -1, then it will display in the center horizontally; valid in up-down-half or up-down-stripe cross page style.
 * @param startY Y coordinate of the first seal image in the cross page seal in the page coordinate,
 * if you set -1, then it will display in the center vertically; valid in left-right-half or left-right-stripe cross page style.
 * @return a Structure which represents the location of the seal images in the PDF.
 * @throws IOException If an IO related error occurs.
 * @throws DocumentException If parameters are incorrect.
 */
  public LocationInfo prepareImages(PrePdfSealExtra prePdfSealExtra, PrePdfReader prePdfReader, int crossPageStyle, 
        int fromPage, int toPage, float startX, float startY) throws IOException, DocumentException
  {
    PrePdfSealExtra.ImageAppearance imageAppearance = prePdfSealExtra.getImageAppearance();
    
    PdfReader pdfReader = prePdfReader.getPdfReader();
    int numOfPages = pdfReader.getNumberOfPages();
    // -1 stands for the first or last page; any other value below 1 is rejected.
    if (fromPage <= 0 || toPage <= 0)
    {
      if (fromPage == -1 && toPage == -1)
      {
        fromPage = 1;
        toPage = numOfPages;
      }
      else if (fromPage == -1 && toPage > 0)
      {
        fromPage = 1;
      }
      else if (fromPage > 0 && toPage == -1)
      {
        toPage = numOfPages;
      }
      else
      {
        throw new DocumentException("params fromPage and toPage must be positive or -1!");
      }
    }
    // A reversed range is swapped, so 5 and 2 sign pages 2 to 5.
    if (fromPage > toPage)
    {
      int temp = fromPage;
      fromPage = toPage;
      toPage = temp;
    }
    
    //crossPageSealNum: the total number of signatures in cross page seal,
    //which is also the number of cropped images.
    //styles 5 and 6 put one piece on every page, the other styles two pieces on every page boundary
    int crossPageSealNum = 0;
	if (5 != crossPageStyle && 6 != crossPageStyle) {
      // Styles 1 to 4 put two pieces on each boundary: pages 3 to 5 give 4 pieces here, and 3
      // pieces for styles 5 and 6.
      crossPageSealNum = (toPage - fromPage)*2;
    } else {
        crossPageSealNum = toPage - fromPage + 1;
    } 
    // Only reachable for styles 1 to 4 when fromPage equals toPage. Styles 5 and 6 on a single
    // page give one piece, and an unknown style is rejected later in prepareCroppedImage.
    if (crossPageSealNum == 0) {
      throw new DocumentException("Do not sign cross page seal on the same page!");
    }
    
    //build LocationInfo
    LocationInfo locInfo = new LocationInfo();
    Rectangle pageRectDocument = pdfReader.getCropBox(fromPage);
    int rotation = pdfReader.getPageRotation(fromPage);
    // Only 90 and 270 are copied onto the box, which is what locatingCroppedImage checks to swap
    // width and height.
    if (90 == rotation) {
      pageRectDocument.setRotation(90);
    } else if (270 == rotation) {
      pageRectDocument.setRotation(270);
    }
    //begin to truncate seal pictures
    if (0 == imageAppearance.getImageCount()) {
      throw new DocumentException("cross page seal requires an image!");
    }
    
    // Only the first image is cut; the pieces are stored below with indices starting at 1.
    byte[] imageBytes = imageAppearance.getImageAsBytes(0);
    float imageWidth = imageAppearance.getImage(0).getWidth();
    float imageHeight = imageAppearance.getImage(0).getHeight();
    float imageScale = imageAppearance.getImageScale();
    //cropping the seal pictures and save the cropped results into imageAppearance
    int nextPage = 1;
    accumulated = 0;
    for(int i = 0; i < crossPageSealNum; i++) {
      
      //truncate the seal picture, return the result in a CroppedImageInfo object.
      CroppedImageInfo croppedImageInfo = prepareCroppedImage(imageBytes, imageWidth, imageHeight, imageScale, crossPageStyle, 
          crossPageSealNum, i, pageRectDocument, startX, startY);
      
      //save the picture to the image appearance
      imageAppearance.addImage(croppedImageInfo.croppedImageBytes, i + 1, crossPageStyle);
      //saving the coordinate info
      //update the currentPage
      int currentPage = 0;
      if (5 != crossPageStyle && 6 != crossPageStyle) {
        // Pieces come in pairs per page boundary. Index 0 goes on fromPage, 1 and 2 on fromPage+1,
        // 3 and 4 on fromPage+2, and so on.
        currentPage = (fromPage + (i + 1)/2);
      } else {
        currentPage = (fromPage + i);
      }
      SignatureLandscape signatureLandscape 
            = new SignatureLandscape(currentPage, croppedImageInfo.croppedImageCoordinate, 0, 0, null);
      locInfo.addSignature(signatureLandscape);
      //update the page rectangle when the next cropped seal picture goes to the next page
      if (5 != crossPageStyle && 6 != crossPageStyle) {
        // After an even index the next piece is the odd one on the following page, so the
        // rectangle moves on. After an odd index the next even piece stays on the same page.
        if ((i + 1) % 2 == 1) {
          nextPage = (currentPage + 1);
          pageRectDocument = pdfReader.getCropBox(nextPage);
          rotation = pdfReader.getPageRotation(nextPage);
          if (90 == rotation) {
            pageRectDocument.setRotation(90);
          } else if (270 == rotation) {
            pageRectDocument.setRotation(270);
          }
        }
      } else {
        nextPage = (currentPage + 1);
        // Stops after the last piece, before reading the box of a page past toPage.
        if (nextPage > toPage) {
          //no more seal picture
          break;
        }
        pageRectDocument = pdfReader.getCropBox(nextPage);
        rotation = pdfReader.getPageRotation(nextPage);
        if (90 == rotation) {
          pageRectDocument.setRotation(90);
        } else if (270 == rotation) {
          pageRectDocument.setRotation(270);
        }
      }
    }
    return locInfo;
  }

  
  /**
   * (only invoked by prepareImages) cropping the seal image
   * @param imageBytes The seal image.
   * @param imageWidth The width of the seal image.
   * @param imageHeight The height of the seal image.
   * @param topX X coordinate of the top-left point of the cropped seal image.
   * @param topY Y coordinate of the top-left point of the cropped seal image.
   * @param croppedWidth Width of the cropped image.
   * @param croppedHeight Height of the cropped image.
   * @return cropped seal image.
   * @throws IOException If an IO related error occurs.
   */
  private byte[] croppingImage(byte[] imageBytes, float imageWidth, float imageHeight, float topX, float topY, 
      float croppedWidth, float croppedHeight) throws IOException
  {
    ByteArrayInputStream bais = new ByteArrayInputStream(imageBytes);
    BufferedImage bufImage = ImageIO.read(bais);
    // Crop coordinates below refer to this grid, with the float sizes truncated to int.
    Image image = bufImage.getScaledInstance((int)imageWidth, (int)imageHeight, Image.SCALE_DEFAULT);
    ImageFilter cropImageFilter =
            new CropImageFilter((int)topX, (int)topY, (int)(croppedWidth + 1), (int)(croppedHeight + 1));
    Image img = Toolkit.getDefaultToolkit().createImage(
            new FilteredImageSource(image.getSource(), cropImageFilter));
    // ARGB keeps the seal's transparent background, and the PNG output keeps the alpha channel.
    BufferedImage tag = new BufferedImage((int)(croppedWidth + 1), (int)(croppedHeight + 1), BufferedImage.TYPE_INT_ARGB);
    Graphics g = tag.getGraphics();
    g.drawImage(img, 0, 0, null); 
    g.dispose();
    ByteBuffer baos = new ByteBuffer();
    ImageIO.write(tag, "png", baos);
    return baos.toByteArray();
  }
  
  /**
   * (only invoked by prepareImages) running the positioning strategy to locate the signature rect
   * @param pageRectDocument The coordinate information of the page.
   * @param crossPageStyle Cross page seal style.
   * @param crossPageSealIndex The index of seal.
   * @param croppedWidth Width of the cropped seal image.
   * @param croppedHeight Height of the cropped seal image.
   * @param imageScale The image scale factor.
   * @param startX The start X value.
   * @param startY The start Y value.
   * @return signature rect.
   * @throws DocumentException If any Document related errors occur.
   */
  private Rectangle locatingCroppedImage(Rectangle pageRectDocument, int crossPageStyle, int crossPageSealIndex, 
      float croppedWidth, float croppedHeight, float imageScale, float startX, float startY) throws DocumentException
  {
    float llx = 0;
    float lly = 0;
    float urx = 0;
    float ury = 0;
    // Converts pixels to page units: a 100-pixel piece at scale 0.5 takes 50.
    float scaledCroppedImageWidth = croppedWidth * imageScale;
    float scaledCroppedImageHeight = croppedHeight * imageScale;

    Rectangle pageRectViewer = null;
    int rotation = pageRectDocument.getRotation();
    if ((90 == rotation) || (270 == rotation)) {
      // At 90 or 270 the viewer sees the page turned, so top and right serve as width and height:
      // a 595 x 842 crop box reads as 842 x 595. The size is taken from top and right, measured
      // from the origin.
      pageRectViewer = new Rectangle(pageRectDocument.getTop(), pageRectDocument.getRight());
    } else {
      pageRectViewer = pageRectDocument;
    }
    if (1 == crossPageStyle || 
        3 == crossPageStyle) {
      // For styles 1 and 3, 0 and every negative value other than -1 are rejected.
      if (startX <= 0 && startX != -1) {
        throw new DocumentException("startX must be positive or -1 in "
            + "up-down-half or up-down-stripe style cross page seal!");
      }
      // -1 is matched with a tolerance because startX is a float.
      if (Math.abs(startX + 1) < 0.0001) {
        // Even indices sit at the bottom of the earlier page and odd ones at the top of the
        // following page, so each pair meets across the boundary.
        if (crossPageSealIndex % 2 == 0) {
          llx = (pageRectViewer.getWidth() - scaledCroppedImageWidth) / 2;
          lly = 0;
        } else if (crossPageSealIndex % 2 == 1) {
          llx = (pageRectViewer.getWidth() - scaledCroppedImageWidth) / 2;
          lly = pageRectViewer.getHeight() - scaledCroppedImageHeight;
        }
      } else {
        if (crossPageSealIndex % 2 == 0) {
          llx = startX;
          lly = 0;
        } else if (crossPageSealIndex % 2 == 1) {
          llx = startX;
          lly = pageRectViewer.getHeight() - scaledCroppedImageHeight;
        }
      }
    } else if (2 == crossPageStyle 
        || 4 == crossPageStyle) {
      // For styles 2 and 4, 0 and every negative value other than -1 are rejected.
      if (startY <= 0 && startY != -1) {
        throw new DocumentException("startY must be positive or -1"
            + " in left-right-half or left-right-stripe style cross page seal!");
      }
      if (Math.abs(startY + 1) < 0.0001) {
        if (crossPageSealIndex % 2 == 0) {
          // Even indices sit at the right edge of the earlier page and odd ones at the left edge
          // of the following page.
          llx = pageRectViewer.getWidth() - scaledCroppedImageWidth;
          lly = (pageRectViewer.getHeight() - scaledCroppedImageHeight) / 2;
        } else if (crossPageSealIndex % 2 == 1) {
          llx = 0;
          lly = (pageRectViewer.getHeight() - scaledCroppedImageHeight) / 2;
        }
      } else {
        if (crossPageSealIndex % 2 == 0) {
          llx = pageRectViewer.getWidth() - scaledCroppedImageWidth;
          lly = startY;
        } else if (crossPageSealIndex % 2 == 1) {
          llx = 0;
          lly = startY;
        }
      }
    } else if (5 == crossPageStyle) {
      // Style 5 puts every piece at the left edge, style 6 at the right. -1 centres it vertically.
      if (Math.abs(startY + 1) < 0.0001) {
        llx = 0;
        lly = (pageRectViewer.getHeight() - scaledCroppedImageHeight) / 2;
      } else {
        llx = 0;
        lly = startY;
      }
    } else if (6 == crossPageStyle) {
      if (Math.abs(startY + 1) < 0.0001) {
        llx = pageRectViewer.getWidth() - scaledCroppedImageWidth;
        lly = (pageRectViewer.getHeight() - scaledCroppedImageHeight) / 2;
      } else {
        llx = pageRectViewer.getWidth() - scaledCroppedImageWidth;
        lly = startY;
      }
    } else {
      throw new DocumentException("unsupported cross page style!");
    }
    // Only the lower-left corner is computed; urx and ury stay 0.
    return new Rectangle(llx, lly, urx, ury);
  }
  
  /**
   * (only invoked by prepareImages) cropping a piece of the seal image and computing its bounding rect for signature
   * @param imageBytes The seal image.
   * @param imageWidth The width of the seal image.
   * @param imageHeight The height of the seal image.
   * @param imageScale The scale factor of the seal image.
   * @param crossPageStyle Cross page seal style.
   * @param crossPageSealNum The number of seal.
   * @param crossPageSealIndex The index of seal.
   * @param pageRectDocument The coordinate info of the page.
   * @param startX The start X value.
   * @param startY The start Y value.
   * @return CroppedImageInfo the cropped seal image and its bounding rect.
   * @throws IOException If an IO related error occurs.
   * @throws DocumentException If any Document related errors occur.
   */
  private CroppedImageInfo prepareCroppedImage(byte[] imageBytes, float imageWidth, float imageHeight, float imageScale, 
      int crossPageStyle, int crossPageSealNum, int crossPageSealIndex, Rectangle pageRectDocument, float startX, float startY)
          throws IOException, DocumentException
  {
    CroppedImageInfo croppedImageInfo = new CroppedImageInfo();
    if (1 == crossPageStyle) {
      
      float croppedWidth = imageWidth;
      float croppedHeight = imageHeight / 2;

      // Only indices 0 and 1 are cut: the upper half goes to index 0 and the lower half to index
      // 1. Higher indices keep CroppedImageInfo's initial bytes but still get a position.
      if (crossPageSealIndex == 0 || crossPageSealIndex == 1) {
        //determine the position of the cropped seal image and cut it
        float topX = 0;
        float topY = croppedHeight * (crossPageSealIndex % 2);
        croppedImageInfo.croppedImageBytes = croppingImage(imageBytes, imageWidth, imageHeight, topX, topY, croppedWidth, croppedHeight);
      }
      //update bounding rect in viewer coordinate
      croppedImageInfo.croppedImageCoordinate 
          = locatingCroppedImage(pageRectDocument, crossPageStyle, crossPageSealIndex, croppedWidth, croppedHeight, imageScale, startX, startY);
      return croppedImageInfo;

    } else if (crossPageStyle == 3) {
      
      float croppedWidth = imageWidth;
      float croppedHeight = imageHeight/crossPageSealNum;
      float topX = 0;
      float topY = 0;
      // topY ends up as the index times the piece height. An image height of 300 over 4 pieces
      // gives 75; at index 2 accumulated reaches 225, so topY is 150. This depends on pieces being
      // cut in index order.
      this.accumulated += croppedHeight;

      if (0 < crossPageSealIndex) {
        topY = this.accumulated;
        topY -= croppedHeight;
      }
      croppedImageInfo.croppedImageBytes = croppingImage(imageBytes, imageWidth, imageHeight, topX, topY, croppedWidth, croppedHeight);
      croppedImageInfo.croppedImageCoordinate 
          = locatingCroppedImage(pageRectDocument, crossPageStyle, crossPageSealIndex, croppedWidth, croppedHeight, imageScale, startX, startY);
      return croppedImageInfo;

    } else if (crossPageStyle == 2) {
      
      float croppedWidth = imageWidth / 2;
      float croppedHeight = imageHeight;
      // The left half goes to index 0 and the right half to index 1, with the same index rule as
      // style 1.
      if (crossPageSealIndex == 0 || crossPageSealIndex == 1) {
        float topX = croppedWidth * (crossPageSealIndex % 2);
        float topY = 0;
        croppedImageInfo.croppedImageBytes = croppingImage(imageBytes, imageWidth, imageHeight, topX, topY, croppedWidth, croppedHeight);
      }
      croppedImageInfo.croppedImageCoordinate
          = locatingCroppedImage(pageRectDocument, crossPageStyle, crossPageSealIndex, croppedWidth, croppedHeight, imageScale, startX, startY);
      return croppedImageInfo;

    } else if ((crossPageStyle == 4)
            || (crossPageStyle == 5)
            || (crossPageStyle == 6)) {
      
      float croppedWidth = imageWidth / crossPageSealNum;
      float croppedHeight = imageHeight;
      float topX = 0;
      float topY = 0;
      // Same scheme along the width: a 200-wide image over 4 pieces gives 50 per piece, and index
      // 3 starts at topX 150.
      this.accumulated += croppedWidth;
      if (0 < crossPageSealIndex) {
        topX = this.accumulated;
        topX -= croppedWidth;
      }
      croppedImageInfo.croppedImageBytes = croppingImage(imageBytes, imageWidth, imageHeight, topX, topY, croppedWidth, croppedHeight);
      croppedImageInfo.croppedImageCoordinate 
          = locatingCroppedImage(pageRectDocument, crossPageStyle, crossPageSealIndex, croppedWidth, croppedHeight, imageScale, startX, startY);
      return croppedImageInfo;

    } else {
      
      throw new DocumentException("unsupported cross page style!");
    }
  }
  
  /**
   * Crops the seal image of the seal into the pieces of a cross page seal and locates each piece.
 * @param prePdfSeal Prepared Seal object.
 * @param prePdfReader a class holder of an already pre-processed PDF file.
 * @param crossPageStyle The style of cross page signature.
 * @param fromPage A positive number or -1. It should not be larger than the PDF page number. It represents the start page number to sign.
 * @param toPage A positive number or -1. It should not be larger than the PDF page number. It represents the end page number to sign.
 * @param startX X coordinate of the first seal image in the cross page seal in the page coordinate,
 * if you set -1, then it will display in the center horizontally; valid in up-down-half or up-down-stripe cross page style.
 * @param startY Y coordinate of the first seal image in the cross page seal in the page coordinate,
 * if you set -1, then it will display in the center vertically; valid in left-right-half or left-right-stripe cross page style.
 * @return a Structure which represents the location of the seal images in the PDF.
 * @throws IOException If an IO related error occurs.
 * @throws DocumentException If any Document related errors occur.
 */
  public LocationInfo prepareImages(PrePdfSeal prePdfSeal, PrePdfReader prePdfReader, 
      int crossPageStyle, int fromPage, int toPage, float startX, float startY)
      throws IOException, DocumentException
  {
    // Same steps as the PrePdfSealExtra overload, reading the seal image from prePdfSeal and
    // storing the pieces back on it.
    PdfReader pdfReader = prePdfReader.getPdfReader();
    int numOfPages = pdfReader.getNumberOfPages();
    if (fromPage <= 0 || toPage <= 0)
    {
      if (fromPage == -1 && toPage == -1)
      {
        fromPage = 1;
        toPage = numOfPages;
      }
      else if (fromPage == -1 && toPage > 0)
      {
        fromPage = 1;
      }
      else if (fromPage > 0 && toPage == -1)
      {
        toPage = numOfPages;
      }
      else
      {
        throw new DocumentException("params fromPage and toPage must be positive or -1!");
      }
    }
    if (fromPage > toPage)
    {
      int temp = fromPage;
      fromPage = toPage;
      toPage = temp;
    }
    
    //crossPageSealNum: the total number of signatures in cross page seal,
    //which is also the number of cropped images.
    //styles 5 and 6 put one piece on every page, the other styles two pieces on every page boundary
    int crossPageSealNum = 0;
    if (5 != crossPageStyle && 6 != crossPageStyle) {
      crossPageSealNum = (toPage - fromPage)*2;
    } else {
      crossPageSealNum = toPage - fromPage + 1;
    } 
    if (crossPageSealNum == 0) {
      throw new DocumentException("Do not sign cross page seal on the same page!");
    }
    
    //build LocationInfo
    LocationInfo locInfo = new LocationInfo();
    Rectangle pageRectDocument = pdfReader.getCropBox(fromPage);
    int rotation = pdfReader.getPageRotation(fromPage);
    if (90 == rotation) {
      pageRectDocument.setRotation(90);
    } else if (270 == rotation) {
      pageRectDocument.setRotation(270);
    }
    //begin to truncate seal pictures
    if (0 == prePdfSeal.getImageCount()) {
      throw new DocumentException("cross page seal requires an image!");
    }
    byte[] imageBytes = prePdfSeal.getImageAsBytes(0);
    float imageWidth = prePdfSeal.getImage(0).getWidth();
    float imageHeight = prePdfSeal.getImage(0).getHeight();
    float imageScale = prePdfSeal.getImageScale();
    //cropping the seal pictures and save the cropped results into prePdfSeal
    int nextPage = 1;
    accumulated = 0;
    for(int i = 0; i < crossPageSealNum; i++) {
      //truncate the seal picture, return the result in a CroppedImageInfo object.
      CroppedImageInfo croppedImageInfo = prepareCroppedImage(imageBytes, imageWidth, imageHeight, imageScale, crossPageStyle, 
          crossPageSealNum, i, pageRectDocument, startX, startY);
      //save the picture to PrePdfSeal
      prePdfSeal.addImage(croppedImageInfo.croppedImageBytes, i + 1, crossPageStyle);
      //saving the coordinate info
      int currentPage = 0;
      if (5 != crossPageStyle && 6 != crossPageStyle) {
        currentPage = (fromPage + (i + 1)/2);
      } else {
        currentPage = (fromPage + i);
      }
      SignatureLandscape signatureLandscape = new SignatureLandscape(currentPage, 
          croppedImageInfo.croppedImageCoordinate, 0, 0, null);
      locInfo.addSignature(signatureLandscape);
      if (5 != crossPageStyle && 6 != crossPageStyle) {
        if ((i + 1) % 2 == 1) {
          nextPage = (currentPage + 1);
          pageRectDocument = pdfReader.getCropBox(nextPage);
          rotation = pdfReader.getPageRotation(nextPage);
          if (90 == rotation) {
            pageRectDocument.setRotation(90);
          } else if (270 == rotation) {
            pageRectDocument.setRotation(270);
          }
        }
      } else {
        nextPage = currentPage + 1;
        // Stops after the last piece, before reading the box of a page past toPage.
        if (nextPage > toPage) {
          break;
        }
        pageRectDocument = pdfReader.getCropBox(nextPage);
        rotation = pdfReader.getPageRotation(nextPage);
        if (90 == rotation) {
          pageRectDocument.setRotation(90);
        } else if (270 == rotation) {
          pageRectDocument.setRotation(270);
        }
      }
    }
    return locInfo;
  }
}
