// Support-library callbacks that ShopClient's profile-install and fragment roles go through.
package support

import app.shop.ShopClient
import fragment.Fragment
import java.io.Serializable

interface InstallResultCallback {
    fun onInstallResult(resultCode: Int, serializable: Serializable?)
}

object FragmentNotes {
    /**
     * Each call builds a new type 3 ShopClient on the fragment's child host and passes the call
     * on.
     */
    fun noteStateNotSaved(fragment: Fragment) = ShopClient(3, fragment.childHost).noteStateNotSaved()
}
