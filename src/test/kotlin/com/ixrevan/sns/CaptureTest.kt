package com.ixrevan.sns

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import com.ixrevan.sns.camera.photo.presentation.PickerViewModel
import com.ixrevan.sns.core.ServiceContainer
import com.ixrevan.sns.core.common.Country
import com.ixrevan.sns.core.common.SNSSession
import com.ixrevan.sns.core.data.model.DocTypeHelper
import com.ixrevan.sns.core.data.model.DocumentType
import com.ixrevan.sns.core.data.model.IdentitySide
import com.ixrevan.sns.core.widget.SNSRotationImageView
import com.ixrevan.sns.core.widget.country.CountryAdapter
import com.otaliastudios.cameraview.controls.Flash
import com.ixrevan.camera.selfie.with.document.presentation.SNSSelfieWithDocumentPickerActivity
import com.ixrevan.sns.camera.video.presentation.SNSVideoSelfieActivity
import com.ixrevan.sns.core.data.model.DocumentResult
import com.ixrevan.sns.camera.photo.presentation.SNSDocumentSelectorActivity
import com.ixrevan.sns.camera.photo.presentation.SNSPhotoDocumentPickerActivity
import com.ixrevan.sns.core.SdkInstanceHolder
import com.ixrevan.sns.core.widget.SNSCountrySelectorView
import com.ixrevan.sns.presentation.screen.SNSAppActivity
import com.ixrevan.sns.stubs.StubServer
import com.otaliastudios.cameraview.ShadowCameraView
import java.io.ByteArrayOutputStream
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** J6-J9, J15: document and selfie capture, with the camera stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowCameraView::class], instrumentedPackages = ["com.otaliastudios.cameraview"])
class CaptureTest {

    private val server = StubServer()

    @Before
    fun setUp() = server.start()

    @After
    fun tearDown() {
        SdkInstanceHolder.shutdown()
        server.shutdown()
    }

    private fun jpeg(width: Int, height: Int): ByteArray = ByteArrayOutputStream().also {
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it)
    }.toByteArray()

    /** The shown view with [text], or its clickable ancestor when [clickable]. */
    private fun View.withText(text: String, clickable: Boolean = false): View? {
        if (this is TextView && isShown && this.text.toString() == text) {
            var v: View = this
            while (clickable && !v.isClickable) v = v.parent as? View ?: break
            return v
        }
        if (this is ViewGroup) (0 until childCount).forEach { i -> getChildAt(i).withText(text, clickable)?.let { return it } }
        return null
    }

    private fun Activity.click(text: String) {
        waitFor("'$text'") { window.decorView.withText(text) != null }
        window.decorView.withText(text, clickable = true)!!.performClick()
    }

    /** Starts the SDK and its only step [title]. */
    private fun openStep(title: String): SNSAppActivity {
        val app = startSdk(server).get()
        waitFor("the status") { app.window.decorView.withText(title) != null }
        app.findViewById<View>(R.id.sns_primary_button).performClick()
        return app
    }

    /** Runs the activity [app] started, as built by [drive], and hands its result back. */
    private fun <T : Activity> runStarted(app: Activity, cls: Class<T>, drive: (T) -> Unit) {
        val started = shadowOf(app).nextStartedActivityForResult
        assertEquals(cls.name, started.intent.component?.className)
        val activity = Robolectric.buildActivity(cls, started.intent).setup().get()
        drive(activity)
        waitFor("${cls.simpleName} to finish") { activity.isFinishing }
        shadowOf(app).receiveResult(started.intent, shadowOf(activity).resultCode, shadowOf(activity).resultIntent)
    }

    @Test
    fun instructionsComeBeforeTheCapture() {
        server.requireSteps("SELFIE")
        val app = openStep("Selfie")
        val flow = app.findViewById<ViewGroup>(R.id.verification_container)
        waitFor("the instructions") { flow.withText("Selfie with your document") != null }
        val button = flow.findViewById<TextView>(R.id.sns_primary_button)
        assertEquals("Continue", button.text.toString())
        assertTrue(shadowOf(app).peekNextStartedActivity() == null)
        button.performClick()
        waitFor { true }
        assertEquals(SNSSelfieWithDocumentPickerActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
        assertTrue(flow.withText("Selfie with your document") == null)
    }

    @Test
    fun identityDocumentIsChosenPhotographedRotatedAndUploaded() {
        server.requireSteps("IDENTITY")
        val app = openStep("Identity document")
        runStarted(app, SNSDocumentSelectorActivity::class.java) { selector ->
            selector.findViewById<SNSCountrySelectorView>(R.id.sns_country_selector).editor.setText("Germany")
            selector.click("Passport")
        }
        val flow = app.findViewById<ViewGroup>(R.id.verification_container)
        waitFor("the instructions") { flow.findViewById<View>(R.id.sns_primary_button)?.isShown == true }
        flow.findViewById<View>(R.id.sns_primary_button).performClick()
        ShadowCameraView.picture = jpeg(40, 20)
        runStarted(app, SNSPhotoDocumentPickerActivity::class.java) { picker ->
            waitFor("the camera") { picker.findViewById<View>(R.id.photo_picker_capture).isEnabled }
            picker.findViewById<View>(R.id.photo_picker_capture).performClick()
        }
        waitFor("the rotation question") { ShadowDialog.getLatestDialog()?.isShowing == true }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        app.findViewById<View>(R.id.snsRotateZoomIn).performClick()
        app.findViewById<View>(R.id.snsRotatePrimaryButton).performClick()
        waitFor("the status") { !app.findViewById<View>(R.id.verification_container).isShown }
        val rotated = server.uploadedBytes("2")!!
        val bitmap = BitmapFactory.decodeByteArray(rotated, 0, rotated.size)
        assertEquals(20 to 40, bitmap.width to bitmap.height)
        assertTrue(server.uploadedBytes("1") == null)
    }

    @Test
    fun selfieWithDocumentIsUploadedAndReturned() {
        server.requireSteps("SELFIE")
        val app = openStep("Selfie")
        val flow = app.findViewById<ViewGroup>(R.id.verification_container)
        waitFor("the instructions") { flow.findViewById<View>(R.id.sns_primary_button)?.isShown == true }
        flow.findViewById<View>(R.id.sns_primary_button).performClick()
        val picture = jpeg(20, 30)
        ShadowCameraView.picture = picture
        var result: DocumentResult? = null
        runStarted(app, SNSSelfieWithDocumentPickerActivity::class.java) { picker ->
            waitFor("the camera") { picker.findViewById<View>(R.id.sns_capture_button).isEnabled }
            picker.findViewById<View>(R.id.sns_capture_button).performClick()
            waitFor("the result") { picker.isFinishing }
            result = shadowOf(picker).resultIntent.getParcelableExtra("DOCUMENT_RESULT")
        }
        assertEquals(listOf("1"), result!!.imageIds)
        assertArrayEquals(picture, server.uploadedBytes("1"))
        waitFor("the rotation question") { ShadowDialog.getLatestDialog()?.isShowing == true }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        waitFor("the status") { !flow.isShown }
    }

    @Test
    fun videoSelfieIsRecordedAndUploaded() {
        server.requireSteps("VIDEO_SELFIE")
        val app = openStep("Video selfie")
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*PERMISSIONS)
        ShadowCameraView.video = "video".toByteArray()
        var phrase: String? = null
        runStarted(app, SNSVideoSelfieActivity::class.java) { video ->
            val countdown = video.findViewById<TextView>(R.id.sns_countdown)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
            assertEquals("2", countdown.text.toString())
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
            assertTrue(video.findViewById<View>(R.id.sns_recording).isShown)
            video.findViewById<View>(R.id.sns_recording).performClick()
            assertTrue(video.findViewById<View>(R.id.sns_done).isShown)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            phrase = shadowOf(video).resultIntent?.getStringExtra("EXTRA_PHRASE")
        }
        assertTrue(phrase!!.isNotEmpty())
        waitFor("the upload") { server.uploadedBytes("1") != null }
        assertEquals("video", server.uploadedBytes("1")!!.decodeToString())
    }

    @Test
    fun videoSelfieRefusedPermissionsCloseIt() {
        server.requireSteps("VIDEO_SELFIE")
        val app = openStep("Video selfie")
        val intent = shadowOf(app).nextStartedActivityForResult.intent
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(*PERMISSIONS)
        fun refuse(rationale: Boolean): SNSVideoSelfieActivity {
            val video = Robolectric.buildActivity(SNSVideoSelfieActivity::class.java, intent).setup().get()
            shadowOf(video.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, rationale)
            val request = shadowOf(video).lastRequestedPermission
            video.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(-1, -1))
            return video
        }
        // With a rationale the screen just closes; without, a dialog offers the settings first.
        assertTrue(refuse(rationale = true).isFinishing)
        val video = refuse(rationale = false)
        assertFalse(video.isFinishing)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(video.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(video).resultCode)
    }

    @Test
    fun selectorListsTheDocTypesOfTheCountry() {
        server.requireSteps("IDENTITY")
        val app = openStep("Identity document")
        val intent = shadowOf(app).nextStartedActivityForResult.intent
        val selector = Robolectric.buildActivity(SNSDocumentSelectorActivity::class.java, intent).setup().get()
        val editor = selector.findViewById<SNSCountrySelectorView>(R.id.sns_country_selector).editor
        val list = selector.findViewById<ViewGroup>(R.id.sns_documents_container)
        fun docTypes(country: String): List<String> {
            editor.setText(country)
            waitFor { true }
            return (0 until list.childCount).map { (list.getChildAt(it).tag as DocTypeHelper).value }
        }
        assertEquals(listOf("PASSPORT", "ID_CARD", "DRIVERS"), docTypes("Germany"))
        assertEquals(listOf("PASSPORT", "DRIVERS", "RESIDENCE_PERMIT"), docTypes("united kingdom"))
        assertEquals(emptyList<String>(), docTypes("Atlantis"))
        assertTrue(selector.findViewById<View>(R.id.sns_iddoc_empty).isShown)
    }

    @Test
    fun cameraScreensShowTheirStateAndToggleTheFlash() {
        server.requireSteps("IDENTITY", "SELFIE")
        server.introScreens = mapOf("IDENTITY" to listOf("BACK_SIDE"))
        val app = startSdk(server).get()
        waitFor("the status") { app.window.decorView.withText("Selfie") != null }
        val session = app.intent.getParcelableExtra<SNSSession>("sns_extra_session")!!
        val applicant = ServiceContainer.getOrCreate(app, session).currentApplicant!!
        fun picker(intent: Intent) = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent)
            .setup().get()
        val front = picker(SNSPhotoDocumentPickerActivity.createIntent(app, session, applicant, DocumentType("IDENTITY"), IdentitySide.Front, false, "PASSPORT"))
        waitFor("the brief") { front.findViewById<TextView>(R.id.photo_picker_title).text.isNotEmpty() }
        assertEquals("Take a photo of the front side of your Passport", front.findViewById<TextView>(R.id.photo_picker_subtitle).text.toString())
        assertFalse(front.findViewById<View>(R.id.photo_picker_gallery).isShown)
        // The back side of IDENTITY has an intro screen in the config: its instructions are shown.
        val back = picker(SNSPhotoDocumentPickerActivity.createIntent(app, session, applicant, DocumentType("IDENTITY"), IdentitySide.Back, true))
        waitFor("the intro") { back.findViewById<ViewGroup>(R.id.photo_picker_bottom).withText("Back side of the document") != null }
        assertTrue(back.findViewById<View>(R.id.photo_picker_gallery).isShown)
        val selfie = picker(SNSSelfieWithDocumentPickerActivity.createIntent(app, session, applicant, DocumentType("SELFIE"), false))
        waitFor { true }
        assertEquals("", selfie.findViewById<TextView>(R.id.sns_subtitle).text.toString())
        val viewModel = ViewModelProvider(front as ViewModelStoreOwner)[PickerViewModel::class.java]
        viewModel.onToggleFlash(Flash.OFF)
        assertEquals(Flash.TORCH, viewModel.getFlashMode().value)
        viewModel.onToggleFlash(Flash.TORCH)
        assertEquals(Flash.OFF, viewModel.getFlashMode().value)
        viewModel.onToggleFlash(Flash.AUTO)
        assertEquals(Flash.TORCH, viewModel.getFlashMode().value)
    }

    @Test
    fun countryAdapterSearchesAndRotationViewTurns() {
        val context = RuntimeEnvironment.getApplication()
        val adapter = CountryAdapter(context, R.layout.sns_country_item,
            listOf(Country("DEU", "Germany"), Country("USA", "United States"), Country("GBR", "United Kingdom"), Country("DDR", "Germany")))
        fun search(query: String?): List<String> {
            var done = false
            adapter.filter.filter(query) { done = true }
            waitFor("the search") { done }
            return (0 until adapter.count).map { adapter.getItem(it)!!.countryName }
        }
        assertEquals(listOf("Germany", "United States", "United Kingdom"), search(null))
        // Names starting with the query come first, each moved to the top in turn.
        assertEquals(listOf("United Kingdom", "United States"), search("uni"))
        assertEquals(listOf("United Kingdom"), search("kingdom"))
        assertEquals(emptyList<String>(), search("x"))

        val image = SNSRotationImageView(context)
        image.setBitmapWithRotation(Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888), 270)
        assertEquals(270, image.rotationDegrees)
        image.setImageDrawable(ColorDrawable(0))
        image.rotateClockwise()
        image.rotateClockwise()
        image.rotateCounterClockwise()
        assertEquals(90, image.rotationDegrees)
    }

    private companion object {
        val PERMISSIONS = arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
    }
}
