/*
 * Provides the shared base of the map module. It turns navigation icon type codes into display
 * text and keeps the JL_MapInterface listeners that the notify methods send events to. Each notify
 * method captures its arguments and posts a Runnable to mHandler. Listeners therefore run later,
 * on the Handler's thread and in post order, over the list as it stands when the Runnable runs.
 * JL_MapNavigation is the guidance snapshot given to onNavigationNotify. The lifecycle methods are
 * empty hooks, and JL_MapPosition overrides releaseInstance.
 */
package com.jieli.jl_map;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseArray;

import com.amap.api.services.poisearch.PoiResult;

import java.util.ArrayList;
import java.util.List;

class JL_MapBase implements JL_MapExport {
    private static final String TAG = JL_MapBase.class.getSimpleName();

    /**
     * Built with the no-argument constructor, so it binds to the Looper of the thread that
     * constructs this object. That thread must have a Looper, and every listener callback below
     * runs on it.
     */
    Handler mHandler = new Handler();

    /**
     * Registered listeners in registration order, held in a plain ArrayList with no locking.
     * Registering or unregistering from inside a callback while a dispatch loop iterates can throw
     * ConcurrentModificationException.
     */
    private List<JL_MapInterface> mJLMapInterface;

    private SparseArray<String> mMapIconType;

    /**
     * The context parameter is not used in this constructor; JL_MapPosition passes its own through
     * super(context). Key 28 is written three times below, and SparseArray.put replaces the
     * earlier value, so the last assignment decides its text.
     */
    JL_MapBase(Context context) {
        mMapIconType = new SparseArray<>();
        mMapIconType.put(15,"到达目的地");
        mMapIconType.put(13,"到达服务区");
        mMapIconType.put(14,"到达收费站");
        mMapIconType.put(16,"到达隧道");
        mMapIconType.put(10,"到达途经点");
        mMapIconType.put(24,"通过索道");
        mMapIconType.put(26,"通过通道、建筑物穿越通道");
        mMapIconType.put(17,"通过人行横道");
        mMapIconType.put(28,"通过游船路线");
        mMapIconType.put(11,"进入环岛");
        mMapIconType.put(31,"通过阶梯");
        mMapIconType.put(2,"左转");
        mMapIconType.put(6,"左后方");
        mMapIconType.put(4,"左前方");
        mMapIconType.put(8,"左转掉头");
        mMapIconType.put(23,"通过直梯");
        mMapIconType.put(51,"靠左行驶");
        mMapIconType.put(52,"靠右行驶");

        mMapIconType.put(12,"驶出环岛");
        mMapIconType.put(18,"通过游船路线");
        mMapIconType.put(21,"通过过街天桥");
        mMapIconType.put(28,"通过公园");

        mMapIconType.put(3,"右转");
        mMapIconType.put(7," 右后方");
        mMapIconType.put(5,"右前方");

        mMapIconType.put(29,"通过游船路线");
        mMapIconType.put(28,"通过观光车路线");
        mMapIconType.put(25,"通过空中通道");
        mMapIconType.put(30,"通过滑道");
        mMapIconType.put(53,"减速慢行");
        mMapIconType.put(20,"通过广场");
        mMapIconType.put(22,"通过扶梯");
        mMapIconType.put(9,"直行");
        mMapIconType.put(19,"通过地下通道");
        mMapIconType.put(27,"通过行人道路");

        mMapIconType.put(0,"结束");

        mJLMapInterface = new ArrayList<>();
    }

    @Override
    public String getIconTypeText(int type) {
        // SparseArray.get returns null for an unmapped key. In that case, or for an empty mapping,
        // the code itself becomes the text: type 99 gives "99", while type 9 gives its mapped
        // string.
        String text = mMapIconType.get(type);
        return ((null == text)||(text.isEmpty()))?String.valueOf(type):text;
    }

    /**
     * Navigation snapshot sent to listeners through onNavigationNotify. As an inner class, each
     * instance belongs to an enclosing JL_MapBase. Its setters are package-private, so code
     * outside this package can only read it.
     */
    public class JL_MapNavigation{
        private String mCurrentRoad;    //当前道路名称
        private String mNextRoad;   //下一条道路名称
        private int mCurrentRoadRetainDistance; //当前道路剩余距离
        private int mIconType;  //图标类型
        private int mRetainDistance;    //总剩余距离
        private int mRetainTime;    //总剩余时间
        private int mSpeed; //当前车速

        /**
         * The current-road remaining distance is assigned directly because it has no setter. No
         * argument is checked, so nulls and negative numbers are stored as given.
         */
        JL_MapNavigation(String currentRoad, String nextRoad, int currentRoadRetainDistance, int iconType, int retainDistance, int retainTime, int speed){
            mCurrentRoadRetainDistance = currentRoadRetainDistance;
            setCurrentRoad(currentRoad);
            setNextRoad(nextRoad);
            setIconType(iconType);
            setRetainDistance(retainDistance);
            setRetainTime(retainTime);
            setSpeed(speed);
        }

        void setCurrentRoad(String currentRoad){
            mCurrentRoad = currentRoad;
        }

        void setNextRoad(String nextRoad){
            mNextRoad = nextRoad;
        }

        void setIconType(int iconType){
            mIconType = iconType;
        }

        void setRetainDistance(int retainDistance){
            mRetainDistance = retainDistance;
        }

        void setRetainTime(int retainTime){
            mRetainTime = retainTime;
        }

        void setSpeed(int speed){
            mSpeed = speed;
        }

        public String getCurrentRoad(){
            return mCurrentRoad;
        }

        public String getNextRoad(){
            return mNextRoad;
        }

        public int getIconType(){
            return mIconType;
        }

        public int getRetainDistance(){
            return mRetainDistance;
        }

        public  int getRetainTime(){
            return mRetainTime;
        }

        public int getCurrentSpeed(){
            return mSpeed;
        }

        public int getCurrentRoadRetainDistance(){
            return mCurrentRoadRetainDistance;
        }
    }

    /**
     * These hooks are empty here, so calling them does nothing unless a subclass overrides them.
     */
    public void onCreate(){}

    public void onResume(){}

    public void onPause(){}

    public void onSaveInstanceState(Bundle outState){}

    public void onDestroy(){}

    void releaseInstance(){}

    /**
     * contains compares with equals, so a listener equal to one already held is rejected with
     * false instead of being added twice and getting every event twice.
     */
    public boolean registerInterface(JL_MapInterface jlMapInterface){
        if(mJLMapInterface.contains(jlMapInterface)){
            return false;
        }

        mJLMapInterface.add(jlMapInterface);

        return true;
    }

    /**
     * Returns false for a listener that was never registered. Runnables already posted read the
     * list when they run, so a listener removed before then is skipped.
     */
    public boolean unregisterInterface(JL_MapInterface jlMapInterface){
        if(!mJLMapInterface.contains(jlMapInterface)){
            return false;
        }

        mJLMapInterface.remove(jlMapInterface);

        return true;
    }

    /**
     * Every dispatcher below follows this pattern: final captured arguments, one posted Runnable,
     * and iteration at run time. A listener registered after the post but before the Runnable runs
     * still receives the event.
     */
    void onInitSuccess(){
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for(JL_MapInterface listener : mJLMapInterface){
                    listener.onInitSuccess();
                }
            }
        });
    }

    void onInitFailure(){
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for(JL_MapInterface listener: mJLMapInterface){
                    listener.onInitFailure();
                }
            }
        });
    }

    void onCrossBitmapNotify(final Bitmap bitmap){
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for(JL_MapInterface listener : mJLMapInterface){
                    listener.onCrossBitmapNotify(bitmap);
                }
            }
        });
    }

    void onNaviStarted(){
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for(JL_MapInterface listener : mJLMapInterface){
                    listener.onNaviStarted();
                }
            }
        });
    }

    void onEndEmulatorNavi(){
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for(JL_MapInterface listener : mJLMapInterface){
                    listener.onEndEmulatorNavi();
                }
            }
        });
    }

    void onArriveDestination(){
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for(JL_MapInterface listener : mJLMapInterface){
                    listener.onArriveDestination();
                }
            }
        });
    }

    /**
     * Every listener receives the same JL_MapNavigation instance, so changes made through its
     * setters after posting are visible to them.
     */
    void onNavigationNotify(final JL_MapNavigation navigation){
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for(JL_MapInterface listener : mJLMapInterface){
                    listener.onNavigationNotify(navigation);
                }
            }
        });
    }

    void onNavigationTextNotify(final String text){
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for(JL_MapInterface listener : mJLMapInterface){
                    listener.onNavigationTextNotify(text);
                }
            }
        });
    }

    /**
     * Forwards to the listener method onLocationError.
     */
    void onMyLocationError(final int errCode, final String errText){
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for(JL_MapInterface listener : mJLMapInterface){
                    listener.onLocationError(errCode, errText);
                }
            }
        });
    }

    void onMyLocation(final JL_MapPosition.PositionInfo positionInfo){
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for(JL_MapInterface listener : mJLMapInterface){
                    listener.onLocation(positionInfo);
                }
            }
        });
    }

    public void onCalculateRouteSuccess(final String text, final String endPointAddress, final String wayPointAddress){
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for(JL_MapInterface listener : mJLMapInterface){
                    listener.onCalculateRouteSuccess(text, endPointAddress, wayPointAddress);
                }
            }
        });
    }

    public void onCalculateRouteFailure(final String error){
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for(JL_MapInterface listener : mJLMapInterface){
                    listener.onCalculateRouteFailure(error);
                }
            }
        });
    }

    /**
     * The same List object goes to every listener. The default JL_MapInterface handler iterates
     * it, so it must not be null there.
     */
    void onCalculateRouteNotify(final List<String> route){
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for(JL_MapInterface listener : mJLMapInterface){
                    listener.onCalculateRouteNotify(route);
                }
            }
        });
    }

    public void onSearchNotify(final PoiResult poiResult){
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for(JL_MapInterface listener : mJLMapInterface){
                    listener.onSearchNotify(poiResult);
                }
            }
        });
    }

}
