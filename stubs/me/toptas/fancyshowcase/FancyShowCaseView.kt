/*
 * Stand-in for the showcase view of the FancyShowCaseView library, which no reachable registry
 * serves: a dimmed overlay over the activity with a clear circle at the focus and the title, gone
 * on a tap. Only the members that the app calls.
 */
package me.toptas.fancyshowcase

import android.app.Activity
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.view.View
import android.view.ViewGroup

class FancyShowCaseView private constructor(private val activity: Activity, private val builder: Builder) :
    View(activity) {
    private val preferences = activity.getSharedPreferences("FancyShowCaseView", Context.MODE_PRIVATE)
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        textAlign = Paint.Align.CENTER
        textSize = 24 * resources.displayMetrics.density
    }

    init {
        setOnClickListener { dismiss() }
    }

    /** Shows over the whole window, unless a showcase of the same showOnce id was dismissed. */
    fun show() {
        if (builder.showOnceId?.let { preferences.getBoolean(it, false) } == true) return
        (activity.window.decorView as ViewGroup).addView(this, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    private fun dismiss() {
        builder.showOnceId?.let { preferences.edit().putBoolean(it, true).apply() }
        (parent as ViewGroup).removeView(this)
    }

    override fun onDraw(canvas: Canvas) {
        val dim = Path().apply {
            fillType = Path.FillType.EVEN_ODD
            addRect(0f, 0f, width.toFloat(), height.toFloat(), Path.Direction.CW)
            addCircle(builder.x.toFloat(), builder.y.toFloat(), builder.radius.toFloat(), Path.Direction.CW)
        }
        canvas.drawPath(dim, Paint().apply { color = 0xB0000000.toInt() })
        builder.title?.let { canvas.drawText(it, width / 2f, builder.y - builder.radius - paint.textSize, paint) }
    }

    class Builder(private val activity: Activity) {
        internal var title: String? = null
        internal var showOnceId: String? = null
        internal var x = 0
        internal var y = 0
        internal var radius = 0

        fun title(title: String) = apply { this.title = title }

        /** The focus, in window coordinates. */
        fun focusCircleAtPosition(x: Int, y: Int, radius: Int) = apply {
            this.x = x
            this.y = y
            this.radius = radius
        }

        /** Once dismissed, a showcase of this id is not shown again. */
        fun showOnce(id: String) = apply { showOnceId = id }

        fun build() = FancyShowCaseView(activity, this)
    }
}
