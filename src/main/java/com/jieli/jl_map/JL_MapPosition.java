/*
 * Adds device location to JL_MapBase. Each successful fix from the AMap location client goes to
 * mLocationListener, which stores the point in mMyPoint and starts an asynchronous
 * reverse-geocode. The geocode listener then wraps the formatted address and point in a
 * PositionInfo and dispatches it through onMyLocation; failed fixes go out through
 * onMyLocationError instead. startLocationTracking and stopLocationTracking switch updates on and
 * off and keep a local flag. getMyLocation triggers the same geocode path from the cached fix, and
 * releaseInstance stops updates and detaches the listener.
 */
package com.jieli.jl_map;

import android.content.Context;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;

import java.text.SimpleDateFormat;
import java.util.Date;

class JL_MapPosition extends JL_MapBase{
    private static final String TAG = JL_MapPosition.class.getSimpleName();

    private AMapLocationClient mLocationClient;
    private AMapLocationClientOption mLocationOption;
    private GeocodeSearch mGeocodeSearch;

    /**
     * Set only by startLocationTracking and stopLocationTracking after the client call returns, so
     * it reflects what was requested, not a state reported by the client.
     */
    private boolean mIsLocationTracking = false;

    /**
     * Address and coordinate pair sent to listeners' onLocation. It is an inner class, so each
     * instance needs an enclosing JL_MapPosition; the geocode listener supplies the current one.
     */
    public class PositionInfo{
        private String mAddress;
        private LatLonPoint mLatLonPoint;

        PositionInfo(String address, LatLonPoint point){
            setAddress(address);
            setLatLonPoint(point);
        }

        void setAddress(String address){
            mAddress = address;
        }

        void setLatLonPoint(LatLonPoint point){
            mLatLonPoint = point;
        }

        public final String getAddress(){
            return mAddress;
        }

        public final LatLonPoint getLatLonPoint(){
            return mLatLonPoint;
        }
    }

    private GeocodeSearch.OnGeocodeSearchListener mGeocodeSearchListener = new GeocodeSearch.OnGeocodeSearchListener() {
        @Override
        public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
            Log.i(TAG, "onRegeocodeSearched: ");
            // A null result or address ends the call without notifying anyone, so that fix
            // produces no onLocation; rCode is not examined.
            if (regeocodeResult == null || regeocodeResult.getRegeocodeAddress() == null) {
                return;
            }
            // The point is taken from the query, not from mMyPoint, so each result carries the
            // coordinate it was requested for even if mMyPoint has since been replaced.
            JL_MapPosition.PositionInfo info = new JL_MapPosition.PositionInfo(regeocodeResult.getRegeocodeAddress().getFormatAddress(),regeocodeResult.getRegeocodeQuery().getPoint());
            onMyLocation(info);
        }

        @Override
        public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {
            // This class only ever requests reverse geocoding, so this callback just logs.
            Log.i(TAG, "onGeocodeSearched: ");
        }
    };

    private AMapLocationListener mLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            // A null location is ignored silently. Error code 0 is treated as success, and any
            // other code is reported as a location error.
            if (amapLocation != null) {
                if (amapLocation.getErrorCode() == 0) {
                    //可在其中解析amapLocation获取相应内容。
                    amapLocation.getLocationType();//获取当前定位结果来源
                    amapLocation.getLatitude();//获取纬度
                    amapLocation.getLongitude();//获取经度
                    amapLocation.getAccuracy();//获取精度信息
                    amapLocation.getAddress();//地址
                    amapLocation.getCountry();//国家信息
                    amapLocation.getProvince();//省信息
                    amapLocation.getCity();//城市信息
                    amapLocation.getDistrict();//城区信息
                    amapLocation.getStreet();//街道信息
                    amapLocation.getStreetNum();//街道门牌号信息
                    amapLocation.getCityCode();//城市编码
                    amapLocation.getAdCode();//地区编码
                    amapLocation.getAoiName();//获取当前定位点的AOI信息
                    amapLocation.getBuildingId();//获取当前室内定位的建筑物Id
                    amapLocation.getFloor();//获取当前室内定位的楼层
                    amapLocation.getGpsAccuracyStatus();//获取GPS的当前状态
                    //获取定位时间
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date date = new Date(amapLocation.getTime());
                    df.format(date);
                    Log.i(TAG, "onLocationChanged: "+
                            "getLocationType:"+amapLocation.getLocationType()+"\n"+//获取当前定位结果来源
                            "getLatitude:"+amapLocation.getLatitude()+"\n"+//获取纬度
                            "getLongitude:"+amapLocation.getLongitude()+"\n"+//获取经度
                            "getAccuracy:"+amapLocation.getAccuracy()+"\n"+//获取精度信息
                            "getAddress:"+amapLocation.getAddress()+"\n"+//地址
                            "getCountry:"+amapLocation.getCountry()+"\n"+//国家信息
                            "getCity:"+amapLocation.getCity()+"\n"+//城市信息
                            "getDistrict:"+amapLocation.getDistrict()+"\n"+//城区信息
                            "getStreet:"+amapLocation.getStreet()+"\n"+//街道信息
                            "getStreetNum:"+amapLocation.getStreetNum()+"\n"+//街道门牌号信息
                            "getCityCode:"+amapLocation.getCityCode()+"\n"+//城市编码
                            "getAdCode:"+amapLocation.getAdCode()+"\n"+//地区编码
                            "getAoiName:"+amapLocation.getAoiName()+"\n"+//获取当前定位点的AOI信息
                            "getBuildingId:"+amapLocation.getBuildingId()+"\n"+//获取当前室内定位的建筑物Id
                            "getFloor:"+amapLocation.getFloor()+"\n"+//获取当前室内定位的楼层
                            "getGpsAccuracyStatus:"+amapLocation.getGpsAccuracyStatus()+"\n"+//获取GPS的当前状态
                            "getDescription:"+amapLocation.getDescription()+"\n"+//获取定位信息描述
                            "getLocationDetail:"+amapLocation.getLocationDetail()+"\n"+//获取定位信息详细信息
                            "getSpeed:"+amapLocation.getSpeed()+"\n\n");
                    // Overwrites the shared mMyPoint, which getMyLocation also writes; the last
                    // write from either path wins.
                    mMyPoint = new LatLonPoint(amapLocation.getLatitude(), amapLocation.getLongitude());
                    //构造逆地理编码查询
                    RegeocodeQuery query = new RegeocodeQuery(mMyPoint,10,GeocodeSearch.AMAP);
                    //异步获得地址
                    mGeocodeSearch.getFromLocationAsyn(query);
                }else {
                    //定位失败
                    Log.e("AmapError","location Error, ErrCode:"
                            + amapLocation.getErrorCode() + ", errInfo:"
                            + amapLocation.getErrorInfo());
                    // Sends the AMap error code and text to listeners' onLocationError through the
                    // base class Handler.
                    onMyLocationError(amapLocation.getErrorCode(), amapLocation.getErrorInfo());
                }
            }
        }
    };

    LatLonPoint mMyPoint;

    /**
     * Listeners and options are attached before any request is made. No fix is requested until
     * startLocationTracking calls startLocation.
     */
    JL_MapPosition(Context context){
        super(context);
        mGeocodeSearch = new GeocodeSearch(context);
        mGeocodeSearch.setOnGeocodeSearchListener(mGeocodeSearchListener);

        mLocationClient = new AMapLocationClient(context);
        mLocationClient.setLocationListener(mLocationListener);

        mLocationOption = new AMapLocationClientOption();
        //设置定位模式为高精度模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //是否只获取一次定位结果
        mLocationOption.setOnceLocation(false);
        //设置定位间隔
        mLocationOption.setInterval(3000);
        //设置是否返回地址描述
        mLocationOption.setNeedAddress(true);
        //设置网络请求超时时间
        mLocationOption.setHttpTimeOut(20000);
        //开启缓存机制
        mLocationOption.setLocationCacheEnable(true);
        mLocationClient.setLocationOption(mLocationOption);

        // Starts in single-fix mode: passing false here sets once-location to true, replacing the
        // setOnceLocation(false) above on the same option object.
        setLocationMonitor(false);
    }

    /**
     * Passing true selects continuous updates and false a single fix. This only changes
     * mLocationOption and does not pass it to the client again.
     */
    public void setLocationMonitor(boolean bEnable){
        mLocationOption.setOnceLocation((bEnable)?false:true);
    }

    @Override
    void releaseInstance() {
        super.releaseInstance();
        stopLocationTracking();
        mLocationClient.unRegisterLocationListener(mLocationListener);
    }

    public boolean isLocationTracking(){
        return mIsLocationTracking;
    }

    public void startLocationTracking(){
        mLocationClient.startLocation();
        mIsLocationTracking = true;
    }

    public void stopLocationTracking(){
        mLocationClient.stopLocation();
        mIsLocationTracking = false;
    }

    /**
     * Returns the client's cached fix at once, or null when it has none. For a non-null fix it
     * also updates mMyPoint and starts a reverse geocode, so listeners later receive onLocation
     * with its address.
     */
    public AMapLocation getMyLocation(){
        AMapLocation amapLocation = mLocationClient.getLastKnownLocation();
        if (amapLocation == null) {
            return null;
        }
        mMyPoint = new LatLonPoint(amapLocation.getLatitude(), amapLocation.getLongitude());
        //构造逆地理编码查询
        RegeocodeQuery query = new RegeocodeQuery(mMyPoint,10,GeocodeSearch.AMAP);
        //异步获得地址
        mGeocodeSearch.getFromLocationAsyn(query);
        return amapLocation;
    }
}
