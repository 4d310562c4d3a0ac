/*
 * One advert, holding only its picture URL; being Serializable, it fits in a Bundle.
 */
package com.bridenix.pipe.NetworkService.module;

import java.io.Serializable;

public class AdvertData implements Serializable {
    private String picUrl;

    public String getPicUrl() {
        return picUrl;
    }
}
