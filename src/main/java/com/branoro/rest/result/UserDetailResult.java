/*
 * Server response whose content holds two short-number fields and a postal address.
 */
package com.branoro.rest.result;

import com.google.gson.annotations.SerializedName;

public class UserDetailResult extends BaseResult {

    private Content content;

    public Content getContent() {
        return content;
    }

    public void setContent(Content content) {
        this.content = content;
    }

    public class Content {

        @SerializedName("midea-reserve10")
        private String mideaCornet;

        @SerializedName("midea-reserve9")
        private String insideCornet;

        @SerializedName("postalAddress")
        private String address;

        public String getInsideCornet() {
            return insideCornet;
        }

        public void setInsideCornet(String insideCornet) {
            this.insideCornet = insideCornet;
        }

        public String getMideaCornet() {
            return mideaCornet;
        }

        public void setMideaCornet(String mideaCornet) {
            this.mideaCornet = mideaCornet;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }
    }
}
