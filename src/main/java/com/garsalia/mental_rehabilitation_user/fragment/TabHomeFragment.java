/*
 * Builds the home tab: binds the layout's views, wires the shortcut buttons, and fills four
 * sections from separate HttpHelper requests. The sections are banner pictures, up to five advert
 * slots, recent user questions and paged user comments. Each request parses the response through
 * FunctionUtil.parseHttpResultStr and JsonUtil.parseList. It then passes the list to a handle
 * method, which drops the result when the fragment has no activity or the list is empty. The
 * banner RecyclerView shares mCurrentPosition between a four-second timer started in onStart and a
 * scroll listener that records where a hand drag stopped. initData and initEvent rely on initView
 * having already bound every view they touch.
 */
package com.garsalia.mental_rehabilitation_user.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.garsalia.mental_rehabilitation_user.R;
import com.garsalia.mental_rehabilitation_user.adapter.HomeBannerAdapter;
import com.garsalia.mental_rehabilitation_user.bean.Advert;
import com.garsalia.mental_rehabilitation_user.bean.Comments;
import com.garsalia.mental_rehabilitation_user.bean.Consulting;
import com.garsalia.mental_rehabilitation_user.bean.SystemPic;
import com.garsalia.mental_rehabilitation_user.event.MainTabChangeEvent;
import com.garsalia.mental_rehabilitation_user.util.AppUtils;
import com.garsalia.mental_rehabilitation_user.util.FunctionUtil;
import com.garsalia.mental_rehabilitation_user.util.HttpHelper;
import com.garsalia.mental_rehabilitation_user.util.ImageUtils;
import com.garsalia.mental_rehabilitation_user.util.JsonUtil;
import com.garsalia.mental_rehabilitation_user.util.LogUtils;
import com.garsalia.mental_rehabilitation_user.util.SPUtils;
import com.garsalia.mental_rehabilitation_user.util.StringUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.List;
import java.util.concurrent.TimeUnit;

import moe.div.mobase.fragment.MoBaseFragment;

import org.greenrobot.eventbus.EventBus;

public class TabHomeFragment extends MoBaseFragment {

    private LinearLayout search_ll;
    private ImageView message_iv;
    private LinearLayout find_doctor_ll;
    private LinearLayout online_service_ll;
    private LinearLayout online_pharmacy_ll;
    private LinearLayout home_shopcar_ll;
    private LinearLayout home_me_ll;
    private RecyclerView banner_rv;
    private TextView home_hot_more;
    private ImageView home_hot_01;
    private ImageView home_hot_02;
    private ImageView home_hot_03;
    private ImageView home_hot_04;
    private ImageView home_hot_05;

    private TextView user_questions_more;
    private LinearLayout user_questions_ll;

    private ImageView user_comments_refresh;
    private LinearLayout user_comments_ll;

    private Toolbar toolbar;

    private String mUserID;

    private boolean mHot02HasPic = false;
    private boolean mHot03HasPic = false;
    private boolean mHot04HasPic = false;
    private boolean mHot05HasPic = false;
    /**
     * Page number sent with the next user-comments request. It starts at 1, handleComments
     * advances it after each non-empty page, and an empty page resets it to 1.
     */
    private int mCurrentPage = 1;

    /***轮播图的定时器***********/
    private LinearSnapHelper mLinearSnapHelper;
    /**
     * Horizontal layout manager of the banner list, also handed to AppUtils.MoveToPosition when
     * the banner data arrives.
     */
    private LinearLayoutManager mBannerLM;
    /**
     * Handle of the auto-scroll timer. It is non-null from onStart until the next onStop or
     * onDetach, and is nulled after disposal so the other callback skips it.
     */
    private Disposable mBannerInterval;
    /**
     * Set by handleSysPic to the adapter's initial position, raised by one on each timer tick, and
     * overwritten with the first visible item when a hand drag comes to rest.
     */
    private int mCurrentPosition;//记录当前位置，用于定时轮播
    private HomeBannerAdapter mBannerAdapter;
    /**
     * Set true on the first drag and never set back to false in this class, so after any drag
     * every later idle state copies the first visible position into mCurrentPosition.
     */
    private boolean isSlidingByHand = false;
    /**
     * Cleared when a drag starts; while settling it becomes the inverse of isSlidingByHand.
     */
    private boolean isSlidingAuto = true;


    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is returned, not attached to container here, hence false.
        View view = inflater.inflate(R.layout.fragment_tab_home, container, false);
        toolbar = view.findViewById(R.id.toolbar);
        message_iv = view.findViewById(R.id.message_iv);
        search_ll = view.findViewById(R.id.search_ll);
        find_doctor_ll = view.findViewById(R.id.find_doctor_ll);
        online_service_ll = view.findViewById(R.id.online_service_ll);
        online_pharmacy_ll = view.findViewById(R.id.online_pharmacy_ll);
        home_shopcar_ll = view.findViewById(R.id.home_shopcar_ll);
        home_me_ll = view.findViewById(R.id.home_me_ll);
        banner_rv = view.findViewById(R.id.banner_rv);
        home_hot_more = view.findViewById(R.id.home_hot_more);
        home_hot_01 = view.findViewById(R.id.home_hot_01);
        home_hot_02 = view.findViewById(R.id.home_hot_02);
        home_hot_03 = view.findViewById(R.id.home_hot_03);
        home_hot_04 = view.findViewById(R.id.home_hot_04);
        home_hot_05 = view.findViewById(R.id.home_hot_05);

        user_questions_more = view.findViewById(R.id.user_questions_more);
        user_questions_ll = view.findViewById(R.id.user_questions_ll);

        user_comments_refresh = view.findViewById(R.id.user_comments_refresh);
        user_comments_ll = view.findViewById(R.id.user_comments_ll);

        // A non-reversed horizontal list; the LinearSnapHelper makes drags and flings come to rest
        // with one banner item centred.
        mBannerLM = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        banner_rv.setLayoutManager(mBannerLM);
        mLinearSnapHelper = new LinearSnapHelper();
        mLinearSnapHelper.attachToRecyclerView(banner_rv);
        // Created empty so the list has an adapter before data arrives; handleSysPic fills it
        // later.
        mBannerAdapter = new HomeBannerAdapter();
        banner_rv.setAdapter(mBannerAdapter);

        return view;
    }

    @Override
    protected void initData() {
        /***获取轮播图***********/
        HttpHelper.findSystemPic()
                .map(FunctionUtil::parseHttpResultStr)
                .map(json -> JsonUtil.parseList(json, SystemPic.class))
                .doOnError(e -> {
                    // The toast runs in doOnError, and the empty error consumer in subscribe then
                    // absorbs the failure, so a failed request leaves the banner as it was.
                    e.printStackTrace();
                    showMoErrorToast("获取系统图片失败");
                }).doOnNext(this::handleSysPic).subscribe(result -> { }, e -> { });

        /********************
         * 获取优选广告
         *********************/
        HttpHelper.findAdvert()
                .map(FunctionUtil::parseHttpResultStr)
                .map(json -> JsonUtil.parseList(json, Advert.class))
                .doOnError(e -> {
                    // On failure this call gives no advert slot an image or click listener.
                    e.printStackTrace();
                    showMoErrorToast("获取优选广告失败");
                }).doOnNext(this::handleAdvert).subscribe(result -> { }, e -> { });

        /********************
         * 用户提问
         *********************/
        SPUtils.getInstance().getString("User_ID");
        // Requests consultings with fixed arguments; whatever non-empty list comes back replaces
        // the question section in handleConsulting.
        HttpHelper.findHistoryConsulting(
                "",
                "1",
                "1",
                "1",
                "5")
                .map(FunctionUtil::parseHttpResultStr)
                .map(json -> JsonUtil.parseList(json, Consulting.class))
                .doOnError(e -> {
                    e.printStackTrace();
                    showMoErrorToast("获取用户提问失败");
                }).doOnNext(this::handleConsulting).subscribe(result -> { }, e -> { });

        /********************
         * 获取用户的评价
         *********************/
        loadUserComments();
    }

    @Override
    protected void initEvent() {
        // Read once here. Every click lambda reads this field when clicked, including the advert
        // listeners set in handleAdvert, so it holds whatever User_ID was stored when initEvent
        // ran.
        mUserID = SPUtils.getInstance().getString("User_ID");
        //搜索
        search_ll.setOnClickListener(v -> FunctionUtil.goSearchWeb(getActivity(), mUserID));

        //消息
        message_iv.setOnClickListener(v -> {
        });

        //找专家
        find_doctor_ll.setOnClickListener(v -> FunctionUtil.goDoctorList(getActivity(), mUserID));

        //在线客服
        online_service_ll.setOnClickListener(v -> FunctionUtil.goOnlineService(getActivity()));

        //网上药房
        online_pharmacy_ll.setOnClickListener(v -> EventBus.getDefault().post(new MainTabChangeEvent(1)));

        //购物车
        home_shopcar_ll.setOnClickListener(v -> FunctionUtil.goShopCar(getActivity(), mUserID));

        //我
        home_me_ll.setOnClickListener(v -> {
            // Posts MainTabChangeEvent(3) on the default EventBus instead of opening a screen
            // directly.
            EventBus.getDefault().post(new MainTabChangeEvent(3));
        });

        //查看更多爆款
        home_hot_more.setOnClickListener(v -> EventBus.getDefault().post(new MainTabChangeEvent(1)));

        //查看更多提问
        user_questions_more.setOnClickListener(v -> FunctionUtil.goSearchWeb(getActivity(), mUserID));

        //换一批用户评论
        user_comments_refresh.setOnClickListener(v -> {
            // Fetches the page held in mCurrentPage, so each tap shows the next page until an
            // empty page resets paging to 1.
            loadUserComments();
        });

        /*************************
         * 首页轮播图处理
         ****************************/
        banner_rv.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // The cast holds because banner_rv was given mBannerLM in initView.
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                //获取第一个可见view的位置
                int firstItemPosition = layoutManager.findFirstVisibleItemPosition();
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE://滚动到停止
                        if (isSlidingByHand) {//判断是否是拖动引起的
                            // Syncs the timer with where the drag landed, so the next tick scrolls
                            // on from there instead of jumping back. Example: the timer is at 7
                            // and the user drags to 9; idle sets mCurrentPosition to 9 and the
                            // next tick scrolls to 10.
                            mCurrentPosition = firstItemPosition;
                        }
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING://拖动引起的滚动
                        isSlidingByHand = true;
                        isSlidingAuto = false;//自动滚动关闭
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING://惯性滑动
                        isSlidingAuto = !isSlidingByHand;//isSlidingByHand如果是false，证明是自动定时器引起的滑动，这里取反true
                        break;
                }
            }
        });
    }

    /*************************************轮播图************************************/
    private void handleSysPic(List<SystemPic> systemPics) {

        //没有数据不处理
        if (getActivity() == null) return;

        // An empty list keeps the adapter's old data and leaves mCurrentPosition untouched.
        if (systemPics.size() == 0) return;

        mBannerAdapter.setData(systemPics);
        mBannerAdapter.notifyDataSetChanged();
        // Jumps straight to the adapter's initial position and stores it, so the first timer tick
        // scrolls one item on from there.
        AppUtils.MoveToPosition(mBannerLM, banner_rv, mBannerAdapter.getInitPosition());
        mCurrentPosition = mBannerAdapter.getInitPosition();
    }

    /*************************************优选广告************************************/
    private void handleAdvert(List<Advert> adverts) {
        //没有数据不处理
        if (getActivity() == null) return;

        if (adverts.size() == 0) return;

        //下一个要填充的广告位（2到5）
        int nextSlot = 2;

        // An advert whose advertUi is "1" always goes to home_hot_01, and a later one replaces an
        // earlier one. Every other advert takes the next of slots 2 to 5 in list order. Example:
        // advertUi values "2", "1", "3", "4", "5", "6" fill slot 2, then slot 1, then 3, 4 and 5.
        // The "6" reaches nextSlot 6, matches no case and is skipped.
        for (int i=0;i<adverts.size();i++){
            Advert advert = adverts.get(i);
            String advertUi = advert.getAdvertUi();
            String picUrl = advert.getPic();
            String picPath = FunctionUtil.getFilePath(picUrl);
            if ("1".equals(advertUi)) {//第一个广告位
                ImageUtils.load(getActivity(), picPath, home_hot_01, R.mipmap.home_banner);
                // The lambda captures this advert and reads advertType and objectId at click time.
                // Type "1" opens one commodity; any other value, null included, opens a commodity
                // list for objectId.
                home_hot_01.setOnClickListener(v->{
                    String advertType = advert.getAdvertType();
                    String objectID = advert.getObjectId();
                    if ("1".equals(advertType)) {//商品详情
                        FunctionUtil.goCommodity(getActivity(), mUserID, objectID);
                    } else {
                        FunctionUtil.goCommodityList(getActivity(), mUserID, objectID);
                    }
                });
            } else {
                // Slots that this call does not reach keep whatever image and listener they had
                // before.
                switch (nextSlot){
                    case 2:
                        ImageUtils.load(getActivity(), picPath, home_hot_02, R.mipmap.home_banner);
                        home_hot_02.setOnClickListener(v->{
                            String advertType = advert.getAdvertType();
                            String objectID = advert.getObjectId();
                            if ("1".equals(advertType)) {//商品详情
                                FunctionUtil.goCommodity(getActivity(), mUserID, objectID);
                            } else {
                                FunctionUtil.goCommodityList(getActivity(), mUserID, objectID);
                            }
                        });
                        break;
                    case 3:
                        ImageUtils.load(getActivity(), picPath, home_hot_03, R.mipmap.home_banner);
                        home_hot_03.setOnClickListener(v->{
                            String advertType = advert.getAdvertType();
                            String objectID = advert.getObjectId();
                            if ("1".equals(advertType)) {//商品详情
                                FunctionUtil.goCommodity(getActivity(), mUserID, objectID);
                            } else {
                                FunctionUtil.goCommodityList(getActivity(), mUserID, objectID);
                            }
                        });
                        break;
                    case 4:
                        ImageUtils.load(getActivity(), picPath, home_hot_04, R.mipmap.home_banner);
                        home_hot_04.setOnClickListener(v->{
                            String advertType = advert.getAdvertType();
                            String objectID = advert.getObjectId();
                            if ("1".equals(advertType)) {//商品详情
                                FunctionUtil.goCommodity(getActivity(), mUserID, objectID);
                            } else {
                                FunctionUtil.goCommodityList(getActivity(), mUserID, objectID);
                            }
                        });
                        break;
                    case 5:
                        ImageUtils.load(getActivity(), picPath, home_hot_05, R.mipmap.home_banner);
                        home_hot_05.setOnClickListener(v->{
                            String advertType = advert.getAdvertType();
                            String objectID = advert.getObjectId();
                            if ("1".equals(advertType)) {//商品详情
                                FunctionUtil.goCommodity(getActivity(), mUserID, objectID);
                            } else {
                                FunctionUtil.goCommodityList(getActivity(), mUserID, objectID);
                            }
                        });
                        break;
                }
                // Raised only for adverts that are not "1", so slot-1 adverts never use up one of
                // slots 2 to 5.
                nextSlot++;
            }
        }
    }

    /*************************************用户提问************************************/
    private void handleConsulting(List<Consulting> consultings) {
        //没有数据不处理
        if (getActivity() == null) return;

        if (consultings.size() == 0) return;

        // Cleared only after the empty check, so an empty response keeps the previous questions on
        // screen.
        user_questions_ll.removeAllViews();

        LayoutInflater inflater = LayoutInflater.from(getActivity());

        for (Consulting consulting : consultings) {

            // Inflated against the container to get its layout params, then added explicitly at
            // the end of the loop.
            View itemView = inflater.inflate(R.layout.item_user_questions, user_questions_ll, false);
            TextView title = itemView.findViewById(R.id.title);
            ImageView pic = itemView.findViewById(R.id.pic);
            TextView name = itemView.findViewById(R.id.name);
            TextView desc = itemView.findViewById(R.id.desc);

            StringUtil.safeSetText(title, consulting.getWord());
            String url = consulting.getIcon();
            // The icon always goes through getFilePath here, unlike handleComments, which converts
            // only non-empty icons.
            String imgUrl = FunctionUtil.getFilePath(url);
            ImageUtils.loadOvalHeadImageByUrl(getActivity(),imgUrl,pic,R.mipmap.user_df_pic);
            StringUtil.safeSetText(name, consulting.getUserName());
            StringUtil.safeSetText(desc, consulting.getHospital());

            user_questions_ll.addView(itemView);
        }
    }

    /*************************************用户评价************************************/
    private void loadUserComments() {
        // mCurrentPage is sent as text. It advances only when handleComments gets a non-empty
        // list, so a failed request leaves the page number as it was for the next tap.
        HttpHelper.findUserComments(
                "3",
                mCurrentPage + "",
                "5")
                .map(FunctionUtil::parseHttpResultStr)
                .map(json -> JsonUtil.parseList(json, Comments.class))
                .doOnError(e -> {
                    e.printStackTrace();
                    showMoErrorToast("获取用户评论失败");
                }).doOnNext(this::handleComments).subscribe(result -> { }, e -> { });
    }

    private void handleComments(List<Comments> comments) {
        //没有数据不处理
        if (getActivity() == null) return;

        // An empty page resets paging but leaves the current comments displayed. Example: pages 1
        // and 2 have data and page 3 is empty. The first load and the first tap show pages 1 and
        // 2. The next tap gets page 3 empty, changes nothing on screen and sets the page to 1, so
        // the following tap shows page 1 again.
        if (comments.size() == 0) {
            LogUtils.i("重置页面");
            mCurrentPage = 1;
            return;
        }

        LogUtils.i("有提问数据，加载=" + comments.size());
        // The list is replaced, not appended to, so only one page of comments is ever shown.
        user_comments_ll.removeAllViews();
        mCurrentPage += 1;

        LayoutInflater inflater = LayoutInflater.from(getActivity());

        for (Comments comment : comments) {
            View itemView = inflater.inflate(R.layout.item_user_comments, user_comments_ll, false);
            TextView title = itemView.findViewById(R.id.title);
            ImageView pic = itemView.findViewById(R.id.pic);
            TextView name = itemView.findViewById(R.id.name);
            TextView desc = itemView.findViewById(R.id.desc);

            StringUtil.safeSetText(title, comment.getEvaluateContent());
            // The name line shows the comment's phone value.
            StringUtil.safeSetText(name, comment.getPhone());
            String url = comment.getIcon();
            // Only a non-null, non-empty icon is converted with getFilePath. Null or empty values
            // go to the loader unchanged, along with user_df_pic as the default.
            if(url != null && !"".equals(url)){
                url = FunctionUtil.getFilePath(comment.getIcon());
            }
            ImageUtils.loadOvalHeadImageByUrl(getActivity(),url,pic,R.mipmap.user_df_pic);
            // The doctor name is concatenated directly, so a null name appears as "null" in the
            // text.
            StringUtil.safeSetText(desc, "评价" + comment.getDoctorName() + "医生");

            user_comments_ll.addView(itemView);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // A new timer starts on every onStart, first firing after 4 seconds and then every 4
        // seconds. It delivers on the main thread so the RecyclerView can be scrolled directly.
        // Example: from position 5, the ticks scroll to 6, 7 and 8 at 4, 8 and 12 seconds.
        mBannerInterval = Observable.interval(4, 4, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                .map(l -> isVisible())
                .subscribe(isShow -> {
                    //1、adapter数据量不为0才运行
                    if (mBannerAdapter != null && mBannerAdapter.getItemCount() != 0) {
                        LogUtils.i("Banner定时器进行中");
                        // Only increments, with no wrap-around here, so the position keeps growing
                        // for as long as the timer runs.
                        mCurrentPosition++;
                        banner_rv.smoothScrollToPosition(mCurrentPosition);
                    }
                });
    }


    @Override
    public void onStop() {
        super.onStop();
        // Stops the ticks while the fragment is not started; onStart creates a fresh timer when it
        // returns.
        if (mBannerInterval != null) {
            mBannerInterval.dispose();
            mBannerInterval = null;
            LogUtils.i("轮播图定时器取消");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Covers detaching when the timer is still live; if onStop already disposed it, the null
        // check skips this block.
        if (mBannerInterval != null) {
            mBannerInterval.dispose();
            mBannerInterval = null;
            Log.i("mo--", "轮播图定时器取消");
        }
    }


}
