/*
 * Shows current conditions, a four-day forecast and a warning text for Dalian, scraped from web
 * pages with jsoup. onCreate sets the layout and calls UpdateData. UpdateData shows a progress
 * dialog and starts a background thread that downloads and parses the pages into this activity's
 * string fields. Whether parsing finishes or throws, the thread then posts an empty message to the
 * handler, which dismisses the dialog and calls updateUI on the UI thread. updateUI copies the
 * fields into the layout's views, passing most of them through getValue so that null becomes empty
 * text, and labels the next three days by weekday through GetWeek.
 */
package com.telsarel.DalianFishing.weather;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.telsarel.DalianFishing.R;

import java.util.Calendar;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class WeatherActivity extends Activity {
	// 当前天气信息
	private String str_now;
	// 预警信息
	private String str_alert;
	// 临时变量，存储当前天气实况
	private String[] strFirst = new String[6];
	// 趋势天气图
	private String[] img = new String[4];
	// 趋势天气信息
	private String[] str_wt = new String[4];
	// 趋势天气低温
	private String[] str_lc = new String[4];
	// 趋势天气高温
	private String[] str_hc = new String[4];
	// 趋势天气风向
	private String[] str_wd = new String[4];
	// 趋势天气风力
	private String[] str_wl = new String[4];
	// 加载对话框
	private ProgressDialog pd;

	/**
	 * The handler is built with the no-argument constructor while the activity is being
	 * constructed, so it is bound to the UI thread's looper and handleMessage runs there even
	 * though the worker thread sends the message. The message's what value is ignored.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 关闭加载对话框
			pd.dismiss();
			// 触发UI改变事件
			updateUI();
		}
	};

	// 程序启动初始化事件
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weather_main);
		// 设置背景透明度
		TableLayout myTable = (TableLayout) findViewById(R.id.myTable);
		// Alpha runs from 0 to 255, so 70 leaves the table background about 27% opaque.
		myTable.getBackground().setAlpha(70);
		UpdateData();// 启动更新数据事件
	}

	@Override
	protected void onDestroy() {
		// 关闭加载对话框，它不能比界面存活更久
		pd.dismiss();
		super.onDestroy();
	}

	// 更新数据事件
	protected void UpdateData() {
		// pd must be assigned before the thread starts, because both the handler and onDestroy
		// call pd.dismiss().
		pd = ProgressDialog.show(this, "提示", "正在装载数据...");
		// 新开一个线程获取数据，完成后，发送UI更新消息
		new Thread() {
			@Override
			public void run() {
				try {
					String url = "http://weather.gov.cn/publish/forecast/ALN/dalian_iframe.html";
					// A 30000 ms timeout or any network error throws into the catch below, and the
					// finally block still posts the message.
					Document doc = Jsoup.connect(url).timeout(30000).get();

					// 天气提交发布时间
					str_now = doc.toString();
					// The first "setRealWeatherDate('" and the first "');" in the whole page bound
					// the date. For example "setRealWeatherDate('X');" becomes "X 发布". If another
					// "');" comes earlier in the page, end precedes start and substring throws.
					int start = str_now.indexOf("setRealWeatherDate('");
					int end = str_now.indexOf("');");
					str_now = str_now.substring(start, end);
					str_now = str_now.replace("setRealWeatherDate('", "");
					str_now = str_now + " 发布";

					// 当前天气实况
					String strTemp = doc.select("div[class=city_wind]").first()
							.text();

					// 获取实时温度
					start = strTemp.indexOf("气温：");
					end = strTemp.indexOf("体感温度：");
					// Each snippet runs from its own label up to the next label and keeps the
					// label. For example "气温：5℃ 体感温度：..." gives "气温：5℃". A missing label makes
					// indexOf return -1, and substring throws.
					strFirst[0] = strTemp.substring(start, end).trim();

					// 获取实时气压
					start = strTemp.indexOf("气压：");
					end = strTemp.indexOf("降水：");
					strFirst[1] = strTemp.substring(start, end).trim();

					// 获取实时风向
					start = strTemp.indexOf("风向风速：");
					end = strTemp.indexOf("舒适度：");
					strFirst[2] = strTemp.substring(start, end).trim();
					// The wind label is replaced with "风力：" for display.
					strFirst[2] = strFirst[2].replace("风向风速：", "风力：");

					// 获取实时湿度
					start = strTemp.indexOf("湿度：");
					// indexOf("湿度：") also matches inside "相对湿度：", so the humidity snippet starts
					// at whichever occurrence comes first.
					end = strTemp.indexOf("风向风速：");
					strFirst[3] = strTemp.substring(start, end).trim();

					// 获取实时降水量
					start = strTemp.indexOf("降水：");
					end = strTemp.indexOf("相对湿度：");
					strFirst[4] = strTemp.substring(start, end).trim();

					// 趋势天气实况
					Document doc_ext = Jsoup
							.connect(
									"http://weather.gov.cn/publish/forecast/ALN/dalian.html")
							.timeout(30000).get();

					// 取夜晚和今天天气
					Element div = doc_ext.select("div[class=weather]").first();
					// A first list item of "夜晚" marks the night layout, which uses tb-prefixed
					// classes and has no high temperature, so str_hc[0] is not assigned in this
					// branch.
					if (div.select("li").first().text().equals("夜晚")) {// 判断现在时间，晚上与白天列表格式不同
						// 风向风力
						String[] str_wind0 = div.select("li[class=tbwind]")
								.first().text().split("风");
						// Splitting on "风" separates direction from force. For example "北风3级"
						// gives "北风" and "3级". "北风" alone yields a single element, so index 1
						// throws and force becomes "".
						str_wd[0] = new StringBuilder(str_wind0[0])
								.append("风").toString();
						try {
							str_wl[0] = str_wind0[1];
						} catch (Exception e) {
							str_wl[0] = "";
						}

						// 低温
						str_lc[0] = div
								.select("li[class=tbtemp low_temp]").first()
								.text();

						// 天气
						str_wt[0] = div.select("li[class=tbweather_desc]")
								.first().text();

					} else {
						// 风向风力
						String[] str_wind0 = div.select("li[class=wind]")
								.first().text().split("风");
						str_wd[0] = new StringBuilder(str_wind0[0])
								.append("风").toString();
						try {
							str_wl[0] = str_wind0[1];
						} catch (Exception e) {
							str_wl[0] = "";
						}

						// 低温
						str_lc[0] = div
								.select("li[class=temp low_temp]").first()
								.text();

						// 高温
						str_hc[0] = div
								.select("li[class=temp font_high]").first()
								.text();

						// 天气
						str_wt[0] = div.select("li[class=weather_desc]")
								.first().text();
					}

					// The image name is "c" plus characters 1 and 2 of the sprite div's id. For
					// example id "d07" gives "c07", which updateUI looks up as a drawable name. An
					// id shorter than three characters throws.
					img[0] = "c"
							+ div
									.select(
											"div[class=spritesweather]")
									.first().id().substring(1, 3);

					// 取明天天气
					div = doc_ext.select("div[class=weather]").get(1);

					// 风向风力
					String[] str_wind1 = div.select("li[class=wind]").first()
							.text().split("风");
					str_wd[1] = new StringBuilder(str_wind1[0])
							.append("风").toString();
					try {
						str_wl[1] = str_wind1[1];
					} catch (Exception e) {
						str_wl[1] = "";
					}

					// 低温
					str_lc[1] = div.select("li[class=temp low_temp]").first()
							.text();

					// 高温
					str_hc[1] = div.select("li[class=temp font_high]").first()
							.text();

					// 天气
					str_wt[1] = div.select("li[class=weather_desc]").first()
							.text();

					img[1] = "c"
							+ div
									.select(
											"div[class=spritesweather]")
									.first().id().substring(1, 3);

					// 取后天天气
					div = doc_ext.select("div[class=weather]").get(2);
					// 风向风力
					String[] str_wind2 = div.select("li[class=wind]").first()
							.text().split("风");
					str_wd[2] = new StringBuilder(str_wind2[0])
							.append("风").toString();
					try {
						str_wl[2] = str_wind2[1];
					} catch (Exception e) {
						str_wl[2] = "";
					}

					// 低温
					str_lc[2] = div.select("li[class=temp low_temp]").first()
							.text();

					// 高温
					str_hc[2] = div.select("li[class=temp font_high]").first()
							.text();

					// 天气
					str_wt[2] = div.select("li[class=weather_desc]").first()
							.text();

					img[2] = "c"
							+ div
									.select(
											"div[class=spritesweather]")
									.first().id().substring(1, 3);

					// 取大后天天气
					div = doc_ext.select("div[class=weather]").get(3);
					// 风向风力
					String[] str_wind3 = div.select("li[class=wind]").first()
							.text().split("风");
					str_wd[3] = new StringBuilder(str_wind3[0])
							.append("风").toString();
					try {
						str_wl[3] = str_wind3[1];
					} catch (Exception e) {
						str_wl[3] = "";
					}

					// 低温
					str_lc[3] = div.select("li[class=temp low_temp]").first()
							.text();

					// 高温
					str_hc[3] = div.select("li[class=temp font_high]").first()
							.text();

					// 天气
					str_wt[3] = div.select("li[class=weather_desc]").first()
							.text();

					img[3] = "c"
							+ div
									.select(
											"div[class=spritesweather]")
									.first().id().substring(1, 3);

					// 天气预警
					// 取预警网址链接
					String link_url = doc.select("a").first().attr("href");

					Document doc_alert = Jsoup.connect(link_url)
							.timeout(30000).get();

					// 名称
					String alert_title = doc_alert.select("div[id=title]")
							.first().text();
					// 内容
					String alert_text = doc_alert
							.select("div[id=alarmtext]").first().text();

					// str_alert starts with four spaces, and updateUI prepends four more.
					str_alert = "    " + alert_title + "。" + alert_text;

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Posting in finally means the dialog is dismissed and the UI refreshed on
					// every outcome, including failure.
					handler.sendEmptyMessage(0);
				}
			}
		}.start();

	}

	// 更新数据显示
	private void updateUI() {
		// 显示当前实况
		TextView tv_now = (TextView) findViewById(R.id.tv_now);
		// 当前气温
		TextView tv_1 = (TextView) findViewById(R.id.tv_1);
		// 当前气压
		TextView tv_2 = (TextView) findViewById(R.id.tv_2);
		// 当前风向
		TextView tv_3 = (TextView) findViewById(R.id.tv_3);
		// 当前湿度
		TextView tv_4 = (TextView) findViewById(R.id.tv_4);
		// 当前降水量
		TextView tv_5 = (TextView) findViewById(R.id.tv_5);
		// 天气描述
		TextView tv_6 = (TextView) findViewById(R.id.tv_6);
		// 赋值
		tv_now.setText(str_now);
		// getValue turns fields that were never filled into empty text instead of null.
		tv_1.setText(getValue(strFirst[0]));
		tv_2.setText(getValue(strFirst[1]));
		tv_3.setText(getValue(strFirst[2]));
		tv_4.setText(getValue(strFirst[3]));
		tv_5.setText(getValue(strFirst[4]));
		tv_6.setText(str_wt[0]);

		// 加载图片
		ImageView iv_now = (ImageView) findViewById(R.id.iv_weather);
		// 根据JAVA字符串加载资源文件图片
		int i = getResources().getIdentifier(
				getPackageName() + ":drawable/" + img[0], null, null);
		iv_now.setImageResource(i);

		// 日期计算，依次求出之后三天的日期
		Calendar cal = Calendar.getInstance();
		// 加上一天
		cal.add(Calendar.DAY_OF_MONTH, 1);

		// 设置星期标签
		TextView tv_day2 = (TextView) findViewById(R.id.tv_day2);
		tv_day2.setText(GetWeek(cal));

		cal.add(Calendar.DAY_OF_MONTH, 1);
		TextView tv_day3 = (TextView) findViewById(R.id.tv_day3);
		tv_day3.setText(GetWeek(cal));

		cal.add(Calendar.DAY_OF_MONTH, 1);
		TextView tv_day4 = (TextView) findViewById(R.id.tv_day4);
		tv_day4.setText(GetWeek(cal));

		ImageView iv_1 = (ImageView) findViewById(R.id.iv_1);
		// The first forecast column reuses img[0], the same picture shown for the current
		// conditions.
		int idx1 = getResources().getIdentifier(
				getPackageName() + ":drawable/" + img[0], null, null);
		iv_1.setImageResource(idx1);

		ImageView iv_2 = (ImageView) findViewById(R.id.iv_2);
		int idx2 = getResources().getIdentifier(
				getPackageName() + ":drawable/" + img[1], null, null);
		iv_2.setImageResource(idx2);

		ImageView iv_3 = (ImageView) findViewById(R.id.iv_3);
		int idx3 = getResources().getIdentifier(
				getPackageName() + ":drawable/" + img[2], null, null);
		iv_3.setImageResource(idx3);

		ImageView iv_4 = (ImageView) findViewById(R.id.iv_4);
		int idx4 = getResources().getIdentifier(
				getPackageName() + ":drawable/" + img[3], null, null);
		iv_4.setImageResource(idx4);

		TextView tv_wt1 = (TextView) findViewById(R.id.tv_wt1);
		tv_wt1.setText(getValue(str_wt[0]));
		TextView tv_wt2 = (TextView) findViewById(R.id.tv_wt2);
		tv_wt2.setText(getValue(str_wt[1]));
		TextView tv_wt3 = (TextView) findViewById(R.id.tv_wt3);
		tv_wt3.setText(getValue(str_wt[2]));
		TextView tv_wt4 = (TextView) findViewById(R.id.tv_wt4);
		tv_wt4.setText(getValue(str_wt[3]));

		TextView tv_lc1 = (TextView) findViewById(R.id.tv_lc1);
		tv_lc1.setText(getValue(str_lc[0]));
		TextView tv_lc2 = (TextView) findViewById(R.id.tv_lc2);
		tv_lc2.setText(getValue(str_lc[1]));
		TextView tv_lc3 = (TextView) findViewById(R.id.tv_lc3);
		tv_lc3.setText(getValue(str_lc[2]));
		TextView tv_lc4 = (TextView) findViewById(R.id.tv_lc4);
		tv_lc4.setText(getValue(str_lc[3]));

		TextView tv_hc1 = (TextView) findViewById(R.id.tv_hc1);
		tv_hc1.setText(getValue(str_hc[0]));
		TextView tv_hc2 = (TextView) findViewById(R.id.tv_hc2);
		tv_hc2.setText(getValue(str_hc[1]));
		TextView tv_hc3 = (TextView) findViewById(R.id.tv_hc3);
		tv_hc3.setText(getValue(str_hc[2]));
		TextView tv_hc4 = (TextView) findViewById(R.id.tv_hc4);
		tv_hc4.setText(getValue(str_hc[3]));

		TextView tv_wd1 = (TextView) findViewById(R.id.tv_wd1);
		tv_wd1.setText(getValue(str_wd[0]));
		TextView tv_wd2 = (TextView) findViewById(R.id.tv_wd2);
		tv_wd2.setText(getValue(str_wd[1]));
		TextView tv_wd3 = (TextView) findViewById(R.id.tv_wd3);
		tv_wd3.setText(getValue(str_wd[2]));
		TextView tv_wd4 = (TextView) findViewById(R.id.tv_wd4);
		tv_wd4.setText(getValue(str_wd[3]));

		TextView tv_wl1 = (TextView) findViewById(R.id.tv_wl1);
		tv_wl1.setText(getValue(str_wl[0]));
		TextView tv_wl2 = (TextView) findViewById(R.id.tv_wl2);
		tv_wl2.setText(getValue(str_wl[1]));
		TextView tv_wl3 = (TextView) findViewById(R.id.tv_wl3);
		tv_wl3.setText(getValue(str_wl[2]));
		TextView tv_wl4 = (TextView) findViewById(R.id.tv_wl4);
		tv_wl4.setText(getValue(str_wl[3]));

		// When there is no warning text, tv_alert keeps whatever text the layout gave it.
		if (str_alert != null) {// 如果有预警信息
			TextView tv_alert = (TextView) findViewById(R.id.tv_alert);
			tv_alert.setText("    " + str_alert);
		}

		// 设置可见
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		// The title and the first day label become visible only after a load attempt has finished.
		tv_title.setVisibility(View.VISIBLE);
		TextView tv_day1 = (TextView) findViewById(R.id.tv_day1);
		tv_day1.setVisibility(View.VISIBLE);

	}

	/**
	 * DAY_OF_WEEK is always one of the seven constants from SUNDAY (1) to SATURDAY (7), so each
	 * value gets a label.
	 */
	private String GetWeek(Calendar c) {
		String strWeek = null;
		int intWeek = c.get(Calendar.DAY_OF_WEEK);
		switch (intWeek) {
		case Calendar.SUNDAY:
			strWeek = "周日";
			break;
		case Calendar.MONDAY:
			strWeek = "周一";
			break;
		case Calendar.TUESDAY:
			strWeek = "周二";
			break;
		case Calendar.WEDNESDAY:
			strWeek = "周三";
			break;
		case Calendar.THURSDAY:
			strWeek = "周四";
			break;
		case Calendar.FRIDAY:
			strWeek = "周五";
			break;
		case Calendar.SATURDAY:
			strWeek = "周六";
			break;
		}
		return strWeek;
	}

	// 如果预取数据为null，返回空，否则取字符串
	private String getValue(String obj) {
		String result = "";
		if (obj == null) {
			result = "";
		} else {
			result = obj.trim();
		}
		return result;
	}

}
