/*
 * Loads a PKCS#12 keystore, takes the key and chain of its first alias, and hands the source PDF,
 * that signer with the seal image, and default extra settings to DonePdfSeal. It then places the
 * seal by page and coordinates, builds the sealed bytes and writes them to the output path. Those
 * same bytes go to PdfSealVerifier. Each seal's signer subject and own check are printed only when
 * isPKCS7Valid reports true.
 */
import cfca.com.itextpdf.text.pdf.PdfReader;
import cfca.com.itextpdf.text.pdf.security.PdfPKCS7;
import cfca.seal.sadk.DonePdfSeal;
import cfca.seal.sadk.PdfSealVerifier;
import cfca.seal.sadk.PrePdfReader;
import cfca.seal.sadk.PrePdfSeal;
import cfca.seal.sadk.PrePdfSealExtra;

import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;

/**
 * Seals a PDF with an RSA key from a PKCS#12 file and a seal image, at a page and the seal's
 * lower-left corner in points, then verifies the result and prints each seal.
 */
public class SealExample
{
    public static void main(String[] args) throws Exception
    {
        // Exactly eight arguments are required; anything else prints the usage line and exits with
        // status 2 before any file is opened.
        if (args.length != 8)
        {
            System.err.println("usage: SealExample in.pdf out.pdf keystore.p12 password seal.png page x y");
            System.exit(2);
        }
        char[] password = args[3].toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(args[2]))
        {
            keyStore.load(in, password);
        }
        // Only the first alias the enumeration yields is used, so an empty keystore throws
        // NoSuchElementException here.
        String alias = keyStore.aliases().nextElement();
        PrivateKey key = (PrivateKey) keyStore.getKey(alias, password);
        Certificate[] chain = keyStore.getCertificateChain(alias);

        DonePdfSeal seal = new DonePdfSeal();
        seal.initPdfReader(new PrePdfReader(new PdfReader(Files.readAllBytes(Paths.get(args[0])))));
        // A scale of 1.0 shows the seal image at its own size at its dpi.
        seal.initPdfSeal(new PrePdfSeal(key, chain, "RSA", "SHA256", Files.readAllBytes(Paths.get(args[4])), 1.0F));
        seal.initPdfSealExtra(new PrePdfSealExtra());
        // Page, x and y must be whole numbers; any other text throws NumberFormatException before
        // sealing.
        seal.updateLocationInfoByCoordinate(Integer.parseInt(args[5]), Integer.parseInt(args[6]), Integer.parseInt(args[7]));
        byte[] sealed = seal.createPdfSeal(0);
        Files.write(Paths.get(args[1]), sealed);

        // Verification reads the bytes just produced in memory, not the file written above.
        PdfSealVerifier verifier = new PdfSealVerifier(sealed);
        System.out.println(args[1] + ": all seals verify: " + verifier.isPKCS7Valid());
        if (verifier.isPKCS7Valid())
        {
            for (String name : verifier.getSigNames())
            {
                PdfPKCS7 pkcs7 = verifier.getSigNamePKCS7Map().get(name);
                System.out.println("  " + name + " by " + pkcs7.getSigningCertificate().getSubjectX500Principal().getName() + ": " + (pkcs7.verify() ? "verifies" : "does not verify"));
            }
        }
    }
}
