/*
 * One listener per dialog button. The toast uses the dialog's context and is shown before dismiss,
 * so it still appears after the dialog is gone.
 */
package dialogs

import android.app.Dialog
import android.view.View
import android.widget.Toast
import com.norrania.gemmy.R

/**
 * The send button of a report dialog: mode 1 thanks the user for the report; every mode closes the
 * dialog.
 */
class ReportDialogListener(val dialog: Dialog, val mode: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        if (mode == 1) Toast.makeText(dialog.context, R.string.history_report_sent, Toast.LENGTH_SHORT).show()
        dialog.dismiss()
    }
}
