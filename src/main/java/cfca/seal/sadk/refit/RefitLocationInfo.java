package cfca.seal.sadk.refit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Where a text was found: for each page that holds it, the box and font metrics of every hit.
 */
public class RefitLocationInfo {
    /** Keeps the order pages were added in, which is the order PdfTextRefit took their canvases. */
    private final HashMap<Integer, ArrayList<RefitFloat>> refitLocationMap = new LinkedHashMap<Integer, ArrayList<RefitFloat>>();

    /** One hit: its box (x, y, width, height) and the baseline, ascent and descent of its text. */
    public static class RefitFloat {
        public float x;
        public float y;
        public float width;
        public float height;
        public float ascend;
        public float baseline;
        public float descent;
    }

    /** Adds the hits of another result, page by page. */
    public void addRefitLocationInfo(RefitLocationInfo other) {
        for (Integer page : other.refitLocationMap.keySet())
            addRefitFloats(page, other.refitLocationMap.get(page));
    }

    void addRefitFloats(Integer page, ArrayList<RefitFloat> hits) {
        if (hits.isEmpty())
            return;
        ArrayList<RefitFloat> list = refitLocationMap.get(page);
        if (list == null)
            refitLocationMap.put(page, new ArrayList<RefitFloat>(hits));
        else
            list.addAll(hits);
    }

    /** Page to hits; only pages with hits have a key, so an empty map means not found. */
    public HashMap<Integer, ArrayList<RefitFloat>> getRefitLocationMap() {
        return refitLocationMap;
    }
}
