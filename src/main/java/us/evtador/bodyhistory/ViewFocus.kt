/*
 * Focuses a showcase circle on a view's centre in window coordinates, with a radius of half its
 * width.
 */
package us.evtador.bodyhistory

import android.view.View

import me.toptas.fancyshowcase.FancyShowCaseView

fun FancyShowCaseView.Builder.focusOnLocation(view: View): FancyShowCaseView.Builder {
    val position = IntArray(2)
    view.getLocationInWindow(position)
    return focusCircleAtPosition(
        position[0] + view.width / 2,
        position[1] + view.height / 2,
        view.width / 2
    )
}
