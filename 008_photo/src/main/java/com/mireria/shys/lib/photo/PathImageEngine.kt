/*
 * Implements the picture selector's ImageEngine without an image-loading library. Every load
 * method ends in the first loadImage, which parses the string as a Uri and passes it to
 * ImageView.setImageURI.
 */
package com.mireria.shys.lib.photo

import android.content.Context
import android.net.Uri
import android.widget.ImageView
import com.luck.picture.lib.engine.ImageEngine
import com.luck.picture.lib.listener.OnImageCompleteCallback
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView

/**
 * Loads a local image, by path or content Uri, into the picture selector's image views.
 */
object PathImageEngine : ImageEngine {
    /**
     * A plain path parses to a Uri with no scheme, which ImageView loads as a file path; content
     * Uris go through the content resolver. The image is decoded on the calling thread.
     */
    override fun loadImage(context: Context, url: String, imageView: ImageView) = imageView.setImageURI(Uri.parse(url))

    override fun loadImage(
        context: Context, url: String, imageView: ImageView,
        longImageView: SubsamplingScaleImageView?, callback: OnImageCompleteCallback?
    ) = loadImage(context, url, imageView)

    override fun loadFolderImage(context: Context, url: String, imageView: ImageView) = loadImage(context, url, imageView)

    override fun loadGridImage(context: Context, url: String, imageView: ImageView) = loadImage(context, url, imageView)
}
