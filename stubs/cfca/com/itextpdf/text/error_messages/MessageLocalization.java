/*
 * Stand-in for MessageLocalization of the PDF library (a private fork of iText 5 that can't be
 * had): looks a message up by key in messages.properties beside this class.
 */
package cfca.com.itextpdf.text.error_messages;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public final class MessageLocalization
{
    private static final Properties MESSAGES = new Properties();

    static
    {
        try (InputStream in = MessageLocalization.class.getResourceAsStream("messages.properties"))
        {
            MESSAGES.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
    }

    private MessageLocalization()
    {
    }

    /** The message stored under key, or "No message found for key" as the library says it. */
    public static String getComposedMessage(String key)
    {
        return MESSAGES.getProperty(key, "No message found for " + key);
    }
}
