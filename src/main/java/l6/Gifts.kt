/*
 * Aliases of the gift package's GiftInfo and GiftResult, so both names refer to the same types.
 */
package l6

/** The gift types, as the message sender names them. */
typealias GiftInfo = gift.GiftInfo

typealias GiftResult = gift.GiftResult
