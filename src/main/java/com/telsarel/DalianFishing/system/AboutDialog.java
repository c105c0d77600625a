/*
 * A dialog that shows the installed version name and has a close button. It inflates no layout
 * itself, so the content view set before show() must hold R.id.version and
 * R.id.dialog_button_close; onCreate looks both up without checking.
 */
package com.telsarel.DalianFishing.system;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telsarel.DalianFishing.R;

/**
 * 版权说明对话框
 */
public class AboutDialog extends Dialog {

	public AboutDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// onCreate runs on show(), after the caller's setContentView, so the views are there.

		// 显示版本号
		TextView tv_version = (TextView) findViewById(R.id.version);
		try {
			// Flags 0 asks for no extra package details, since only versionName is read. If the
			// lookup throws, the version text keeps what the layout gave it.
			PackageInfo info = getContext().getPackageManager().getPackageInfo(
					getContext().getPackageName(), 0);
			tv_version.setText("版本：" + info.versionName);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}

		// 关闭按钮
		Button btn_close = (Button) findViewById(R.id.dialog_button_close);
		btn_close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
