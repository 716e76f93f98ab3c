package com.sc.camera.ybxj.ui.translation

import android.os.Parcel
import android.os.Parcelable

/**
 * One album picture (path and selection state) or, when handed to the translation screen, the
 * chosen pictures (paths) under a name. The middle arguments of the full form are not kept.
 */
class LMPhotoAlbumBean(
    var path: String? = null,
    var isSelected: Boolean = false,
    isCamera: Boolean = false,
    uri: String? = null,
    date: String? = null,
    size: String? = null,
    photos: MutableList<String>? = null,
    var name: String? = null
) : Parcelable {

    var paths: MutableList<String>? = photos

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(path)
        dest.writeInt(if (isSelected) 1 else 0)
        dest.writeStringList(paths)
        dest.writeString(name)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<LMPhotoAlbumBean> {
        override fun createFromParcel(source: Parcel): LMPhotoAlbumBean {
            val path = source.readString()
            val selected = source.readInt() == 1
            val paths = source.createStringArrayList()
            return LMPhotoAlbumBean(path, selected, photos = paths, name = source.readString())
        }

        override fun newArray(size: Int): Array<LMPhotoAlbumBean?> = arrayOfNulls(size)
    }
}
