/*
 * Supplies a launch-boot row and then a permissions row, and sends a tap on either to the matching
 * SystemUtils screen.
 */
package calbelia.mafamily.act.setup.stupid;

import android.app.Activity;
import android.content.res.Resources;

import com.calbelia.love.R;
import com.mofind.android.base.L;

import calbelia.mafamily.utils.SystemUtils;

public class MobileLetv extends Mobile {

    //乐视
    //乐视权限管理(乐视白名单)
    public final String LETV_LAUNCHBOOT;

    //乐视应用权限(乐视权限管理)
    public final String LETV_PERMISSIONS;

    /**
     * Both labels are read from string resources once, after the base constructor has loaded the
     * shared labels.
     */
    public MobileLetv(Activity activity) {
        super(activity);
        Resources resources = activity.getResources();
        LETV_LAUNCHBOOT = resources.getString(R.string.help_letv_launchboot);
        LETV_PERMISSIONS = resources.getString(R.string.help_letv_permissions);
    }

    @Override
    public String[] initData() {
        String strFunc[] = {LETV_LAUNCHBOOT, LETV_PERMISSIONS};
        return strFunc;
    }

    @Override
    public void CustomOnItemClick(String strCase, int position) {
        // Only a null activity blocks the tap. Unlike the MobileHuawei, MobileMeizu and
        // MobileXiaomi handlers, this one has no device-type check.
        if (activity != null) {
            if (strCase.equalsIgnoreCase(LETV_LAUNCHBOOT)) {
                SystemUtils.getInstance().startPermissionAutoBootActivity(activity);
            } else if (strCase.equalsIgnoreCase(LETV_PERMISSIONS)) {
                L.i("LETV_PERMISSIONS");
                SystemUtils.getInstance().startPermissionAppPermission(activity);
            }
        }
    }
}
