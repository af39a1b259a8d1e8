package cfca.seal.sadk.security.external;

import cfca.com.itextpdf.text.pdf.security.TSAClientBouncyCastle;

/**
 * The TSA client a caller prepares for its own time-stamping authority: its URL, user and
 * password, handed on to TSAClientBouncyCastle.
 */
public class PreExternalTSAClient extends TSAClientBouncyCastle
{
    public PreExternalTSAClient(String url, String username, String password)
    {
        super(url, username, password);
    }
}
