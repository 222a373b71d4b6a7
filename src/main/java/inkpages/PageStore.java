package inkpages;

import java.util.List;

/**
 * The pages of the document an ink control edits.
 */
public interface PageStore {
    void setTargetPageSize(int width, int height);

    int getPageCount();

    PageInfo getPage(int index);

    PageInfo addPage();

    List<PageInfo> getPages(boolean removeEmpty);
}
