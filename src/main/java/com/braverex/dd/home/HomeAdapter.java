/*
 * Feeds a RecyclerView on a staggered grid with one full-width header, one row per entry of the
 * loaded page's list and one full-width footer, so adapter position p shows list entry p - 1.
 * setPageInfo replaces the list and refreshes everything, and nothing is bound until it has been
 * called with data. Binding the header loads the notice slides and starts a self-repeating Handler
 * timer that rotates the scrolling notice. Binding the footer builds the banner pager and its dots
 * and starts a second timer on the same Handler that pages the banner. The fields scrollText,
 * headerLayout and viewPager are set by holders or bind methods and read later by the timers and
 * getHeaderLayout.
 */
package com.braverex.dd.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braverex.dd.MyApplication;
import com.braverex.dd.R;
import com.braverex.dd.activity.PrivateOrderActivity;
import com.braverex.dd.activity.WebViewActivity;
import com.braverex.dd.AppSession;
import com.braverex.dd.image.ImageLoader;
import com.braverex.dd.modle.FirstPageInfo;
import com.braverex.dd.util.DensityUtils;
import com.braverex.dd.view.AutoVerticalScrollTextView;
import com.braverex.dd.view.LqcViewPager;

import java.util.ArrayList;
import java.util.List;

public class HomeAdapter extends RecyclerView.Adapter {
    /**
     * The three view type codes are returned by getItemViewType and compared again in
     * onCreateViewHolder.
     */
    private int viewTypeHeader = 1;
    private int viewTypeItem = 2;
    private int viewTypeFooter = 3;
    private Context mContext;
    /**
     * Stays null until setPageInfo gets data, and while it is null onBindViewHolder binds nothing.
     */
    private FirstPageInfo pageInfo;
    private LayoutInflater inflater;
    /**
     * Copy of pageInfo's list, and the row at adapter position p reads items.get(p - 1).
     */
    private List<FirstPageInfo.ListBean> items;
    private List<FirstPageInfo.SlideListBean> slides;
    /**
     * Assigned by each HeaderViewHolder constructor, so the notice timer writes to the most
     * recently created header.
     */
    public AutoVerticalScrollTextView scrollText;
    /**
     * Rotation counter, and the slide shown is number % slides.size(); with 3 slides, number 4
     * shows slide 1.
     */
    private int number;
    /**
     * Set by the HeaderViewHolder constructor and returned by getHeaderLayout, so it is null until
     * a header holder exists.
     */
    private LinearLayout headerLayout;
    private OnItemClickListener listener;
    private AppSession loginHelper;
    private LqcViewPager viewPager;
    private MyApplication application;
    /**
     * The no-argument constructor binds to the Looper of the constructing thread, so the adapter
     * must be created on a thread that has one. Message 0 rotates the notice text every 4000 ms
     * and message 1 advances the banner every 3000 ms. Each message queues itself again, until
     * the screen is destroyed.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The cast requires mContext to be an Activity, and returning here without queuing
            // another message ends both loops for a destroyed screen.
            if (((Activity) mContext).isDestroyed()) {
                return;
            }
            switch (msg.what) {
                case 0:
                    // show the next loan notice in the scrolling text
                    scrollText.resetAnimations();
                    number++;
                    // After a bind shows slide 0, the first tick raises number from 0 to 1 and
                    // shows slide 1; with 3 slides the order then runs 2, 0, 1.
                    FirstPageInfo.SlideListBean slide = slides.get(number % slides.size());
                    scrollText.setText(Html.fromHtml("用户" + slide.getPhone() + "在" + "<font color='#fda529'>" + slide.getName()
                            + "</font>" + "成功下款" + "<font color='#fda529'>" + slide.getMoney() + "元</font>"));
                    mHandler.sendEmptyMessageDelayed(0, 4000);
                    break;
                case 1:
                    // advance the banner to the next page
                    // viewPager is the pager of the most recently bound footer.
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                    mHandler.sendEmptyMessageDelayed(1, 3000);
                    break;
            }
        }
    };

    /**
     * The context must be an Activity, because handleMessage casts it, and its application context
     * must be a MyApplication. Both lists start empty, so the adapter reports two rows before any
     * data arrives.
     */
    public HomeAdapter(Context context) {
        this.mContext = context;
        loginHelper = AppSession.getInstance(mContext);
        application = (MyApplication) mContext.getApplicationContext();
        inflater = LayoutInflater.from(context);
        items = new ArrayList<>();
        slides = new ArrayList<>();
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return viewTypeHeader;
        } else if (position == items.size() + 1) {
            return viewTypeFooter;
        } else {
            return viewTypeItem;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        if (viewType == viewTypeHeader) {
            View headerView = inflater.inflate(R.layout.header_home_fragment, parent, false);
            StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) headerView.getLayoutParams();
            layoutParams.setFullSpan(true);
            headerView.setLayoutParams(layoutParams);
            viewHolder = new HeaderViewHolder(headerView);
        } else if (viewType == viewTypeFooter) {
            View footerView = inflater.inflate(R.layout.footer_home_fragment, parent, false);
            StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) footerView.getLayoutParams();
            layoutParams.setFullSpan(true);
            footerView.setLayoutParams(layoutParams);
            viewHolder = new FooterViewHolder(footerView);
        } else {
            View itemView = inflater.inflate(R.layout.item_home_list, parent, false);
            StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) itemView.getLayoutParams();
            layoutParams.setFullSpan(true);
            itemView.setLayoutParams(layoutParams);
            viewHolder = new ItemViewHolder(itemView);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeaderViewHolder && pageInfo != null) {
            bindHeader((HeaderViewHolder) holder);
        } else if (holder instanceof ItemViewHolder && pageInfo != null) {
            bindItem((ItemViewHolder) holder, position - 1);
        } else if (holder instanceof FooterViewHolder && pageInfo != null) {
            bindFooter((FooterViewHolder) holder);
        }
    }

    @Override
    public int getItemCount() {
        // The extra 2 rows are the header and footer, so an empty list still gives a count of 2.
        return items.size() + 2;
    }

    /**
     * Passing null clears the list, but the header and footer rows remain and stay unbound. A
     * non-null pageInfo must return a non-null list, because addAll throws NullPointerException on
     * null. notifyDataSetChanged rebinds every row, which restarts both timers.
     */
    public void setPageInfo(FirstPageInfo pageInfo) {
        this.pageInfo = pageInfo;
        if (items.size() > 0) {
            items.clear();
        }
        if (this.pageInfo != null) {
            items.addAll(pageInfo.getList());
        }
        notifyDataSetChanged();
    }

    private void bindHeader(HeaderViewHolder holder) {
        // measure(0, 0) passes an UNSPECIFIED spec, so the header's natural size is available
        // through getHeaderLayout after a bind.
        headerLayout.measure(0, 0);
        if (mHandler != null) {
            // Clearing every message stops both the notice and the banner loops, so a rebind never
            // runs two notice loops at once. The banner stays still until the footer is bound
            // again.
            mHandler.removeCallbacksAndMessages(null);
        }
        // A value of 0 shows the block without a recommendation. Any other value shows the
        // recommended block filled with the loan money and platform count.
        if (pageInfo.getHasSubmitInfo() == 0) {
            holder.notRecommendLayout.setVisibility(View.VISIBLE);
            holder.hasRecommendLayout.setVisibility(View.GONE);
        } else {
            holder.notRecommendLayout.setVisibility(View.GONE);
            holder.hasRecommendLayout.setVisibility(View.VISIBLE);
            holder.hasRecommendMoney.setText(String.valueOf(pageInfo.getLoanMoney()));
            holder.platformNum.setText(String.valueOf(pageInfo.getLoanCount()));
        }
        if (slides.size() > 0) {
            slides.clear();
        }
        // getSlideList must not be null, since addAll throws on null.
        slides.addAll(pageInfo.getSlideList());
        // An empty slide list leaves the notice still. The counter number is not reset, so after a
        // rebind the rotation carries on from its previous count.
        if (slides.size() > 0) {
            FirstPageInfo.SlideListBean slide = slides.get(0);
            scrollText.setText(Html.fromHtml("用户" + slide.getPhone() + "在" + "<font color='#fda529'>" + slide.getName()
                    + "</font>" + "成功下款" + "<font color='#fda529'>" + slide.getMoney() + "元</font>"));
            // The first change of notice comes 4000 ms after the bind, and handleMessage keeps the
            // loop going after that.
            mHandler.sendEmptyMessageDelayed(0, 4000);
        }
        // Both buttons and the hot area of the header all call startApply.
        holder.loanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginHelper.startApply();
            }
        });
        holder.loanButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginHelper.startApply();
            }
        });
        holder.hotLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginHelper.startApply();
            }
        });
    }

    /**
     * position is the list index, already reduced by 1. It is final so the click listener below
     * can report it.
     */
    private void bindItem(ItemViewHolder holder, final int position) {
        FirstPageInfo.ListBean item = items.get(position);
        ImageLoader.display(mContext, item.getLogo(), holder.logoView);
        holder.nameView.setText(item.getName());
        holder.passRateView.setText("历史通过率：" + item.getPassRaitio() + "%");
        holder.moneyLimitView.setText(item.getMinMoney() + "~" + item.getMaxMoney());
        holder.termView.setText("期限：" + item.getRange());
        // The daily rate is the monthly ratio over 30, shown to four decimals; a monthRatio of 1.5
        // displays as 0.0500%.
        holder.rateView.setText("日利率：" + String.format("%.4f", (item.getMonthRatio() / 30.0)) + "%");
        holder.descView.setText(item.getPlatformDesc());
        // getLabels must not be null. An empty label string still yields one empty tag, because
        // splitting "" returns a one-element array.
        String[] labels = item.getLabels().split(",");
        // Holders are recycled, so tags from the row's previous item are removed before the new
        // ones are added.
        holder.tagContainer.removeAllViews();
        int leftMargin = 0;
        int topMargin = 0;
        // lay the tags out left to right, wrapping to a new row when the screen width is reached
        for (int i = 0; i < labels.length; i++) {
            TextView tagView = (TextView) LayoutInflater.from(mContext).inflate(R.layout.item_tag, null);
            tagView.setText(labels[i]);
            // The background and text colour cycle through three styles by tag index: tags 0, 3, 6
            // share the first style.
            switch (i % 3) {
                case 0:
                    tagView.setBackgroundResource(R.drawable.shape_blue_shi_bg);
                    tagView.setTextColor(ContextCompat.getColor(mContext, R.color.color_ffffff));
                    break;
                case 1:
                    tagView.setBackgroundResource(R.drawable.shape_little_blue_bg);
                    tagView.setTextColor(ContextCompat.getColor(mContext, R.color.color_36d0da));
                    break;
                case 2:
                    tagView.setBackgroundResource(R.drawable.shape_blue_bg);
                    tagView.setTextColor(ContextCompat.getColor(mContext, R.color.color_36d0da));
                    break;
            }
            // Measuring with unspecified specs gives the tag's natural width and height before it
            // is placed.
            tagView.measure(0, 0);
            int width = tagView.getMeasuredWidth();
            int height = tagView.getMeasuredHeight();
            // The limit is screen width minus 30 dp. On a 1080 px screen at density 3 the limit is
            // 990, so a 200 px tag at leftMargin 800 reaches 1000 and moves to a new row. That row
            // is placed 20 px plus this tag's height lower.
            if (leftMargin + width >= (loginHelper.getScreenWidth() - DensityUtils.dpToPx(mContext, 30.0F))) {
                leftMargin = 0;
                topMargin += 20;
                topMargin += height;
            }
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.leftMargin = leftMargin;
            params.topMargin = topMargin;
            holder.tagContainer.addView(tagView, params);
            // The next tag starts 20 px after this one's right edge.
            leftMargin = leftMargin + width + 20;
        }

        // The listener receives the list index, not the adapter position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(position);
                }
            }
        });
    }

    private void bindFooter(final FooterViewHolder holder) {
        if (mHandler != null) {
            // Removing only message 1 stops the earlier banner loop before a new one may start,
            // and leaves the notice loop running.
            mHandler.removeMessages(1);
        }
        ImageLoader.display(mContext, pageInfo.getBank1ImgUrl(), holder.cardOneView);
        ImageLoader.display(mContext, pageInfo.getBank2ImgUrl(), holder.cardTwoView);
        // The footer's hot area and both card images follow one pattern. With an empty token they
        // call login. Otherwise they open WebViewActivity with their own URL and an empty title.
        holder.hotLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(loginHelper.getToken())) {
                    loginHelper.login();
                } else {
                    Intent intent = new Intent(mContext, WebViewActivity.class);
                    intent.putExtra("url", pageInfo.getMoreBankUrl());
                    intent.putExtra("title", "");
                    mContext.startActivity(intent);
                }
            }
        });
        holder.cardOneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(loginHelper.getToken())) {
                    loginHelper.login();
                } else {
                    Intent intent = new Intent(mContext, WebViewActivity.class);
                    intent.putExtra("url", pageInfo.getBank1GotoUrl());
                    intent.putExtra("title", "");
                    mContext.startActivity(intent);
                }
            }
        });
        holder.cardTwoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(loginHelper.getToken())) {
                    loginHelper.login();
                } else {
                    Intent intent = new Intent(mContext, WebViewActivity.class);
                    intent.putExtra("url", pageInfo.getBank2GotoUrl());
                    intent.putExtra("title", "");
                    mContext.startActivity(intent);
                }
            }
        });
        // The private order screen opens without checking the token.
        holder.privateOrderIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, PrivateOrderActivity.class);
                mContext.startActivity(intent);
            }
        });
        final List<String> imageUrls = new ArrayList<>();
        // With a null banner list the pager, dots, timer and touch handling are all skipped.
        if (pageInfo.getBannerList() != null) {
            for (int i = 0; i < pageInfo.getBannerList().size(); i++) {
                imageUrls.add(pageInfo.getBannerList().get(i).getImgUrl());
            }
            BannerAdapter adapter = new BannerAdapter(mContext, imageUrls);
            holder.bannerPager.setAdapter(adapter);
            // start far into the pager so it can be scrolled in both directions
            holder.bannerPager.setCurrentItem(imageUrls.size() * 10000);
            // From here message 1 advances this pager.
            viewPager = holder.bannerPager;
            // The dots are rebuilt on each bind: the first starts enabled, and each later one
            // starts disabled with a 12 px left gap.
            holder.pointContainer.removeAllViews();
            for (int j = 0; j < imageUrls.size(); j++) {
                ImageView point = new ImageView(mContext);
                point.setBackgroundResource(R.drawable.selector_point);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                if (j != 0) {
                    params.leftMargin = 12;
                    point.setEnabled(false);
                }
                point.setLayoutParams(params);
                holder.pointContainer.addView(point);
            }
            // A one-element array lets the anonymous listener keep and update the previous dot
            // index.
            final int[] lastSelected = {0};
            holder.bannerPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // The page maps onto a dot by modulo. With 3 images, page 30004 enables dot 1
                    // and disables the dot recorded before.
                    int index = position % imageUrls.size();
                    holder.pointContainer.getChildAt(index).setEnabled(true);
                    holder.pointContainer.getChildAt(lastSelected[0]).setEnabled(false);
                    lastSelected[0] = index;
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
            // Auto paging starts only when there is more than one image.
            if (imageUrls.size() > 1) {
                mHandler.sendEmptyMessageDelayed(1, 3000);
            }
            // pause auto scrolling while the user touches the banner
            holder.bannerPager.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            if (imageUrls.size() > 1) {
                                mHandler.removeMessages(1);
                            }
                            break;
                        case MotionEvent.ACTION_MOVE:
                            if (imageUrls.size() > 1) {
                                mHandler.removeMessages(1);
                            }
                            break;
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_UP:
                            if (imageUrls.size() > 1) {
                                // Resumes the 3000 ms timer once the finger lifts, or once the
                                // list takes the gesture over.
                                mHandler.sendEmptyMessageDelayed(1, 3000);
                            }
                            break;
                    }
                    // Returning false leaves the touch to the pager, so manual swiping still
                    // works.
                    return false;
                }
            });
            // The banner adapter's position indexes getBannerList directly to pick the URL.
            adapter.setOnBannerClickListener(new BannerAdapter.OnBannerClickListener() {
                @Override
                public void onBannerClick(int position) {
                    if (TextUtils.isEmpty(loginHelper.getToken())) {
                        loginHelper.login();
                    } else {
                        Intent intent = new Intent(mContext, WebViewActivity.class);
                        intent.putExtra("url", pageInfo.getBannerList().get(position).getUrl());
                        intent.putExtra("title", "");
                        mContext.startActivity(intent);
                    }
                }
            });
        }
    }

    /**
     * Besides its own views, the constructor sets the adapter's headerLayout and scrollText
     * fields, so those always point at the latest created header.
     */
    class HeaderViewHolder extends RecyclerView.ViewHolder {
        private Button loanButton;
        private RelativeLayout hotLayout;
        private LinearLayout notRecommendLayout;
        private LinearLayout hasRecommendLayout;
        private Button loanButton2;
        private TextView hasRecommendMoney;
        private TextView platformNum;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            headerLayout = (LinearLayout) itemView.findViewById(R.id.ll_header);
            loanButton = (Button) itemView.findViewById(R.id.bt_lu_money);
            hotLayout = (RelativeLayout) itemView.findViewById(R.id.rl_hot);
            notRecommendLayout = (LinearLayout) itemView.findViewById(R.id.ll_not_recomment);
            hasRecommendLayout = (LinearLayout) itemView.findViewById(R.id.ll_has_recomment);
            loanButton2 = (Button) itemView.findViewById(R.id.bt_lu_money_2);
            hasRecommendMoney = (TextView) itemView.findViewById(R.id.tv_has_recomment_money);
            platformNum = (TextView) itemView.findViewById(R.id.tv_platform_num);
            scrollText = (AutoVerticalScrollTextView) itemView.findViewById(R.id.tv_scroll);
        }
    }

    /**
     * Holds the footer views. hotLayout uses the same id as the header's hot area, but it lives in
     * a separate layout.
     */
    class FooterViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout hotLayout;
        private ImageView cardOneView;
        private ImageView cardTwoView;
        private LqcViewPager bannerPager;
        private LinearLayout pointContainer;
        private ImageView privateOrderIcon;

        public FooterViewHolder(View itemView) {
            super(itemView);
            hotLayout = (RelativeLayout) itemView.findViewById(R.id.rl_hot);
            privateOrderIcon = (ImageView) itemView.findViewById(R.id.iv_goto_private);
            cardOneView = (ImageView) itemView.findViewById(R.id.iv_card_one);
            cardTwoView = (ImageView) itemView.findViewById(R.id.iv_card_two);
            bannerPager = (LqcViewPager) itemView.findViewById(R.id.viewpager);
            pointContainer = (LinearLayout) itemView.findViewById(R.id.ll_container);
        }
    }

    /**
     * tagContainer is a RelativeLayout, because bindItem places each tag by left and top margins.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {
        private ImageView logoView;
        private TextView nameView;
        private TextView passRateView;
        private TextView moneyLimitView;
        private TextView termView;
        private TextView rateView;
        private TextView descView;
        private RelativeLayout tagContainer;


        public ItemViewHolder(View itemView) {
            super(itemView);
            tagContainer = (RelativeLayout) itemView.findViewById(R.id.rl_tag_container);
            logoView = (ImageView) itemView.findViewById(R.id.iv_logo);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            passRateView = (TextView) itemView.findViewById(R.id.tv_pass_radio);
            moneyLimitView = (TextView) itemView.findViewById(R.id.tv_money_limit);
            termView = (TextView) itemView.findViewById(R.id.tv_term);
            rateView = (TextView) itemView.findViewById(R.id.tv_radio);
            descView = (TextView) itemView.findViewById(R.id.tv_des);
        }
    }

    /**
     * Returns null until a header holder has been created. After bindHeader its measured size is
     * filled in.
     */
    public LinearLayout getHeaderLayout() {
        return headerLayout;
    }

    /**
     * A null listener is allowed, and item clicks are then ignored.
     */
    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Implementations receive the list index, already reduced by 1 for the header.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
