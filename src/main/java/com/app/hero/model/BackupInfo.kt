/*
 * Declares a backup source's score, label and kind; kind 1 marks a backup song.
 */
package com.app.hero.model

/**
 * 备份信息接口 - 定义备份源的基本属性
 */
interface BackupInfo {
    val score: Float
    val label: String
    val kind: Int
}
