package com.lanbetro.tv.Carcam.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * 下载与通知栏服务
 */
public class MeHomeService extends Service {

    public static final int NOTI_ID = 0x1001;

    /**
     * 取消通知栏上的下载通知
     */
    public static void CancelNoti(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(NOTI_ID);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
