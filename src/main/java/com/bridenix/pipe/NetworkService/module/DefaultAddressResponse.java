/*
 * Holds the member's default address, read from the data member of a server answer.
 */
package com.bridenix.pipe.NetworkService.module;

import com.bridenix.pipe.mine.model.ZSLManageAddressBean;

public class DefaultAddressResponse {
    private ZSLManageAddressBean data;

    public ZSLManageAddressBean getData() {
        return data;
    }
}
