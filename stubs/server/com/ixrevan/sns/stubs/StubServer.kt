// Stand-in for the identity-verification server, which can't be had here: an okhttp3 MockWebServer
// on the loopback address with its own dispatcher, answering only the endpoints the SDK declares
// (RemoteApi, ApplicantService with the multipart id-doc upload, ServiceLogApi) from in-memory state
// for one applicant. Every answer is computed from that state and the request.
package com.ixrevan.sns.stubs

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import java.io.IOException
import java.net.InetAddress
import java.time.Instant
import java.time.temporal.ChronoUnit
import java.util.UUID
import java.util.logging.Level
import java.util.logging.Logger
import kotlin.random.Random
import okhttp3.HttpUrl
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartReader
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

/**
 * The verification server for tests and the example host. Requests must carry
 * `Authorization: Bearer <accessToken>` (else 401); only service logs are taken without it, as the
 * SDK's crash handler sends them without a token.
 */
class StubServer(@Volatile var accessToken: String = "test-access-token") {

    /** A service log the SDK posted: the level (last path segment) and its parameters. */
    data class ReceivedLog(val level: String, val params: Map<String, String>)

    private class Image(
        val id: String, val step: String, val idDocType: String?, val side: String?, val country: String?,
        val bytes: ByteArray,
    ) {
        var review: Map<String, Any?>? = null
    }

    private class Verification(val id: String, val identifierType: String, val identifier: String, val code: String) {
        val createdAt: String = now()
        var attempts = 0
        var status = "created"
    }

    /** An error answer: `{"errorCode": …, "description": …}` with the HTTP [status]. */
    private class Failure(val status: Int, val errorCode: Int, message: String) : Exception(message)

    private val server = MockWebServer()
    private val gson: Gson = GsonBuilder().serializeNulls().create()

    val applicantId: String = UUID.randomUUID().toString().replace("-", "").take(24)

    /** The only flow `flows/{flowName}/msdkInit` knows. */
    @Volatile var flowName = "basic-kyc"
    @Volatile var codeLength = 6
    @Volatile var timeToResendInSec = 60L
    /** Wrong codes allowed per verification; the last one rejects it. */
    @Volatile var maxCodeAttempts = 3
    /** The caller's country by IP; the loopback address has none unless a test sets one. */
    @Volatile var geoIpCountry: String? = null
    /** Steps whose camera screens open on an intro, by side ("FRONT_SIDE", "BACK_SIDE"). */
    @Volatile var introScreens: Map<String, List<String>> = emptyMap()
    /** The applicant-data fields shown: include / exclude lists of field names (null: all). */
    @Volatile var includedFields: List<String>? = null
    @Volatile var excludedFields: List<String>? = null

    private val createdAt = now()
    private var steps = listOf("IDENTITY", "SELFIE")
    private var lang: String? = null
    /** Applicant data by field name, email and phone included. */
    private val data = linkedMapOf<String, Any?>()
    private val metadata = linkedMapOf<String, String?>()
    private var review: Map<String, Any?> = mapOf("reviewStatus" to "init")
    private val stepReviews = mutableMapOf<String, Map<String, Any?>>()
    /** Steps without images that are submitted: applicant data sent, phone or email verified. */
    private val doneSteps = mutableSetOf<String>()
    private val images = mutableListOf<Image>()
    private var nextImageId = 1
    private val verifications = linkedMapOf<String, Verification>()
    private val logs = mutableListOf<ReceivedLog>()
    private var agreementAccepted = false

    init {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = synchronized(this@StubServer) {
                try {
                    handle(request)
                } catch (e: Failure) {
                    errorAnswer(e.status, e.errorCode, e.message.orEmpty())
                } catch (e: Exception) {
                    val bad = e is JsonParseException || e is IOException || e is IllegalArgumentException
                    errorAnswer(if (bad) 400 else 500, if (bad) INVALID else 0, e.toString())
                }
            }
        }
    }

    /**
     * Binds only the loopback address, on a free port, so nothing outside this machine can reach
     * it.
     */
    fun start() = server.start(InetAddress.getLoopbackAddress(), 0)

    fun shutdown() = server.shutdown()

    /** The base url for the SDK's Builder, ending in '/'. */
    val url: String
        get() = HttpUrl.Builder().scheme("http").host(InetAddress.getLoopbackAddress().hostAddress)
            .port(server.port).build().toString()

    /** The code the server "sent" for a verification. */
    @Synchronized
    fun issuedCode(verificationId: String): String? = verifications[verificationId]?.code

    /** The code last "sent" to an e-mail address or phone number. */
    @Synchronized
    fun lastCodeSentTo(identifier: String): String? = verifications.values.lastOrNull { it.identifier == identifier }?.code

    /** The file uploaded as an image. */
    @Synchronized
    fun uploadedBytes(imageId: String): ByteArray? = images.firstOrNull { it.id == imageId }?.bytes

    /** The country sent in an image's metadata. */
    @Synchronized
    fun uploadedCountry(imageId: String): String? = images.firstOrNull { it.id == imageId }?.country

    /** Requests the server has received. */
    val requestCount: Int get() = server.requestCount

    @get:Synchronized
    val receivedLogs: List<ReceivedLog> get() = logs.toList()

    /** Sets the applicant's required steps (idDocSetType), e.g. "IDENTITY", "SELFIE", "APPLICANT_DATA". */
    @Synchronized
    fun requireSteps(vararg steps: String) {
        this.steps = steps.toList()
    }

    /** Completes the review GREEN: every submitted step and its images are approved. */
    @Synchronized
    fun approve() = complete(mapOf("reviewAnswer" to "GREEN"), emptySet())

    /**
     * Completes the review RED with [comment]: [rejectedSteps] (by default every submitted one) are
     * rejected, the other submitted steps approved. A [final] rejection allows no resubmission.
     */
    @Synchronized
    fun reject(comment: String, final: Boolean = false, rejectedSteps: Set<String> = steps.filter(::submitted).toSet()) =
        complete(mapOf("reviewAnswer" to "RED", "moderationComment" to comment,
            "reviewRejectType" to if (final) "FINAL" else "RETRY"), rejectedSteps)

    /**
     * A review never finishes on its own here. Only an approve or reject call from the run
     * completes it, and that call judges every submitted step at once.
     */
    private fun complete(result: Map<String, Any?>, rejected: Set<String>) {
        review = mapOf("reviewStatus" to "completed", "reviewResult" to result)
        for (step in steps.filter(::submitted)) {
            val stepResult = if (step !in rejected) GREEN else result +
                // Applicant-reviewed steps take the applicant's comment in the SDK.
                ("moderationComment" to result["moderationComment"].takeUnless { step in APPLICANT_REVIEWED })
            stepReviews[step] = stepResult
            images.filter { it.step == step }.forEach { it.review = stepResult }
        }
    }

    /** Once every step is submitted and none is left rejected, an open review waits for a reviewer. */
    private fun refreshReview() {
        val result = review["reviewResult"] as? Map<*, *>
        val closed = result?.get("reviewAnswer") == "GREEN" || result?.get("reviewRejectType") == "FINAL"
        if (!closed && steps.all(::submitted) && stepReviews.values.none { it["reviewAnswer"] == "RED" }) {
            review = mapOf("reviewStatus" to "pending")
        }
    }

    /** Image steps need an image of every side of some id doc type; the others their data or code. */
    private fun submitted(step: String): Boolean = step in doneSteps ||
        images.filter { it.step == step }.groupBy { it.idDocType }.any { (type, list) ->
            type !in TWO_SIDED || list.mapNotNull { it.side }.containsAll(listOf("FRONT_SIDE", "BACK_SIDE"))
        }

    private fun handle(request: RecordedRequest): MockResponse {
        val url = request.requestUrl ?: throw Failure(400, INVALID, "No request url")
        val segments = url.pathSegments
        if (segments.getOrNull(1) != "serviceLogger" && request.getHeader("Authorization") != "Bearer $accessToken") {
            throw Failure(401, UNAUTHORIZED, ERRORS.getValue(UNAUTHORIZED))
        }
        fun on(method: String, pattern: String): List<String>? {
            val parts = pattern.split('/')
            if (method != request.method || parts.size != segments.size) return null
            if (parts.indices.any { parts[it] != "*" && parts[it] != segments[it] }) return null
            return parts.indices.filter { parts[it] == "*" }.map { segments[it] }
        }
        on("GET", "resources/msdk/i18n")?.let { return ok(messages()) }
        on("GET", "resources/sdkIntegrations/-/clientIntegrationSettings")?.let {
            return ok(mapOf("geoIpCountry" to geoIpCountry))
        }
        on("POST", "resources/sdkIntegrations/msdkInit")?.let {
            val conf = body(request)
            conf["email"]?.let { data["email"] = "$it" }
            conf["phone"]?.let { data["phone"] = "$it" }
            return ok(config())
        }
        on("POST", "resources/sdkIntegrations/flows/*/msdkInit")?.let { (flow) ->
            if (flow != flowName) throw Failure(404, NOT_FOUND, "No flow $flow")
            return ok(config())
        }
        on("GET", "resources/sdkIntegrations/agreement")?.let {
            return ok(mapOf("title" to AGREEMENT_TITLE, "text" to AGREEMENT_TEXT, "accepted" to agreementAccepted))
        }
        on("PATCH", "resources/applicants")?.let {
            val body = body(request)
            checkApplicant("${body["id"]}")
            lang = body["lang"]?.toString()
            return ok(mapOf("list" to mapOf("items" to listOf(applicant()))))
        }
        on("GET", "resources/applicantActions/*/one")?.let { (id) -> throw Failure(404, NOT_FOUND, "No applicant action $id") }
        on("POST", "resources/serviceLogger/*")?.let { (level) ->
            logs += ReceivedLog(level, body(request).mapValues { "${it.value}" })
            return MockResponse()
        }
        // The rest concern the applicant named in the path.
        if (segments.size >= 3 && segments[1] == "applicants") checkApplicant(segments[2])
        on("GET", "resources/applicants/*/one")?.let { return ok(applicant()) }
        on("POST", "resources/applicants/*/agreement")?.let {
            agreementAccepted = body(request)["accepted"] == true
            return ok(applicant())
        }
        on("GET", "resources/applicants/*/requiredIdDocsStatus")?.let { return ok(steps.associateWith(::stepStatus)) }
        on("POST", "resources/applicants/*/verifications")?.let { return ok(requestCode(body(request))) }
        on("POST", "resources/applicants/*/verifications/*/check")?.let { (_, id) ->
            return ok(checkCode(id, body(request)["code"]?.toString().orEmpty()))
        }
        on("PATCH", "resources/applicants/*/info")?.let {
            uploadData(body(request))
            return MockResponse()
        }
        on("POST", "resources/applicants/*/info/idDoc")?.let { return ok(mapOf("imageId" to upload(request))) }
        on("DELETE", "resources/applicants/*/images/*")?.let { (_, id) ->
            if (!images.removeAll { it.id == id }) throw Failure(404, NOT_FOUND, "No image $id")
            return MockResponse()
        }
        throw Failure(404, NOT_FOUND, "No endpoint ${request.method} ${url.encodedPath}")
    }

    private fun checkApplicant(id: String) {
        if (id != applicantId) throw Failure(404, NOT_FOUND, "No applicant $id")
    }

    /** Texts are only in English, so every language gets them. */
    private fun messages() = mapOf(
        "strings" to STEP_TITLES.entries.associate { (step, title) -> "sns_step_${step}_title" to title },
        "dictionaries" to mapOf("errorCodes" to ERRORS.mapKeys { "${it.key}" }),
    )

    private fun config() = mapOf(
        "applicantId" to applicantId,
        "sdkDict" to mapOf("countries" to COUNTRIES.mapValues { it.value.name }),
        "phoneMasks" to COUNTRIES.mapValues { mapOf("countryCode" to it.value.dialCode, "masks" to it.value.phoneMasks) },
        "uiConf" to mapOf("documentMasks" to COUNTRIES.mapValues { (_, c) -> c.docTypes.associateWith { "" } },
            "introScreens" to introScreens),
        "fields" to DATA_FIELDS.associate { it.name to it.label },
        "prefilled" to data.filterValues { it is String }.mapValues { "${it.value}" },
    )

    private fun applicant(): Map<String, Any?> = mapOf(
        "id" to applicantId,
        "createdAt" to createdAt,
        "lang" to lang,
        "email" to data["email"],
        "phone" to data["phone"],
        "info" to data.filterKeys { it != "email" && it != "phone" } + ("idDocs" to images
            .filter { it.idDocType != null }.distinctBy { it.idDocType to it.country }
            .map { mapOf("idDocType" to it.idDocType, "country" to it.country) }),
        "metadata" to metadata.map { (key, value) -> mapOf("key" to key, "value" to value) },
        "requiredIdDocs" to mapOf("docSets" to steps.map(::docSet), "includedFields" to includedFields, "excludedFields" to excludedFields),
        "review" to review,
    )

    private fun docSet(step: String): Map<String, Any?> = when {
        step == "APPLICANT_DATA" -> mapOf("idDocSetType" to step, "fields" to DATA_FIELDS.map {
            mapOf("name" to it.name, "required" to it.required, "editable" to true, "requiredIfKnown" to it.requiredIfKnown,
                "optionalIfKnown" to it.optionalIfKnown)
        })
        step in APPLICANT_REVIEWED -> mapOf("idDocSetType" to step)
        step.startsWith("IDENTITY") -> mapOf("idDocSetType" to step, "types" to COUNTRIES.values.flatMap { it.docTypes }.distinct())
        else -> mapOf("idDocSetType" to step, "types" to listOf(step))
    }

    /** Null (not submitted) or `{"reviewResult", "imageIds", "imageReviewResults"}`. */
    private fun stepStatus(step: String): Map<String, Any?>? {
        if (!submitted(step)) return null
        val stepImages = images.filter { it.step == step }
        return mapOf(
            "reviewResult" to stepReviews[step],
            "imageIds" to stepImages.map { it.id },
            "imageReviewResults" to stepImages.filter { it.review != null }.associate { it.id to it.review },
        )
    }

    private fun requestCode(body: Map<String, Any?>): Map<String, Any?> {
        val type = body["identifierType"]?.toString()?.lowercase()
        val identifier = body["identifier"]?.toString()?.trim().orEmpty()
        val valid = when (type) {
            "email" -> EMAIL.matches(identifier)
            "phone" -> identifier.count(Char::isDigit) >= 7
            else -> false
        }
        if (type == null || !valid) throw Failure(400, BAD_IDENTIFIER, "${ERRORS[BAD_IDENTIFIER]}: $type $identifier")
        // The code is not sent to the e-mail address or phone; it stays in this object, and
        // issuedCode and lastCodeSentTo give it to the run.
        val code = (1..codeLength).joinToString("") { "${Random.nextInt(10)}" }
        val verification = Verification(UUID.randomUUID().toString().replace("-", "").take(24), type, identifier, code)
        verifications[verification.id] = verification
        return codeAnswer(verification)
    }

    /** A right code verifies; a wrong one asks to retry until the attempts run out. */
    private fun checkCode(id: String, code: String): Map<String, Any?> {
        val verification = verifications[id] ?: throw Failure(404, NOT_FOUND, "No verification $id")
        if (verification.status == "created" || verification.status == "retry") {
            verification.attempts++
            verification.status = when {
                code == verification.code -> "verified"
                verification.attempts >= maxCodeAttempts -> "rejected"
                else -> "retry"
            }
            if (verification.status == "verified") {
                data[verification.identifierType] = verification.identifier
                val step = if (verification.identifierType == "phone") "PHONE_VERIFICATION" else "EMAIL_VERIFICATION"
                doneSteps += step
                stepReviews[step] = GREEN
                refreshReview()
            }
        }
        return codeAnswer(verification)
    }

    private fun codeAnswer(verification: Verification) = mapOf(
        "id" to verification.id,
        "createdAt" to verification.createdAt,
        "identifier" to verification.identifier,
        "identifierType" to verification.identifierType,
        "targetType" to "applicant",
        "status" to verification.status,
        "targetId" to applicantId,
        "verificationCodeLength" to verification.code.length,
        "timeToResendInSec" to timeToResendInSec,
    )

    /**
     * `fields` set values, `optionalFields` clear them; a known `requiredFields` value may not be
     * cleared, and the required fields must have a value afterwards.
     */
    private fun uploadData(body: Map<String, Any?>) {
        val cleared = (body["requiredFields"] as? List<*>).orEmpty()
        if (cleared.isNotEmpty()) throw Failure(400, MISSING_DATA, "${ERRORS[MISSING_DATA]}: ${cleared.joinToString()}")
        val updated = LinkedHashMap(data)
        (body["fields"] as? Map<*, *>).orEmpty().forEach { (name, value) -> updated["$name"] = value }
        (body["optionalFields"] as? List<*>).orEmpty().forEach { updated.remove("$it") }
        val missing = DATA_FIELDS.filter { it.required && updated[it.name]?.toString().isNullOrBlank() }
        if (missing.isNotEmpty()) throw Failure(400, MISSING_DATA, "${ERRORS[MISSING_DATA]}: ${missing.joinToString { it.name }}")
        data.clear()
        data.putAll(updated)
        (body["metadata"] as? List<*>).orEmpty().filterIsInstance<Map<*, *>>()
            .forEach { metadata["${it["key"]}"] = it["value"]?.toString() }
        doneSteps += "APPLICANT_DATA"
        stepReviews.remove("APPLICANT_DATA")
        refreshReview()
    }

    /** Parts "metadata" (JSON with idDocSetType, idDocType, idDocSubType, country) and "content". */
    private fun upload(request: RecordedRequest): String {
        val boundary = request.getHeader("Content-Type")?.toMediaTypeOrNull()?.parameter("boundary")
            ?: throw Failure(400, INVALID, "Not a multipart request")
        val parts = mutableMapOf<String, ByteArray>()
        MultipartReader(request.body, boundary).use { reader ->
            while (true) {
                val part = reader.nextPart() ?: break
                part.use {
                    val name = Regex("name=\"([^\"]*)\"").find(it.headers["Content-Disposition"].orEmpty())?.groupValues?.get(1)
                    if (name != null) parts[name] = it.body.readByteArray()
                }
            }
        }
        val meta = gson.fromJson<Map<String, Any?>>(parts["metadata"]?.decodeToString(), MAP).orEmpty()
        val content = parts["content"]?.takeIf { it.isNotEmpty() } ?: throw Failure(400, INVALID, "No file content")
        val step = meta["idDocSetType"]?.toString()
        if (step == null || step !in steps) throw Failure(400, INVALID, "Not a required step: $step")
        val (type, side) = meta["idDocType"]?.toString() to meta["idDocSubType"]?.toString()
        images.removeAll { it.step == step && it.idDocType == type && it.side == side }
        val image = Image("${nextImageId++}", step, type, side, meta["country"]?.toString(), content)
        images += image
        stepReviews.remove(step)
        refreshReview()
        return image.id
    }

    private fun body(request: RecordedRequest): Map<String, Any?> =
        gson.fromJson<Map<String, Any?>>(request.body.readUtf8(), MAP) ?: throw Failure(400, INVALID, "No body")

    private fun ok(body: Any?) = MockResponse().setHeader("Content-Type", "application/json; charset=utf-8")
        .setBody(gson.toJson(body))

    private fun errorAnswer(status: Int, errorCode: Int, description: String) = MockResponse().setResponseCode(status)
        .setHeader("Content-Type", "application/json; charset=utf-8")
        .setBody(gson.toJson(mapOf("code" to status, "errorCode" to errorCode, "description" to description)))

    private class Country(val name: String, val dialCode: String, val phoneMasks: List<String>, val docTypes: List<String>)

    private class DataField(
        val name: String, val label: String, val required: Boolean = false,
        val requiredIfKnown: Boolean = false, val optionalIfKnown: Boolean = false,
    )

    private companion object {
        const val UNAUTHORIZED = 1001
        const val NOT_FOUND = 1002
        const val INVALID = 1003
        const val MISSING_DATA = 1004
        const val BAD_IDENTIFIER = 1005

        val ERRORS = mapOf(
            UNAUTHORIZED to "The access token is missing or not valid",
            NOT_FOUND to "Not found",
            INVALID to "The request is not valid",
            MISSING_DATA to "Required data is missing",
            BAD_IDENTIFIER to "The e-mail address or phone number is not valid",
        )
        /** Kept referenced so the level stays: MockWebServer logs every request at INFO. */
        val QUIET: Logger = Logger.getLogger(MockWebServer::class.java.name).apply { level = Level.WARNING }
        val MAP = object : TypeToken<Map<String, Any?>>() {}.type
        val EMAIL = Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")
        val GREEN = mapOf<String, Any?>("reviewAnswer" to "GREEN")
        val TWO_SIDED = setOf("ID_CARD", "DRIVERS", "RESIDENCE_PERMIT")
        val APPLICANT_REVIEWED = setOf("APPLICANT_DATA", "PHONE_VERIFICATION", "EMAIL_VERIFICATION")
        val STEP_TITLES = mapOf(
            "IDENTITY" to "Identity document", "SELFIE" to "Selfie", "VIDEO_SELFIE" to "Video selfie",
            "APPLICANT_DATA" to "Personal data", "PHONE_VERIFICATION" to "Phone number", "EMAIL_VERIFICATION" to "E-mail address",
        )
        val COUNTRIES = mapOf(
            "GBR" to Country("United Kingdom", "44", listOf("#### ######"), listOf("PASSPORT", "DRIVERS", "RESIDENCE_PERMIT")),
            "DEU" to Country("Germany", "49", listOf("### ########", "#### #######"), listOf("PASSPORT", "ID_CARD", "DRIVERS")),
            "USA" to Country("United States", "1", listOf("### ### ####"), listOf("PASSPORT", "ID_CARD", "DRIVERS")),
        )
        val DATA_FIELDS = listOf(
            DataField("firstName", "First name", required = true),
            DataField("lastName", "Last name", required = true),
            DataField("middleName", "Middle name"),
            DataField("dob", "Date of birth", requiredIfKnown = true),
            DataField("country", "Country", optionalIfKnown = true),
        )
        const val AGREEMENT_TITLE = "Processing of personal data"
        const val AGREEMENT_TEXT = "I agree that my documents and data are processed to verify my identity."

        fun now(): String = Instant.now().truncatedTo(ChronoUnit.SECONDS).toString()
    }
}
