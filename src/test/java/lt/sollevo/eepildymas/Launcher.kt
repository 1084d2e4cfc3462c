/*
 * Writes the TestShop address as apiBase before the activity is built, so MainActivity reads it at
 * start. The run waits until products appear, then walks the window's views to print their text
 * and draws the decor view into a bitmap. The native graphics mode is what makes the drawing
 * produce real pixels.
 */
package lt.sollevo.eepildymas

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** The start: the shop stand-in, then MainActivity under Robolectric; prints the screen, saves target/screen.png. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Launcher {
    @Test
    fun start() = TestShop().use { shop ->
        settings().edit().putString("apiBase", shop.url).commit()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val products = activity.findViewById<ViewGroup>(R.id.rgProducts)
        waitUntil { products.childCount > 0 }
        println("Shop stand-in: ${shop.url}")
        show(activity.window.decorView, "")
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: target/screen.png")
    }

    /**
     * Walks visible views depth-first, indenting two spaces per level; a hidden view hides its
     * whole subtree. Radio buttons are prefixed "[-]" when disabled, "(o)" when checked and "( )"
     * otherwise. Multi-line texts keep the indent on every line.
     */
    private fun show(view: View, indent: String) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotEmpty()) {
            val state = if (view is RadioButton) (if (!view.isEnabled) "[-] " else if (view.isChecked) "(o) " else "( ) ") else ""
            println(indent + state + view.text.toString().replace("\n", "\n$indent"))
        }
        if (view is ViewGroup) for (i in 0 until view.childCount) show(view.getChildAt(i), "$indent  ")
    }
}
