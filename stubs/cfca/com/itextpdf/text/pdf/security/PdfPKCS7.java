/*
 * Stand-in for PdfPKCS7 of the PDF library (a private fork of iText 5 that can't be had): a PKCS#7
 * signature read from a PDF, checked against the bytes it covers, with BouncyCastle.
 */
package cfca.com.itextpdf.text.pdf.security;

import cfca.com.itextpdf.text.pdf.PdfName;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.IssuerAndSerialNumber;
import org.bouncycastle.asn1.cms.Time;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignerDigestMismatchException;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.DefaultDigestAlgorithmIdentifierFinder;
import org.bouncycastle.operator.DefaultSignatureAlgorithmIdentifierFinder;
import org.bouncycastle.operator.OperatorCreationException;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.Provider;
import java.security.SignatureException;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Collection;
import java.util.Date;

public class PdfPKCS7
{
    private static final Provider BC = new BouncyCastleProvider();

    private final PdfName subFilter;
    private final byte[] covered;
    private final CMSSignedData signedData;
    private final SignerInformation signer;
    private final X509Certificate signingCertificate;

    /** contents: the /Contents bytes; subFilter: the /SubFilter; covered: the bytes /ByteRange covers. */
    public PdfPKCS7(byte[] contents, PdfName subFilter, byte[] covered)
    {
        this.subFilter = subFilter;
        this.covered = covered;
        try (ASN1InputStream in = new ASN1InputStream(contents))
        {
            // /Contents is padded with zeros after the DER object.
            signedData = new CMSSignedData(ContentInfo.getInstance(in.readObject()));
            signer = signedData.getSignerInfos().getSigners().iterator().next();
            @SuppressWarnings("unchecked")
            Collection<X509CertificateHolder> matches = signedData.getCertificates().getMatches(signer.getSID());
            signingCertificate = new JcaX509CertificateConverter().setProvider(BC).getCertificate(matches.iterator().next());
        }
        catch (IOException | CMSException | GeneralSecurityException | RuntimeException e)
        {
            throw new IllegalArgumentException("the signature can't be decoded: " + e.getMessage(), e);
        }
    }

    public X509Certificate getSigningCertificate()
    {
        return signingCertificate;
    }

    /** True when the signature is the signer's over the covered bytes; false once they changed. */
    public boolean verify() throws GeneralSecurityException
    {
        try
        {
            CMSSignedData detached = new CMSSignedData(new CMSProcessableByteArray(signedContent(subFilter, covered)), signedData.toASN1Structure());
            SignerInformation info = detached.getSignerInfos().get(signer.getSID());
            return info.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider(BC).build(signingCertificate));
        }
        catch (CMSSignerDigestMismatchException e)
        {
            return false;
        }
        catch (CMSException | OperatorCreationException e)
        {
            throw new SignatureException(e.getMessage(), e);
        }
    }

    /**
     * The content a signature of the given /SubFilter signs for these covered bytes: the bytes
     * themselves, or for RSA_BASE64_SHA1 the ASCII base64 text of their SHA-1 digest.
     */
    public static byte[] signedContent(PdfName subFilter, byte[] covered)
    {
        if (!PdfName.RSA_BASE64_SHA1.equals(subFilter))
            return covered;
        try
        {
            byte[] hash = MessageDigest.getInstance("SHA-1").digest(covered);
            return Base64.getEncoder().encodeToString(hash).getBytes(StandardCharsets.US_ASCII);
        }
        catch (GeneralSecurityException e)
        {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The hashAlgorithm digest, made with externalDigest, of the content a signature of the given
     * /SubFilter signs for the covered bytes read from data.
     */
    public static byte[] contentDigest(ExternalDigest externalDigest, String hashAlgorithm, PdfName subFilter, InputStream data) throws GeneralSecurityException
    {
        try
        {
            return externalDigest.getMessageDigest(hashAlgorithm).digest(signedContent(subFilter, data.readAllBytes()));
        }
        catch (IOException e)
        {
            throw new GeneralSecurityException(e);
        }
    }

    /** DER of the signed attributes (content type, signing time, message digest) over contentDigest. */
    public static byte[] signedAttributes(byte[] contentDigest, String hashAlgorithm)
    {
        ASN1EncodableVector attributes = new ASN1EncodableVector();
        attributes.add(new Attribute(CMSAttributes.contentType, new DERSet(PKCSObjectIdentifiers.data)));
        attributes.add(new Attribute(CMSAttributes.signingTime, new DERSet(new Time(new Date()))));
        attributes.add(new Attribute(CMSAttributes.messageDigest, new DERSet(new DEROctetString(contentDigest))));
        try
        {
            return new DERSet(attributes).getEncoded(ASN1Encoding.DER);
        }
        catch (IOException e)
        {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A detached CMS SignedData: signature is encryptionAlgorithm's ("RSA" or "SM2") signature of
     * signedAttributes with hashAlgorithm; with a tsaClient the signer gets a timestamp token over
     * the signature as unsigned attribute.
     */
    public static byte[] encode(java.security.cert.Certificate[] chain, String hashAlgorithm, String encryptionAlgorithm, byte[] signedAttributes, byte[] signature, TSAClient tsaClient) throws GeneralSecurityException
    {
        try
        {
            AlgorithmIdentifier digestAlgorithm = new DefaultDigestAlgorithmIdentifierFinder().find(hashAlgorithm);
            AlgorithmIdentifier signatureAlgorithm = new DefaultSignatureAlgorithmIdentifierFinder().find(hashAlgorithm + "WITH" + encryptionAlgorithm);
            ASN1EncodableVector certificates = new ASN1EncodableVector();
            for (java.security.cert.Certificate certificate : chain)
                certificates.add(Certificate.getInstance(certificate.getEncoded()));
            Certificate signerCertificate = Certificate.getInstance(certificates.get(0));

            ASN1EncodableVector signerInfo = new ASN1EncodableVector();
            signerInfo.add(new ASN1Integer(1));
            signerInfo.add(new IssuerAndSerialNumber(signerCertificate.getIssuer(), signerCertificate.getSerialNumber().getValue()));
            signerInfo.add(digestAlgorithm);
            signerInfo.add(new DERTaggedObject(false, 0, ASN1Set.getInstance(ASN1Primitive.fromByteArray(signedAttributes))));
            signerInfo.add(signatureAlgorithm);
            signerInfo.add(new DEROctetString(signature));
            // A null token (a client with switchover whose TSA failed) leaves the timestamp out.
            byte[] token = tsaClient == null ? null : tsaClient.getTimeStampToken(tsaClient.getMessageDigest().digest(signature));
            if (token != null)
            {
                Attribute timeStamp = new Attribute(PKCSObjectIdentifiers.id_aa_signatureTimeStampToken, new DERSet(ASN1Primitive.fromByteArray(token)));
                signerInfo.add(new DERTaggedObject(false, 1, new DERSet(timeStamp)));
            }

            ASN1EncodableVector body = new ASN1EncodableVector();
            body.add(new ASN1Integer(1));
            body.add(new DERSet(digestAlgorithm));
            body.add(new DERSequence(PKCSObjectIdentifiers.data));
            body.add(new DERTaggedObject(false, 0, new DERSet(certificates)));
            body.add(new DERSet(new DERSequence(signerInfo)));
            return new ContentInfo(CMSObjectIdentifiers.signedData, new DERSequence(body)).getEncoded(ASN1Encoding.DER);
        }
        catch (IOException | cfca.sadk.org.bouncycastle.tsp.TSPException e)
        {
            throw new SignatureException("the signature can't be encoded: " + e.getMessage(), e);
        }
    }
}
