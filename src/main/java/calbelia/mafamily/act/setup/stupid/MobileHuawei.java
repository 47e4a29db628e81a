/*
 * Supplies two rows, permissions first and app protection second, and maps taps on them to
 * SystemUtils screens.
 */
package calbelia.mafamily.act.setup.stupid;

import android.app.Activity;
import android.content.res.Resources;

import com.calbelia.love.R;
import com.mofind.android.base.L;

import calbelia.mafamily.utils.SystemUtils;

public class MobileHuawei extends Mobile {

    //华为
    //华为白名单
    public final String HUAWEI_APPPROTECT;

    //华为权限管理
    public final String HUAWEI_PERMISSIONS;

    /**
     * Labels are loaded from string resources after super() returns. They must be set before
     * getStupidView calls initData.
     */
    public MobileHuawei(Activity activity) {
        super(activity);
        Resources resources = activity.getResources();
        HUAWEI_APPPROTECT = resources.getString(R.string.help_huawei_appprotect);
        HUAWEI_PERMISSIONS = resources.getString(R.string.help_huawei_permissions);
    }

    @Override
    public String[] initData() {
        String[] strFunc = {HUAWEI_PERMISSIONS, HUAWEI_APPPROTECT};
        return strFunc;
    }

    @Override
    public void CustomOnItemClick(String strCase, int position) {
        // Taps do nothing unless activity is set and SystemUtils.isHUAWEI() is true. Otherwise the
        // rows still show but open nothing.
        if (activity != null && SystemUtils.getInstance().isHUAWEI()) {
            if (strCase.equalsIgnoreCase(HUAWEI_APPPROTECT)) {
                L.i("SystemUtils.HUAWEI_APPPROTECT");
                SystemUtils.getInstance().startProtectApp(activity);
            } else if (strCase.equalsIgnoreCase(HUAWEI_PERMISSIONS)) {
                SystemUtils.getInstance().startPermission(activity);
            }
        }
    }
}
