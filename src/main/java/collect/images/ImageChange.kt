/*
 * Sealed set of events that describe changes to an image list; every event carries the full
 * resulting list as allImages, and most also name the affected image and its position.
 */
package collect.images

internal sealed class ImageChange(open val allImages: List<CollectImage>) {

    data class ImagesChanged(override val allImages: List<CollectImage>) : ImageChange(allImages)

    data class ImageAdded(
        val image: CollectImage?,
        val position: Int,
        val undoDelete: Boolean,
        override val allImages: List<CollectImage>
    ) : ImageChange(allImages)

    data class ImageDeleted(
        val image: CollectImage,
        val position: Int,
        override val allImages: List<CollectImage>
    ) : ImageChange(allImages)

    /**
     * changedFields names which CollectImage fields changed.
     */
    data class ImageUpdated(
        val image: CollectImage,
        val position: Int,
        val changedFields: Set<CollectImage.Field<*>>,
        override val allImages: List<CollectImage>
    ) : ImageChange(allImages)

}
