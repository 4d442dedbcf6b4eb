/*
 * Suspending contract for producing named files, either written with given bytes or created empty.
 */
package com.ixrevan.sns.core.data.source.cache

import java.io.File

interface CacheRepository {
    suspend fun addFileToCache(name: String, bytes: ByteArray): File
    suspend fun createNewFile(name: String): File
}
