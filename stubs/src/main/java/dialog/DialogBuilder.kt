// Stand-in for the alert-dialog builder under the name its callers use (dialog.DialogBuilder, the
// R8 name of AppCompat's AlertDialog.Builder, whose params hold the message): builds and shows an
// AppCompat AlertDialog.
package dialog

import android.content.Context
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog

class DialogBuilder(context: Context, themeResId: Int) {

    class Params {
        var message: CharSequence? = null
    }

    val params = Params()

    private val builder = AlertDialog.Builder(context, themeResId)

    fun setTitle(title: CharSequence?): DialogBuilder {
        builder.setTitle(title)
        return this
    }

    fun setPositiveButton(text: CharSequence?, listener: DialogInterface.OnClickListener?): DialogBuilder {
        builder.setPositiveButton(text, listener)
        return this
    }

    fun show(): AlertDialog = builder.setMessage(params.message).show()
}
