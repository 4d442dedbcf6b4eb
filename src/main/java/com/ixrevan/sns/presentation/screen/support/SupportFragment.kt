/*
 * Builds the row list once per view from the host's support items, without an adapter. Each item
 * inflates a row, and a tap turns the item into a mailto or plain URI and hands it to any activity
 * that can view it.
 */
package com.ixrevan.sns.presentation.screen.support

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.ixrevan.sns.R
import com.ixrevan.sns.core.SdkInstanceHolder
import com.ixrevan.sns.core.data.model.SupportItem
import logging.core.Logger

/**
 * The support screen: one row per support item of the host; a tap writes an e-mail or opens the
 * link.
 */
internal class SupportFragment : Fragment() {

    companion object {
        fun newInstance(): Fragment = SupportFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.sns_fragment_support, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val list = view.findViewById<LinearLayout>(R.id.sns_support_items)
        // With no items the list simply stays empty.
        SdkInstanceHolder.getItems().orEmpty().forEach { item ->
            val row = layoutInflater.inflate(R.layout.sns_support_item, list, false)
            row.findViewById<TextView>(R.id.sns_title).text = item.title
            // Without a subtitle the row shows the raw value, such as the address itself.
            row.findViewById<TextView>(R.id.sns_subtitle).text = item.subtitle ?: item.value
            row.setOnClickListener { open(item) }
            list.addView(row)
        }
    }

    private fun open(item: SupportItem) {
        // Only Email items get the mailto scheme added. Every other type must already hold a full
        // URI, because the value is parsed as is.
        val uri = if (item.type == SupportItem.Type.Email) Uri.parse("mailto:${item.value}") else Uri.parse(item.value)
        try {
            startActivity(Intent(Intent.ACTION_VIEW, uri))
        } catch (e: ActivityNotFoundException) {
            // With no app to handle the URI, the tap is logged and otherwise ignored.
            Logger.e(e)
        }
    }
}
