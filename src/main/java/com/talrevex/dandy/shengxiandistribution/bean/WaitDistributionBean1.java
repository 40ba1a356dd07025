/*
 * A LitePal model, through DataSupport, that holds two lists: wait of WaitDistributionBean3 and
 * doing of WaitDistributionBean2. Both start as empty lists, so the getters return null only after
 * a setter or the two-argument constructor is passed null.
 */
package com.talrevex.dandy.shengxiandistribution.bean;

import java.util.ArrayList;

import org.litepal.crud.DataSupport;

public class WaitDistributionBean1 extends DataSupport{
    private ArrayList<WaitDistributionBean3> wait = new ArrayList<>();
    private ArrayList<WaitDistributionBean2> doing= new ArrayList<>();

    public ArrayList<WaitDistributionBean3> getWait() {
        return wait;
    }

    public void setWait(ArrayList<WaitDistributionBean3> wait) {
        this.wait = wait;
    }

    public ArrayList<WaitDistributionBean2> getDoing() {
        return doing;
    }

    public void setDoing(ArrayList<WaitDistributionBean2> doing) {
        this.doing = doing;
    }

    public WaitDistributionBean1() {
    }

    /**
     * Keeps the caller's list references as they are, so later changes the caller makes to those
     * lists show through this bean.
     */
    public WaitDistributionBean1(ArrayList<WaitDistributionBean3> wait, ArrayList<WaitDistributionBean2> doing) {
        this.wait = wait;
        this.doing = doing;
    }
}
