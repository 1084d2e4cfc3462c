/*
 * Checks that LocaleListCompat.fromTags returns the shared EMPTY for null or empty tags, and
 * otherwise wraps a platform LocaleList. Equality, hash code and toString follow the wrapped list,
 * so order matters: "en,fr" differs from "fr,en". A string with the same text is not equal to the
 * list.
 */
package locale

import android.os.LocaleList
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LocaleListCompatTest {
    @Test
    fun fromTagsWrapsThePlatformList() {
        assertSame(LocaleListCompat.EMPTY, LocaleListCompat.fromTags(null))
        assertSame(LocaleListCompat.EMPTY, LocaleListCompat.fromTags(""))
        val list = LocaleListCompat.fromTags("en,fr")
        assertEquals(LocaleList(Locale.ENGLISH, Locale.FRENCH), list.wrapper.list)
        assertEquals(LocaleListCompat.fromTags("en,fr"), list)
        assertEquals(LocaleList(Locale.ENGLISH, Locale.FRENCH).hashCode(), list.hashCode())
        assertEquals("[en,fr]", list.toString())
        assertNotEquals(LocaleListCompat.fromTags("fr,en"), list)
        assertNotEquals("[en,fr]", list)
    }
}
