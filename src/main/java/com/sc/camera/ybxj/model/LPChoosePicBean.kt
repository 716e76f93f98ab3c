package com.sc.camera.ybxj.model

import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * One cell of the picture picker: a picture (type 1) or a tile without a picture (e.g. the camera, 4).
 */
class LPChoosePicBean(var url: String, var type: Int) : MultiItemEntity {
    var isChecked = false

    constructor(type: Int) : this("", type)

    override val itemType: Int
        get() = type
}
