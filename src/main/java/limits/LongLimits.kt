package limits

object LongLimits {
    fun atMost(value: Long, limit: Long): Long = minOf(value, limit)
}
