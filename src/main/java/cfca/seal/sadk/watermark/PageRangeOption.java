package cfca.seal.sadk.watermark;

/**
 * The pages a watermark goes on: fromPage to toPage (-1 for the first or last page), and all of
 * them (0), the odd ones (1) or the even ones (2).
 */
public class PageRangeOption
{
    private final int fromPage;
    private final int toPage;
    private final int subPageRangeOption;

    public PageRangeOption(int fromPage, int toPage, int subPageRangeOption)
    {
        this.fromPage = fromPage;
        this.toPage = toPage;
        this.subPageRangeOption = subPageRangeOption;
    }

    public int getFromPage()
    {
        return fromPage;
    }

    public int getToPage()
    {
        return toPage;
    }

    public int getSubPageRangeOption()
    {
        return subPageRangeOption;
    }
}
