/*
 * Drives MainActivity under Robolectric as the package's launch intent starts it, then taps cells,
 * buttons and switches and reads the board back as a nine-character string. The @Before hook sets
 * the ShadowMediaPlayer hooks before setup(), so every player that onCreate makes is recorded for
 * played() to look up by raw resource. Whenever the phone is to move, a test runs aSecondLater()
 * before it checks the board, because until then the board stays frozen. JUnit builds a fresh
 * instance and activity for each test, so no board or switch state carries over.
 */
package com.brivonia.tictactoe

import android.content.Intent
import android.os.Looper
import android.widget.Button
import android.widget.Switch
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowMediaPlayer
import java.time.Duration

// Each job of shared/JOBS.md from MainActivity as the launcher starts it, then the rules they rest on.
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * Filled by the create listener. played() picks a sound's player from this list.
     */
    private val players = mutableListOf<ShadowMediaPlayer>()
    private lateinit var launcher: Intent
    private lateinit var controller: ActivityController<MainActivity>
    private lateinit var activity: MainActivity

    @Before
    fun launch() {
        // Robolectric's MediaPlayer decodes nothing: the host says what each sound is
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(60_000, 0) }
        // Registered before setup(), so players made during onCreate are caught too.
        ShadowMediaPlayer.setCreateListener { _, player -> players += player }
        val app = RuntimeEnvironment.getApplication()
        // Resolved from the manifest rather than built by hand, so start() can check which
        // activity the launcher opens. The !! fails the test if the package has no launch intent.
        launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        controller = Robolectric.buildActivity(MainActivity::class.java, launcher).setup()
        activity = controller.get()
    }

    /**
     * Index n-1 holds cell n, numbered row by row from 1 to 9.
     */
    private val cellIds = intArrayOf(R.id.button1, R.id.button2, R.id.button3, R.id.button4, R.id.button5,
        R.id.button6, R.id.button7, R.id.button8, R.id.button9)
    /**
     * All eight winning lines in cell numbers: three rows, three columns, then the two diagonals.
     */
    private val lines = listOf(listOf(1, 2, 3), listOf(4, 5, 6), listOf(7, 8, 9), listOf(1, 4, 7),
        listOf(2, 5, 8), listOf(3, 6, 9), listOf(1, 5, 9), listOf(3, 5, 7))

    private fun cell(n: Int) = activity.findViewById<Button>(cellIds[n - 1])
    private fun tap(vararg cells: Int) = cells.forEach { cell(it).performClick() }
    private fun click(id: Int) = activity.findViewById<Button>(id).performClick()
    private fun switch(id: Int) = activity.findViewById<Switch>(id)
    /**
     * Row by row, '.' for an empty cell: X on 1 and O on 5 give "X...O....".
     */
    private fun board() = (1..9).joinToString("") { cell(it).text.ifEmpty { "." } }
    private fun result() = activity.findViewById<TextView>(R.id.textView).text.toString()
    /**
     * A board with only some cells clickable is neither frozen nor open.
     */
    private fun frozen() = (1..9).none { cell(it).isClickable }
    private fun open() = (1..9).all { cell(it).isClickable }
    /**
     * single() throws unless exactly one player uses that sound. The result is true only while
     * that player is STARTED.
     */
    private fun played(raw: Int) = players.single { it.sourceResId == raw }.state == ShadowMediaPlayer.State.STARTED
    /**
     * Moves the main looper's clock on one second and runs any work posted for that time.
     */
    private fun aSecondLater() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    @Test
    fun start() {
        assertEquals(MainActivity::class.java.name, launcher.component!!.className)
        assertEquals("Tic Tac Toe", activity.supportActionBar!!.title.toString())
        assertEquals(".........", board())
        assertTrue(open())
        assertEquals("", result())
        assertEquals("New Game", activity.findViewById<Button>(R.id.buttonNew).text.toString())
        assertFalse(switch(R.id.switch2).isChecked)
        assertFalse(switch(R.id.switch1).isChecked)
        assertFalse(switch(R.id.switch1).isEnabled)
        // One player per sound, all made at launch.
        assertEquals(setOf(R.raw.click01, R.raw.tada, R.raw.fail, R.raw.draw), players.map { it.sourceResId }.toSet())
        controller.destroy()
        // Destroying the activity must put every player in END.
        assertTrue(players.all { it.state == ShadowMediaPlayer.State.END })
    }

    @Test
    fun twoPlayers() {
        tap(1)
        assertTrue(played(R.raw.click01))
        // Turns alternate X, O: X1, O4, X2, O5, X9.
        tap(4, 2, 5, 9)
        assertEquals("XX.OO...X", board())
        assertEquals("", result())
        // O on 6 completes 4-5-6.
        tap(6)
        assertEquals("O Win!", result())
        assertTrue(played(R.raw.tada))
        assertTrue(frozen())
    }

    @Test
    fun draw() {
        // X takes 1,3,4,8,9 and O takes 2,5,6,7. No line is complete, so the game is a draw.
        tap(1, 2, 3, 5, 4, 6, 8, 7, 9)
        assertEquals("XOXXOOOXX", board())
        assertEquals("Draw", result())
        assertTrue(played(R.raw.draw))
        assertFalse(played(R.raw.tada))
        assertTrue(frozen())
    }

    @Test
    fun newGame() {
        tap(1, 4, 2, 5, 3)
        assertEquals("X Win!", result())
        click(R.id.buttonNew)
        assertEquals(".........", board())
        assertEquals("", result())
        assertTrue(open())
        switch(R.id.switch2).performClick()
        tap(5)
        assertEquals("....X....", board())
        // the phone's answer, still pending, goes with the old board
        click(R.id.buttonNew)
        // If the pending move still landed, an O would show here.
        aSecondLater()
        assertEquals(".........", board())
        assertTrue(open())
    }

    @Test
    fun againstThePhone() {
        switch(R.id.switch2).performClick()
        assertTrue(switch(R.id.switch1).isEnabled)
        tap(1)
        assertTrue(frozen())
        assertEquals("X........", board())
        aSecondLater()
        // The phone's reply comes only after the one-second wait.
        assertEquals("X...O....", board())
        assertTrue(open())
        tap(2)
        aSecondLater()
        // O on 3 blocks X's 1-2-3.
        assertEquals("XXO.O....", board())
        tap(9)
        aSecondLater()
        // O on 7 completes 3-5-7.
        assertEquals("XXO.O.O.X", board())
        assertEquals("You lose!", result())
        assertTrue(played(R.raw.fail))
        assertTrue(frozen())
    }

    @Test
    fun thePhoneOpens() {
        switch(R.id.switch2).performClick()
        switch(R.id.switch1).performClick()
        click(R.id.buttonNew)
        assertTrue(frozen())
        assertEquals(".........", board())
        aSecondLater()
        // String indices 0,2,4,6,8 are cells 1,3,5,7,9, the corners and the centre.
        assertTrue(board().indexOf('O') in listOf(0, 2, 4, 6, 8))
        assertEquals(1, board().count { it == 'O' })
        assertTrue(open())
        val free = (1..9).first { cell(it).text == "" }
        tap(free)
        assertEquals("X", cell(free).text.toString())
    }

    @Test
    fun switchingMidGame() {
        tap(1)
        // It is O's turn when the phone takes over, so it answers at once.
        switch(R.id.switch2).performClick()
        assertTrue(frozen())
        aSecondLater()
        assertEquals("X...O....", board())
        assertTrue(open())
        switch(R.id.switch1).performClick()
        // Turning the phone off disables switch1, and the taps after this alternate by hand.
        switch(R.id.switch2).performClick()
        assertFalse(switch(R.id.switch1).isEnabled)
        tap(9)
        aSecondLater()
        assertEquals("X...O...X", board())
        tap(3)
        assertEquals("X.O.O...X", board())
        // switch1 stays checked, but disabled it does not let the phone open
        click(R.id.buttonNew)
        aSecondLater()
        assertEquals(".........", board())
        assertTrue(open())
    }

    @Test
    fun everyLineWinsAndAFullBoardWithALineIsNoDraw() {
        for (line in lines) {
            click(R.id.buttonNew)
            val others = (1..9).filter { it !in line }
            // X fills the line while O takes two cells off it, so X completes the line on the
            // fifth tap.
            tap(line[0], others[0], line[1], others[1], line[2])
            assertEquals("line $line", "X Win!", result())
        }
        click(R.id.buttonNew)
        // X ends on 1,3,4,7,8. The ninth tap completes 1-4-7, so the full board counts as a win.
        tap(1, 2, 3, 5, 4, 6, 8, 9, 7)
        assertEquals("XOXXOOXXO", board())
        assertEquals("X Win!", result())
        assertFalse(played(R.raw.draw))
    }

    @Test
    fun aTapOnATakenCellChangesNothing() {
        // The repeated tap on 1 doesn't pass the turn, so the next tap is O's.
        tap(1, 1)
        assertEquals("X........", board())
        tap(2)
        assertEquals("XO.......", board())
    }

    @Test
    fun theSearchFindsTheCellThatCompletesEachLine() {
        val cells = Array(9) { cell(it + 1) }
        val search = MainActivityOnCreateClosure2(activity, cells)
        for (line in lines) for (gap in line) {
            // Texts are set directly, not by clicks, so the game's own turn state is untouched.
            cells.forEach { it.text = "" }
            line.filter { it != gap }.forEach { cell(it).text = "O" }
            assertEquals("line $line, gap $gap", cell(gap), search("O"))
            // With no two X in any line, the search returns the New Game button.
            assertEquals(activity.findViewById<Button>(R.id.buttonNew), search("X"))
        }
    }

    @Test
    fun thePhoneWinsBeforeItBlocksAndBlocksBeforeTheCentre() {
        // With X on 1,2 and O on 4,5, the phone could block at 3 or win at 6, and it takes 6.
        tap(1, 4, 2, 5, 9)
        switch(R.id.switch2).performClick()
        aSecondLater()
        assertEquals("XX.OOO..X", board())
        assertEquals("You lose!", result())
        switch(R.id.switch2).performClick()
        click(R.id.buttonNew)
        // With X on 1,4 and O on 3, X threatens 7, so the phone blocks there rather than taking
        // the centre 5.
        tap(1, 3, 4)
        switch(R.id.switch2).performClick()
        aSecondLater()
        assertEquals("X.OX..O..", board())
    }

    @Test
    fun whenXWinsThePhoneDoesNotMove() {
        tap(1, 4, 2, 5)
        switch(R.id.switch2).performClick()
        tap(3)
        assertEquals("X Win!", result())
        // The wait checks that no reply was queued after X's win.
        aSecondLater()
        assertEquals("XXXOO....", board())
        assertTrue(frozen())
    }
}
