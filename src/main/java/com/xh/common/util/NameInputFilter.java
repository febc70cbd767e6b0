/*
 * filter accepts fully allowed input unchanged; otherwise it returns a copy of the inserted text
 * with the rejected code points removed. apply puts the filter first on a field, and
 * setTextBypassingFilter lifts every filter while text is set from code.
 */
package com.xh.common.util;

import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.widget.EditText;

/**
 * 名称输入过滤器：只允许输入字母、数字、'-'、'_' 和中文，其余字符会被过滤掉
 */
public class NameInputFilter implements InputFilter {

    public NameInputFilter() {
        super();
    }


    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        if (source == null || start >= end) {
            return null;
        }

        if (isAllAllowed(source, start, end)) {
            // Returning null keeps the inserted text as typed, spans included, and skips any
            // copying.
            return null;
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(source, start, end);
        // Walking backwards by code point means a deletion never shifts characters still to be
        // checked, and a surrogate pair is removed as one unit; e.g. "a#b" becomes "ab".
        for (int i = builder.length(); i > 0; ) {
            int c = Character.codePointBefore(builder, i);
            int toTrim = Character.charCount(c);
            i -= toTrim;
            if (!isAllowed(c)) {
                builder.delete(i, i + toTrim);
            }
        }
        return builder;
    }

    private boolean isAllAllowed(CharSequence source, int start, int end) {
        int i = start;
        while (i < end) {
            int c = Character.codePointAt(source, i);
            i += Character.charCount(c);
            if (!isAllowed(c)) {
                return false;
            }
        }
        return true;
    }

    private boolean isAllowed(int codePoint) {
        switch (codePoint) {
            case '-':
            case '_':
                return true;
            default:
                // Only ASCII ranges count, so full-width digits or letters and Chinese punctuation
                // such as '，' are removed.
                return codePoint >= '0' && codePoint <= '9' ||
                        codePoint >= 'a' && codePoint <= 'z' ||
                        codePoint >= 'A' && codePoint <= 'Z' ||
                        isChinese(codePoint);
        }
    }

    //将本过滤器加在已有过滤器之前
    public static void apply(EditText editText) {
        if (editText == null) {
            return;
        }
        InputFilter[] filters = editText.getFilters();
        if (filters != null && filters.length != 0) {
            InputFilter[] set = new InputFilter[filters.length + 1];
            // Each call adds another instance, even if one is already present.
            set[0] = new NameInputFilter();
            System.arraycopy(filters, 0, set, 1, filters.length);
            editText.setFilters(set);
        } else {
            editText.setFilters(new InputFilter[]{new NameInputFilter()});
        }
    }

    public static void setTextBypassingFilter(EditText editText, CharSequence text) {
        if (editText == null) {
            return;
        }
        InputFilter[] filters = editText.getFilters();
        // The saved array is put back in finally, so the filters return even if setText throws; a
        // null array is restored as an empty one.
        editText.setFilters(new InputFilter[0]); // 临时清空
        try {
            editText.setText(text);
            // Moves the cursor to the end of the new text.
            editText.setSelection(editText.getText() == null
                    ? 0 : editText.getText().length());
        } finally {
            editText.setFilters(filters == null ? new InputFilter[0] : filters);
        }
    }


    /**
     * 判断是不是中文
     */
    private boolean isChinese(int codePoint) {
        // The ranges cover the basic CJK ideograph block, Extension A, the compatibility
        // ideographs and supplementary-plane extension blocks; other scripts fall through to
        // false.
        return (codePoint >= 0x4E00 && codePoint <= 0x9FFF) ||
                (codePoint >= 0x3400 && codePoint <= 0x4DBF) ||
                (codePoint >= 0xF900 && codePoint <= 0xFAFF) ||
                (codePoint >= 0x20000 && codePoint <= 0x2A6DF) ||
                (codePoint >= 0x2A700 && codePoint <= 0x2EBEF);
    }
}
