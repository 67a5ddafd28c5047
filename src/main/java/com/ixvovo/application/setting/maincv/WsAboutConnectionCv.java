/*
 * Contact page under settings: fills four label and value pairs from localized strings and
 * FunctionSwitch constants, then turns taps on their row layouts into outside intents. The first
 * row opens a group-join URI built from a key, the next two open chat URLs, and the last opens the
 * dialer. initView must find every view before initData and initListener use them. When no app can
 * take a chat intent, a localized toast is shown in place of an exception.
 */
package com.ixvovo.application.setting.maincv;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.icartool.otgcamera.R;
import com.ixvovo.application.Language.Strings;
import com.ixvovo.application.function.FunctionSwitch;
import com.ixvovo.application.i4seasonUtil.UtilTools;
import com.ixvovo.application.setting.view.CenterView;

public class WsAboutConnectionCv extends CenterView implements View.OnClickListener{
	private Context mContext;
	private TextView mConnectionQQs;
	private TextView mConnectionQQsNum;
	private TextView mConnectionQQ1;
	private TextView mConnectionQQ1Num;
	private TextView mConnectionQQ2;
	private TextView mConnectionQQ2Num;
	private TextView mConnectionTel;
	private TextView mConnectionTelNum;
	private RelativeLayout mConnectionQQsClick;
	private RelativeLayout mConnectionQQ1Click;
	private RelativeLayout mConnectionQQ2Click;
	private RelativeLayout mConnectionTelClick;
	
	public WsAboutConnectionCv(Context context) {
		this(context, null);
	}

	public WsAboutConnectionCv(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Inflate first, because the findViewById lookups in initView search this inflated layout.
		getInflater().inflate(R.layout.ws_connection_custom, this);
		mContext = context;
		initView();
		initData();
		initListener();
	}
	private void initView(){
		mConnectionQQs = (TextView) findViewById(R.id.app_about_connection_qqs);
		mConnectionQQsNum = (TextView) findViewById(R.id.app_about_connection_qqs_num);
		mConnectionQQ1 = (TextView) findViewById(R.id.app_about_connection_qq1);
		mConnectionQQ1Num = (TextView) findViewById(R.id.app_about_connection_qq1_num);
		mConnectionQQ2 = (TextView) findViewById(R.id.app_about_connection_qq2);
		mConnectionQQ2Num = (TextView) findViewById(R.id.app_about_connection_qq2_num);
		mConnectionTel = (TextView) findViewById(R.id.app_about_connection_tel);
		mConnectionTelNum = (TextView) findViewById(R.id.app_about_connection_tel_num);
		mConnectionQQsClick = (RelativeLayout) findViewById(R.id.app_about_connection_qqs_rl);
		mConnectionQQ1Click = (RelativeLayout) findViewById(R.id.app_about_connection_qq1_rl);
		mConnectionQQ2Click = (RelativeLayout) findViewById(R.id.app_about_connection_qq2_rl);
		mConnectionTelClick = (RelativeLayout) findViewById(R.id.app_about_connection_tel_rl);
	}
	private void initData(){
		mConnectionQQs.setText(Strings.getString(R.string.Settings_Label_About_QQ1,mContext));
		mConnectionQQsNum.setText(FunctionSwitch.phone_about_QQs);
		mConnectionQQ1.setText(Strings.getString(R.string.Settings_Label_About_QQ2,mContext));
		mConnectionQQ1Num.setText(FunctionSwitch.phone_about_QQ1);
		mConnectionQQ2.setText(Strings.getString(R.string.Settings_Label_About_QQ2,mContext));
		mConnectionQQ2Num.setText(FunctionSwitch.phone_about_QQ2);
		mConnectionTel.setText(Strings.getString(R.string.Settings_Label_About_Tel,mContext));
		mConnectionTelNum.setText(FunctionSwitch.phone_about_Tel);
	}
	private void initListener(){
		// Only the four RelativeLayout rows get this listener; the text views inside them are not
		// registered here.
		mConnectionQQsClick.setOnClickListener(this);
		mConnectionQQ1Click.setOnClickListener(this);
		mConnectionQQ2Click.setOnClickListener(this);
		mConnectionTelClick.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		// Dispatch is by row id; any other id falls to the empty default.
		switch (v.getId()) {
		case R.id.app_about_connection_qqs_rl:
			// The boolean result is dropped here; the failure path already shows its own toast.
			joinQQGroup(FunctionSwitch.phone_about_qqskey);
			break;
		case R.id.app_about_connection_qq1_rl:			
			openQQchat(FunctionSwitch.phone_about_qq1_url);
			break;
		case R.id.app_about_connection_qq2_rl:			
			openQQchat(FunctionSwitch.phone_about_qq2_url);
			break;
		case R.id.app_about_connection_tel_rl:			
			openTelCall();
			break;
		default:
			break;
		}	
		   }
	/****************
	* 发起添加群流程。
	* @param key 由官网生成的key
	* @return 返回true表示呼起手Q成功，返回false表示呼起失败
	******************/
	public boolean joinQQGroup(String key) {
	    Intent intent = new Intent();
	    // The key is appended as-is at the end of the URI string, with no encoding applied to it.
	    intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
	    try {
	        // startActivity throws when no installed app handles this URI, which lands in the
	        // catch below and returns false.
	        mContext.startActivity(intent);
	        return true;
	    } catch (Exception e) {
	        // 未安装手Q或安装的版本不支持
	    	String text = Strings.getString(R.string.Settings_Label_About_QQ_Fail, mContext);
	        UtilTools.showToast(mContext, text);
	        return false;
	    }
	}	
    /**
     * Handles failure the same way as joinQQGroup but returns nothing; url goes straight into an
     * ACTION_VIEW intent, and any exception from startActivity becomes a toast.
     */
    private void openQQchat(String url)
      {
            try
            {   
            	mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (Exception e) {
	            // 未安装手Q或安装的版本不支持
	        	String text = Strings.getString(R.string.Settings_Label_About_QQ_Fail, mContext);
	            UtilTools.showToast(mContext, text);
	        }
      }
    private void openTelCall(){
    	// Removes every en dash so the tel: URI carries only the remaining characters; for example
    	// "12–34" becomes "1234".
    	String number = FunctionSwitch.phone_about_Tel.replace("–", "");
        // ACTION_DIAL opens the dialer with the number filled in; it needs no call permission.
        Intent phoneIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
        mContext.startActivity(phoneIntent);
    }
}
