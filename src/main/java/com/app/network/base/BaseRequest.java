/*
 * Contract that each request class fulfils so BaseExecuter can run it: a base URL, a suffix
 * appended to it, an id passed back to onSuccess, and the listener that receives the result.
 */
package com.app.network.base;

public interface BaseRequest {
    String getParameters();

    String getURL();

    int getCode();

    BaseResponseListner getResponceListner();
}
