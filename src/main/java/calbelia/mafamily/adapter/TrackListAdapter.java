/*
 * Lists location track points, each a map of string fields with coordinates, locate type and time.
 * The constructor starts one reverse-geocoding request per point, and each callback posts the
 * formatted address and row index to myHandler. The handler stores the address and refreshes the
 * list. getView shows the row's number, locate mode, address when known and clock time. It also
 * shows a stay duration from LastTime to the next point's time, or for the last point to now or to
 * the end of the day.
 */
package calbelia.mafamily.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbelia.love.R;
import com.mofind.android.net.HttpUtils;
import com.mofind.android.net.JSONParser;
import com.mofind.java.utils.TimeUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import calbelia.mafamily.utils.BaiduLocationUtils;
import calbelia.mafamily.utils.LocationUtis;

public class TrackListAdapter extends BaseAdapter {

    /**
     * Address keys are indexes into this list as it stood at construction.
     */
    private List<Map<String, String>> trackList;

    /**
     * Row widgets are kept as fields and looked up again on every getView rather than cached per
     * row.
     */
    private TextView tv_sort;
    private TextView tv_address;
    private TextView tv_stay;
    private TextView tv_time;
    /**
     * Overwritten on every bind before it is displayed.
     */
    private String stayTime = "停留0小时0分钟";
    private Context con;
    private TextView tv_location_type;
    private String aLastTime;
    /**
     * Row index to formatted address, written only by myHandler.
     */
    private Map<Integer,String> addresses = new HashMap<Integer,String>();

    public TrackListAdapter(Context con,
                            List<Map<String, String>> trackList) {
        this.con = con;
        this.trackList = trackList;
        int count = trackList.size();
        for(int position = 0; position < count; position++) {
        	// Copied into a final local so the asynchronous callback posts the index of its own
        	// point.
        	final int pos = position;
            Map<String, String> trackMap = trackList.get(position);
            // Coordinates are stored as integers scaled by one million, e.g. "39915000" becomes
            // 39.915.
            Double latitude =Double.parseDouble(trackMap.get("Latitude"))/1000000;
            Double longitude = Double.parseDouble(trackMap.get("Longitude"))/1000000;
            if(!addresses.containsKey(pos)){
            	BaiduLocationUtils.getInstance(con).getAddrStr(latitude,longitude,new HttpUtils.HttpResultCallback() {
                    @Override
                    public void result(String url, boolean isResult, String jsonStr) {
                        if(isResult){
                            try {
                                // Reads result.formatted_address; any parse failure is swallowed
                                // and that row's address stays blank.
                                final String address = JSONParser.getString(JSONParser.getJSONObject(JSONParser.getJSONObject(jsonStr),"result"), "formatted_address");
                                // Posting through the handler moves the map write and the list
                                // refresh onto the handler's thread.
                                Message message = myHandler.obtainMessage();
                                message.what = 1;
                                message.arg1 = pos;
                                message.obj = address;
                                message.sendToTarget();
                            } catch (Exception e) {
                            }
                        }
                    }
                });
            }
        }
    }

    @Override
    public int getCount() {
        return trackList.size();
    }

    @Override
    public Object getItem(int position) {
        return trackList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null) {
            convertView = View.inflate(con, R.layout.item_tracklist, null);
        }
        tv_sort = (TextView) convertView.findViewById(R.id.tv_sort);
        tv_address = (TextView) convertView.findViewById(R.id.tv_address);
        tv_stay = (TextView) convertView.findViewById(R.id.tv_stay);
        tv_time = (TextView) convertView.findViewById(R.id.tv_time);
        tv_location_type = (TextView) convertView.findViewById(R.id.tv_location_type);
        // LocType must parse as an int or the bind throws.
        String locType = LocationUtis.locateMode(Integer.parseInt(trackList.get(position).get("LocType")));
        tv_location_type.setText(locType);
        if(addresses.containsKey(position)){
        	tv_address.setText(addresses.get(position));
        } else {
        	// a recycled row must not keep the address of the row it showed before
        	tv_address.setText("");
        }

        tv_sort.setText(String.valueOf(position+1));

        aLastTime = trackList.get(position).get("LastTime");
        // Takes the trailing "HH:mm:ss" and drops the seconds, e.g. a value ending "08:30:15"
        // shows "08:30".
        tv_time.setText(aLastTime.substring(aLastTime.length() - 8, aLastTime.length() - 3));
        String curTime = TimeUtils.getDateTimeStr(System.currentTimeMillis());
        // The last point on today's date, comparing the first ten characters, stays until now.
        if(position == trackList.size() - 1
                && curTime.substring(0, 10).equals(aLastTime.substring(0, 10))) {
            // Difference in seconds since midnight, e.g. 10:00:00 minus 08:30:15 gives 5385 s,
            // which is 1 hour and 29 minutes.
            int time = transportTime(curTime) - transportTime(aLastTime);
            int hour = time / 60 / 60;
            int minute = (time - hour * 60 * 60) / 60;
            stayTime = "停留" + hour + "小时" + minute + "分钟";
        } else if(position == trackList.size() - 1) {
            int time = transportTime("1970-01-01 23:59:59") - transportTime(aLastTime);
            int hour = time / 60 / 60;
            int minute = (time - hour * 60 * 60) / 60;
            stayTime = "停留" + hour + "小时" + minute + "分钟";
        } else {
            // Other points stay until the next point's time of day.
            String nextTime = trackList.get(position+1).get("LastTime");
            int time = transportTime(nextTime) - transportTime(aLastTime);
            int hour = time / 60 / 60;
            int minute = (time - hour * 60 * 60) / 60;
            stayTime = "停留" + hour + "小时" + minute + "分钟";
        }

        tv_stay.setText(stayTime);
        return convertView;
    }

    /**
     * Converts the trailing "HH:mm:ss" of a date-time string to seconds since midnight, e.g.
     * "08:30:15" becomes 8*3600 + 30*60 + 15 = 30615.
     */
    private int transportTime(String date) {
        String s = date.substring(date.length() - 8);
        String hour = s.substring(0, 2);
        String minute = s.substring(3, 5);
        String second = s.substring(6, 8);
        return Integer.parseInt(hour) * 60 * 60 + Integer.parseInt(minute) * 60 + Integer.parseInt(second);
    }

    public static final class ViewHolder {
        public ImageView icon;
        public TextView name;
        public TextView inviteState;
    }
    
    /**
     * Field initializers run before the constructor body, so this handler already exists when the
     * constructor's callbacks capture it. The no-argument Handler binds to the looper of the
     * thread that builds the adapter.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    String addrStr = (String)msg.obj;
                    // A later result for the same index overwrites the earlier one.
                    addresses.put(msg.arg1,addrStr);
                    notifyDataSetChanged();
                    break;
            }
        }
    };

}
