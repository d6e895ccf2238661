package com.epson.mtputter.dto;

/**
 * アプリケーションで共通となるアプリケーションデータ
 */
public final class ApplicationData {

    /**
     * ハイブリッド(クラウド環境)か、ローカル環境か<br>
     * true：ハイブリッド、false：ローカル
     */
    private boolean mHybridFlag;

    /**
     * パッティングデータの同期キャンセル指示フラグ。<br>
     * 同期処理をキャンセルし、キャンセル終了を待機する場合に使用します。
     */
    private boolean mPuttingCancelFlag;

    /**
     * パッティングデータの同期完了フラグ。<br>
     * 同期処理が完了したことを判定する場合に使用します。
     */
    private boolean mPuttingSyncFlag;

    // シングルトンインスタンス
    private static final ApplicationData APPLICATION_DATA = new ApplicationData();

    /**
     * コンストラクタ。<br>
     * 他のクラスからは呼び出し不可。
     */
    private ApplicationData() {
        // Starts in hybrid mode with no sync cancelled or finished.
        mHybridFlag = true;
        mPuttingCancelFlag = false;
        mPuttingSyncFlag = false;
    }

    /**
     * インスタンスを取得
     *
     * @return ApplicationData インスタンス
     */
    public static synchronized ApplicationData getInstance() {
        // Only the getter is synchronized; the flags are plain fields with no locking, so a write
        // on one thread is not sure to be seen on another.
        return APPLICATION_DATA;
    }

    /**
     * ハイブリッド情報変更
     *
     * @param hybridFlag ハイブリッド情報
     */
    public void setHybridFlag(boolean hybridFlag) {
        mHybridFlag = hybridFlag;
    }

    /**
     * ハイブリッド情報取得
     *
     * @return ハイブリッド情報
     */
    public boolean getHybridFlag() {
        return mHybridFlag;
    }

    /**
     * 同期キャンセル指示フラグ設定処理
     * @param flag 真偽値
     */
    public void setPuttingSyncCancelFlag(boolean flag) {
        // Set to ask a running putting sync to stop; the sync finish flag shows when it is done.
        mPuttingCancelFlag = flag;
    }

    /**
     * 同期キャンセル指示フラグ取得処理
     * @return 真偽値
     */
    public boolean getPuttingSyncCancelFlag() {
        return mPuttingCancelFlag;
    }

    /**
     * 同期完了フラグ設定処理
     * @param flag 真偽値
     */
    public void setPuttingSyncFinishFlag(boolean flag) {
        mPuttingSyncFlag = flag;
    }

    /**
     * 同期完了フラグ取得処理
     * @return 真偽値
     */
    public boolean getPuttingSyncFinishFlag() {
        return mPuttingSyncFlag;
    }
}
