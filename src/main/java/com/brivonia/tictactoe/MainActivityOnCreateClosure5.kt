/*
 * Resets the board for a new game. When switch1 is checked and enabled, the computer then opens
 * with O after one second.
 */
package com.brivonia.tictactoe

import android.media.MediaPlayer
import android.os.Handler
import android.widget.Button
import android.widget.Switch
import android.widget.TextView
import java.util.concurrent.atomic.AtomicReference

internal class MainActivityOnCreateClosure5(
    private val activity: MainActivity,
    private val buttons: Array<Button>,
    private val turn: AtomicReference<String?>,
    private val handler: Handler,
    private val computerTurn: MainActivityOnCreateClosure3,
    private val mpClick: MediaPlayer
) : () -> Unit {
    override fun invoke() {
        // The phone's move still owed to the old board goes with it.
        handler.removeCallbacksAndMessages(null)
        // Cells are unlocked and cleared, the status text is emptied and turn is set to X before
        // any computer opening.
        for (button in buttons) {
            button.isClickable = true
            button.text = ""
        }
        activity.findViewById<TextView>(R.id.textView).text = ""
        turn.set("X")
        if (activity.findViewById<Switch>(R.id.switch1).isChecked) {
            if (activity.findViewById<Switch>(R.id.switch1).isEnabled) {
                // Cells are locked and turn is held at O until the delayed move lands, so taps
                // during the wait have no effect.
                for (button in buttons)
                    button.isClickable = false
                turn.set("O")
                handler.postDelayed({
                    // No checkWin follows, since a single mark on a cleared board cannot complete
                    // a line.
                    computerTurn().text = "O"
                    mpClick.start()
                    turn.set("X")
                    for (button in buttons)
                        button.isClickable = true
                }, 1000)
            }
        }
    }


}
