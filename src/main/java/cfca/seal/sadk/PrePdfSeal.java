package cfca.seal.sadk;

import cfca.com.itextpdf.text.BadElementException;
import cfca.com.itextpdf.text.Image;
import cfca.com.itextpdf.text.pdf.PdfName;
import cfca.com.itextpdf.text.pdf.security.ExternalDigest;
import cfca.com.itextpdf.text.pdf.security.ExternalSignature;

import java.security.PrivateKey;
import java.security.cert.Certificate;

/**
 * The signer of a sealing job: a private key with its certificate chain, or an external digest and
 * signature whose key is held elsewhere; the algorithms ("RSA" or "SM2", and a hash such as
 * "SHA256" or "SM3"); and the seal images.
 */
public class PrePdfSeal
{
    private PrivateKey privateKey;
    private Certificate[] certificateChain;
    private ExternalDigest externalDigest;
    private ExternalSignature externalSignature;
    private final String encryptionAlgorithm;
    private final String hashAlgorithm;
    private PdfName filter;
    private PdfName subFilter;
    private int deferredType;
    private final PrePdfSealExtra.ImageAppearance images;

    /** Signs here with privateKey; imageBytes (or null) is the seal image, shown at imageScale. */
    public PrePdfSeal(PrivateKey privateKey, Certificate[] certificateChain, String encryptionAlgorithm, String hashAlgorithm, byte[] imageBytes, float imageScale)
    {
        this.privateKey = privateKey;
        this.certificateChain = certificateChain;
        this.encryptionAlgorithm = encryptionAlgorithm;
        this.hashAlgorithm = hashAlgorithm;
        this.images = imageBytes == null ? new PrePdfSealExtra.ImageAppearance() : new PrePdfSealExtra.ImageAppearance(imageBytes, imageScale);
    }

    /** Signs through the caller's external digest and signature. */
    public PrePdfSeal(ExternalDigest externalDigest, ExternalSignature externalSignature, String encryptionAlgorithm, String hashAlgorithm, byte[] imageBytes, float imageScale)
    {
        this((PrivateKey) null, null, encryptionAlgorithm, hashAlgorithm, imageBytes, imageScale);
        this.externalDigest = externalDigest;
        this.externalSignature = externalSignature;
    }

    /** True when an external digest and signature sign instead of a private key. */
    public boolean IfExternalContainer()
    {
        return externalSignature != null;
    }

    public PrivateKey getPrivateKey()
    {
        return privateKey;
    }

    public Certificate[] getCertificateChain()
    {
        return certificateChain;
    }

    public ExternalDigest getExternalDigest()
    {
        return externalDigest;
    }

    public ExternalSignature getExternalSignature()
    {
        return externalSignature;
    }

    public String getEncryptionAlgorithm()
    {
        return encryptionAlgorithm;
    }

    public String getHashAlgorithm()
    {
        return hashAlgorithm;
    }

    /** The /Filter and /SubFilter an external signature uses instead of the defaults. */
    public void setFilter(PdfName filter, PdfName subFilter)
    {
        this.filter = filter;
        this.subFilter = subFilter;
    }

    public PdfName getFilter()
    {
        return filter;
    }

    public PdfName getSubFilter()
    {
        return subFilter;
    }

    public int getDeferredType()
    {
        return deferredType;
    }

    public void setDeferredType(int deferredType)
    {
        this.deferredType = deferredType;
    }

    public void addImage(byte[] imageBytes, int index, int crossPageStyle)
    {
        images.addImage(imageBytes, index, crossPageStyle);
    }

    public Image getImage(int index) throws BadElementException
    {
        return images.getImage(index);
    }

    public byte[] getImageAsBytes(int index)
    {
        return images.getImageAsBytes(index);
    }

    public int getImageCount()
    {
        return images.getImageCount();
    }

    public float getImageScale()
    {
        return images.getImageScale();
    }
}
