/*
 * Binds a list of coin-mall goods to rows that show name, price, level limit, sold and remaining
 * stock, and an exchange button. The constructor seeds two maps: isSingle, keyed by row position,
 * holds whether the description is kept to one line, and isChanged, keyed by goods id, holds
 * whether a good is already exchanged. getView merges the caller's ids array into isChanged, then
 * sets the button state from isChanged and stock. Tapping the exchange button checks coins and
 * level from LevelEntityUtils, then exchanges directly or opens ReceiptGoodsActivity. Tapping the
 * info area flips isSingle and refreshes the list.
 */
package calbelia.mafamily.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calbelia.love.R;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import calbelia.mafamily.act.setup.ReceiptGoodsActivity;
import calbelia.mafamily.entity.GoodsListEntity;
import calbelia.mafamily.utils.CoinMallUtils;
import calbelia.mafamily.utils.ImageLoadTask;
import calbelia.mafamily.utils.LevelEntityUtils;

public class MallGoodsAdapter extends BaseAdapter {
	private Context con;
	/**
	 * Holder of the row most recently bound in getView; btClick reads its views when handling a
	 * tap.
	 */
	ViewHolder holder = null;
	private List<GoodsListEntity> goodsList;
	private boolean isMainMall;
	private Handler handler;
	/**
	 * Entries from which getView extracts goods ids; a null or empty array skips that step.
	 */
	private String[] ids;
	private Map<Integer, Boolean> isSingle;// 每个item的详情是否单行显示
	private Map<Integer, Boolean> isChanged;// 兑换改变状态
	private Pattern numberPattern;

	/**
	 * isMainMall chooses between two row styles: store rows with the count block and exchange
	 * button, or rows that hide both and show voucher or courier text instead.
	 */
	public MallGoodsAdapter(Context c, List<GoodsListEntity> goods,
			String[] ids, Handler handler, boolean isMainMall) {
		this.con = c;
		this.goodsList = goods;
		this.handler = handler;
		this.ids = ids;
		this.isMainMall = isMainMall;
		numberPattern = Pattern.compile("[0-9\\.]+"); // 整数和小数都能匹配出来
		init();
	}

	@Override
	public int getCount() {
		return goodsList.size();
	}

	@Override
	public Object getItem(int position) {
		return goodsList.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Built once from the list given to the constructor: every position starts on one line and
	 * every goods id starts unexchanged. getView unboxes these Boolean values, so positions and
	 * ids must come from that list.
	 */
	private void init() {
		isSingle = new HashMap<Integer, Boolean>();
		isChanged = new HashMap<Integer, Boolean>();
		// 点击详细信息所出现的list的显示状态
		for (int i = 0; i < goodsList.size(); i++) {
			isSingle.put(i, true);
			// 每个商品id的兑换状态
			isChanged.put(goodsList.get(i).getId(), false);
		}
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(con, R.layout.item_coinmall_goods, null);
			holder = new ViewHolder();
			holder.iv_coinmall_goodsicon = (ImageView) convertView
					.findViewById(R.id.iv_coinmall_goodsicon);
			holder.tv_goods_title = (TextView) convertView
					.findViewById(R.id.tv_goods_title);
			holder.tv_goods_price = (TextView) convertView
					.findViewById(R.id.tv_goods_price);
			holder.tv_goods_changedNums = (TextView) convertView
					.findViewById(R.id.tv_goods_changedNums);
			holder.tv_goods_extra = (TextView) convertView
					.findViewById(R.id.tv_goods_extra);
			holder.tv_goods_instru = (TextView) convertView
					.findViewById(R.id.tv_goods_instru);
			holder.btn_goods_exchange = (Button) convertView
					.findViewById(R.id.btn_goods_exchange);
			holder.ll_goods_info = (LinearLayout) convertView
					.findViewById(R.id.ll_goods_info);
			holder.tv_goods_exp = (TextView) convertView
					.findViewById(R.id.tv_goods_exp);
			holder.ll_iten_count = (LinearLayout) convertView
					.findViewById(R.id.ll_iten_count);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final GoodsListEntity goods = goodsList.get(position);
		if (!isMainMall) {
			holder.ll_iten_count.setVisibility(View.GONE);
			holder.btn_goods_exchange.setVisibility(View.GONE);
			// Stays null when the item has neither a voucher number nor a courier name; when both
			// are set, the courier text assigned second replaces the voucher text.
			String text = null;
			if (!TextUtils.isEmpty(goods.getSn())) {// 说明是抵用卷
				text = "说明：" + goods.getDetail()+"\n券号："+goods.getSn();
			} 
			if(!TextUtils.isEmpty(goods.getCourier_name())){//快递
				text = "快递："+goods.getCourier_name() + "\n快递单号："+ goods.getCourier_number();
			}
			holder.tv_goods_instru.setText(text);
		} else {
			holder.ll_iten_count.setVisibility(View.VISIBLE);
			holder.btn_goods_exchange.setVisibility(View.VISIBLE);
			holder.tv_goods_instru.setText("详情：" + goods.getInstruction());
		}
		holder.tv_goods_title.setText(goods.getName());
		holder.tv_goods_price.setText(goods.getPrice()+"金币");
		holder.tv_goods_exp.setText("Lv" + goods.getLimLevel());
		holder.tv_goods_changedNums.setText(goods.getSaleAmount() + "件");
		// Remaining stock is amount minus sold, e.g. 50 stocked and 12 sold shows 38件; the same
		// difference drives the sold-out check below.
		holder.tv_goods_extra.setText(goods.getAmount() - goods.getSaleAmount()
				+ "件");
		holder.ll_goods_info.setOnClickListener(new btClick(position));
		// Reapplies the stored line state on every bind, because a recycled row may still carry
		// the state of another position.
		if (isSingle.get(position)) {// 详情单行或多行显示
			holder.tv_goods_instru.setSingleLine(true);
		} else {
			holder.tv_goods_instru.setSingleLine(false);
		}

		if (ids != null && ids.length != 0) {
			for(int i = 0 ; i <ids.length;i++) {
				// The pattern matches runs of digits and dots, and the loop keeps only the last
				// run, so an entry like a3b12 yields 12. An entry with no digits leaves id empty,
				// which never equals a numeric id.
				Matcher m = numberPattern.matcher(ids[i]);
				String id="";
				while(m.find()) {
					id=m.group();
				}
				// The mark is only ever set to true here, so once a good is matched it stays
				// marked for the adapter's lifetime.
				if (("" + goods.getId()).equals(id)) {// 如果ids中有此商品，则改变其状态
					isChanged.put(goods.getId(), true);
					break;
				}
			}
		}
		if (isChanged.get(goods.getId())) {// 当前商品已兑换
			holder.btn_goods_exchange.setBackgroundResource(R.color.black11);
			holder.btn_goods_exchange.setEnabled(false);
			holder.btn_goods_exchange.setText("已兑换");
		} else {// 当前商品未兑换，按库存决定是否可兑换
			// Zero or negative remaining stock disables the button as sold out.
			if (goods.getAmount() - goods.getSaleAmount() <= 0) {
				holder.btn_goods_exchange.setBackgroundResource(R.color.black11);
				holder.btn_goods_exchange.setEnabled(false);
				holder.btn_goods_exchange.setText("已兑光");
			} else {
				holder.btn_goods_exchange
						.setBackgroundResource(R.drawable.btn_info_commit);
				holder.btn_goods_exchange.setEnabled(true);
				holder.btn_goods_exchange.setText("兑换");
			}
		}

		holder.btn_goods_exchange.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Coin balance is checked before level, so a user short of both sees only the coin
				// message.
				if (LevelEntityUtils.getInstance().getLevelEntity().getCoin() < goods.getPrice()) {
					Toast.makeText(con, "金币余额不足", Toast.LENGTH_SHORT).show();
				} else if (LevelEntityUtils.getInstance().getLevelEntity().getLevel() < goods.getLimLevel()) {
					Toast.makeText(con, "经验等级不足，需达到Lv" + goods.getLimLevel() + "等级", Toast.LENGTH_SHORT).show();
				} else {
					// isEntity 0 exchanges at once with no receipt details and passes handler
					// along. Any value other than 0 or 1 does nothing.
					if(goods.getIsEntity() == 0){
						CoinMallUtils.getInstance().doExchangeGoods("" + goods.getId(), goods.getIsEntity(),
								null, null, null, handler);
					}else if(goods.getIsEntity() == 1){// 实物，需填写收货信息
						Intent intent = new Intent(con, ReceiptGoodsActivity.class);
	                    intent.putExtra("goodsId", "" + goods.getId());
	                    con.startActivity(intent);
					}
				}
			}
		});
		// A cached file, named from the image string and stored under the goods image folder, is
		// decoded directly. Otherwise the default picture is shown, and ImageLoadTask is given the
		// holder, image string and position to fetch the image in the background.
		if (!TextUtils.isEmpty(goods.getImage())) {// 拿到商品图片
			File file = new File(
					CoinMallUtils.getInstance().getGoodsImgPath(con),
					CoinMallUtils.getInstance().getImgName(goods.getImage()));
			if (file.exists()) {
				Bitmap bitmap = CoinMallUtils.getInstance().getSDBitmap(file.toString());
				if (bitmap != null) {
					holder.iv_coinmall_goodsicon.setImageBitmap(bitmap);
				}
			} else {
				holder.iv_coinmall_goodsicon.setImageResource(R.drawable.mall_default);
				ImageLoadTask imageLoadTask = new ImageLoadTask();
				imageLoadTask.execute(holder, goods.getImage(), position);
			}
		}
		return convertView;
	}

	public class ViewHolder {
		public ImageView iv_coinmall_goodsicon;
		public LinearLayout ll_goods_info;
		public TextView tv_goods_title;
		public TextView tv_goods_price;
		public TextView tv_goods_changedNums;
		public TextView tv_goods_extra;
		public TextView tv_goods_instru;
		public Button btn_goods_exchange;
		public TextView tv_goods_exp;
		public LinearLayout ll_iten_count;
	}

	/**
	 * Toggles the description of one position between one line and full text.
	 */
	class btClick implements View.OnClickListener {
		private int position;

		public btClick(int pos) {
			this.position = pos;
		}

		@Override
		public void onClick(View v) {
			int vid = v.getId();
			if (vid == holder.ll_goods_info.getId()) {// 点击详细信息，切换单行/多行
				// isSingle is flipped here and notifyDataSetChanged makes getView reapply it, so
				// after the refresh the stored map value decides the line state, not the direct
				// setSingleLine call.
				if (!isSingle.get(position)) {
					isSingle.put(position, true);// 点击详细信息所触发的position是单行
					holder.tv_goods_instru.setSingleLine(false);
				} else if (isSingle.get(position)) {
					isSingle.put(position, false);// 点击详细信息所触发的position是多行
					holder.tv_goods_instru.setSingleLine(true);
				}
				notifyDataSetChanged();
			}
		}
	}
}
