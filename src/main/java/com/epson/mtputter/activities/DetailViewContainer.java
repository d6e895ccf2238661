/*
 * Base for one analysis detail page. It inflates the page layout, finds the indicator page area,
 * data info panel, left and right histogram panels and GL view, and fills the GL view and info
 * panel from the putting. Subclasses supply refresh, the common view parameters and view-state
 * save/restore, and refresh runs whenever the indicator selection changes. setCommonViewParameter
 * pushes score, statistics and histogram data into the histogram panel that matches the selection.
 * The container is the slide listener of both histogram panels: it disables the indicator arrows
 * while a panel slides and enables them when the panel collapses or expands.
 */
package com.epson.mtputter.activities;

import android.content.Context;
import android.view.View;

import com.epson.mtputter.R;
import com.epson.mtputter.dto.StatisticalInfo;
import com.epson.mtputter.opengl.MTGolfPutterBaseGLView;
import com.epson.mtputter.util.CodeConverterUtil;
import com.epson.mtputter.util.PuttingIndicatorUtil;
import com.epson.mtputter.util.UnitConverterUtil;
import com.epson.mtputter.widget.DataInfoPanelView;
import com.epson.mtputter.widget.HistogramPanelView;
import com.epson.mtputter.widget.IndicatorPageArea;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.io.Serializable;
import java.util.List;

/**
 * 分析結果詳細を表示するための基底クラス。<br>
 * <br>
 * 各詳細画面の実装クラス。<br>
 * <br>
 * <ul>
 * <li>{@link DirectionViewContainer}</li>
 * <li>{@link HitpointViewContainer}</li>
 * <li>{@link StrokeViewContainer}</li>
 * <li>{@link RisingViewContainer}</li>
 * </ul>
 */
public abstract class DetailViewContainer implements SlidingUpPanelLayout.PanelSlideListener {
    /** スコア計算に使用する理想スイング範囲の設定に問題がある場合に設定される値。 */
    protected static final int IMPOSSIBLE_TARGET_RANGE = Integer.MIN_VALUE;
    private Context mContext;
    private AnalysisBaseActivity.PuttingInfoForAnalysis mPutting;
    // 基本的なViewたち
    private IndicatorPageArea mIndicatorPageArea;
    /**
     * The left panel serves every selection except 1; the right panel serves selection 1.
     */
    private HistogramPanelView mLeftIndicatorHistogram;
    private HistogramPanelView mRightIndicatorHistogram;
    // 測定情報パネル
    private DataInfoPanelView mDataInfoPanelView;
    // グラフィック表示用 GLView
    private MTGolfPutterBaseGLView mGLView;
    // 詳細画面
    private View mDetailView;

    /**
     * 状態を保存するためのオブジェクト。
     */
    protected static final class ViewState implements Serializable {
        /**
         * ViewState travels between activities as a Serializable intent extra, so its serialized
         * form must stay readable.
         */
        private static final long serialVersionUID = 1L;
        private boolean mLAnimated;
        private boolean mRAnimated;
        private boolean mLHistogramOpened;
        private boolean mRHistogramOpened;
        private boolean mLHistogramAnimated;
        private boolean mRHistogramAnimated;
        /**
         * The arguments are, in order: the left and right animated flags, the left and right
         * histogram-opened flags, and the left and right histogram-animated flags. The getters
         * return them unchanged, and each subclass decides what they mean for its page.
         */
        public ViewState(boolean lAnimated, boolean rAnimated,
                         boolean LHistoOpened, boolean RHistoOpened,
                         boolean LHistoAnimated, boolean RHistoAnimated) {
            mLAnimated = lAnimated;
            mRAnimated = rAnimated;
            mLHistogramOpened = LHistoOpened;
            mRHistogramOpened = RHistoOpened;
            mLHistogramAnimated = LHistoAnimated;
            mRHistogramAnimated = RHistoAnimated;
        }
        public boolean isLAnimated() {
            return this.mLAnimated;
        }
        public boolean isRAnimated() {
            return this.mRAnimated;
        }
        public boolean isLHistogramOpened() {
            return this.mLHistogramOpened;
        }
        public boolean isRHistogramOpened() {
            return this.mRHistogramOpened;
        }
        public boolean isLHistogramAnimated() {
            return this.mLHistogramAnimated;
        }
        public boolean isRHistogramAnimated() {
            return this.mRHistogramAnimated;
        }
    }
    /**
     * 各詳細画面の表示に必要な共通のパラメータ。
     */
    protected static final class CommonViewParameter {
        private float mScaleMin;
        private float mScaleMax;
        private float mTargetMin;
        private float mTargetMax;
        private int mPerformanceScore;
        private float mBinStepSize;
        private int mUnitType;
        /**
         * Order: scale range, target range, score, bin width, unit type. Either target bound may
         * be IMPOSSIBLE_TARGET_RANGE. The outer class reads these private fields directly in
         * setCommonViewParameter.
         */
        public CommonViewParameter(float ScaleMin, float ScaleMax, float TargetMin, float TargetMax,
                int performanceScore, float binStepSize, int unitType) {
            mScaleMin = ScaleMin;
            mScaleMax = ScaleMax;
            mTargetMin = TargetMin;
            mTargetMax = TargetMax;
            mPerformanceScore = performanceScore;
            mBinStepSize = binStepSize;
            mUnitType = unitType;
        }
    }
    /**
     * Every selection change on the indicator page area is routed to the subclass's refresh, with
     * the new index.
     */
    private IndicatorPageArea.OnSelectionChangedListener mSelectionChangedListener = new IndicatorPageArea.OnSelectionChangedListener() {
        @Override
        public void onChanged(int selectedIndex) {
            refresh(selectedIndex);
        }
    };
    /**
     * コンストラクタ。
     *
     * @param context  使用するコンテキスト。
     * @param layoutId 使用する詳細画面のレイアウトID。
     * @param putting  詳細画面の表示に使用するパッティング情報。
     */
    public DetailViewContainer(Context context, int layoutId, AnalysisBaseActivity.PuttingInfoForAnalysis putting) {
        mContext = context;
        mPutting = putting;
        // Inflated with no parent so that the ViewPager adapter can attach it. The layout must
        // contain every id looked up below, or the setter calls after the lookups fail with a null
        // reference.
        mDetailView = View.inflate(mContext, layoutId, null);
        mIndicatorPageArea = (IndicatorPageArea)mDetailView.findViewById(R.id.analysis_detail_sub_indicator);
        mDataInfoPanelView = (DataInfoPanelView)mDetailView.findViewById(R.id.analysis_detail_sub_data_info_panel);
        mLeftIndicatorHistogram = (HistogramPanelView)mDetailView
                .findViewById(R.id.analysis_detail_sub_histogram_left_indicator);
        mRightIndicatorHistogram = (HistogramPanelView)mDetailView
                .findViewById(R.id.analysis_detail_sub_histogram_right_indicator);
        mGLView = (MTGolfPutterBaseGLView)mDetailView.findViewById(R.id.analysis_detail_glview);
        mIndicatorPageArea.setOnSelectionChangedListener(mSelectionChangedListener);
        mLeftIndicatorHistogram.setPanelSlideListener(this);
        mRightIndicatorHistogram.setPanelSlideListener(this);
        mGLView.setProfileInfo(mPutting.getProfileInfo());
        mGLView.setPutterInfo(mPutting.getPutterInfo());
        mGLView.setPuttingAnalysisResultInfo(mPutting.getPuttingResult());
        mDataInfoPanelView.setMeasuredAt(mPutting.getMeasuredAt());
        String putterName = mPutting.getPutterInfo().getPutterName();
        int headShape = mPutting.getPutterInfo().getHeadShape();
        int shaftMountPosition = mPutting.getPutterInfo().getShaftMountPosition();
        // A null or empty putter name is replaced by a label that CodeConverterUtil derives from
        // the head shape and shaft mount position.
        putterName = (putterName == null || "".equals(putterName))
                ? CodeConverterUtil.convertPutterType(mContext, headShape, shaftMountPosition)
                : putterName;
        mDataInfoPanelView.setPutterType(putterName);
        mDataInfoPanelView.setTargetDistance(mPutting.getTargetRun());
        mDataInfoPanelView.setGreenSpeed(mPutting.getGreenSpeed());
    }
    /**
     * 対象画面の表示状態を返す。
     *
     * @return 対象画面の表示状態。
     */
    public abstract ViewState saveViewState();
    /**
     * 対象画面の表示状態を元とおりにする。
     *
     * @param viewState             対象画面の目標表示状態。
     * @param isResetHistogramPanel 状態とおりにするかどうか
     */
    public abstract void restoreViewState(final ViewState viewState, final boolean isResetHistogramPanel);
    /**
     * 詳細画面表示時に実行される。
     *
     * GLViewが再開される。
     */
    public void onResume() {
        // Forwarded to the GL view; the activity calls this for every page, visible or not.
        mGLView.onResume();
    }
    /**
     * 詳細画面非表示時に実行される。
     *
     * GLViewが一時停止される。
     */
    public void onPause() {
        mGLView.onPause();
    }
    /**
     * 詳細画面が表示されるタイミングに実行される。
     */
    public void onActive() {
    }
    /**
     * 詳細画面が非表示になったタイミングに実行される。
     */
    public void onInActive() {
    }
    /**
     * ViewPagerに帳載するためのViewを取得する。
     *
     * @return ViewPagerに帳載するためのView。
     */
    public View getDetailView() {
        return mDetailView;
    }
    @Override
    public void onPanelHidden(View panel) {
    }
    @Override
    public void onPanelSlide(View view, float v) {
        // スライド中は左、右ボタンをdisabledにする
        mIndicatorPageArea.getLeftButton().setEnabled(false);
        mIndicatorPageArea.getRightButton().setEnabled(false);
    }
    @Override
    public void onPanelCollapsed(View view) {
        mIndicatorPageArea.getLeftButton().setEnabled(true);
        mIndicatorPageArea.getRightButton().setEnabled(true);
    }
    @Override
    public void onPanelExpanded(View view) {
        mIndicatorPageArea.getLeftButton().setEnabled(true);
        mIndicatorPageArea.getRightButton().setEnabled(true);
    }
    @Override
    public void onPanelAnchored(View view) {
    }
    /**
     * selectionの変更時に実行される。<br>
     * <br>
     * 詳細画面ではさまざまな情報を持っているため、refresherで委譲される。
     *
     * @param selectedIndex 新しく設定されるselectedIndex。
     */
    protected abstract void refresh(final int selectedIndex);
    /**
     * 共通パラメータを表示画面に設定する。
     *
     * @param indicatorValue 表示する値。
     * @param data           設定する結果値。
     */
    protected void setCommonViewParameter(final float indicatorValue, final List<Float> data) {
        // The parameters are fetched once. Score, statistics and histogram all go to the panel for
        // the current selection, because each call to getHistogramPanelView resolves it again from
        // the same selection.
        final CommonViewParameter param = this.getCommonViewParameter();
        final int performanceScore = param.mPerformanceScore;
        final float paramTargetMin = param.mTargetMin;
        final float paramTargetMax = param.mTargetMax;
        final float scaleMin = param.mScaleMin;
        final float scaleMax = param.mScaleMax;
        final float paramBinStepSize = param.mBinStepSize;
        final int unitType = param.mUnitType;
        this.setPerformanceScore(performanceScore);
        this.setStatistics(indicatorValue, data, paramTargetMin, paramTargetMax);
        this.setHistogramValueAndSize(indicatorValue, data, paramTargetMin, paramTargetMax, scaleMin, scaleMax,
                paramBinStepSize, unitType);
    }
    /**
     * 共通パラメータを表示用Viewに設定するためのオブジェクトを取得する。
     *
     * @return 共通パラメータを表示用Viewに設定するためのオブジェクト。
     */
    protected abstract CommonViewParameter getCommonViewParameter();
    /**
     * 表示するスコアを表示Viewに適用する。
     *
     * @param performanceScore 表示するスコア。
     */
    protected void setPerformanceScore(int performanceScore) {
        getHistogramPanelView().setPerformanceScore(performanceScore);
    }
    /**
     * 計算済の統計情報を表示Viewに適用する。
     *
     * @param indicatorValue 表示する値。
     * @param data           表示する結果値。
     * @param targetMin      ターゲット範囲の最小値。
     * @param targetMax      ターゲット範囲の最大値。
     */
    protected void setStatistics(float indicatorValue, List<Float> data, float targetMin, float targetMax) {
        // Statistics come from data and the target range alone. Integer.MIN_VALUE converts exactly
        // to float (-2^31), so the sentinel test below is exact.
        StatisticalInfo statistics = PuttingIndicatorUtil.valueToStatisticalInfo(data, targetMin, targetMax);
        if (targetMin == IMPOSSIBLE_TARGET_RANGE ||
                targetMax == IMPOSSIBLE_TARGET_RANGE) {
            // For example, with targetMin equal to IMPOSSIBLE_TARGET_RANGE, the shown probability
            // becomes -2147483648 whatever the data, while count, average and deviation are still
            // computed.
            statistics.setTargetProability(IMPOSSIBLE_TARGET_RANGE);
        }
        // The four statistics slots show, in order: count, average, standard deviation and target
        // probability.
        getHistogramPanelView().setStatistics1(statistics.getCount());
        getHistogramPanelView().setStatistics2(statistics.getAverage());
        getHistogramPanelView().setStatistics3(statistics.getStandardDeviation());
        getHistogramPanelView().setStatistics4(statistics.getTargetProability());
    }
    /**
     * 共通のヒストグラムパラメータをヒストグラム用Viewに適用する。
     *
     * @param indicatorValue 表示する値。
     * @param data           設定する結果値。
     * @param targetMin      ターゲット範囲の最小値。
     * @param targetMax      ターゲット範囲の最大値。
     * @param scaleMin       ヒストグラムの入り口の値。
     * @param scaleMax       ヒストグラムの終端の値。
     * @param binStepSize    ヒストグラムの区間幅。
     * @param unitType       単位ID。
     */
    protected void setHistogramValueAndSize(float indicatorValue, List<Float> data, float targetMin, float targetMax,
                                            float scaleMin, float scaleMax, float binStepSize, int unitType) {
        // The unit type is turned into a label, so the histogram gets the scale, bin width, target
        // range, label, current value and data in one call.
        String unitForHistogram = UnitConverterUtil.convertUnitTypeToLabel(mContext, unitType);
        getHistogramPanelView().getHistogramView().setHistogramData(scaleMin, scaleMax, binStepSize, targetMin,
                targetMax, unitForHistogram, indicatorValue, data);
    }
    protected AnalysisBaseActivity.PuttingInfoForAnalysis getPutting() {
        return mPutting;
    }
    protected IndicatorPageArea getIndicatorPageArea() {
        return mIndicatorPageArea;
    }
    /**
     * Returns the panel without touching visibility, unlike getHistogramPanelView.
     */
    protected HistogramPanelView getLHistogramPanelView() {
        return mLeftIndicatorHistogram;
    }
    protected HistogramPanelView getRHistogramPanelView() {
        return mRightIndicatorHistogram;
    }
    /**
     * 選択中のヒストグラムを表示して返す。選択が1なら右側、それ以外は左側。
     */
    protected HistogramPanelView getHistogramPanelView() {
        // Each call also resets visibility. Left is shown by default; if the selection is 1, right
        // is shown and left hidden. For example, selection 0 or 2 returns the left panel.
        mLeftIndicatorHistogram.setVisibility(View.VISIBLE);
        mRightIndicatorHistogram.setVisibility(View.INVISIBLE);
        HistogramPanelView histogram = mLeftIndicatorHistogram;
        if (mIndicatorPageArea.getSelection() == 1) {
            mLeftIndicatorHistogram.setVisibility(View.INVISIBLE);
            mRightIndicatorHistogram.setVisibility(View.VISIBLE);
            histogram = mRightIndicatorHistogram;
        }
        return histogram;
    }
    protected MTGolfPutterBaseGLView getGLView() {
        return mGLView;
    }
}
