/*
 * Shows a flat list of browse records, one row per element of the given list, with no header. The
 * layout resource is fixed at construction and used for every row. bindItem fills the platform
 * logo, name, intro, update time and registration status only when that layout is
 * item_browse_list, but attaches a click handler for any layout. TextViewHolder supplies the view
 * lookups by id.
 */
package com.braverex.dd.home;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.braverex.dd.R;
import com.braverex.dd.image.ImageLoader;
import com.braverex.dd.modle.BrowseRecordInfo;

import java.util.List;

/**
 * 功能：浏览记录的Adapter
 */

public class BrowseRecordAdapter extends RecyclerView.Adapter {
    private Context mContext;
    private int layoutRes;
    /**
     * Untyped list; when the layout is item_browse_list, each element is cast to
     * BrowseRecordInfo.ListBean at bind time.
     */
    private List items;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder comes from createTextViewHolder, so the cast to TextViewHolder holds for
        // all rows.
        bindItem((TextViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createTextViewHolder(parent, viewType);
    }

    public BrowseRecordAdapter(Context context, int layoutRes, List data) {
        mContext = context;
        this.layoutRes = layoutRes;
        this.items = data;
    }

    /**
     * 创建ViewHolder
     */
    public TextViewHolder createTextViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(layoutRes, parent, false);
        return new TextViewHolder(itemView);

    }

    /**
     * 绑定Item的数据
     */
    public void bindItem(TextViewHolder holder, final int position) {
        if (layoutRes == R.layout.item_browse_list) {
            BrowseRecordInfo.ListBean listBean = (BrowseRecordInfo.ListBean) items.get(position);
            ImageView logoImage = (ImageView) holder.findView(R.id.iv_logo);
            ImageLoader.display(mContext, listBean.getPlatformLogoUrl(), logoImage);
            holder.setTextById(R.id.tv_name, listBean.getPlatformName());
            holder.setTextById(R.id.tv_des, listBean.getIntro());
            holder.setTextById(R.id.tv_time, listBean.getUpdateTimeForApp());
            TextView isRegisterText = (TextView) holder.findView(R.id.tv_is_register);
            // Registration flag: 0 gives a grey 未注册 and 1 gives 已注册 in the accent color; any other
            // value leaves the text and color the recycled view already had.
            if (listBean.getHasRegiste() == 0) {
                isRegisterText.setText("未注册");
                isRegisterText.setTextColor(ContextCompat.getColor(mContext, R.color.color_979797));
            } else if (listBean.getHasRegiste() == 1) {
                isRegisterText.setText("已注册");
                isRegisterText.setTextColor(ContextCompat.getColor(mContext, R.color.color_36d0da));
            }
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {
                    // Passes the list index, which equals the adapter position because there is no
                    // header.
                    listener.onItemClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * item点击事件回调
     */
    public interface OnItemClickListener {
        public void onItemClick(int position);
    }

    private OnItemClickListener listener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }
}
