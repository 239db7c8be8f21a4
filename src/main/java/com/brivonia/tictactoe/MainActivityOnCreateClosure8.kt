/*
 * Responds to a click on switch2. Turning it on enables switch1 and, if O is to move and the board
 * is still active, schedules the computer's O one second later. Turning it off disables switch1.
 */
package com.brivonia.tictactoe

import android.media.MediaPlayer
import android.os.Handler
import android.view.View
import android.widget.Button
import android.widget.Switch
import java.util.concurrent.atomic.AtomicReference

internal class MainActivityOnCreateClosure8(
    private val activity: MainActivity,
    private val turn: AtomicReference<String?>,
    private val buttons: Array<Button>,
    private val handler: Handler,
    private val computerTurn: MainActivityOnCreateClosure3,
    private val mpClick: MediaPlayer,
    private val checkWin: () -> Boolean
) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (activity.findViewById<Switch>(R.id.switch2).isChecked) {
            activity.findViewById<Switch>(R.id.switch1).isEnabled = true
            if (turn.get() == "O") {
                // As in MainActivityOnCreateClosure4, button1 being clickable gates the computer
                // move, and all cells stay locked until the delayed move finishes.
                if (activity.findViewById<Button>(R.id.button1).isClickable) {
                    for (button in buttons)
                        button.isClickable = false
                    handler.postDelayed({
                        computerTurn().text = "O"
                        mpClick.start()
                        // If the computer's move wins, the cells stay locked and turn stays O.
                        if (!checkWin()) {
                            turn.set("X")
                            for (button in buttons)
                                button.isClickable = true
                        }
                    }, 1000)
                }
            }
        }
        // switch2 is read again here, so switch1 is disabled whenever switch2 ends up off.
        if (!activity.findViewById<Switch>(R.id.switch2).isChecked)
            activity.findViewById<Switch>(R.id.switch1).isEnabled = false
    }
}
