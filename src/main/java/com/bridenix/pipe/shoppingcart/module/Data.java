/*
 * Holds a cart's two lists of ZSLCartBean, one for hydropower materials and one for regular
 * materials. Each list is reachable both as a public field and through a getter and setter pair.
 */
package com.bridenix.pipe.shoppingcart.module;

import java.util.ArrayList;

public class Data {

    public ArrayList<ZSLCartBean> hydropowerList; //水电材料

    public ArrayList<ZSLCartBean> stuffList; //常规材料

    /**
     * Both lists are stored by reference, so later changes the caller makes to a list show through
     * here. Nothing checks for null, and toString prints null for a missing list.
     */
    public Data(ArrayList<ZSLCartBean> hydropowerList, ArrayList<ZSLCartBean> stuffList) {
        this.hydropowerList = hydropowerList;
        this.stuffList = stuffList;
    }


    public ArrayList<ZSLCartBean> getHydropowerList() {
        return hydropowerList;
    }

    public ArrayList<ZSLCartBean> getStuffList() {
        return stuffList;
    }

    public void setHydropowerList(ArrayList<ZSLCartBean> hydropowerList) {
        this.hydropowerList = hydropowerList;
    }

    public void setStuffList(ArrayList<ZSLCartBean> stuffList) {
        this.stuffList = stuffList;
    }

    @Override
    public String toString() {
        return "Data{" +
                "hydropowerList=" + hydropowerList +
                ", stuffList=" + stuffList +
                '}';
    }
}
