/*
 * Lets the user find the device's position, turns it into a readable address and hands that
 * address back to the caller. The locate button runs locate, which uses a cached position when any
 * enabled provider has one and otherwise asks for one fresh fix. Either way, showAddress geocodes
 * the position off the main thread and stores the text in addr. The OK button returns addr as
 * "Addr" with RESULT_OK, but only once addr is set. The map view receives the activity's resume,
 * pause and destroy calls.
 */
package com.kk.qfcapp;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.kk.comlib.activity.BaseTitleActivity;

import java.util.List;
import java.util.Locale;

/**
 * Locates the consumer: the device's position, turned into an address, is returned as "Addr".
 */
public class MapControlDemo extends BaseTitleActivity {
	MapView bmapView;
	TextView state;
	/**
	 * Stays null until a geocode succeeds, and goes back to null when a later attempt fails, so OK
	 * then refuses again.
	 */
	String addr;
	private Geocoder geocoder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		isShowTitle = true;
		setContentView(R.layout.activity_mapcontrol);
		super.onCreate(savedInstanceState);
		setTitle("定位");
	}

	@Override
	protected void initializeComponent() {
		super.initializeComponent();
		bmapView = (MapView) findViewById(R.id.bmapView);
		state = (TextView) findViewById(R.id.state);
		// Locale.CHINA sets the language of the returned address lines.
		geocoder = new Geocoder(this, Locale.CHINA);
		findViewById(R.id.btn_map_loc).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				locate();
			}
		});
		findViewById(R.id.btn_map_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (addr == null) {
					ShowMsg("请先定位!");
				} else {
					setResult(RESULT_OK, new Intent().putExtra("Addr", addr));
					finish();
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		bmapView.onResume();
	}

	@Override
	protected void onPause() {
		bmapView.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		bmapView.onDestroy();
		super.onDestroy();
	}

	private void locate() {
		state.setText("正在定位...");
		LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Only enabled providers are tried, in the order the manager lists them. The first
		// non-null last-known position wins, and then no update is requested.
		for (String provider : manager.getProviders(true)) {
			Location location = manager.getLastKnownLocation(provider);
			if (location != null) {
				showAddress(location);
				return;
			}
		}
		// GPS is preferred when it is enabled, otherwise the network provider is asked. The single
		// callback arrives on the main looper.
		String provider = manager.isProviderEnabled(LocationManager.GPS_PROVIDER) ? LocationManager.GPS_PROVIDER
				: LocationManager.NETWORK_PROVIDER;
		manager.requestSingleUpdate(provider, new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				showAddress(location);
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onProviderDisabled(String provider) {
			}
		}, Looper.getMainLooper());
	}

	private void showAddress(final Location location) {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				try {
					// getFromLocation blocks on I/O, which is why it runs in doInBackground; only
					// the best match is requested.
					List<Address> list = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
					if (list == null || list.isEmpty()) {
						return null;
					}
					Address address = list.get(0);
					StringBuilder sb = new StringBuilder();
					for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
						sb.append(address.getAddressLine(i));
					}
					return sb.toString();
				} catch (Exception ex) {
					ex.printStackTrace();
					return null;
				}
			}

			@Override
			protected void onPostExecute(String result) {
				addr = result;
				state.setText(result == null ? "无法取得地址,请稍候再试" : result);
			}
		}.execute();
	}
}
