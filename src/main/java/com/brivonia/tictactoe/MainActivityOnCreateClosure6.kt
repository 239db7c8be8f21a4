/*
 * Click listener that starts a new game by calling newGame, ignoring the clicked view.
 */
package com.brivonia.tictactoe

import android.view.View

internal class MainActivityOnCreateClosure6(
    private val newGame: MainActivityOnCreateClosure5
) : View.OnClickListener {
    override fun onClick(v: View?) {
        newGame()
    }
}
