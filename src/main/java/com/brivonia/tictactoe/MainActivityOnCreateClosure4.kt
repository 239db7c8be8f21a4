/*
 * Handles a tap on a cell: if the cell is empty, it writes the current turn's mark, plays the
 * click sound, runs checkWin and passes the turn. When switch2 is on, an X move hands O to
 * computerTurn after one second, with every cell locked during the wait.
 */
package com.brivonia.tictactoe

import android.media.MediaPlayer
import android.os.Handler
import android.widget.Button
import android.widget.Switch
import java.util.concurrent.atomic.AtomicReference

internal class MainActivityOnCreateClosure4(
    private val activity: MainActivity,
    private val turn: AtomicReference<String?>,
    private val mpClick: MediaPlayer,
    private val checkWin: () -> Boolean,
    private val buttons: Array<Button>,
    private val handler: Handler,
    private val computerTurn: MainActivityOnCreateClosure3
) : (Button) -> Unit {
    /**
     * A tap on a filled cell, or while turn holds neither mark, does nothing.
     */
    override fun invoke(button: Button) {
        when {
            (turn.get() == "X" && button.text == "") -> {
                button.text = "X"
                mpClick.start()
                checkWin()
                turn.set("O")
                if (activity.findViewById<Switch>(R.id.switch2).isChecked)
                    // The result of checkWin is ignored here. Instead, button1's clickability,
                    // read after checkWin has run, decides whether the computer moves.
                    if (activity.findViewById<Button>(R.id.button1).isClickable) {
                        for (cell in buttons)
                            cell.isClickable = false
                        handler.postDelayed({
                            computerTurn().text = "O"
                            mpClick.start()
                            // After a winning computer move the cells stay locked and turn stays
                            // O.
                            if (!checkWin()) {
                                turn.set("X")
                                for (button in buttons)
                                    button.isClickable = true
                            }
                        }, 1000)
                    }
            }
            (turn.get() == "O" && button.text == "") -> {
                button.text = "O"
                mpClick.start()
                checkWin()
                turn.set("X")
            }
        }
    }

}
