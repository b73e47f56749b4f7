package com.norrania.gemmy.adapter

/** A click on a saved-chat row: the row's position. */
class ChatCallback(val position: Int)
