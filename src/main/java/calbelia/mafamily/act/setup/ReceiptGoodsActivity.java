/*
 * Collects a shipping address, a contact name and a phone number for one goods item, then submits
 * the exchange. initView reads the item id from the "goodsId" intent extra. doCommit sends the
 * request only when all three fields are filled. MyHandler reacts to the reply: on success it
 * opens ChangedResultsActivity with the server text, and on failure it shows that text. In both
 * cases the form then closes.
 */
package calbelia.mafamily.act.setup;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.calbelia.love.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.lang.ref.WeakReference;

import calbelia.mafamily.utils.CoinMallUtils;
import calbelia.mafamily.widgets.BaseActivity;

/**
 * 输入收货信息
 *
 */
public class ReceiptGoodsActivity extends BaseActivity implements android.view.View.OnClickListener {
	private EditText et_receipt_address;
	private EditText et_receipt_linkman;
	private EditText et_receipt_tel;
	private MyHandler mHandler=new MyHandler(this);
	/**
	 * This is null if the launching intent had no "goodsId" extra, and it is passed to
	 * doExchangeGoods unchanged.
	 */
	private String goodsId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		PushAgent.getInstance(this).onAppStart();
		setContentView(R.layout.act_receiptgoods);
		initView();
	}
	public  void backOnClick(View v){
		finish();
	}
	private void initView() {
		TextView name=(TextView)findViewById(R.id.title).findViewById(R.id.newTitleTv);
		name.setText("收货地址");
		et_receipt_address = (EditText) findViewById(R.id.et_receipt_address);
		et_receipt_linkman = (EditText) findViewById(R.id.et_receipt_linkman);
		et_receipt_tel=(EditText) findViewById(R.id.et_receipt_tel);
		Button btn_receipt_commit = (Button) findViewById(R.id.btn_receipt_commit);
		btn_receipt_commit.setOnClickListener(this);
		goodsId=getIntent().getStringExtra("goodsId");
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_receipt_commit:
			doCommit();
			break;	 
		default:
			break;
		}
	}
	
	private void doCommit(){
		String linkman=et_receipt_linkman.getText().toString();
		String address=et_receipt_address.getText().toString();
		String tel=et_receipt_tel.getText().toString();
		// Each field only has to be non-empty; there is no trimming or format check, so a single
		// space counts as filled.
		if (!TextUtils.isEmpty(linkman)&&!TextUtils.isEmpty(address)&&!TextUtils.isEmpty(tel)) {
			CoinMallUtils.getInstance().doExchangeGoods(goodsId,1,tel,address,linkman, mHandler);
		}else{
			Toast.makeText(this, "请完善您的收货人信息！", Toast.LENGTH_SHORT).show();		
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	static class MyHandler extends Handler {
		private final WeakReference<ReceiptGoodsActivity> mOuter;
		public MyHandler(ReceiptGoodsActivity act) {
			mOuter = new WeakReference<ReceiptGoodsActivity>(act);
		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A reply that arrives after the activity has been collected finds null here and is
			// dropped.
			ReceiptGoodsActivity outer = mOuter.get();
			if (outer != null) {
				switch (msg.what) {
				case CoinMallUtils.EXCHANGE_OK:             
		            // EXCHANGE_OK opens the result screen with the reply text in the "msg" extra.
		            // The form then finishes so Back does not return to it.
		            Intent intent=new Intent(outer,ChangedResultsActivity.class);
		            intent.putExtra("msg", (String)msg.obj);
		            outer.startActivity(intent);
		            outer.finish();
					break;
				case CoinMallUtils.EXCHANGE_ERROR:
					// Concatenating with an empty string turns a null msg.obj into the text "null"
					// instead of throwing.
					Toast.makeText(outer, msg.obj+"", Toast.LENGTH_SHORT).show();
					// The form also closes on failure, so a retry means opening it again.
					outer.finish();
					break;
				default:
					break;
				}
			}

		}
	}
	
}
