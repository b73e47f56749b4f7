/*
 * Holds one shared Gson and the list type that readers pass back to it. toJson serialises any list
 * as a JSON array.
 */
package app.latex

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.norrania.gemmy.data.GroundingSource
import java.lang.reflect.Type

/**
 * The JSON form in which a message's grounding sources are stored (Messages.sources_json) and
 * backed up.
 */
object GroundingSourcesJson {

    @JvmField
    val gson = Gson()

    /**
     * TypeToken keeps the List<GroundingSource> element type that erasure would drop, so the
     * stored JSON reads back as typed objects.
     */
    @JvmField
    val sourcesListType: Type = object : TypeToken<List<GroundingSource>>() {}.type

    /** Null stays null, so a message without sources stores no JSON. */
    @JvmStatic
    fun toJson(sources: List<*>?): String? = sources?.let { gson.toJson(it) }
}
