/*
 * Shows a toast built from the first parameter. A String is shown as text, and anything else is
 * cast to Integer and shown as an id.
 */
package com.dangdang.original.reader.function.impl;

import com.dangdang.original.reader.DDReadApp;
import com.dangdang.zframework.utils.UiUtil;

public class ShowToastFunction extends BaseFucntion {

	public ShowToastFunction(DDReadApp app) {
		super(app);
	}

	@Override
	protected final void doExecute(Object... parameters) {
		if (parameters != null && parameters.length > 0) {
			if (parameters[0] instanceof String) {
				String message = (String) parameters[0];
				try {
					app.getContext();
					UiUtil.showToast(message);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// The cast runs outside the try block, so a parameter that is neither a String nor
				// an Integer throws out of execute.
				int id = (Integer) parameters[0];
				try {
					app.getContext();
					UiUtil.showToast(id);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
