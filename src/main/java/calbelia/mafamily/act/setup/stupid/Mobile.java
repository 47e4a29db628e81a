/*
 * Builds a numbered list of settings shortcuts and sends taps on it to actions. A subclass
 * supplies its row labels through initData and handles taps through CustomOnItemClick. The base
 * class adds up to two shared rows and handles those itself. initAdapter fills listFunction and
 * onItemClick reads it back, so getStupidView must run before any tap arrives. Each row is matched
 * to its action by label text, ignoring case.
 */
package calbelia.mafamily.act.setup.stupid;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.calbelia.love.R;
import com.mofind.android.base.L;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import calbelia.mafamily.utils.ListSettingUtils;
import calbelia.mafamily.utils.SystemUtils;

public abstract class Mobile implements AdapterView.OnItemClickListener {

    /**
     * These map keys are bound by initAdapter, in this order, to the numTv1 and stupid_text views
     * of each row layout.
     */
    public static final String KEY_NUM = "num";
    public static final String KEY_TEXT = "text";

    /**
     * Holds the row data in display order. Each map has a 1-based number string and a label, and a
     * row's index equals the click position.
     */
    ArrayList<Map<String, String>> listFunction = new ArrayList<Map<String, String>>();
    private ListView listView;

    protected Activity activity;

    public final String NORMAL_WHITELIST;

    public final String L_USAGESTATE;

    /**
     * The two shared labels are read here. Subclass label fields are assigned only after this
     * returns, so initData is called later from initAdapter and not from a constructor.
     */
    public Mobile(Activity activity) {
        this.activity = activity;
        Resources resources = activity.getResources();
        NORMAL_WHITELIST = resources.getString(R.string.help_common_whitelist);
        L_USAGESTATE = resources.getString(R.string.help_common_l_usagestate);
    }

    public View getStupidView(Context con) {
        // A null context inflates nothing, and the caller gets null.
        if (con != null) {
            listView = (ListView) LayoutInflater.from(con).inflate(R.layout.act_help_stupid, null);
            listView.setAdapter(initAdapter(con));
            listView.setOnItemClickListener(this);
            return listView;
        }
        return null;
    }

    public SimpleAdapter initAdapter(Context ctx) {
        // Clearing first stops repeated calls from stacking duplicate rows.
        listFunction.clear();
        String[] strFunc = initData();
        String strNo;
        for (int i = 0, count = strFunc.length; i < count; i++) {
            Map<String, String> map = new HashMap<String, String>();
            strNo = String.valueOf(i + 1);
            map.put(KEY_NUM, strNo);
            map.put(KEY_TEXT, strFunc[i]);
            listFunction.add(map);
        }
        // Shared rows are numbered from the current size. With two subclass rows, the whitelist
        // row gets 3 and the usage row gets 4, or 3 if the whitelist row was skipped.
        if (ListSettingUtils.getInstance().isShowSafeApp(ctx)) {
            Map<String, String> map = new HashMap<>();
            strNo = String.valueOf(listFunction.size() + 1);
            map.put(KEY_NUM, strNo);
            map.put(KEY_TEXT, NORMAL_WHITELIST);
            listFunction.add(map);
        }
        if (!SystemUtils.getInstance().hasEnable(ctx) && !SystemUtils.getInstance().isMEIZU()) {
            Map<String, String> map = new HashMap<String, String>();
            strNo = String.valueOf(listFunction.size() + 1);
            map.put(KEY_NUM, strNo);
            map.put(KEY_TEXT, L_USAGESTATE);
            listFunction.add(map);
        }
        SimpleAdapter simpleAdapter = new SimpleAdapter(ctx, listFunction, R.layout.act_help_stupid_lvitem, new String[]{KEY_NUM, KEY_TEXT}, new int[]{R.id.numTv1, R.id.stupid_text});
        return simpleAdapter;
    }

    public abstract void CustomOnItemClick(String value, int position);

    public abstract String[] initData();

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The subclass hook runs first, for every row, so it also sees taps on the whitelist and
        // usage rows.
        String strCase = listFunction.get(position).get(KEY_TEXT);
        CustomOnItemClick(strCase, position);
        if (strCase.equalsIgnoreCase(NORMAL_WHITELIST)) {
            L.i("NORMAL_WHITELIST");
            SystemUtils.getInstance().goWhiteList(activity);
        } else if (strCase.equalsIgnoreCase(L_USAGESTATE)) {
            SystemUtils.getInstance().AskPermissionOnL(activity);
        }
    }

}
