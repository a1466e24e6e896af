/*
 * Generic holder pairing a message and debug text with a typed payload.
 */
package com.ss.android.cherrycamera.model;

public class ResponseData<T>{
    public String message;
    public T data;
    public String debug;
}
