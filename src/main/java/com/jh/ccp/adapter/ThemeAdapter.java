/*
 * Lays out a grid of selectable themes, each with a preview image, a name and a mark on the theme
 * currently in use. Only themes that are not in use get the click listener supplied through
 * setSetThemeListener, and each carries its theme id as the tag of the clickable view, so one
 * shared listener can tell which theme was picked.
 */
package com.jh.ccp.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jh.ccp.R;
import com.jh.ccp.bean.ThemeDTO;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("InflateParams")
public class ThemeAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * The initial empty list is replaced by the constructor argument, which must be non-null for
     * getCount.
     */
    private List<ThemeDTO> mThemes = new ArrayList<ThemeDTO>();
    private OnClickListener setThemeListener;

    public ThemeAdapter(Context context, List<ThemeDTO> mThemes) {
        this.mContext = context;
        this.mThemes = mThemes;
    }

    /**
     * The listener is attached during getView, so it must be set before rows are bound to take
     * effect on them.
     */
    public void setSetThemeListener(OnClickListener setThemeListener) {
        this.setThemeListener = setThemeListener;
    }

    @Override
    public int getCount() {
        return mThemes.size();
    }

    @Override
    public Object getItem(int position) {
        return mThemes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.item_grid_theme, null);
            holder.btnTheme = (ImageView) convertView.findViewById(R.id.img_theme);
            holder.focus = (ImageView) convertView.findViewById(R.id.tag);
            holder.tvTheme = (TextView) convertView.findViewById(R.id.tv_theme);
            holder.selecTheme = convertView.findViewById(R.id.rl_select_theme);
            convertView.setTag(holder);
        }

        else {
            holder = (ViewHolder) convertView.getTag();
        }
        // getItem returns the ThemeDTO at the position, so the cast always matches.
        ThemeDTO theme = (ThemeDTO) getItem(position);

        holder.btnTheme.setBackgroundResource(theme.getDrawableId());
        // A disabled preview still shows but takes its disabled drawable state from the theme.
        holder.btnTheme.setEnabled(theme.isEnable());
        holder.tvTheme.setText(theme.getName());

        // Both branches set the mark and the listener, so a recycled row keeps nothing of the
        // previous theme.
        if (theme.isFocus()) {
            holder.focus.setVisibility(View.VISIBLE);
            holder.selecTheme.setOnClickListener(null);
        } else {
            holder.focus.setVisibility(View.GONE);
            // The listener reads the theme id from this view's tag; the tag is only refreshed
            // here, since the current theme has no listener to read it.
            holder.selecTheme.setTag(theme.getId());
            holder.selecTheme.setOnClickListener(setThemeListener);
        }
        return convertView;
    }

    static class ViewHolder {
        ImageView btnTheme;
        TextView tvTheme;
        ImageView focus;
        View selecTheme;
    }
}
