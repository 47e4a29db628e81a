/*
 * Full-screen vertical pager of images. The URLs come from the "imagesurl" list inside the
 * "bundle" extra of the starting Intent. Each page is a new ImageView filled by ImageLoaderUtil
 * and removed again when the pager destroys it. Closing, from the button or any other finish(),
 * plays a closing animation.
 */
package calbelia.mafamily.act.setup;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.calbelia.love.R;
import com.mofind.android.base.L;

import java.util.ArrayList;

import calbelia.mafamily.act.main.FS;
import calbelia.mafamily.utils.ImageLoaderUtil;
import calbelia.mafamily.utils.PhoneInfoUtils;
import calbelia.mafamily.utils.VerticalViewPager;

public class GrowUpActivity extends Activity {
	
	private MyPagerAdapter adapter;
	private VerticalViewPager actvity_growup_verticalViewpager;
	
	private ArrayList<String> imagesURL;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);	
		
		L.i("GrowUpActivity#onCreate");
		setContentView(R.layout.activity_growup);
		
		initData();
		
		initView();
	}
	
	public void initView(){

		actvity_growup_verticalViewpager = (VerticalViewPager)findViewById(R.id.actvity_growup_verticalViewpager);
		adapter = new MyPagerAdapter();
		actvity_growup_verticalViewpager.setAdapter(adapter);
		
		findViewById(R.id.actvity_growup_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	public void initData(){
		// Needs the "bundle" extra to be present. A missing URL list becomes an empty one, so the
		// pager then has no pages.
		imagesURL = getIntent().getBundleExtra("bundle").getStringArrayList("imagesurl");
		if(imagesURL == null){
			imagesURL = new ArrayList<String>();
		}
		L.i("GrowUpActivity#initData#imagesURL"+ imagesURL);
	}
	
	/**
	 * Builds "1_<type>_<versionCode>_taste". For example, type "a" with version code 12 gives
	 * "1_a_12_taste".
	 */
	public String getQueryString(String type){
		
		StringBuilder tempStringBuilder = new StringBuilder();
		tempStringBuilder.append("1_");
		tempStringBuilder.append(type);
		tempStringBuilder.append("_");
		tempStringBuilder.append(PhoneInfoUtils.getVersionCode(FS.getInstance()));
		tempStringBuilder.append("_");
		tempStringBuilder.append("taste");
		
		return tempStringBuilder.toString();
		
	}

	@Override
	public void finish() {
		super.finish();
		// Applied after super.finish() so it affects this close; an enter animation of 0 means
		// nothing animates in.
		overridePendingTransition(R.anim.activity_help_close, 0);
	}



	private class MyPagerAdapter extends PagerAdapter{

		@Override
		public int getCount() {
			return imagesURL == null?0:imagesURL.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Pages are keyed by the ImageView itself, which instantiateItem returns.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			ImageView iv =  new ImageView(GrowUpActivity.this);
			iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			// FIT_XY stretches each image to fill the page, ignoring its aspect ratio. The white
			// background shows behind it.
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			iv.setBackgroundColor(Color.WHITE);
			ImageLoaderUtil.getInstance().display(imagesURL.get(position), iv);
			container.addView(iv);
			return iv;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the view added in instantiateItem for this position.
			container.removeView((View)object);
		}
		
		
	}
	
}
