/*
 * Event record with an optional image and optional target interests, plus its own equality: two
 * events are equal when their id, title, content, image, start and end dates and full-day flag all
 * match.
 */
package com.dravibex.vtcmobileapp.data

class Event(
    val isFullDayEvent: Boolean,
    val startDate: String,
    val startTime: String,
    val endDate: String,
    val endTime: String,
    val imageUrl: String?,
    val title: String,
    val content: String,
    val id: String,
    val targetStudyInterest: List<TargetStudyInterest>?
){
    /**
     * startTime, endTime and targetStudyInterest are never compared, so events that differ only in
     * those are equal and hash alike.
     */
    override fun equals(other: Any?): Boolean {
        if(other is Event){
            if(this.id == other.id && this.content == other.content && this.title == other.title && this.imageUrl == other.imageUrl && this.endDate == other.endDate && this.startDate == other.startDate &&this.isFullDayEvent ==other.isFullDayEvent){
                return true
            }
        }
        // Null or any non-Event argument falls through to false.
        return false
    }

    /**
     * Folds in the fields equals compares, with multiplier 31; a null imageUrl adds 0.
     */
    override fun hashCode(): Int {
        var result = isFullDayEvent.hashCode()
        result = 31 * result + startDate.hashCode()
        result = 31 * result + endDate.hashCode()
        result = 31 * result + (imageUrl?.hashCode() ?: 0)
        result = 31 * result + title.hashCode()
        result = 31 * result + content.hashCode()
        result = 31 * result + id.hashCode()
        return result
    }
}
