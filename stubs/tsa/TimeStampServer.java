/*
 * Stand-in for a time-stamping authority (a TSA server can't be had here): answers RFC 3161
 * requests posted over HTTP on 127.0.0.1, with BouncyCastle's TSP classes and an RSA key and
 * self-signed timestamping certificate made at start. Start it by hand with the port as argument.
 */
package tsa;

import com.sun.net.httpserver.HttpServer;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.oiw.OIWObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.tsp.TSPAlgorithms;
import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.tsp.TimeStampResponseGenerator;
import org.bouncycastle.tsp.TimeStampTokenGenerator;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Date;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Builds a new RSA key and a self-signed timestamping certificate each time it is started, then
 * answers RFC 3161 requests over HTTP on 127.0.0.1. Tokens from different runs therefore carry
 * different certificates.
 */
public final class TimeStampServer
{
    private TimeStampServer()
    {
    }

    /** Starts the TSA on 127.0.0.1:port (0 for a free port) and returns the running server. */
    public static HttpServer start(int port) throws Exception
    {
        KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("RSA");
        keyPairGenerator.initialize(2048);
        KeyPair pair = keyPairGenerator.generateKeyPair();
        X500Name name = new X500Name("CN=Test TSA");
        long now = System.currentTimeMillis();
        JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(name, BigInteger.valueOf(now), new Date(now - 86400000L), new Date(now + 365L * 86400000L), name, pair.getPublic());
        builder.addExtension(Extension.extendedKeyUsage, true, new ExtendedKeyUsage(KeyPurposeId.id_kp_timeStamping));
        X509Certificate certificate = new JcaX509CertificateConverter().getCertificate(builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(pair.getPrivate())));

        TimeStampTokenGenerator tokenGenerator = new TimeStampTokenGenerator(
                new JcaSimpleSignerInfoGeneratorBuilder().build("SHA256withRSA", pair.getPrivate(), certificate),
                new JcaDigestCalculatorProviderBuilder().build().get(new AlgorithmIdentifier(OIWObjectIdentifiers.idSHA1)),
                new ASN1ObjectIdentifier("1.2.3.4.1"));
        tokenGenerator.addCertificates(new JcaCertStore(Collections.singletonList(certificate)));
        TimeStampResponseGenerator responseGenerator = new TimeStampResponseGenerator(tokenGenerator, TSPAlgorithms.ALLOWED);
        AtomicLong serial = new AtomicLong();

        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            TimeStampRequest request = new TimeStampRequest(exchange.getRequestBody().readAllBytes());
            byte[] reply;
            try
            {
                // Serial numbers come from an in-memory counter that restarts at 1 on each start,
                // so they are unique only within one run.
                reply = responseGenerator.generate(request, BigInteger.valueOf(serial.incrementAndGet()), new Date()).getEncoded();
            }
            catch (Exception e)
            {
                throw new IOException(e);
            }
            exchange.getResponseHeaders().set("Content-Type", "application/timestamp-reply");
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody())
            {
                out.write(reply);
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws Exception
    {
        HttpServer server = start(Integer.parseInt(args[0]));
        System.out.println("TSA stand-in at http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }
}
