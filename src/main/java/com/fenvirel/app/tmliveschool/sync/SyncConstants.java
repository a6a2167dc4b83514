package com.fenvirel.app.tmliveschool.sync;

public class SyncConstants {

    /**
     * This is the system wide authority for the account sync service
     */
    public static final String AUTHORITY = "com.fenvirel.app.tmliveschool.sync.SyncProvider";

    /**
     * Accounts are looked up by this type, so changing it hides accounts already created under the
     * old value.
     */
    public static final String ACCOUNT_TYPE = "com.fenvirel.app.tmliveschool";

    public static final String AUTHTOKEN_TYPE =  "com.fenvirel.app.tmliveschool.tokentype";
}
