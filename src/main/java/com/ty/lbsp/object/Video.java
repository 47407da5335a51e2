/*
 * Holds one video entry read from a JSON object; its fields are set only by the constructor.
 */
package com.ty.lbsp.object;

import org.json.JSONObject;

/**
 * One video of the API's lists: time is in seconds since 1970, duration is display text.
 */
public class Video {

    String title;
    String imgUrl;
    String videoUrl;
    String duration;
    long time;

    public Video(JSONObject jsonObject) {
        // Missing string fields become empty strings and a missing time becomes 0, so the getters
        // never return null.
        title = jsonObject.optString("title");
        imgUrl = jsonObject.optString("imgUrl");
        videoUrl = jsonObject.optString("videoUrl");
        duration = jsonObject.optString("duration");
        time = jsonObject.optLong("time");
    }

    public String getTitle() {
        return title;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getDuration() {
        return duration;
    }

    public long getTime() {
        return time;
    }
}
