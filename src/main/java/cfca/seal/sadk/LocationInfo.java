package cfca.seal.sadk;

import java.util.ArrayList;

/**
 * The places where seals go: one SignatureLandscape per seal, in the order they are made. A
 * keyword search also keeps the keyword it looked for.
 */
public class LocationInfo
{
    private String keyword;
    private ArrayList<SignatureLandscape> locSignatureLandscapeInfoList = new ArrayList<SignatureLandscape>();

    public LocationInfo()
    {
    }

    public LocationInfo(String keyword)
    {
        this.keyword = keyword;
    }

    public String getKeyword()
    {
        return keyword;
    }

    public void addSignature(SignatureLandscape signatureLandscape)
    {
        locSignatureLandscapeInfoList.add(signatureLandscape);
    }

    /** The number of seals, 0 when nothing was found. */
    public int getCntSeal()
    {
        return locSignatureLandscapeInfoList.size();
    }

    /** The live list: callers move a landscape's rectangle through it. */
    public ArrayList<SignatureLandscape> getLocSignatureLandscapeInfoList()
    {
        return locSignatureLandscapeInfoList;
    }
}
