/*
 * Lists visibility groups with the number of members in each and, outside edit mode, ends with a
 * "create group" row. Edit mode, switched with setFlag, shows a delete button per row; deleting
 * removes the group from the shared list and from VisualGroupDao, then redraws. When the last
 * group is deleted, the adapter flips edit mode itself and asks the hosting VisualGroupActivity to
 * update its button, so the Context must be that activity.
 */
package com.jh.ccp.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.jh.ccp.R;
import com.jh.ccp.activity.VisualGroupActivity;
import com.jh.ccp.bean.VisualRangeGroup;
import com.jh.ccp.dao.VisualGroupDao;

import java.util.ArrayList;

/**
 * 显示可见范围分组及其人数
 *
 */
public class VisualGroupAdapter extends BaseAdapter {
    private ArrayList<VisualRangeGroup> visualGroup;
    private Context mContext;
    /**
     * Read through isFlag and written through setFlag or by the delete handler; it decides both
     * the row count and whether delete buttons show.
     */
    private boolean editMode = false;
    public VisualGroupAdapter(ArrayList<VisualRangeGroup> visualGroup, Context context) {
        this.visualGroup = visualGroup;
        this.mContext = context;
    }

    public boolean isFlag() {
        return editMode;
    }

    public void setFlag(boolean flag) {
        this.editMode = flag;
    }

    @Override
    public int getCount() {
        // In edit mode only the groups are counted; otherwise one extra row is added
        // for "create group", so a null or empty list still shows one row.
        if(editMode){
            // Edit mode shows groups only, so a null or empty list gives zero rows.
            return visualGroup==null?0:visualGroup.size()==0?0:visualGroup.size();
        }else{
            return visualGroup==null?1:visualGroup.size()==0?1:visualGroup.size()+1;
        }
    }

    @Override
    public Object getItem(int position) {
        // Positions past the last group, meaning the "create group" row, return null instead of a
        // group.
        return position < visualGroup.size() ? visualGroup.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView == null){
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.item_noitce_visual_group, null);
            holder.groupName = (TextView) convertView.findViewById(R.id.tv_group_name);
            holder.deleteGroup = (Button) convertView.findViewById(R.id.btn_delete);
            convertView.setTag(holder);
        }
        else
            holder = (ViewHolder) convertView.getTag();

        holder.deleteGroup.setVisibility(editMode?View.VISIBLE:View.GONE);
        String groupName;
        // Any position below the list size is a group; the single position equal to it is the
        // "create group" row, which exists only outside edit mode.
        if(position < visualGroup.size()){
            VisualRangeGroup visiblePersonnelGroup=visualGroup.get(position);
            String visibleRange=visiblePersonnelGroup.getVisualRange();
            if(TextUtils.isEmpty(visibleRange)){
                groupName = visiblePersonnelGroup.getGroupName()+" (0)";
            }else{
                // Members are counted as comma-separated entries, so "a,b,c" shows "(3)" and an
                // empty range shows "(0)".
                groupName = visiblePersonnelGroup.getGroupName()+" ("+visibleRange.split(",").length+")";
            }

        }
        else
            groupName = mContext.getResources().getString(R.string.str_creat_group) ;

        holder.groupName.setText(groupName);
        // The delete button only shows in edit mode, where no "create group" row exists, so
        // position always points to a group when this runs.
        holder.deleteGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The group is read before removal so its id can still be passed to the DAO.
                VisualRangeGroup visualRangeGroup=visualGroup.get(position);
                visualGroup.remove(position);
                VisualGroupDao.getInstance(mContext).deleteVisualGroup(visualRangeGroup.getId());
                // Emptying the list flips edit mode and updates the activity's button; in edit
                // mode with an empty list, getCount would otherwise show no rows at all.
                if(visualGroup.size()==0){
                    editMode=!editMode;
                    ((VisualGroupActivity)mContext).setBtnText();
                }
                // Redraws the rows so positions, counts and the listeners that capture them match
                // the shortened list.
                VisualGroupAdapter.this.notifyDataSetChanged();
            }
        });
        return convertView;
    }

    class ViewHolder{
        TextView groupName;
        Button deleteGroup;
    }
}
