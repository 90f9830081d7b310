/*
 * Converts text with ICU's Traditional-Simplified transliterator, held by one shared instance; the
 * transliterator is created on first use and reused after that.
 */
package converter

import android.icu.text.Transliterator

/** Writes Chinese text in simplified characters, as the user reads the chat. */
class TextConverter private constructor() {
    private val transliterator by lazy { Transliterator.getInstance("Traditional-Simplified") }

    fun convert(text: String): String = transliterator.transliterate(text)

    companion object {
        private val instance = TextConverter()

        fun getInstance() = instance
    }
}
