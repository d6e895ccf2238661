/*
 * Shows the four analysis detail pages (direction, hitpoint, stroke, rising) for one putting in a
 * swipeable ViewPager, starting at the page index given in the launching intent. onCreate loads
 * the putting by swing id, then loads the filtered and marker value maps for that swing. It builds
 * one DetailViewContainer per page in index order, restores each page's view state from the
 * intent, and gives their views to the pager. The page-change listener keeps mCurrentViewIndex and
 * the title in step and moves the active/inactive calls between containers. On back, each page's
 * view state goes into the result intent under the same keys onCreate reads.
 */
package com.epson.mtputter.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.epson.mtputter.R;
import com.epson.mtputter.widget.ViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 分析結果詳細を表示するための画面クラス
 */
public class AnalysisDetailActivity extends AnalysisBaseActivity {

    /** 選択されている詳細画面のインデックスを設定するためのキー。 */
    public static final String KEY_FIRST_VIEW_INDEX = "com.epson.mtgolf.extras.FIRST_VIEW_INDEX";
    /** 選択されているスイングＩＤ */
    public static final String KEY_CURRENT_SWING_ID = "com.epson.mtgolf.extras.KEY_CURRENT_SWING_ID";
    /**
     * Boolean extra passed as the second argument of every restoreViewState call; it is false when
     * the intent lacks it.
     */
    public static final String KEY_RESET_DETAIL_STATE = "com.epson.mtgolf.extras.KEY_RESET_DETAIL_STATE";

    /**
     * Passed with the swing id as the second argument of loadMakerSwingInfoList.
     */
    private static final int MAKER_PLOT_N_MAX = 6;
    /**
     * These indexes are both pager positions and positions in mContainers. The init methods run in
     * ascending order, so each add(index, container) lands at the end of the list. changeTitle and
     * onBackPressed look pages up by these indexes.
     */
    public static final int DETAIL_DIRECTION_VIEW_INDEX = 0;
    public static final int DETAIL_HITPOINT_VIEW_INDEX = 1;
    public static final int DETAIL_STROKE_VIEW_INDEX = 2;
    public static final int DETAIL_RISING_VIEW_INDEX = 3;
    public static final int DETAIL_VIEW_NUM = 4;

    /** 方向性詳細画面の表示状態を保存するためのキー。 */
    public static final String ANALYSIS_SAVE_DIRECTION_STATE = "com.epson.mtputter.extras.ANALYSIS_SAVE_DIRECTION_STATE";
    /** Hitpoint詳細画面の表示状態を保存するためのキー。 */
    public static final String ANALYSIS_SAVE_HITPOINT_STATE = "com.epson.mtputter.extras.ANALYSIS_SAVE_HITPOINT_STATE";
    /** ストローク詳細画面の表示状態を保存するためのキー。 */
    public static final String ANALYSIS_SAVE_STROKE_STATE = "com.epson.mtputter.extras.ANALYSIS_SAVE_STROKE_STATE";
    /** ライジング詳細画面の表示状態を保存するためのキー。 */
    public static final String ANALYSIS_SAVE_RISING_STATE = "com.epson.mtputter.extras.ANALYSIS_SAVE_RISING_STATE";

    /**
     * Both maps are keyed by data list IDs such as "DATA_LISTE_ID_FACE". A key missing from a map
     * hands that container a null list.
     */
    private Map<String, List<Float>> mFilteringDataList;
    private Map<String, List<Float>> mMakerDataList;

    // 詳細画面
    private List<DetailViewContainer> mContainers;
    private ViewPager mViewPager;
    /**
     * Set from the intent in onCreate and updated only in onPageSelected. onResume, onPause and
     * onBackPressed use it to reach the page on screen.
     */
    private int mCurrentViewIndex;

    // 基準データ
    private PuttingInfoForAnalysis mPutting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.analysis_detail_main);

        mViewPager = (ViewPager)findViewById(R.id.analysis_detail_viewpager);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // Defaults to 0, the direction page, when the extra is absent.
        mCurrentViewIndex = bundle.getInt(AnalysisDetailActivity.KEY_FIRST_VIEW_INDEX, 0);
        // The swing id defaults to 0 when the extra is absent; the loaded putting's own swing id
        // is then used for the data lists.
        mPutting = loadPutting(getIntent().getIntExtra(KEY_CURRENT_SWING_ID, 0));

        // 各グラフに必要な測定結果データのリストの取り出し。
        mFilteringDataList = loadFilteringSwingInfoList(mPutting.getSwingId());
        mMakerDataList = loadMakerSwingInfoList(mPutting.getSwingId(), MAKER_PLOT_N_MAX);

        // Must be filled before the views list below is built, because pager positions follow list
        // order.
        mContainers = new ArrayList<>(DETAIL_VIEW_NUM);
        initDirectionView();
        initHitpointView();
        initStrokeView();
        initRisingView();

        ArrayList<View> views = new ArrayList<>(DETAIL_VIEW_NUM);
        for (DetailViewContainer container : mContainers) {
            views.add(container.getDetailView());
        }
        ViewPagerAdapter adapter = new ViewPagerAdapter(views);
        mViewPager.setAdapter(adapter);
        // The listener is added only after setCurrentItem, so no onPageSelected fires for the
        // first page. That is why changeTitle is called directly afterwards.
        mViewPager.setCurrentItem(mCurrentViewIndex);
        // Removing any earlier listeners leaves mOnViewPagerListener as the only one.
        mViewPager.clearOnPageChangeListeners();
        mViewPager.addOnPageChangeListener(mOnViewPagerListener);

        changeTitle();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only the page on screen is activated, but every page's GL view is resumed, because the
        // pager keeps all four views.
        mContainers.get(mCurrentViewIndex).onActive();
        for (DetailViewContainer container : mContainers) {
            container.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Mirrors onResume: it deactivates the current page, then pauses every GL view.
        mContainers.get(mCurrentViewIndex).onInActive();
        for (DetailViewContainer container : mContainers) {
            container.onPause();
        }
    }

    /**
     * 戻るキーが押されたときの処理。
     */
    @Override
    public void onBackPressed() {
        // 左右ボタンを無効にし、ヒストグラムのPanelSlideListenerを外す。
        mContainers.get(mCurrentViewIndex).getIndicatorPageArea().getLeftButton().setEnabled(false);
        // Disabling happens first so that taps during exit cannot change the selection while
        // states are being saved.
        mContainers.get(mCurrentViewIndex).getIndicatorPageArea().getRightButton().setEnabled(false);

        // Only the panel for the current selection loses its listener, so its collapse or expand
        // callbacks can no longer re-enable the arrows.
        mContainers.get(mCurrentViewIndex).getHistogramPanelView().setPanelSlideListener(null);

        // 詳細画面の表示状態を保存して、メイン分析画面を返す。
        Intent intentViewState = new Intent();
        // Each page returns a serializable ViewState; all four are saved, not just the visible
        // one.
        intentViewState.putExtra(ANALYSIS_SAVE_DIRECTION_STATE, mContainers.get(DETAIL_DIRECTION_VIEW_INDEX).saveViewState());
        intentViewState.putExtra(ANALYSIS_SAVE_HITPOINT_STATE, mContainers.get(DETAIL_HITPOINT_VIEW_INDEX).saveViewState());
        intentViewState.putExtra(ANALYSIS_SAVE_STROKE_STATE, mContainers.get(DETAIL_STROKE_VIEW_INDEX).saveViewState());
        intentViewState.putExtra(ANALYSIS_SAVE_RISING_STATE, mContainers.get(DETAIL_RISING_VIEW_INDEX).saveViewState());
        // The result must be set before super.onBackPressed finishes the activity, or the caller
        // would not receive it.
        setResult(RESULT_OK, intentViewState);

        super.onBackPressed();
    }

    @Override
    protected int getCustomTitle() {
        // Always returns the direction title; changeTitle replaces it with the title of the page
        // on screen.
        return R.string.analysis_direction_title;
    }


    private ViewPager.SimpleOnPageChangeListener mOnViewPagerListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            // The old index is captured before it is overwritten, so the page being left gets
            // onInActive and the new one gets onActive.
            int old = mCurrentViewIndex;
            mCurrentViewIndex = position;
            changeTitle();
            mContainers.get(old).onInActive();
            mContainers.get(position).onActive();
        }
    };

    private void initDirectionView() {
        DetailViewContainer container = new DirectionViewContainer(
                                    this,
                                    R.layout.analysis_detail_sub_direction,
                                    mPutting,
                                    mFilteringDataList.get("DATA_LISTE_ID_FACE"),
                                    mMakerDataList.get("DATA_LISTE_ID_FACE"),
                                    mFilteringDataList.get("DATA_LISTE_ID_SQUARE"),
                                    mMakerDataList.get("DATA_LISTE_ID_SQUARE"));
        // getSerializable yields null when no state was saved under that key, and the cast accepts
        // null.
        container.restoreViewState(
                    (DetailViewContainer.ViewState)getIntent().getExtras().getSerializable(ANALYSIS_SAVE_DIRECTION_STATE),
                    getIntent().getBooleanExtra(KEY_RESET_DETAIL_STATE, false));
        mContainers.add(DETAIL_DIRECTION_VIEW_INDEX, container);
    }

    private void initHitpointView() {
        DetailViewContainer container = new HitpointViewContainer(
                                    this,
                                    R.layout.analysis_detail_sub_hitpoint,
                                    mPutting,
                                    mFilteringDataList.get("DATA_LISTE_ID_FACELINE"),
                                    mMakerDataList.get("DATA_LISTE_ID_FACELINE"));
        container.restoreViewState(
                (DetailViewContainer.ViewState)getIntent().getExtras().getSerializable(ANALYSIS_SAVE_HITPOINT_STATE),
                getIntent().getBooleanExtra(KEY_RESET_DETAIL_STATE, false));
        mContainers.add(DETAIL_HITPOINT_VIEW_INDEX, container);
    }

    private void initStrokeView() {
        // The stroke page takes only filtered lists (speed and span back) and no marker lists.
        DetailViewContainer container = new StrokeViewContainer(
                                    this,
                                    R.layout.analysis_detail_sub_stroke,
                                    mPutting,
                                    mFilteringDataList.get("DATA_LISTE_ID_SPEED"),
                                    mFilteringDataList.get("DATA_LISTE_ID_SPAN_BACK"));
        container.restoreViewState(
                (DetailViewContainer.ViewState)getIntent().getExtras().getSerializable(ANALYSIS_SAVE_STROKE_STATE),
                getIntent().getBooleanExtra(KEY_RESET_DETAIL_STATE, false));
        mContainers.add(DETAIL_STROKE_VIEW_INDEX, container);
    }

    private void initRisingView() {
        // Like the direction page, it takes a filtered list and a marker list for each of its two
        // measures.
        DetailViewContainer container = new RisingViewContainer(
                                    this,
                                    R.layout.analysis_detail_sub_rising,
                                    mPutting,
                                    mFilteringDataList.get("DATA_LISTE_ID_DELTA_LOFT"),
                                    mMakerDataList.get("DATA_LISTE_ID_DELTA_LOFT"),
                                    mFilteringDataList.get("DATA_LISTE_ID_ATTACK"),
                                    mMakerDataList.get("DATA_LISTE_ID_ATTACK"));
        container.restoreViewState(
                (DetailViewContainer.ViewState)getIntent().getExtras().getSerializable(ANALYSIS_SAVE_RISING_STATE),
                getIntent().getBooleanExtra(KEY_RESET_DETAIL_STATE, false));
        mContainers.add(DETAIL_RISING_VIEW_INDEX, container);
    }

    private void changeTitle() {
        // An index outside 0..3 matches no case and leaves the title as it was.
        switch (mCurrentViewIndex) {
            case DETAIL_DIRECTION_VIEW_INDEX:
                setCustomTitle(R.string.analysis_direction_title);
                break;
            case DETAIL_HITPOINT_VIEW_INDEX:
                setCustomTitle(R.string.analysis_hitpoint_title);
                break;
            case DETAIL_STROKE_VIEW_INDEX:
                setCustomTitle(R.string.analysis_stroke_title);
                break;
            case DETAIL_RISING_VIEW_INDEX:
                setCustomTitle(R.string.analysis_rising_title);
                break;
        }
    }
}
