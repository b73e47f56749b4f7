package com.norrania.gemmy.services

import android.content.Context
import com.norrania.gemmy.data.CachedUserConfig

object ConfigService {
    suspend fun getUserConfig(context: Context, forceRefresh: Boolean = false): CachedUserConfig = TODO()
}
