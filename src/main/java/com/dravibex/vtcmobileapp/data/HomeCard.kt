package com.dravibex.vtcmobileapp.data

class HomeCard(val imageUrl: String, val destinationUrl: String, val id: String, val createdAt: String, val updatedAt: String, val targetStudyInterest: List<TargetStudyInterest>?) {
    // Compares only the interest count, not the interests themselves; updatedAt is ignored
    override fun equals(other: Any?): Boolean {
        // Two cards with the same id, URLs and createdAt and lists of equal length count as equal.
        return other is HomeCard && id == other.id && destinationUrl == other.destinationUrl && createdAt == other.createdAt && imageUrl == other.imageUrl && targetStudyInterest?.size == other.targetStudyInterest?.size
    }

    override fun hashCode(): Int {
        var result = imageUrl.hashCode()
        result = 31 * result + destinationUrl.hashCode()
        result = 31 * result + id.hashCode()
        result = 31 * result + createdAt.hashCode()
        // Built from the fields equals compares, so equal cards hash alike: updatedAt is left out
        // and only the interest count is used. A null interest list adds 0 to the hash.
        result = 31 * result + (targetStudyInterest?.size ?: 0)
        return result
    }
}
