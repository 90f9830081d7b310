package w1

/** A member's count, as the room statistics name it. */
typealias g_2 = entity.StatsValue

/** A change to a user, as the room API names it. */
typealias q_2 = request.UserRequest
