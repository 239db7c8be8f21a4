/*
 * Click listener for one cell that passes its own captured button to buttonClick, whatever view
 * the click reports.
 */
package com.brivonia.tictactoe

import android.view.View
import android.widget.Button

internal class MainActivityOnCreateClosure7(
    private val buttonClick: MainActivityOnCreateClosure4,
    private val button: Button
) : View.OnClickListener {
    override fun onClick(v: View?) {
        buttonClick(button)
    }
}
