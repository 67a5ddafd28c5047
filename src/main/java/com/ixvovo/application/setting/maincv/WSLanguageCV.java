/*
 * Shows a language picker. It builds nine WSChooseBean rows, each with a display title and a code,
 * marks the row whose code equals the current language, and binds the rows to the inherited list
 * view through WSChooseAdapter. A row click clears every mark, marks the clicked bean and stores
 * its code. It then applies the code through Strings and LanguageInfo, rebuilds the rows and
 * broadcasts a change notice. mSelectLanduageCode is the shared state: initData and onItemClick
 * write it, and getLanguageBeans reads it to decide which row is selected.
 */
package com.ixvovo.application.setting.maincv;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import com.icartool.otgcamera.R;
import com.ixvovo.application.Language.LanguageInfo;
import com.ixvovo.application.Language.Strings;
import com.ixvovo.application.bean.WSChooseBean;
import com.ixvovo.application.setting.adapter.WSChooseAdapter;
import com.ixvovo.application.setting.view.WsCenterView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class WSLanguageCV extends WsCenterView implements AdapterView.OnItemClickListener{
	private final String language_english = "English";
	private final String language_schinese = "简体中文";
	private final String language_tchinese = "繁体中文";
	private final String language_french = "Français";
	private final String language_russian = "Pусский";
	private final String language_german = "Deutsch";
	private final String language_japanese = "日本語";
	private final String language_korean = "한국어";
	private final String language_portuguese = "Português";
	private final String language_spanish = "Español";
	private final String language_italian = "Italiano";
	private final String language_dutch = "Nederlands";
	private final String language_Polish = "Polski";

	private WSChooseAdapter wsChooseAdapter;
	/**
	 * Code of the selected language, compared with each bean's info string. It is public, so
	 * outside code can overwrite it, but the rows only re-mark when getLanguageBeans runs again.
	 */
	public String mSelectLanduageCode = "";
	
	private Context mContext;
	/**
	 * Backing list handed to the adapter; getLanguageBeans clears and refills this same object
	 * instead of replacing it.
	 */
	private List<WSChooseBean> mWsChooseBeans = new ArrayList<WSChooseBean>();

	public WSLanguageCV(Context context,AttributeSet attrs) {
		super(context,attrs);
		getInflater().inflate(R.layout.ws_main_info, this);
		mContext = context;
		// initData runs before initView so the adapter is built over a filled list, and
		// initListener runs last, once the adapter is set.
		initData();
		initView();
		initListener();
	}

	public WSLanguageCV(Context context) {
		this(context,null);
	}
	private void initData(){
		// The stored setting may be "auto"; then the language Strings currently reports is used
		// instead, so a row can still be marked. Example: stored "auto" and Strings reports
		// "french" gives a marked French row.
		mSelectLanduageCode = LanguageInfo.getInstance().getSetLanguage(mContext);
		if(mSelectLanduageCode.equals("auto")){
			mSelectLanduageCode = Strings.getLanguage();
		}
		getLanguageBeans();
	}

	private void initView(){
		wsChooseAdapter = new WSChooseAdapter(mContext,mWsChooseBeans,null);
		mSettingListview.setAdapter(wsChooseAdapter);
	}
	
	private void initListener() {
		mSettingListview.setOnItemClickListener(this);
	}
	
	/**
	 * Rebuilds the rows in fixed order (english, tchinese, schinese, german, french, japanese,
	 * korean, spanish, italian) and marks the one whose code equals mSelectLanduageCode; a code
	 * outside these nine leaves no row marked.
	 */
	public void getLanguageBeans(){
		mWsChooseBeans.clear();
		WSChooseBean wsChooseBean = new WSChooseBean();
        wsChooseBean.setWSChTitle(language_english);
        wsChooseBean.setWSChInfo("english");
        if(mSelectLanduageCode.equals(wsChooseBean.getWSChInfo()))
        	wsChooseBean.setChSelect(true);
        mWsChooseBeans.add(wsChooseBean);

        wsChooseBean = new WSChooseBean();
        wsChooseBean.setWSChTitle(language_tchinese);
        wsChooseBean.setWSChInfo("tchinese");
        if(mSelectLanduageCode.equals(wsChooseBean.getWSChInfo()))
        	wsChooseBean.setChSelect(true);
        mWsChooseBeans.add(wsChooseBean);

        wsChooseBean = new WSChooseBean();
        wsChooseBean.setWSChTitle(language_schinese);
        wsChooseBean.setWSChInfo("schinese");
        if(mSelectLanduageCode.equals(wsChooseBean.getWSChInfo()))
        	wsChooseBean.setChSelect(true);
        mWsChooseBeans.add(wsChooseBean);

        wsChooseBean = new WSChooseBean();
        wsChooseBean.setWSChTitle(language_german);
        wsChooseBean.setWSChInfo("german");
        if(mSelectLanduageCode.equals(wsChooseBean.getWSChInfo()))
        	wsChooseBean.setChSelect(true);
        mWsChooseBeans.add(wsChooseBean);

        wsChooseBean = new WSChooseBean();
        wsChooseBean.setWSChTitle(language_french);
        wsChooseBean.setWSChInfo("french");
        if(mSelectLanduageCode.equals(wsChooseBean.getWSChInfo()))
        	wsChooseBean.setChSelect(true);
        mWsChooseBeans.add(wsChooseBean);

        wsChooseBean = new WSChooseBean();
        wsChooseBean.setWSChTitle(language_japanese);
        wsChooseBean.setWSChInfo("japanese");
        if(mSelectLanduageCode.equals(wsChooseBean.getWSChInfo()))
        	wsChooseBean.setChSelect(true);
        mWsChooseBeans.add(wsChooseBean);

        wsChooseBean = new WSChooseBean();
        wsChooseBean.setWSChTitle(language_korean);
        wsChooseBean.setWSChInfo("korean");
        if(mSelectLanduageCode.equals(wsChooseBean.getWSChInfo()))
        	wsChooseBean.setChSelect(true);
        mWsChooseBeans.add(wsChooseBean);

        wsChooseBean = new WSChooseBean();
        wsChooseBean.setWSChTitle(language_spanish);
        wsChooseBean.setWSChInfo("spanish");
        if(mSelectLanduageCode.equals(wsChooseBean.getWSChInfo()))
        	wsChooseBean.setChSelect(true);
        mWsChooseBeans.add(wsChooseBean);

        wsChooseBean = new WSChooseBean();
        wsChooseBean.setWSChTitle(language_italian);
        wsChooseBean.setWSChInfo("italian");
        if(mSelectLanduageCode.equals(wsChooseBean.getWSChInfo()))
        	wsChooseBean.setChSelect(true);
        mWsChooseBeans.add(wsChooseBean);
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// Beans keep their flag between clicks, so clearing all of them first keeps at most one
		// row marked.
		allnotSelect();
		WSChooseBean objBean = (WSChooseBean) parent.getItemAtPosition(position);
		objBean.setChSelect(true);
		mSelectLanduageCode = objBean.getWSChInfo();
		// Redraws with the new mark before saving; saveChooseLanguage then rebuilds the beans from
		// the same new code, so the single mark stays.
		wsChooseAdapter.notifyDataSetChanged();
		saveChooseLanguage();
	}
	
	private void allnotSelect(){
		for (Iterator iterator = mWsChooseBeans.iterator(); iterator.hasNext();) {
			WSChooseBean bean = (WSChooseBean) iterator.next();
			bean.setChSelect(false);
		}
	}
	
	private void saveChooseLanguage(){
		// The language is applied and the rows rebuilt, then the choice is stored in LanguageInfo,
		// and only after that does the broadcast go out.
		updateLanguage(mSelectLanduageCode);
		LanguageInfo.getInstance().setLanguage(mSelectLanduageCode);
		sendDeviceStatusChangeBoradcastNotify();
	}
	
	private void updateLanguage(String language) {
		Strings.setLanguage(mContext, language);
		// isAUTO records whether the applied code is the literal "auto"; none of the nine codes
		// made by getLanguageBeans is, so picking one of those rows clears it.
		LanguageInfo.isAUTO = (language.equals("auto"))?true:false;
		getLanguageBeans();
	}
	
	/**
	 * Sends an implicit broadcast with action "languageChangeNotify" and no extras; a receiver
	 * must register for that exact action string.
	 */
	public void sendDeviceStatusChangeBoradcastNotify(){
		Intent deviceStatusIntent = new Intent();
		deviceStatusIntent.setAction("languageChangeNotify");
	    mContext.sendBroadcast(deviceStatusIntent);
	}
}
