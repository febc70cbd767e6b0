/*
 * Ties each color key to its display colors and its folder and bookmark icons, and offers lookups
 * by key or by primary color that fall back to DARK_BLUE when nothing matches.
 */
package com.xh.homepage.bean

import androidx.annotation.DrawableRes
import com.xh.ainotebook.R

/**
 * 笔记颜色枚举
 */
enum class NoteColor(
    val key: String,
    val primaryColor: Int,
    val lightColor: Int,
    @DrawableRes val smallFolderIconRes: Int,
    @DrawableRes val listFolderIconRes: Int,
    @DrawableRes val bookmarkIconRes: Int
) {
    /**
     * Literals starting with 0xFF exceed Int.MAX_VALUE, so Kotlin types them as Long and they need
     * toInt(); the light values already fit in Int.
     */
    DARK_BLUE("dark_blue", 0xFF627FF6.toInt(), 0x1A627FF6, R.drawable.ic_folder_small_dark_blue, R.drawable.ic_folder_big_dark_blue, R.drawable.ic_bookmark_dark_blue),
    RED("red", 0xFFFF7F7B.toInt(), 0x1AFF7F7B, R.drawable.ic_folder_small_red, R.drawable.ic_folder_big_red, R.drawable.ic_bookmark_red),
    YELLOW("yellow", 0xFFFFCC00.toInt(), 0x1AFFCC00, R.drawable.ic_folder_small_yellow, R.drawable.ic_folder_big_yellow, R.drawable.ic_bookmark_yellow),
    GREEN("green", 0xFF65C266.toInt(), 0x1A65C266, R.drawable.ic_folder_small_green, R.drawable.ic_folder_big_green, R.drawable.ic_bookmark_green),
    LIGHT_BLUE("light_blue", 0xFF4D91FF.toInt(), 0x1A4D91FF, R.drawable.ic_folder_small_light_blue, R.drawable.ic_folder_big_light_blue, R.drawable.ic_bookmark_light_blue);

    companion object {
        /**
         * Built once from entries; keys must stay unique, since associateBy keeps only the last
         * entry for a repeated key.
         */
        private val keyMap: Map<String, NoteColor> = entries.associateBy { it.key }

        fun fromKey(key: String?): NoteColor {
            // A null or unknown key, such as "purple", yields DARK_BLUE instead of failing.
            return keyMap[key] ?: DARK_BLUE
        }

        fun fromPrimaryColor(color: Int): NoteColor {
            // Linear scan comparing whole Int values, so a color whose alpha byte differs finds no
            // match and yields DARK_BLUE.
            return entries.find { it.primaryColor == color } ?: DARK_BLUE
        }

        /**
         * Keys come back in declaration order.
         */
        fun allKeys(): List<String> = entries.map { it.key }
    }
}
