/*
 * Supplies a launch-boot row and a power-saving row. Each tap logs a message and opens a
 * SystemUtils screen.
 */
package calbelia.mafamily.act.setup.stupid;

import android.app.Activity;
import android.content.res.Resources;

import com.calbelia.love.R;
import com.mofind.android.base.L;

import calbelia.mafamily.utils.SystemUtils;

public class MobileSansung extends Mobile {

    //三星
    //开机自动启动(三星设置中应用程序管理)
    public final String SAMSUNG_LAUNCHBOOT;

    //三星省电模式(三星设置中其他设置省电功能)
    public final String SAMSUNG_POWERSAVING;

    /**
     * Labels are loaded from resources after super(). initData reads them only later, when the
     * adapter is built.
     */
    public MobileSansung(Activity activity) {
        super(activity);
        Resources resources = activity.getResources();
        SAMSUNG_LAUNCHBOOT = resources.getString(R.string.help_SAMSUNG_LAUNCHBOOT);
        SAMSUNG_POWERSAVING = resources.getString(R.string.help_SAMSUNG_POWERSAVING);
    }


    @Override
    public String[] initData() {
        String strFunc[] = {SAMSUNG_LAUNCHBOOT, SAMSUNG_POWERSAVING};
        return strFunc;
    }

    @Override
    public void CustomOnItemClick(String strCase, int position) {
        // No null or device check guards these calls, so activity is passed to SystemUtils exactly
        // as the constructor set it.
        if (strCase.equalsIgnoreCase(SAMSUNG_LAUNCHBOOT)) {
            L.i("三星开机自启动");
            SystemUtils.getInstance().startSamsungAppPermmission(activity);
        } else if (strCase.equalsIgnoreCase(SAMSUNG_POWERSAVING)) {
            L.i("三星省电模式");
            SystemUtils.getInstance().startSamsungSystemSetting(activity);
        }
    }
}
