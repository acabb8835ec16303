package com.tellavio.utility.instadownloader.download

import android.content.DialogInterface

// Dialog button listener that takes no action; the dialog closes on its own
internal class DismissDialogListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {}

    companion object {
        /**
         * One shared instance serves every dialog, since the listener keeps no state.
         */
        val dismissListener = DismissDialogListener()
    }
}
