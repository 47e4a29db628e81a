/*
 * Supplies two rows, the floating-window setting and then the trusted-app list, and opens the
 * matching SystemUtils screen on a tap.
 */
package calbelia.mafamily.act.setup.stupid;

import android.app.Activity;
import android.content.res.Resources;

import com.calbelia.love.R;

import calbelia.mafamily.utils.SystemUtils;

public class MobileXiaomi extends Mobile{
    //小米 悬浮窗设置
    public final String MIUI_OPENFLOATINGWINDOW;
    //小米 信任应用
    public final String MIUI_OPENTRUSTAPP;

    /**
     * Both labels are loaded from resources after super(). They must be assigned before
     * getStupidView calls initData.
     */
    public MobileXiaomi(Activity activity) {
        super(activity);
        Resources resources = activity.getResources();
        MIUI_OPENFLOATINGWINDOW = resources.getString(R.string.help_MIUI_OPENFLOATINGWINDOW);
        MIUI_OPENTRUSTAPP = resources.getString(R.string.help_MIUI_OPENTRUSTAPP);
    }

    @Override
    public String[] initData() {
        String[] strFucs = {MIUI_OPENFLOATINGWINDOW, MIUI_OPENTRUSTAPP};
        return  strFucs;
    }

    @Override
    public void CustomOnItemClick(String value, int position) {
        // Taps act only when activity is non-null and SystemUtils.isMIUI() is true. Otherwise the
        // rows show but do nothing.
        if (activity != null && SystemUtils.getInstance().isMIUI()) {
            if (value.equalsIgnoreCase(MIUI_OPENFLOATINGWINDOW)) {
                SystemUtils.getInstance().goStartSetting(activity);
            } else if (value.equalsIgnoreCase(MIUI_OPENTRUSTAPP)) {
                SystemUtils.getInstance().goTrustList(activity);
            }
        }
    }
}
