/*
 * Shows a loading view as a modal, untitled dialog on a transparent background, which the user
 * cannot dismiss. newInstance stores a title in the arguments. show adds the fragment through its
 * own transaction, so it can be shown even after the host has saved its state.
 */
package com.beltador.fitnesscentral.reusables

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.beltador.fitnesscentral.R

class LoadingDialogFragment: DialogFragment(){
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The window is changed here, before the layout is returned, so that only the inflated
        // loading view is visible, with no title bar or default frame.
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // Back presses and outside touches leave the dialog open, so code must dismiss it.
        isCancelable = false
        return inflater.inflate(R.layout.loading_fragment, container, false)
    }

    override fun show(manager: FragmentManager, tag: String?) {
        try {
            manager.beginTransaction().apply {
                add(this@LoadingDialogFragment, tag)
                // A plain commit after the host has saved its state would throw instead of adding
                // the dialog.
                commitAllowingStateLoss()
            }
        } catch (e : IllegalStateException){
            // the dialog is simply not shown
        }
    }

    companion object {
        private const val ARG_TITLE = "TITLE"

        fun newInstance(title: String = "Loading") =
            LoadingDialogFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_TITLE, title)
                }
            }
    }
}
