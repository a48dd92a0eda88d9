/*
 * Reads album-art URIs and the artist from a DIDL object's properties, returning empty values when
 * the object, its properties or a match is missing. Properties are selected by descriptor name,
 * ignoring case. Each album-art entry is ranked through its profileID attribute, the entries are
 * sorted highest rank first, and only the URIs are kept.
 */
package org.lanvalia.mediaserver.utils

import app.media.DidlProfileIds
import com.galsaza.model.ContentItem
import org.teleal.cling.support.model.DIDLAttribute
import org.teleal.cling.support.model.DIDLObject
import utils.AppUtils2

class DidlMetadataHelper(didlObject: DIDLObject?) {

    private val properties = didlObject?.properties

    constructor(item: ContentItem?) : this(item?.didlObject)

    class DescendingSecondComparator : Comparator<Pair<String, Int>> {

        // Compares o1 before o, which reverses the natural order, so ranks 1 and 4 sort as 4, 1.
        override fun compare(o: Pair<String, Int>, o1: Pair<String, Int>): Int {
            return compareValues(
                o1.second,
                o.second
            )
        }
    }

    /**
     * Returns the named attribute's DIDLAttribute, or defaultValue when the name is empty, the
     * property is null or the attribute is missing.
     */
    private fun getAttributeOrDefault(
        property: DIDLObject.Property<*>?,
        name: String,
        defaultValue: Any?
    ): Any? {
        var value: DIDLAttribute? = null
        if (!AppUtils2.isEmpty(name) && null != property) {
            value = property.getAttribute(name)?.value
        }
        return value ?: defaultValue
    }

    private fun getAttributeString(property: DIDLObject.Property<*>?, name: String): String {
        val value = getAttributeOrDefault(property, name, "")
        // A found attribute gives its value, or "" if that value is null; otherwise the default ""
        // is returned.
        return if (value is DIDLAttribute) value.value ?: "" else value as String
    }

    private fun filterPropertiesByName(name: String) = if (AppUtils2.isEmpty(properties)) emptyList<DIDLObject.Property<*>>() else
        properties!!.filter { it.descriptorName.equals(name, ignoreCase = true) }

    private fun getPropertyValueString(property: DIDLObject.Property<*>?) =
        property?.value?.toString() ?: ""

    /**
     * A profileID of JPEG_LRG gives rank 4 and JPEG_TN gives rank 1, while a missing attribute or
     * an unlisted value gives 0.
     */
    private fun toValueWithProfileId(property: DIDLObject.Property<*>): Pair<String, Int> {
        val profileIdAttr = getAttributeOrDefault(property, "profileID", null) as DIDLAttribute?
        return Pair<String, Int>(
            getPropertyValueString(property),
            if (profileIdAttr != null) DidlProfileIds.profileIdMap.getOrDefault<String, Int>(
                profileIdAttr.value,
                0
            ) else 0
        )
    }

    fun getAlbumArtUri(): String {
        val uris = getAlbumArtUris()
        return if (AppUtils2.isEmpty(uris)) "" else uris[0]
    }

    fun getAlbumArtUris(): List<String> {
        val albumArtProperties = filterPropertiesByName(DIDLContentScanner.ENUMNASMEDIAINFOTYPE.ALBUMARTURI.getValue())
        // sortedWith is stable, so URIs of equal rank keep their document order, and a TN entry
        // followed by an LRG entry comes out LRG first.
        return if (AppUtils2.isEmpty(albumArtProperties)) emptyList() else
            albumArtProperties
                .map(::toValueWithProfileId)
                .sortedWith(DescendingSecondComparator())
                .map { p -> p.first }
    }

    fun getArtist(): String {
        val artistProperty = filterPropertiesByName(DIDLContentScanner.ENUMNASMEDIAINFOTYPE.ARTIST.getValue())
            .stream().findFirst().orElse(null)
            ?: return ""
        // The role attribute only qualifies the artist; the artist's own value is returned.
        val roleAttr = getAttributeString(artistProperty, "role")
        return getPropertyValueString(artistProperty)
    }
}
