/*
 * Plans a drive route to a destination text, with an optional via point, and runs real or emulated
 * guidance with the AMap navigation SDK. A request first gets the current city from a one-shot
 * location fix if no city is known yet. It then searches the destination POI nationwide, retries
 * inside the current city if there is no good match, and reverse-geocodes the chosen point. The
 * via point goes through the same steps before AMapNavi calculates the route. Each stage is
 * started by the previous callback and steered by boolean flags shared by the search, geocode and
 * location listeners. Route and guidance events from the SDK are turned into text or objects and
 * passed on through the notify methods of the base class.
 */
package com.jieli.jl_map;

import android.content.Context;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.model.AMapLaneInfo;
import com.amap.api.navi.model.AMapModelCross;
import com.amap.api.navi.model.AMapNaviCameraInfo;
import com.amap.api.navi.model.AMapNaviCross;
import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.AMapNaviStep;
import com.amap.api.navi.model.AMapNaviTrafficFacilityInfo;
import com.amap.api.navi.model.AMapServiceAreaInfo;
import com.amap.api.navi.model.AimLessModeCongestionInfo;
import com.amap.api.navi.model.AimLessModeStat;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.navi.view.DriveWayView;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiResult;
import com.autonavi.tbt.TrafficFacilityInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

class JL_MapNavi extends JL_MapSearch {

    private static final String TAG = JL_MapNavi.class.getSimpleName();

    /**
     * Shared SDK instance taken in the constructor; it holds the calculated route used by
     * startNavi, and releaseInstance destroys it.
     */
    private AMapNavi mAMapNavi;
    /**
     * Set up for a single fix per startLocation call and used only to learn the current city when
     * no city code is known.
     */
    private AMapLocationClient mLocationClient;
    private AMapLocationClientOption mLocationOption;
    /**
     * Lane guidance view; null until setDriveWayView is called, and while null lane images are not
     * drawn.
     */
    private DriveWayView mView;
    private GeocodeSearch mGeocodeSearch;
    /**
     * Holds the result of the last startNavi or startNaviEmulator call and is cleared by stopNavi.
     */
    private boolean mIsNavi = false;
    /**
     * Set when a route request is accepted and cleared on every failure path and on route success;
     * while it is set, calculateDriveRoute turns new requests away.
     */
    private boolean mIsCalculating = false;

    /**
     * Wires the geocode, navigation and location listeners before any request can be made; the
     * SDK's built-in voice starts off and setUseInnerVoice can turn it on.
     */
    JL_MapNavi(Context context) {
        super(context);
        mGeocodeSearch = new GeocodeSearch(context);
        mGeocodeSearch.setOnGeocodeSearchListener(mGeocodeSearchListener);
        mAMapNavi = AMapNavi.getInstance(context);
        mAMapNavi.addAMapNaviListener(aMapNaviListener);
        mAMapNavi.setUseInnerVoice(false);
        mLocationClient = new AMapLocationClient(context);
        mLocationClient.setLocationListener(aMapLocationListener);// 设置监听
        //初始化定位参数
        mLocationOption = new AMapLocationClientOption();
        //设置定位模式为Battery_Saving，低功耗模式。
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        //设置定位间隔,单位毫秒
        mLocationOption.setInterval(3000);
        //设置定位请求超时时间,单位毫秒
        mLocationOption.setHttpTimeOut(20000);
        //设置是否开启缓存机制 - 缓存定位信息
        mLocationOption.setLocationCacheEnable(true);
        //设置是否返回地址信息
        mLocationOption.setNeedAddress(true);
        //设置仅定位一次
        mLocationOption.setOnceLocation(true);
        //给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
    }

    @Override
    void releaseInstance() {
        // Base resources are released first; then location updates stop, and both listeners are
        // detached before the shared navigation instance is destroyed.
        super.releaseInstance();
        mLocationClient.stopLocation();
        mLocationClient.unRegisterLocationListener(aMapLocationListener);//解除定位监听
        mAMapNavi.removeAMapNaviListener(aMapNaviListener);
        mAMapNavi.destroy();
    }

    /**
     * 设置导航模拟速度
     *
     * @param speed 指的是当前的速度
     */
    public void setEmulatorNaviSpeed(int speed) {
        mAMapNavi.setEmulatorNaviSpeed(speed);
    }

    /**
     * 设置导航附加ui
     *
     * @param view 地图页面的导航view
     */
    public void setDriveWayView(DriveWayView view) {
        this.mView = view;
    }

    /**
     * 计算线路
     *
     * @param endPoint 指的是搜索的目的地
     * @param pointText 指的是搜索的途径地
     * @return 返回检索请求结果是否有效，true为有效，false为无效
     */
    public synchronized boolean calculateDriveRoute(String endPoint, String pointText) {
        // Check and set happen inside one synchronized method, so two callers cannot both start a
        // request; a rejected call returns false and leaves the stored texts untouched.
        if (mIsCalculating) {
            return false;
        }
        mIsCalculating = true;
        mEndText = endPoint;
        mPointText = pointText;

        // With a known city code the search starts at once; otherwise a one-shot fix is requested
        // and onLocationChanged continues after storing the city, so locating happens only while
        // no city code is known.
        if (mCurrentCityCode != null && !mCurrentCityCode.isEmpty()) {
            _calculateDriveRoute(mEndText, mPointText);
        } else {
            mLocationClient.startLocation();
        }
        // True only means the request was accepted; the outcome comes later through
        // onCalculateRouteSuccess or onCalculateRouteFailure.
        return true;
    }

    private void onLocationChanged(AMapLocation amapLocation) {
        // Stores the city for the in-city retry and for trimming geocoded addresses, then
        // continues the pending request with the stored texts.
        mCurrentCityCode = amapLocation.getCityCode();
        mCurrentCityName = amapLocation.getCity();
        _calculateDriveRoute(mEndText, mPointText);
    }

    private void _calculateDriveRoute(String endPoint, String pointText) {
        // Clears the previous result, so startNavi is refused and no stale via point shows in the
        // success message until this request finishes.
        mnCalculateRouteOK = false;
        mEndSearchedText = null;
        mPointSearchedText = null;
        mEndSearchedAddress = null;
        mPointSearchedAddress = null;
        mEndLatLonPoint = null;
        mPointLatLonPoint = null;

        //先搜索目的地，无论途径地是否为空。根据目的地搜索结果判断后续流程
        mEndPointSearch = true;
        // The first pass searches without a city limit using mNaviPoiFirstCode; the in-city retry
        // is started from _onSearchNotify.
        mSearchInMyCity = false;
        searchPosition(mEndText, mNaviPoiFirstCode, "");
    }

    private void startCalculate() {
        // The SDK plans from the device's current position, so only the destination and, when
        // resolved, one via point are passed; wayPointList stays null when there is no via point.
        List<NaviLatLng> endList = new ArrayList<>();
        endList.add(new NaviLatLng(mEndLatLonPoint.getLatitude(), mEndLatLonPoint.getLongitude()));
        List<NaviLatLng> wayPointList = null;
        if (null != mPointLatLonPoint) {
            wayPointList = new ArrayList<>();
            wayPointList.add(new NaviLatLng(mPointLatLonPoint.getLatitude(), mPointLatLonPoint.getLongitude()));
        }
        // Strategy falls back to 0 if the flag conversion throws.
        int strategy = 0;
        try {

            strategy = mAMapNavi.strategyConvert(true, false, false, false,
                    false);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // The result arrives asynchronously in aMapNaviListener's onCalculateRouteSuccess or
        // onCalculateRouteFailure.
        mAMapNavi.calculateDriveRoute(endList, wayPointList, strategy);
    }

    @Override
    public void onSearchNotify(final PoiResult poiResult) {
        // Results are posted to mHandler, so POI selection and the follow-up requests run on the
        // handler's thread in posting order.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                _onSearchNotify(poiResult);
            }
        });
    }

    private void _onSearchNotify(PoiResult poiResult) {
        // The pending-search flags tell the two route stages apart; a result that comes with
        // neither flag set belongs to an ordinary search and goes to the base class.
        if (mEndPointSearch) {//终点查询回调
            // Cleared first; the retry branch below sets it again when it issues a new search.
            mEndPointSearch = false;
            mEndLatLonPoint = null;
            PoiItem endPoi = null;
            if (poiResult != null) {
                ArrayList<PoiItem> endPois = poiResult.getPois();
                int minNameLength = 0;
                // An exact title match wins at once. Otherwise the first POI is taken, and a later
                // one replaces it only if its title, minus the text from the first '(' to the last
                // ')', is shorter and still contains the search text. Example: for 'Park',
                // 'Central Park Hotel' (18) is taken, then 'Park(East Gate)' strips to 'Park' (4)
                // and replaces it. A title that strips to nothing leaves the minimum at 0, so the
                // next POI replaces it without checks.
                for (PoiItem poiItem : endPois) {
                    String title = poiItem.getTitle();
                    if (mEndText.equals(title)) {
                        endPoi = poiItem;
                        mEndSearchedText = poiItem.getTitle();
                        break;
                    }

                    String text = title.replaceAll("\\(.*\\)", "");//移除title中()里面的内容，再计算字符长度
                    int length = text.length();
                    if (minNameLength == 0 || (length < minNameLength && text.contains(mEndText))) {//找到名字更短的那个
                        endPoi = poiItem;
                        mEndSearchedText = poiItem.getTitle();
                        minNameLength = length;
                    }
                }
            }

            // A nationwide pick is accepted only if its title contains the search text, while the
            // in-city pass accepts any pick. A nationwide miss triggers one retry limited to
            // mCurrentCityCode, and a miss there ends the request with a failure message.
            if (endPoi != null && (mSearchInMyCity || mEndSearchedText.contains(mEndText))) {
                setEndPointInfo(endPoi);
                // Reset so that the via point search also starts nationwide.
                mSearchInMyCity = false;
            } else if (!mSearchInMyCity) {
                mSearchInMyCity = true;
                mEndPointSearch = true;
                searchPosition(mEndText, mPoiCodeForNaviInCurrentCity, mCurrentCityCode);
            } else {
                onCalculateRouteFailure(String.format(Locale.CHINA, "没有找到目的地%s，线路规划失败。", mEndText));
                mIsCalculating = false;
            }
        } else if (mWayPointSearch) {//途径点查询回调
            // Same selection, retry and failure rules as for the destination, applied to the via
            // point text.
            mWayPointSearch = false;
            mPointLatLonPoint = null;
            PoiItem wayPoi = null;
            if (null != poiResult) { // 搜索结果非空
                ArrayList<PoiItem> wayPois = poiResult.getPois();
                int minNameLength = 0;
                for (PoiItem poiItem : wayPois) {
                    String title = poiItem.getTitle();
                    if (mPointText.equals(title)) {
                        wayPoi = poiItem;
                        mPointSearchedText = poiItem.getTitle();
                        break;
                    }

                    String text = title.replaceAll("\\(.*\\)", "");//移除title中()里面的内容，再计算字符长度
                    int length = text.length();
                    if (minNameLength == 0 || (length < minNameLength && text.contains(mPointText))) {//找到名字更短的那个
                        wayPoi = poiItem;
                        mPointSearchedText = poiItem.getTitle();
                        minNameLength = length;
                    }
                }
            }

            if (wayPoi != null && (mSearchInMyCity || mPointSearchedText.contains(mPointText))) {
                mSearchInMyCity = false;
                setWayPointInfo(wayPoi);
            } else if (!mSearchInMyCity) {
                mSearchInMyCity = true;
                mWayPointSearch = true;
                searchPosition(mPointText, mPoiCodeForNaviInCurrentCity, mCurrentCityCode);
            } else {
                onCalculateRouteFailure(String.format(Locale.CHINA, "没有找到途经地[%s]，线路规划失败。", mPointText));
                mIsCalculating = false;
            }
        } else {
            super.onSearchNotify(poiResult);
        }
    }

    /**
     * Builds a fallback address from the POI fields, adding province and city only when the POI
     * lies outside the current city or no city is known. It then asks for a reverse geocode within
     * 10 m; mEndPointLocation tells the callback which point the answer belongs to.
     */
    private void setEndPointInfo(PoiItem poi) {
        mEndLatLonPoint = poi.getLatLonPoint();
        //逆向地址编码，查询目的地详细信息
        if (mCurrentCityCode == null || !mCurrentCityCode.equals(poi.getCityCode())) {
            mEndSearchedAddress = poi.getProvinceName() + poi.getCityName() + poi.getAdName() + poi.getSnippet();
        } else {
            mEndSearchedAddress = poi.getAdName() + poi.getSnippet();
        }
        mEndPointLocation = true;
        RegeocodeQuery query = new RegeocodeQuery(mEndLatLonPoint, 10f, "autonavi");
        mGeocodeSearch.getFromLocationAsyn(query);
    }

    /**
     * Same as setEndPointInfo for the via point; mWayPointLocation sends the geocode answer to the
     * via point branch of onLocation.
     */
    private void setWayPointInfo(PoiItem poi) {
        mPointLatLonPoint = poi.getLatLonPoint();
        //逆向地址编码，查询途经地详细信息
        if (mCurrentCityCode == null || !mCurrentCityCode.equals(poi.getCityCode())) {
            mPointSearchedAddress = poi.getProvinceName() + poi.getCityName() + poi.getAdName() + poi.getSnippet();
        } else {
            mPointSearchedAddress = poi.getAdName() + poi.getSnippet();
        }
        mWayPointLocation = true;
        RegeocodeQuery query = new RegeocodeQuery(mPointLatLonPoint, 10f, "autonavi");
        mGeocodeSearch.getFromLocationAsyn(query);
    }

    /**
     * Handles the address for whichever point has its location flag set: trims it, marks it as
     * nearby if needed, then starts the next stage or the route calculation.
     */
    private void onLocation(String address) {
        if (mEndPointLocation) {
            mEndPointLocation = false;
            // Keeps only the text after the current city name. Example: with city 'CityA', 'ProvX
            // CityA DistY Road 1' becomes ' DistY Road 1'; an address without the city name is
            // kept whole.
            if (mCurrentCityName != null && address.contains(mCurrentCityName)) {
                mEndSearchedAddress = address.substring(address.indexOf(mCurrentCityName) + mCurrentCityName.length());
            } else {
                mEndSearchedAddress = address;
            }
            // If the address does not mention the chosen POI title, '附近' (nearby) is appended; the
            // endsWith check keeps it from being added twice.
            if (!mEndSearchedAddress.contains(mEndSearchedText)
                    && !mEndSearchedAddress.endsWith("附近")) {
                mEndSearchedAddress = mEndSearchedAddress + "附近";
            }
            // The via point search starts only now, after the destination is fully resolved, so
            // the two stages never overlap; with no via point the route is calculated at once and
            // the method returns.
            if (mPointText != null && !mPointText.isEmpty()) {
                mWayPointSearch = true;
                searchPosition(mPointText, mNaviPoiFirstCode, "");
            } else {
                startCalculate();
                return;
            }
        }
        // Reached on a later callback after the via point's reverse geocode; when the destination
        // branch above falls through, this flag is still false.
        if (mWayPointLocation) {
            mWayPointLocation = false;
            if (mCurrentCityName != null && address.contains(mCurrentCityName)) {
                mPointSearchedAddress = address.substring(address.indexOf(mCurrentCityName) + mCurrentCityName.length());
            } else {
                mPointSearchedAddress = address;
            }
            if (!mPointSearchedAddress.contains(mPointSearchedText)
                    && !mPointSearchedAddress.endsWith("附近")) {
                mPointSearchedAddress = mPointSearchedAddress + "附近";
            }
            // Both points are resolved at this point, so startCalculate uses the destination and
            // via coordinates together.
            startCalculate();
        }
    }

    /**
     * 停止导航
     *
     * @return 返回操作是否成功，true为成功，false为失败
     */
    public boolean stopNavi() {
        // Always reports success; the SDK is told to stop only if guidance was started through
        // this object.
        if (mIsNavi) {
            mAMapNavi.stopNavi();
            mIsNavi = false;
        }
        return true;
    }

    /**
     * 检测是否正在导航
     *
     * @return 返回是否正在导航，true为正在导航，false未在导航
     */
    public boolean isNavi() {
        return mIsNavi;
    }

    /**
     * 开启模拟导航
     *
     * @return 返回是否成功开启导航
     */
    public boolean startNaviEmulator() {
        // Location tracking from the base class stops first; guidance starts only if a route
        // succeeded since the last request, otherwise false is returned.
        stopLocationTracking();
        if (mnCalculateRouteOK) {
            mIsNavi = mAMapNavi.startNavi(2);//模拟导航
            return mIsNavi;
        }
        return false;
    }

    /**
     * 开始导航
     *
     * @return 返回是否成功开启导航
     */
    public boolean startNavi() {
        stopLocationTracking();
        if (mnCalculateRouteOK) {
            mIsNavi = mAMapNavi.startNavi(1);//实时导航
            return mIsNavi;
        }
        return false;
    }

    public void setUseInnerVoice(boolean useInnerVoice) {
        mAMapNavi.setUseInnerVoice(useInnerVoice);
    }

    //############## 导航开启 ##############
    private String mEndSearchedText;
    /**
     * Category used by the first nationwide search for both points; the in-city retry uses
     * mPoiCodeForNaviInCurrentCity instead.
     */
    private String mNaviPoiFirstCode = "地名地址信息";
    /**
     * Set while a destination POI search is pending, so _onSearchNotify knows which stage a result
     * belongs to.
     */
    private boolean mEndPointSearch;
    /**
     * Set while a via point POI search is pending; the destination flag is checked first in
     * _onSearchNotify.
     */
    private boolean mWayPointSearch;
    /**
     * True during the in-city retry, which drops the title check and turns a further miss into a
     * failure.
     */
    private boolean mSearchInMyCity;
    /**
     * Set while a reverse geocode for the destination is pending; also picks which fallback
     * address the geocode callback uses.
     */
    private boolean mEndPointLocation = false;
    private boolean mWayPointLocation = false;
    /**
     * True only from a route success until the next request resets it; startNavi and
     * startNaviEmulator check it.
     */
    private boolean mnCalculateRouteOK;
    private String mPointSearchedAddress;
    private LatLonPoint mEndLatLonPoint;
    private LatLonPoint mPointLatLonPoint;
    private String mEndSearchedAddress;
    private String mPointSearchedText;
    /**
     * Raw texts of the current request; mPointText may be null or empty when there is no via
     * point.
     */
    private String mEndText;
    private String mPointText;
    /**
     * Filled by the location fix; while non-empty, later requests skip locating.
     */
    private String mCurrentCityCode;
    private String mCurrentCityName;

    /**
     * Most callbacks only log; route results, guidance text, guidance info, junction images and
     * lane info are passed on.
     */
    private AMapNaviListener aMapNaviListener = new AMapNaviListener() {
        @Override
        public void onInitNaviSuccess() {
            onInitSuccess();
        }

        @Override
        public void onInitNaviFailure() {
            Log.i(TAG, "onInitNaviFailure: ");
            onInitFailure();
        }

        @Override
        public void onStartNavi(int type) {
            Log.i(TAG, "onStartNavi: ");
            onNaviStarted();
        }

        @Override
        public void onTrafficStatusUpdate() {
            Log.i(TAG, "onTrafficStatusUpdate: ");
        }

        @Override
        public void onLocationChange(AMapNaviLocation aMapNaviLocation) {
            Log.d(TAG, "onLocationChange: "+aMapNaviLocation);
        }

        @Override
        public void onGetNavigationText(int i, String s) {
            Log.i(TAG, "onGetNavigationText: "+i+" text:"+s);
        }

        @Override
        public void onGetNavigationText(String s) {
            Log.i(TAG, "onGetNavigationText: "+s);
            // Only this one-argument variant passes the text to the base class; the variant with a
            // type only logs.
            onNavigationTextNotify(s);
        }

        @Override
        public void onEndEmulatorNavi() {
            Log.i(TAG, "onEndEmulatorNavi: ");
            JL_MapNavi.this.onEndEmulatorNavi();
        }

        @Override
        public void onArriveDestination() {
            Log.i(TAG, "onArriveDestination: ");
            JL_MapNavi.this.onArriveDestination();
        }

        @Override
        public void onCalculateRouteFailure(int i) {
            Log.i(TAG, "onCalculateRouteFailure: ");
            // Clearing the flag lets calculateDriveRoute accept a new request; mnCalculateRouteOK
            // stays false from the reset in _calculateDriveRoute.
            mIsCalculating = false;
            JL_MapNavi.this.onCalculateRouteFailure("线路规划失败，请重试。");
        }

        @Override
        public void onReCalculateRouteForYaw() {
            Log.i(TAG, "onReCalculateRouteForYaw: ");
        }

        @Override
        public void onReCalculateRouteForTrafficJam() {
            Log.i(TAG, "onReCalculateRouteForTrafficJam: ");
        }

        @Override
        public void onArrivedWayPoint(int i) {
            Log.i(TAG, "onArrivedWayPoint: ");
        }

        @Override
        public void onGpsOpenStatus(boolean b) {
            Log.i(TAG, "onGpsOpenStatus: ");
        }

        @Override
        public void onNaviInfoUpdate(NaviInfo naviInfo) {
            Log.i(TAG, "onNaviInfoUpdate: ");
            // Copies road names, distances, time, speed and icon type into a JL_MapNavigation for
            // the base class listeners.
            onNavigationNotify(new JL_MapNavigation(naviInfo.getCurrentRoadName(),
                    naviInfo.getNextRoadName(),
                    naviInfo.getCurStepRetainDistance(),
                    naviInfo.getIconType(),
                    naviInfo.getPathRetainDistance(),
                    naviInfo.getPathRetainTime(),
                    naviInfo.getCurrentSpeed()));
        }

        @Override
        public void onNaviInfoUpdated(AMapNaviInfo aMapNaviInfo) {
            Log.i(TAG, "onNaviInfoUpdated: ");
        }

        @Override
        public void updateCameraInfo(AMapNaviCameraInfo[] aMapNaviCameraInfos) {
            Log.i(TAG, "updateCameraInfo: ");
        }

        @Override
        public void updateIntervalCameraInfo(AMapNaviCameraInfo aMapNaviCameraInfo, AMapNaviCameraInfo aMapNaviCameraInfo1, int i) {
            Log.i(TAG, "updateIntervalCameraInfo: ");
        }

        @Override
        public void onServiceAreaUpdate(AMapServiceAreaInfo[] aMapServiceAreaInfos) {
            Log.i(TAG, "onServiceAreaUpdate: ");
        }

        @Override
        public void showCross(AMapNaviCross aMapNaviCross) {
            Log.i(TAG, "showCross: ");
            // Passes the junction image on as a bitmap; hideCross sends no matching notice.
            onCrossBitmapNotify(aMapNaviCross.getBitmap());
        }

        @Override
        public void hideCross() {
            Log.i(TAG, "hideCross: ");
        }

        @Override
        public void showModeCross(AMapModelCross aMapModelCross) {
            Log.i(TAG, "showModeCross: ");
        }

        @Override
        public void hideModeCross() {
            Log.i(TAG, "hideModeCross: ");
        }

        @Override
        public void showLaneInfo(AMapLaneInfo[] aMapLaneInfos, byte[] bytes, byte[] bytes1) {
            Log.i(TAG, "showLaneInfo: ");
        }

        @Override
        public void showLaneInfo(AMapLaneInfo aMapLaneInfo) {
            Log.i(TAG, "showLaneInfo: ");
            aMapLaneInfo.getLaneTypeIdArray();
            // Lane images are drawn only when a DriveWayView was set.
            if (mView != null) {
                mView.loadDriveWayBitmap(aMapLaneInfo);
            }
        }

        @Override
        public void hideLaneInfo() {
            Log.i(TAG, "hideLaneInfo: ");
        }

        @Override
        public void onCalculateRouteSuccess(int[] ints) {
            Log.i(TAG, "onCalculateRouteSuccess: ");
            mAMapNavi.getNaviGuideList();
            // Reads the path the SDK chose for guidance; its total length goes into the summary
            // message.
            AMapNaviPath path = mAMapNavi.getNaviPath();
            mAMapNavi.getNaviPaths();
            mAMapNavi.getTrafficStatuses(0, 0);
            int length = path.getAllLength();
            List<AMapNaviStep> steps = path.getSteps();

            List<String> mapSteps = new ArrayList<>();
            // Builds one line per step, numbered from 1 by s: the road of the step's first link,
            // its length in metres, its time in seconds and the manoeuvre text from
            // getIconTypeText. Example: a first step of 350 m and 40 s gives '1 - 进入路段<road>
            // 长度[350]米, 预计耗时[40]秒, 之后[...]'.
            for (int i = 0, s = 1; i < steps.size(); i++, s++) {
                AMapNaviStep step = steps.get(i);
                int stepLength = step.getLength();
                int type = step.getIconType();
                int time = step.getTime();
                String stepStr = String.format(Locale.CHINA, "%d - 进入路段%s 长度[%d]米, 预计耗时[%d]秒, 之后[%s]",
                        s, step.getLinks().get(0).getRoadName(),
                        stepLength, time, getIconTypeText(type));
                Log.i(TAG, "onCalculateRouteSuccess: " + stepStr);
                mapSteps.add(stepStr);
            }

            String strGuide;
            // Names the via point only when one was resolved in this request, since
            // _calculateDriveRoute clears mPointSearchedText.
            if (mPointSearchedText != null && !mPointSearchedText.isEmpty()) {
                strGuide = String.format(Locale.CHINA, "线路规划成功，从当前位置经过%s到%s，全长%d米。",
                        mPointSearchedText, mEndSearchedText, length);
            } else {
                strGuide = String.format(Locale.CHINA, "线路规划成功，从当前位置到%s，全长%d米。",
                        mEndSearchedText, length);
            }

            // Marked usable before the notices go out, so a listener may call startNavi from
            // inside its callback.
            mnCalculateRouteOK = true;

            mIsCalculating = false;
            onCalculateRouteNotify(mapSteps);
            JL_MapNavi.this.onCalculateRouteSuccess(strGuide, mEndSearchedAddress, mPointSearchedAddress);
        }

        @Override
        public void notifyParallelRoad(int i) {
            Log.i(TAG, "notifyParallelRoad: ");
        }

        @Override
        public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo aMapNaviTrafficFacilityInfo) {
            Log.i(TAG, "OnUpdateTrafficFacility: ");
        }

        @Override
        public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo[] aMapNaviTrafficFacilityInfos) {
            Log.i(TAG, "OnUpdateTrafficFacility: ");
        }

        @Override
        public void OnUpdateTrafficFacility(TrafficFacilityInfo trafficFacilityInfo) {
            Log.i(TAG, "OnUpdateTrafficFacility: ");
        }

        @Override
        public void updateAimlessModeStatistics(AimLessModeStat aimLessModeStat) {
            Log.i(TAG, "updateAimlessModeStatistics: ");
        }

        @Override
        public void updateAimlessModeCongestionInfo(AimLessModeCongestionInfo aimLessModeCongestionInfo) {
            Log.i(TAG, "updateAimlessModeCongestionInfo: ");
        }

        @Override
        public void onPlayRing(int i) {
            Log.i(TAG, "onPlayRing: ");
        }
    };

    /**
     * 声明mGeocodeSearchListener对象，监听逆向地址编码
     */
    private GeocodeSearch.OnGeocodeSearchListener mGeocodeSearchListener = new GeocodeSearch.OnGeocodeSearchListener() {
        // 逆向地址编码
        @Override
        public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
            Log.i(TAG, "onRegeocodeSearched: ");
            // The formatted address is passed on whole. onLocation trims it against the current
            // city name. A failed lookup or an empty address keeps the one built from the POI.
            String address = (result == null || result.getRegeocodeAddress() == null) ? null : result.getRegeocodeAddress().getFormatAddress();
            if (address == null || address.isEmpty()) {
                address = mEndPointLocation ? mEndSearchedAddress : mPointSearchedAddress;
            }
            onLocation(address);
        }

        // 地址编码回调
        @Override
        public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {
            Log.i(TAG, "onGeocodeSearched: ");
        }
    };
    
    /**
     * Receives the one-shot fix started by calculateDriveRoute and hands it to the outer
     * onLocationChanged, which continues the route request.
     */
    AMapLocationListener aMapLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            JL_MapNavi.this.onLocationChanged(amapLocation);
        }
    };

    //############## 导航结束 ##############
}
