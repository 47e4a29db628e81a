/*
 * Shows a grid of share channels and sends a tap to the matching ShareUtil method. When no referee
 * code is stored, onCreate first asks RefreshNotifyUtils for it. The grid rows come from
 * ShareUtil's parallel TEXTS and ICONS arrays, and the icon at the tapped position decides the
 * channel. Results from single-sign-on screens are passed back to the social service through
 * onActivityResult. Tapping the root frame closes the screen.
 */
package calbelia.mafamily.act.setup;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import com.calbelia.love.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.HashMap;

import calbelia.mafamily.utils.RefreshNotifyUtils;
import calbelia.mafamily.utils.SPUtils;
import calbelia.mafamily.utils.ShareUtil;
import calbelia.mafamily.widgets.BaseActivity;

public class MyShareActivity extends BaseActivity {
	private GridView shareGv;
	
	private FrameLayout FrameShare;//主布局
	//创建UMSocialService对象
	private UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL);
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The stored code is looked up by the "myuid" value. The fetch runs only when that lookup
		// gives null or an empty string.
		if(TextUtils.isEmpty(SPUtils.getRefereeCode(SPUtils.getMySelf("myuid")))){
			RefreshNotifyUtils.getInstance().getReferee(SPUtils.getMySelf("myuid"), SPUtils.getMySelf("myurad"));
		}
		setContentView(R.layout.act_my_share);
		initView();
	}
	
	private void initView() {
		//找到分享的GridView
		shareGv = (GridView) findViewById(R.id.shareGv);
		//实现列表的显示
		//生成动态数组，加入数据  
        ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();
        // The loop runs to TEXTS.length but indexes ICONS with the same i, so ICONS must have at
        // least as many entries as TEXTS.
        for(int i=0;i<ShareUtil.TEXTS.length;i++)  
        {  
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("itemImage", ShareUtil.ICONS[i]);
            map.put("itemText", ShareUtil.TEXTS[i]);
            lstImageItem.add(map);
        } 
       
        //生成适配器的ImageItem 与动态数组的元素相对应
        SimpleAdapter adapter=new SimpleAdapter(
        		this,
        		lstImageItem, //数据源
        		R.layout.item_my_share, //ListItem的XML实现
                //动态数组中对应的元素
                new String[] {"itemImage", "itemText"},
                
                //itemImage ItemText在ListItem.XML的ID
                new int[] {R.id.shareIv, R.id.shareTv}
                );
        
        //添加并且显示
        shareGv.setAdapter(adapter);
      //添加点击
        shareGv.setOnItemClickListener(new ItemClickListener());
        FrameShare=(FrameLayout) findViewById(R.id.FrameShare);
        FrameShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyShareActivity.this.mActivity.finish();
			}
		});
	}


	//从SSO授权Activity中,返回的结果
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		/**使用SSO授权必须添加如下代码 */
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode) ;
		// A null handler means the request code belongs to no SSO flow, so the result is not
		// forwarded.
		if(ssoHandler != null){
		   ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
		
	//点击分享项
	class ItemClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long rowid) {
			@SuppressWarnings("unchecked")
			HashMap<String, Object> item=(HashMap<String, Object>) parent.getItemAtPosition(position);
			String  itemText=(String) item.get("itemText");
			Object  itemImage=item.get("itemImage");
			//分享代码
			switch (ShareUtil.ICONS[position]) {
			case R.drawable.icon_share_wxzone://分享到朋友圈
				ShareUtil.getInstance().setWeChatCircle(mActivity);
				break;
			case R.drawable.login_weixin://微信分享
				ShareUtil.getInstance().setWeChat(mActivity);
				break;
			case R.drawable.login_qq://QQ分享
				ShareUtil.getInstance().setQQ(mActivity);
				break;
			case R.drawable.icon_share_qzone://分享到QQ空间
				ShareUtil.getInstance().setQQZone(mActivity);
				break;
			case R.drawable.login_weibo://分享到微博
				ShareUtil.getInstance().setWeibo(mActivity);
				break;
			case R.drawable.icon_share_sms://分享到短信
				ShareUtil.getInstance().setSMS(mActivity);
				break;
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
