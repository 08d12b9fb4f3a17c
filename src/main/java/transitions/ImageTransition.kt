package transitions

import android.graphics.drawable.Drawable
import com.bumptech.glide.TransitionOptions
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory

/**
 * A cross-fade from the placeholder to the loaded image.
 */
class ImageTransition : TransitionOptions<ImageTransition, Drawable>() {
    fun withDuration(duration: Int): ImageTransition = transition(DrawableCrossFadeFactory.Builder(duration).build())
}
