/*
 * LiveData holding the current note filter type together with its parameter.
 */
package com.obnevio.lightnote.livedata

import com.obnevio.lightnote.bean.FilterParam
import com.obnevio.lightnote.bean.NoteFilterType

class ShowTypeLiveData(
  value: Pair<NoteFilterType?, FilterParam?>
) : PropertyAwareMutableLiveData<Pair<NoteFilterType?, FilterParam?>>(value) {

  override fun setValue(value: Pair<NoteFilterType?, FilterParam?>?) {
    val newType = value?.first
    if (newType != this.value?.first) {
        super.setValue(value)
      } else {
        // Re-selecting the same type is ignored only for ALL_NOTE and AUDIO_NOTE. Other types pass
        // through so new filter parameters still reach observers, though the parent class still
        // drops a pair equal to the current one.
        if (newType != NoteFilterType.ALL_NOTE && newType != NoteFilterType.AUDIO_NOTE) {
          super.setValue(value)
        }
      }
    }
}
