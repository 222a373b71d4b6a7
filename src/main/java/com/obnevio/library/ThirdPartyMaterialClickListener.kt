/*
 * On click, closes the given activity from inside the lifecycle coroutine scope.
 */
package com.obnevio.library

import android.view.View
import androidx.lifecycle.LifecycleCoroutineScope
import kotlinx.coroutines.launch

class ThirdPartyMaterialClickListener(
    private val scope: LifecycleCoroutineScope,
    private val activity: ThirdPartyMaterialDetailActivity,
) : View.OnClickListener {

    override fun onClick(v: View?) {
        // If the scope's lifecycle is already destroyed, the launched block never runs.
        scope.launch {
            activity.finish()
        }
    }
}
