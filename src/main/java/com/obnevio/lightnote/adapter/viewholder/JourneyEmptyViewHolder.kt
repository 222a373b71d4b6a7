package com.obnevio.lightnote.adapter.viewholder

import android.view.View

/**
 * 空占位
 */
class JourneyEmptyViewHolder(view: View) : BaseMemoJourneyViewHolder(view)
