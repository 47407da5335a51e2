/*
 * One named value that NetUtil.initJson adds to a request's JSON body.
 */
package com.ty.lbsp.net;

public class NetParam {

    String name;
    Object value;

    public NetParam(String name, Object value) {
        this.name = name;
        this.value = value;
    }
}
