package be.valdalor.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Log
import android.widget.ImageView
import be.valdalor.core.executor.BackgroundExecutor
import be.valdalor.core.executor.MainThreadExecutor
import java.io.IOException
import java.net.URL

/** Downloads the pictures the data names; no image library is needed. */
object ImageLoader {

    /** Downloads a picture; blocks, so it runs on the background executor. Null when it fails. */
    fun download(url: String?): Bitmap? = try {
        url?.let { URL(it).openStream().use(BitmapFactory::decodeStream) }
    } catch (e: IOException) {
        Log.w("ImageLoader", "Cannot load $url", e)
        null
    }

    /** Shows the picture in the view unless the view was given another URL meanwhile. */
    fun load(url: String?, view: ImageView) {
        view.tag = url
        BackgroundExecutor.executor.submit {
            val bitmap = download(url)
            MainThreadExecutor.handler.post {
                if (bitmap != null && view.tag == url) view.setImageBitmap(bitmap)
            }
        }
    }
}
