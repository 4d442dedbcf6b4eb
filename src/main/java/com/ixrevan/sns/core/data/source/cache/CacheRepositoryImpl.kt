/*
 * Creates named files in the app cache directory on the IO dispatcher, so callers can suspend from
 * the main thread.
 */
package com.ixrevan.sns.core.data.source.cache

import android.content.Context
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging.core.Logger

internal class CacheRepositoryImpl(
    private val context: Context,
) : CacheRepository {

    override suspend fun addFileToCache(name: String, bytes: ByteArray) = withContext(Dispatchers.IO) {
        File(context.cacheDir, name).apply {
            // FileOutputStream truncates any existing file of that name, so a repeated name
            // overwrites earlier content.
            val stream = FileOutputStream(this)
            try {
                stream.write(bytes)
            } finally {
                stream.flush()
                stream.close()
            }
        }
    }

    override suspend fun createNewFile(name: String) = withContext(Dispatchers.IO) {
        File(context.cacheDir, name).apply {
            try {
                // Resolves to File.createNewFile on the apply receiver; it returns false for an
                // existing file, which is then returned unchanged.
                createNewFile()
            } catch (e: Exception) {
                // Failure is only logged; the file is returned either way.
                Logger.e(e)
            }
        }
    }
}
