/*
 * Mutable result holder: numeric code starting at -1, optional message, untyped payload.
 */
package common

class Result2 {
    companion object {
        @JvmStatic
        fun obtain(): Result2 {
            return Result2()
        }
    }
    @JvmField
    var code:Int = -1
    @JvmField
    var message: String? = null
    @JvmField
    var data: Any? = null
}
