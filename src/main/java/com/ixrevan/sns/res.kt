package com.ixrevan.sns

/**
 * Short names for the resources of the pin-code and reviewed screens.
 */
internal object res {

    object Layout {
        val fragment_pin_code = R.layout.fragment_pin_code
        val fragment_reviewed_documents = R.layout.fragment_reviewed_documents
    }

    object Id {
        val titleView = R.id.titleView
        val subtitleView = R.id.subtitleView
        val headerView = R.id.headerView
        val resendButton = R.id.resendButton
        val pinField = R.id.pinField
        val errorLayout = R.id.errorLayout
        val fragmentContainer = R.id.verification_container

        val status_icon = R.id.status_icon
        val documents_list = R.id.documents_list
        val title = R.id.title
        val subtitle = R.id.subtitle
        val description = R.id.description
        val header_title = R.id.header_title
        val moderation_comment = R.id.moderation_comment
        val moderation_comment_scroll = R.id.moderation_comment_scroll
    }

    object Str {
        val header = R.string.sns_verification_code_header
        val emailTitle = R.string.sns_verification_code_email_title
        val phoneTitle = R.string.sns_verification_code_phone_title
        val emailSubtitle = R.string.sns_verification_code_email_subtitle
        val phoneSubtitle = R.string.sns_verification_code_phone_subtitle
        val resend = R.string.sns_verification_code_resend
        val resendTimer = R.string.sns_verification_code_resend_timer
        val networkError = R.string.sns_verification_code_network_error
        val retryError = R.string.sns_verification_code_retry_error
        val emailError = R.string.sns_verification_code_email_error
        val phoneError = R.string.sns_verification_code_phone_error

        val rejected_title = R.string.rejected_title
        val rejected_description = R.string.rejected_description
        val approved_title = R.string.approved_title
        val approved_subtitle = R.string.approved_subtitle
        val approved_description = R.string.approved_description
        val retry_title = R.string.retry_title
        val retry_subtitle = R.string.retry_subtitle
        val retry_description = R.string.retry_description
    }

    object Drawable {
        val status_approved = R.drawable.status_approved
        val status_rejected = R.drawable.status_rejected
    }
}
