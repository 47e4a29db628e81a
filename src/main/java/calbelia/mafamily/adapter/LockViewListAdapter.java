/*
 * Shows a list of NewMessageEntity rows, each with an icon, a title, the text, a relative time and
 * an optional hint. Types 0, 2, 3 and 4 are app messages: the icon comes from the package name and
 * the title is shown as given. Type 1 treats the title as a member uid, loads that member's online
 * or offline avatar and shows the member's name. The hint text for both kinds depends on
 * SPUtils.getRightSlide.
 */
package calbelia.mafamily.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbelia.love.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import calbelia.mafamily.act.main.FS;
import calbelia.mafamily.entity.NewMessageEntity;
import calbelia.mafamily.utils.AppInfoUtils;
import calbelia.mafamily.utils.MemberListUtils;
import calbelia.mafamily.utils.SPUtils;

public class LockViewListAdapter extends BaseAdapter {
    private Context mContext;
    private List<NewMessageEntity> msgs;
    private DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    public LockViewListAdapter(Context context,List<NewMessageEntity> msgs) {
	this.mContext = context;
	this.msgs = msgs;
    }

    @Override
    public int getCount() {
	// An empty or null list gives 0 rows.
	return msgs != null && msgs.size() > 0 ? msgs.size() : 0;
    }

    @Override
    public Object getItem(int position) {
	return msgs != null && msgs.size() > 0 ? msgs.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
	return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

	ViewHolder holder = null;
	if (convertView == null) {
	    convertView = LayoutInflater.from(mContext).inflate(R.layout.item_pull_list, null);
	    holder = new ViewHolder();
	    holder.iconIv = (ImageView) convertView.findViewById(R.id.iconIv);
	    holder.titleTv = (TextView) convertView.findViewById(R.id.titleTv);
	    holder.timeTv = (TextView) convertView.findViewById(R.id.timeTv);
	    holder.textTv = (TextView) convertView.findViewById(R.id.textTv);
	    holder.tipTv = (TextView) convertView.findViewById(R.id.tipTv);
	    convertView.setTag(holder);
	} else {
	    holder = (ViewHolder) convertView.getTag();
	}

	NewMessageEntity msg = msgs.get(position);
	holder.textTv.setText(msg.getText());
	holder.timeTv.setText(getTimeDesc(msg.getTime()));
	// Any other type sets none of icon, title or hint, so those views keep whatever the recycled
	// row last held.
	switch (msg.getType()) {
	case 0:
	case 2:
	case 3:
	case 4:
	    
	    
	    // For app messages the hint is hidden when the right-slide setting is on, and shown with a
	    // fixed text when it is off.
	    if(SPUtils.getRightSlide())
	    {
		holder.tipTv.setVisibility(View.GONE);
	    }else
	    {
		holder.tipTv.setVisibility(View.VISIBLE);
		holder.tipTv.setText("右滑进入");
	    }
	  
	    Drawable drawable = AppInfoUtils.getAppIcon(mContext, msg.getPackageName());
	    if (drawable != null) {
		holder.iconIv.setImageDrawable(drawable);
	    } else {
		holder.iconIv.setImageResource(R.drawable.ic_launcher);
	    }
	    holder.titleTv.setText(msg.getTitle());
	    break;
	case 1:
	    // For type 1 the hint is always shown; with right-slide on, it names the current or last
	    // position depending on whether the uid is online.
	    holder.tipTv.setVisibility(View.VISIBLE);
	    if (FS.getInstance().isOnline(msg.getTitle()))
	    {
		if(SPUtils.getRightSlide())
		{
		    holder.tipTv.setText("当前位置");
		}else
		{
		    holder.tipTv.setText("右滑进入");
		}
		
		FS.getInstance().loadIcon(mContext, holder.iconIv, msg.getTitle(), 0);
	    } else
	    {
		if(SPUtils.getRightSlide())
		{
		    holder.tipTv.setText("上次位置");
		}else
		{
		    holder.tipTv.setText("右滑进入");
		}
		
		FS.getInstance().loadOfflineIcon(mContext, holder.iconIv, msg.getTitle(), 0);
	    }
	    
	    String uName = MemberListUtils.getInstance().getName(msg.getTitle());
	    holder.titleTv.setText(uName);
	    
	    break;
	default:
	    break;
	}

	return convertView;
    }

    /**
     * An empty time gives an empty text. A parse failure leaves minutes at 0, which shows as
     * "now", and a time in the future gives a negative count, which shows as unknown.
     */
    private String getTimeDesc(String time) {
	String desc = "";
	long minutes = 0;
	
	if(TextUtils.isEmpty(time)){
	    return desc;
	}

	try {
	    long now = System.currentTimeMillis();
	    Date d1 = formatter.parse(time);
	    long date1 = d1.getTime();
	    long diff = now - date1;
	    // Integer division truncates, so 59 seconds ago counts as 0 minutes.
	    minutes = diff / (1000 * 60);
	} catch (ParseException e) {
	    e.printStackTrace();
	}

	if (minutes == 0) {
	    desc = "现在";
	} else if (minutes > 0 && minutes <= 60) {
	    desc = minutes + "分钟前";
	} else if (minutes > 60 && minutes <= 24 * 60) {
	    long hour = minutes / 60;
	    desc = hour + "小时前";
	} else if (minutes > 24 * 60) {
	    long day = minutes / (24 * 60);
	    desc = day + "天前";
	} else {
	    desc = "未知";
	}

	return desc;
    }

    class ViewHolder {
	ImageView iconIv;
	TextView titleTv;
	TextView timeTv;
	TextView textTv;
	TextView tipTv;
    }

}
