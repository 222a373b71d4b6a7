/*
 * Backs a PageStore with a private list, so later changes to the caller's list do not reach it,
 * while the PageInfo objects themselves are shared. Pages only grow: nothing removes one, and
 * getPages filters into a copy.
 */
package inkpages;

import com.evernote.eninkcontrol.InkControlHost;
import com.evernote.eninkcontrol.model.PUSizeF;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of one document, kept in memory: the pages handed in, and those added while drawing.
 * New pages take the target size, else the host's default page size.
 */
public class PageRepository implements PageStore {
    private final InkControlHost host;
    private final List<PageInfo> pages = new ArrayList<>();
    public final String docId;
    /**
     * These are zero until setTargetPageSize is called; while either side is zero or negative,
     * addPage asks the host instead.
     */
    private int targetWidth;
    private int targetHeight;

    public PageRepository(InkControlHost host, List<PageInfo> pages, String docId) {
        this.host = host;
        this.docId = docId;
        if (pages != null) {
            this.pages.addAll(pages);
        }
    }

    @Override
    public void setTargetPageSize(int width, int height) {
        targetWidth = width;
        targetHeight = height;
    }

    @Override
    public int getPageCount() {
        return pages.size();
    }

    @Override
    public PageInfo getPage(int index) {
        return pages.get(index);
    }

    @Override
    public PageInfo addPage() {
        PageInfo page;
        // Both sides must be positive: a target of 0 x 800 still falls back to the host's default
        // size.
        if (targetWidth > 0 && targetHeight > 0) {
            page = new PageInfo(targetWidth, targetHeight);
        } else {
            PUSizeF size = host.getDefaultPageSize();
            page = new PageInfo(size.x, size.y);
        }
        pages.add(page);
        return page;
    }

    @Override
    public List<PageInfo> getPages(boolean removeEmpty) {
        // With removeEmpty true, pages without strokes are skipped; with false, every page is
        // returned, in order, in a new list.
        List<PageInfo> result = new ArrayList<>();
        for (PageInfo page : pages) {
            if (!removeEmpty || !page.isEmpty()) {
                result.add(page);
            }
        }
        return result;
    }
}
