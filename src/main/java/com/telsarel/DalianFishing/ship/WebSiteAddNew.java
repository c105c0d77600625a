/*
 * Collects a site name and address, checks that neither is empty, and then submits both on a
 * background thread as a query string, together with the current user's id and a timestamp. A
 * progress dialog is shown while the request runs. The worker always posts message 0 from its
 * finally block. The handler then runs on the main thread, dismisses the dialog and closes the
 * screen, whatever PostUrlData returned. onDestroy dismisses any dialog that is still showing.
 */
package com.telsarel.DalianFishing.ship;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.telsarel.DalianFishing.Declare;
import com.telsarel.DalianFishing.R;
import com.telsarel.DalianFishing.util.Common;
import com.telsarel.DalianFishing.util.HttpUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

public class WebSiteAddNew extends Activity {
    /**
     * PostSave sets this. The handler and onDestroy dismiss it, so it stays null until a valid
     * save has started.
     */
    private ProgressDialog pd;
    EditText et_website;
    EditText et_url;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.ship_website_addnew);

        TextView title = (TextView) this.findViewById(R.id.head_title);
        title.setText("钓鱼网站");

        et_website = (EditText) this.findViewById(R.id.et_website);
        et_url = (EditText) this.findViewById(R.id.et_url);

        // 结束当前Activity函数调用
        Button btn_back = (Button) this.findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                WebSiteAddNew.this.finish();
            }
        });
        Button btn_cancel = (Button) this.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                WebSiteAddNew.this.finish();
            }
        });
        Button btn_save = (Button) this.findViewById(R.id.btn_save);
        btn_save.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // PostSave runs only when both fields are non-empty; otherwise CheckValue has
                // already shown an alert.
                if (CheckValue()) {
                    PostSave();
                }
            }
        });
    }

    /**
     * The site name is checked before the address, so at most one alert appears and focus moves to
     * the first empty field. The comparison uses the untrimmed text.
     */
    private boolean CheckValue() {
        boolean checked = false;
        if (et_website.getText().toString().equals("")) {
            Common.AlertDialogShow(WebSiteAddNew.this, "提示", "请输入网站名称");
            et_website.requestFocus();
        }
        else if (et_url.getText().toString().equals("")) {
            Common.AlertDialogShow(WebSiteAddNew.this, "提示", "请输入网址");
            et_url.requestFocus();
        }
        else {
            checked = true;
        }
        return checked;
    }

    private void PostSave() {
        // The dialog is shown on the UI thread before the worker starts, because only the handler
        // dismisses it once the worker is done.
        this.pd = ProgressDialog.show(WebSiteAddNew.this, null, "正在提交网站...");
        new Thread() {
            public void run() {
                // The application object is cast to Declare so its stored user id can be sent as
                // the crby parameter.
                Declare user = (Declare) getApplicationContext();
                Date now = new Date();
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                // The pattern gives a 19-character stamp. After encoding, the space becomes "+"
                // and each colon becomes "%3A", so "12:30:05" is sent as "12%3A30%3A05".
                String cr_date = df.format(now);
                String api = "http://fishing-api.example/dalianfishing/post_mob_website_addnew.php";
                try {
                    // Each value is trimmed and UTF-8 URL-encoded so that spaces, "&" or "=" in
                    // the input cannot break the query. For example, "a b&c" becomes "a+b%26c".
                    String website = URLEncoder.encode(et_website.getText().toString().trim(), "utf-8");
                    String url = URLEncoder.encode(et_url
                            .getText().toString().trim(), "utf-8");
                    String crby = URLEncoder.encode(user.getUID(), "utf-8");
                    cr_date = URLEncoder.encode(cr_date, "utf-8");
                    // All the data travels as query parameters on the address given to
                    // PostUrlData. Its return value is not checked.
                    String post_data = api + "?website=" + website + "&url=" + url
                            + "&crby=" + crby + "&crdt=" + cr_date;
                    HttpUtil.PostUrlData(post_data);
                } catch (UnsupportedEncodingException e) {
                }
                finally {
                    // Sending from finally means the dialog is dismissed and the screen closed
                    // even if encoding throws.
                    handler.sendEmptyMessage(0);
                }
            }
        }.start();
    }

    /**
     * Built when the activity is constructed, so handleMessage runs on the main thread. It ignores
     * msg.what.
     */
    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            pd.dismiss();
            WebSiteAddNew.this.finish();
        }
    };

    // 关闭提交对话框，它不能比界面存活更久
    @Override
    protected void onDestroy() {
        // pd is null if Save never passed validation.
        if (pd != null) {
            pd.dismiss();
        }
        super.onDestroy();
    }
}
