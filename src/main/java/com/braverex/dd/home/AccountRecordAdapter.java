/*
 * Feeds a RecyclerView with one header row followed by one row per account record. setAccountList
 * stores the record set and appends its list to listItems. Adapter position 0 is the header, and
 * position n maps to listItems[n - 1]. The header holder's constructor stores its root layout in
 * the adapter's headerLayout field, which bindHeader and getHeaderLayout then read. Rows
 * accumulate across setAccountList calls until clearList empties them, and item clicks go to the
 * registered OnItemClickListener with the list index.
 */
package com.braverex.dd.home;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braverex.dd.AppSession;
import com.braverex.dd.MyApplication;
import com.braverex.dd.R;
import com.braverex.dd.util.CommonUtils;
import com.braverex.dd.modle.AccountListInfo;

import java.util.ArrayList;
import java.util.List;

public class AccountRecordAdapter extends RecyclerView.Adapter {

    private AppSession userManager;
    private LayoutInflater inflater;
    /**
     * Last record set passed to setAccountList; the header is bound only once it is non-null, and
     * it reads the total money from it.
     */
    private AccountListInfo accountList;
    /**
     * 关于头布局
     */
    private RelativeLayout headerLayout;
    /**
     * 是头部类型
     */
    private int TYPE_HEADER = 1;
    /**
     * item的类型
     */
    private int TYPE_ITEM = 2;
    /**
     * 列表的Item集合
     */
    private List<AccountListInfo.ListBean> listItems = new ArrayList<>();

    private MyApplication application;
    private Context mContext;

    public AccountRecordAdapter(Context context) {
        mContext = context;
        userManager = AppSession.getInstance(context);
        application = (MyApplication) mContext.getApplicationContext();
        inflater = LayoutInflater.from(mContext);
    }

    /**
     * Only position 0 is the header and every other position is an item, so the header is always
     * the first row.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_HEADER;
        }
        return TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        View view;
        if (viewType == TYPE_HEADER) {
            view = inflater.inflate(R.layout.header_record_account, parent, false);
            holder = new AccountHeaderViewHolder(view);
        } else {
            view = inflater.inflate(R.layout.item_record_account_list, parent, false);
            holder = new AccountItemViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The header stays unbound until data has arrived, and items are skipped while the list is
        // empty; position - 1 removes the header offset, so adapter position 3 binds listItems[2].
        if (holder instanceof AccountHeaderViewHolder && null != accountList) {
            bindHeader((AccountHeaderViewHolder) holder);
        }
        if (holder instanceof AccountItemViewHolder && listItems.size() > 0) {
            bindItem((AccountItemViewHolder) holder, position - 1);
        }
    }

    @Override
    public int getItemCount() {
        // One extra slot for the header, so the count is 1 even with no records and the header,
        // with its empty image, still shows.
        return listItems.size() + 1;
    }

    /**
     * 设置账户记录信息
     */
    public void setAccountList(AccountListInfo accountListInfo) {
        // A null argument is ignored with no refresh; otherwise the new list is appended after the
        // existing rows rather than replacing them.
        if (null != accountListInfo) {
            accountList = accountListInfo;
            listItems.addAll(accountList.getList());
            notifyDataSetChanged();
        }
    }

    /**
     * 绑定头布局
     */
    private void bindHeader(AccountHeaderViewHolder holder) {
        //确保布局高度准确计算
        headerLayout.measure(0, 0);
        // The empty image is shown only while there are no rows and hidden once rows exist, so a
        // rebound header matches the current list.
        if (listItems.size() == 0) {
            holder.emptyImage.setVisibility(View.VISIBLE);
        } else {
            holder.emptyImage.setVisibility(View.GONE);
        }
        holder.moneyText.setText(CommonUtils.formatMoney(accountList.getMoney()));
    }

    /**
     * 绑定帐户记录信息
     */
    private void bindItem(AccountItemViewHolder holder, final int position) {
        AccountListInfo.ListBean listBean = listItems.get(position);
        holder.nameText.setText(listBean.getPlatformName());
        holder.moneyText.setText(CommonUtils.formatMoney(listBean.getMoney()) + "元");
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {
                    // The position passed is the list index captured at bind time, already shifted
                    // past the header.
                    listener.onItemClick(position);
                }
            }
        });
    }

    /**
     * Null until the first header view holder has been created, because only its constructor
     * assigns headerLayout.
     */
    public RelativeLayout getHeaderLayout() {
        return headerLayout;
    }

    /**
     * 头布局ViewHolder
     */
    class AccountHeaderViewHolder extends RecyclerView.ViewHolder {

        private TextView moneyText;
        private ImageView emptyImage;

        public AccountHeaderViewHolder(View itemView) {
            super(itemView);
            // Writes into the adapter's field, so the layout of the most recently created header
            // holder is the one bindHeader measures.
            headerLayout = (RelativeLayout) itemView.findViewById(R.id.rl_header);
            moneyText = (TextView) itemView.findViewById(R.id.tv_money);
            emptyImage = (ImageView) itemView.findViewById(R.id.iv_img);
        }
    }

    /**
     * 帐户记录的列表
     */
    class AccountItemViewHolder extends RecyclerView.ViewHolder {

        private TextView nameText, moneyText;

        public AccountItemViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.tv_name);
            moneyText = (TextView) itemView.findViewById(R.id.tv_money);
        }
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

    /**
     * 清空列表数据
     */
    public void clearList() {
        // The list is told at once, so that no layout before the next notify meets rows it no
        // longer holds.
        listItems.clear();
        notifyDataSetChanged();
    }

}
