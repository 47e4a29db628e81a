/*
 * Holds one shared IntegralLevelEntity in a lazily created singleton and turns its fields into
 * display text and numbers for level, coin, experience and medal views. Callers store the entity
 * with setLevelEntity first; the read methods fall back to zero or empty text when none is stored.
 * The award methods scan the medal list for an entry with a pending award, either to show or hide
 * a view or to open MedalGotIndicateActivity for it.
 */
package calbelia.mafamily.utils;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import calbelia.mafamily.entity.IntegralLevelEntity;
import calbelia.mafamily.entity.MedalEntity;
import calbelia.mafamily.medalaward.MedalGotIndicateActivity;

public class LevelEntityUtils {
    private static LevelEntityUtils instance;

    /**
     * Synchronized so that concurrent first calls create just one instance.
     */
    public static synchronized LevelEntityUtils getInstance() {
        if (instance == null)
            instance = new LevelEntityUtils();
        return instance;
    }

    private IntegralLevelEntity LE;

    public void setLevelEntity(IntegralLevelEntity le) {
        this.LE = le;
    }

    public IntegralLevelEntity getLevelEntity() {
        return LE;
    }

    /**
     * Requires setLevelEntity to have stored an entity first, since the stored entity is used
     * without a null check.
     */
    public void refreshMedalInfo(ArrayList<MedalEntity> medals) {
        LE.setMedals(medals);
    }

    /**
     * Sums the count of every medal, so counts of 2, 0 and 3 give 5.
     */
    public int getMedalNum() {
        int medalNum = 0;
        if (LE != null) {
            for (int index = 0; index < LE.getMedals().size(); index++) {
                if (LE.getMedals().get(index).getMedalNum() != 0) {
                    medalNum += LE.getMedals().get(index).getMedalNum();
                }
            }
        }
        return medalNum;
    }

    public int getExpProgress() {
        int expProgress = 0;
        if (LE != null) {
            int nowPoints = LE.getPoints();
            int nextPoints = LE.getNext_points();
            if (nextPoints != 0) {
                // Integer percentage that truncates: 45 points of 120 gives 4500 / 120 = 37. A
                // zero target leaves the progress at 0 instead of dividing by zero.
                expProgress = nowPoints * 100 / nextPoints;
            }
        }
        return expProgress;
    }

    public String getCoinStr() {
        if (LE != null) {
            return "金币：" + LE.getCoin();
        }
        return "金币：0";
    }

    public String getLevelStr() {
        if (LE != null) {
            return "Lv." + LE.getLevel();
        }
        return "Lv.0";
    }

    public String getLevelName() {
        if (LE != null) {
            return LE.getRank();
        }
        return "";
    }

    public String getMedalStr() {
        if (LE != null) {
            return "勋章：" + getMedalNum();
        }
        return "勋章：0";
    }

    public String getExpStr() {
        if (LE != null) {
            return "经验值" + LE.getPoints() + "/" + LE.getNext_points();
        }
        return "经验值：0";
    }

    /**
     * Opens the screen for the first medal in list order that has a pending award, then returns,
     * so one call launches at most one activity.
     */
    public void getAwardMedal(Context con) {
        if (LE != null) {
            ArrayList<MedalEntity> list = LE.getMedals();
            for (MedalEntity medal : list) {
                if (medal.isHasAward()) {
                    Intent it = new Intent(con, MedalGotIndicateActivity.class);
                    // The extra is the medal ID minus one, so ID 3 is sent as 2.
                    it.putExtra("got_medal_type", medal.getMedalID() - 1);
                    con.startActivity(it);
                    return;
                }
            }
        }
    }

    public boolean hasMedalAward(){
        if (LE != null) {
            ArrayList<MedalEntity> list = LE.getMedals();
            for (MedalEntity medal : list) {
                if (medal.isHasAward()) {
                    return true;
                }
            }
        }
        return false;
    }

    public void setViewVisible(View view){
        if(hasMedalAward()){
            view.setVisibility(View.VISIBLE);
        }else{
            // GONE rather than INVISIBLE, so the hidden view takes no layout space.
            view.setVisibility(View.GONE);
        }
    }
    /**
     * Whether codeTag is contained in the disposable code list.
     */
    public boolean isDisposableCode(int codeTag) {
        // A missing entity, a null list or an empty list all give false.
        if (LE != null && LE.getDisposable() != null ) {
            List<Integer> disposable = LE.getDisposable();
            if(disposable.size() != 0) {
                for (int i = 0; i < disposable.size(); i++) {
                    if (codeTag == disposable.get(i)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
