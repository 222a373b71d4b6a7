/*
 * Declares what an ink page controller answers to: scale and scroll position, moving between pages
 * or adding one with a Runnable for when it is done, pause and resume, ending edits with or
 * without commit, and the tool, pen colour and pen width held as ints.
 */
package inkapi;

/**
 * The page controller of an ink control: the pen, the page shown and its scrolling.
 */
public interface InkSettings {
    float getPageScale();

    boolean isFirstPageShown();

    boolean isLastPageShown();

    void stopEditing(boolean commit);

    void pause();

    void resume();

    boolean isBusy();

    boolean scrollPageBy(int dy, boolean animate);

    void showPreviousPage(Runnable done);

    void showNextPage(Runnable done);

    void addPage(boolean show, Runnable done);

    void setAutoAddEmptyPage(boolean autoAdd);

    void setPageScrollPos(float pos);

    float getPageScrollPos();

    void setScrollOffset(int x, int y);

    int getTool();

    void setTool(int tool);

    int getPenColor();

    void setPenColor(int color);

    int getPenWidth();

    void setPenWidth(int width);
}
