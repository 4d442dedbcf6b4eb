/*
 * Adds a pending flag to MutableLiveData so that each value set through setValue reaches observers
 * at most once. setValue raises the flag, and every observer is wrapped so that it delivers a
 * value only when it can clear that flag.
 */
package com.ixrevan.sns.core.base

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Delivers a value that was set only once to the observers.
 */
class SingleLiveEvent<T> : MutableLiveData<T>() {

    private val pending = AtomicBoolean(false)

    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        super.observe(owner) { t ->
            dispatchIfPending(observer, t)
        }
    }

    private fun dispatchIfPending(observer: Observer<in T>, t: T) {
        // compareAndSet lets just one observer take a value; with several observers, the first to
        // receive it clears the flag and the rest are skipped.
        if (pending.compareAndSet(true, false)) {
            observer.onChanged(t)
        }
    }

    override fun setValue(value: T?) {
        pending.set(true)
        super.setValue(value)
    }
}
