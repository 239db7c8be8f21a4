/*
 * Chooses the cell for the computer's next O move and returns that Button; buttonNew comes back
 * when no empty cell is left. It tries compCheck for O, then compCheck for X, then a random pick
 * from evenButtons on an empty board, then the centre, then a fixed list of board patterns, then
 * empty corners, and finally the first empty cell in buttons order. checkNewGame and candidates
 * are shared AtomicReference scratch values that this method resets before each use.
 */
package com.brivonia.tictactoe

import android.widget.Button
import java.util.concurrent.atomic.AtomicReference

internal class MainActivityOnCreateClosure3(
    private val activity: MainActivity,
    private val compCheck: (String) -> Button,
    private val checkNewGame: AtomicReference<Boolean?>,
    private val buttons: Array<Button>,
    private val evenButtons: List<Button>,
    private val candidates: AtomicReference<Array<Button>?>
) : () -> Button {

    /**
     * Only picks and returns a button, and the caller writes the mark. Each compCheck branch calls
     * compCheck twice, once to test the result and once to return it.
     */
    override fun invoke(): Button {
        // The O check runs before the X check, so a move that compCheck finds for O takes
        // precedence over one found for X.
        return when {
            // compCheck yields buttonNew when it finds no move for that mark
            (compCheck("O") != activity.findViewById<Button>(R.id.buttonNew)) ->
                compCheck("O")

            (compCheck("X") != activity.findViewById<Button>(R.id.buttonNew)) ->
                compCheck("X")

            else -> {
                // checkNewGame starts true and is cleared by any cell holding text, so it stays
                // true only when every cell is empty.
                checkNewGame.set(true)
                for (button in buttons) {
                    if (button.text != "")
                        checkNewGame.set(false)
                }
                // On a non-empty board the centre is taken if free. Otherwise the patterns below
                // are tried in order and the first match wins. X in the centre with O on a corner
                // takes the opposite corner (1 gives 9, 9 gives 1, 3 gives 7, 7 gives 3). O in the
                // centre with X on edge 2, 4, 6 or 8 takes corner 9, 3, 7 or 3. X on both ends of
                // a diagonal with O in the centre returns button2.
                if (checkNewGame.get()!!)
                    evenButtons.random()
                else when {
                    (activity.findViewById<Button>(R.id.button5).text == "") ->
                        activity.findViewById(R.id.button5)

                    (activity.findViewById<Button>(R.id.button1).text == "O" && activity.findViewById<Button>(
                        R.id.button5
                    ).text == "X" && activity.findViewById<Button>(
                        R.id.button9
                    ).text == "") ->
                        activity.findViewById(R.id.button9)

                    (activity.findViewById<Button>(R.id.button5).text == "X" && activity.findViewById<Button>(
                        R.id.button9
                    ).text == "O" && activity.findViewById<Button>(
                        R.id.button1
                    ).text == "") ->
                        activity.findViewById(R.id.button1)

                    (activity.findViewById<Button>(R.id.button3).text == "O" && activity.findViewById<Button>(
                        R.id.button5
                    ).text == "X" && activity.findViewById<Button>(
                        R.id.button7
                    ).text == "") ->
                        activity.findViewById(R.id.button7)

                    (activity.findViewById<Button>(R.id.button5).text == "X" && activity.findViewById<Button>(
                        R.id.button7
                    ).text == "O" && activity.findViewById<Button>(
                        R.id.button3
                    ).text == "") ->
                        activity.findViewById(R.id.button3)

                    (activity.findViewById<Button>(R.id.button5).text == "O" && activity.findViewById<Button>(
                        R.id.button2
                    ).text == "X" && activity.findViewById<Button>(
                        R.id.button9
                    ).text == "") ->
                        activity.findViewById(R.id.button9)
                    (activity.findViewById<Button>(R.id.button5).text == "O" && activity.findViewById<Button>(
                        R.id.button4
                    ).text == "X" && activity.findViewById<Button>(
                        R.id.button3
                    ).text == "") ->
                        activity.findViewById(R.id.button3)
                    (activity.findViewById<Button>(R.id.button5).text == "O" && activity.findViewById<Button>(
                        R.id.button6
                    ).text == "X" && activity.findViewById<Button>(
                        R.id.button7
                    ).text == "") ->
                        activity.findViewById(R.id.button7)
                    (activity.findViewById<Button>(R.id.button5).text == "O" && activity.findViewById<Button>(
                        R.id.button8
                    ).text == "X" && activity.findViewById<Button>(
                        R.id.button3
                    ).text == "") ->
                        activity.findViewById(R.id.button3)
                    (activity.findViewById<Button>(R.id.button1).text == "X" && activity.findViewById<Button>(
                        R.id.button9
                    ).text == "X" && activity.findViewById<Button>(
                        R.id.button5
                    ).text == "O") ->
                        activity.findViewById(R.id.button2)
                    (activity.findViewById<Button>(R.id.button3).text == "X" && activity.findViewById<Button>(
                        R.id.button7
                    ).text == "X" && activity.findViewById<Button>(
                        R.id.button5
                    ).text == "O") ->
                        activity.findViewById(R.id.button2)
                    else -> {
                        // candidates is reset to an empty array so corners from an earlier call do
                        // not carry over. The loop then appends each empty corner among 1, 3, 7
                        // and 9.
                        candidates.set(arrayOf<Button>())
                        for (button in arrayOf(
                            activity.findViewById<Button>(R.id.button1),
                            activity.findViewById<Button>(R.id.button3),
                            activity.findViewById<Button>(R.id.button7),
                            activity.findViewById<Button>(R.id.button9)
                        )
                        ) {
                            if (button.text == "")
                                candidates.set(candidates.get()!! + button)
                        }
                        // Only two or more empty corners give a random corner. With exactly one
                        // empty corner, say only 7, the scan below returns the first empty cell in
                        // buttons order instead.
                        if (candidates.get()!!.size > 1)
                            candidates.get()!!.random()
                        else {
                            // return leaves invoke directly from inside the when. buttonNew is
                            // returned only when no cell is empty, the same value compCheck gives
                            // when it finds no move.
                            for (button in buttons) {
                                if (button.text == "")
                                    return button
                            }
                            return activity.findViewById(R.id.buttonNew)
                        }
                    }
                }
            }
        }
    }
}
