/*
 * Presents whatever Lifecycle the supplier returns, at each call, as a LifecycleOwner.
 */
package us.evtador.bodyhistory

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

private class LifecycleHolder(
    private val lifecycleSupplier: () -> Lifecycle
) : LifecycleOwner {
    override fun getLifecycle(): Lifecycle = lifecycleSupplier()
}
