// ShopClient's content-info roles: building a platform ContentInfo (type 0) and reading one (type 1).
package app.shop

import android.content.ClipData
import android.net.Uri
import android.os.Bundle
import android.view.ContentInfo

/**
 * Setters are called first and build2 last, as in ShopClientRolesTest.contentInfo; the result
 * comes wrapped in CompatContentInfo.
 */
interface ContentInfoBuilder {
    fun setExtras(bundle: Bundle)
    fun setLinkUri(uri: Uri)
    fun setFlags(flags: Int)
    fun build2(): CompatContentInfo
}

/**
 * The reading side: the platform ContentInfo, and the clip, flags and source it was built with.
 */
interface ContentInfoHolder {
    fun toContentInfo(): ContentInfo
    fun getClip2(): ClipData
    fun getFlags2(): Int
    fun getSource2(): Int
}

/**
 * Thin wrappers over ContentInfo.Builder; each setter returns the same builder for chaining.
 */
object ContentInfoCalls {
    fun newBuilder(clip: ClipData, source: Int) = ContentInfo.Builder(clip, source)
    fun setExtras(builder: ContentInfo.Builder, extras: Bundle): ContentInfo.Builder = builder.setExtras(extras)
    fun setLinkUri(builder: ContentInfo.Builder, uri: Uri): ContentInfo.Builder = builder.setLinkUri(uri)
    fun setFlags(builder: ContentInfo.Builder, flags: Int): ContentInfo.Builder = builder.setFlags(flags)
}

/**
 * Holds the built value; its data is read through compat.
 */
class CompatContentInfo(val compat: ContentInfoHolder)
