package com.sellelix.interfaces;

/**
 * Callbacks for a warning dialog's buttons; each receives the dialog's id.
 */
public interface DialogListener {
	/**
	 * 确定
	 * @param id
	 */
	void onWarningDialogOK(int id);
	
	/**
	 * 取消
	 * @param id
	 */
	void onWarningDialogCancel(int id);
	
	void onWarningDialogMiddle(int id);
}
