/*
 * Shows a bottom-aligned dialog with a title row and one row per sub-action. Its data comes
 * through fragment arguments rather than fields, so a recreated fragment rebuilds the same list.
 * Rows whose action maps to a supported badge kind get the badge text appended. Tapping a row
 * starts that action through LauncherFactory and then dismisses the sheet.
 */
package com.tordeno.android.golfer.menu.menubottomsheet

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment

import com.tordeno.android.golfer.entities.ExecutableAction
import com.tordeno.android.golfer.entities.enums.BadgeNotifierType
import com.tordeno.android.util.LauncherFactory

class MenuBottomSheetDialogFragment: DialogFragment() {
    companion object {
        /**
         * The sub-actions are stored as a Serializable ArrayList, and onCreateView casts them back
         * to the same type.
         */
        fun newInstance(title: String?, subDetails: ArrayList<ExecutableAction>, badge: String?) = MenuBottomSheetDialogFragment().apply {
            arguments = bundleOf("title" to title, "subDetails" to subDetails, "badge" to badge)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        dialog?.window?.setGravity(Gravity.BOTTOM)
        val arguments = requireArguments()
        val sheet = LinearLayout(context)
        sheet.orientation = LinearLayout.VERTICAL
        sheet.addView(TextView(context).apply { text = arguments.getString("title") })
        for (subAction in arguments.getSerializable("subDetails") as ArrayList<ExecutableAction>) {
            val row = TextView(context)
            row.text = subAction.title
            if (BadgeNotifierType.valueFromString(subAction.action) != BadgeNotifierType.NOT_SUPPORTED) {
                // Example: title "News" with badge "●" shows "News ●", and a null badge falls back
                // to "", which leaves a trailing space.
                row.append(" " + arguments.getString("badge", ""))
            }
            row.setOnClickListener {
                // When the launcher is null, because the action is unknown or has no args, the tap
                // only dismisses the sheet.
                LauncherFactory.CreateLauncher(requireActivity(), null, false, subAction.title, subAction.subtitle, subAction.action, subAction.args?.toTypedArray(), true)?.run()
                dismiss()
            }
            sheet.addView(row)
        }
        return sheet
    }
}
