/*
 * Runs the capture screens end to end under Robolectric: the SDK is started against the rule's
 * server, a step is opened from the status screen, and each activity the step launches is built by
 * hand from the intent Robolectric recorded. ShadowCameraView is registered as the camera view's
 * shadow, and a test sets the picture or video bytes it hands back before capturing. runStarted
 * links the two activities: it checks which activity was started, drives it, waits for it to
 * finish and feeds its result back to the SDK activity, which then uploads or moves on. The server
 * records uploads by image id with their country, so assertions read what arrived. The last tests
 * build the pickers, the picker view model and the country adapter directly.
 */
package com.ixrevan.sns

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProvider
import com.ixrevan.camera.selfie.with.document.presentation.SNSSelfieWithDocumentPickerActivity
import com.ixrevan.sns.camera.photo.presentation.PickerViewModel
import com.ixrevan.sns.camera.photo.presentation.SNSDocumentSelectorActivity
import com.ixrevan.sns.camera.photo.presentation.SNSPhotoDocumentPickerActivity
import com.ixrevan.sns.camera.video.presentation.SNSVideoSelfieActivity
import com.ixrevan.sns.core.ServiceContainer
import com.ixrevan.sns.core.common.Country
import com.ixrevan.sns.core.common.SNSSession
import com.ixrevan.sns.core.data.model.DocTypeHelper
import com.ixrevan.sns.core.data.model.DocumentResult
import com.ixrevan.sns.core.data.model.DocumentType
import com.ixrevan.sns.core.data.model.IdentitySide
import com.ixrevan.sns.core.widget.SNSCountrySelectorView
import com.ixrevan.sns.core.widget.SNSRotationImageView
import com.ixrevan.sns.core.widget.country.CountryAdapter
import com.ixrevan.sns.presentation.screen.SNSAppActivity
import com.otaliastudios.cameraview.ShadowCameraView
import com.otaliastudios.cameraview.controls.Flash
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.time.Duration
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** Instructions, document and selfie capture, with the camera stand-in of stubs/device. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowCameraView::class], instrumentedPackages = ["com.otaliastudios.cameraview"])
class CaptureTest {

    @get:Rule
    val serverRule = ServerRule()
    private val server get() = serverRule.server

    /**
     * Encodes a blank width-by-height bitmap as JPEG at quality 90; only its size and its bytes
     * matter, since later checks decode the dimensions or compare the bytes.
     */
    private fun jpeg(width: Int, height: Int): ByteArray = ByteArrayOutputStream().also {
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it)
    }.toByteArray()

    /** The shown view with [text], or its first clickable ancestor when [clickable]. */
    private fun View.withText(text: String, clickable: Boolean = false): View? {
        // Depth-first search in child order: the first shown TextView whose text matches exactly
        // ends the search.
        if (this is TextView && isShown && this.text.toString() == text) {
            var v: View = this
            // Climbs parents until one is clickable; if the root is reached first, the break keeps
            // the last view visited, which may not be clickable.
            while (clickable && !v.isClickable) v = v.parent as? View ?: break
            return v
        }
        // The return inside forEach is non-local, so withText itself returns as soon as any child
        // finds a match.
        if (this is ViewGroup) (0 until childCount).forEach { i -> getChildAt(i).withText(text, clickable)?.let { return it } }
        return null
    }

    /** Starts the SDK and, with Start, its only step [title]. */
    private fun openStep(title: String): SNSAppActivity {
        val app = startSdk(server).get()
        // Waits until the status screen shows the step's title, so the primary button clicked next
        // belongs to a loaded screen.
        waitFor("the status") { app.window.decorView.withText(title) != null }
        app.findViewById<View>(R.id.sns_primary_button).performClick()
        return app
    }

    /** Continue on the instructions of the running flow. */
    private fun SNSAppActivity.tapContinue() {
        val flow = findViewById<ViewGroup>(R.id.verification_container)
        // The search is limited to the flow container because the status screen behind it also has
        // a view with this id, as openStep shows.
        waitFor("the instructions") { flow.findViewById<View>(R.id.sns_primary_button)?.isShown == true }
        flow.findViewById<View>(R.id.sns_primary_button).performClick()
    }

    private fun answerDialog(button: Int) {
        // Robolectric keeps the most recent dialog; the cast assumes an AppCompat AlertDialog, and
        // button is one of DialogInterface's BUTTON constants.
        waitFor("the dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(button).performClick()
    }

    /** Builds the activity [app] started, lets [drive] run it and hands its result back. */
    private fun <T : Activity> runStarted(app: Activity, cls: Class<T>, drive: ActivityController<T>.(T) -> Unit): Intent? {
        // Takes the next activity app started for a result and removes it from the queue, so each
        // runStarted consumes one launch; the class check fails at once if the flow opened a
        // different screen.
        val started = shadowOf(app).nextStartedActivityForResult
        assertEquals(cls.name, started.intent.component?.className)
        // Robolectric does not start the activity itself; building it from the recorded intent
        // gives it the same extras the SDK sent.
        val controller = Robolectric.buildActivity(cls, started.intent).setup()
        val activity = controller.get()
        // drive runs with the controller as receiver, so the block can call pause, stop, start and
        // resume on the activity's lifecycle.
        controller.drive(activity)
        waitFor("${cls.simpleName} to finish") { activity.isFinishing }
        // Delivers the finished activity's result code and data to app under the original request,
        // as onActivityResult would; without this the SDK activity never learns that the capture
        // ended.
        shadowOf(app).receiveResult(started.intent, shadowOf(activity).resultCode, shadowOf(activity).resultIntent)
        // Null when the activity finished without setting a result intent, as when the permissions
        // are refused.
        return shadowOf(activity).resultIntent
    }

    @Test
    fun identityDocumentIsChosenPhotographedRotatedAndUploaded() {
        // The applicant needs only this step, so the status lists just the identity document.
        server.requireSteps("IDENTITY")
        // An earlier driving-licence upload takes image id 1, so the picture taken below becomes
        // id 2 and its rotated copy id 3.
        server.uploadImage("IDENTITY", "DRIVERS", "FRONT_SIDE")
        val app = openStep("Identity document")
        runStarted(app, SNSDocumentSelectorActivity::class.java) { selector ->
            val list = selector.findViewById<ViewGroup>(R.id.sns_documents_container)
            // Typing into the country editor filters the types; the wait compares each row's tag
            // value with the expected list, in order.
            fun shows(country: String, vararg types: String) {
                selector.findViewById<SNSCountrySelectorView>(R.id.sns_country_selector).editor.setText(country)
                waitFor("the doc types of $country") {
                    (0 until list.childCount).map { (list.getChildAt(it).tag as DocTypeHelper).value } == types.toList()
                }
            }
            shows("united kingdom", "PASSPORT", "DRIVERS", "RESIDENCE_PERMIT")
            // An unknown country leaves the list empty and shows the empty view instead.
            shows("Atlantis")
            waitFor("no doc types") { selector.findViewById<View>(R.id.sns_iddoc_empty).isShown }
            shows("Germany", "PASSPORT", "ID_CARD", "DRIVERS")
            // clickable = true climbs from the Passport label to the row that actually takes the
            // click.
            selector.window.decorView.withText("Passport", clickable = true)!!.performClick()
        }
        waitFor("the instructions") { app.window.decorView.withText("Place the front side in good light; all corners must be visible.") != null }
        app.tapContinue()
        // A 40 by 20 picture, so one quarter turn is expected to upload as 20 by 40.
        ShadowCameraView.picture = jpeg(40, 20)
        runStarted(app, SNSPhotoDocumentPickerActivity::class.java) { picker ->
            picker.findViewById<View>(R.id.photo_picker_capture).performClick()
        }
        // The country chosen in the selector goes with the picture and with its rotated copy.
        assertEquals("DEU", server.uploadedCountry("2"))
        // The positive button of the dialog shown after the capture is pressed before the rotate
        // screen's controls are used.
        answerDialog(DialogInterface.BUTTON_POSITIVE)
        // One tap on snsRotateZoomIn followed by the primary button produces the quarter turn
        // checked below.
        app.findViewById<View>(R.id.snsRotateZoomIn).performClick()
        app.findViewById<View>(R.id.snsRotatePrimaryButton).performClick()
        // The applicant sent a driving licence before: the sheet asks whether to go on with the passport.
        val sheet = app.findViewById<TextView>(R.id.snsDocumentBottomSheetText)
        waitFor("the doc-type sheet") { sheet.isShown && sheet.text.contains("Residence permit") }
        // The sheet's primary button goes on with the passport, after which the flow container is
        // hidden.
        app.findViewById<View>(R.id.snsDocumentBottomSheetPrimary).performClick()
        waitFor("the status") { !app.findViewById<View>(R.id.verification_container).isShown }
        // The rotated picture replaced the one taken.
        assertNull(server.uploadedBytes("2"))
        // Worked ids: 1 is the earlier licence, 2 the captured picture that is no longer stored, 3
        // the rotated copy that was sent in its place.
        val rotated = server.uploadedBytes("3")!!
        val bitmap = BitmapFactory.decodeByteArray(rotated, 0, rotated.size)
        // 40 by 20 has become 20 by 40: a quarter turn swaps width and height.
        assertEquals(20 to 40, bitmap.width to bitmap.height)
        assertEquals("DEU", server.uploadedCountry("3"))
        // The rotate screen's image view takes a source given in a layout.
        val source = Robolectric.buildAttributeSet().addAttribute(android.R.attr.src, "@drawable/ic_rejected").build()
        // Built from an attribute set carrying android:src, the view must resolve that drawable on
        // its own.
        assertNotNull(SNSRotationImageView(app, source).drawable)
    }

    @Test
    fun selfieWithDocumentIsUploadedAndReturnedAfterItsInstructions() {
        server.requireSteps("SELFIE")
        val app = openStep("Selfie")
        waitFor("the instructions") { app.window.decorView.withText("Selfie with your document") != null }
        assertNotNull(app.window.decorView.withText("Hold the document next to your face; both must be clearly visible."))
        // No activity has been started yet; the picker opens only after Continue.
        assertNull(shadowOf(app).peekNextStartedActivity())
        app.tapContinue()
        // After Continue the instructions are no longer shown, not merely covered by the picker.
        assertNull(app.window.decorView.withText("Selfie with your document"))
        val picture = jpeg(20, 30)
        ShadowCameraView.picture = picture
        val result = runStarted(app, SNSSelfieWithDocumentPickerActivity::class.java) { picker ->
            picker.findViewById<View>(R.id.sns_capture_button).performClick()
        }
        // The picker returns a DocumentResult whose image ids hold the one uploaded picture, id 1
        // because nothing was uploaded before.
        assertEquals(listOf("1"), result!!.getParcelableExtra<DocumentResult>("DOCUMENT_RESULT")!!.imageIds)
        assertArrayEquals(picture, server.uploadedBytes("1"))
        // The negative button of the dialog shown after the upload is pressed, and the flow then
        // closes back to the status.
        answerDialog(DialogInterface.BUTTON_NEGATIVE)
        waitFor("the status") { !app.findViewById<View>(R.id.verification_container).isShown }
    }

    @Test
    fun videoSelfieIsRecordedAndUploaded() {
        server.requireSteps("VIDEO_SELFIE")
        val app = openStep("Video selfie")
        // Both permissions are granted up front, so the screen can begin its countdown without
        // asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*PERMISSIONS)
        ShadowCameraView.video = "video".toByteArray()
        val looper = shadowOf(Looper.getMainLooper())
        val result = runStarted(app, SNSVideoSelfieActivity::class.java) { video ->
            looper.idleFor(Duration.ofMillis(1100))
            assertEquals("2", video.findViewById<TextView>(R.id.sns_countdown).text.toString())
            looper.idleFor(Duration.ofSeconds(2))
            // Sent away while recording, it counts down and records anew on return, uncut by the old timer.
            pause().stop().start().resume()
            // Seven seconds cover the new countdown and any time a timer from before the pause
            // still had left; recording must still be shown afterwards.
            looper.idleFor(Duration.ofSeconds(7))
            assertTrue(video.findViewById<View>(R.id.sns_recording).isShown)
            // Tapping the recording view stops it and shows the done state; one more second lets
            // the screen finish with its result.
            video.findViewById<View>(R.id.sns_recording).performClick()
            assertTrue(video.findViewById<View>(R.id.sns_done).isShown)
            looper.idleFor(Duration.ofSeconds(1))
        }
        // The result carries the recorded file's path, ending in .mp4, and the phrase from the
        // string resources.
        assertTrue(result!!.getStringExtra("EXTRA_FILE")!!.endsWith(".mp4"))
        assertEquals(app.getString(R.string.sns_step_defaults_videoSelfie_phrase), result.getStringExtra("EXTRA_PHRASE"))
        // The upload happens only after the result reaches the SDK activity, so it is waited for;
        // its bytes are those given to ShadowCameraView.video.
        waitFor("the upload") { server.uploadedBytes("1") != null }
        assertEquals("video", server.uploadedBytes("1")!!.decodeToString())
    }

    @Test
    fun videoSelfieWithoutPermissionsOnlyCloses() {
        server.requireSteps("VIDEO_SELFIE")
        val app = openStep("Video selfie")
        // Denied up front, so the screen has to request both permissions when it starts.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(*PERMISSIONS)
        val result = runStarted(app, SNSVideoSelfieActivity::class.java) { video ->
            val request = shadowOf(video).lastRequestedPermission
            assertEquals(PERMISSIONS.toList(), request.requestedPermissions.toList())
            // -1 is PackageManager.PERMISSION_DENIED, once for each of the two permissions.
            video.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(-1, -1))
            // No rationale to show: the dialog offers the settings, or OK closes the screen.
            answerDialog(DialogInterface.BUTTON_POSITIVE)
        }
        // Closing through the dialog sets no result intent, so nothing comes back and nothing is
        // uploaded.
        assertNull(result)
        waitFor("the status") { app.window.decorView.withText("Video selfie") != null }
        assertNull(server.uploadedBytes("1"))
    }

    @Test
    fun cameraScreensShowTheirStateTakeGalleryPicturesAndToggleTheFlash() {
        server.requireSteps("IDENTITY", "SELFIE")
        // Only the identity document's back side has an intro screen in the config.
        server.introScreens = mapOf("IDENTITY" to listOf("BACK_SIDE"))
        val app = startSdk(server).get()
        waitFor("the status") { app.window.decorView.withText("Selfie") != null }
        // The session and applicant are taken from the running SDK so the pickers can be built
        // through their own createIntent, without going through the status screen.
        val session = app.intent.getParcelableExtra<SNSSession>("sns_extra_session")!!
        val applicant = ServiceContainer.getOrCreate(app, session).currentApplicant!!
        // Builds and sets up whatever class the intent names; the unchecked cast relies on the
        // caller's T matching it.
        fun <T : Activity> start(intent: Intent) =
            Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<T>, intent).setup().get()
        // side picks front or back, gallery whether the gallery button is offered, and idDoc the
        // document type named in the brief, or null.
        fun photo(side: IdentitySide, gallery: Boolean, idDoc: String?) = start<SNSPhotoDocumentPickerActivity>(
            SNSPhotoDocumentPickerActivity.createIntent(app, session, applicant, DocumentType("IDENTITY"), side, gallery, idDoc))
        // Front: the brief names the document; no intro and no gallery.
        val front = photo(IdentitySide.Front, false, "PASSPORT")
        // The title is filled in asynchronously, so the brief is waited for before the subtitle is
        // checked.
        waitFor("the brief") { front.findViewById<TextView>(R.id.photo_picker_title).text.isNotEmpty() }
        assertEquals("Take a photo of the front side of your Passport", front.findViewById<TextView>(R.id.photo_picker_subtitle).text.toString())
        assertTrue(!front.findViewById<View>(R.id.photo_picker_gallery).isShown)
        // Back side has an intro in the config: its instructions show; a gallery picture is uploaded.
        val back = photo(IdentitySide.Back, true, null)
        waitFor("the intro") { back.findViewById<ViewGroup>(R.id.photo_picker_bottom).withText("Back side of the document") != null }
        assertNotNull(back.findViewById<ViewGroup>(R.id.photo_picker_bottom).withText("Now turn the document over and take the back side."))
        // The gallery button starts a picker for result; the test registers content for a URI and
        // answers that request with it.
        back.findViewById<View>(R.id.photo_picker_gallery).performClick()
        val picked = Uri.parse("content://media/external/images/1")
        shadowOf(back.contentResolver).registerInputStream(picked, ByteArrayInputStream(jpeg(8, 8)))
        shadowOf(back).receiveResult(shadowOf(back).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(picked))
        // The picture read from the URI is uploaded and the picker then finishes; the server holds
        // exactly those bytes as id 1.
        waitFor("the upload") { back.isFinishing }
        assertArrayEquals(jpeg(8, 8), server.uploadedBytes("1"))
        // No side (the selfie): nothing to show.
        val selfie = start<SNSSelfieWithDocumentPickerActivity>(
            SNSSelfieWithDocumentPickerActivity.createIntent(app, session, applicant, DocumentType("SELFIE"), false))
        waitFor { true }
        // The selfie has no side, so the subtitle stays empty.
        assertEquals("", selfie.findViewById<TextView>(R.id.sns_subtitle).text.toString())
        val viewModel = ViewModelProvider(front)[PickerViewModel::class.java]
        // Pairs of current and expected next mode: OFF and AUTO both go to TORCH, and TORCH goes
        // back to OFF.
        listOf(Flash.OFF to Flash.TORCH, Flash.TORCH to Flash.OFF, Flash.AUTO to Flash.TORCH).forEach { (from, to) ->
            viewModel.onToggleFlash(from)
            assertEquals(to, viewModel.getFlashMode().value)
        }
    }

    @Test
    fun countryAdapterSearchesNamesAndRanksPrefixesFirst() {
        val context = RuntimeEnvironment.getApplication()
        val adapter = CountryAdapter(context, R.layout.sns_country_item, listOf(Country("DEU", "Germany"),
            Country("USA", "United States"), Country("GBR", "United Kingdom"), Country("DDR", "Germany")))
        // Android's Filter works on a background thread and reports through the listener; done is
        // set there and waited for before the adapter is read.
        fun search(query: String?): List<String> {
            var done = false
            adapter.filter.filter(query) { done = true }
            waitFor("the search") { done }
            return (0 until adapter.count).map { adapter.getItem(it)!!.countryName }
        }
        // A null query keeps every name once and in sorted order: four countries give three names,
        // since the second Germany (code DDR) does not appear.
        assertEquals(listOf("Germany", "United Kingdom", "United States"), search(null))
        // Names starting with the query come first, each moved to the top in turn.
        assertEquals(listOf("United States", "United Kingdom"), search("uni"))
        // A match inside a name, not only at its start, also counts.
        assertEquals(listOf("United Kingdom"), search("kingdom"))
        // No name contains x, so the list is empty.
        assertEquals(emptyList<String>(), search("x"))
    }

    private companion object {
        /**
         * Camera and microphone, in the order the video screen requests them; the permission test
         * compares the request against this array.
         */
        val PERMISSIONS = arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
    }
}
