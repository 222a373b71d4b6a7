/*
 * Describes a third-party material search request that Gson serializes, built through a fluent
 * Builder. Each Builder method changes one field and returns the same Builder, so calls chain and
 * the last call for a field wins. build passes the Builder's current values to a private
 * constructor. The four filter setters share one filters map keyed by FilterType names, and a
 * NO_FILTER value removes its key instead of storing it.
 */
package com.obnevio.library.bean

import com.google.gson.annotations.SerializedName

data class ThirdPartySearchRequest constructor(
    @SerializedName(value = "materialType")
    val materialType: ThirdPartyMaterialType,
    @SerializedName(value = "keywords")
    val keywords: List<String>,
    @SerializedName(value = "sorts")
    val sorts: Map<String, String>,
    @SerializedName(value = "filters")
    val filters: Map<String, String>,
    @SerializedName(value = "page")
    val page: Int,
    @SerializedName(value = "nums")
    val nums: Int
) {
    /**
     * Until set, the Builder holds IMAGE_TYPE, no keywords, empty sorts and filters, and zero for
     * both page and nums.
     */
    class Builder {
        var materialType: ThirdPartyMaterialType = ThirdPartyMaterialType.IMAGE_TYPE
            private set
        var keywords: List<String> = ArrayList()
            private set
        var sorts: HashMap<String, String> = HashMap()
            private set
        var filters: HashMap<String, String> = HashMap()
            private set
        var page: Int = 0
            private set
        var nums: Int = 0
            private set

        fun pageIndex(page: Int): Builder {
            this.page = page
            return this
        }

        /**
         * Stored as nums, the per-page count serialized under "nums".
         */
        fun pageNum(num: Int): Builder {
            this.nums = num
            return this
        }

        fun materialType(type: ThirdPartyMaterialType): Builder {
            materialType = type
            return this
        }

        fun keywords(keyword: String?): Builder {
            // A null or blank keyword gives an empty list; any other keyword replaces earlier ones
            // with a one-element list, so keywords("  ") yields [] and keywords("cat") yields
            // ["cat"].
            keywords = if (keyword.isNullOrBlank()) ArrayList() else mutableListOf(keyword)
            return this
        }

        fun sortType(sortType: SortType?): Builder {
            if (sortType != null) {
                // Clearing first keeps at most one sort entry: sortType(A) followed by sortType(B)
                // leaves only B, mapped to the ascending order value. A null argument keeps the
                // current sort.
                sorts.clear()
                sorts[sortType.name] = SortBy.ASC.order
            }
            return this
        }

        /**
         * A null argument leaves filters unchanged, NO_FILTER drops the COLOR_TYPE entry, and any
         * other value stores its enum name under that key.
         */
        fun colorType(colorType: ColorType?): Builder {
            if (colorType != null) {
                when (colorType) {
                    ColorType.NO_FILTER -> {
                        filters.remove(FilterType.COLOR_TYPE.name)
                    }
                    else -> {
                        filters[FilterType.COLOR_TYPE.name] = colorType.name
                    }
                }
            }
            return this
        }

        /**
         * This follows the colorType pattern for the ORIENTATION key.
         */
        fun orientation(orientation: Orientation?): Builder {
            if (orientation != null) {
                when (orientation) {
                    Orientation.NO_FILTER -> {
                        filters.remove(FilterType.ORIENTATION.name)
                    }
                    else -> {
                        filters[FilterType.ORIENTATION.name] = orientation.name
                    }
                }
            }
            return this
        }

        /**
         * This follows the colorType pattern for the ASSET_FORMAT key.
         */
        fun assetFormat(assetFormat: AssetFormat?): Builder {
            if (assetFormat != null) {
                when (assetFormat) {
                    AssetFormat.NO_FILTER -> {
                        filters.remove(FilterType.ASSET_FORMAT.name)
                    }
                    else -> {
                        filters[FilterType.ASSET_FORMAT.name] = assetFormat.name
                    }
                }
            }
            return this
        }

        /**
         * This follows the colorType pattern for the GRAPHICAL_STYLE key.
         */
        fun graphicalStyle(graphicalStyle: GraphicalStyle?): Builder {
            if (graphicalStyle != null) {
                when (graphicalStyle) {
                    GraphicalStyle.NO_FILTER -> {
                        filters.remove(FilterType.GRAPHICAL_STYLE.name)
                    }
                    else -> {
                        filters[FilterType.GRAPHICAL_STYLE.name] = graphicalStyle.name
                    }
                }
            }
            return this
        }

        fun build(): ThirdPartySearchRequest {
            return ThirdPartySearchRequest(this)
        }
    }

    /**
     * Copies each Builder value into the primary constructor in declaration order.
     */
    private constructor(builder: Builder) : this(
        builder.materialType,
        builder.keywords,
        builder.sorts,
        builder.filters,
        builder.page,
        builder.nums
    )
}
