/*
 * Custom title bar that inflates a layout holding a back button and a title text view into itself.
 * It looks both views up by id and lets callers replace the title text.
 */
package com.telsarel.DalianFishing.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telsarel.DalianFishing.R;

/**
 * 自定义标题view
 */
public class TitleBar extends RelativeLayout {

	Button btn;
	TextView tv;

	public TitleBar(Context context) {
		super(context);
	}

	public TitleBar(Context context, AttributeSet attrs) { // 通过xml布局创建时调用
		super(context, attrs);

		// Passing true attaches the inflated children directly under this RelativeLayout, which is
		// what lets init() find btn_back and head_title by id.
		LayoutInflater.from(context).inflate(R.drawable.head_bar, this, true);
		init();
	}

	private void init() {
		btn = (Button) findViewById(R.id.btn_back);
		tv = (TextView) findViewById(R.id.head_title);
		// 返回事件，按需要自己添加
		btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
	}

	// 设置标题文字
	public void setTitleText(String title){
		// tv is assigned only in init(), and init() runs only from the two-argument (XML)
		// constructor.
		tv.setText(title);
	}
}
