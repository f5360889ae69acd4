package com.mireria.shys.lib.photo

import com.luck.picture.lib.PictureSelectionModel

/**
 * The watermark choice of the selection being built, which the picture selector's config has no place for;
 * PictureSelectorTranslucentActivity reads it.
 */
internal object Watermark {
    var show = false
    var content: String? = null
}

fun PictureSelectionModel.showWatermark(show: Boolean): PictureSelectionModel = apply { Watermark.show = show }

fun PictureSelectionModel.content(content: String?): PictureSelectionModel = apply { Watermark.content = content }
