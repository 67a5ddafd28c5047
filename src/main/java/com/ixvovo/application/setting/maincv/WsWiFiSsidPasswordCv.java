/*
 * Edits one Wi-Fi field in a single text box, either the SSID or the password depending on the
 * type passed in. The text passed as hint is also the starting value, so reading the field back
 * without typing returns the value it was opened with. Each keystroke is checked in onTextChanged.
 * Valid input replaces the stored value, while invalid input shows a toast and keeps the last
 * valid value for the owning screen to read through the getters.
 */
package com.ixvovo.application.setting.maincv;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import com.icartool.otgcamera.R;
import com.ixvovo.application.Language.Strings;
import com.ixvovo.application.i4seasonUtil.UtilTools;
import com.ixvovo.application.setting.view.CenterView;

import java.util.regex.Pattern;

public class WsWiFiSsidPasswordCv extends CenterView implements TextWatcher{

    /**
     * Any type other than TYPE_SSID is treated as a password in onTextChanged.
     */
    public static final int TYPE_SSID = 0;
    public static final int TYPE_PASSWORD = 1;
    private EditText mEditText;
    private String mSsid = "";
    private String mPassword = "";
    private int mType ;
    private Context mContext ;

    public WsWiFiSsidPasswordCv(Context context, AttributeSet attrs,String hint,int type) {
        super(context, attrs);
        getInflater().inflate(R.layout.ws_wifi_ssid_password, this);
        mContext = context;
        initView();
        initData(hint,type);
        initListener();
    }

    public WsWiFiSsidPasswordCv(Context context,String hint,int type) {
        this(context, null,hint,type);
    }

    private void initView(){
        mEditText = (EditText) findViewById(R.id.setting_wifi_et);
    }

    private void initData(String hint,int type){
        mType = type;
        if(type == TYPE_SSID){
            mSsid = hint;
        }else if(type == TYPE_PASSWORD){
            mPassword = hint;
        }
        mEditText.setHint(hint);
    }

    private void initListener(){
        mEditText.addTextChangedListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Surrounding spaces are trimmed before checking, so " abc " is stored as "abc".
        String input = s.toString().trim();
        if(mType == TYPE_SSID){
            // The SSID must be non-empty and free of '&' and emoji; typing "ab&" shows the tip and
            // leaves the previous SSID in place.
            if (TextUtils.isEmpty(input) || input.contains("&") || containsEmoji(input)){
                UtilTools.showToast(mContext, Strings.getString(R.string.Settings_Label_DeviceSetting_SSID_ErrorTip,mContext));
            }else{
                mSsid = input;
            }
        }else{

            if(!TextUtils.isEmpty(input)){
                // Only 8 to 32 ASCII letters and digits pass. Because this runs on every
                // keystroke, typing "abc" shows a toast and keeps the last accepted password until
                // eight valid characters are in the box.
                String regex = "^[a-zA-Z0-9]{8,32}$";//(8-32) 位密码
                boolean matches = Pattern.matches(regex, input);
                if(matches){
                    mPassword = input;
                }else{
                    UtilTools.showToast(mContext,Strings.getString(R.string.Settings_Label_DeviceSetting_SSIDPWD_ErrorTip,mContext));
                }
            }else{
                // Clearing the field stores an empty password without a warning.
                mPassword = input;
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        
    }

    /**
     * 检测是否有emoji字符
     *
     * @param source
     * @return 含有时返回true
     */
    private boolean containsEmoji(String source) {
        int len = source.length();
        for (int i = 0; i < len; i++) {
            // Checks single UTF-16 units, so an emoji outside the basic plane is caught through
            // its surrogate halves.
            char codePoint = source.charAt(i);
            if (isEmojiCharacter(codePoint)) {
                // 判断到了这里表明，确认有表情字符
                return true;
            }
        }
        return false;
    }

    private boolean isEmojiCharacter(char codePoint) {
        // A char counts as emoji when it is none of NUL, tab, newline or carriage return and lies
        // outside 0x20–0xD7FF and 0xE000–0xFFFD. A surrogate such as 0xD83D falls in the gap and
        // returns true, as do control characters like 0x1B.
        return !((codePoint == 0x0) || (codePoint == 0x9) || (codePoint == 0xA) ||
                (codePoint == 0xD) || ((codePoint >= 0x20) && (codePoint <= 0xD7FF)) ||
                ((codePoint >= 0xE000) && (codePoint <= 0xFFFD)) || ((codePoint >= 0x10000)
                && (codePoint <= 0x10FFFF)));
    }

    public String getmSsid() {
        return mSsid;
    }

    public void setmSsid(String mSsid) {
        this.mSsid = mSsid;
    }

    public String getmPassword() {
        return mPassword;
    }

    public void setmPassword(String mPassword) {
        this.mPassword = mPassword;
    }


}
