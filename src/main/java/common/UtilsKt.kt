package common

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.WindowInsets
import android.view.WindowInsetsController
import android.view.WindowManager
import android.widget.TextView
import com.app.hero.ui.R
import com.google.android.material.bottomsheet.BottomSheetDialog
import java.lang.reflect.Array
import java.nio.Buffer
import kotlin.collections.elementAtOrNull
import kotlin.reflect.KCallable
import kotlin.reflect.full.declaredMembers
import kotlin.reflect.full.superclasses
import kotlin.reflect.jvm.isAccessible
import logging.LiveLog
import org.json.JSONArray
import org.json.JSONObject
import store.ValueStore

val void: Void? = null

fun currentValue(): String? {
    return ValueStore.getInstance()?.getValue()
}

/**
 * Treats null as empty; otherwise looks for a count/size/length member via reflection
 * and reports whether it returns 0.
 */
fun <T> isEmpty(input: T): Boolean {
    if (input == null) return true
    val members = ArrayList<KCallable<*>>()
    for (klass in input::class.superclasses) {
        klass.members.let { members.addAll(it) }
        // Superclass members come first; declared members are added only if no member of that name
        // is already listed.
        klass.declaredMembers.filter { !members.any { i -> i.name == it.name } }.let { members.addAll(it) }
    }
    input::class.members.let { members.addAll(it) }
    input::class.declaredMembers.filter { !members.any { i -> i.name == it.name } }.let { members.addAll(it) }

    val calb by lazy {
        members.filter { it.name.contains("count") || it.name.contains("size") || it.name.contains("length") }
    }

    if (calb.isNotEmpty()) {
        for (call in calb) {
            try {
                call.isAccessible = true
                // The first matching member that can be called decides; a non-Int result counts as
                // not empty.
                return (call.call(input) as? Int) == 0
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
        // Reached only when every count/size/length member threw.
        if (input.javaClass.isArray) return Array.getLength(input) == 0
        if (input is Buffer) return input.remaining() == 0
    }
    return false
}

fun <T> Any.castValue(): T {
    // Unchecked cast: a wrong T fails where the value is used, not here.
    return this as T
}

fun <T> isNotEmpty(input: T) : Boolean {
    return !isEmpty(input)
}

fun <T> isSame(first: Comparable<T>?, second: Comparable<T>?): Boolean {
    // Uses equals, so two nulls count as the same.
    return first == second
}

fun String.extractNumber() : String {
    // Matches only a leading number after optional whitespace, which is left out: "12px" and
    // " 12px" give "12", "px12" gives "0".
    val regex = "^\\s*([-+]?[0-9]*\\.?[0-9]+([eE][-+]?[0-9]+)?)".toRegex()
    val match = regex.find(this)
    return match?.groupValues?.get(1) ?: "0"
}

/**
 * Null receiver and empty collection both give null.
 */
fun <T> Collection<T>?.firstOrNull() : T? {
    if (this == null) return null
    if (this.isNotEmpty()) return this.first()
    return null
}

fun <T> Collection<T>?.lastOrNull() : T? {
    if (this == null) return null
    if (this.isNotEmpty()) return this.last()
    return null
}

fun toInt(obj: Any?): Int {
    // Null gives 0; a decimal such as "2.5" makes toInt throw NumberFormatException.
    return (if (obj != null) obj.toString().extractNumber().toInt() else 0)
}

fun <T> Collection<T>?.elementAtOrNull(index: Int) : T? {
    if (this == null) return null
    // The explicit kotlin.collections import makes this resolve to the library function, not back
    // to this one; an out-of-range index gives null.
    return this.elementAtOrNull(index)
}

fun String.findRange(str: String?): TextRange {
    if (str == null || str.isEmpty()) return TextRange()
    val range = TextRange()
    val index = this.indexOf(str)
    if (index != -1) {
        range.setStart(index)
        // The end is exclusive: "ab" in "xxab" gives start 2, end 4; null, empty or absent text
        // gives a default TextRange.
        range.setEnd(index + str.length)
    } else {
        return TextRange()
    }
    return range
}

fun runOnMainThread(block: () -> Unit) {
    // Runs synchronously on the main thread; from any other thread it is posted and runs later.
    if (Looper.myLooper() == Looper.getMainLooper()) {
        block()
    } else {
        Handler(Looper.getMainLooper()).post(block)
    }
}

fun parseJson(res: String? = null): JSONObject {
    if (res != null) {
        // Null or unparsable input yields a new empty object; errors are logged, not thrown.
        try {
            return JSONObject(res)
        } catch (e: Exception) {
            LiveLog.logger.channel("error").log("Exception  happen   " + ExceptionInfo(e), e.message)
        }
    }
    return JSONObject("{}")
}

@JvmName("toJsonObject")
fun String?.parseJson() : JSONObject {
    return parseJson(this)
}

inline fun View.setHidden(newValue: Boolean) {
    // GONE, not INVISIBLE, so the view also gives up its layout space.
    this.visibility = if (newValue) View.GONE else View.VISIBLE
}

fun concat(vararg params: Any?): String {
    var a = ""
    for (v in params) {
        // Null elements are appended as "null".
        a += v.toString()
    }
    return a
}

/**
 * 合并两个array
 */
inline fun JSONArray.concatArrays(other: JSONArray): JSONArray {
    // Neither input array is changed; their elements go into a new array in order.
    val merged = JSONArray()
    this.let {
        for (i in 0 until it.length()) {
            merged.put(it.get(i))
        }
    }
    for (i in 0 until other.length()) {
        merged.put(other.get(i))
    }

    return merged
}

inline fun JSONObject.optInt(key: String) : Int {
    return if (!this.isNull(key)) this.optString(key).extractNumber().toInt() else 0
}

fun JSONObject.optJsonObject(key: String?) : JSONObject {
    // Missing, null-keyed or non-object values give a fresh empty object, never null.
    if (!this.has(key) || key == null || !(this[key] is JSONObject)) {
        return parseJson()
    }
    return this.getJSONObject(key)
}
fun JSONArray.optJsonObjectAt(index: Int) : JSONObject {
    // Out-of-range or non-object entries give a fresh empty object.
    if (index < 0 || index >= this.length() || !(this[index] is JSONObject)) {
        return parseJson()
    }
    return this.getJSONObject(index)
}

fun JSONObject.optJsonArray(key: String) : JSONArray? {
    // Missing keys, JSON null and non-array values all give null.
    if (this.isNull(key) || !(this[key] is JSONArray)) {
        return void as JSONArray?
    }
    return this.getJSONArray(key)
}
fun JSONObject.optLong(key: String): Long {
    return if (!this.isNull(key)) this.optString(key).extractNumber().toLong() else 0
}
fun JSONObject.optString(key: String) : String {
    return if (!this.isNull(key)) this[key].toString() else ""
}

fun JSONObject.optBoolean(key: String) : Boolean {
    return if (!this.isNull(key)) {
        var v = false
        if (this[key] is String) {
            val vx = this.getString(key)
            v = vx == "true" || vx == "1"
        }
        if (this[key] is Int) {
            v = this.getInt(key) == 1
        }
        v
    } else false
}

fun ByteArray?.bytesToString(): String {
    // Null gives ""; bytes are decoded as UTF-8.
    return if (this != null) String(this, Charsets.UTF_8) else ""
}

@SuppressLint("ObsoleteSdkInt")
fun createBottomSheetWithLayout(activity: Activity, id: Int): BottomSheetDialog {
    val dialog = BottomSheetDialog(activity, R.style.TransparentBottomSheetDialogTheme)
    dialog.setContentView(id)
    val params = WindowManager.LayoutParams().apply {
        width = WindowManager.LayoutParams.MATCH_PARENT
        height = WindowManager.LayoutParams.MATCH_PARENT
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // 让内容延伸到刘海区域
            layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        }
    }
    dialog.window?.attributes = params
    // 40% black: alpha 0.4 × 255 gives 102.
    dialog.window?.setBackgroundDrawable(ColorDrawable(colorOf(0, 0, 0, 0.4f)))

    // 去除bottom sheet 顶部高度 , 添加对齐 , 遮罩高度
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        dialog.window?.setDecorFitsSystemWindows(false)
        dialog.window?.insetsController?.hide(WindowInsets.Type.statusBars())
        dialog.window?.insetsController?.systemBarsBehavior = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
    }
    return dialog
}

fun createBottomSheet(activity: Activity): BottomSheetDialog {
    return BottomSheetDialog(activity, R.style.TransparentBottomSheetDialogTheme)
}

/**
 * Creates a color value from the given alpha, red, green, and blue component ARGB values.
 *
 * @param alpha The alpha component of the color, between 0.0 and 1.0.
 * @param r The red component of the color, between 0 and 255.
 * @param g The green component of the color, between 0 and 255.
 * @param b The blue component of the color, between 0 and 255.
 * @return The color value created from the provided ARGB values.
 */
fun colorOf(r: Int, g: Int, b: Int, alpha: Float): Int {
    // Alpha is the last argument and is truncated: 0.5f gives 127.
    return Color.argb((alpha * 255).toInt(), r, g, b)
}

/**
 * Creates a color value with the specified alpha component applied to an existing color.
 *
 * @param alpha the alpha component, as a float between 0 (fully transparent) and 1 (fully opaque)
 * @param color the color to apply the alpha to, as an integer in ARGB format
 * @return the new color value with the specified alpha applied
 */
fun withAlpha(color: Int, alpha: Float): Int {
    // The alpha already in the color is discarded.
    return Color.argb((alpha * 255).toInt(), Color.red(color), Color.green(color), Color.blue(color))
}

/**
 * Returns the size of this TextView, including padding.
 */
fun TextView?.getSize(): Size {
    if (this == null) return Size.zero
    // Must run after layout; before that, a TextView has no layout.
    val layout = this.layout
    val height = layout.height + this.paddingTop + this.paddingBottom
    val width = layout.width + this.paddingStart + this.paddingEnd
    return Size(width, height)
}

fun TextView.measureWidth(activity: Activity?): Int {
    if (activity == null) return 0
    val paint = Paint()
    // Measures one line using only the text size, ignoring typeface, wrapping and padding.
    paint.textSize = this.textSize

    return paint.measureText((this.text ?: "").toString()).toInt()
}

private val transparent = colorOf(0, 0, 0, 0f)
