package gift

/**
 * A gift's message in the room: visibleTo is empty for everyone, "0" for nobody, or a
 * "|"-separated list of the user ids that see it.
 */
data class GiftMessage(val visibleTo: String? = null)
