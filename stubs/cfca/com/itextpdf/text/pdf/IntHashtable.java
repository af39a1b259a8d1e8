/*
 * Stand-in for IntHashtable of the PDF library (a private fork of iText 5 that can't be had): a map
 * from int to int.
 */
package cfca.com.itextpdf.text.pdf;

import java.util.HashMap;

public class IntHashtable
{
    private final HashMap<Integer, Integer> map = new HashMap<Integer, Integer>();

    public boolean containsKey(int key)
    {
        return map.containsKey(key);
    }

    /** Returns the previous value, or 0 when there was none. */
    public int put(int key, int value)
    {
        Integer previous = map.put(key, value);
        return previous == null ? 0 : previous;
    }
}
