/*
 * Mutable integer width and height; zero is one shared instance.
 */
package common

class Size(@JvmField var width: Int = 0, @JvmField var height: Int = 0) {
    companion object {
        val zero : Size = Size(0, 0)
    }
}
