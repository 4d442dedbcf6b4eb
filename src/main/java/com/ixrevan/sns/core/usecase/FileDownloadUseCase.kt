/*
 * Exposes the cache repository's createNewFile through the UseCase interface, keyed by a name. The
 * service-container constructor wires in resourceSource.
 */
package com.ixrevan.sns.core.usecase

import com.ixrevan.sns.core.ServiceContainer
import com.ixrevan.sns.core.data.source.cache.CacheRepository
import com.ixrevan.sns.core.usecase.base.UseCase
import java.io.File

class FileDownloadUseCase(
    private val repository: CacheRepository
) : UseCase<File, FileDownloadUseCase.Params>() {

    constructor(
        serviceLocator: ServiceContainer
    ) : this(serviceLocator.resourceSource)

    data class Params(val name: String)

    public override suspend fun run(params: Params): File =
        repository.createNewFile(params.name)

}
