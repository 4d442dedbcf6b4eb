/*
 * Shows the result of an applicant's document review: a status icon, title, subtitle, description,
 * header and a scrollable moderation comment above a document list. newInstance stores the
 * applicant and documents in the arguments bundle, and the same bundle is handed to the view model
 * factory. onViewCreated connects each LiveData of the view model to a bind method. Each bind
 * method looks its view up again on every call and does nothing once the view is gone. A resource
 * id of 0 means hide: text views become INVISIBLE and keep their space, while the icon becomes
 * GONE.
 */
package com.ixrevan.sns.presentation.screen.reviewed

import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.RecyclerView
import com.ixrevan.sns.core.common.toSpanned
import com.ixrevan.sns.core.common.setOnUrlClickListener
import com.ixrevan.sns.core.data.model.Applicant
import com.ixrevan.sns.core.data.model.Document
import com.ixrevan.sns.core.base.BaseViewModel
import com.ixrevan.sns.core.base.adapter.BaseListAdapter
import com.ixrevan.sns.core.widget.ImageStatus
import com.ixrevan.sns.core.widget.StatusBinder
import com.ixrevan.sns.presentation.documents.ReviewDocumentAdapter
import com.ixrevan.sns.presentation.screen.applicant.ReviewBaseFragment
import com.ixrevan.sns.R

internal class ReviewedDocumentsFragment : ReviewBaseFragment() {

    companion object {
        /**
         * The documents are copied into an ArrayList because putParcelableArrayList only accepts
         * that type. The bundle becomes the fragment's arguments, which the viewModel delegate
         * also passes to its factory.
         */
        internal fun newInstance(
            applicant: Applicant,
            documents: List<Document>,
        ): Fragment {
            val fragment = ReviewedDocumentsFragment()
            val arguments = Bundle()
            arguments.putParcelable("ARGS_APPLICANT", applicant)
            arguments.putParcelableArrayList("ARGS_DOCUMENTS", ArrayList(documents))
            fragment.arguments = arguments
            return fragment
        }
    }

    /**
     * The viewModels delegate scopes the view model to this fragment and creates it on first
     * access. The factory receives the fragment as its SavedStateRegistryOwner and the arguments
     * as default state.
     */
    override val viewModel by viewModels<ReviewedDocumentsViewModel> {
        ReviewedDocumentsViewModelFactory(this, arguments)
    }

    /**
     * The adapter is created on first use. Every document change in the list goes to
     * onDocumentChanged, which only emits an event for rejected or unsubmitted documents.
     */
    private val adapter by lazy {
        ReviewDocumentAdapter { document ->
            viewModel.onDocumentChanged(document)
        }
    }

    override val layoutId: Int
        get() = R.layout.fragment_reviewed_documents

    override val listAdapter: BaseListAdapter<Document, *>
        get() = adapter

    override val reviewViewModel: BaseViewModel
        get() = viewModel

    /**
     * This is looked up on every access, so it is null before the view exists and after it is
     * destroyed.
     */
    override val listView: RecyclerView?
        get() = findRecyclerView()

    /**
     * Each finder returns null when the fragment currently has no view.
     */
    private fun findImageView(): ImageView? = view?.findViewById(R.id.status_icon)
    private fun findRecyclerView(): RecyclerView? = view?.findViewById(R.id.documents_list)
    private fun findTitleView(): TextView? = view?.findViewById(R.id.title)
    private fun findSubtitleView(): TextView? = view?.findViewById(R.id.subtitle)
    private fun findCommentView(): TextView? = view?.findViewById(R.id.description)
    private fun findHeaderView(): TextView? = view?.findViewById(R.id.header_title)
    private fun findModerationView(): TextView? = view?.findViewById(R.id.moderation_comment)
    private fun findScrollView(): ScrollView? = view?.findViewById(R.id.moderation_comment_scroll)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The observers are bound to viewLifecycleOwner, so they stop when the view is destroyed.
        // A recreated view subscribes again and receives the latest value of every LiveData.
        viewModel.getTitleRes().observe(viewLifecycleOwner) { bindTitleText(it) }
        viewModel.getSubtitleRes().observe(viewLifecycleOwner) { bindSubtitleText(it) }
        viewModel.getDescriptionRes().observe(viewLifecycleOwner) { bindCommentText(it) }
        viewModel.getStatus().observe(viewLifecycleOwner) { bindStatusIcon(it) }
        viewModel.getActionRes().observe(viewLifecycleOwner) { bindHeaderText(it) }
        viewModel.getSecondaryActionRes().observe(viewLifecycleOwner) { bindActionText(it) }
        viewModel.getModerationComment().observe(viewLifecycleOwner) { bindModerationComment(it) }
    }

    /**
     * A value of 0 clears the text and hides the view. Any other id is resolved to a localized
     * string and turned into a Spanned. The view model only posts non-null ids, which is why the
     * non-zero branch can unwrap the value.
     */
    private fun bindTitleText(@StringRes txtRes: Int?) {
        findTitleView()?.let {
            it.text = if (txtRes == 0) null else {
                getLocalizedString(txtRes!!).toSpanned(requireContext())
            }
        }
        findTitleView()?.let {
            it.visibility = if (txtRes == 0) View.INVISIBLE else View.VISIBLE
        }
    }

    private fun bindSubtitleText(@StringRes txtRes: Int?) {
        findSubtitleView()?.let {
            it.text = if (txtRes == 0) null else {
                getLocalizedString(txtRes!!).toSpanned(requireContext())
            }
        }
        findSubtitleView()?.let {
            it.visibility = if (txtRes == 0) View.INVISIBLE else View.VISIBLE
        }
    }

    private fun bindCommentText(@StringRes txtRes: Int?) {
        findCommentView()?.let {
            it.text = if (txtRes == 0) null else {
                getLocalizedString(txtRes!!).toSpanned(requireContext())
            }
        }
        findCommentView()?.let {
            it.visibility = if (txtRes == 0) View.INVISIBLE else View.VISIBLE
        }

        // The URL click handler is registered again on every description update, and each clicked
        // URL is forwarded to the view model.
        findCommentView()?.setOnUrlClickListener {
            viewModel.onUrlClicked(it)
        }
    }

    /**
     * The StatusBinder is applied with the status before the icon is checked. An icon of 0, as in
     * the initial (0, INIT) pair, removes the image from the layout.
     */
    private fun bindStatusIcon(value: Pair<Int, ImageStatus>) {
        val (icon, status) = value
        findImageView()?.let { StatusBinder.bind(it, status) }
        if (icon != 0) {
            findImageView()?.setImageResource(icon)
            findImageView()?.visibility = View.VISIBLE
        } else {
            findImageView()?.visibility = View.GONE
        }
    }

    private fun bindHeaderText(@StringRes txtRes: Int?) {
        findHeaderView()?.let {
            it.text = if (txtRes == 0) null else {
                getLocalizedString(txtRes!!).toSpanned(requireContext())
            }
        }
        findHeaderView()?.let {
            it.visibility = if (txtRes == 0) View.INVISIBLE else View.VISIBLE
        }
    }

    /**
     * This shares the scroll area and moderation view with bindModerationComment. Whichever of the
     * two is delivered later decides the visibility and the text. A non-zero id writes the action
     * text into the moderation view.
     */
    private fun bindActionText(@StringRes txtRes: Int?) {
        if (txtRes != 0) {
            findScrollView()?.visibility = View.VISIBLE
            findModerationView()?.let { it.text = getLocalizedString(txtRes!!).toSpanned(requireContext()) }
        } else {
            findScrollView()?.visibility = View.INVISIBLE
        }
    }

    /**
     * A null or empty comment hides the scroll area. Otherwise the text is shown as a Spanned, and
     * LinkMovementMethod makes any links inside it clickable.
     */
    private fun bindModerationComment(moderationComment: String?) {
        if (moderationComment.isNullOrEmpty()) {
            findScrollView()?.visibility = View.INVISIBLE
        } else {
            findScrollView()?.visibility = View.VISIBLE
            findModerationView()?.let { it.text = moderationComment.toSpanned(requireContext()) }
            findModerationView()?.let { it.movementMethod = LinkMovementMethod.getInstance() }
        }
    }
}
