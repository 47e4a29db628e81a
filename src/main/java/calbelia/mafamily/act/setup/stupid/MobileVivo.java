/*
 * Supplies three rows, launch boot, app permission and power saving. A tap opens the matching
 * SystemUtils screen and logs a short message.
 */
package calbelia.mafamily.act.setup.stupid;

import android.app.Activity;
import android.content.res.Resources;

import com.calbelia.love.R;
import com.mofind.android.base.L;

import calbelia.mafamily.utils.SystemUtils;

public class MobileVivo extends Mobile {

    //VIVO
    //权限设置(VIVO权限管理中权限设置)
    public final String VIVO_APPPERMISSION;

    //开机自启动(VIVO开机自启动)
    public final String VIVO_LAUNCHBOOT;

    //省电模式(VIVO省电模式)
    public final String VIVO_POWERSAVING;

    public MobileVivo(Activity activity) {
        super(activity);
        Resources resources = activity.getResources();
        VIVO_LAUNCHBOOT = resources.getString(R.string.help_VIVO_LAUNCHBOOT);
        VIVO_APPPERMISSION = resources.getString(R.string.help_VIVO_APPPERMISSION);
        VIVO_POWERSAVING = resources.getString(R.string.help_VIVO_POWERSAVING);
    }

    @Override
    public String[] initData() {
        // Rows are numbered 1 to 3 in this array order. The order the constructor assigns the
        // fields and the order the tap handler checks them do not affect numbering.
        String[] strFucs = {VIVO_LAUNCHBOOT, VIVO_APPPERMISSION, VIVO_POWERSAVING};
        return strFucs;
    }

    @Override
    public void CustomOnItemClick(String strCase, int position) {
        // No null or device check guards these calls. The log line comes before the call for the
        // permission row and after it for the other two.
        if (strCase.equalsIgnoreCase(VIVO_APPPERMISSION)) {
            L.i("权限管理");
            SystemUtils.getInstance().startVIVOAppPermission(activity);
        } else if (strCase.equalsIgnoreCase(VIVO_LAUNCHBOOT)) {
            SystemUtils.getInstance().startVIVOLanuchboot(activity);
            L.i("开机自启动");
        } else if (strCase.equalsIgnoreCase(VIVO_POWERSAVING)) {
            SystemUtils.getInstance().startVIVOPowersaving(activity);
            L.i("省电模式");
        }
    }
}
