/*
 * Upload path names: a storage folder prefix and a database node.
 */
package com.evtaro.infotech.romanticphotoeditor;

public class DataConstants {
    public static final String STORAGE_PATH_UPLOADS = "uploads/";
    public static final String DATABASE_PATH_UPLOADS = "uploads";
}
