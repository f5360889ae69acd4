/*
 * Checks how AutoFlowLayout builds and reuses its view tree under Robolectric. bindData is
 * expected to turn a list of Items into one row LinearLayout per line index. Each cell in a row is
 * a LinearLayout holding a name TextView and a value TextView. Each test binds the shared items
 * list to a fresh layout, then reads the views back by position through cell and text, or through
 * findValueViewByIndex. The second test binds twice to show that an existing tree is rewritten
 * rather than rebuilt.
 */
package com.mireria.shys.lib.auto_flow_layout

import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.mireria.shys.lib.auto_flow_layout.AutoFlowLayout.Content
import com.mireria.shys.lib.auto_flow_layout.AutoFlowLayout.Item
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AutoFlowLayoutTest {
    private val context = RuntimeEnvironment.getApplication()
    private val layout = AutoFlowLayout(context)
    /**
     * The first item has line index -1 and is expected to produce no cell. B has weight 0 and
     * explicit colours, and C has weight 2 and a null value, so these cover the default, wrapped
     * and weighted cells.
     */
    private val items = listOf(
        Item(Content("X", "skipped"), -1),
        Item(Content("A", "1"), 0),
        Item(Content("B", " "), 0, weight = 0f, leftColor = android.R.color.black, rightColor = android.R.color.white),
        Item(Content("C", null), 1, weight = 2f),
        Item(Content("D", "4"), 0)
    )

    /**
     * Walks two levels, row then cell, by child position. The casts throw if the tree stops being
     * rows of LinearLayout cells.
     */
    private fun cell(row: Int, col: Int) = (layout.getChildAt(row) as LinearLayout).getChildAt(col) as LinearLayout
    private fun text(row: Int, col: Int, child: Int) = (cell(row, col).getChildAt(child) as TextView).text.toString()

    @Test
    fun firstBindBuildsOneRowPerRisingLineIndex() {
        layout.bindData(items)

        assertEquals(2, layout.childCount)
        assertEquals(2, (layout.getChildAt(0) as LinearLayout).childCount)
        assertEquals(2, (layout.getChildAt(1) as LinearLayout).childCount)
        // Names get ": " appended, and both the blank value " " and the null value are expected to
        // show as "--".
        assertEquals(listOf("A: ", "1", "B: ", "--", "C: ", "--", "D: ", "4"),
            listOf(text(0, 0, 0), text(0, 0, 1), text(0, 1, 0), text(0, 1, 1), text(1, 0, 0), text(1, 0, 1), text(1, 1, 0), text(1, 1, 1)))
        val name = cell(0, 0).getChildAt(0) as TextView
        assertEquals(ContextCompat.getColor(context, R.color.autoFlowLayoutLeftDefaultColor), name.currentTextColor)
        assertEquals(ContextCompat.getColor(context, R.color.autoFlowLayoutRightDefaultColor), layout.findValueViewByIndex(0, 0)!!.currentTextColor)
        assertEquals(context.getColor(android.R.color.white), layout.findValueViewByIndex(0, 1)!!.currentTextColor)
        val weighted = cell(1, 0).layoutParams as LinearLayout.LayoutParams
        // A weighted cell is expected to measure as width 0 with its weight, as LinearLayout
        // weights need. A weight of 0 (cell B) falls back to WRAP_CONTENT.
        assertEquals(0 to 2f, weighted.width to weighted.weight)
        assertEquals(LinearLayout.LayoutParams.WRAP_CONTENT, cell(0, 1).layoutParams.width)
        assertEquals(0, (layout.getChildAt(0).layoutParams as LinearLayout.LayoutParams).topMargin)
    }

    @Test
    fun secondBindRewritesTextsInPlace() {
        layout.bindData(items)
        val value = layout.findValueViewByIndex(1, 0)

        // Drops X, appends "2" to every name and blanks every value, then gives A the value "new".
        // C2's empty value must still show "--".
        layout.bindData(items.filter { it.lineIndex >= 0 }.map { it.copy(content = Content(it.content.name.toString() + "2", "")) }
            .toMutableList().apply { this[0] = this[0].copy(content = Content("A2", "new")) })

        assertEquals(2, layout.childCount)
        // The same TextView instance must come back, which shows the second bind reused the views.
        assertEquals(value, layout.findValueViewByIndex(1, 0))
        assertEquals("A2: " to "new", text(0, 0, 0) to text(0, 0, 1))
        assertEquals("C2: " to "--", text(1, 0, 0) to text(1, 0, 1))
    }

    @Test
    fun findValueViewByIndexIsNullOutOfRange() {
        layout.bindData(items)

        assertEquals("4", layout.findValueViewByIndex(1, 1)!!.text.toString())
        // There are only rows 0–1 and cells 0–1, so row 2 and cell 2 must give null rather than
        // throw.
        assertNull(layout.findValueViewByIndex(2, 0))
        assertNull(layout.findValueViewByIndex(0, 2))
    }
}
