/*
 * Writes raw bytes into the cache repository and returns the File that addFileToCache gives back.
 */
package com.ixrevan.sns.core.usecase

import com.ixrevan.sns.core.ServiceContainer
import com.ixrevan.sns.core.data.source.cache.CacheRepository
import com.ixrevan.sns.core.usecase.base.UseCase
import java.io.File
import java.util.UUID

class SaveFileUseCase(
    private val repository: CacheRepository
) : UseCase<File, SaveFileUseCase.Params>() {

    constructor(
        serviceLocator: ServiceContainer
    ) : this(serviceLocator.resourceSource)

    class Params(
        val name: String?,
        val data: ByteArray
    )

    public override suspend fun run(params: Params): File =
        repository.addFileToCache(params.name ?: "${UUID.randomUUID()}.jpg", params.data)

}
