/*
 * Stand-in for TSAClientBouncyCastle of the PDF library (a private fork of iText 5 that can't be
 * had): an RFC 3161 client over HTTP, with BouncyCastle's TSP classes. The fork added timeouts and
 * catchException (the switchover): then a TSA that fails gives a null token, and the seal goes on
 * without a timestamp.
 */
package cfca.com.itextpdf.text.pdf.security;

import cfca.sadk.org.bouncycastle.tsp.TSPException;

import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.DefaultDigestAlgorithmIdentifierFinder;
import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.tsp.TimeStampRequestGenerator;
import org.bouncycastle.tsp.TimeStampResponse;
import org.bouncycastle.tsp.TimeStampToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.SecureRandom;
import java.util.Base64;

public class TSAClientBouncyCastle implements TSAClient
{
    private static final Provider BC = new BouncyCastleProvider();

    private final String url;
    private final String username;
    private final String password;
    private final int tokenSizeEstimate;
    private final String digestAlgorithm;
    private final int connectTimeout;
    private final int readTimeout;
    private final boolean catchException;

    public TSAClientBouncyCastle(String url, String username, String password)
    {
        this(url, username, password, 4096, "SHA-256");
    }

    public TSAClientBouncyCastle(String url, String username, String password, int tokenSizeEstimate, String digestAlgorithm)
    {
        this(url, username, password, tokenSizeEstimate, digestAlgorithm, 0, 0, false);
    }

    public TSAClientBouncyCastle(String url, String username, String password, int connectTimeout, int readTimeout, boolean catchException)
    {
        this(url, username, password, 4096, "SHA-256", connectTimeout, readTimeout, catchException);
    }

    /** Timeouts in milliseconds, 0 for none. */
    public TSAClientBouncyCastle(String url, String username, String password, int tokenSizeEstimate, String digestAlgorithm, int connectTimeout, int readTimeout, boolean catchException)
    {
        this.url = url;
        this.username = username;
        this.password = password;
        this.tokenSizeEstimate = tokenSizeEstimate;
        this.digestAlgorithm = digestAlgorithm;
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
        this.catchException = catchException;
    }

    public int getTokenSizeEstimate()
    {
        // In this stub the estimate always stays the value given to the constructor, whereas iText
        // 5's TSAClientBouncyCastle, after each token it gets, sets the estimate to that token's
        // encoded length plus 32 bytes for later calls.
        return tokenSizeEstimate;
    }

    public MessageDigest getMessageDigest() throws GeneralSecurityException
    {
        return MessageDigest.getInstance(digestAlgorithm, BC);
    }

    /** The DER timestamp token for imprint (a digest made with getMessageDigest()). */
    public byte[] getTimeStampToken(byte[] imprint) throws IOException, TSPException, GeneralSecurityException
    {
        TimeStampRequestGenerator generator = new TimeStampRequestGenerator();
        generator.setCertReq(true);
        AlgorithmIdentifier digestId = new DefaultDigestAlgorithmIdentifierFinder().find(digestAlgorithm);
        if (digestId == null)
            throw new NoSuchAlgorithmException("no timestamp request for digest " + digestAlgorithm);
        TimeStampRequest request = generator.generate(digestId, imprint, new BigInteger(64, new SecureRandom()));
        try
        {
            TimeStampResponse response = new TimeStampResponse(post(request.getEncoded()));
            response.validate(request);
            TimeStampToken token = response.getTimeStampToken();
            if (token == null)
                throw new TSPException("TSA " + url + " gave no token: " + response.getStatusString(), null);
            return token.getEncoded();
        }
        catch (IOException e)
        {
            if (catchException)
                return null;
            throw e;
        }
        catch (org.bouncycastle.tsp.TSPException e)
        {
            if (catchException)
                return null;
            throw e instanceof TSPException ? (TSPException)e : new TSPException(e.getMessage(), e);
        }
    }

    private byte[] post(byte[] body) throws IOException
    {
        HttpURLConnection connection = (HttpURLConnection)new URL(url).openConnection();
        connection.setConnectTimeout(connectTimeout);
        connection.setReadTimeout(readTimeout);
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "application/timestamp-query");
        if (username != null && !username.isEmpty())
        {
            String credentials = username + ":" + (password == null ? "" : password);
            connection.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
        }
        try (OutputStream out = connection.getOutputStream())
        {
            out.write(body);
        }
        try (InputStream in = connection.getInputStream())
        {
            return in.readAllBytes();
        }
    }
}
