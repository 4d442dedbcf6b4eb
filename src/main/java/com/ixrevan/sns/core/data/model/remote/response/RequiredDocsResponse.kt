package com.ixrevan.sns.core.data.model.remote.response

import com.ixrevan.sns.core.data.model.remote.RemoteRequiredDoc

/**
 * The applicant's required documents in the server's order (read by RequiredDocsDeserializer).
 */
class RequiredDocsResponse(val docs: List<RemoteRequiredDoc>)
