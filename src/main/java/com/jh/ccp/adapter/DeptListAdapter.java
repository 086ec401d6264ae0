/*
 * Shows a department and staff tree as a flat list, where treeElementList holds only the visible
 * nodes in display order and each node's level sets its indentation. getView binds a row through
 * setElementData, which takes the department branch when the node has children and the person
 * branch otherwise, then wires the click handlers and the checkbox state. Tapping a department row
 * runs TreeElementIconClickListener, which removes the node's visible descendants on collapse or
 * splices its children in after it on expand, renumbers the stored positions and calls
 * notifyDataSetChanged. That override also fires the optional data listener, so any tree change
 * reaches it.
 */
package com.jh.ccp.adapter;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jh.ccp.R;
import com.jh.ccp.activity.ContactDetailsActivity;
import com.jh.ccp.activity.DeptListActivity;
import com.jh.ccp.bean.DeptListElement;
import com.jh.ccp.bean.OrgUserInfoDTO;
import com.jh.ccp.bean.UserInfoDTO;
import com.jh.ccp.message.CCPMessageLisener;
import com.jh.ccp.message.DeptPositionListener;
import com.jh.ccp.utils.ThemeUtils;
import com.jh.ccp.view.HeaderView;
import com.jh.util.DensityUtil;

import java.util.ArrayList;

public class DeptListAdapter extends BaseAdapter
{

    /**
     * Passed as the last argument to HeaderView.setImageResource when a person avatar is bound; it
     * is read only at bind time, so a change affects rows bound afterwards.
     */
    public boolean isScroll = false;
    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * The same list object the caller passed in; each TreeElementIconClickListener gets this
     * reference and inserts or removes nodes in it directly, so the caller's list changes too.
     */
    private ArrayList<DeptListElement> treeElementList;
    private boolean isShowCheckBox;
    private DeptPositionListener positionListener;

    /**
     * Fallback avatar for a person who has neither a header icon nor a real name.
     */
    private int img_leaf = R.drawable.ic_contact_picture;
    private int img_expand = R.drawable.ic_tree_list_expand_classic;
    private int img_collapse = R.drawable.ic_tree_list_collapse_classic;

    public DeptListAdapter(Context context, ArrayList<DeptListElement> objects, boolean isShowCheckBox)
    {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        treeElementList = objects;
        this.isShowCheckBox = isShowCheckBox;
        // The field initializers run before this body, so the themed variants always replace the
        // classic expand and collapse icons.
        img_expand = ThemeUtils.getThemeDrawable(
            R.drawable.ic_tree_list_expand_classic, mContext);
        img_collapse = ThemeUtils.getThemeDrawable(
            R.drawable.ic_tree_list_collapse_classic, mContext);
    }

    /**
     * Called without a null check from department checkbox-area clicks and from person rows in
     * checkbox mode, so it must be set before such clicks can happen.
     */
    private DeptListActivity.OnElementCheckListener elementCheckListener;

    public void setElementCheckListener(
        DeptListActivity.OnElementCheckListener elementCheckListener) {
        this.elementCheckListener = elementCheckListener;
    }
    
    public void setPositionListener(DeptPositionListener positionListener){
        this.positionListener = positionListener;
    }
    
    private CCPMessageLisener.OnNotifyDataListener onDataListener;
    
    public void setOnDataListener(CCPMessageLisener.OnNotifyDataListener onDataListener){
        this.onDataListener = onDataListener;
    }
    
    /**
     * The expand and collapse handlers call this after changing the list, so onDataListener hears
     * about every tree change.
     */
    @Override
    public void notifyDataSetChanged(){
        super.notifyDataSetChanged();
        if(onDataListener != null){
            onDataListener.onDataNotify();
        }
    }

    @Override
    public int getCount()
    {
        return treeElementList.size();
    }

    @Override
    public Object getItem(int position)
    {
        return treeElementList.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The id is only the current index; it shifts whenever a node above is expanded or
        // collapsed.
        return position;
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        // isShowCheckBox is fixed in the constructor, so setting box visibility once at inflation
        // stays correct for every recycled row.
        if (convertView == null)
        {
            convertView = mInflater.inflate(R.layout.item_list_dept, null);
            holder = new ViewHolder();
            holder.caption = (TextView)convertView.findViewById(R.id.caption);
            holder.icon = (HeaderView)convertView.findViewById(R.id.header_view);
            holder.space = (LinearLayout)convertView.findViewById(R.id.space);
            holder.itemBG = (RelativeLayout)convertView.findViewById(R.id.ll_bg);
            holder.checkBox = (CheckBox)convertView.findViewById(R.id.dept_chb_select);
            holder.boxLayout = convertView.findViewById(R.id.box_layout);
            holder.boxLayout.setVisibility(isShowCheckBox?View.VISIBLE:View.GONE);

            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder)convertView.getTag();
        }
        // A null element leaves the recycled view showing whatever row it last held.
        DeptListElement treeElement = treeElementList.get(position);
        if (treeElement != null)
        {
            setElementData(holder, treeElement);
        }
        return convertView;
    }

    /** 设置部门、员工树的每一项的数据 */
    private void setElementData(final ViewHolder holder,
        final DeptListElement treeElement)
    {

        // Rows below level 0 get one ImageView per resource id in spaceList. removeAllViews runs
        // in both branches because a recycled row may still hold the previous row's spacers.
        int level = treeElement.getLevel();
        if (level != 0)
        {
            ArrayList<Integer> spaceList = treeElement.getSpaceList();
            holder.space.removeAllViews();
            for (int i = 0; i < spaceList.size(); i++)
            {
                ImageView img = new ImageView(mContext);
                img.setImageResource(spaceList.get(i));
                holder.space.addView(img);
            }
        }
        else
        {
            holder.space.removeAllViews();
        }

        // hasChild alone decides between department and person rendering, and each bind replaces
        // the box-area click handler.
        if (treeElement.isHasChild())
        {
            setDeptElementData(holder, treeElement);
            setCheckBoxListener(holder, treeElement);
            
        }
        else
        {
            setUserElementData(holder, treeElement);
            holder.boxLayout.setOnClickListener(new childOnClickListen(treeElement, holder.icon));
        }

        // Set on every bind so a recycled row does not keep the previous element's checked state.
        holder.checkBox.setChecked(treeElement.isChecked());

    }

    /**
     * The checkbox is handed to the listener so it can update it; person rows pass null instead
     * (see childOnClickListen).
     */
    private void setCheckBoxListener(final ViewHolder holder,
        final DeptListElement treeElement)
    {
        holder.boxLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                elementCheckListener.onElementCheck(holder.icon, treeElement,
                    holder.checkBox);
            }
        });
    }

    /** 设置部门数据 */
    private void setDeptElementData(ViewHolder holder,
        DeptListElement treeElement)
    {
        // Expanded: 48dp wide with wrapped height, 16dp side padding and 22dp top/bottom padding.
        // Collapsed: a 48×48dp box with 16dp padding and no margins.
        if (treeElement.isExpanded())
        {
            holder.icon.setImageResource(img_expand, false);
            setHeadImageLayoutParams(holder,48,16,22);
            
        }
        else
        {
            holder.icon.setImageResource(img_collapse, false);
            setHeadImageLayoutParams(holder,48,48,16,true);
            
        }

        // Captures the element's stored position, not the adapter position, so the renumbering in
        // the click handler must keep positions in step with list indexes. isFirstStroll is false
        // here, so row taps never report the current user's position.
        holder.itemBG.setOnClickListener(new TreeElementIconClickListener(
            mContext, treeElementList, this, treeElement.getPosition(),positionListener,false));
        holder.caption.setText(treeElement.getCaption());
    }

    /** 设置员工数据 */
    private void setUserElementData(ViewHolder holder,
        DeptListElement treeElement)
    {
        
        // Person avatars are a fixed 40×40dp with 4dp margins and no padding.
        setHeadImageLayoutParams(holder,40,40,4,false);
        
        // If the element's object is null or not a UserInfoDTO, the avatar is not set here and
        // keeps its recycled image.
        if (treeElement.getObject() != null
            && (treeElement.getObject() instanceof UserInfoDTO))
        {
            UserInfoDTO user = (UserInfoDTO)treeElement.getObject();

            // Only the case with no header icon and no real name uses the default leaf image;
            // otherwise HeaderView gets the icon, which may be empty, plus the caption.
            if (TextUtils.isEmpty(user.getHeaderIcon()))
            {
                if (TextUtils.isEmpty(user.getRealName()))
                {
                    holder.icon.setImageResource(img_leaf);
                }
                else
                {
                    holder.icon.setImageResource(user.getHeaderIcon(),
                        treeElement.getCaption(), isScroll);
                }
            }
            else
            {
                holder.icon.setImageResource(user.getHeaderIcon(),
                    treeElement.getCaption(), isScroll);
            }
        }

        holder.itemBG.setOnClickListener(new childOnClickListen(treeElement,holder.icon));
        holder.caption.setText(treeElement.getCaption());
    }
    
    /**
     * Converts dp to px and always places the icon right of the spacer, centred vertically. With
     * isPadding true, the distance becomes inner padding and margins are zero; otherwise it
     * becomes the margin and padding is zero. Example: (48, 48, 16, true) gives a 48dp box whose
     * image area is 16dp square.
     */
    private void setHeadImageLayoutParams(ViewHolder holder,float width,float height,float distance,boolean isPadding){
        int realWidth = DensityUtil.dip2px(mContext, width);
        int realHeight = DensityUtil.dip2px(mContext, height);
        int realDistance = DensityUtil.dip2px(mContext, distance);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(realWidth, realHeight);
        
        if(isPadding){
            params.setMargins(0, 0, 0, 0);
        }else{
            
            params.setMargins(realDistance, realDistance, realDistance, realDistance);
        }
        params.addRule(RelativeLayout.RIGHT_OF, holder.space.getId());
        // RelativeLayout.TRUE turns on vertical centring.
        params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        holder.icon.setLayoutParams(params);
        
        if(isPadding){
            holder.icon.setPadding(realDistance, realDistance, realDistance, realDistance);
        }else{
            holder.icon.setPadding(0, 0, 0, 0);
        }
    }
    
    /**
     * Width is fixed and height wraps the image. distance pads left and right and topDistance pads
     * top and bottom, with no vertical-centre rule. Example: (48, 16, 22) leaves a 16dp-wide image
     * area with 22dp above and below.
     */
    private void setHeadImageLayoutParams(ViewHolder holder,float width,float distance,float topDistance){
        int realWidth = DensityUtil.dip2px(mContext, width);
        int realDistance = DensityUtil.dip2px(mContext, distance);
        int realTopDistance = DensityUtil.dip2px(mContext, topDistance);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(realWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
        
        params.setMargins(0, 0, 0, 0);
        params.addRule(RelativeLayout.RIGHT_OF, holder.space.getId());
        holder.icon.setLayoutParams(params);
        holder.icon.setPadding(realDistance, realTopDistance, realDistance, realTopDistance);
    }

    /**
     * Handles person row taps and person box-area taps. In checkbox mode it forwards to the check
     * listener with a null checkbox; otherwise it opens contact details for the element's id.
     */
    public class childOnClickListen implements View.OnClickListener{
        private DeptListElement treeElement;
        private HeaderView icon;
        
        public childOnClickListen(DeptListElement treeElement,HeaderView icon){
            this.treeElement = treeElement;
            this.icon = icon;
        }
        @Override
        public void onClick(View v) {
            if(isShowCheckBox){
                elementCheckListener.onElementCheck(icon, treeElement, null);
            }else{
                if (!treeElement.isHasChild())
                {
                    // The "contact_details" entry holds the name of the key under which the id is
                    // stored.
                    Bundle bundle = new Bundle();
                    bundle.putString("contact_details", "contact_details_id");
                    bundle.putString("contact_details_id", treeElement.getId());
                    ContactDetailsActivity
                        .startActivity(mContext, bundle);
                }
            }
            
        }
        
    }
    /** 部门树的每一项的点击事件(即改变树的节点的状态:展开或收缩) */
    public static class TreeElementIconClickListener implements
        View.OnClickListener
    {
        /**
         * Only when true does an expansion report the current user's parent position to
         * positionListener.
         */
        private boolean isFirstStroll = false;
        private int position;
        /** 当前显示的树节点集合 */
        private ArrayList<DeptListElement> treeElementList;
        private DeptListAdapter treeViewAdapter;
        private Context context;
        /** 展开时插入子节点的当前位置 */
        private int tempPosition;
        private DeptPositionListener positionListener;
        
        public TreeElementIconClickListener(Context mContext,
            ArrayList<DeptListElement> mTreeElementList, DeptListAdapter mTreeViewAdapter,
            int position,DeptPositionListener pListener,boolean isFirstStroll)
        {
            context = mContext;
            treeElementList = mTreeElementList;
            treeViewAdapter = mTreeViewAdapter;
            this.position = position;
            positionListener = pListener;
            this.isFirstStroll = isFirstStroll;
        }

        @Override
        public void onClick(View v)
        {
            // A node without children only shows its caption in a toast; the list is unchanged.
            if(!treeElementList.get(position).isHasChild()){
                Toast.makeText(context, treeElementList.get(position).getCaption(), Toast.LENGTH_SHORT).show();
            }else{
                DeptListElement node = treeElementList.get(position);
                if (node.isExpanded())
                {// 如果该节点已经是扩展节点了,执行以下步骤(即折叠它)
                    node.setExpanded(false);
                    ArrayList<DeptListElement> temp = new ArrayList<DeptListElement>();
                    // Collects the run of following elements with a greater level, which is
                    // exactly the node's visible subtree. Example: node at index 2, level 1,
                    // followed by levels 2, 3, 1: indexes 3 and 4 are taken and the scan stops at
                    // 5. Descendants keep their own expanded flags, so re-expanding restores their
                    // subtrees.
                    int i=position + 1;
                    while (i < treeElementList.size() && node.getLevel() < treeElementList.get(i).getLevel()) {
                        temp.add(treeElementList.get(i));
                        i++;
                    }
                    treeElementList.removeAll(temp);
                    
                    // 更新position值
                    for (i=position + 1; i<treeElementList.size(); i++)
                    {
                        // Entries before the node keep their indexes, so renumbering starts just
                        // after it.
                        treeElementList.get(i).setPosition(i);
                    }
                    treeViewAdapter.notifyDataSetChanged();
                }
                else
                {// 如果该节点不是扩展节点(即折叠的)
                    node.setExpanded(true);
                    int level = node.getLevel();
                    int nextLevel = level + 1;
                    ArrayList<DeptListElement> tempList = node.getChildList();

                    // Resetting to the node's index makes addElement insert the first child
                    // directly after the node.
                    tempPosition = position;
                    addElement(tempList, nextLevel);

                    DeptListElement element = null;
                    // Renumbers the shifted tail while searching for the signed-in user's element;
                    // if several match, the parent of the last one wins. Every visible element's
                    // id must be non-null for equals to be called.
                    for (int i=position + 1; i<treeElementList.size(); i++)
                    {
                        treeElementList.get(i).setPosition(i);
                        if(treeElementList.get(i).getId().equals(OrgUserInfoDTO.getInstance().getUserId())){
                            element = treeElementList.get(i).getParent();
                        }
                    }
                    treeViewAdapter.notifyDataSetChanged();
                    // Reports the position only when this listener was built for a first
                    // expansion, a listener is set, the user was found and the parent has a valid
                    // position.
                    if(isFirstStroll && positionListener!=null && element!= null && element.getPosition()>-1){
                        positionListener.onMyPositionChange(element.getPosition());
                    }
                }    
            }
        }

        /**
         * Inserts children depth-first and sets their levels, recursing into children that are
         * already expanded. tempPosition is a shared field, so the recursion continues from the
         * last inserted index. Example: node at 4 with children A (expanded, child A1) and B
         * places A at 5, A1 at 6 and B at 7.
         */
        private void addElement(ArrayList<DeptListElement> tempList, int nextLevel)
        {
            for (int i = 0; i < tempList.size(); i++)
            {
                DeptListElement element = tempList.get(i);
                element.setLevel(nextLevel);
                tempPosition++;
                treeElementList.add(tempPosition, element);
                if (element.isHasChild() && element.isExpanded())
                {
                    addElement(element.getChildList(), nextLevel + 1);
                }
            }
        }
    }

    /**
     * Caches the row's child views in the inflated view's tag so recycled rows skip findViewById.
     */
    class ViewHolder
    {
        TextView caption;
        HeaderView icon;
        LinearLayout space;
        RelativeLayout itemBG;
        CheckBox checkBox;
        View boxLayout;
    }

}
