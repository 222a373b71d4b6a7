package com.obnevio.mindmap.generate

/** A topic of a generated mind map, written into the note as JSON: its id, text, parent and children. */
data class Node(
    val id: String,
    val topic: String,
    val parentId: String? = null,
    val relatedUrl: RelatedUrl? = null,
    val children: MutableList<Node>? = null
)

/** The link a topic carries: its type ("note" for a note link), address and title. */
data class RelatedUrl(val type: String, val url: String, val title: String?)
