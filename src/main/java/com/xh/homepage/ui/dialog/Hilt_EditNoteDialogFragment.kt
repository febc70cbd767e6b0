package com.xh.homepage.ui.dialog

import com.xh.common.base.BaseDialogFragment2

/**
 * Stands where Hilt's generated base of [EditNoteDialogFragment] would: the fragment has no
 * injected fields, and its view model comes from the host activity's factory.
 */
abstract class Hilt_EditNoteDialogFragment : BaseDialogFragment2()
