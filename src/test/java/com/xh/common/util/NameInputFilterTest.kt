/*
 * Checks that NameInputFilter, once applied to an EditText, keeps only letters, digits, dashes,
 * underscores and Chinese characters from text set on it, so spaces, punctuation and the emoji are
 * stripped. It also checks that setTextBypassingFilter puts text in unchanged.
 */
package com.xh.common.util

import android.widget.EditText
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NameInputFilterTest {

    @Test
    fun typedTextKeepsOnlyLettersDigitsDashUnderscoreAndChinese() {
        val editText = EditText(RuntimeEnvironment.getApplication())
        NameInputFilter.apply(editText)
        editText.setText("Note-1_笔记!@# 😀")
        assertEquals("Note-1_笔记", editText.text.toString())

        NameInputFilter.setTextBypassingFilter(editText, "a b!")
        assertEquals("a b!", editText.text.toString())
    }
}
