/*
 * Song contract; type 5 marks a song as local unless isLocal is overridden.
 */
package com.app.hero.model

// =========== Song 接口 ===========//
interface Song {
    val type: Int
    val name: String
    val artist2: String
    val duration: Int
    val cover: String
    val isLocal: Boolean
        get() = 5 == type
}
