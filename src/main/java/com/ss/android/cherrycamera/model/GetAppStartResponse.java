/*
 * Holds a single string field named TBD and nothing else.
 */
package com.ss.android.cherrycamera.model;

public class GetAppStartResponse {
    public String TBD;
}
