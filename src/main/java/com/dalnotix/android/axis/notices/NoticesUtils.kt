package com.dalnotix.android.axis.notices

import com.dalnotix.android.library.DownloadState
import com.dalnotix.api.Notice
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.DecimalStyle
import java.time.format.FormatStyle
import java.util.Date
import java.util.Locale

class NoticesUtils() {
    /**
     * Split a notices list to put all the unread notices before read ones
     */
    fun sortList(
        noticesList: List<Notice>,
        urgentList: ArrayList<Notice> = arrayListOf(),
        normalList: ArrayList<Notice> = arrayListOf(),
        readList: ArrayList<Notice> = arrayListOf()
    ): List<Notice> {
        // The bucket lists are filled in place, so a caller can pass its own lists and keep them
        // for updateList. Input order is kept within each bucket. For example, [read A, urgent B,
        // normal C] gives [B, C, A].
        val sortedList: MutableList<Notice> = arrayListOf()

        noticesList.forEach {

            when {
                //Unread notices on top of the list
                it.lastReadAt != null -> {
                    readList.add(it)
                }
                // Priority must equal "urgent" exactly; any other value, including null, is
                // treated as normal.
                it.lastReadAt == null && it.priority == "urgent" -> {
                    urgentList.add(it)
                }
                else -> {
                    normalList.add(it)
                }
            }
        }

        sortedList.addAll(urgentList)
        sortedList.addAll(normalList)
        sortedList.addAll(readList)
        return sortedList
    }

    fun convertToFormattedDate(timeStamp: Long): String {

        // The date is formatted in the device's time zone and locale, with the locale's digits, as
        // a long date.
        val postData = LocalDateTime.ofInstant(
            Instant.ofEpochMilli(timeStamp),
            ZoneId.systemDefault()
        )
            .toLocalDate()
            .format(
                DateTimeFormatter
                    .ofLocalizedDate(FormatStyle.LONG)
                    .withLocale(Locale.getDefault())
                    .withDecimalStyle(DecimalStyle.of(Locale.getDefault()))
            )

        return postData
    }

    fun downloadIsForExpectedChapterId(info: DownloadState, chapterId: String?): Boolean {
        // A null chapterId never matches, even when info.chapterId is also null.
        return if (chapterId == null) {
            false
        } else {
            chapterId == info.chapterId
        }
    }


    /**
     * Update a list of notices when a notice has been selected and marked as read
     */
    fun updateList(
        urgentList: ArrayList<Notice>, normalList: ArrayList<Notice>,
        readList: ArrayList<Notice>,
        oldItem: Notice

    ): List<Notice> {
        val updatedListWithNoticesSorted = mutableListOf<Notice>()

        //1. Once a Notice has been selected remove it from the unread lists
        when (oldItem.priority) {
            "urgent" -> {
                // remove() uses equals, so oldItem must match the stored notice in every field, or
                // nothing is removed.
                urgentList.remove(oldItem)

            }
            else ->
                normalList.remove(oldItem)
        }

        //2. Update lastReadAt attribute to the selected notice
        val updatedReadAtNotice = oldItem.copy(lastReadAt = Date().time)

        if (readList.isEmpty()) {
            //Add the updatedReadAtNotice to the empty readList
            readList.add(updatedReadAtNotice)
        } else {
            // Add the updatedReadAtNotice in the readList sorted by createdAt (newest first)
            for (item in readList) {
                // readList is expected to be sorted newest first by createdAt. For example, with
                // [30, 20, 10] and a new notice at 25, it is inserted at index 1, giving [30, 25,
                // 20, 10]. The break after each add stops the loop before it iterates the list it
                // has just changed.
                if (item.createdAt < updatedReadAtNotice.createdAt) {
                    readList.add(readList.indexOf(item), updatedReadAtNotice)
                    break
                } else if (readList.indexOf(item) == readList.lastIndex) {
                    readList.add(updatedReadAtNotice)
                    break
                }
            }
        }
        updatedListWithNoticesSorted.addAll(urgentList)
        updatedListWithNoticesSorted.addAll((normalList))
        updatedListWithNoticesSorted.addAll(readList)
        //Return a new list with all the updated values
        return updatedListWithNoticesSorted
    }

}
