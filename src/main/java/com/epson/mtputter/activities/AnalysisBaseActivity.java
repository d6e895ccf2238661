/*
 * Base activity for the analysis screens: it owns the database accessor, defers on-screen work
 * until shortly after resume, and rebuilds putting results by rerunning the motion analysis on
 * stored raw sensor data. The filtering helpers collect the swing IDs that share the selected
 * swing's day, putter type, green speed, target run and display unit. They can then pick the
 * neighbours of that swing and gather seven indicator series per swing into lists keyed by the
 * DATA_LIST_ID constants. loadLatestPutting and loadPutting both return a PuttingInfoForAnalysis.
 * When loading or analysis fails, that object is a default one (existsPutting() false) or carries
 * the analysis exception type.
 */
package com.epson.mtputter.activities;

import android.os.Bundle;
import android.os.Handler;

import com.epson.mtputter.R;
import com.epson.mtputter.commons.AnalysisCommonParameter;
import com.epson.mtputter.dao.MTGolfDao;
import com.epson.mtputter.dao.PreferenceAccessor;
import com.epson.mtputter.dto.AnalysisPuttingData;
import com.epson.mtputter.dto.MeasurementInfo;
import com.epson.mtputter.dto.ProfileInfo;
import com.epson.mtputter.dto.PutterInfo;
import com.epson.mtputter.dto.PutterTypeInfo;
import com.epson.mtputter.dto.PuttingAnalysisResultInfo;
import com.epson.mtputter.dto.PuttingFilterInfo;
import com.epson.mtputter.dto.PuttingInfo;
import com.epson.mtputter.dto.PuttingLibraryViewInfo;
import com.epson.mtputter.dto.PuttingListItem;
import com.epson.mtputter.dto.PuttingSendDataInfo;
import com.epson.mtputter.exception.DBAccessFatalException;
import com.epson.mtputter.exception.MotionAnalysisException;
import com.epson.mtputter.lib.MotionAnalysis;
import com.epson.mtputter.util.FormatterUtil;
import com.epson.mtputter.util.LogUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 解析画面向けActivity
 */
public abstract class AnalysisBaseActivity extends MTGolfPutterBaseActivity {
    /** フェース角データ */
    protected static final String DATA_LIST_ID_FACE = "DATA_LISTE_ID_FACE";

    /** スクエア角データ */
    protected static final String DATA_LIST_ID_SQUARE = "DATA_LISTE_ID_SQUARE";

    /** フェースラインデータ */
    protected static final String DATA_LIST_ID_FACELINE = "DATA_LISTE_ID_FACELINE";

    /** ストローク長データ */
    protected static final String DATA_LIST_ID_BACK_SPAN = "DATA_LISTE_ID_SPAN_BACK";

    /** ヘッドスピードデータ */
    protected static final String DATA_LIST_ID_SPEED = "DATA_LISTE_ID_SPEED";

    /** デルタロフトデータ */
    protected static final String DATA_LIST_ID_DELTA_LOFT = "DATA_LISTE_ID_DELTA_LOFT";

    /** アタックデータ */
    protected static final String DATA_LIST_ID_ATTACK ="DATA_LISTE_ID_ATTACK";    

    /** MT GOLF 用DAO */
    private MTGolfDao mDao;
    
    /**
     * onResumeが呼ばれた時に、画面のpaintが完了するまでの余裕を見て待つ時間(ミリ秒)です。
     */
    private static final int ONRESUME_TO_DISPLAY_DELAYED_TIME = 700;

    /** onResumeが終わり、画面表示処理が走り終わった時点でtrue */
    private boolean mDisplayed;

    /** 表示処理の遅延実行用Handler */
    private final Handler mDisplayHandler = new Handler();

    /**
     * @param savedInstanceState
     *            以前に保存されていたインスタンス情報
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created once per activity instance here, so getDao() and every loader below return or
        // use null if called before onCreate.
        mDao = new MTGolfDao(getApplicationContext());
    }
    
    /**
     * @see Activity#onResume()
     */
    @Override
    protected void onResume() {
    	super.onResume();
        // onResumeが終わっても画面のpaintがまだ終わっていない？という事態の回避のために
        // 少し待ってから表示処理を実行します。
    	mDisplayHandler.removeCallbacksAndMessages(null);
    	// The pending-callback clear on the line above means repeated resumes leave at most one
    	// scheduled onDisplay, which fires ONRESUME_TO_DISPLAY_DELAYED_TIME (700 ms) later on the
    	// main-thread handler.
    	mDisplayHandler.postDelayed(new Runnable() {
        	
        	@Override
            public void run() {
                // Subclasses that override onDisplay must call super so that isDisplayed() turns
                // true.
                onDisplay();                
        	}
        }, ONRESUME_TO_DISPLAY_DELAYED_TIME);        
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        // Cancels a still-pending onDisplay so it cannot run on a paused screen; together with the
        // flag reset, isDisplayed() is false from pause until the next delayed onDisplay.
        mDisplayHandler.removeCallbacksAndMessages(null);
        mDisplayed = false;
    }

    /**
     * 画面表示時に呼び出されます。アクティビティ遷移後に画面View表示後の処理を書くべき場所はここ。
     */
    protected void onDisplay() {
        mDisplayed = true;
    }

    /**
     * 遷移後の画面表示が完了済みかを返します。
     * @return 表示が完了済みならtrue
     */
    protected boolean isDisplayed() {
        // False from creation and after each pause until the delayed onDisplay has run.
        return mDisplayed;
    }

    /**
     * MTGolfDaoのgetterです。
     * @return mDao
     */
    protected MTGolfDao getDao() {
        return mDao;
    }

    /**
     * 表示切替フィルタリング情報を読み込みます.
     * @param nMainSwingId スイングID
     * @return 表示切替フィルタリング情報
     */
    protected Map<String , java.util.List<Float>> loadFilteringSwingInfoList(int nMainSwingId){
    	Map<String , java.util.List<Float>> swingInfoList = new HashMap<String , java.util.List<Float>>();
    	 // Runs the full filter for the swing, then reads every matching swing's indicators from
    	 // the database, one lookup per swing ID.
    	 return getIndicatorData(loadFilteringSwingIdList(nMainSwingId));
    }
    /**
     * 表示切替フィルタリング結果のうち、指定スイングの前後にあるスイングの情報を読み込みます.
     * @param nMainSwingId スイングID
     * @param count 読み込む件数
     * @return 前後スイングの指標値情報
     */
    protected Map<String , java.util.List<Float>> loadMakerSwingInfoList(int nMainSwingId, int count){
    	Map<String , java.util.List<Float>> swingInfoList = new HashMap<String , java.util.List<Float>>();
    	 // Same as the filtering variant but limited to at most count neighbouring swings; the
    	 // selected swing itself is never among them.
    	 return getIndicatorData(loadMakerSwingIdList(nMainSwingId,count));
    }

    /**
     * 表示切替フィルタリング情報を読み込みます.
     * @param nMainSwingId スイングID
     * @return List<Integer>　表示切替フィルタリング情報
     */
    private List<Integer> loadFilteringSwingIdList(int nMainSwingId){
		// Returned empty when the database access fails, since the exception is handled in the
		// catch block and the list is returned regardless.
		List<Integer> filteredSwingIds = new ArrayList<Integer>();

    	try{
    		   PuttingInfo puttingInfo = getDao().getPuttingInfo(nMainSwingId);
    		   // The owner is looked up from the swing itself rather than from the logged-in
    		   // preference, so the search covers that user's library.
    		   String loginUserId = getDao().getUserIdFromSwingId(nMainSwingId);

    	       PuttingFilterInfo filterInfo = new PuttingFilterInfo();

    	       Calendar mainAnalyzedAt = Calendar.getInstance();
               mainAnalyzedAt.setTime(puttingInfo.getMeasuredAt());

               Calendar filterTime = Calendar.getInstance();
               // clear() zeroes all fields, so setting only year, month and day leaves the lower
               // bound at 00:00:00.000 of the measurement day.
               filterTime.clear();
               filterTime.set(mainAnalyzedAt.get(Calendar.YEAR), mainAnalyzedAt.get(Calendar.MONTH), mainAnalyzedAt.get(Calendar.DAY_OF_MONTH));

               // 日付による絞り込み
               filterInfo.setToMeasuredAt(FormatterUtil.setDate2LastTimestamp(puttingInfo.getMeasuredAt()));
               // The upper bound comes from FormatterUtil applied to the same measurement time, so
               // both bounds are derived from the selected swing's date.
               filterInfo.setFromMeasuredAt(filterTime.getTime());

               // パタータイプによる絞り込み
               List<PutterTypeInfo> putterTypeInfoList = new ArrayList<PutterTypeInfo>();
               // Only one putter type is put in the filter: the head shape and shaft mount
               // position of the selected swing's putter.
               PutterTypeInfo putterTypeInfo = new PutterTypeInfo();
               putterTypeInfo.setHeadShape(puttingInfo.getPutter().getHeadShape());
               putterTypeInfo.setShaftMountPosition(puttingInfo.getPutter().getShaftMountPosition());
               putterTypeInfoList.add(putterTypeInfo);
               filterInfo.setPutterTypeInfo(putterTypeInfoList);

               // グリーンスピード、ターゲットランによる絞り込み
               filterInfo.setGreenSpeed(puttingInfo.getEvaluation().getGreenSpeed());
               filterInfo.setTargetRun(puttingInfo.getEvaluation().getTargetRun());
               
             //disp_unitによる絞り込み
               filterInfo.setDispUnit(puttingInfo.getEvaluation().getDispUnit());

               // Results come back grouped, each group holding its own list of items.
               List<PuttingLibraryViewInfo> puttingLibraryViewInfoList = mDao.getPuttingInfoList(loginUserId, filterInfo);
                

               // Flattens the groups in the order returned, so the neighbour search below depends
               // on this ordering.
               for(int i = 0 ; i < puttingLibraryViewInfoList.size() ; i++){
            	   List<PuttingListItem> puttingListItem = puttingLibraryViewInfoList.get(i).getPuttingList();
	                   for(int j = 0 ; j < puttingListItem.size() ; j++){
		        	           filteredSwingIds.add(puttingListItem.get(j).getSwingId());
	                   }
               }		   
    	  
    	}catch(DBAccessFatalException e){
    		 // Any IDs added before the failure stay in the returned list.
    		 handleDBAccessFatalException(e,  AnalysisCommonParameter.DBHandle.GET);
    	}
         return filteredSwingIds;
    }

    /**
     * 表示切替フィルタリング結果のうち、指定スイングの前後にあるスイングIDを交互に取得します.
     * @param nMainSwingId スイングID
     * @param count 読み込む件数
     * @return List<Integer> 前後スイングのIDリスト
     */
    private List<Integer> loadMakerSwingIdList(int  nMainSwingId,int count){
		List<Integer> nMakerSwingId = new ArrayList<Integer>();
		List<Integer> filteringIdList = loadFilteringSwingIdList(nMainSwingId);
        // Starts at size() as a "not found" marker; if the selected ID is absent, the backward
        // step still picks the last IDs of the list while the forward step adds none.
        int filteringId = filteringIdList.size();
        for(int i = 0 ; i < filteringIdList.size() ; i++ ){
            // int against Integer unboxes, so this compares the ID values, not references.
            if(nMainSwingId == filteringIdList.get(i)){
            	filteringId = i;
             	break;
            }
        }

        // Alternates one earlier and one later neighbour per distance, checking the limit after
        // each add. Example: list [10,11,12,13,14], selected 12 at index 2, count 3 gives 11, 13,
        // then 10, and stops.
        for(int i = 1 ; i <= count ; i++){
                if(filteringId - i >= 0){
                              nMakerSwingId.add(filteringIdList.get(filteringId - i));
                }
                // Checked between the two adds so an odd count ends on the earlier-side swing; a
                // count of zero or less skips the loop and returns an empty list.
                if(nMakerSwingId.size() >= count){
                       break;
                }
                if(filteringId + i < filteringIdList.size()){
                       nMakerSwingId.add(filteringIdList.get(filteringId + i));
                }
                if(nMakerSwingId.size() >= count){
                       break;
               }
        }
        // May hold fewer than count IDs when the filtered list runs out on both sides.
        return nMakerSwingId;
     }

    /**
     * 各指標値の取得
     * @param swingId List<Integer>　スイングIdのリスト
     * @return 指標ごとの値のリスト
     */
             private Map<String, List<Float>> getIndicatorData(
                     List<Integer> swingId) {
             // Every key is put even when no swing is read, so callers always find all seven
             // lists, possibly empty.
             Map<String , java.util.List<Float>> floatList = new HashMap<String , java.util.List<Float>>();
                     
             List<Float> face_angle = new ArrayList<Float>();
             List<Float> swing_square = new ArrayList<Float>();
             List<Float> fase_line = new ArrayList<Float>();
             List<Float> span_back = new ArrayList<Float>();
             List<Float> head_speed = new ArrayList<Float>();
             List<Float> delta_loft = new ArrayList<Float>();
             List<Float> attack    = new ArrayList<Float>();
          
             try {
                     // Index i of each of the seven lists belongs to the i-th swing ID, so the
                     // lists stay parallel as long as all reads succeed.
                     for (int i = 0; i < swingId.size(); i++) {
                             // Values are the stored putting results, not a fresh analysis of the
                             // raw data.
                             PuttingInfo puttingInfo = mDao.getPuttingInfo(swingId.get(i));
                             
                             PuttingSendDataInfo puttingInfoValue = puttingInfo.getPuttingResult();
                             face_angle.add(puttingInfoValue.getImpactFaceAngle());
                             swing_square.add(puttingInfoValue.getImpactPathFaceAngle());
                             fase_line.add(puttingInfoValue.getHorizontalHitPoint());
                             span_back.add(puttingInfoValue.getBackStrokeLength());
                             head_speed.add(puttingInfoValue.getImpactHeadSpeed());
                             delta_loft.add(puttingInfoValue.getDeltaLoftAngle());
                             attack.add(puttingInfoValue.getImpactAttackAngle());
                     }
     
     
             } catch (DBAccessFatalException e) {
                     // Lists keep the entries added before the failing swing and are still
                     // returned below, so they can be shorter than the ID list.
                     handleDBAccessFatalException(e, AnalysisCommonParameter.DBHandle.GET);
             }
             floatList.put( DATA_LIST_ID_FACE, face_angle);
     floatList.put(DATA_LIST_ID_SQUARE,swing_square);
     floatList.put(DATA_LIST_ID_FACELINE,fase_line);
     floatList.put(DATA_LIST_ID_BACK_SPAN,span_back);
     floatList.put(DATA_LIST_ID_SPEED,head_speed);
     floatList.put(DATA_LIST_ID_DELTA_LOFT,delta_loft);
     floatList.put(DATA_LIST_ID_ATTACK,attack);
     return floatList;
     }
    /**
     * 最新のパッティングデータを読み込みます。
     * @return 最新のパッティングデータ
     */
    protected PuttingInfoForAnalysis loadLatestPutting(){
    	// Default result: no putting result, so existsPutting() is false for every early exit
    	// below.
    	PuttingInfoForAnalysis puttingInfoForAnalysis = new PuttingInfoForAnalysis();
    	
    	try{
    		String loginUserId = PreferenceAccessor.getLoginUserId(getApplicationContext());

            // Without a logged-in user no query is made; a dialog is shown and the empty result
            // returned.
            if(loginUserId == null){
                showSimpleDialog(R.string.error_message_data_reading_failed,  R.string.error_message_confirm_storage_state , null);
                return puttingInfoForAnalysis;
            }

            PuttingFilterInfo filterInfo = new PuttingFilterInfo(); 
            // An empty filter object is passed, so no date, putter or evaluation criteria are set.
            List<PuttingLibraryViewInfo> PuttingLibraryViewInfo = mDao.getPuttingInfoList(loginUserId, filterInfo);
            int swingId = 0;
            // The first item of the first group is the one analysed; if there are no groups or the
            // first group is empty, the default result is returned.
            if(PuttingLibraryViewInfo.size() > 0){
            	 List<PuttingListItem> PuttingListItem = PuttingLibraryViewInfo.get(0).getPuttingList();
 
       	         if(PuttingListItem.size() > 0){
                    swingId = PuttingListItem.get(0).getSwingId();
                
         			// The full analysis path, including its dialogs on failure, runs for this
         			// swing.
         			puttingInfoForAnalysis = loadPutting(swingId);
    	         }
            }
        }catch(DBAccessFatalException e){
            handleDBAccessFatalException(e,  AnalysisCommonParameter.DBHandle.GET );
        }
        return puttingInfoForAnalysis;
    }	

    /**
     * パッティングデータを読み込みます。
     * @param swingId スイングID
     * @return パッティングデータ
     */
    protected PuttingInfoForAnalysis loadPutting(int swingId){
    	// Returned unchanged when the swing is not found or a database error occurs.
    	PuttingInfoForAnalysis puttingInfoForAnalysis = new PuttingInfoForAnalysis();

        try{
        	 PuttingInfo puttingInfo = mDao.getPuttingInfo(swingId);
        	 
        	 if(puttingInfo != null){
                 List<MeasurementInfo> measurementInfoList = puttingInfo.getMeasurement();
                 AnalysisPuttingData puttingData = new AnalysisPuttingData();

                 float[] gyroBias = null;
                 // Every stored measurement is fetched as raw bytes and sorted into a slot by its
                 // type code.
                 for(MeasurementInfo measurementInfo : measurementInfoList){
                 	    String dataId = measurementInfo.getMeasurementData().getDataId();
                 	    byte[] rawData = mDao.getPuttingRawData(dataId);

                 	    // Type codes 1, 2 and 3 fill the address, low-swing and impact slots; any
                 	    // other code is fetched but not stored, and a repeated code overwrites the
                 	    // earlier data.
                 	    if(measurementInfo.getSwingDataType() == 1) {   
                 	    	puttingData.setAddressData(rawData);
                 	    }else if(measurementInfo.getSwingDataType() == 2){
                 	    	puttingData.setLowSwingData(rawData);
                 	    }else if(measurementInfo.getSwingDataType() == 3){
                 	    	puttingData.setImpactData(rawData);
                 	    }
                         
                 	    // Bias is taken only when all three axes are nonzero; a later qualifying
                 	    // measurement replaces an earlier one, and if none qualifies null is
                 	    // passed to the analysis.
                 	    if(measurementInfo.getMeasurementCondition().getGyroBiasX() != 0.0f &&
                 	       measurementInfo.getMeasurementCondition().getGyroBiasY() != 0.0f &&
                 	       measurementInfo.getMeasurementCondition().getGyroBiasZ() != 0.0f){
                 	    	               gyroBias = new float[] {
                                 		                          measurementInfo.getMeasurementCondition().getGyroBiasX(),
                                 		                          measurementInfo.getMeasurementCondition().getGyroBiasY(),
                                 		                          measurementInfo.getMeasurementCondition().getGyroBiasZ()
                                                               };
                 	    }
                 }

                 // A fresh analyser per call, released in the finally block below.
                 MotionAnalysis anal = new MotionAnalysis();                               
                 // Handedness is true only for swing type 1, the same mapping isRightHand() uses.
                 anal.init(puttingInfo.getProfile().getGolfSwingType() == 1 ? true : false,
                           puttingInfo.getPutter().getHeadShape(),
                           puttingInfo.getPutter().getPutterLength(),
                           puttingInfo.getPutter().getGripLength()
                          );
                 
                 PuttingAnalysisResultInfo puttingResult;
                 try{
                	         // Runs with the swing's target run and its stored algorithm version,
                	         // so old swings are reanalysed with the version they were recorded
                	         // under.
                	         puttingResult = anal.exec(puttingData, gyroBias, getApplicationContext(),
      		                                           puttingInfo.getEvaluation().getTargetRun(),
      		                                           puttingInfo.getPuttingResult().getAlgorithmVersion());
                 }catch(MotionAnalysisException e){
                 	         LogUtil.e("M-Tracer", "MotionAnalysis Exception:", e);
	
	 	                     // The exception type is kept on the returned object so callers can
	 	                     // tell why existsPutting() is false.
	 	                     puttingInfoForAnalysis.setMotionAnalysisExceptionType(e.getType());

	                         if(puttingInfoForAnalysis.getMotionAnalysisExceptionType() == MotionAnalysisException.MotionAnalysisExceptionType.INCOMPATIBLE_SWING_DATA){
                                 showSimpleDialog(R.string.msg_title_error, R.string.error_message_incompatible_analysis , null);
                                 return puttingInfoForAnalysis;
                             }else if(puttingInfoForAnalysis.getMotionAnalysisExceptionType() == MotionAnalysisException.MotionAnalysisExceptionType.VERSION_FORMAT_ERROR){
                                 showSimpleDialog(R.string.msg_title_error, R.string.error_message_unsupported_swing_data , null);
                             }
	                         return puttingInfoForAnalysis;
                 }finally{
                     // Runs on the success path and on both early returns from the catch block.
                     anal.terminate();
                 }
                 // The user ID is resolved from the swing, not from the logged-in preference.
                 String userId = mDao.getUserIdFromSwingId(swingId);
                 // Reached only after a successful analysis, so the returned object has a non-null
                 // result.
                 puttingInfoForAnalysis = new PuttingInfoForAnalysis(userId, puttingInfo, puttingResult);
                 // Only the name is copied from the stored profile (see updateProfileInfo).
                 puttingInfoForAnalysis.updateProfileInfo(mDao.getProfileInfo(userId));
        	 }
        } catch (DBAccessFatalException e) {
            handleDBAccessFatalException(e,  AnalysisCommonParameter.DBHandle.GET );
        }
        return puttingInfoForAnalysis;
    }

    /**
     * 解析画面向けのパッティング情報のクラスです。
     * 解析画面で必要な情報をまとめて保持します。
     */
    protected static final class PuttingInfoForAnalysis {
        
        /** ユーザID */
        private String mUserId;

        /** パッティング情報(DBストア項目) */
        private PuttingInfo mPuttingInfo;

        /** プロフィール情報 */
        private ProfileInfo mProfileInfo;

        /** パッティング情報  */
        private PuttingAnalysisResultInfo mPuttingResult;

        /** Motion解析例外ステータス */
        private MotionAnalysisException.MotionAnalysisExceptionType mMotionAnalysisExceptionType;

        /**
         * コンストラクタ
         */
        protected PuttingInfoForAnalysis(){
            // Empty objects instead of nulls back the getters, while mUserId and mPuttingResult
            // stay null so existsPutting() reports false.
            mPuttingInfo = new PuttingInfo();
            mProfileInfo = new ProfileInfo();

            // NONE marks that no analysis failure has been recorded.
            mMotionAnalysisExceptionType = MotionAnalysisException.MotionAnalysisExceptionType.NONE;
        }

        /**
         * コンストラクタ
         * @param userId ユーザID
         * @param puttingInfo パッティング情報
         * @param puttingResult パッティング解析結果
         */
        protected PuttingInfoForAnalysis(String userId,
        		                         PuttingInfo puttingInfo,
                                         PuttingAnalysisResultInfo puttingResult){
           mUserId = userId;

           mPuttingInfo = puttingInfo;
           // Shares the profile object held by puttingInfo, so updateProfileInfo also changes the
           // profile inside mPuttingInfo.
           mProfileInfo = mPuttingInfo.getProfile(); 

           mPuttingResult = puttingResult;
           // The values copied on this and the following lines replace the freshly analysed ones
           // with those stored in the database, so the stored scores and metrics are what the
           // screens show.
           mPuttingResult.setAlgorithmVersion(mPuttingInfo.getPuttingResult().getAlgorithmVersion());
           mPuttingResult.setImpactHeadSpeed(mPuttingInfo.getPuttingResult().getImpactHeadSpeed());  //ヘッドスピード
           mPuttingResult.setImpactFaceAngle(mPuttingInfo.getPuttingResult().getImpactFaceAngle());   //フェースアングル
           mPuttingResult.setImpactPathFaceAngle(mPuttingInfo.getPuttingResult().getImpactPathFaceAngle()); //パスフェースアングル
           mPuttingResult.setImpactAttackAngle(mPuttingInfo.getPuttingResult().getImpactAttackAngle()); //アタックアングル
           mPuttingResult.setImpactClubPath(mPuttingInfo.getPuttingResult().getImpactClubPath());   //クラブパス
           mPuttingResult.setHorizontalHitPoint(mPuttingInfo.getPuttingResult().getHorizontalHitPoint()); //ホリゾンタルヒットポイント
           mPuttingResult.setBackStrokeLength(mPuttingInfo.getPuttingResult().getBackStrokeLength()); //バックストロークレングス
           mPuttingResult.setBackSwingTime(mPuttingInfo.getPuttingResult().getBackSwingTime());   //バックストローク時間
           mPuttingResult.setTopTime(mPuttingInfo.getPuttingResult().getTopTime());  //トップ時間
           mPuttingResult.setDownSwingTime(mPuttingInfo.getPuttingResult().getDownSwingTime()); //ダウンストローク時間
           mPuttingResult.setTempoRatio(mPuttingInfo.getPuttingResult().getTempoRatio());   //テンポ比
           mPuttingResult.setDeltaLoftAngle(mPuttingInfo.getPuttingResult().getDeltaLoftAngle()); //デルタロフトアングル
           mPuttingResult.setImpactFaceAngleClassification(mPuttingInfo.getPuttingResult().getImpactFaceAngleClassification());   //フェースアングル分類
           mPuttingResult.setHorizontalHitPointClassification(mPuttingInfo.getPuttingResult().getHorizontalHitPointClassification()); //ヒットポイント分類
           mPuttingResult.setDeltaLoftAngleClassification(mPuttingInfo.getPuttingResult().getDeltaLoftAngleClassification());   //デルタロフトアングル分類
           mPuttingResult.setAttackClassification(mPuttingInfo.getPuttingResult().getAttackClassification()); //アタック分類
           mPuttingResult.setTotalPerformanceScore(mPuttingInfo.getPuttingResult().getTotalPerformanceScore()); //総合点
           mPuttingResult.setImpactFaceAnglePerformanceScore(mPuttingInfo.getPuttingResult().getImpactFaceAnglePerformanceScore());   //フェースアングル点数
           mPuttingResult.setHorizontalHitPointPerformanceScore(mPuttingInfo.getPuttingResult().getHorizontalHitPointPerformanceScore());   //ヒットポイント点数
           mPuttingResult.setDeltaLoftAnglePerformanceScore(mPuttingInfo.getPuttingResult().getDeltaLoftAnglePerformanceScore()); //デルタロフトアングル点数
           mPuttingResult.setAttackPerformanceScore(mPuttingInfo.getPuttingResult().getAttackPerformanceScore());  //アタック点数
            
           // An object built from a successful analysis always starts with no exception status.
           mMotionAnalysisExceptionType = MotionAnalysisException.MotionAnalysisExceptionType.NONE;
        }

        /**
         * ユーザIDを返します。
         * @return ユーザID
         */
        protected String getUserId() {
            return mUserId;
        }

        /**
         * スイングIDを返します。
         * @return スイングID
         */
        protected int getSwingId() {
            // On a default-constructed object this reads the swing ID of the empty PuttingInfo.
            return mPuttingInfo.getSwingId();
        }

        /**
         * パッティング解析結果情報を返します。
         * @return パッティング解析結果
         */
        protected PuttingAnalysisResultInfo getPuttingResult() {
            return mPuttingResult;
        }

        /**
         * 日付情報を返します。
         * @return 日付情報
         */
        protected Date getMeasuredAt() {
            return mPuttingInfo.getMeasuredAt();
        }

        /**
         * Puttingがちゃんと作られているかの判定。
         * @return puttingResultがnullならfalse
         */
        protected boolean existsPutting() {
            // False for objects from the default constructor, that is, after any failed or skipped
            // load.
            return mPuttingResult != null;
        }

        /**
         * ターゲットラン値を返します。
         * @return ターゲットラン値
         */
        public float getTargetRun() {
            return mPuttingInfo.getEvaluation().getTargetRun(); 
        }

        /**
         * グリーンスピード値を返します。
         * @return グリーンスピード値
         */
        public int getGreenSpeed() {
            return mPuttingInfo.getEvaluation().getGreenSpeed();
        }
        
        /**
         * パターの情報を返します。
         * @return パターの情報
         */
        public PutterInfo getPutterInfo(){
            return mPuttingInfo.getPutter();        	
        }

        /**
         * プロフィール情報を更新します.
         * @param profileInfo プロフィール
         */
        public void updateProfileInfo(ProfileInfo profileInfo) {
        	// Copies only the name; the rest of the shared profile is left as loaded with the
        	// putting data.
        	mProfileInfo.setName(profileInfo.getName());
		}

        /**
         * @return the mProfileInfo
         */
		public ProfileInfo getProfileInfo() {
			// Returns the live profile object, so changes made through it affect this holder and,
			// after a successful load, mPuttingInfo too.
			return mProfileInfo;
		}

        /**
         * 名前を返します。
         * @return 名前
         */        
        public String getName() {
        	return mProfileInfo.getName();        	
        }

        /**
         * ゴルフスイングの利き手を返します。
         * @return 右利きならtrue
         */
        public boolean isRightHand() {
            // Swing type 1 means right-handed; every other value, including an unset one, yields
            // false.
            return mProfileInfo.getGolfSwingType() == 1 ? true : false;
        }

        /**
         * Motion解析例外ステータスを返します.
         * @return Motion解析例外ステータス
         */
        public MotionAnalysisException.MotionAnalysisExceptionType getMotionAnalysisExceptionType() {
            return mMotionAnalysisExceptionType;
        }

        /**
         * Motion解析例外ステータスを設定します.
         * @param motionAnalysisExceptionType Motion解析例外ステータス
         */
        public void setMotionAnalysisExceptionType(MotionAnalysisException.MotionAnalysisExceptionType motionAnalysisExceptionType) {
            // loadPutting sets this only when MotionAnalysis.exec throws.
            mMotionAnalysisExceptionType = motionAnalysisExceptionType;
        }
    }
}
