/*
 * Lists EleEntity entries as expandable groups that show each entry's description and a street
 * address looked up from its coordinates. The constructor starts one reverse-geocoding request per
 * entry through BaiduLocationUtils. Each reply's formatted_address is posted to myHandler tagged
 * with the entry's index; the handler stores it in the addresses map and refreshes the list.
 * getGroupView then shows the address once it exists. When the current user's role is not 2, each
 * group has one child row with update and delete buttons. Delete asks for confirmation and then
 * sends a delete request whose result goes to the Handler passed in.
 */
package calbelia.mafamily.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calbelia.love.R;
import com.mofind.android.base.L;
import com.mofind.android.net.HttpUtils;
import com.mofind.android.net.JSONParser;
import com.mofind.widget.dialog.DialogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import calbelia.mafamily.act.main.FS;
import calbelia.mafamily.entity.EleEntity;
import calbelia.mafamily.entity.LocationEntity;
import calbelia.mafamily.entity.MemberInfoEntity;
import calbelia.mafamily.utils.BaiduLocationUtils;
import calbelia.mafamily.utils.EleListUtils;
import calbelia.mafamily.utils.MemberListUtils;
import calbelia.mafamily.utils.MySelfUtils;

public class EleListAdapter extends BaseExpandableListAdapter {
	
	ViewHolder holder = null;
	private Context context;
	private List<EleEntity> list;
	private String[] addrs = null;
	private Handler handler;
	private LocationEntity currentLocation;
	private Map<Integer,String> addresses = new HashMap<Integer,String>();
	private String address = null;
	List<String> addrList=new ArrayList<String>();
	public EleListAdapter(Context context, List<EleEntity> list, String[] addrs, LocationEntity currentLoc, Handler handler){
		this.context = context;
		this.list = list;
		this.addrs = addrs;
		this.currentLocation = currentLoc;
		this.handler = handler;
		// A null list makes this loop throw, even though the count methods accept null.
		for(int i=0;i<list.size();i++)
		{
			// Coordinates are stored as integer strings scaled by 1,000,000, e.g. "39915000"
			// becomes 39.915; a non-numeric string makes parseDouble throw.
			Double lat = Double.parseDouble(list.get(i).getLatitude()) / 1000000;
			Double lon = Double.parseDouble(list.get(i).getLongitude()) / 1000000;
			final int pos = i;
			// addresses is still empty when the constructor runs, so a request is made for every
			// entry.
			if(!addresses.containsKey(i))
				BaiduLocationUtils.getInstance(context).getAddrStr(lat, lon, new HttpUtils.HttpResultCallback() {

					@Override
					public void result(String url, boolean isResult, String msg)
					{

						// On a failed request or a parse error nothing is posted, and that row's
						// address text is never set by this adapter.
						if (isResult)
						{
							try
							{
								String addr = JSONParser.getString(
										JSONParser.getJSONObject(JSONParser.getJSONObject(msg), "result"),
										"formatted_address");
								// myHandler is already assigned here because field initializers
								// run before the constructor body.
								Message localMsg = myHandler.obtainMessage();
								localMsg.what = 1;
								// arg1 carries the list index so the reply is stored under the
								// right group position.
								localMsg.arg1 = pos;
								localMsg.obj = addr;
								localMsg.sendToTarget();
							}
							catch (Exception e)
							{
							}
						} // end of if(isResult)
					} // end of result()
				});
			
		}
	}
	
	@Override
	public int getGroupCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Each group has exactly one child (the action row), or none when the current user's role
		// is 2.
		return (list != null && FS.getInstance().self().getRole() != 2) ? 1 : 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		
		// This local holder is separate from the holder field that getChildView uses.
		ViewHolder holder = null;
		if(null == convertView){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_ele, null);
			holder.addrTv = (TextView) convertView.findViewById(R.id.addrTv);
			holder.eleNameTv = (TextView) convertView.findViewById(R.id.eleNameTv);
			holder.arrowIv = (ImageView) convertView.findViewById(R.id.arrowIv);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		EleEntity entity = list.get(groupPosition);
		holder.eleNameTv.setText(entity.getDesc());
		
		// Until the reply for this position has arrived, the address text is left as it is.
		if(addresses.containsKey(groupPosition))
		{
			holder.addrTv.setText(addresses.get(groupPosition));
		}
		
		if(isExpanded){
			holder.arrowIv.setImageResource(R.drawable.arrow2);
		}else{
			holder.arrowIv.setImageResource(R.drawable.arrow1);
		}
		
		return convertView;
	}

	@Override
	public View getChildView(final int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		
		if(null == convertView){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_ele_subitem, null);
			holder.eleUpdate = (LinearLayout) convertView.findViewById(R.id.eleUpdate);
			holder.eleDelete = (LinearLayout) convertView.findViewById(R.id.eleDelete);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The update button's listener does nothing.
		holder.eleUpdate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		
		holder.eleDelete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                
				//删除电子栅栏
				//统计
				MySelfUtils.getInstance().getTagClick(context, 130400);
				
				// The delete request is sent only if the dialog is confirmed, using the current
				// member's uid and this entry's cid.
				DialogUtil.showDialog(context, "提示", "是否要删除此条位置提醒？", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						MemberInfoEntity curMember = MemberListUtils.getInstance()
								.getCurMemberURAD(context);
						EleListUtils.getInstance().doDelEle(curMember.getUid(), list.get(groupPosition).getCid(), handler);
					}
				}, true);
				
				// This refresh runs as soon as the dialog is shown, before any choice; the adapter
				// itself never removes the entry from list.
				notifyDataSetChanged();
			}
		});
		
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}
	
	public void getViewHolder(ViewHolder myHolder){
		
	}
	
	/**
	 * One holder type serves both layouts: group rows fill addrTv, eleNameTv and arrowIv, and
	 * child rows fill eleUpdate and eleDelete.
	 */
	class ViewHolder {
		private TextView addrTv;
		private TextView eleNameTv;
		private ImageView arrowIv;
		private LinearLayout eleUpdate,eleDelete;
	}
	/**
	 * The no-argument Handler binds to the Looper of the thread that creates the adapter, so map
	 * updates and refreshes run on that thread.
	 */
	private Handler myHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what)
			{
            case 1:
            	{
            		String addr = (String) msg.obj;
            		L.e("gpc-tracklist_getaddress", "handle "+msg.arg1+" : "+addr);
            		// A later reply for the same position replaces the stored address.
            		addresses.put(msg.arg1, addr);
            		notifyDataSetChanged();
            	}
            	break;
            default:
				break;
			}
		}
	};
}
