/*
 * Adapts a Kotlin lambda into a View.OnClickListener that passes each clicked view to it.
 */
package us.evtador.bodyhistory

import android.view.View

private class ClickListener(private val listener: (View) -> Unit) : View.OnClickListener {
    override fun onClick(view: View) = listener(view)
}
