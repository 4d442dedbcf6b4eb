/*
 * Holds the dependencies of one session and builds each on first access, through small function
 * objects handed to lazy. The objects are built along a chain: reading a repository creates its
 * API proxy, the proxy creates Retrofit, and Retrofit creates the OkHttp client with its auth,
 * token and logging interceptors. One static instance is reused while callers pass an equal
 * session, and a different session replaces it. Server-supplied strings and dictionaries are
 * pushed in through setters and read at lookup time by strings, resourceText and
 * ErrorCodesStringProvider. The access token is kept on the session itself.
 */
package com.ixrevan.sns.core

import android.app.Activity
import android.content.Context
import com.google.gson.Gson
import com.ixrevan.sns.core.common.ResourceStringProvider
import com.ixrevan.sns.core.common.SNSSession
import com.ixrevan.sns.core.common.Settings
import com.ixrevan.sns.core.common.StringProvider
import com.ixrevan.sns.core.data.api.adapter.ErrorCallAdapterFactory
import com.ixrevan.sns.core.data.model.Applicant
import com.ixrevan.sns.core.data.network.interceptor.AccessTokenInterceptor
import com.ixrevan.sns.core.data.network.interceptor.AuthInterceptor
import com.ixrevan.sns.core.data.source.applicant.ApplicantRepository
import com.ixrevan.sns.core.data.source.applicant.ApplicantRepositoryImpl
import com.ixrevan.sns.core.data.source.applicant.remote.ApplicantDataSourceImpl
import com.ixrevan.sns.core.data.source.applicant.remote.ApplicantService
import com.ixrevan.sns.core.data.source.cache.CacheRepository
import com.ixrevan.sns.core.data.source.cache.CacheRepositoryImpl
import com.ixrevan.sns.core.data.repository.CommonRepository
import com.ixrevan.sns.core.data.source.common.CommonRepositoryImpl
import com.ixrevan.sns.core.data.repository.RemoteApi
import com.ixrevan.sns.core.data.logging.ServiceLogApi
import com.ixrevan.sns.core.data.logging.ServiceLogRepository
import com.ixrevan.sns.core.data.logging.ServiceLogSource
import com.ixrevan.sns.core.data.storage.SettingsStorage
import com.ixrevan.sns.core.data.storage.SharedPrefsSettings
import com.ixrevan.sns.core.usecase.FaceDetector
import logging.core.Logger
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit

class ServiceContainer(
    private val contextRef: WeakReference<Context>,
    val session: SNSSession,
) {

    companion object {

        /**
         * Process-wide slot for the last container created. It is overwritten whenever getOrCreate
         * sees a session that is not equal to the stored one.
         */
        private var instance: ServiceContainer? = null

        // Reuses the current container while it belongs to the same session
        fun getOrCreate(activity: Activity, session: SNSSession): ServiceContainer {
            // Sessions are compared with equals. On a mismatch, a fresh container is built with
            // empty maps and unbuilt lazies, and only the application context is kept, so the
            // activity itself is not referenced.
            return instance?.takeIf {
                it.session == session
            } ?: ServiceContainer(WeakReference(activity.applicationContext), session).also {
                instance = it
            }
        }

        /**
         * The container of the running session, for code that has only a context.
         */
        internal val current: ServiceContainer? get() = instance
    }

    /**
     * Throws NullPointerException if the weak reference has been cleared. Every initializer that
     * needs a context goes through this property, and so does resourceText.
     */
    val applicationContext: Context
        get() = contextRef.get()!!.applicationContext

    /**
     * These use Kotlin's default synchronized lazy, so concurrent first reads build only one
     * instance of each.
     */
    internal val prefsSource: SettingsStorage by lazy(PreferencesLazy())
    val commonSource: CommonRepository by lazy(CommonServiceLazy())
    val applicantSource: ApplicantRepository by lazy(ApplicantSourceLazy())
    internal val logSource: ServiceLogSource by lazy(LogServiceLazy())
    val resourceSource: CacheRepository by lazy(ResourceSourceLazy())

    /**
     * Reads stringMap at call time, so strings supplied later through setStrings are picked up. A
     * missing key is logged at debug level and yields null.
     */
    val strings: StringProvider = object : StringProvider {
        override fun getText(resourceKey: String): CharSequence? {
            return stringMap[resourceKey]
                ?: run {
                    Logger.d("StringRepository: $resourceKey is not found")
                    null
                }
        }
    }

    /**
     * Turns a resource id into its entry name and prefers a server string stored under that name.
     * For example, R.string.title is looked up as "title", and the packaged text is used only when
     * no such string exists.
     */
    val resourceText: ResourceStringProvider = object : ResourceStringProvider {
        override fun getText(id: Int): CharSequence {
            val resName = applicationContext.resources.getResourceEntryName(id)
            return strings.getText(resName) ?: applicationContext.resources.getText(id)
        }
    }

    val gson: Gson by lazy(GsonProvider)
    val httpClient: OkHttpClient by lazy(HttpClientLazy())
    private val retrofit: Retrofit by lazy(RetrofitLazy())
    private val commonService: RemoteApi by lazy(CommonServiceProxyLazy())
    private val applicantService: ApplicantService by lazy(ApplicantServiceLazy())
    private val logService: ServiceLogApi by lazy(LogServiceProxyLazy())

    val faceDetector: FaceDetector by lazy(FaceDetectorProvider)
    val settings: Settings by lazy(SettingsProvider)

    /**
     * Reads and writes go straight to the session, so a new container for the same session sees
     * the same token. AccessTokenInterceptor is given this store.
     */
    val accessTokenStore: ValueStore<String> = object : ValueStore<String> {
        override fun put(newValue: String) {
            session.accessToken = newValue
        }

        override fun get(): String {
            return session.accessToken
        }
    }

    /**
     * Replaced as a whole by setStrings, never merged. It stays empty until the first call.
     */
    private var stringMap: Map<String, String> = emptyMap()
    /**
     * Outer keys name dictionaries; only "errorCodes" is read in this class.
     */
    private var dictionaryMap: Map<String, Map<String, String>> = emptyMap()

    var currentApplicant: Applicant? = null

    fun setStrings(strings: Map<String, String>) {
        stringMap = strings
    }

    fun setDictionaries(dictionaries: Map<String, Map<String, String>>) {
        dictionaryMap = dictionaries
    }

    /**
     * Null until setDictionaries supplies an "errorCodes" entry.
     */
    fun getErrorCodes() = dictionaryMap["errorCodes"]

    val flowName: String? get() = session.flowName

    private inner class PreferencesLazy : () -> SettingsStorage {
        override fun invoke(): SettingsStorage = createPrefsSource()

        private fun createPrefsSource(): SettingsStorage {
            // Private preferences file shared by every container in the process, so settings
            // outlive any single session.
            return SharedPrefsSettings(applicationContext.getSharedPreferences("idensic_mobile_sdk", Context.MODE_PRIVATE))
        }
    }

    private inner class CommonServiceLazy : () -> CommonRepository {
        override fun invoke(): CommonRepository = createCommonSource()

        private fun createCommonSource(): CommonRepository {
            // Reading commonService here is what triggers creation of the Retrofit proxy and the
            // HTTP client.
            return CommonRepositoryImpl(commonService)
        }
    }

    private inner class ApplicantSourceLazy : () -> ApplicantRepository {
        override fun invoke(): ApplicantRepository = createApplicantSource()

        private fun createApplicantSource(): ApplicantRepository {
            // The data source gets both the Retrofit proxy and the same OkHttpClient, so direct
            // requests to session.url share the same interceptors and timeouts.
            return ApplicantRepositoryImpl(
                ApplicantDataSourceImpl(
                    applicantService,
                    httpClient,
                    session.url
                )
            )
        }
    }

    private inner class LogServiceLazy : () -> ServiceLogSource {
        override fun invoke(): ServiceLogSource = createLogSource()

        private fun createLogSource(): ServiceLogSource {
            return ServiceLogRepository(logService)
        }
    }

    private inner class ResourceSourceLazy : () -> CacheRepository {

        override fun invoke() = createResourceSource()

        private fun createResourceSource(): CacheRepository {
            return CacheRepositoryImpl(applicationContext)
        }

    }

    private inner class HttpClientLazy : () -> OkHttpClient {
        override fun invoke(): OkHttpClient = createHttpClient()

        private fun createHttpClient(): OkHttpClient {
            // Each phase is capped at 30 s, and callTimeout also caps the whole call. Interceptors
            // run in the order they are added: auth, then access token, then logging last, so the
            // log shows headers added by the first two.
            return OkHttpClient.Builder()
                .callTimeout(30, TimeUnit.SECONDS)
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .pingInterval(20, TimeUnit.SECONDS)
                .addInterceptor(AuthInterceptor(prefsSource))
                .addInterceptor(AccessTokenInterceptor(accessTokenStore))
                .addInterceptor(HttpLoggingInterceptor().apply {
                    // Full request and response bodies are logged only when isDebug is true.
                    level = if (SdkInstanceHolder.isDebug) {
                        HttpLoggingInterceptor.Level.BODY
                    } else {
                        HttpLoggingInterceptor.Level.NONE
                    }
                })
                .build()
        }
    }

    private inner class RetrofitLazy : () -> Retrofit {
        override fun invoke(): Retrofit = createRetrofit()

        private fun createRetrofit(): Retrofit {
            // session.url is fixed when Retrofit is first built. Retrofit rejects a base URL whose
            // path does not end in "/". Error texts come from ErrorCodesStringProvider at error
            // time, so dictionaries set later still apply.
            return Retrofit.Builder()
                .baseUrl(session.url)
                .client(httpClient)
                .addCallAdapterFactory(ErrorCallAdapterFactory(ErrorCodesStringProvider(this@ServiceContainer)))
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build()
        }
    }

    private inner class CommonServiceProxyLazy : () -> RemoteApi {
        override fun invoke(): RemoteApi = createCommonServiceProxy()

        private fun createCommonServiceProxy(): RemoteApi {
            // This proxy and the applicant and log proxies all come from the same Retrofit
            // instance, so they share its base URL, client, call adapter and converter.
            return retrofit.create(RemoteApi::class.java)
        }
    }

    private inner class ApplicantServiceLazy : () -> ApplicantService {
        override fun invoke(): ApplicantService = createApplicantServiceProxy()

        private fun createApplicantServiceProxy(): ApplicantService {
            return retrofit.create(ApplicantService::class.java)
        }
    }

    private inner class LogServiceProxyLazy : () -> ServiceLogApi {
        override fun invoke(): ServiceLogApi = createLogServiceProxy()

        private fun createLogServiceProxy(): ServiceLogApi {
            return retrofit.create(ServiceLogApi::class.java)
        }
    }
}
