/*
 * Page kinds with Int codes 0–4; the companion helpers test a page against one kind by equality.
 */
package com.obnevio.lightnote.bean

enum class PageType(val type: Int) {
    /**
     * 主页
     */
    PAGE_HOME(0),

    /**
     * 搜索页
     */
    PAGE_SEARCH(1),

    /**
     * 回收站
     */
    PAGE_RECYCLE_BIN(2),

    /**
     * 关联笔记页
     */
    PAGE_QUOTE_MEMO(3),

    /**
     * 标签列表
     */
    PAGE_TAG_DETAIL_LIST(4);

    companion object {
        /**
         * A null page is never home, since null equals no constant.
         */
        fun isHome(pageType: PageType?): Boolean {
            return pageType == PAGE_HOME
        }

        fun isQuoteMemo(pageType: PageType?): Boolean {
            return pageType == PAGE_QUOTE_MEMO
        }

        /**
         * Unlike the other two helpers, this one takes only a non-null page.
         */
        fun isRecycleBin(pageType: PageType): Boolean {
            return pageType == PAGE_RECYCLE_BIN
        }
    }
}
