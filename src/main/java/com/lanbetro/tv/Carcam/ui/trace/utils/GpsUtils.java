/*
 * Turns recorded GPS track text into map data, trip summaries and display strings. A track is text
 * in which records are split by "!" and fields by ",": field 0 is a timestamp whose year starts at
 * the first "2", then latitude, N/S, longitude, E/W and speed. getRawLines splits the bytes,
 * GetGaoDeLatLngList samples records into map points, distance and average speed, and the
 * GoDrawLineAndMarker methods draw those points on an AMap or GoogleMap. Unit helpers read the
 * shared "kmhmph" preference each time they are called, so a change to it shows on the next call.
 */
package com.lanbetro.tv.Carcam.ui.trace.utils;

import android.content.Context;
import android.util.Log;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.CoordinateConverter;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.PolylineOptions;
import com.custom.vonic.Carcam.R;
import com.google.android.gms.maps.GoogleMap;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.common.utils.SomeUtils;
import com.lanbetro.tv.Carcam.framework.presenter.modelImpl.NotesDataHelper;
import com.lanbetro.tv.Carcam.ui.trace.GpsBeanSave;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


public class GpsUtils {

    /**
     * Multiplier from kilometres to miles, used by kmtoMph when the imperial unit preference is
     * set.
     */
    public static final float mhpFloat = 0.6213712f;
    public static final LatLng SYDNEY = new LatLng(-33.86759, 151.2088);
    public static final LatLng LingDian = new LatLng(0, 0);
    /**
     * Returns field 2 of a record, the hemisphere letter that turnRawToGaodeLatLngEx checks for
     * "S"; a record with fewer than three fields throws ArrayIndexOutOfBoundsException.
     */
    public static String getLatiSymbol(String raw)
    {
        String latitude = "";
        latitude = raw.split(",")[2];
        return latitude;
    }

    /**
     * Returns field 4, the letter that turnRawToGaodeLatLngEx checks for "W"; a record with fewer
     * than five fields throws.
     */
    public static String getLontiSymbol(String raw)
    {
        String lonti = "";
        lonti = raw.split(",")[4];
        return lonti;
    }

    /**
     * Field 1 is the latitude in degrees-and-minutes form, which computeLL turns into decimal
     * degrees.
     */
    public static String parseLatiGPSFromReadLine(String raw) throws Exception {
        String latitude = "";
        latitude = raw.split(",")[1];
        return latitude;
    }

    /**
     * Field 3 is the longitude in the same degrees-and-minutes form as the latitude.
     */
    public static String parseLontiGPSFromReadLine(String raw){
        String lonti = "";
        lonti = raw.split(",")[3];
        return lonti;
    }

    /**
     * Field 0 is kept as written, with no trimming to the first "2", so any prefix before the year
     * stays in the result.
     */
    public static String parseDateFromReadLine(String raw) {
        String date = "";
        date = raw.split(",")[0];
        return date;
    }

    /**
     * 解析得到第一条与 最后一条轨迹的时间
     */
    public static String parseTimeFromReadLine(String raw){
        // "Error" is returned when the record has no comma, because indexOf gives -1 and substring
        // then throws.
        String time = "Error";
        try {
            time = raw.substring(0,raw.indexOf(","));
        } catch (Exception e) {
        }
        return time;
    }

    /**
     * 解析得到开始时间到结束时间
     * 格式为 11:11-12:21
     */
    public static String getDurationFromRaw(String durationStartRaw, String durationCompleteRaw) {
        // Both inputs are cut at their first "2" so that character 0 is the start of the year;
        // characters 8 to 12 are then HHmm. For example "20150717103045" gives "1030", shown as
        // "10:30", so the result reads like "10:30-11:05".
        String durationStartRawTemp = durationStartRaw.substring(durationStartRaw.indexOf("2"));
        String durationCompleteRawTemp = durationCompleteRaw.substring(durationCompleteRaw.indexOf("2"));
        String postStart = durationStartRawTemp.substring(8,12);
        String postComplete = durationCompleteRawTemp.substring(8,12);
        postStart = postStart.substring(0,2)+":"+postStart.substring(2);
        postComplete = postComplete.substring(0,2)+":"+postComplete.substring(2);
        String timeLine = postStart + "-" + postComplete;
        return timeLine;
    }


    /**
     * 文件开始结束时间相差秒数
     * 返回文件走时间（秒）
     */
    public static long getSecondsFromRaw(String durationStartRaw, String durationCompleteRaw) {
        // Both timestamps are parsed as yyyyMMddHHmmss after trimming to the first "2"; on a parse
        // failure the result stays 0. Example: 10:30:45 to 11:05:00 is 2055000 ms, giving 2055
        // seconds.
        String durationStartRawTemp = durationStartRaw.substring(durationStartRaw.indexOf("2"));
        String durationCompleteRawTemp = durationCompleteRaw.substring(durationCompleteRaw.indexOf("2"));
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        long seconds = 0;
        try {
            Date start = format.parse(durationStartRawTemp);// 开始时间
            Date complete = format.parse(durationCompleteRawTemp);//结束时间
            long diff = complete.getTime() - start.getTime();//计算相差多少毫秒
            seconds = diff / 1000;//秒
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return seconds;
    }


    /**
     * 文件开始结束时间相差时间
     * 返回文件走时间
     */
    public static String getSpendFromRaw(String durationStartRaw, String durationCompleteRaw) {
        String durationStartRawTemp = durationStartRaw.substring(durationStartRaw.indexOf("2"));
        String durationCompleteRawTemp = durationCompleteRaw.substring(durationCompleteRaw.indexOf("2"));
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        String str = "Error";
        try {
            Date start = format.parse(durationStartRawTemp);// 开始时间
            Date complete = format.parse(durationCompleteRawTemp);//结束时间
            long diff = complete.getTime() - start.getTime();//计算相差多少毫秒
            // Whole days are worked out only to be taken away from hours and minutes; the returned
            // text shows just the remainder. Example: 2055 s gives days 0, hours 0, mins 34, so
            // "0h34min".
            long days = diff / (1000 * 60 * 60 * 24);//转化成天
            long hours = (diff / (1000 * 60 * 60) - days * 24);//转化成小时
            long mins = (diff / (1000 * 60) - days * 24 * 60 - hours * 60);//转化成分钟
            str = hours + "h" + mins + "min";
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return str;
    }


    /**
     * 解析文名得出到日期 如 2015-07-17
     */
    public static String getDayFromRaw(String rawDate) {
        // The first eight characters after the first "2" are yyyyMMdd, split into "2015-07-17" for
        // "20150717...".
        String rawYmDHms = rawDate.substring(rawDate.indexOf("2"));
        String rawYmD = rawYmDHms.substring(0,8);
        String retDay = rawYmD.substring(0,4)+"-"+ rawYmD.substring(4,6) +"-"+rawYmD.substring(6);
        return retDay;
    }

    /**
     * Parses a JSON object with a "gpsfolder" string and a "gpsdata" array; a missing key throws
     * JSONException. The names go into a HashSet, so repeated entries collapse into one and their
     * order is lost.
     */
    public static HashMap<String,Object> parseGpsJson(String jsonStr) throws JSONException {
        JSONObject father = new JSONObject(jsonStr);

        String gpsfolder = father.getString("gpsfolder");
        JSONArray gpsdata = father.getJSONArray("gpsdata");
        Log.d("zwh", "得到的gps文件数量：" + gpsdata.length());
        HashSet<String> gpsDataList = new HashSet<>();
        for (int i = 0; i < gpsdata.length(); i++) {
            String data = gpsdata.getString(i);
            gpsDataList.add(data);
            Log.d("zwh", "得到的gps文件数量：add"+data);
        }
        HashMap<String,Object> map = new HashMap<>();
        map.put("gpsfolder",gpsfolder);
        map.put("gpsdata",gpsDataList);
        return map;
    }

    /**
     * Saves one track summary when the text holds at least 60 records; shorter tracks are not
     * stored at all. The key is the first record's timestamp, trimmed to its first "2" and cut at
     * the first comma. The full text is saved under that key in preferences and, when notesDB is
     * not null, to the database with the date, time range, elapsed time, start and end coordinates
     * with hemisphere letters, and total seconds.
     */
    public static void newProcessYIduanLuCheng(PreferencesUtil prefs,StringBuilder temp,NotesDataHelper notesDB) {
        String[] temps = temp.toString().split("!");
        String firstLine,lastLine;
        String date,duration,startTimeRaw, endTimeRaw ,spend ;
        if (temps.length>=60)
        {
           firstLine = temps[0];
           firstLine = firstLine.substring(firstLine.indexOf("2"));
            // The end record is taken from the second-to-last element of the split, not the last
            // one.
            lastLine = temps[temps.length-2];

            date = getDayFromRaw(firstLine);
            startTimeRaw = parseTimeFromReadLine(firstLine);
            endTimeRaw = parseTimeFromReadLine(lastLine);
            duration = null;
            spend = null;


            String startLantiRaw=null;
            String startLonRaw=null;
            String completeLantiRaw=null;
            String completeLonRaw=null;
            long TimeConsume = getSecondsFromRaw(startTimeRaw,endTimeRaw);
            try {
                spend = getSpendFromRaw(startTimeRaw,endTimeRaw);
                // A result with no whole hours, such as "0h34min", loses its first two characters
                // and becomes "34min". Each of these steps is wrapped on its own, so a failure
                // leaves that value null but the record is still saved.
                if (spend.startsWith("0")) spend = spend.substring(2);
            } catch (Exception e) {
                Log.e("GpsUtils", e.toString());
            }
            try {
                duration = getDurationFromRaw(startTimeRaw,endTimeRaw);
            } catch (Exception e) {
                Log.e("GpsUtils", e.toString());
            }
            try {
                startLantiRaw = parseLatiGPSFromReadLine(firstLine);
                startLonRaw = parseLontiGPSFromReadLine(firstLine);
                completeLantiRaw = parseLatiGPSFromReadLine(lastLine);
                completeLonRaw = parseLontiGPSFromReadLine(lastLine);

            }catch (Exception e)
            {
                e.printStackTrace();
            }
            String path = temp.toString();
            // Unlike the coordinates above, the hemisphere letters are read outside any try block,
            // so a record too short for them ends the method by throwing.
            String StartLatiSymbol = getLatiSymbol(firstLine);
            String StartLontiSymbol = getLontiSymbol(firstLine);
            String CompleteLatiSymbol = getLatiSymbol(lastLine);
            String CompleteLontiSymbol = getLontiSymbol(lastLine);
            prefs.setString(firstLine.substring(0,firstLine.indexOf(",")),path);
             if (notesDB!=null)
                notesDB.saveDateDurationSpendPathStartRawCompleteRaw(firstLine.substring(0,firstLine.indexOf(",")),date,duration,spend,path,startLantiRaw,startLonRaw,completeLantiRaw,completeLonRaw,StartLatiSymbol,StartLontiSymbol,CompleteLatiSymbol,CompleteLontiSymbol,String.valueOf(TimeConsume));
        }
    }

    /**
     * Builds a GpsBeanSave from raw track bytes. Every record is kept in RawLines, but only every
     * seventh one (indices 0, 7, 14, ...) becomes a point: 50 records give 8 samples. Each sample
     * adds an AMap point, a Google point with the same numbers, and a speed in km/h. When either
     * flag is set, it also adds up the distance between consecutive samples in metres, along with
     * their speed sum and count.
     */
    public static GpsBeanSave GetGaoDeLatLngList(Context context,byte [] bPath,boolean NeedCalculateTimeConsume,boolean NeedCalculateDistance)
    {
        float licheng=0;
        GpsBeanSave gpsBeanSave = new GpsBeanSave();
        int speedStart,speedStep,speedSize;
        speedStart = 5;
        speedStep = 7;
        speedSize = 0;
        List<String> RawLines = getRawLines(bPath);
        gpsBeanSave.RawLines = RawLines;

        float speedTotal=0;
        LatLng startPoint=null;
        for (int i=0;i<RawLines.size();i=i+speedStep)
         {
            LatLng point=null;
             try {
                 String line = RawLines.get(i);
                 String startLantiRaw = parseLatiGPSFromReadLine(line);
                 String startLonRaw = parseLontiGPSFromReadLine(line);
                 point = turnRawToGaodeLatLngEx(startLantiRaw, startLonRaw, GpsUtils.getLatiSymbol(line), GpsUtils.getLontiSymbol(line));
                 // A line without a position (no fix yet) gives no point and is skipped.
                 if (point == null) {
                     continue;
                 }
                 // This second conversion uses the same inputs as point, so the distance is
                 // measured between the converted AMap coordinates.
                 LatLng ThreeDLatlng = turnRawToGaodeLatLngEx(startLantiRaw, startLonRaw, GpsUtils.getLatiSymbol(line), GpsUtils.getLontiSymbol(line));
                 gpsBeanSave.latLngs.add(point);
                 com.google.android.gms.maps.model.LatLng googlelatlng = new com.google.android.gms.maps.model.LatLng(point.latitude,point.longitude);
                 gpsBeanSave.googlelatLngs.add(googlelatlng);
                 String speed = line.split(",")[speedStart];
                 // Field 5 is multiplied by 1.852, the knots-to-km/h factor, so 10 becomes 18.52.
                 float tempspeed =  Float.parseFloat(speed)*1.852f;
                 gpsBeanSave.SpeedList.add(tempspeed);
                 if (NeedCalculateDistance || NeedCalculateTimeConsume)
                 {
                     speedTotal = speedTotal + tempspeed;
                     speedSize++;
                     if (startPoint==null) {
                         startPoint = ThreeDLatlng;
                     }else {
                         float nowdistance = AMapUtils.calculateLineDistance(startPoint,ThreeDLatlng);
                         licheng = licheng + nowdistance;
                         startPoint = ThreeDLatlng;
                     }
                 }
            }catch (Exception e)  {Log.d("zwh","报错的地方：");e.printStackTrace();}
        }
        // Start and end times come from the first and last records of the full list, not from the
        // samples, so they still cover records that gave no position.
        String startTime = parseDateFromReadLine(RawLines.get(0));
        String completeTime = parseDateFromReadLine(RawLines.get(RawLines.size()-1));
        gpsBeanSave.startTime = startTime;
        gpsBeanSave.completeTime = completeTime;
        if (NeedCalculateDistance || NeedCalculateTimeConsume)
        {
            DecimalFormat df = new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.US));
            String str_distance = "";
            // Tracks of 100 m or less always show "0.01". Longer ones are shown in kilometres to
            // one decimal place, for example 2345 m gives "2.3". The unit label then comes from
            // the preference.
            if (licheng <= 100)
            {
                str_distance = "0.01";
            }
            else
            {
                str_distance = df.format(licheng / 1000);
            }
            str_distance = str_distance + "";
            String total_distance = String.valueOf(str_distance + GpsUtils.getDanWei(context));
            // 只对采样到的点求平均速度
            float averSpeed = speedSize > 0 ? speedTotal / speedSize : 0;
            String str_aver_speed = kmtoMph(context, averSpeed + "") + GpsUtils.getDanWeiHour(context);
            gpsBeanSave.str_aver_speed = str_aver_speed;
            gpsBeanSave.total_distance = total_distance;
        }

        return gpsBeanSave;
    }

    /**
     * Does nothing for an empty list. Otherwise it clears the map, moves the camera to the first
     * point at zoom 15 and adds fixed start and end markers. The red polyline is only added when
     * neither a pull-refresh nor a scroll is in progress; otherwise only the two markers are
     * shown.
     */
    public static void GoDrawLineAndMarker(boolean pullRefreshState,boolean scrollState,Context context,List<LatLng> LatLngList, AMap aMap)
    {
        if (LatLngList.size()>=1)
        {
            aMap.clear();
            PolylineOptions PolyLineOptions =  new PolylineOptions();
            PolyLineOptions.color(context.getResources().getColor(R.color.red));//主颜色
            PolyLineOptions.width(10);
            PolyLineOptions = PolyLineOptions.addAll(LatLngList);
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLngList.get(0),15));
            aMap.addMarker(new MarkerOptions().position(LatLngList.get(0)).draggable(false).icon(BitmapDescriptorFactory.fromResource(R.drawable.geostartpoint_en)));
            aMap.addMarker(new MarkerOptions().position(LatLngList.get(LatLngList.size()-1)).draggable(false).icon(BitmapDescriptorFactory.fromResource(R.drawable.geocompletepoint_en)));
            if (!pullRefreshState && !scrollState )
            {
                PolyLineOptions.zIndex(4);
                aMap.addPolyline(PolyLineOptions);

            }
        }
    }

    /**
     * Google Maps version of the method above: camera zoom is 17, the markers are draggable, and
     * any exception during drawing is printed and ignored.
     */
    public static void GoDrawLineAndMarkerGoogle(boolean pullRefreshState,boolean scrollState,Context context,List<com.google.android.gms.maps.model.LatLng> LatLngList, GoogleMap mMap) {
        if (LatLngList.size() >= 1) {
            try {
                mMap.clear();
                com.google.android.gms.maps.model.PolylineOptions PolyLineOptions = new com.google.android.gms.maps.model.PolylineOptions();
                PolyLineOptions.color(context.getResources().getColor(R.color.red));//主颜色
                PolyLineOptions.width(10);
                mMap.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(new com.google.android.gms.maps.model.LatLng(LatLngList.get(0).latitude, LatLngList.get(0).longitude), 17));
                mMap.addMarker(new com.google.android.gms.maps.model.MarkerOptions().position(new com.google.android.gms.maps.model.LatLng(LatLngList.get(0).latitude, LatLngList.get(0).longitude)).draggable(true).icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(R.drawable.geostartpoint_en)));
                mMap.addMarker(new com.google.android.gms.maps.model.MarkerOptions().position(new com.google.android.gms.maps.model.LatLng(LatLngList.get(LatLngList.size() - 1).latitude, LatLngList.get(LatLngList.size() - 1).longitude)).draggable(true).icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(R.drawable.geocompletepoint_en)));
                PolyLineOptions.addAll(LatLngList);
                if (!pullRefreshState && !scrollState) {
                    PolyLineOptions.zIndex(4);
                    mMap.addPolyline(PolyLineOptions);

                }
            }catch (Exception e){e.printStackTrace();}
        }
    }

    /**
     * Scans the file one byte at a time, keeping the previous byte in a, until it finds 0xFF
     * followed by 0xEF. The payload after the marker's length field is then decoded as a string.
     * Returns null if the file does not exist, if the marker is never found before end of stream,
     * or if an IOException occurs.
     */
    public static String extractGpsFromFile(String path){
        File file = new File(path);
        if(!file.exists())
            return null;

        InputStream is = null;
        String gps = null;
        try {
            is = new FileInputStream(file);
            int a = is.read();
            int b;

            boolean isread = true;
            while (isread) {
                b = is.read();
                if(a == 0xff && b == 0xef){
                    int c = is.read();
                    int d = is.read();
                    // The two bytes after the 0xFF 0xEF marker are the segment length, high byte
                    // first, and the length minus 2 gives the payload length. For example, c=0x01
                    // and d=0x04 read 258 bytes. If either read hits end of stream it returns -1,
                    // so the size can be negative and the array allocation throws.
                    byte[] gpsbyte = new byte[(c << 8) + d - 2];
                    is.read(gpsbyte);
                    gps = new String(gpsbyte);
                    isread = false;
                }
                a = b;
                if (b==-1){
                    isread = false;
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            Log.e("GpsUtils","字节流读取完毕");
        }

        return gps;
    }

    /**
     * 计算度分格式 gps 到小数格式经纬度
     * @param EffectiveGps 待计算的gps
     */
    public static String computeLL(String EffectiveGps){

        // The two digits before the decimal point start the minutes and everything before them is
        // degrees. For example "3151.2345" gives 31 + 51.2345/60 = 31.853908, and "12130.5" gives
        // 121.508333. A value with fewer than two digits before the point makes substring throw.
        int j = EffectiveGps.indexOf(".");
        float AA = Float.parseFloat(EffectiveGps
                .substring(j - 2));
        float BB = Float.parseFloat(EffectiveGps
                .substring(0, j - 2));
        float CC = AA / 60;

        return Float.toString(CC + BB);
    }

    /**
     * Converts to decimal degrees with no hemisphere sign and no map-coordinate conversion;
     * returns null if either value fails to parse.
     */
    public static LatLng turnRawToLatLng(String Lati, String Longi)
    {
        LatLng point = null;
        try
        {
            String Lati_str = computeLL(Lati);
            String Longi_str = computeLL(Longi);
            double Post_Lati = Double.parseDouble(Lati_str);
            double Post_Longi = Double.parseDouble(Longi_str);
            point = new LatLng(Post_Lati, Post_Longi);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return point;
    }


    public static LatLng turnRawToGaodeLatLngEx(String Lati, String Longi, String latiSymbol, String loniSymbol){
        LatLng GaodePoint = null;
        try
        {
            String Lati_str = computeLL(Lati);
            String Longi_str = computeLL(Longi);
            double Post_Lati = Double.parseDouble(Lati_str);
            double Post_Longi = Double.parseDouble(Longi_str);
            // A null letter is treated like N or E, so the value keeps its positive sign.
            if (latiSymbol!=null)
                if (latiSymbol.equalsIgnoreCase("S"))
                {
                    Post_Lati = -Post_Lati;
                }
            if (loniSymbol!=null)
                if (loniSymbol.equalsIgnoreCase("w"))
                {
                    Post_Longi = -Post_Longi;
                }
            GaodePoint = new LatLng(Post_Lati, Post_Longi);

            // 只有经纬度都不为负时才转换为高德坐标
            if ((GaodePoint.latitude<0) || (GaodePoint.longitude<0))
            {

            }else {
                GaodePoint = convertGPSToGaode(GaodePoint);
            }

        } catch (Exception e)
        {
            e.printStackTrace();
            GaodePoint = null;
        }
        return GaodePoint;
    }

    /**
     * Runs the AMap SDK CoordinateConverter with the GPS source type and returns its converted
     * point.
     */
    public static LatLng convertGPSToGaode(LatLng sourceLatLng) {
        CoordinateConverter converter = new CoordinateConverter();
        converter.from(CoordinateConverter.CoordType.GPS);
        converter.coord(sourceLatLng);
        return converter.convert();
    }

    /**
     * Reads the file in 1024-byte chunks into an MD5 digest and returns it as text from
     * SomeUtils.toHexString; any exception returns null.
     */
    public static String getFUCKMD5(File file) {
        FileInputStream fis;
        byte[] buffer = new byte[1024];
        int numRead = 0;
        MessageDigest md5;
        try {
            fis = new FileInputStream(file);
            md5 = MessageDigest.getInstance("MD5");
            while ((numRead = fis.read(buffer)) > 0) {
                md5.update(buffer, 0, numRead);
            }
            fis.close();
            return SomeUtils.toHexString(md5.digest());
        } catch (Exception e) {
            System.out.println("error");
            return null;
        }
    }
    public static List<String>  getRawLines(byte [] bPath)
    {
        List<String> RawLines  = null;
        // The bytes are decoded with the platform default charset and split on "!". Trailing empty
        // pieces are dropped, and the result always has at least one element.
        String[] flagTans = new String(bPath).split("!");
        Log.e("GpsUtils","共找到 "+ flagTans.length + "个叹号");
        RawLines = new ArrayList<String>();
        List<String> list = Arrays.asList(flagTans);
        RawLines.addAll(list);
        return RawLines;
    }

    /**
     * 计算速度
     * @param iskmh  true就带上速度单位 否则只返回数值
     * @param TimeConsumeSeconds 总共时间 秒数
     * @param Distance 总共距离
     * @return 返回带单位或不带单位的速度
     */
    public static String getSpeed(Context context,boolean iskmh,String TimeConsumeSeconds,String Distance)
    {
        // The speed is distance divided by elapsed hours, passed through kmtoMph. For example,
        // 1800 seconds and "15" give 30 per hour, formatted as "30.00" followed by "km/h" when
        // iskmh is true.
        String Speed = "";
        long lTime = Long.parseLong(TimeConsumeSeconds);
        float lHour = (float) lTime / 3600;
        float Distance_f = Float.parseFloat(Distance);
        float distance_temp = Distance_f / lHour;
        if (iskmh)
        {
           Speed = kmtoMph(context,distance_temp + "") + GpsUtils.getDanWeiHour(context);
        }else
        {
            Speed = kmtoMph(context,distance_temp + "");
        }
        return Speed;
    }

    public static String getDanWeiHour(Context context)
    {
        String danwei = "km/h";
        PreferencesUtil prefs = new PreferencesUtil(context);
        // A stored value of 0, or no stored value, means metric; any other number selects MPH.
        int Save_kmhmph = prefs.getInt("kmhmph", 0);
        if (Save_kmhmph==0){
            danwei = "km/h";
        }else {
            danwei = "MPH";
        }
        return danwei;
    }

    public static String getDanWei(Context context)
    {
        String danwei = "km";
        PreferencesUtil prefs = new PreferencesUtil(context);
        // Uses the same preference rule as getDanWeiHour, giving "km" or "mile".
        int Save_kmhmph = prefs.getInt("kmhmph", 0);
        if (Save_kmhmph==0){
            danwei = "km";
        }else {
            danwei = "mile";
        }
        return danwei;
    }

    public static String kmtoMph(Context context,String km)
    {
        String ret = "";
        Float kmDouble,mphDouble;
        // US symbols make the decimal separator always ".". In imperial mode the value is
        // multiplied by mhpFloat, so "50" becomes 31.06856, formatted "31.07"; in metric mode "50"
        // becomes "50.00".
        DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
        PreferencesUtil prefs = new PreferencesUtil(context);
        int Save_kmhmph = prefs.getInt("kmhmph", 0);
        if (Save_kmhmph==0){
            kmDouble = Float.parseFloat(km);
            ret = String.valueOf(df.format(kmDouble));
        }else {
            mphDouble = Float.parseFloat(km) * mhpFloat;
            ret = String.valueOf(df.format(mphDouble));
        }
        return ret;
    }

    public static String getAltitudeDanwei(Context context, String metter)
    {
        String ret = "";
        // This formatter uses the default locale's symbols. In metric mode the input string is
        // returned as given with "m"; in imperial mode 100 metres gives "328.08ft".
        DecimalFormat df = new DecimalFormat("0.00");
        PreferencesUtil prefs = new PreferencesUtil(context);
        int Save_kmhmph = prefs.getInt("kmhmph", 0);

        if (Save_kmhmph==0){//公制
            ret = metter + "m";
        }else {
            ret = df.format(Double.parseDouble(metter) * 3.2808399) + "ft";

        }
        return ret;
    }

    public static float getAltitudeFt(Context context, String metter)
    {
        String ret = "";
        // US symbols keep "." as the separator so that Float.parseFloat can read the formatted
        // text back. The value is rounded to two decimals: 10 metres gives 10.0 in metric mode and
        // 32.81 feet in imperial mode.
        DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
        PreferencesUtil prefs = new PreferencesUtil(context);
        int Save_kmhmph = prefs.getInt("kmhmph", 0);
        if (Save_kmhmph==0){//公制
            ret = df.format(Double.parseDouble(metter));
            return Float.parseFloat(ret);
        }else {
            ret = df.format(Double.parseDouble(metter) * 3.2808399);
            return Float.parseFloat(ret);
        }
    }
}
