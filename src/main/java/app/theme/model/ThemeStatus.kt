package app.theme.model

/** 标志主题的状态
 * DRAFT 草稿状态
 * PRODUCTION 已生产
 * HISTORY 历史状态
 * NONUSE 用不了
 * RESCIND 撤销
 * ISLET 岛屿: 孤立而不相连通,与其余部分无联系。
 */
enum class ThemeStatus (val status: Int) {
    DRAFT(0),
    PRODUCTION(1),
    HISTORY(2),

    /**
     * Values are not in declaration order; match by status, not ordinal.
     */
    NONUSE(-1),
    RESCIND(3),
    ISLET(4),
}
