/*
 * Supplies three rows and opens the matching SystemUtils screen when one is tapped.
 */
package calbelia.mafamily.act.setup.stupid;

import android.app.Activity;
import android.content.res.Resources;

import com.calbelia.love.R;

import calbelia.mafamily.utils.SystemUtils;

public class MobileMeizu extends Mobile {

    //魅族
    //魅族应用权限管理(魅族白名单)
    public final String MEIZU_APPPERMISSION;

    //魅族省电优化
    public final String MEIZU_POWERSAVING;

    //魅族清理加速
    public final String MEIZU_CLEANAPP;

    public MobileMeizu(Activity activity) {
        super(activity);
        Resources resources = activity.getResources();
        MEIZU_APPPERMISSION = resources.getString(R.string.help_meizu_apppermission);
        MEIZU_POWERSAVING = resources.getString(R.string.help_meizu_powersaving);
        MEIZU_CLEANAPP = resources.getString(R.string.help_meizu_cleanapp);
    }

    @Override
    public String[] initData() {
        // The array order, not the field order, sets the numbering: app permission is 1, clean-up
        // is 2 and power saving is 3, ahead of any shared rows from Mobile.
        String strFunc[] = {MEIZU_APPPERMISSION, MEIZU_CLEANAPP, MEIZU_POWERSAVING};
        return strFunc;
    }

    @Override
    public void CustomOnItemClick(String strCase, int position) {
        // Taps act only when activity is non-null and SystemUtils.isMEIZU() is true. The base
        // class also leaves out its usage row when isMEIZU() is true.
        if (activity != null && SystemUtils.getInstance().isMEIZU()) {
            if (strCase.equalsIgnoreCase(MEIZU_APPPERMISSION)) {
                SystemUtils.getInstance().startMEIZUPermission(activity);
            } else if (strCase.equalsIgnoreCase(MEIZU_CLEANAPP)) {
                // The clean-up and power-saving rows both call gotMeiLaunchSecurity, so they open
                // the same screen.
                SystemUtils.getInstance().gotMeiLaunchSecurity(activity);
            } else if (strCase.equalsIgnoreCase(MEIZU_POWERSAVING)) {
                SystemUtils.getInstance().gotMeiLaunchSecurity(activity);
            }
        }
    }
}
