/*
 * Converts clipped HTML into ENML-compatible markup. Jsoup parses the input with XML output
 * syntax, and an explicit stack walk handles every node only after its children. Elements along
 * the way are stripped or renamed. Each image is matched against the downloaded resource map by
 * URL and becomes an en-media element carrying the MIME type and hash. Invalid links, attributes
 * and characters are dropped. Nodes to delete are collected in removedNodes during the walk and
 * detached only after it, so the tree never changes under the traversal; the list is cleared
 * before convert returns.
 */
package com.obnevio.clipper

import com.evernote.util.UrlUtil
import com.evernote.android.edam.note.repair.EnmlRepairUtil
import com.evernote.android.edam.HashUtils
import com.evernote.note.composer.draft.DraftResource
import java.util.ArrayDeque
import logging.Logger
import org.jsoup.Jsoup
import org.jsoup.nodes.Comment
import org.jsoup.nodes.Document
import org.jsoup.nodes.Element
import org.jsoup.nodes.Node
import org.jsoup.nodes.TextNode
import urlcheck.LinkValidator
import android.util.Log

class HtmlToEnmlConverter(private val mImageSources: Map<String, DraftResource>) {

    /**
     * Filled in post-order during the walk, so each node appears before any of its ancestors. That
     * means every node still has a parent when it is removed.
     */
    private val removedNodes: MutableList<Node> by lazy {
        ArrayList<Node>()
    }

    /**
     * Set on each convert call; within this class it is only read for logging, while styling uses
     * the isArticleMode parameter.
     */
    private var articleMode: Boolean = false

    /**
     * Returns the outer HTML of the body element, including the body's own tag, not the whole
     * document.
     */
    fun convert(html: String, isArticleMode: Boolean): String {
        val document = Jsoup.parse(html)
        // XML syntax makes Jsoup close void elements such as img and br, which the XML-based ENML
        // needs.
        document.outputSettings().syntax(Document.OutputSettings.Syntax.xml)
        val body: Element = document.body()
        articleMode = isArticleMode
        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, " parse mode is article mode " +
                    "isArticleMode ?= $articleMode ")
        }
        // children are handled before their parent: a node is popped only once it has been expanded
        val nodes = ArrayDeque<NodeWrapper>()
        nodes.push(NodeWrapper(body))
        while (!nodes.isEmpty()) {
            val wrapper = nodes.peek() ?: break
            // A leaf counts as expanded at once, so it is popped in this same pass.
            if (wrapper.node.childNodeSize() == 0) {
                wrapper.isExpanded = true
            }
            if (!wrapper.isExpanded) {
                if (Logger.isLoggable(Log.INFO, null)) {
                    Logger.log(Log.INFO, null, null, "expand node : ${wrapper.node.nodeName()}")
                }
                // Children are pushed in document order, so the last child is handled first. For
                // example, body with children p and div is handled as div, then p, then body.
                wrapper.node.childNodes().forEach {
                    nodes.push(NodeWrapper(it))
                }
                wrapper.isExpanded = true
            } else {
                // A node reaches here only after all of its descendants have been popped and
                // handled.
                val item = nodes.pop() ?: break
                val node = item.node
                if (node is Element) {
                    // Descendants were already visited, so they leave together with this element
                    // when it is removed. The continue also skips renaming and attribute filtering
                    // for it.
                    if (stripTags.any { it.compareTo(node.tagName(), true) == 0 }) {
                        if (Logger.isLoggable(Log.INFO, null)) {
                            Logger.log(Log.INFO, null, null, "skip node: ${node.tagName()}")
                        }
                        removedNodes += node
                        continue
                    }
                    // rename tags that ENML does not allow to "span" or "div"
                    if (!EnmlRepairUtil.isAllowedTag(node.tagName())) {
                        // For example, a button becomes span, and any other disallowed tag becomes
                        // div.
                        if (formTags.any { it.compareTo(node.tagName(), true) == 0 }) {
                            node.tagName("span")
                        } else {
                            node.tagName("div")
                        }
                    }

                    if (node.tagName().compareTo("img", true) == 0) {
                        // The first non-empty value wins, trying lazy-loading attributes before
                        // src. Jsoup's attr returns an empty string for a missing key.
                        var src = node.attr("data-src")
                        if (src.isNullOrEmpty()) {
                            src = node.attr("data-lazy-src")
                        }
                        if (src.isNullOrEmpty()) {
                            src = node.attr("data-lazyload")
                        }
                        if (src.isNullOrEmpty()) {
                            src = node.attr("data-bitmap")
                        }
                        if (src.isNullOrEmpty()) {
                            src = node.attr("data-original")
                        }
                        if (src.isNullOrEmpty()) {
                            src = node.attr("src")
                        }
                        if (src.isNullOrEmpty()) {
                            if (Logger.isLoggable(Log.INFO, null)) {
                                Logger.log(Log.INFO, null, null, "remove image")
                            }
                            removedNodes += node
                        } else {
                            val image = mImageSources[src] ?: if (src.startsWith("//")) {
                                val httpsImage = "https:$src"
                                mImageSources[httpsImage]
                            } else null
                            val downloadedImage = image ?: if (src.startsWith("//")) {
                                val httpImage = "http:$src"
                                mImageSources[httpImage]
                            } else null
                            // An image that is not in the resource map is removed. Its leftover
                            // attributes, such as data-src, are filtered below against the
                            // en-media rules, because nodeName is read after the rename.
                            if (downloadedImage != null) {
                                node.tagName("en-media")
                                node.attr("type", downloadedImage.mMime ?: "application/octet-stream")
                                node.attr("hash", HashUtils.bytesToHex(downloadedImage.mResourceHash))
                                node.removeAttr("src")
                            } else {
                                removedNodes += node
                            }
                        }
                    } else if (node.tagName().compareTo("en-note", true) == 0) {
                        node.tagName("div")
                    } else if (node.tagName().compareTo("a", true) == 0) {
                        // If normalization returns null, href is kept unchanged. Fragment links
                        // starting with # are kept. Any other link failing validation loses only
                        // its href, while the element and its text stay.
                        val urlString = UrlUtil.normalizeUrl(node.attr("href"))
                        if (urlString != null) {
                            if (!urlString.startsWith("#") && !LinkValidator.isValid(urlString)) {
                                node.removeAttr("href")
                            }
                        }
                    }

                    // Keys are collected first and removed after the loop, so the attribute set is
                    // not changed while it is being iterated. A key listed twice is just removed
                    // twice.
                    val attributes = ArrayList<String>()
                    node.attributes().forEach { att ->
                        if (droppedAttributes.any { it.compareTo(att.key, true) == 0 }
                                || !EnmlRepairUtil.isAllowedAttribute(node.nodeName(), att.key)) {
                            attributes.add(att.key)
                        }
                        if (EnmlRepairUtil.hasIllegalContent(att.value)) {
                            attributes.add(att.key)
                        }
                    }
                    attributes.forEach { node.removeAttr(it) }
                } else if (node is TextNode) {
                    // Characters that XML can't hold are dropped from the text; the rest stays.
                    node.text(node.wholeText.filterNot { EnmlRepairUtil.hasIllegalContent(it.toString()) })
                } else if (node is Comment) {
                    // Comments are never carried into the output.
                    removedNodes += node
                }
            }
        }

        removedNodes.forEach {
            it.remove()
        }

        /**
         * modify style
         */
        if (isArticleMode) {
            // Applied after the walk has finished, so the attribute filtering for body, which was
            // the last node popped, cannot strip this style.
            body.attr("style", "font-size: 18px;" +
                    "font-family:PingFangSC-Regular;letter-spacing: 1.2px;" +
                    "line-height:30px;" +
                    "text-align: justify;")
        }
        // Clearing lets the next convert call on the same instance start with an empty list.
        removedNodes.clear()
        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, " body tag name is ${body.tagName()}")
        }
        return body.outerHtml()
    }

    /**
     * isExpanded records that the children are already on the stack, so the next time this wrapper
     * is on top it is popped instead.
     */
    data class NodeWrapper(val node: Node, var isExpanded: Boolean = false)

    companion object {
        /**
         * Disallowed form-control tags become span; all other disallowed tags become div.
         * Comparisons ignore case.
         */
        private val formTags = arrayOf(
                "object", "button", "input", "label",
                "select", "textarea")
        /**
         * Elements with these tags are removed together with their whole subtree.
         */
        private val stripTags = arrayOf(
                "script", "noscript", "style",
                "meta", "title", "link")
        /**
         * These attributes are always removed, whatever the element's ENML rules allow.
         */
        private val droppedAttributes = arrayOf(
                "class"
        )
    }
}
