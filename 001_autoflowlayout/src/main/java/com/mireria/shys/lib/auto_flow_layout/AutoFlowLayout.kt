/*
 * Lays out labelled values as a vertical stack of horizontal rows and later refreshes their texts
 * in place. The first bindData call builds a row per rising lineIndex, fills it with label/value
 * pairs and sets _viewCreated. Later calls rebuild nothing: they walk the new list the same way
 * and replace texts by child position. So every later list must keep the first list's row and item
 * layout. findValueViewByIndex reads back a value TextView by row and column.
 */
package com.mireria.shys.lib.auto_flow_layout

import android.content.Context
import android.content.res.Resources
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

/**
 * 根据使用方传入的值自动生成的FlowLayout
 */

class AutoFlowLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Chooses building or rebinding in bindData; it is set after the first build and never
     * cleared.
     */
    private var _viewCreated = false

    init {
        orientation = LinearLayout.VERTICAL
    }

    /**
     * 绑定数据
     */
    fun bindData(dataList: List<Item>) {
        if (!_viewCreated) {
            createViewAndBindData(dataList)
        } else {
            bindDataOnly(dataList)
        }

    }

    private fun createViewAndBindData(dataList: List<Item>) {

        var preRowIndex = -1
        var lineLayout: LinearLayout? = null
        for (item in dataList) {


            // A new row starts only when lineIndex rises. An item with a lower or equal lineIndex
            // joins the current row. A negative lineIndex never opens a row, so before the first row
            // it is skipped by lineLayout?.let below.
            if (item.lineIndex > preRowIndex) {
                lineLayout = LinearLayout(context)
                lineLayout.orientation = LinearLayout.HORIZONTAL
                val lineParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
                // The row with lineIndex 0 gets no top gap, and every later row gets 4dp.
                val topMargin = if (item.lineIndex == 0) 0 else dp2px(4f)
                lineParams.setMargins(0, topMargin, 0, 0)
                addView(lineLayout, lineParams)

                preRowIndex = item.lineIndex
            }
            lineLayout?.let {
                val contentLayout = LinearLayout(context)
                contentLayout.orientation = LinearLayout.HORIZONTAL

                val nameTv = TextView(context)
                nameTv.text = "${item.content.name}: "
                nameTv.setTextColor(ContextCompat.getColor(nameTv.context, item.leftColor))
                contentLayout.addView(nameTv, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))

                val valueTv = TextView(context)
                // A null or blank value is shown as "--".
                val valueStr = item.content.value.let { if (it.isNullOrBlank()) "--" else item.content.value }
                valueTv.text = valueStr
                valueTv.setTextColor(ContextCompat.getColor(valueTv.context, item.rightColor))
                // The value text has width 0 and weight 1, so it takes whatever width the label
                // leaves in its pair.
                contentLayout.addView(valueTv, LayoutParams(0, LayoutParams.WRAP_CONTENT).apply {
                    weight = 1f
                })

                // With weight 0f the pair wraps its content. Otherwise pairs share the row width
                // by weight: two items of weight 1 each get half.
                it.addView(contentLayout, item.weight.let {
                    if (it == 0f) {
                        LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
                    } else {
                        LayoutParams(0, LayoutParams.WRAP_CONTENT).apply {
                            weight = item.weight
                        }
                    }
                })

            }

        }

        _viewCreated = true

    }

    private fun bindDataOnly(dataList: List<Item>) {

        var preRowIndex = -1
        var indexOfContent = -1
        for (item in dataList) {

            // lineIndex is also used below as the row's child position, so this matches the built
            // rows only when row indices run 0, 1, 2 without gaps.
            if (item.lineIndex > preRowIndex) {
                preRowIndex = item.lineIndex
                indexOfContent = -1
            }
            // Counts the item's position within its row: it is reset to -1 on a new row, so the
            // first item lands at 0.
            indexOfContent++

            getChildAt(item.lineIndex).let {
                // Only texts are replaced here; colors and weights keep their values from the
                // first build.
                it as LinearLayout
            }.let {
                it.getChildAt(indexOfContent) as LinearLayout
            }.let {
                (it.getChildAt(0) as TextView).text = "${item.content.name}: "
                (it.getChildAt(1) as TextView).text = item.content.value.let { if (it.isNullOrBlank()) "--" else item.content.value }
            }

        }

    }

    /**
     * 根据指定的index找到valueView
     */
    fun findValueViewByIndex(row: Int, col: Int): TextView? {
        // getChildAt returns null for an index out of range, so a missing row or column yields
        // null rather than an exception.
        val lineLayout = getChildAt(row) as LinearLayout?
        val contentLayout = lineLayout?.getChildAt(col) as LinearLayout?
        return contentLayout?.getChildAt(1) as TextView?
    }

    data class Item(
        val content: Content,
        val lineIndex: Int,
        /**
         * 0f则为WRAP模式，为其他则为占用模式（将根据占用大小修改View本身）
         */
        val weight: Float = 1f,
        @ColorRes val leftColor: Int = R.color.autoFlowLayoutLeftDefaultColor,
        @ColorRes val rightColor: Int = R.color.autoFlowLayoutRightDefaultColor
    )
    data class Content(
        val name: CharSequence,
        val value: CharSequence?
    )

    private fun dp2px(dpValue: Float): Int {
        /**
         * Uses the system display density, not this view's context. At density 2.75, 4dp gives 11
         * + 0.5, truncated to 11.
         */
        val scale = Resources.getSystem().displayMetrics.density
        return (dpValue * scale + 0.5f).toInt()
    }

}
