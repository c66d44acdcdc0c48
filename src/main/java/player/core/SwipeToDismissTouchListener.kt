package player.core

import android.annotation.SuppressLint
import android.app.Activity
import android.view.MotionEvent
import android.view.View

/** Closes the player when the user swipes down over a quarter of the view's height. */
class SwipeToDismissTouchListener(private val activity: Activity) : View.OnTouchListener {
    private var startY = 0f

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> startY = event.rawY
            MotionEvent.ACTION_UP -> if (event.rawY - startY > view.height / 4f) activity.finish()
        }
        return true
    }
}
