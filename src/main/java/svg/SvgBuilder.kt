package svg

import android.content.res.Resources
import android.graphics.Picture
import com.caverock.androidsvg.SVG

/** Reads an SVG raw resource and renders it into a picture. */
class SvgBuilder {
    private var svg: SVG? = null

    fun load(resources: Resources, resId: Int): SvgBuilder = apply { svg = SVG.getFromResource(resources, resId) }

    fun build(): SvgResult = SvgResult(svg!!.renderToPicture())
}

/** A rendered SVG. */
class SvgResult(val picture: Picture)
