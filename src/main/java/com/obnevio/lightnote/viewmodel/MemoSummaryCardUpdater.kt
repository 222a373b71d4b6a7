/*
 * Updates the cached journey list for the memo's day after a memo is saved or deleted. run reads
 * the date range and memo from outer. Under model's mutex, it edits the card list held by the
 * cached response and returns that same response. Callers get null when nothing is cached. If the
 * cached response is not successful, they get it back unchanged.
 */
package com.obnevio.lightnote.viewmodel

import com.evernote.android.room.entity.TagStatus
import com.evernote.util.DateTimeUtils
import com.obnevio.lightnote.bean.FeedCardType
import com.obnevio.lightnote.bean.JourneyBean
import com.obnevio.lightnote.bean.JourneyDetail
import com.obnevio.lightnote.bean.MemoSummary
import com.obnevio.lightnote.bean.ResponseJson
import java.util.ArrayList
import java.util.Calendar
import kotlinx.coroutines.sync.withLock
import app.util.AppUtils

class MemoSummaryCardUpdater(private val outer: UpdateSummaryCardCoroutine) {

    /**
     * return null 本地无心历，无需更新
     */
    suspend fun run(): ResponseJson<*>? = with(outer) {
        val cache = model.repository.getCachedJourneyList(firstDate.element.toString(), endDate.element.toString())
                ?: return@with null
        if (!cache.isSuccess()) return@with cache
        // The mutex belongs to model, so these edits run one at a time with any other code that
        // locks it.
        model.mutex.withLock {
            val memo = memoRelation.memo
            // This is the day key of the memo's creation time, so cards are matched by calendar
            // day rather than by exact millis.
            val time = DateTimeUtils.toDateNumber(Calendar.getInstance().apply {
                timeInMillis = memo.createTime
            })
            // If the data is not an ArrayList, the lock block exits and the response is returned
            // without changes.
            val journeyList = cache.data as? ArrayList<JourneyBean> ?: return@withLock
            if (!DateTimeUtils.isToday(memo.createTime)) {
                //说明是historyMemo 此时删除同一天的 ADD_LIGHT_NOTE 卡片
                journeyList.removeAll { it.type == FeedCardType.ADD_LIGHT_NOTE && DateTimeUtils.toDateNumber(Calendar.getInstance().apply { it.journeyDate?.let { date -> timeInMillis = date } }) == time }
            }
            // Empty-state cards are dropped because at least one NOTE_RECORD card is present after
            // the next step.
            journeyList.removeAll { it.type == FeedCardType.JOURNEY_EMPTY }
            // A card with a null journeyDate keeps the current time in its Calendar, so it is
            // treated as today's card. If no card matches the day, a new one is created and
            // appended.
            val journeyBean = journeyList.find { it.type == FeedCardType.NOTE_RECORD && DateTimeUtils.toDateNumber(Calendar.getInstance().apply { it.journeyDate?.let { date -> timeInMillis = date } }) == time }
                    ?: JourneyBean().apply {
                        type = FeedCardType.NOTE_RECORD
                        journeyDate = memo.createTime
                        journeyList.add(this)
                    }
            if (journeyList.size > 1) {
                // Cards are sorted newest first. compareValues ranks null lowest, so with the
                // arguments reversed, null-dated cards go last.
                journeyList.sortWith(Comparator { o1, o2 -> compareValues(o2.journeyDate, o1.journeyDate) })
            }
            val journeyDetail = journeyBean.journeyDetail ?: JourneyDetail()
            journeyBean.journeyDetail = journeyDetail
            // If memoSummaries is not an ArrayList, it is replaced with a new empty list.
            val list = (journeyDetail.memoSummaries as? ArrayList<MemoSummary>)
                    ?: ArrayList<MemoSummary>()
            journeyDetail.memoSummaries = list

            // An ORDINARY memo replaces any entry with the same guid and is placed at index 0. Any
            // other status only removes that entry.
            if (memo.deleted == TagStatus.ORDINARY.value) {
                list.removeAll { it.guid == memo.guid }

                val summary = MemoSummary()
                summary.guid = memo.guid
                summary.summary = memo.summary
                summary.hasReference = !memo.reference.isNullOrEmpty()
                summary.imageList = model.toJourneyResources(memoRelation, true)
                summary.voiceList = model.toJourneyResources(memoRelation, false)
                list.add(0, summary)
            } else {
                list.removeAll { it.guid == memo.guid }
            }
            // For example, two other summaries plus a newly saved memo give a count of 3.
            journeyDetail.noteCount = list.size
            journeyDetail.noteCountStr = null
            AppUtils.logInfo("心历 ${journeyDetail.noteCountStr}")
        }
        // The response is returned even if the lock block exited early.
        return@with cache
    }
}
