/*
 * Supplies two fixed rows, notification settings and lock-screen settings, whose labels are
 * written as constants instead of string resources.
 */
package calbelia.mafamily.act.setup.stupid;

import android.app.Activity;

import calbelia.mafamily.utils.SystemUtils;

public class MobileNormal extends Mobile {

    public static final String NORMAL_INFORMATION = "开启消息通知";
    public static final String NORMAL_SYSTEMLOCKSCREEN = "关闭系统锁屏";

    public MobileNormal(Activity activity) {
        super(activity);
    }


    @Override
    public String[] initData() {
        String strFunc[] = {NORMAL_INFORMATION, NORMAL_SYSTEMLOCKSCREEN};
        return strFunc;
    }

    @Override
    public void CustomOnItemClick(String strCase, int position) {
        // Only a null activity stops the tap. No device check is made, and each label opens its
        // own SystemUtils settings screen.
        if (activity != null) {
            if (strCase.equalsIgnoreCase(NORMAL_INFORMATION)) {
                SystemUtils.getInstance().goNotifySetting(activity);
            } else if (strCase.equalsIgnoreCase(NORMAL_SYSTEMLOCKSCREEN)) {
                SystemUtils.getInstance().goLockSetting(activity);
            }
        }
    }
}
