/*
 * Builds and holds one SDK session as process-wide state. A Builder collects configuration, and
 * build() validates it into an ActiveSdk. On onStart the session installs a crash reporter, plants
 * its log tree, records itself as current and launches the SDK's activity. The object's properties
 * then read from the current session and fall back to defaults when there is none. shutdown undoes
 * onStart's global changes in reverse order and clears the session, while uncaught exceptions
 * during a session are posted to the API's log endpoint before the previous handler runs.
 */
package com.ixrevan.sns.core

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.annotation.CallSuper
import com.google.android.gms.security.ProviderInstaller
import com.google.gson.Gson
import com.ixrevan.sns.core.callbacks.SdkCallbacks
import com.ixrevan.sns.core.common.AppInfo
import com.ixrevan.sns.core.common.LogTree
import com.ixrevan.sns.core.common.NoOpLogTree
import com.ixrevan.sns.core.common.SNSSession
import com.ixrevan.sns.core.common.UrlUtils
import com.ixrevan.sns.core.data.listener.Analytics
import com.ixrevan.sns.core.data.listener.DataHandler
import com.ixrevan.sns.core.data.listener.EventBus
import com.ixrevan.sns.core.data.listener.ImageLoader
import com.ixrevan.sns.core.data.listener.ImageLoaderImpl
import com.ixrevan.sns.core.data.listener.Repository
import com.ixrevan.sns.core.data.listener.SdkStorage
import com.ixrevan.sns.core.data.listener.TokenExpirationHandler
import com.ixrevan.sns.core.data.model.InvalidConfigException
import com.ixrevan.sns.core.data.model.LogLevel
import com.ixrevan.sns.core.data.model.LogParams
import com.ixrevan.sns.core.data.model.SNSSDKState
import com.ixrevan.sns.core.data.model.SdkConf
import com.ixrevan.sns.core.data.model.SdkEvent
import com.ixrevan.sns.core.data.model.SupportItem
import com.ixrevan.sns.core.data.model.asMap
import com.ixrevan.sns.core.data.network.interceptor.AuthInterceptor
import com.ixrevan.sns.core.data.logging.ServiceLogApi
import com.ixrevan.sns.core.data.storage.SettingsStorage
import com.ixrevan.sns.core.data.storage.SharedPrefsSettings
import java.io.PrintWriter
import java.io.StringWriter
import java.lang.ref.WeakReference
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import timber.log.Timber

/**
 * Process-wide singleton; currentSdk and sdkState are plain vars with no synchronization, and
 * every getter below reads them.
 */
internal object SdkInstanceHolder {

    /**
     * Mutable configuration collector; each with* setter returns this for chaining, and build()
     * turns the collected values into a validated session.
     */
    class Builder(
        activity: Activity,
        url: String?,
        val flowName: String?,
    ) {

        /**
         * Leaves url at the default base and flowName null.
         */
        constructor(activity: Activity) : this(activity, null, null)

        var isDebug: Boolean = false
            private set

        var modules: List<SNSNamedConstant> = emptyList()
            private set

        var items: List<SupportItem>? = null
            private set

        /**
         * Held weakly so a pending builder or session does not keep the activity alive; once it is
         * collected, the context-dependent steps later on are skipped.
         */
        val activityRef: WeakReference<Activity> = WeakReference(activity)

        /**
         * A null constructor url falls back to the default base, and withUrl can still replace it
         * before build().
         */
        var url = url ?: "https://api.example/"
            private set

        var accessToken: String? = null
            private set

        var tokenExpiration: TokenExpirationHandler? = null
            private set

        var dataHandler: DataHandler? = null
            private set

        var repository: Repository? = null
            private set

        var eventBus: EventBus? = null
            private set

        var analytics: Analytics? = null
            private set

        var storage: SdkStorage? = null
            private set

        var imageLoader: ImageLoader = ImageLoaderImpl()
            private set

        var conf: SdkConf? = null
            private set

        var logTree: LogTree = NoOpLogTree()
            private set

        var locale: Locale = AppInfo.getDefaultLocale()
            private set

        /**
         * Has no with* setter in this class, so it stays null and the holder's theme falls back to
         * R.style.Theme_SNSCore.
         */
        var theme: Int? = null
            private set

        var callbacks: SdkCallbacks? = null
            private set

        /**
         * Sets the token and its expiration handler together; the token itself is checked with
         * UrlUtils.isSpecified when build() validates.
         */
        fun withAccessToken(accessToken: String?, onTokenExpiration: TokenExpirationHandler): Builder {
            this.accessToken = accessToken
            this.tokenExpiration = onTokenExpiration
            return this
        }

        fun withDataHandler(dataHandler: DataHandler?): Builder {
            this.dataHandler = dataHandler
            return this
        }

        fun withRepository(repository: Repository?): Builder {
            this.repository = repository
            return this
        }

        fun withEventBus(eventBus: EventBus?): Builder {
            this.eventBus = eventBus
            return this
        }

        fun withAnalytics(analytics: Analytics?): Builder {
            this.analytics = analytics
            return this
        }

        fun withStorage(storage: SdkStorage?): Builder {
            this.storage = storage
            return this
        }

        fun withModules(modules: List<SNSNamedConstant>): Builder {
            this.modules = modules
            return this
        }

        fun withItems(items: List<SupportItem>): Builder {
            this.items = items
            return this
        }

        fun withDebug(isDebug: Boolean): Builder {
            this.isDebug = isDebug
            return this
        }

        fun withConf(conf: SdkConf): Builder {
            this.conf = conf
            return this
        }

        fun withLogTree(logTree: LogTree): Builder {
            this.logTree = logTree
            return this
        }

        fun withLocale(locale: Locale): Builder {
            this.locale = locale
            return this
        }

        fun withUrl(url: String): Builder {
            this.url = url
            return this
        }

        /**
         * Throws InvalidConfigException carrying every error that SdkSession's validation
         * collected at once, not only the first.
         */
        @Throws(InvalidConfigException::class)
        fun build(): SdkSession {
            return ActiveSdk(this)
        }

    }

    /**
     * Copies each builder value once at construction, so later with* calls on the same builder do
     * not reach a session already built; only accessToken and items are vars here.
     */
    internal abstract class SdkSession @Throws(InvalidConfigException::class) constructor(builder: Builder) {

        /**
         * Holds the default handler saved by registerExceptionHandler, which
         * restoreExceptionHandler puts back.
         */
        private var exceptionHandler: Thread.UncaughtExceptionHandler? = null

        private val activityRef = builder.activityRef

        private val url = if (builder.url.endsWith('/')) builder.url else "${builder.url}/"

        private val flowName = builder.flowName

        private var accessToken = builder.accessToken

        private val modules = builder.modules

        private var items = builder.items

        private val tokenExpiration = builder.tokenExpiration

        private val repository = builder.repository

        private val eventBus = builder.eventBus

        private val analytics = builder.analytics

        private val storage = builder.storage

        private val imageLoader = builder.imageLoader

        private val isDebug = builder.isDebug

        private val logTree = builder.logTree

        private val locale = builder.locale

        private val conf = builder.conf

        private val theme = builder.theme

        private val callbacks = builder.callbacks

        /**
         * Initializers run in declaration order, so this check sees the url, token and items set
         * above and throws before the block below does any context lookup or provider install.
         */
        init {
            val errors = validate()
            if (errors.isNotEmpty()) {
                throw InvalidConfigException(errors)
            }
        }

        private val packageName: String

        private val versionName: String

        private val versionCode: Int?

        init {
            // If the activity has already been collected, the package and version name fall back
            // to "<unknown>" and versionCode to -1.
            val context = activityRef.get()?.applicationContext
            packageName = context?.packageName ?: "<unknown>"
            versionName = context?.let { AppInfo.getVersionName(it) } ?: "<unknown>"
            versionCode = if (context == null) -1 else AppInfo.getVersionCode(context)

            // Asks Google Play services to update the security provider asynchronously; both
            // outcomes are only logged, so a failed install does not stop the session.
            context?.applicationContext?.let {
                ProviderInstaller.installIfNeededAsync(it, object : ProviderInstaller.ProviderInstallListener {
                    override fun onProviderInstalled() {
                        Timber.d("onProviderInstalled")
                    }

                    override fun onProviderInstallFailed(errorCode: Int, intent: Intent?) {
                        Timber.d("onProviderInstallFailed: $errorCode")
                    }
                })
            }
        }

        fun getFlowName() = flowName
        fun getUrl() = url
        fun getAccessToken() = accessToken
        fun getTokenExpiration() = tokenExpiration
        fun getRepository() = repository
        fun getEventBus() = eventBus
        fun getAnalytics() = analytics
        fun getStorage() = storage
        fun getImageLoader() = imageLoader
        fun getActivityRef() = activityRef
        fun getConf() = conf
        fun getModules() = modules
        fun getItems() = items
        /**
         * Replaces the whole list rather than merging; the holder's setItems forwards here.
         */
        fun setItems(value: List<SupportItem>?) {
            items = value
        }

        fun getPackageName() = packageName
        fun getVersionName() = versionName
        fun getVersionCode() = versionCode

        fun isDebug() = isDebug
        fun getLogTree() = logTree
        fun getLocale() = locale
        fun getTheme() = theme
        fun getCallbacks() = callbacks

        /**
         * Subclasses override this to do their startup work and must call super.
         */
        @CallSuper
        open fun onStart() {
        }

        /**
         * Broadcasts the close action through the activity and does nothing if the activity is
         * gone.
         */
        fun dismiss() {
            activityRef.get()?.sendBroadcast(Intent("com.ixrevan.sns.intent.ACTION_CLOSE"))
        }

        /**
         * Gathers every problem into one list, so a single exception can report all of them.
         */
        private fun validate(): List<String> {
            val errorList = mutableListOf<String>()
            if (url.isEmpty()) {
                errorList.add("Api url must be non-empty. url=$url")
            }
            if (!UrlUtils.isValidUrl(url)) {
                errorList.add("Api url must be valid. url=$url")
            }
            if (!UrlUtils.isSpecified(accessToken)) {
                errorList.add("Access token must be specified")
            }

            // Null items skip this check; otherwise each item adds its non-null validationError(),
            // so two bad items give one message that joins both reasons.
            val itemErrors = items?.mapNotNull { it.validationError() }

            if (itemErrors?.isNotEmpty() == true) {
                errorList.add("Support items have invalid support items. Why are support items invalid? (${
                    itemErrors.joinToString()
                })")
            }
            return errorList
        }

        /**
         * Saves the current default handler first and then wraps it; if the context is gone, the
         * old handler is still saved but nothing new is installed.
         */
        fun registerExceptionHandler(apiUrl: String) {
            exceptionHandler = Thread.getDefaultUncaughtExceptionHandler()
            activityRef.get()?.applicationContext?.let {
                Thread.setDefaultUncaughtExceptionHandler(
                    SdkExceptionHandler(
                        exceptionHandler,
                        it, apiUrl
                    )
                )
            }
        }

        fun restoreExceptionHandler() {
            Thread.setDefaultUncaughtExceptionHandler(exceptionHandler)
        }
    }

    /**
     * The session type that build() returns; it adds dataHandler, which the holder exposes only
     * through an ActiveSdk cast.
     */
    internal class ActiveSdk @Throws(InvalidConfigException::class) constructor(builder: Builder) : SdkSession(builder) {
        private val dataHandler = builder.dataHandler

        fun getDataHandler() = dataHandler

        /**
         * The crash handler and the log tree are in place before setSdk publishes the session and
         * launches the activity; shutdown undoes them in reverse order.
         */
        override fun onStart() {
            registerExceptionHandler(getUrl())
            Timber.plant(getLogTree())
            super.onStart()
            setSdk(this)
        }
    }

    /**
     * The single session the holder reads from; it is null before onStart and after shutdown.
     */
    private var currentSdk: SdkSession? = null

    /**
     * Kept apart from currentSdk, so shutdown leaves it unchanged.
     */
    private var sdkState: SNSSDKState = SNSSDKState.Initial

    /**
     * Publishes the session only while its activity is still alive; otherwise currentSdk stays as
     * it was and nothing is launched.
     */
    private fun setSdk(sdk: SdkSession) {
        sdk.getActivityRef().get()?.let { activity ->
            currentSdk = sdk

            try {
                sdk.getCallbacks()?.attach(activity.applicationContext)
                // currentSdk is assigned just above, so the packageName, locale, isDebug and
                // version values read here come from this session through the holder's getters.
                val intent = Intent().apply {
                    setClassName(
                        packageName,
                        "com.ixrevan.sns.presentation.screen.SNSAppActivity"
                    )
                    // A null access token is passed on as an empty string.
                    putExtra(
                        "sns_extra_session", SNSSession(
                            sdk.getUrl(), sdk.getFlowName(), sdk.getAccessToken() ?: "",
                            locale, isDebug,
                            packageName, versionName, versionCode
                        )
                    )
                }
                activity.startActivity(intent)
            } catch (ex: Exception) {
                // Launch failures such as ActivityNotFoundException are posted as SdkEvent.Error
                // instead of thrown; without an event bus they are dropped.
                currentSdk?.getEventBus()?.post(SdkEvent.Error(ex))
            }
        }
    }

    /**
     * Returns null, and setItems does nothing, when no session is current.
     */
    fun getItems() = currentSdk?.getItems()
    fun setItems(items: List<SupportItem>?) {
        currentSdk?.setItems(items)
    }

    /**
     * Gives an empty list when there is no session, so toString and findModule work in either
     * state.
     */
    private val modules get() = currentSdk?.getModules().orEmpty()

    /**
     * With no session these read as an empty package and version name and a versionCode of -1.
     */
    val packageName: String get() = currentSdk?.getPackageName() ?: ""
    val versionName: String get() = currentSdk?.getVersionName() ?: ""
    val versionCode: Int get() = currentSdk?.getVersionCode() ?: -1

    val isDebug get() = currentSdk?.isDebug() ?: false
    val logTree get() = currentSdk?.getLogTree() ?: NoOpLogTree()
    val locale get() = currentSdk?.getLocale() ?: AppInfo.getDefaultLocale()

    val conf get() = currentSdk?.getConf()

    val tokenExpirationHandler get() = currentSdk?.getTokenExpiration()
    /**
     * Null unless the current session is an ActiveSdk.
     */
    val dataHandler get() = (currentSdk as? ActiveSdk)?.getDataHandler()
    val repository get() = currentSdk?.getRepository()
    val eventBus get() = currentSdk?.getEventBus()
    val analytics get() = currentSdk?.getAnalytics()
    val storage get() = currentSdk?.getStorage()
    val imageLoader get() = currentSdk?.getImageLoader()

    val state get() = sdkState

    fun setState(state: SNSSDKState) {
        sdkState = state
    }

    /**
     * Falls back to the core theme when there is no session or the session has no theme.
     */
    val theme: Int get() = currentSdk?.getTheme() ?: R.style.Theme_SNSCore

    val callbacks get() = currentSdk?.getCallbacks()

    /**
     * Reports "Empty" for no modules, otherwise their names joined in brackets.
     */
    override fun toString(): String {
        return "SNSMobileSDK: " +
                "Api Url: ${currentSdk?.getUrl()}, " +
                "Access Token: ${currentSdk?.getAccessToken()}, " +
                "Modules: ${if (modules.isEmpty()) "Empty" else "[${modules.joinToString { it.name }}]"}, " +
                "isDebug: $isDebug"
    }

    /**
     * Compares each module's runtime class name; with duplicates the last match wins, and the
     * result is null when nothing matches or no session is set.
     */
    fun findModule(className: String): SNSNamedConstant? {
        return modules.findLast { it::class.java.name == className }
    }

    /**
     * Timber.uproot throws for a tree that is not planted, so the tree is removed only if it is in
     * the forest; the crash handler is restored first and the session cleared last.
     */
    fun shutdown() {
        currentSdk?.restoreExceptionHandler()
        currentSdk?.getLogTree()?.takeIf { it in Timber.forest() }?.let(Timber::uproot)
        currentSdk = null
    }

    // Sends uncaught exceptions to the log endpoint, then hands them on to the previous handler.
    private class SdkExceptionHandler(
        val previousHandler: Thread.UncaughtExceptionHandler?,
        val context: Context,
        val url: String
    ) : Thread.UncaughtExceptionHandler {

        /**
         * Runs on the crashing thread itself.
         */
        override fun uncaughtException(thread: Thread, throwable: Throwable) {
            Timber.e("uncaughtException")
            Timber.e(throwable)
            // The crashing thread waits here for the log attempt, then runs the previous handler
            // itself, so a crash on the main thread, whose looper has stopped, is handed on too.
            runBlocking {
                try {
                    // Each crash builds its own Gson, preferences-backed settings, HTTP client and
                    // Retrofit service from the context, apart from the session's objects.
                    val gson = Gson().newBuilder().create()
                    val sharedPreferences = context.getSharedPreferences(
                        "idensic_mobile_sdk",
                        Context.MODE_PRIVATE
                    )
                    val settingsStorage: SettingsStorage = SharedPrefsSettings(sharedPreferences)
                    // The 30-second timeouts limit how long the crashing thread can block before
                    // handing on; isDebug here reads the holder's property at crash time, which is
                    // false once no session is set.
                    val client = OkHttpClient.Builder()
                        .callTimeout(30, TimeUnit.SECONDS)
                        .connectTimeout(30, TimeUnit.SECONDS)
                        .readTimeout(30, TimeUnit.SECONDS)
                        .writeTimeout(30, TimeUnit.SECONDS)
                        .addInterceptor(AuthInterceptor(settingsStorage))
                        .addInterceptor(
                            HttpLoggingInterceptor { message -> println(message) }
                                .apply {
                                    // Headers and body are printed only when isDebug is true.
                                    level = if (isDebug) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE
                                })
                        .build()
                    val service = Retrofit.Builder()
                        .baseUrl(url)
                        .client(client)
                        .addConverterFactory(GsonConverterFactory.create(gson))
                        .build()
                        .create(ServiceLogApi::class.java)
                    // Empty when no applicant id has been stored.
                    val applicantId = context.getSharedPreferences("idensic_mobile_sdk", Context.MODE_PRIVATE)
                        .getString("applicant_id", "") ?: ""
                    val stackTrace = throwable.stackTrace
                    val sw = StringWriter()
                    throwable.printStackTrace(PrintWriter(sw))
                    // Uses the third stack frame as the location, for example "Foo.kt:42"; a trace
                    // with fewer than three frames throws here, is caught below, and skips only
                    // the log post.
                    val line = stackTrace[2].lineNumber.toString()
                    val fileName = stackTrace[2].fileName
                    val file = "$fileName:$line"
                    val params = LogParams(
                        "uncaughtException",
                        file,
                        null,
                        fileName,
                        applicantId,
                        throwable.message ?: "",
                        stackTrace = sw.toString()
                    )
                    // Sends the error level value with the params flattened into a map.
                    service.postLog(
                        logLevel = LogLevel.Error.value,
                        body = params.asMap()
                    )
                } catch (ex: Exception) {
                    // Any failure while building or sending is only logged, so the handler chain
                    // still continues.
                    Timber.e("Can't send exception: $ex")
                }
                // Runs whether or not the post succeeded; with no previous handler the exception
                // ends here.
                previousHandler?.uncaughtException(thread, throwable)
            }
        }
    }
}
