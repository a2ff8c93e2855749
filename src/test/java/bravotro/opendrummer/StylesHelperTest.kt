/*
 * Checks how StylesHelper turns a raw style name into display parts: the text after the last
 * underscore is the bpm, the rest becomes capitalized words, and the description joins the two.
 */
package bravotro.opendrummer

import org.junit.Assert.assertEquals
import org.junit.Test

class StylesHelperTest {
    private val stylesHelper = StylesHelper()

    @Test
    fun styleInfoSplitsNameAndBpm() {
        assertEquals(
            hashMapOf("name" to "Samba Rock", "bpm" to "120", "description" to "Samba Rock - 120 bpm"),
            stylesHelper.getStyleInfo("samba_rock_120"))
    }

    @Test
    fun aNameWithoutUnderscoreIsAllBpm() {
        assertEquals(
            hashMapOf("name" to "", "bpm" to "Samba", "description" to " - Samba bpm"),
            stylesHelper.getStyleInfo("samba"))
    }
}
