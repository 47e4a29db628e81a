/*
 * Shows the medal panel for the type in the got_medal_type extra, defaulting to 2, and passes
 * resume and pause on to it. When the panel reports a choice, an accepted medal opens
 * MyMedalActivity if a level entity exists. Either way, the medal page is marked as popped and the
 * screen closes.
 */
package calbelia.mafamily.medalaward;

import android.content.Intent;
import android.os.Bundle;

import com.calbelia.love.R;

import calbelia.mafamily.act.setup.MyMedalActivity;
import calbelia.mafamily.utils.LevelEntityUtils;
import calbelia.mafamily.utils.SPUtils;
import calbelia.mafamily.widgets.BaseActivity;

public class MedalGotIndicateActivity extends BaseActivity
{
	private MedalPanelContainer mViewContainer;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_medal_gotindicate);
		int iMedalType = 2;
		if(getIntent().hasExtra("got_medal_type")){
			iMedalType = getIntent().getIntExtra("got_medal_type", 2);
		}
		mViewContainer = (MedalPanelContainer)findViewById(R.id.sfPanel);
		mViewContainer.setMedalType(iMedalType);
		mViewContainer.setOnMedalAcceptListener(new MedalPanelContainer.MedalAcceptListener() {
			
			@Override
			public void onAcceptMedal(int medalType, boolean Accepted) {
				if(Accepted){
					if(LevelEntityUtils.getInstance().getLevelEntity() != null)
					{
						Intent it = new Intent(MedalGotIndicateActivity.this, MyMedalActivity.class);
						startActivity(it);
					}
				}
				// Runs whether or not the medal was accepted.
				SPUtils.setMedalPagePop(true);
				mActivity.finish();
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		mViewContainer.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		mViewContainer.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	
}
