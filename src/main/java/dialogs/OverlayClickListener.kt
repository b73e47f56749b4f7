/*
 * Click handler that hides a dialog layout together with the fragment's overlay, chosen by mode: 0
 * hides both only when the overlay is visible, while 1 and every other value hide both
 * unconditionally.
 */
package dialogs

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.norrania.gemmy.ui.history.HistoryChatFragment

class OverlayClickListener(
    val historyFragment: HistoryChatFragment,
    val dialogLayout: ConstraintLayout,
    val mode: Int
) : View.OnClickListener {

    /**
     * Takes its arguments in the other order and fixes mode to 2, which reaches the else branch.
     */
    constructor(dialogLayout: ConstraintLayout, historyFragment: HistoryChatFragment) :
        this(historyFragment, dialogLayout, 2)

    override fun onClick(v: View) {
        when (mode) {
            0 -> {
                // Only close when the overlay is currently shown
                if (historyFragment.overlayer.visibility == View.VISIBLE) {
                    historyFragment.overlayer.visibility = View.GONE
                    dialogLayout.visibility = View.GONE
                }
            }
            1 -> {
                historyFragment.overlayer.visibility = View.GONE
                dialogLayout.visibility = View.GONE
            }
            else -> {
                dialogLayout.visibility = View.GONE
                historyFragment.overlayer.visibility = View.GONE
            }
        }
    }
}
