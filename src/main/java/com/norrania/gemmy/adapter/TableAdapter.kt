/*
 * Holds only the callback; no rows or views are kept here.
 */
package com.norrania.gemmy.adapter

/** Hands a chosen table row (its two cells) to its callback. */
class TableAdapter(val callback: Callback) {
    interface Callback {
        fun onTableRowSelected(first: String, second: String)
    }
}
