/*
 * Shows a grid of image tiles and, when one is tapped, hides the grid and loads a fixed mobile
 * page for that position into an embedded WebView with JavaScript enabled. The grid is stored on
 * the shared application object instead of in this fragment, so other code holding the application
 * can reach it.
 */
package com.lorvomex.smartbt;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

public class FragmentWebMusic extends Fragment {
    private GridView gridView;
    private WebView webview;
    /**
     * These images go to the grid adapter, and the six loadUrl branches below cover positions 0 to
     * 5.
     */
    private int[] images = {R.drawable.xiami, R.drawable.baidu, R.drawable.ximalaya,R.drawable.kugou,R.drawable.shouyin,R.drawable.ertong};
    private SmartBT app;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_webmusic, container, false);
        app = (SmartBT) getActivity().getApplicationContext();
        webview = (WebView) view.findViewById(R.id.webView);
        // The WebView stays hidden until a tile is chosen, so only the grid shows at first.
        webview.setVisibility(View.GONE);

        app.gridView = (GridView) view.findViewById(R.id.gv_web);
        app.gridView.setAdapter(new AdapterGridWebMusic(getActivity(), images));
        app.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                app.gridView.setVisibility(View.GONE);
                webview.getSettings().setJavaScriptEnabled(true); //加载javascript其有是否支持javascripts
                if(position==0) webview.loadUrl("http://m.y.qq.com");
                if(position==1) webview.loadUrl("http://music.baidu.com/top/dayhot");
                if(position==2) webview.loadUrl("http://wap.kuwo.cn/wap/wap/wap-ar.htm");
                if(position==3) webview.loadUrl("http://m.kugou.com/");
                if(position==4) webview.loadUrl("http://m.xiami.com/");
                if(position==5) webview.loadUrl("http://m.ximalaya.com/");


                // The WebView is shown only after a load starts, which swaps the grid for the
                // page.
                webview.setVisibility(View.VISIBLE);
            }
        });

        return view;
    }
}
