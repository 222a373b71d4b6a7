package event

/** Posted on the bus when a material was picked on one page of a chooser, named by the page's tag. */
class MaterialSelectEvent(val tag: String)
