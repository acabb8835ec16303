/*
 * Supplies a dialog click listener that ignores clicks, and callers can reuse the shared
 * noOpListener instance.
 */
package com.tellavio.utility.instadownloader.download

import android.content.DialogInterface

// Dialog button listener that does nothing
internal class NoOpDialogListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {}

    companion object {
        val noOpListener = NoOpDialogListener()
    }
}
