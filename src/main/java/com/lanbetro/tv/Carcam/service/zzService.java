package com.lanbetro.tv.Carcam.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 应用启动时的常驻服务
 */
public class zzService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }
}
