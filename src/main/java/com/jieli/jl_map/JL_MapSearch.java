/*
 * Runs keyword searches for points of interest through the AMap PoiSearch service, built on the
 * location state inherited from JL_MapPosition. The constructor builds a fixed list of category
 * names and joins them into mPoiCodeForNaviInCurrentCity. It also creates one PoiSearch and
 * registers its listener once. Each searchPosition call replaces that search's query and starts an
 * asynchronous search, and list results come back through onPoiSearched to onSearchNotify.
 */
package com.jieli.jl_map;

import android.content.Context;
import android.util.Log;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;

import java.util.ArrayList;
import java.util.List;

class JL_MapSearch extends JL_MapPosition {
    private static final String TAG = JL_MapSearch.class.getSimpleName();
    private PoiSearch mPoiSearch;
    private List<String> mPoiCodes;
    /**
     * Filled once by the constructor, with a separator before every name. With categories A and B
     * it reads "|A|B", because each name is appended as "|" plus the name onto an empty start.
     */
    String mPoiCodeForNaviInCurrentCity;


    JL_MapSearch(Context context) {
        super(context);

        mPoiCodes = new ArrayList<>();
        mPoiCodes.add("汽车服务");
        mPoiCodes.add("汽车销售");
        mPoiCodes.add("汽车维修");
        mPoiCodes.add("摩托车服务");
        mPoiCodes.add("餐饮服务");
        mPoiCodes.add("购物服务");
        mPoiCodes.add("生活服务");
        mPoiCodes.add("体育休闲服务");
        mPoiCodes.add("医疗保健服务");
        mPoiCodes.add("住宿服务");
        mPoiCodes.add("风景名胜");
        mPoiCodes.add("商务住宅");
        mPoiCodes.add("政府机构及社会团体");
        mPoiCodes.add("科教文化服务");
        mPoiCodes.add("交通设施服务");
        mPoiCodes.add("金融保险服务");
        mPoiCodes.add("公司企业");
        mPoiCodes.add("道路附属设施");
        mPoiCodes.add("地名地址信息");
        mPoiCodes.add("公共设施");
        mPoiCodes.add("通行设施");

        mPoiCodeForNaviInCurrentCity = "";
        for (String code : mPoiCodes) {
            mPoiCodeForNaviInCurrentCity += ("|" + code);
        }

        // Created with a null query; searchPosition sets the real query before every search.
        mPoiSearch = new PoiSearch(context, null);
        // Registered only here, so every later search on this object reports through
        // onPoiSearchListener.
        mPoiSearch.setOnPoiSearchListener(onPoiSearchListener);

    }

    //释放
    @Override
    void releaseInstance() {
        super.releaseInstance();
    }


    private PoiSearch.OnPoiSearchListener onPoiSearchListener = new PoiSearch.OnPoiSearchListener() {
        @Override
        public void onPoiSearched(PoiResult poiResult, int code) {
            Log.i(TAG, "onPoiSearched: ");
            // The result code is not checked before the result is handed on.
            onSearchNotify(poiResult);
        }

        @Override
        public void onPoiItemSearched(PoiItem item, int code) {
            Log.i(TAG, "onPoiItemSearched: ");
        }
    };


    /**
     * Replaces the previous query on the shared PoiSearch and returns at once; the answer arrives
     * later through onPoiSearched.
     */
    public void searchPosition(String key, String poiCode, String city) {
        PoiSearch.Query query = new PoiSearch.Query(key, poiCode, city);
        mPoiSearch.setQuery(query);
        mPoiSearch.searchPOIAsyn();
    }

    public void setSearchRange(int distance) {
        // A location is requested only when none is cached, and the method returns if there is
        // still none after that.
        if (mMyPoint == null)
            getMyLocation();
        if (mMyPoint == null)
            return;
    }


}
