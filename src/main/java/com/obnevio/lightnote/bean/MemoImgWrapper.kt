/*
 * Wraps an image that is either a picked album file or a stored note resource, and can be passed
 * through a Parcel. A wrapper with no memoRes counts as a local file. Equality and hashing compare
 * only the two wrapped objects. The parcel carries those two objects and no other fields.
 */
package com.obnevio.lightnote.bean

import android.os.Parcel
import android.os.Parcelable

import com.evernote.Evernote
import com.evernote.android.room.entity.MemoRes
import com.obnevio.album.bean.AlbumFile

class MemoImgWrapper(val albumFile:AlbumFile?=null,var memoRes: MemoRes?=null) :Parcelable{
  /**
   * Taken from memoRes when present; otherwise a fresh id is made. It is not parcelled, so
   * unparcelling a wrapper with no memoRes yields a new guid.
   */
  val guid =memoRes?.guid?: Evernote.generateUuid()

  /**
   * Set only at construction; assigning memoRes later does not change it.
   */
  var isLocalFile = memoRes == null

  override fun toString(): String {
      if (memoRes == null) {
        return  "【albumFile】:$guid ===【uriString】${albumFile?.uriString}"
      }else{
        return  "【memoRes】:$guid ===【hash】${memoRes?.hash}"
      }
  }

  override fun describeContents(): Int {
    return 0
  }

  /**
   * Two wrappers holding equal objects are equal even when their guids differ.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is MemoImgWrapper) return false

    if (albumFile != other.albumFile) return false
    if (memoRes != other.memoRes) return false

    return true
  }

  override fun hashCode(): Int {
    var result = albumFile?.hashCode() ?: 0
    result = 31 * result + (memoRes?.hashCode() ?: 0)
    return result
  }

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeParcelable(albumFile, flags)
    parcel.writeParcelable(memoRes, flags)
  }

  class MemoImgWrapperCreator : Parcelable.Creator<MemoImgWrapper> {
    override fun createFromParcel(source: Parcel): MemoImgWrapper {
      // Reads albumFile, then memoRes, matching the write order in writeToParcel.
      return MemoImgWrapper(source.readParcelable(MemoImgWrapper::class.java.classLoader),source.readParcelable(MemoImgWrapper::class.java.classLoader))
    }

    override fun newArray(size: Int): Array<MemoImgWrapper?> {
      return arrayOfNulls(size)
    }
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<MemoImgWrapper> = MemoImgWrapperCreator()
  }


}
