/*
 * Wraps AppCompatCheckedTextView; both constructors force-unwrap the context, so a null context
 * throws.
 */
package com.ralnefen.staros.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatCheckedTextView

/**
 * 功　　能：使用AppCompatCheckedTextView代替CheckedTextView
 */
class MyCheckedTextView : AppCompatCheckedTextView {

    constructor(context: Context?) : super(context!!)

    constructor(context: Context?, attrs: AttributeSet?) : super(context!!, attrs)

}
