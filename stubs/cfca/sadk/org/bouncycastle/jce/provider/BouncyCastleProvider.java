/*
 * Stand-in for the crypto package's renamed BouncyCastleProvider (cfca.sadk, private, can't be
 * had). The real BouncyCastleProvider is final, so this provider takes over all of its algorithm
 * entries under a name of its own.
 */
package cfca.sadk.org.bouncycastle.jce.provider;

import java.security.Provider;

public class BouncyCastleProvider extends Provider
{
    public BouncyCastleProvider()
    {
        super("SADKBC", "1.80", "BouncyCastle's algorithms, for the seal library");
        putAll(new org.bouncycastle.jce.provider.BouncyCastleProvider());
    }
}
