package com.branoro.rest.request;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * Base of the request bodies the REST clients post as JSON; toString gives that JSON.
 */
public class BaseRequest implements Serializable {

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
