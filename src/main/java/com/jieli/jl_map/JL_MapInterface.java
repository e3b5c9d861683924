/*
 * Provides a listener base class whose callbacks JL_MapBase invokes through its Handler, so they
 * run on that Handler's thread. Every method has a default body, so a subclass overrides only the
 * events it needs. The defaults either do nothing or log the event under this class's tag; none of
 * them stores or forwards data.
 */
package com.jieli.jl_map;

import android.graphics.Bitmap;
import android.util.Log;

import com.amap.api.services.poisearch.PoiResult;

import java.util.List;

public abstract class JL_MapInterface {
    private static final String TAG = JL_MapInterface.class.getSimpleName();

    public void onInitSuccess(){}

    public void onInitFailure(){}

    public void onLocationError(int errCode, String errText){
        Log.i(TAG,"onLocationError:"+errCode+" - "+errText);
    }

    public void onLocation(JL_MapPosition.PositionInfo pos){
        // The default body dereferences pos and its LatLonPoint, so a subclass calling super needs
        // a non-null position with a point.
        Log.i(TAG,"onLocation:"+pos.getAddress()+" LatLon:"+pos.getLatLonPoint().getLatitude()+","+pos.getLatLonPoint().getLongitude());
    }

    public void onCrossBitmapNotify(Bitmap bitmap){
        Log.i(TAG,"onCrossBitmapNotify: "+bitmap);
    }

    public void onNaviStarted(){
        Log.i(TAG,"onNaviStarted: ");
    };

    public void onEndEmulatorNavi(){
        Log.i(TAG,"onEndEmulatorNavi: ");
    }

    public void onArriveDestination(){
        Log.i(TAG,"onArriveDestination: ");
    }

    public void onNavigationNotify(JL_MapBase.JL_MapNavigation navigation){
        Log.i(TAG,"onNavigationText: "+navigation);
    }

    public void onNavigationTextNotify(String text){
        Log.i(TAG,"onNavigationTextNotify: "+text);
    }

    public void onCalculateRouteSuccess(final String text, final String endPointAddress, final String wayPointAddress) {
        Log.i(TAG,"onCalculateRouteSuccess: ");
    }

    public void onCalculateRouteFailure(final String error){
        Log.i(TAG,"onCalculateRouteFailure: ");
    }

    /**
     * Logs each route entry on its own line between start and end markers; route must not be null
     * when this default runs.
     */
    public void onCalculateRouteNotify(List<String> route){
        Log.i(TAG,"onCalculateRouteNotify: 规划的路线");
        for (String nodeText : route){
            Log.i(TAG,"\t\t"+nodeText);
        }
        Log.i(TAG,"onCalculateRouteNotify: 规划的路线[END]");
    }

    public void onSearchNotify(PoiResult poiResult){
        Log.i(TAG,"onSearchNotify: poiResult");
    }

}
