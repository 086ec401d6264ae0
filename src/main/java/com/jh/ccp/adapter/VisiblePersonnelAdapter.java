/*
 * Shows a grid of the user ids a notice is targeted to, each as an avatar and a name. Rows are
 * built by position straight from the id array, looking each id up in UserInfoDao and falling back
 * to a shortened id when the user is unknown.
 */
package com.jh.ccp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jh.ccp.R;
import com.jh.ccp.bean.UserInfoDTO;
import com.jh.ccp.dao.UserInfoDao;
import com.jh.ccp.view.HeaderView;

/**
 * 定向人群
 *
 */
public class VisiblePersonnelAdapter extends BaseAdapter {
    private String[] userIds;
    private Context mContext;
    private UserInfoDao userDao;
    public VisiblePersonnelAdapter(String[] userIds, Context context) {
        this.userIds = userIds;
        this.mContext = context;
        this.userDao=UserInfoDao.getInstance(context);
    }

    @Override
    public int getCount() {
        // A null id array gives an empty grid.
        return userIds==null?0:userIds.length;
    }

    @Override
    public Object getItem(int position) {
        // getItem and getItemId carry no data; rows are built from userIds by position only.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView == null){
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_grid_group_setting, null);
            holder.headImage = (HeaderView) convertView.findViewById(R.id.header_view);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_user_name);
            // The remove button is looked up and held but not used when binding.
            holder.removeImage = (ImageView) convertView.findViewById(R.id.remove_btn);
            convertView.setTag(holder);
        }
        else{
            holder = (ViewHolder) convertView.getTag();
        }
        setUserInfo(holder, position);
        return convertView;
    }

    private void setUserInfo(ViewHolder holder, int position){
        String userID=userIds[position];
        UserInfoDTO userInfo=userDao.getUserInfo(userID);
        String userName;
        // Starts as an empty string, so unknown users pass "" rather than null as the avatar.
        String userHeader="";
        if (userInfo != null) {
            userName = userInfo.getName();
            userHeader = userInfo.getHeaderIcon();
        } else {
            // Unknown users are shown by the first five characters of their id, which must be at
            // least that long.
            userName = userID.substring(0, 5);
        }
        holder.headImage.setImageResource(userHeader, userName);
        holder.nameText.setText(userName);
    }

    class ViewHolder{
        public HeaderView headImage;
        public TextView nameText;
        public ImageView removeImage;
    }
}
