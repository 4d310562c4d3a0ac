/*
 * A member's delivery address: its maId and mId, the consignee, phone and address text, and the
 * isDefault flag. Only isDefault has a setter, so a copy held in memory can be marked default or
 * not locally. Serializable lets it travel in an Intent.
 */
package com.bridenix.pipe.mine.model;

import java.io.Serializable;

public class ZSLManageAddressBean implements Serializable {
    private String maId;
    private String mId;
    private String consignee;
    private String phone;
    private String address;
    // "1" for the default address, else "0"
    private String isDefault;

    public String getMaId() {
        return maId;
    }

    public String getmId() {
        return mId;
    }

    public String getConsignee() {
        return consignee;
    }

    public String getPhone() {
        return phone;
    }

    public String getAddress() {
        return address;
    }

    public String getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(String isDefault) {
        this.isDefault = isDefault;
    }
}
