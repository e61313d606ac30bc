package com.si.liteformitron_tokindia.view;

import java.util.ArrayList;

/**
 * The video list that VideoPlayListActivity pages through: video URLs, and thumbnail URLs in the
 * same order.
 */
public class VideoListActivity {

    public static ArrayList<String> video_list = new ArrayList<>();
    public static ArrayList<String> image_list = new ArrayList<>();
}
