/*
 * Treats every field of the generated raw resource class as a style file and derives display info
 * from each file name.
 */
package bravotro.opendrummer

import java.util.Locale

class StylesHelper {

    private var fileNames: List<String> = emptyList()

    init {
        // Every raw resource is treated as a style file
        val rawFields = R.raw::class.java.fields
        fileNames = rawFields.mapNotNull { field ->
            field.name
        }
    }

    fun getStyleFileNames(): List<String> {
        return fileNames
    }

    fun getStyleInfo(filename:String): HashMap<String, String> {

        // Splits the name on underscores and capitalizes each segment. "rock_beat_120" gives bpm
        // "120", name "Rock Beat" and description "Rock Beat - 120 bpm". A name with no underscore
        // yields the whole word as bpm and an empty name.
        val fileInfo:List<String> = filename.split("_").map { it ->
            it.replaceFirstChar { if (it.isLowerCase()) it.titlecase(Locale.getDefault()) else it.toString() }
        }

        val bpm = fileInfo.last()
        val name = fileInfo.dropLast(1).joinToString(" ")

        val fileDescription = "$name - $bpm bpm"

        return hashMapOf(
            "bpm" to bpm,
            "name" to name,
            "description" to fileDescription
        )

    }

}
