/*
 * Holds endpoint URLs built from one base address, the storage request code and broadcast action
 * names, plus a static registry of ApkDownloader objects keyed by URL. getFileLoader returns the
 * same downloader for repeated calls with one URL until removeFileLoader drops it. fileLoadRunning
 * only reports whether a URL is still registered. The registry is a plain HashMap with no locking.
 */
package com.ty.lbsp;

import com.ty.lbsp.util.ApkDownloader;

import java.util.HashMap;

public class Constant {

    /**
     * The system property lbsp.api points the app at another API server, such as the stand-in.
     */
    public static final String BASE_HTTP_URL=System.getProperty("lbsp.api","https://api.service.example/lb_1_0_0/");

    /**
     * Each endpoint appends a path to the base, so the base must end with a slash.
     */
    public static final String MainVideoUrl=BASE_HTTP_URL+"MainVideo";

    public static final String SearchUrl=BASE_HTTP_URL+"Search";

    public static final String ShareUrl=BASE_HTTP_URL+"Share";

    public static final String suggestionFeedBackUrl=BASE_HTTP_URL+"SuggestionFeedBack";

    public static final String checkUpdateUrl=BASE_HTTP_URL+"CheckUpdate";

    /**
     * Matched in BaseActivity.onRequestPermissionsResult to spot the storage request.
     */
    public static int REQUEST_CODE_STORAGE=1000;

    /**
     * Action of the broadcast BaseActivity sends once storage permission is granted.
     */
    public static String RequestPermissions="requestPermissions";

    public static String providerName="lbspProvider";

    public static String fileLoaderPath="LbspDownload";

    public static String apkDownloadAction="apkDownLoad";

    public static final String user_agreement_url="https://static.service.example/txt/lbsp_yhxy.html";

    public static final String privacy_policy_url="https://static.service.example/txt/lbsp_yszc.html";

    public static HashMap<String, ApkDownloader> downLoadMap=new HashMap<>();

    /**
     * Two calls with the same url return one instance; a call after removeFileLoader(url) creates
     * a fresh one.
     */
    public static ApkDownloader getFileLoader(String url){
        ApkDownloader fileLoader;
        if(!downLoadMap.containsKey(url)){
            fileLoader=new ApkDownloader(url);
            downLoadMap.put(url,fileLoader);
        }else{
            fileLoader=downLoadMap.get(url);
        }
        return fileLoader;
    }

    public static void removeFileLoader(String url){
        downLoadMap.remove(url);
    }

    public static boolean fileLoadRunning(String url){
        // True from the first getFileLoader(url) until removeFileLoader(url), whatever the
        // download's actual progress.
        return downLoadMap.containsKey(url);
    }
}
