/*
 * Defines two filter kinds, one named for uncategorized items and one for untagged items.
 */
package com.xh.homepage.bean

/**
 * 筛选类型
 */
enum class FilterType {
    UNCATEGORIZED,
    UNTAGGED
}
