/*
 * Builds and shows a themed two-button message dialog for a BaseActivity and routes button presses
 * back to that activity by an integer code. Every public overload calls the private show, passing
 * a theme string and either a caller's code or -1. The private show looks up the style, layout,
 * view ids and drawables by name through PellevelTools, wires both buttons, shows the dialog and
 * returns it.
 */
package com.pellevel;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

public class PellevelDialog {

	 /**
     * ******************************************************************
     * 封装提示弹出框======================================================
     * ******************************************************************
     */
    private static Dialog show(final BaseActivity base, String contentText, final int dialogCode, String theme) {

        final Dialog dialog = new Dialog(base, PellevelTools.getFieldValue("style", "mgs_dlg_sty"));

        // The content view must be set before the findViewById calls below, which search the
        // inflated mgs_dialog layout.
        dialog.setContentView(PellevelTools.getLayout("mgs_dialog"));

        View ll = dialog.findViewById(PellevelTools.getId("mgs_dlg_ll"));
        // The theme string is spliced into the resource names, so "lilac" looks up
        // mgs_dlg_lilac_bg, mgs_dlg_lilac_btns and mgs_dlg_lilac_btnp.
        ll.setBackgroundResource(PellevelTools.getDrawable("mgs_dlg_"+theme+"_bg"));

        Drawable defDrawable = base.getResources().getDrawable(
                PellevelTools.getDrawable("mgs_dlg_"+theme+"_btns"));
        Drawable pressDrawable = base.getResources().getDrawable(
                PellevelTools.getDrawable("mgs_dlg_"+theme+"_btnp"));
        View okbutton = dialog.findViewById(PellevelTools.getId("mgs_dlg_ok_btn"));
        // Both buttons get a state drawable built from the same default and pressed drawables, so
        // they look alike.
        okbutton.setBackgroundDrawable(PellevelTools.getStateDrawable(defDrawable, pressDrawable));
        okbutton.setTag(dialog);
        okbutton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the callback runs, so the activity sees it
                // already closed. A code of -1 means no callback at all, and this also holds for a
                // caller that passes -1 itself.
                dialog.dismiss();
                if (dialogCode != -1) {
                    base.OnDialog_ok(dialogCode);
                }
            }
        });

        View cancelbutton = dialog.findViewById(PellevelTools.getId("mgs_dlg_cancel_btn"));
        cancelbutton.setBackgroundDrawable(
                PellevelTools.getStateDrawable(defDrawable, pressDrawable));
        cancelbutton.setTag(dialog);
        cancelbutton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (dialogCode != -1) {
                    base.OnDialog_cancel(dialogCode);
                }
            }
        });
        TextView tv = (TextView) dialog.findViewById(PellevelTools.getId("mgs_dlg_content"));
        tv.setText(contentText);
        dialog.show();
        return dialog;
    }

    /**
     * Overloads without a code pass -1, so pressing either button only closes the dialog.
     */
    public static Dialog show(final BaseActivity base, String contentText) {

        return show(base, contentText, -1, "def");

    }


    public static Dialog showDarkBlue(final BaseActivity base, String contentText) {

        return show(base, contentText, -1, "darkblue");

    }

    public static Dialog showLilac(final BaseActivity base, String contentText) {

        return show(base, contentText, -1, "lilac");

    }

    public static Dialog showLightGreen(final BaseActivity base, String contentText) {

        return show(base, contentText, -1, "lightgreen");

    }

    /**
     * With a code, OK calls base.OnDialog_ok(code) and cancel calls base.OnDialog_cancel(code),
     * which lets one activity tell several dialogs apart.
     */
    public static Dialog show(final BaseActivity base, String contentText, final int dialogCode) {

        return show(base, contentText, dialogCode, "def");


    }


    public static Dialog showDarkBlue(final BaseActivity base, String contentText, final int dialogCode) {

        return show(base, contentText, dialogCode, "darkblue");


    }

    public static Dialog showLilac(final BaseActivity base, String contentText, final int dialogCode) {

        return show(base, contentText, dialogCode, "lilac");


    }

    public static Dialog showLightGreen(final BaseActivity base, String contentText, final int dialogCode) {

        return show(base, contentText, dialogCode, "lightgreen");


    }
}
