/*
 * Request object holding one ID card string; its @Expose mark lets Gson serialization that honors
 * the annotation include it.
 */
package com.branoro.ess.rest.request;

import com.google.gson.annotations.Expose;
import com.branoro.rest.request.BaseRequest;

public class EssLegalAgreeRequest extends BaseRequest {

    @Expose
    private String  idCard;


    public String getIdCard() {
        return idCard;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }
}
