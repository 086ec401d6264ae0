/*
 * Shows a location shared in a chat message on an AMap 2D map and offers to forward it. The
 * ChatEntity from the "chat" extra carries JSON content that is parsed into a LocationDTO. Its
 * coordinates place one marker whose snippet holds the address, and this class, as the info window
 * adapter, renders that address. The camera moves to the point only in onMapLoaded, and the
 * activity forwards its lifecycle calls to the MapView. The forward button in the action bar
 * passes the same entity on to UserInfoListActivity.
 */
package com.jh.ccp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.jh.ccp.R;
import com.jh.ccp.bean.ChatEntity;
import com.jh.ccp.bean.LocationDTO;
import com.jh.util.GsonUtil;

/**
 * 接收地图信息
 */
public class MapViewActivity extends BaseActivity implements
        AMap.OnMapLoadedListener, View.OnClickListener, AMap.InfoWindowAdapter {
    /**
     * 地图view
     */
    private MapView mMapView;
    /**
     * 转发
     */
    private TextView mForward;
    /**
     * 地图核心逻辑
     */
    private AMap aMap;
    /**
     * 位置信息实体
     */
    private ChatEntity entity;
    /**
     * 经纬度实体
     */
    private LatLng latlng;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActionBar.setTitle(getString(R.string.str_location));
        // 初始化view
        initView(savedInstanceState);
        // 初始化model
        initData();
    }

    /**
     * 初始化View
     *
     * @param savedInstanceState
     */
    private void initView(Bundle savedInstanceState) {
        // The MapView must receive the saved state through onCreate before getMap is used.
        setContentView(R.layout.activity_location_view);
        // 显示地图
        mMapView = (MapView) findViewById(R.id.map);
        mMapView.onCreate(savedInstanceState);
        // 初始化地图需要的实例
        if (aMap == null) {
            aMap = mMapView.getMap();
            aMap.setInfoWindowAdapter(this);
            // 必须加载完地图后才可以获取地图可视区域
            aMap.setOnMapLoadedListener(this);
        }
    }

    /**
     * 初始化model
     */
    private void initData() {
        // Without a "chat" extra no marker is added and latlng stays null.
        entity = (ChatEntity) getIntent().getSerializableExtra("chat");
        if (entity != null) {
            LocationDTO locationDTO = GsonUtil.fromJson(entity.getContent(),
                    LocationDTO.class);
            // 搜索到的经纬度
            latlng = new LatLng(locationDTO.getLatitude(),
                    locationDTO.getLongitude());
            // 绘图
            MarkerOptions markerOptions = new MarkerOptions().position(latlng)
                    .snippet(locationDTO.getAddress());
            markerOptions.icon(BitmapDescriptorFactory
                    .fromResource(R.drawable.ic_location_overlay));
            markerOptions.draggable(true);
            Marker marker = aMap.addMarker(markerOptions);
            // Opens the address bubble at once; its view is built by getInfoWindow below.
            marker.showInfoWindow();
        }

    }

    @Override
    public void onMapLoaded() {
        // Zoom 20 centres closely on the marker, using the latlng set in initData.
        CameraPosition camera = new CameraPosition.Builder().target(latlng).zoom(20).build();
        aMap.moveCamera(CameraUpdateFactory.newCameraPosition(camera));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getSupportMenuInflater().inflate(R.menu.menu_publish_notice, menu);
        // The action view of the publish-notice menu item is reused, and its send button is
        // relabelled as forward.
        LinearLayout ll = (LinearLayout) menu.findItem(
                R.id.menu_publish_notice).getActionView();
        mForward = (TextView) ll.findViewById(R.id.menu_btn_send);
        mForward.setText(getString(R.string.str_forward));
        mForward.setOnClickListener(this);
        return true;
    }

    /**
     * home键监听
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The MapView needs each of these lifecycle calls forwarded to it.
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // 转发组件
        Intent intent = new Intent(this, UserInfoListActivity.class);
        // Passes type 4 together with the entity under "chatEntity"; the receiving activity
        // decides what type 4 means.
        intent.putExtra("type", 4);
        Bundle bundle = new Bundle();
        bundle.putSerializable("chatEntity", entity);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public View getInfoContents(Marker marker) {
        return getInfoView(marker);
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // Both callbacks return the same custom view, so getInfoWindow's non-null view replaces
        // the whole default window.
        return getInfoView(marker);
    }

    /**
     * 生成显示地址的信息窗口
     *
     * @param marker
     * @return 信息窗口view
     */
    public View getInfoView(Marker marker) {
        // A new view is inflated with no parent on every call, and it shows only the marker's
        // snippet.
        View view = this.getLayoutInflater().inflate(
                R.layout.overlay_location, null);
        String address = marker.getSnippet();
        TextView textView = (TextView) view.findViewById(R.id.tv_address);
        textView.setText(address);

        return view;
    }

}
