/*
 * Closes the clicked dialog, whatever the mode or button.
 */
package com.norrania.gemmy.ui.more

import android.content.DialogInterface

/** The "Got it" button of the More screen's info dialogs (0: credits info, 1: refund success): closes the dialog. */
class DialogClickListener(val mode: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog?.dismiss()
    }
}
