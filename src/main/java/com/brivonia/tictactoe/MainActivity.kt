/*
 * Runs a tic-tac-toe game on one screen, with sounds for clicks, wins, losses and draws. onCreate
 * collects the nine board buttons and creates the sound players and a Handler. It keeps the turn,
 * candidate array and new-game flag in atomic references that the listener objects built at its
 * end share. checkWin reads the board's button text, locks every square and shows the result once
 * a line or a full board is found. onDestroy runs release, which drops pending Handler work and
 * frees the players.
 */
package com.brivonia.tictactoe

import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.widget.Button
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import java.util.concurrent.atomic.AtomicReference

class MainActivity : AppCompatActivity() {
    // Set in onCreate: drops the phone's pending move and releases the sounds.
    private var release = {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // switch1 starts disabled, and checkWin reads
        // whether it is enabled to choose between "You lose!" and a win message.
        val switch1 = findViewById<Switch>(R.id.switch1)
        switch1.isEnabled = false
        // State shared with the click handlers, so it is held in mutable references
        // X always moves first in a fresh game.
        val turn = AtomicReference<String?>("X")
        // Index 0 to 8 holds button1 to button9, and checkWin's lines treat 1-2-3 as a row, 1-4-7
        // as a column and 1-5-9 as a diagonal.
        val buttons = arrayOf(findViewById<Button>(R.id.button1), findViewById(R.id.button2), findViewById(R.id.button3), findViewById(R.id.button4), findViewById(R.id.button5), findViewById(R.id.button6), findViewById(R.id.button7), findViewById(R.id.button8), findViewById(R.id.button9))
        // Keeps indices 0, 2, 4, 6 and 8, which are button1, button3, button5, button7 and
        // button9. By checkWin's lines these are the four corners and the centre.
        val evenButtons = buttons.filterIndexed { index, _ -> index % 2 == 0 }
        // Starts as an empty array rather than null, and only computerTurn is given it.
        val candidates = AtomicReference<Array<Button>?>(arrayOf())

        val clickSound: MediaPlayer = MediaPlayer.create(this, R.raw.click01)
        val winSound: MediaPlayer = MediaPlayer.create(this, R.raw.tada)
        val failSound: MediaPlayer = MediaPlayer.create(this, R.raw.fail)
        val drawSound: MediaPlayer = MediaPlayer.create(this, R.raw.draw)

        // Starts true, and only computerTurn is given this flag.
        val checkNewGame = AtomicReference<Boolean?>(true)
        // A Handler built with no arguments binds to the looper of the thread running onCreate, so
        // work it runs later happens on the UI thread where views may be changed.
        val handler = Handler()
        release = {
            handler.removeCallbacksAndMessages(null)
            for (sound in arrayOf(clickSound, winSound, failSound, drawSound)) sound.release()
        }

        // Returns true when the game has ended and false to let play go on. It tests eight lines:
        // three rows, three columns and two diagonals. A line counts only if its three texts are
        // equal and its last square is non-empty, so three blank squares never win. Views are
        // looked up again on every call instead of being read from buttons.
        val checkWin = fun(): Boolean {
            when {
                findViewById<Button>(R.id.button1).text == findViewById<Button>(R.id.button2).text
                        && findViewById<Button>(R.id.button2).text == findViewById<Button>(R.id.button3).text
                        && findViewById<Button>(R.id.button3).text != ""
                          ||  findViewById<Button>(R.id.button4).text == findViewById<Button>(R.id.button5).text
                        && findViewById<Button>(R.id.button5).text == findViewById<Button>(R.id.button6).text
                        && findViewById<Button>(R.id.button6).text != ""
                          ||  findViewById<Button>(R.id.button7).text == findViewById<Button>(R.id.button8).text
                        && findViewById<Button>(R.id.button8).text == findViewById<Button>(R.id.button9).text
                        && findViewById<Button>(R.id.button9).text != ""
                          ||  findViewById<Button>(R.id.button1).text == findViewById<Button>(R.id.button4).text
                        && findViewById<Button>(R.id.button4).text == findViewById<Button>(R.id.button7).text
                        && findViewById<Button>(R.id.button7).text != ""
                          ||  findViewById<Button>(R.id.button2).text == findViewById<Button>(R.id.button5).text
                        && findViewById<Button>(R.id.button5).text == findViewById<Button>(R.id.button8).text
                        && findViewById<Button>(R.id.button8).text != ""
                          ||  findViewById<Button>(R.id.button3).text == findViewById<Button>(R.id.button6).text
                        && findViewById<Button>(R.id.button6).text == findViewById<Button>(R.id.button9).text
                        && findViewById<Button>(R.id.button9).text != ""
                          ||  findViewById<Button>(R.id.button1).text == findViewById<Button>(R.id.button5).text
                        && findViewById<Button>(R.id.button5).text == findViewById<Button>(R.id.button9).text
                        && findViewById<Button>(R.id.button9).text != ""
                          ||  findViewById<Button>(R.id.button7).text == findViewById<Button>(R.id.button5).text
                        && findViewById<Button>(R.id.button5).text == findViewById<Button>(R.id.button3).text
                        && findViewById<Button>(R.id.button3).text != ""
                -> {
                    // Making all nine squares unclickable freezes the finished board until some
                    // other code makes them clickable again.
                    for (button in buttons) button.isClickable = false
                    // With switch1 enabled, a turn value of "O" shows "You lose!" and the fail
                    // sound, while "X" shows "X Win!". With switch1 disabled, either value gets
                    // the win message.
                    if (findViewById<Switch>(R.id.switch1).isEnabled) {
                        if (turn.get() == "O") {
                            findViewById<TextView>(R.id.textView).text = "You lose!"
                            failSound.start()
                        } else {
                            findViewById<TextView>(R.id.textView).text = "${turn.get()} Win!"
                            winSound.start()
                        }
                    } else {
                        findViewById<TextView>(R.id.textView).text = "${turn.get()} Win!"
                        winSound.start()
                    }
                    return true
                }
                // This branch is reached only when no line matched. A move that both fills the
                // board and completes a line is therefore reported as a win, not a draw.
                findViewById<Button>(R.id.button1).text != ""
                        && findViewById<Button>(R.id.button2).text != ""
                        && findViewById<Button>(R.id.button3).text != ""
                        && findViewById<Button>(R.id.button4).text != ""
                        && findViewById<Button>(R.id.button5).text != ""
                        && findViewById<Button>(R.id.button6).text != ""
                        && findViewById<Button>(R.id.button7).text != ""
                        && findViewById<Button>(R.id.button8).text != ""
                        && findViewById<Button>(R.id.button9).text != ""
                -> {
                    for (button in buttons) button.isClickable = false
                    findViewById<TextView>(R.id.textView).text = "Draw"
                    drawSound.start()
                    return true
                }
                else -> return false
            }
        }
        // Built in dependency order: compCheck feeds computerTurn, which both buttonClick and newGame use.
        val compCheck = MainActivityOnCreateClosure2(this, buttons)
        // The same buttons array instance goes to every listener object, so they all work on the
        // same nine views.
        val computerTurn = MainActivityOnCreateClosure3(this, compCheck, checkNewGame, buttons, evenButtons, candidates)
        val buttonClick = MainActivityOnCreateClosure4(this, turn, clickSound, checkWin, buttons, handler, computerTurn)
        val newGame = MainActivityOnCreateClosure5(this, buttons, turn, handler, computerTurn, clickSound)
        findViewById<Button>(R.id.buttonNew).setOnClickListener(MainActivityOnCreateClosure6(newGame))

        // Each square gets its own listener object, which holds the shared buttonClick and that
        // square.
        for (button in buttons) button.setOnClickListener(MainActivityOnCreateClosure7(buttonClick, button))

        // switch2's listener is given checkWin directly, along with the same turn, handler,
        // computerTurn and click sound that the squares use.
        findViewById<Switch>(R.id.switch2).setOnClickListener(MainActivityOnCreateClosure8(this, turn, buttons, handler, computerTurn, clickSound, checkWin))
        }

    override fun onDestroy() {
        // This runs before super.onDestroy. Pending Handler work is removed before the players are
        // released, so none of it can run afterwards and reach a freed sound.
        release()
        super.onDestroy()
    }
}
