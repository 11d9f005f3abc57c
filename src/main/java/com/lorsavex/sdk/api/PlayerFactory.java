/*
 * Builds the player and the GL surface for a caller that holds one Context. setPlayer picks an
 * IPlayer by type code and getPlayer returns the last one picked, while GetSurfaceView creates the
 * view that onResume and onPause then forward to.
 */
package com.lorsavex.sdk.api;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.Log;

class PlayerFactory {
    GLSurfaceView mSurfaceView;
    Context mContext;
    private IPlayer mIPlayer;

    /**
     * 获取播放器
     */
    public IPlayer getPlayer() {
        return mIPlayer;
    }

    /**
     * 构造器
     *
     * @param context 上下文
     */
    public PlayerFactory(Context context) {
        // Rejects null at once, so every player created later gets a non-null context.
        if (context == null) {
            throw new NullPointerException("context 不能是 null");
        }
        this.mContext = context;
    }


    /**
     * 设置播放器类型
     *
     * @param type 播放器类型
     */
    public void setPlayer(int type) {
        // TPPE_VOICE and any unknown code fall back to LivePlayer. Only TPPE_MOBILE returns the
        // shared MobileLivePlayer; the other codes build a new player on each call.
        switch (type) {
            case IPlayer.TPPE_LIVE:
                mIPlayer = new LivePlayer(mContext);
                break;
            case IPlayer.TPPE_RECORD:
                mIPlayer = new RecordPlayer(mContext);
                break;
            case IPlayer.TPPE_VOICE:
                mIPlayer = new LivePlayer(mContext);
                break;
            case IPlayer.TPPE_MOBILE:
                mIPlayer = MobileLivePlayer.getInstance(mContext);
                break;
            default:
                mIPlayer = new LivePlayer(mContext);
                break;
        }
    }


    /**
     * @return 返回 GLSurfaceView 对象
     */
    public GLSurfaceView GetSurfaceView() {

        // Each call builds a new view and replaces the stored one, so onResume and onPause act
        // only on the latest view.
        mSurfaceView = new GL2JNIView(mContext);
        return mSurfaceView;

    }

    public void onResume() {
        // Before GetSurfaceView has run, mSurfaceView is null, and the resulting
        // NullPointerException is caught and only logged, here and in onPause.
        try {
            mSurfaceView.onResume();
        } catch (Exception e) {
            Log.e("SurFaceViewFactory", "onResume Exception");
        }
    }

    public void onPause() {
        try {
            mSurfaceView.onPause();
        } catch (Exception e) {
            Log.e("SurFaceViewFactory", "onPause Exception");
        }
    }

}
