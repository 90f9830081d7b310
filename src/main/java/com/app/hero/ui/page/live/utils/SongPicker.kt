/*
 * Picks a random subset of song ids using rules parsed from a text string. parseRules must run
 * first; with no rules, pickSongs returns null.
 */
package com.app.hero.ui.page.live.utils

import kotlin.random.Random

class SongPicker {

    /**
     * Each entry is (cond, n, m), in the order pickSongs destructures it.
     */
    private val rules = mutableListOf<Triple<Int, Int, Int>>()
    private var lastInput: String? = null

    /**
     * 取第一条 n > 0 且列表数量未达到 cond（或 cond <= 0）的规则，
     * 随机抽取 m + [0, n) 个，用逗号拼接；没有可用规则时返回 null
     */
    fun pickSongs(list: List<Long?>): String? {
        var count = 0
        // For example, with rules (10,3,2) then (0,2,1) and a list of 12, the first rule is
        // skipped and the count becomes 1 plus 0 or 1.
        for ((cond, n, m) in rules) {
            if (n > 0) {
                if (list.size >= cond && cond > 0) {
                    count = 0
                    continue
                }
                count = m + Random.nextInt(n)
                break
            }
        }
        return if (count > 0) {
            // A count larger than the list takes the whole list, and null ids are joined as
            // "null".
            list.shuffled()
                .take(count)
                .joinToString(",")
        } else {
            null
        }
    }

    fun parseRules(str: String?) {
        // Repeated input is skipped, and a null string keeps the previous rules.
        if (lastInput == str) return
        lastInput = str
        str ?: return
        rules.clear()
        // For example, "10,3,2;0,2,1" yields two triples, while a number beyond the Int range
        // drops its triple.
        Regex("([0-9]+,[0-9]+,[0-9]+)").findAll(str).forEach { match ->
            val f = match.value.let { v ->
                v.split(",").let { l -> (0..2).map { l.getOrNull(it)?.toIntOrNull() } }
            }
            if (f.any { it == null }) return@forEach
            rules.add(Triple(f[0]!!, f[1]!!, f[2]!!))
        }
    }
}
