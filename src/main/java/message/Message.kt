package message

/** A car animation, as the car action names it. */
typealias Message = effect.Message
