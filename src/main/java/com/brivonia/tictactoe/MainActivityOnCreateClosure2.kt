/*
 * Scans a tic-tac-toe board for the empty cell that would finish a line of the given mark and
 * returns that cell's Button. As a (String) -> Button function, it checks rows and columns through
 * the buttons array, treated as nine cells stored row by row, then the two diagonals by looking up
 * views on the activity. The first match wins, so the order of checks decides which cell comes
 * back when several lines are one move from complete.
 */
package com.brivonia.tictactoe

import android.widget.Button

// Finds an empty cell that would complete a line of the given mark; falls back to buttonNew.
internal class MainActivityOnCreateClosure2 (private val activity: MainActivity, private val buttons: Array<Button>) :(String) -> Button{

    override fun invoke(mark: String): Button {
        // i runs 0..6 so that i+6 never passes index 8; rows start at 0, 3 and 6 and columns at 0,
        // 1 and 2, so i = 0 tests both a row and a column, while i = 4 and 5 test nothing.
        for (i in 0..6){
            if ((i == 0)||(i == 3)||(i == 6)) {
                // Each of the three checks leaves a different cell as the blank one; with "X" in
                // buttons[3] and buttons[4] and buttons[5] blank, i = 3 returns buttons[5].
                if ((buttons[i].text == mark) && (buttons[i + 1].text == mark) && (buttons[i + 2].text == "")) return buttons[i + 2]
                if ((buttons[i].text == mark) && (buttons[i + 2].text == mark) && (buttons[i + 1].text == "")) return buttons[i + 1]
                if ((buttons[i + 1].text == mark) && (buttons[i + 2].text == mark) && (buttons[i].text == "")) return buttons[i]
            }
            if ((i == 0)||(i == 1)||(i == 2)){
                // Column cells sit 3 apart, so i, i+3 and i+6 form one column.
                if ((buttons[i].text == mark)&&(buttons[i+3].text == mark)&& (buttons[i+6].text == "")) return buttons[i+6]
                if ((buttons[i].text == mark)&&(buttons[i+6].text == mark)&& (buttons[i+3].text == "")) return buttons[i+3]
                if ((buttons[i+3].text == mark)&&(buttons[i+6].text == mark)&& (buttons[i].text == "")) return buttons[i]
            }
        }
        // Diagonals are read by view id, not from the array: button1, button5, button9, then
        // button3, button5, button7.
        if ((activity.findViewById<Button>(R.id.button1).text == mark)&&(activity.findViewById<Button>(R.id.button5).text == mark)&& (activity.findViewById<Button>(R.id.button9).text == "")) return activity.findViewById<Button>(R.id.button9)
        if ((activity.findViewById<Button>(R.id.button1).text == mark)&&(activity.findViewById<Button>(R.id.button9).text == mark)&& (activity.findViewById<Button>(R.id.button5).text == "")) return activity.findViewById<Button>(R.id.button5)
        if ((activity.findViewById<Button>(R.id.button5).text == mark)&&(activity.findViewById<Button>(R.id.button9).text == mark)&& (activity.findViewById<Button>(R.id.button1).text == "")) return activity.findViewById<Button>(R.id.button1)
        if ((activity.findViewById<Button>(R.id.button3).text == mark)&&(activity.findViewById<Button>(R.id.button5).text == mark)&& (activity.findViewById<Button>(R.id.button7).text == "")) return activity.findViewById<Button>(R.id.button7)
        if ((activity.findViewById<Button>(R.id.button3).text == mark)&&(activity.findViewById<Button>(R.id.button7).text == mark)&& (activity.findViewById<Button>(R.id.button5).text == "")) return activity.findViewById<Button>(R.id.button5)
        if ((activity.findViewById<Button>(R.id.button5).text == mark)&&(activity.findViewById<Button>(R.id.button7).text == mark)&& (activity.findViewById<Button>(R.id.button3).text == "")) return activity.findViewById<Button>(R.id.button3)
        // When no line is one move from complete, the buttonNew view is returned, so a caller can
        // tell this case only by comparing the result with that view.
        return activity.findViewById(R.id.buttonNew)
    }
}
