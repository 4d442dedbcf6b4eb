/*
 * Exercises single SDK calls under Robolectric, each against the server that ServerRule provides
 * for the test. Tests that need the network build a ServiceContainer through container(), which
 * takes the rule's URL and a token, so the token alone decides whether the server accepts a
 * request. The view-model tests drive Liveness3dFaceViewModel directly: calibration is watched
 * through eventLiveData while the test loop plays the recording screen, and segments are read back
 * from frameFlow. The remaining tests check Gson output, agreement loading with good and refused
 * tokens, files in the cache directory, and the service log the server records.
 */
package com.ixrevan.sns

import android.app.Activity
import app.liveness.model.createLivenessFragment
import app.liveness.model.createLivenessSession
import app.liveness.viewmodel.Liveness3dFaceViewModel
import app.liveness.viewmodel.Liveness3dFaceViewModel.ViewEvent
import app.liveness.viewmodel.enqueueSegment
import app.liveness.viewmodel.startCalibration
import com.ixrevan.sns.core.GsonProvider
import com.ixrevan.sns.core.ServiceContainer
import com.ixrevan.sns.core.common.SNSSession
import com.ixrevan.sns.core.data.model.LogLevel
import com.ixrevan.sns.core.data.model.LogParams
import com.ixrevan.sns.core.data.model.SdkEvent
import com.ixrevan.sns.core.usecase.FileDownloadUseCase
import com.ixrevan.sns.core.usecase.GetAgreementUseCase
import com.ixrevan.sns.core.usecase.SaveFileUseCase
import com.ixrevan.sns.core.usecase.base.Result
import com.ixrevan.sns.core.usecase.segment.FrameSegment
import com.ixrevan.sns.core.usecase.segment.SegmentFrame
import java.io.File
import java.util.Locale
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Liveness calls, and the agreement, files and service log, called as the code offers them. */
@RunWith(RobolectricTestRunner::class)
class CallsTest {

    @get:Rule
    val serverRule = ServerRule()
    /**
     * A getter rather than a stored value, so every use reads the server from the rule at that
     * moment.
     */
    private val server get() = serverRule.server

    /** The container as the program gets it, for a session against the server replacement. */
    private fun container(token: String = server.accessToken): ServiceContainer {
        // setup() takes the activity through create, start and resume, so the container gets a
        // live context; the session's URL and token point at the rule's server.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        return ServiceContainer.getOrCreate(activity, SNSSession(server.url, null, token, Locale.ENGLISH,
            false, activity.packageName, "1.0", 1))
    }

    @Test
    fun calibrationPostsEachPhaseAfterTheRecordingBefore() = runBlocking {
        val vm = Liveness3dFaceViewModel()
        // Counts the frames the loop below records; each event string captures this count when the
        // event is posted, which shows whether a phase came before or after a frame.
        var recorded = 0
        val seen = mutableListOf<String>()
        vm.eventLiveData.observeForever { event ->
            seen += when (event) {
                is ViewEvent.Calibration -> "calibration ${event.brightness} after $recorded"
                is ViewEvent.EndCalibration -> "end ${event.brightness} after $recorded"
            }
        }
        vm.loadingLiveData.value = true
        // Launched in the runBlocking scope, so calibration runs alongside the polling loop below
        // instead of blocking it.
        val calibration = launch { vm.startCalibration(1f, 0.5f, 0.1f) }
        // The screen: records a frame whenever asked to.
        while (calibration.isActive) {
            delay(20)
            // Counting a frame and clearing the flag plays the screen's part; the assertion below
            // expects each phase after the first to be posted only after the previous phase's
            // frame.
            if (vm.isRecording) { recorded++; vm.isRecording = false }
        }
        // Worked through: brightness 1.0 is posted before any frame, 0.5 after the first frame,
        // and the end at 0.1 after the second; loading is switched off once calibration ends.
        assertEquals(listOf("calibration 1.0 after 0", "calibration 0.5 after 1", "end 0.1 after 2"), seen)
        assertEquals(false, vm.loadingLiveData.value)
    }

    @Test
    fun segmentsReachTheFrameFlow() = runBlocking {
        val vm = Liveness3dFaceViewModel()
        // UNDISPATCHED runs the collector into first() at once, so it is subscribed before
        // enqueueSegment emits and cannot miss the value if the flow does not replay.
        val received = async(start = CoroutineStart.UNDISPATCHED) { vm.frameFlow.first() }
        val segment = FrameSegment(3, File("segment3.mp4"))
        val frame = SegmentFrame(byteArrayOf(1, 2), 1, 2, 40L)
        vm.enqueueSegment(segment, frame, "id-3")
        // The emitted value is destructured into segment, frame and id; assertSame checks that the
        // very objects passed in come out, not equal copies.
        val (s, f, id) = received.await()
        assertSame(segment, s)
        assertSame(frame, f)
        assertEquals("id-3", id)
    }

    @Test
    fun livenessRequestsSerialiseTheirOnePayload() {
        val gson = GsonProvider()
        // Each request serialises as a type tag plus one field named after that tag that holds its
        // payload; the exact strings show that no other fields appear.
        assertEquals("""{"type":"startLivenessSession","startLivenessSession":{"idDocSetType":"SELFIE"}}""",
            gson.toJson(createLivenessSession("SELFIE")))
        assertEquals("""{"type":"livenessFragment","livenessFragment":{"payload":"chunk-1"}}""",
            gson.toJson(createLivenessFragment("chunk-1")))
    }

    @Test
    fun agreementComesFromTheServerOrAsTheHandledError() = runBlocking {
        val agreement = GetAgreementUseCase(container()).run(GetAgreementUseCase.Params())
        // A cast used as a check: it throws if the use case returned a failure, and from here on
        // agreement is smart-cast to the success type.
        agreement as Result.Success
        assertEquals("Processing of personal data", agreement.value.title)
        assertTrue(agreement.value.text!!.startsWith("I agree"))
        assertFalse(agreement.value.accepted)

        // The same call with a token the server refuses; the failure carries the server's 401 and
        // its message as an ApiError.
        val refused = GetAgreementUseCase(container("wrong-token")).run(GetAgreementUseCase.Params())
        val error = (refused as Result.Failure).value as SdkEvent.ApiError
        assertEquals(401, error.code)
        assertEquals("The access token is missing or not valid", error.description)
    }

    @Test
    fun filesAreSavedAndCreatedInTheCacheDir() = runBlocking {
        val sl = container()
        val cacheDir = sl.applicationContext.cacheDir
        // A named save lands directly in the cache directory under that name and holds exactly the
        // given bytes.
        val saved = SaveFileUseCase(sl).run(SaveFileUseCase.Params("front.jpg", byteArrayOf(1, 2, 3)))
        assertEquals(File(cacheDir, "front.jpg"), saved)
        assertArrayEquals(byteArrayOf(1, 2, 3), saved.readBytes())
        // With no name, a file ending in .jpg is still created in the cache directory; only the
        // folder and the ending are checked.
        val unnamed = SaveFileUseCase(sl).run(SaveFileUseCase.Params(null, byteArrayOf(4)))
        assertEquals(cacheDir, unnamed.parentFile)
        assertTrue(unnamed.name.endsWith(".jpg"))

        // For a name not yet in the cache directory, the use case hands back a new empty file
        // rather than failing.
        val created = FileDownloadUseCase(sl).run(FileDownloadUseCase.Params("video.mp4"))
        assertTrue(created.isFile)
        assertEquals(0L, created.length())
        // An existing file is handed back unchanged.
        assertArrayEquals(byteArrayOf(1, 2, 3), FileDownloadUseCase(sl).run(FileDownloadUseCase.Params("front.jpg")).readBytes())
    }

    @Test
    fun serviceLogReachesTheServer() = runBlocking {
        // The third argument is null and stackTrace is passed by name; the null field is absent
        // from the map asserted below.
        val params = LogParams("crash", "Main.kt:12", null, "Main.kt", server.applicantId, "boom", stackTrace = "at Main")
        container().logSource.send(LogLevel.Error, params)
        // single() fails unless exactly one log arrived, so the send reached the server once; the
        // level travels in lower case.
        val log = server.receivedLogs.single()
        assertEquals("error", log.level)
        assertEquals(mapOf("event" to "crash", "location" to "Main.kt:12", "fileName" to "Main.kt",
            "applicantId" to server.applicantId, "message" to "boom", "stackTrace" to "at Main"), log.params)
    }
}
