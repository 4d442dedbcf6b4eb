/*
 * Shows instructions for the step, scene and document type passed to newInstance. onViewCreated
 * asks InstructionsViewBuilder for the instruction views and stacks them in the content container.
 * It labels the primary button with the builder's continue text, and that button asks the host
 * activity to proceed. It then reports the filled root view to the SDK callbacks. A flag in the
 * arguments decides whether back cancels the whole flow or uses the base behavior.
 */
package com.ixrevan.sns.presentation.screen.step

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.viewModels
import com.ixrevan.sns.R
import com.ixrevan.sns.core.SdkInstanceHolder
import com.ixrevan.sns.core.common.ActivityCallback
import com.ixrevan.sns.core.data.model.ScreenResult
import com.ixrevan.sns.core.base.BaseViewModel
import com.ixrevan.sns.core.instructions.InstructionsViewBuilder
import com.ixrevan.sns.presentation.screen.base.BaseScreenFragment

internal class StepFragment : BaseScreenFragment<StepViewModel>() {

    companion object {
        /**
         * A null docType is stored as null and comes back as "" through the docType getter.
         */
        fun newInstance(step: String, scene: String, docType: String?, cancelOnBack: Boolean): StepFragment {
            return StepFragment().apply {
                arguments = Bundle().apply {
                    putString("sns_param_step", step)
                    putString("sns_param_scene", scene)
                    putString("sns_param_iddoctype", docType)
                    putBoolean("sns_param_cancel_on_back", cancelOnBack)
                }
            }
        }
    }

    override val baseViewModel: BaseViewModel
        get() = viewModel

    override val viewModel by viewModels<StepViewModel> {
        StepViewModelFactory(this, serviceLocator, arguments)
    }

    /**
     * With no arguments or no key, these getters give "", so InstructionsViewBuilder always
     * receives non-null strings.
     */
    private val step: String
        get() = arguments?.getString("sns_param_step") ?: ""
    private val scene: String
        get() = arguments?.getString("sns_param_scene") ?: ""

    private val docType: String
        get() = arguments?.getString("sns_param_iddoctype") ?: ""

    /**
     * getBoolean gives false when the key is absent, which matches the missing-arguments fallback.
     */
    private val shouldCancelOnBack: Boolean
        get() = arguments?.getBoolean("sns_param_cancel_on_back") ?: false

    override val layoutId: Int get() = R.layout.sns_fragment_step

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val instructionsViewBuilder = InstructionsViewBuilder(requireContext(), step, scene, docType)
        val mainContainer : ViewGroup? = view.findViewById(R.id.sns_content)
        // Clears whatever the layout put in the container, so it holds only the built instruction
        // views.
        mainContainer?.removeAllViews()
        // Null entries are dropped, and inside this lambda `view` is the instruction view, not the
        // fragment root used below.
        instructionsViewBuilder.getViews().filterNotNull().forEach { view: View ->
            val currentMainContainer = mainContainer ?: return@forEach
            // Each child gets its own params: full width, its own height, and a bottom margin from
            // resources.
            val layoutParams = ViewGroup.MarginLayoutParams(
                ViewGroup.MarginLayoutParams.MATCH_PARENT,
                ViewGroup.MarginLayoutParams.WRAP_CONTENT
            )
            layoutParams.bottomMargin = resources.getDimensionPixelSize(R.dimen.sns_instruction_margin_bottom)
            currentMainContainer.addView(view, layoutParams)
        }

        view.findViewById<Button?>(R.id.sns_primary_button)?.apply {
            text = instructionsViewBuilder.getActionContinueText()
            // If the host activity does not implement ActivityCallback, the click does nothing.
            setOnClickListener { (activity as? ActivityCallback)?.proceed() }
        }

        // Called last, so any listener sees the root with instructions and button text already
        // filled in.
        SdkInstanceHolder.callbacks?.onViewShown(view)
    }

    override fun onBackPressed() {
        // When set, back finishes the host with a Cancelled result and skips the base handling. If
        // the host is not an ActivityCallback, back then does nothing at all.
        if (shouldCancelOnBack) {
            (activity as? ActivityCallback)?.finishWithResult(ScreenResult.Cancelled())
        } else {
            super.onBackPressed()
        }
    }

}
