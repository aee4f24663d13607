// Stand-in for the SDK's VAST parser (com.zendevia.core.vastparser): a small reader of VAST XML on
// javax.xml.
package com.zendevia.core.vastparser

import com.zendevia.core.vastparser.vast.VastAd
import com.zendevia.core.vastparser.vast.VastModel
import com.zendevia.core.vastparser.vast.VastProgressEvent
import java.io.StringReader
import javax.xml.parsers.DocumentBuilderFactory
import org.w3c.dom.Element
import org.xml.sax.InputSource
import org.xml.sax.helpers.DefaultHandler

class XmlVastParser private constructor() {
    /** Reads each Ad's impression, tracking and video click URLs; malformed XML throws. */
    fun parse(xml: String): VastModel {
        val builder = DocumentBuilderFactory.newInstance().newDocumentBuilder().apply { setErrorHandler(DefaultHandler()) }
        val document = builder.parse(InputSource(StringReader(xml)))
        return VastModel(document.documentElement.elements("Ad").map { ad ->
            val (progress, tracking) = ad.elements("Tracking").partition { it.getAttribute("event") == "progress" }
            VastAd(
                impressionUrls = ad.urls("Impression"),
                trackingUrls = tracking.groupBy({ it.getAttribute("event") }, { it.textContent.trim() }),
                progressEvents = progress.map { VastProgressEvent(it.getAttribute("offset"), it.textContent.trim()) },
                clickThroughUrls = ad.urls("ClickThrough"),
                clickTrackingUrls = ad.urls("ClickTracking"),
            )
        })
    }

    private fun Element.elements(tag: String): List<Element> =
        getElementsByTagName(tag).let { nodes -> (0 until nodes.length).map { nodes.item(it) as Element } }

    private fun Element.urls(tag: String) = elements(tag).map { it.textContent.trim() }

    companion object {
        fun newInstance() = XmlVastParser()
    }
}
