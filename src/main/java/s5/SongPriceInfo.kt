package s5

import com.app.hero.model.ApiResponse

/** What adding a song costs: the prompt, the prices and the currency (1 diamonds, else coins). */
class SongPriceInfo(val diamondPrice: Long = 0, val coinPrice: Long = 0, val currencyType: Int = 1) : ApiResponse()

/** The answer to paying for a song: the room's anchor and code on success. */
class AddSongResult(val anchorId: Long = 0, val roomCode: String = "") : ApiResponse()
