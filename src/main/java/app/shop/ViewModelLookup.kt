// Gets view models from a store by key, creating one with the factory the first time a key is asked for.
package app.shop

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewmodel.CreationExtras
import kotlin.reflect.KClass

class ViewModelLookup(store: ViewModelStore, factory: ViewModelProvider.Factory, extras: CreationExtras) {
    /**
     * One provider serves the whole lookup; the store keeps the instances, so the same key returns
     * the same view model.
     */
    private val provider = ViewModelProvider(store, factory, extras)

    /**
     * asSubclass throws ClassCastException when kClass is not a ViewModel subclass.
     */
    fun getViewModel(kClass: KClass<*>, key: String): ViewModel =
        provider.get(key, kClass.java.asSubclass(ViewModel::class.java))
}
