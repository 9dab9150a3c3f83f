/*
 * Plain holder with mutable fields for one storage entry's label, state, flags and block counts.
 */
package com.fenravio.systemtest.config.bean

class GridItem(
    var label: String,
    var status: String,
    var isEmulated: Boolean,
    var isRemovable: Boolean,
    var freeBlocks: Long,
    var totalBytes: Long
)
