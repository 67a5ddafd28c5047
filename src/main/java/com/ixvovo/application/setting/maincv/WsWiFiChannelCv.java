/*
 * Lets the user pick a Wi-Fi channel from a list of twelve entries, 0 through 11, with the adapter
 * showing the current choice. A tap updates both the adapter and this view's own copy. The owning
 * screen reads the chosen value through getmCurrentChannel.
 */
package com.ixvovo.application.setting.maincv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.icartool.otgcamera.R;
import com.ixvovo.application.setting.adapter.WsChannelAdapter;
import com.ixvovo.application.setting.view.CenterView;

public class WsWiFiChannelCv extends CenterView implements AdapterView.OnItemClickListener  {
    private ListView mListView;
    /**
     * List positions map straight to channels, so tapping row 3 yields channel 3.
     */
    private int[] mChannelList = {0,1,2,3,4,5,6,7,8,9,10,11};
    private Context mContext;
    private WsChannelAdapter mWsChannelAdapter;
    private int mCurrentChannel;

    public WsWiFiChannelCv(Context context, AttributeSet attrs,int currentChannel) {
        super(context, attrs);
        getInflater().inflate(R.layout.ws_wifi_channel, this);
        mContext = context;
        mCurrentChannel = currentChannel;
        initView();
        initData();
        initListener();
    }

    public WsWiFiChannelCv(Context context, int currentChannel) {
        this(context, null, currentChannel);
    }

    private void initView(){
        mListView = (ListView) findViewById(R.id.setting_wifi_channel);
    }


    private void initData(){
        // The adapter receives the starting channel so the list opens with it as the current
        // choice.
        mWsChannelAdapter = new WsChannelAdapter(mContext,mCurrentChannel,mChannelList);
        mListView.setAdapter(mWsChannelAdapter);
    }

    private void initListener(){
        mListView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
       int channel = mChannelList[position];
       mWsChannelAdapter.setmCurrentChannel(channel);
       // notifyDataSetChanged redraws the rows so the new current channel shows without rebuilding
       // the list.
       mWsChannelAdapter.notifyDataSetChanged();
        mCurrentChannel = channel;
    }

    public int getmCurrentChannel() {
        return mCurrentChannel;
    }

    public void setmCurrentChannel(int mCurrentChannel) {
        this.mCurrentChannel = mCurrentChannel;
    }
}
