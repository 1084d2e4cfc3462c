// A fragment host and its fragment manager's state; each fragment hosts its own child fragments.
package fragment

import androidx.lifecycle.ViewModelStore

class FragmentHost {
    val fragmentManager = FragmentManager()
}

class FragmentManager {
    /**
     * The host that owns this manager; it stays null until assigned.
     */
    var host: FragmentHost? = null
    /**
     * ShopClient's type 3 role clears stateSaved and stopped, as ShopClientRolesTest.fragmentState
     * checks.
     */
    var stateSaved = false
    var stopped = false
    val nonConfig = ViewModelStore()
    val fragmentStore = FragmentStore()
}

class FragmentStore {
    /**
     * getFragments hands out this live list, so adding to it registers a fragment with the
     * manager.
     */
    private val fragments = mutableListOf<Fragment>()
    fun getFragments(): MutableList<Fragment> = fragments
}

class Fragment {
    val childHost = FragmentHost()
}
