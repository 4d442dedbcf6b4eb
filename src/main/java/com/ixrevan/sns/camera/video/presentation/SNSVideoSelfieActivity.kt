/*
 * Records a short selfie video through a CameraView and returns it as the activity result. onStart
 * checks the camera and audio permissions, then asks the view model to start the countdown. The
 * view model drives the screen with one-shot events: recordingState switches between countdown,
 * recording and done; videoFileEvent and stopCameraEvent start and stop the camera;
 * videoResultEvent and isSuccess set the result and close the screen. The timer and dialog fields
 * hold the screen's only running timer and open dialog, and onStop clears both.
 */
package com.ixrevan.sns.camera.video.presentation

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.PorterDuff
import android.os.Bundle
import android.os.CountDownTimer
import android.util.TypedValue
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.viewModels
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.otaliastudios.cameraview.CameraView
import com.ixrevan.sns.camera.R
import com.ixrevan.sns.core.base.SNSBaseActivity
import com.ixrevan.sns.core.base.BaseViewModel
import com.ixrevan.sns.core.common.AppInfo
import com.ixrevan.sns.core.common.SNSSession
import com.ixrevan.sns.core.data.model.Document
import com.ixrevan.sns.core.widget.SNSToolbarView

internal class SNSVideoSelfieActivity : SNSBaseActivity() {

    protected val viewModel: SNSVideoSelfieViewModel by viewModels {
        SNSVideoSelfieViewModelFactory(this, serviceContainer, intent.extras)
    }

    override val baseViewModel: BaseViewModel? get() = viewModel

    private var dialog: AlertDialog? = null

    /**
     * The running countdown or recording timer, cancelled in onStop; onStart begins the countdown
     * again.
     */
    private var timer: CountDownTimer? = null

    /**
     * Each of these view getters calls findViewById on every access, so each returns null when the
     * layout has no view with that id, and callers use safe calls.
     */
    private val toolbar: SNSToolbarView?
        get() = findViewById(R.id.sns_toolbar)

    private val cameraView: CameraView?
        get() = findViewById(R.id.sns_camera)

    val progressBar: ProgressBar?
        get() = findViewById(R.id.sns_progress)

    val countdownText: TextView?
        get() = findViewById(R.id.sns_countdown)

    private val recordingView: View?
        get() = findViewById(R.id.sns_recording)

    private val doneView: View?
        get() = findViewById(R.id.sns_done)

    private val statusText: TextView?
        get() = findViewById(R.id.sns_status)

    private val titleView: TextView?
        get() = findViewById(R.id.sns_title)

    private val subtitleView: TextView?
        get() = findViewById(R.id.sns_subtitle)

    override fun getLayoutId(): Int = R.layout.sns_activity_video_selfie

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setupToolbar()

        setupCamera()

        titleView?.text = getLocalizedString(R.string.sns_video_selfie_title)
        subtitleView?.text = getLocalizedString(R.string.sns_video_selfie_subtitle)

        // The document extra is required, and the !! throws if it is missing; createIntent stores
        // it under this same key.
        viewModel.initialize(this, intent.getParcelableExtra<Document>("EXTRA_DOCUMENT")!!)

        viewModel.statusText.observe(this) { statusText?.text = it }

        // A branch runs only when getContentIfNotHandled returns non-null content, so a null
        // result skips it.
        viewModel.recordingState.observe(this) { event ->
            event?.getContentIfNotHandled()?.let { state ->
                when (state) {
                    SNSVideoSelfieViewModel.RecordingState.Countdown -> {
                        countdownText?.visibility = View.VISIBLE
                        recordingView?.visibility = View.GONE
                        doneView?.visibility = View.GONE
                        setProgressDrawableRes(R.drawable.sns_progress_countdown)
                        setColorFilter(resolveColorAttr(R.attr.colorPrimary))

                        // Lasts 3000 ms and ticks every 50 ms. With 2400 ms left, progress is (600
                        // * 100 / 3000) = 20 and the text reads 2400 / 1000 + 1 = 3. With 900 ms
                        // left, progress is 70 and the text reads 1.
                        val timer = object : CountDownTimer(3000L, 50L) {
                            override fun onTick(millisUntilFinished: Long) {
                                progressBar?.progress = ((3000L - millisUntilFinished) * 100 / 3000L).toInt()
                                countdownText?.text = (millisUntilFinished / 1000 + 1).toString()
                            }

                            override fun onFinish() {
                                viewModel.onCountdownFinished()
                            }
                        }
                        // start() returns the same timer, and storing it lets onStop cancel it.
                        this.timer = timer.start()
                    }

                    SNSVideoSelfieViewModel.RecordingState.Recording -> {
                        countdownText?.visibility = View.GONE
                        recordingView?.visibility = View.VISIBLE
                        doneView?.visibility = View.GONE
                        setProgressDrawableRes(R.drawable.sns_progress_recording)
                        setColorFilter(resolveColorAttr(R.attr.colorError))

                        // Caps recording at 6600 ms. With 3300 ms left, progress is 3300 * 100 /
                        // 6600 = 50.
                        val timer = object : CountDownTimer(6600L, 50L) {
                            override fun onTick(millisUntilFinished: Long) {
                                progressBar?.progress = ((6600L - millisUntilFinished) * 100 / 6600L).toInt()
                            }

                            override fun onFinish() {
                                viewModel.stopRecording()
                                progressBar?.progress = 0
                            }
                        }

                        // A tap stops the recording early. The timer is cancelled first, so its
                        // onFinish does not call stopRecording a second time.
                        recordingView?.setOnClickListener {
                            timer.cancel()
                            viewModel.stopRecording()
                            progressBar?.progress = 0
                        }

                        this.timer = timer.start()
                    }

                    SNSVideoSelfieViewModel.RecordingState.Done -> {
                        progressBar?.progress = 0
                        countdownText?.visibility = View.GONE
                        recordingView?.visibility = View.GONE
                        doneView?.visibility = View.VISIBLE

                        // Gives a one-second pause before onDoneFinished. The tick interval equals
                        // the duration, so onTick does nothing. This timer is not stored in the
                        // timer field.
                        object : CountDownTimer(1000L, 1000L) {
                            override fun onTick(millisUntilFinished: Long) {
                            }

                            override fun onFinish() {
                                viewModel.onDoneFinished()
                            }
                        }.start()
                    }
                }
            }
        }

        viewModel.videoFileEvent.observe(this) { event ->
            event?.getContentIfNotHandled()?.let {
                // Starts recording into the file the view model supplies; stopCameraEvent below
                // ends it.
                cameraView?.takeVideo(it)
            }
        }

        viewModel.stopCameraEvent.observe(this) { event ->
            event?.getContentIfNotHandled()?.let {
                cameraView?.stopVideo()
            }
        }

        viewModel.videoResultEvent.observe(this) { event ->
            event?.getContentIfNotHandled()?.let {
                // EXTRA_FILE holds the absolute path, or null when the result has no file;
                // EXTRA_PHRASE carries the phrase.
                val resultIntent = Intent().apply {
                    putExtra("EXTRA_FILE", it.file?.absolutePath)
                    putExtra("EXTRA_PHRASE", it.phrase)
                }
                setResult(Activity.RESULT_OK, resultIntent)
            }
        }

        viewModel.isSuccess.observe(this) { event ->
            event?.getContentIfNotHandled()?.let {
                // Closes the screen. Any result set earlier by videoResultEvent is delivered to
                // the caller.
                finish()
            }
        }
    }

    // Reads the color of the given theme attribute, 0 if it is not set.
    @ColorInt
    private fun Context.resolveColorAttr(@AttrRes colorAttr: Int): Int {
        val typedArray = obtainStyledAttributes(TypedValue().data, intArrayOf(colorAttr))
        val color = typedArray.getColor(0, 0)
        // The TypedArray is recycled once the color has been read.
        typedArray.recycle()
        return color
    }

    private fun setProgressDrawableRes(@DrawableRes drawableRes: Int) {
        progressBar?.progressDrawable = ResourcesCompat.getDrawable(resources, drawableRes, theme)
    }

    private fun setColorFilter(@ColorInt color: Int) {
        // SRC_IN keeps the drawable's shape but replaces its color. This tints the indeterminate
        // drawable, not the progress drawable set above.
        progressBar?.indeterminateDrawable?.setColorFilter(color, PorterDuff.Mode.SRC_IN)
    }

    private fun setupToolbar() {
        toolbar?.setOnCloseButtonClickListener {
            onBackPressed()
        }
    }

    override fun onStart() {
        super.onStart()

        // If either permission is denied, both are requested and the answer arrives in
        // onRequestPermissionsResult. Otherwise the countdown starts at once.
        if (permissions.any { ContextCompat.checkSelfPermission(this, it) == PackageManager.PERMISSION_DENIED }) {
            ActivityCompat.requestPermissions(this, permissions, PERMISSIONS_REQUEST_CODE)
        } else {
            viewModel.startCountdown()
        }
    }

    /**
     * Cancels a running countdown or recording timer and drops any open permission dialog before
     * the activity stops.
     */
    override fun onStop() {
        timer?.cancel()
        dialog?.dismiss()
        dialog = null
        super.onStop()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            PERMISSIONS_REQUEST_CODE -> {
                // An empty grantResults skips this branch and falls through to startCountdown.
                // With a denial, the screen closes when a rationale may still be shown. Otherwise,
                // such as after a permanent denial, a dialog offers the app settings.
                if (grantResults.isNotEmpty() && grantResults.any { it == PackageManager.PERMISSION_DENIED }) {
                    if (SNSVideoSelfieActivity.permissions.any { ActivityCompat.shouldShowRequestPermissionRationale(this, it) }) {
                        finish()
                    } else {
                        showPermissionDialog()
                    }
                    return
                }
                viewModel.startCountdown()
            }
        }
    }

    private fun showPermissionDialog() {
        // OK and cancel both close the screen. The settings button leaves it open, so returning
        // from settings runs onStart and checks the permissions again.
        dialog = MaterialAlertDialogBuilder(this)
            .setTitle(getLocalizedString(R.string.sns_camera_permission_title))
            .setPositiveButton(getLocalizedString(R.string.sns_camera_permission_ok)) { di, _ ->
                di.dismiss()
                dialog = null
                finish()
            }
            .setOnCancelListener {
                it.dismiss()
                dialog = null
                finish()
            }
            .setNeutralButton(getLocalizedString(R.string.sns_video_selfie_open_settings)) { di, _ ->
                di.dismiss()
                dialog = null
                AppInfo.openAppSettings(this)
            }
            .create()

        dialog?.show()
    }

    private fun setupCamera() {
        cameraView?.setLifecycleOwner(this)
        // Sets exposure correction to the camera's maximum. Float.MAX_VALUE is passed when the
        // view or its camera options are null.
        cameraView?.exposureCorrection = cameraView?.cameraOptions?.exposureCorrectionMaxValue ?: Float.MAX_VALUE
    }

    companion object {

        /**
         * The document goes under the key onCreate reads, and the session under sns_extra_session.
         */
        fun createIntent(context: Context, session: SNSSession, document: Document): Intent {
            return Intent(context, SNSVideoSelfieActivity::class.java).putExtra("EXTRA_DOCUMENT", document).putExtra("sns_extra_session", session)
        }

        /**
         * Matched in onRequestPermissionsResult to recognise this screen's own request.
         */
        private const val PERMISSIONS_REQUEST_CODE = 41

        /**
         * Both are checked and requested together, since the video records sound as well as
         * picture.
         */
        private val permissions = arrayOf(
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO
        )
    }

}
