package com.ixrevan.sns.core

/**
 * Resource ids the core code and widgets use, by role.
 */
internal object AppRes {

    object Styles {
        val defaultTheme = R.style.Theme_SNSCore
        val bottomSheetTheme = R.style.Theme_SNSCore_BottomSheet
    }

    object Dimens {
        val contentPadding = R.dimen.sns_content_padding
    }

    object Attr {
        val sns_applicantDataSelectionCountryFieldViewStyle = R.attr.sns_applicantDataSelectionCountryFieldViewStyle
        val sns_rotationImageViewStyle = R.attr.sns_rotationImageViewStyle
    }

    object Layout {
        val sns_layout_bottom_dialog_dropdown = R.layout.sns_layout_bottom_dialog_dropdown
        val sns_item_dropdown = R.layout.sns_item_dropdown
    }

    object Id {
        val sns_rootView = R.id.sns_rootView
    }
}
