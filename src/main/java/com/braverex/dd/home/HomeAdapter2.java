/*
 * Builds the home screen list: a header at position 0 and one platform row per entry below it.
 * setFirstPageInfo stores the page data, appends its platform list and refreshes. Binding the
 * header sets the recommendation block, restarts a ticker of recent loan messages and wires the
 * recommend button; each item row fills in platform details and lays out its label tags by hand.
 * The header holder writes headerLayout and scrollTextView into adapter fields that bindHeader and
 * the ticker handler then use, so the ticker works only after a header holder exists. Row clicks
 * go to OnItemClickListener with the list index.
 */
package com.braverex.dd.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braverex.dd.AppSession;
import com.braverex.dd.MyApplication;
import com.braverex.dd.R;
import com.braverex.dd.activity.RecommentActivity;
import com.braverex.dd.util.DensityUtils;
import com.braverex.dd.image.ImageLoader;
import com.braverex.dd.modle.FirstPageInfo;
import com.braverex.dd.view.AutoVerticalScrollTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：首页的Adapter
 * Home list adapter with a header at position 0, then one row per platform entry in listItems.
 */

public class HomeAdapter2 extends RecyclerView.Adapter {

    private Context mContext;
    private AppSession userManager;
    private LinearLayout headerLayout;
    private LayoutInflater inflater;
    /**
     * Page data from the last setFirstPageInfo call; until it is non-null, neither the header nor
     * the rows are bound.
     */
    private FirstPageInfo firstPageInfo;
    private List<FirstPageInfo.ListBean> listItems = new ArrayList<>();
    private MyApplication application;
    private int TYPE_HEADER = 1;
    private int TYPE_ITEM = 2;
    /**
     * Set by the header holder's constructor and driven by mHandler; it holds the ticker view of
     * whichever header was created last.
     */
    public AutoVerticalScrollTextView scrollTextView;
    /**
     * Adapter-owned copy of the page's slide entries, refilled on each header bind; the ticker
     * picks from it by number modulo its size.
     */
    private List<FirstPageInfo.SlideListBean> slideList;
    /**
     * Count of ticker steps. bindHeader does not reset it, so after a rebind the ticker continues
     * from its running count modulo the slide count.
     */
    private int number;

    public HomeAdapter2(Context context) {
        mContext = context;
        userManager = AppSession.getInstance(context);
        application = (MyApplication) mContext.getApplicationContext();
        inflater = LayoutInflater.from(mContext);
        slideList = new ArrayList<>();
    }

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
            view = inflater.inflate(R.layout.header_loan_fragment, parent, false);
            holder = new HomeHeaderViewHolder(view);
        } else {
            view = inflater.inflate(R.layout.item_home_list, parent, false);
            holder = new PlatformViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // position - 1 removes the header offset, so adapter position 1 binds listItems[0].
        if (holder instanceof HomeHeaderViewHolder && null != firstPageInfo) {
            bindHeader((HomeHeaderViewHolder) holder);
        }
        if (holder instanceof PlatformViewHolder && null != firstPageInfo) {
            bindItem((PlatformViewHolder) holder, position - 1);
        }
    }

    @Override
    public int getItemCount() {
        // Plus one for the header, which always takes position 0 even when there are no rows.
        return listItems.size() + 1;
    }

    /**
     * 设置首页数据并刷新列表
     */
    public void setFirstPageInfo(FirstPageInfo firstPageInfo) {
        // The reference is replaced even when the argument is null, but rows are appended only for
        // non-null data, so earlier rows stay until clearList; the refresh runs in both cases.
        this.firstPageInfo = firstPageInfo;
        if (null != this.firstPageInfo) {
            listItems.addAll(this.firstPageInfo.getList());
        }
        notifyDataSetChanged();
    }

    /**
     * This drives the ticker. Message 0 moves to the next slide entry and posts itself again 4000
     * ms later, so one message keeps the loop going until it is removed or the screen is
     * destroyed. Message 1 does nothing.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Treats mContext as an Activity. Once that Activity is destroyed, the message is
            // dropped without reposting, which ends the loop.
            if (((Activity) mContext).isDestroyed()) {
                return;
            }
            switch (msg.what) {
                case 0:
                    scrollTextView.resetAnimations();
                    number++;
                    // The count advances, then wraps: with three slides and number at 2, the next
                    // step sets number to 3 and shows index 0.
                    int position = number % slideList.size();
                    String str = "用户" + slideList.get(position).getPhone() + "在<font color='#fda529'>" +
                            slideList.get(position).getName() + "</font>成功下款<font color='#fda529'>" + slideList.get(position).getMoney() + "元</font>";
                    scrollTextView.setText(Html.fromHtml(str));
                    // This repost keeps the ticker running; without it, only one step would follow
                    // the first display.
                    mHandler.sendEmptyMessageDelayed(0, 4000);
                    break;
                case 1:
                    break;
            }
        }
    };

    /**
     * 绑定头布局
     */
    private void bindHeader(final HomeHeaderViewHolder holder) {
        //确保布局高度准确计算
        headerLayout.measure(0, 0);
        // Drops any pending ticker message so each header bind runs a single loop instead of
        // starting a second one beside the old.
        if(null!=mHandler)
            mHandler.removeCallbacksAndMessages(null);
        // hasSubmitInfo 0 shows the prompt block; any other value shows the loan amount and
        // platform count instead.
        if (firstPageInfo.getHasSubmitInfo() == 0) {
            holder.notRecommendLayout.setVisibility(View.VISIBLE);
            holder.hasRecommendLayout.setVisibility(View.GONE);
        } else {
            holder.notRecommendLayout.setVisibility(View.GONE);
            holder.hasRecommendLayout.setVisibility(View.VISIBLE);
            holder.canLoanMoneyText.setText(String.valueOf(firstPageInfo.getLoanMoney()));
            holder.platformNumText.setText(String.valueOf(firstPageInfo.getLoanCount()));
        }
        if (slideList.size() > 0) {
            // Emptied before refilling so repeated binds don't duplicate slide entries.
            slideList.clear();
        }
        slideList.addAll(firstPageInfo.getSlideList());
        // The first entry is shown at once, and the handler goes on from index 1 after 4 seconds.
        // An empty list leaves the ticker still.
        if (slideList.size() > 0) {
            FirstPageInfo.SlideListBean slideListBean = slideList.get(0);
            String str = "用户" + slideListBean.getPhone() + "在<font color='#fda529'>" +
                    slideListBean.getName() + "</font>成功下款<font color='#fda529'>" + slideListBean.getMoney() + "元</font>";
            scrollTextView.setText(Html.fromHtml(str));
            mHandler.sendEmptyMessageDelayed(0, 4000);
        }

        holder.recommendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a token the user is sent to login; with one, the recommendation screen
                // opens.
                if (TextUtils.isEmpty(userManager.getToken())) {
                    userManager.login();
                } else {
                    Intent intent = new Intent(mContext, RecommentActivity.class);
                    mContext.startActivity(intent);
                }
            }
        });
    }

    /**
     * 绑定item的数据
     */
    private void bindItem(PlatformViewHolder holder, final int position) {
        FirstPageInfo.ListBean listBean = listItems.get(position);
        ImageLoader.display(mContext, listBean.getLogo(), holder.logoImage);
        holder.nameText.setText(listBean.getName());
        holder.passRateText.setText("历史通过率：" + listBean.getPassRaitio() + "%");
        holder.moneyLimitText.setText(listBean.getMinMoney() + "~" + listBean.getMaxMoney());
        holder.termText.setText("期限：" + listBean.getRange());
        // Monthly ratio divided by 30, shown to four decimals. For example, 0.9 gives "0.0300%".
        holder.rateText.setText("日利率：" +
                String.format("%.4f", listBean.getMonthRatio() / 30) + "%");

        holder.descText.setText(listBean.getPlatformDesc());
        // Labels arrive as a comma-separated string, and each piece becomes one tag view.
        String[] labels = listBean.getLabels().split(",");
        // A recycled row still holds the previous row's tags, so they are removed before new ones
        // are added.
        holder.tagContainer.removeAllViews();
        int leftMargin = 0;
        int topMargin = 0;
        for (int i = 0; i < labels.length; i++) {
            // Inflated with no parent; the RelativeLayout params set below give it its size and
            // position.
            TextView textView = (TextView) LayoutInflater.from(mContext).inflate(R.layout.item_tag, null);
            textView.setText(labels[i]);
            // Styles cycle every three tags, so the fourth tag looks like the first.
            switch (i % 3) {
                case 0://蓝色实心
                    textView.setBackgroundResource(R.drawable.shape_blue_shi_bg);
                    textView.setTextColor(ContextCompat.getColor(mContext, R.color.color_ffffff));
                    break;
                case 1://浅蓝色
                    textView.setBackgroundResource(R.drawable.shape_little_blue_bg);
                    textView.setTextColor(ContextCompat.getColor(mContext, R.color.color_36d0da));
                    break;
                case 2://蓝色
                    textView.setBackgroundResource(R.drawable.shape_blue_bg);
                    textView.setTextColor(ContextCompat.getColor(mContext, R.color.color_36d0da));
                    break;
            }
            //这一步确保获取到的宽度高度是准确的
            textView.measure(0, 0);
            int width = textView.getMeasuredWidth();
            int height = textView.getMeasuredHeight();
            //标签超出屏幕宽度减去30dp时换到下一行
            if (leftMargin + width >= userManager.getScreenWidth() - DensityUtils.dpToPx(mContext, 30)) {
                leftMargin = 0;
                // Example: on a 1080 px screen where 30 dp is 90 px, the limit is 990. Tags 300 px
                // wide start at 0, 320 and 640; the fourth, at 960, would reach 1260, so it moves
                // to a new line at left 0, one tag height plus 20 px lower.
                topMargin = topMargin + height + 20;
            }
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.leftMargin = leftMargin;
            params.topMargin = topMargin;
            holder.tagContainer.addView(textView, params);
            // Leaves a 20 px gap between tags on the same line, matching the 20 px gap between
            // lines.
            leftMargin = leftMargin + width + 20;
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {
                    // Passes the list index, already shifted past the header.
                    listener.onItemClick(position);
                }
            }
        });
    }

    /**
     * Null until a header holder has been created.
     */
    public LinearLayout getHeaderLayout() {
        return headerLayout;
    }

    class HomeHeaderViewHolder extends RecyclerView.ViewHolder {

        private TextView platformNumText, canLoanMoneyText;
        private Button recommendButton;
        private LinearLayout notRecommendLayout;
        private LinearLayout hasRecommendLayout;

        public HomeHeaderViewHolder(View itemView) {
            super(itemView);
            // Assigns adapter fields rather than holder fields, so bindHeader and the ticker act
            // on the newest header's views.
            headerLayout = (LinearLayout) itemView.findViewById(R.id.ll_header);
            recommendButton = (Button) itemView.findViewById(R.id.bt_recomment);
            notRecommendLayout = (LinearLayout) itemView.findViewById(R.id.ll_not_recomment);
            hasRecommendLayout = (LinearLayout) itemView.findViewById(R.id.ll_has_recomment);
            canLoanMoneyText = (TextView) itemView.findViewById(R.id.tv_can_loan_money);//可借额度
            platformNumText = (TextView) itemView.findViewById(R.id.tv_platform_num);//可借平台数量
            scrollTextView = (AutoVerticalScrollTextView) itemView.findViewById(R.id.tv_scroll);

        }
    }

    class PlatformViewHolder extends RecyclerView.ViewHolder {

        private ImageView logoImage;
        private TextView nameText, descText, passRateText, rateText, moneyLimitText, termText;
        private RelativeLayout tagContainer;

        public PlatformViewHolder(View itemView) {
            super(itemView);
            tagContainer = (RelativeLayout) itemView.findViewById(R.id.rl_tag_container);
            logoImage = (ImageView) itemView.findViewById(R.id.iv_logo);
            nameText = (TextView) itemView.findViewById(R.id.tv_name);
            passRateText = (TextView) itemView.findViewById(R.id.tv_pass_radio);
            moneyLimitText = (TextView) itemView.findViewById(R.id.tv_money_limit);
            termText = (TextView) itemView.findViewById(R.id.tv_term);
            rateText = (TextView) itemView.findViewById(R.id.tv_radio);
            descText = (TextView) itemView.findViewById(R.id.tv_des);
        }
    }

    /**
     * 清空列表数据
     */
    public void clearList() {
        // Empties the rows without notifying; the shown list changes only at the next
        // notifyDataSetChanged, such as the one in setFirstPageInfo.
        listItems.clear();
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
