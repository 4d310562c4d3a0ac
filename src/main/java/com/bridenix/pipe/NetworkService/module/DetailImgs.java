/*
 * One picture of a product detail: the address of its image, as sent.
 */
package com.bridenix.pipe.NetworkService.module;

public class DetailImgs {
    private String imgUrl;

    public String getImgUrl() {
        return imgUrl;
    }
}
