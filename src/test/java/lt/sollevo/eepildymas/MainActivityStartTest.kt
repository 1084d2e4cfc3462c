/*
 * Launches MainActivity and checks the pay and permission button labels from the layout. It also
 * checks that starting requests SEND_SMS, RECEIVE_SMS and READ_PHONE_STATE.
 */
package lt.sollevo.eepildymas

import android.widget.Button
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityStartTest {
    @Test
    fun startsWithLayoutAndAsksForSmsPermissions() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals("MOKĖTI PER BANKĄ", activity.findViewById<Button>(R.id.btnPay).text.toString())
        assertEquals("Suteikti leidimus", activity.findViewById<Button>(R.id.btnSim).text.toString())
        // assertArrayEquals also compares order, so the request must list the permissions in
        // exactly this order.
        assertArrayEquals(
            arrayOf("android.permission.SEND_SMS", "android.permission.RECEIVE_SMS", "android.permission.READ_PHONE_STATE"),
            shadowOf(activity).lastRequestedPermission.requestedPermissions,
        )
    }
}
