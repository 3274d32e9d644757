/*
 * Stores the application Context in a static field when the process starts, and on first request
 * parses the bundled region.xml asset into a flat list of regions that every caller shares.
 * getRegionList opens the asset through that Context, so it needs onCreate to have run first.
 */
package com.garsalia.mental_rehabilitation_user;

import android.app.Application;
import android.content.Context;
import android.util.Xml;

import com.garsalia.mental_rehabilitation_user.bean.XMLRegion;
import com.garsalia.mental_rehabilitation_user.util.LogUtils;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 应用入口：保存全局Context，并提供assets/region.xml中的省市区集合
 */
public class App extends Application {

    /**
     * Set in onCreate and null until then, so neither getContext nor getRegionList gives a usable
     * result before the Application is created.
     */
    private static Context sContext;
    /**
     * Cached parse result. It stays null after a failed read, so the next getRegionList call tries
     * the parse again.
     */
    private static List<XMLRegion> sRegionList;

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }

    /**
     * 读取省市区集合（只解析一次）
     *
     * @return 省市区集合，读取失败时为null
     */
    public static synchronized List<XMLRegion> getRegionList() {
        if (sRegionList == null) {
            sRegionList = readRegionList(sContext);
        }
        return sRegionList;
    }

    private static List<XMLRegion> readRegionList(Context context) {
        try (InputStream in = context.getAssets().open("region.xml")) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            List<XMLRegion> list = new ArrayList<>();
            // Every region start tag is taken whatever its nesting depth. Provinces, cities and
            // districts land in one list in document order, and the hierarchy survives only
            // through parent_id. An absent attribute yields null.
            for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                if (type == XmlPullParser.START_TAG && "region".equals(parser.getName())) {
                    XMLRegion region = new XMLRegion();
                    region.setRegion_id(parser.getAttributeValue(null, "region_id"));
                    region.setRegion_name(parser.getAttributeValue(null, "region_name"));
                    region.setParent_id(parser.getAttributeValue(null, "parent_id"));
                    list.add(region);
                }
            }
            return list;
        } catch (Exception e) {
            LogUtils.i("读取region.xml失败：" + e.getMessage());
            return null;
        }
    }
}
