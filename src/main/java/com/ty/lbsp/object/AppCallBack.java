/*
 * A general callback whose argument count and types each caller defines, such as a single int
 * progress value.
 */
package com.ty.lbsp.object;

public interface AppCallBack {
    void execute(Object... params);
}
