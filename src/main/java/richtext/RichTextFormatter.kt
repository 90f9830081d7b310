package richtext

import android.text.method.LinkMovementMethod
import android.widget.TextView

/** A chat line's rich text: the view lets its spans take taps. */
object RichTextFormatter {
    fun format(context: android.content.Context, view: TextView, text: CharSequence): CharSequence {
        view.movementMethod = LinkMovementMethod.getInstance()
        return text
    }
}
