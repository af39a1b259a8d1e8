/*
 * Builds all test material in memory, so no files are needed. It makes cached RSA and SM2 keys,
 * each with a self-signed one-certificate chain. It also makes A4 PDFs whose page n reads "Page
 * n", a copy of a PDF with /UF entries removed, a cfca PdfReader over given bytes, and PNG images.
 * BouncyCastle is registered once when the class loads, because SM2 key generation and all
 * certificate signing here ask for the "BC" provider by name.
 */
package cfca.seal.sadk;

import cfca.com.itextpdf.text.pdf.PdfReader;

import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfStamper;
import com.lowagie.text.pdf.PdfWriter;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.security.spec.ECGenParameterSpec;
import java.util.Date;

import javax.imageio.ImageIO;

/**
 * Test fixtures made in code: keys with self-signed certificates (RSA and SM2), PDFs and a PNG seal
 * image.
 */
public final class Fixtures
{
    static
    {
        // The check skips registering again when another class has already added BC.
        if (Security.getProvider("BC") == null)
            Security.addProvider(new BouncyCastleProvider());
    }

    /** A key with its one-certificate chain. */
    public static final class Signer
    {
        public final PrivateKey key;
        public final Certificate[] chain;

        Signer(PrivateKey key, Certificate[] chain)
        {
            this.key = key;
            this.chain = chain;
        }
    }

    /**
     * Each key is made on first use and then reused. The getters are synchronized, so tests
     * running in parallel still create each key only once.
     */
    private static Signer rsa;
    private static Signer sm2;

    private Fixtures()
    {
    }

    public static synchronized Signer rsa() throws Exception
    {
        if (rsa == null)
        {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            // RSA keys of 2048 bits.
            generator.initialize(2048);
            rsa = selfSigned(generator.generateKeyPair(), "SHA256withRSA", "CN=RSA Test Signer");
        }
        return rsa;
    }

    public static synchronized Signer sm2() throws Exception
    {
        if (sm2 == null)
        {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("EC", "BC");
            // The sm2p256v1 curve is a named curve known to the BC provider.
            generator.initialize(new ECGenParameterSpec("sm2p256v1"));
            sm2 = selfSigned(generator.generateKeyPair(), "SM3withSM2", "CN=SM2 Test Signer");
        }
        return sm2;
    }

    private static Signer selfSigned(KeyPair pair, String algorithm, String subject) throws Exception
    {
        X500Name name = new X500Name(subject);
        // 86400000 ms is one day. The certificate is valid from one day back to 365 days ahead, so
        // it is already valid when a test runs.
        Date from = new Date(System.currentTimeMillis() - 86400000L);
        Date to = new Date(System.currentTimeMillis() + 365L * 86400000L);
        // The serial comes from System.nanoTime. Issuer and subject are the same name, which makes
        // the certificate self-signed.
        X509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(name, BigInteger.valueOf(System.nanoTime()), from, to, name, pair.getPublic());
        // The certificate is signed with the key pair's own private key through BC.
        X509Certificate certificate = new JcaX509CertificateConverter().setProvider("BC")
                .getCertificate(builder.build(new JcaContentSignerBuilder(algorithm).setProvider("BC").build(pair.getPrivate())));
        return new Signer(pair.getPrivate(), new Certificate[] { certificate });
    }

    /** A PDF of the given number of A4 pages, page n holding the line "Page n". */
    public static byte[] pdf(int pages) throws Exception
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A Document with no size argument uses A4, which the concatenate test compares against.
        Document document = new Document();
        PdfWriter.getInstance(document, out);
        document.open();
        for (int i = 1; i <= pages; i++)
        {
            // newPage runs only before pages after the first, so the PDF has exactly the requested
            // number of pages.
            if (i > 1)
                document.newPage();
            document.add(new Paragraph("Page " + i));
        }
        document.close();
        return out.toByteArray();
    }

    /** The PDF without /UF in its dictionaries and their /EF, so file specifications name and hold files by /F alone. */
    public static byte[] withoutUF(byte[] pdf) throws Exception
    {
        com.lowagie.text.pdf.PdfReader reader = new com.lowagie.text.pdf.PdfReader(pdf);
        // Object numbers start at 1. Every entry in the cross-reference table is visited, and
        // anything that is not a dictionary is skipped.
        for (int i = 1; i < reader.getXrefSize(); i++)
        {
            if (!(reader.getPdfObject(i) instanceof PdfDictionary))
                continue;
            PdfDictionary dictionary = (PdfDictionary) reader.getPdfObject(i);
            dictionary.remove(PdfName.UF);
            if (dictionary.getAsDict(PdfName.EF) != null)
                dictionary.getAsDict(PdfName.EF).remove(PdfName.UF);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A stamper closed with no other changes writes the reader's edited dictionaries out as
        // the new PDF.
        new PdfStamper(reader, out).close();
        return out.toByteArray();
    }

    public static PdfReader reader(byte[] pdf) throws Exception
    {
        return new PdfReader(pdf);
    }

    /** A red disc on white, width x height pixels, as PNG. */
    public static byte[] png(int width, int height) throws Exception
    {
        // TYPE_INT_RGB has no alpha. The oval fills the whole image bounds, so it is a circle only
        // when width equals height.
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, width, height);
        g.setColor(Color.RED);
        g.fillOval(0, 0, width, height);
        // Disposing frees the graphics context before the image is encoded.
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
