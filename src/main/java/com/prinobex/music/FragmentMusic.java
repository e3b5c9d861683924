/*
 * Lists the device's music from the media store and offers a grid of web music sources shown in a
 * WebView, sharing its views and the bound service through the SmartBT application object.
 * onCreateView builds the content once, and only when app.permissionStorage is 1; otherwise it
 * shows the permission view. buildMusicFiles scans the media store, merges new files into the
 * shared PlayList by URI, and wires the list and grid clicks. Choosing a file sets the playlist's
 * next item, asks the service to play now and opens ActivityMusicPlay; choosing a tile stops
 * playback and loads a page. onStart starts and binds MusicService and onStop unbinds it.
 */
package com.prinobex.music;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.prinobex.music.control.IMusicService;
import com.lorvomex.smartbt.AdapterGridWebMusic;
import com.lorvomex.smartbt.R;
import com.lorvomex.smartbt.SmartBT;

import java.util.ArrayList;
import java.util.List;

/** Fragment for show all music files
 */
public class FragmentMusic extends Fragment {

	private static final boolean D = true;

	public static final int RC_MUSIC = 7121;
	protected static final String TAG = "MusicPlayerTabWidget";

	/**
	 * Same singleton instance that ActivityMusicPlay reads.
	 */
	public static PlayList playList = PlayList.instance;
    private AlertDialog dialog ;
    private AlertDialog alertDialog ;
    BluetoothDevice mDevice ;
	private SmartBT app;

	private View rootView;
	private int btState ;
	private WebView webView ;
	public static String[] mPermissions1= {
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.READ_PHONE_STATE
	};

	//Connecting to MusicService
	private ServiceConnection mConnection = new ServiceConnection() {
		// The interface is stored only on the application object, which ActivityMusicPlay also
		// writes, so both screens share one reference.
		public void onServiceConnected(ComponentName className, IBinder service) {
			app.mService = IMusicService.Stub.asInterface(service);
			updatePlayingInfo();
		}
		public void onServiceDisconnected(ComponentName className) {
			Utils.log(TAG, "onService disconnected.");
			app.mService = null;
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// app must be set here because onStart and the service callbacks use it; missing
		// preference values default to 0.
		app=(SmartBT)getActivity().getApplicationContext();
		SharedPreferences sp= PreferenceManager.getDefaultSharedPreferences(getActivity());
		btState = sp.getInt("btState", 0);
		app.privacyState = sp.getInt("privacyState", 0);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is built once and reused, so the scan and listener setup do not repeat when the
		// fragment's view is recreated.
		if (rootView == null) {
			rootView=inflater.inflate(R.layout.fragment_music, container, false);
			app=(SmartBT)getActivity().getApplicationContext();
			// The permission is checked only on first creation; a grant afterwards still leaves
			// the permission view until rootView is rebuilt.
			if(app.permissionStorage == 1 ) {
				buildMusicFiles();
			}
			else {
				rootView.findViewById(R.id.permission).setVisibility(View.VISIBLE);
			}
		}
		// Remove from its current parent (if exists)
		ViewGroup parent = (ViewGroup) rootView.getParent();
		// A View can have only one parent, so reattaching the cached view without detaching it
		// would throw IllegalStateException.
		if (parent != null)
			parent.removeView(rootView);
		return rootView;
	}

    /**
     * Six drawables whose order matches grid positions 0 to 5 in the click handler.
     */
    private int[] images = new int[] {
            R.drawable.kuwo,
            R.drawable.baidu,
            R.drawable.ximalaya,
            R.drawable.kugou,
            R.drawable.shouyin,
            R.drawable.ertong
    };

	private void buildMusicFiles() {
		webView = rootView.findViewById(R.id.webView);
		webView.setVisibility(View.GONE);
		// The WebView starts hidden and is published on app so the view-switching methods and
		// onKeyDown can reach it.
		app.webview = webView;

		app.gridView = rootView.findViewById(R.id.gv_web);
		final AdapterGridWebMusic adapter = new AdapterGridWebMusic(getActivity(), images);
		app.gridView.setAdapter(adapter);
		app.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The host is notified before the grid hides and any running music stops.
				webGridListener.gridItemClick();
				app.gridView.setVisibility(View.GONE);
				if(app.mService != null)
					try {
						app.mService.processStopRequest();
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				app.webview = webView;
				// Settings are applied on every click, before the page load.
				app.webview.getSettings().setJavaScriptEnabled(true);
				app.webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
				//support scale
				app.webview.getSettings().setSupportZoom(true);
				//support zoom
				app.webview.getSettings().setBuiltInZoomControls(true);
				app.webview.getSettings().setUseWideViewPort(true);
				app.webview.getSettings().setLoadWithOverviewMode(true);
				app.webview.getSettings().setDomStorageEnabled(true);
				app.webview.getSettings().setAllowFileAccess(true);
				// Positions 0 to 5 each load one fixed address; any other position loads nothing,
				// but the WebView is still shown.
				if (position == 0) {
					app.webview.loadUrl("https://www.kuwo.cn");
				}
				if (position == 1) {
					app.webview.loadUrl("http://music.baidu.com/");
				}
				if (position == 2) {
					app.webview.loadUrl("http://m.ximalaya.com/");
				}
				if (position == 3) {
					app.webview.loadUrl("http://m.kugou.com/");
				}
				if (position == 4) {
					app.webview.loadUrl("http://m.qingting.fm/categories/5");
				}
				if (position == 5) {
					app.webview.loadUrl("http://m.ximalaya.com/ertong");
				}


				// Later navigations inside the WebView go through HelloWebViewClient.
				app.webview.setWebViewClient(new HelloWebViewClient());
				app.webview.setVisibility(View.VISIBLE);
			}
		});

		// Registers this fragment with the playlist; its changeFile does nothing.
		playList.frontEnd = this;
		List<AudioFile> files = scanFiles();
		// Add into play list
		for(AudioFile f: files) {
			boolean inList = false;
			for(AudioFile n: playList.files) {
				if(f.getUri().equals(n.getUri())) {
					inList = true;
					break;
				}
			}
			if(!inList)
				playList.files.add(f);
		}

		final MusicListAdapter filesAdapter = new MusicListAdapter(this.getActivity(), R.layout.list_item_music, R.id.tv_name, files, R.id.icon, R.id.tv_name, R.id.tv_artist);
		app.fileListView = (ListView)rootView.findViewById(R.id.fileListView);
		app.fileListView.setTextFilterEnabled(true);
		app.fileListView.setAdapter(filesAdapter);
		// A CN locale with any non-null lastAddress hides the list here; the check further down
		// makes the final choice.
		if(getResources().getConfiguration().locale.getCountry().equals("CN"))
		{
			if(app.lastAddress != null)
				app.fileListView.setVisibility(View.GONE);
		}

		// Click listener
		app.fileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, final int pos,
									long id) {
				AudioFile file = filesAdapter.getItem(pos);
				// indexOf matches with AudioFile.equals, not by URI as the merge does; a file not
				// found is inserted at index 0 and chosen, otherwise its existing index is chosen.
				int filePos =  playList.files.indexOf(file);
				if(filePos == -1) {
					playList.files.add(0, file);
					playList.setNextItem(0);
				}
				else {
					playList.setNextItem(filePos);
				}
				// If the service is not bound, only the next item is set, but the player screen
				// still opens.
				if(app.mService != null) {
					try {
						app.mService.processPlayNowRequest();
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
				startActivity(new Intent(getActivity(),ActivityMusicPlay.class));

			}
		});
		// checkBluetoothAddress requires a colon-separated address with uppercase hex, so a
		// lowercase address fails and the list is shown with the grid hidden.
		if(getResources().getConfiguration().locale.getCountry().equals("CN") && isValidMacAddress( app.lastAddress)) {
			app.fileListView.setVisibility(View.GONE);

		} else {
			app.fileListView.setVisibility(View.VISIBLE);
			app.gridView.setVisibility(View.GONE);
		}
	}

	private boolean isValidMacAddress(String macAddr){
		return BluetoothAdapter.checkBluetoothAddress(macAddr);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement webOnItemClickListener, or this cast throws
		// ClassCastException.
		webGridListener = (webOnItemClickListener) activity;
	}

	@Override
	public void onStart() {
		super.onStart();
		if(D)Utils.log(TAG,"OnStart(), unbind Music service.");
		// Bind MusicService
		
		Intent intent = new Intent(getActivity(), MusicService.class);
		getActivity().startService(intent);
		// Same start-then-bind as the player screen, so the service keeps running after onStop
		// unbinds.
		getActivity().bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
		// Before binding completes, app.mService may still hold the reference set by another
		// screen.
		updatePlayingInfo();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		if(D)Utils.log(TAG,"OnStop(), unbind Music service.");
		// Unbind MusicService
		if (mConnection != null) {
			getActivity().unbindService(mConnection);
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(D)Utils.log(TAG,"OnDestroy(), unbind Music service.");
	}

	public void changeFile(AudioFile audioFile) {
	}
	
	// Scan files
	private List<AudioFile> scanFiles() {
		// Returns an empty list when the query yields no cursor.
		List<AudioFile> files = new ArrayList<>();
		ContentResolver cr = getActivity().getBaseContext().getContentResolver();
		
		String[] columns = new String[]{
				MediaStore.Audio.Media._ID,
				MediaStore.Audio.Media.ARTIST,
				MediaStore.Audio.Media.ALBUM,
				MediaStore.Audio.Media.ALBUM_ID,
				MediaStore.Audio.Media.TRACK,
				MediaStore.Audio.Media.TITLE,
				MediaStore.Audio.Media.DURATION,
		};
		// The bare column name acts as a filter that keeps rows where it is non-zero, with no
		// selection arguments.
		String selection = "IS_MUSIC";
		String order = "Artist, Album, Track, Title";
		
		Cursor cur = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, columns, selection, null, order);
		if(cur != null) {
			while(cur.moveToNext()) {
				// Indexes follow the projection order: id, artist, album, album id, track, title,
				// duration.
				files.add(new AudioFile(cur.getLong(0), cur.getString(1), cur.getString(2), cur.getLong(3), cur.getInt(4), cur.getString(5), cur.getLong(6)));
			}
			cur.close();
		}
		return files;
	}

    public interface webOnItemClickListener{
        void gridItemClick();
    }

    webOnItemClickListener webGridListener;

    // WebView 
    private class HelloWebViewClient extends WebViewClient {

		

		/**
		 * Returning false lets the WebView load the address itself; returning true means nothing
		 * loads. Addresses with none of the listed prefixes reach the last branch and get true,
		 * because the kwapp prefix was already handled.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			if (url.startsWith("https://m.ximalaya")) {
				Log.i("info", "url33333:" + url);
				view.loadUrl(url);
				return false;
			}
			if (url.startsWith("kwapp:")) {

				return false;
			} else if (url.startsWith("http:")) {

				return false;
			} else if (url.startsWith("xiami:")) {

				return false;
			} else if (url.startsWith("https:")) {

				return false;
			} else
				return !url.startsWith("kwapp:");

		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);

		}


		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);

		}

        @Override
        public void onPageFinished(WebView view, String url) {
        }


    }
    /**
     * Fragment has no key callback, so this runs only when the host forwards key events; a back
     * press is consumed only while the WebView has history.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && app.webview.canGoBack()) {
            app.webview.goBack();
            return true;
        }
        return false;
    }

    public void setwebmusic(){
		// Shows the web grid and hides the file list and page.
		app.fileListView.setVisibility(View.GONE);
		app.gridView.setVisibility(View.VISIBLE);
		app.webview.setVisibility(View.GONE);
	}

	public void setphonemusic(){
		// Shows the file list and hides the grid and page.
		app.fileListView.setVisibility(View.VISIBLE);
		app.gridView.setVisibility(View.GONE);
		app.webview.setVisibility(View.GONE);
	}


    protected void updatePlayingInfo() {
		// Queries the display string and album URI from the bound service; this fragment does not
		// store or show the returned values.
		if(app.mService != null) {
			try {
				app.mService.getCurDisplayStr();
				app.mService.getAlbumUri();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
}
