/*
 * Receives either the generated summary text or a failure signal.
 */
package summary

interface SummaryCallback {
    // 总结生成成功
    fun onSuccess(summaryInfo: String)

    // 总结生成失败
    fun onFailure()
}
