package com.game.sns.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * 添加图片对话框: 0 拍照, 1 从相册选择 (ChatActivity)
 */
public class AddPictureDialogFragment extends DialogFragment {

	private DialogInterface.OnClickListener mOnClickListener;

	public void setOnClickListener(DialogInterface.OnClickListener listener) {
		mOnClickListener = listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The item index is passed to the listener as "which", so the order matches ChatActivity's switch.
		return new AlertDialog.Builder(getActivity())
				.setTitle("添加图片")
				.setItems(new String[] { "拍照", "从相册选择" }, mOnClickListener)
				.create();
	}
}
