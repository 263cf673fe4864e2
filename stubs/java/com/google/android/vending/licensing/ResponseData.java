/*
 * Stand-in for the licensing library's (LVL) ResponseData: parses a licence response of the form
 * "code|nonce|package|versionCode|userId|timestamp", optionally followed by ":extra".
 */
package com.google.android.vending.licensing;

public class ResponseData {
    public int responseCode;
    public int nonce;
    public String packageName;
    public String versionCode;
    public String userId;
    public long timestamp;
    public String extra;

    public static ResponseData parse(String responseData) {
        int colon = responseData.indexOf(':');
        String main = colon == -1 ? responseData : responseData.substring(0, colon);
        String[] fields = main.split("\\|");
        if (fields.length < 6) {
            throw new IllegalArgumentException("Wrong number of fields.");
        }
        ResponseData data = new ResponseData();
        data.extra = colon == -1 ? "" : responseData.substring(colon + 1);
        data.responseCode = Integer.parseInt(fields[0]);
        data.nonce = Integer.parseInt(fields[1]);
        data.packageName = fields[2];
        data.versionCode = fields[3];
        data.userId = fields[4];
        data.timestamp = Long.parseLong(fields[5]);
        return data;
    }
}
