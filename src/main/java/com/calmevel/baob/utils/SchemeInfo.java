/*
 * Maps link scheme keys to a display name and an installed-package name, and checks whether the
 * matching app is on the device. Both maps are filled once in the static block from string
 * resources of MainApplication.getApp(), so that object must exist before the class is first used.
 * schemeMap holds three keys, while packNameMap also has wx and wb. isExistInPhone accepts only
 * schemeMap keys, but shareExist accepts any packNameMap key.
 */
package com.calmevel.baob.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.calmevel.baob.MainApplication;
import com.calmevel.baob.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SchemeInfo {
   public static Map<String,String> schemeMap=new HashMap<>();
   public static Map<String,String> packNameMap=new HashMap<>();
   public static Context context=MainApplication.getApp();
   static{
       schemeMap.put("openapp.jdmobile", context.getString(R.string.jd));
       packNameMap.put("openapp.jdmobile",context.getString(R.string.jd_app_name));
       schemeMap.put("taobao", context.getString(R.string.taobao));
       packNameMap.put("taobao",context.getString(R.string.taobao_app_name));
       schemeMap.put("tmall",context.getString(R.string.tmail));
       packNameMap.put("tmall",context.getString(R.string.tmail_app_name));
       packNameMap.put("wx",context.getString(R.string.wx_app_name));
       packNameMap.put("wb",context.getString(R.string.wb_app_name));
   }

   //依据平台名称获取平台昵称
    public static  String getNameByScheme(String schema){
        if(schemeMap.containsKey(schema)){
            return schemeMap.get(schema);
        }else{
            return "";
        }
    }
   //判断平台是否安装
    public static boolean isExistInPhone(String schema)  {
        // wx and wb are absent from schemeMap, so this returns false for them even when their
        // package is installed.
        if(schemeMap.containsKey(schema)){
            String packName=packNameMap.get(schema);
            final PackageManager packageManager =context.getPackageManager();
            List<PackageInfo> packageInfoList = packageManager.getInstalledPackages(0);
            // Scans every installed package and compares names case-insensitively. The result
            // depends on which packages the system makes visible to this app.
            for(int i = 0; i< packageInfoList.size(); i++){
                PackageInfo packageInfo = packageInfoList.get(i);
                if(packageInfo.packageName.equalsIgnoreCase(packName))
                    return true;
            }
            return false;
        }else{
          return false;
        }
    }
    //判断分享平台是否安装
    public static boolean shareExist(String type){
        // An unknown type gives a null package name; equalsIgnoreCase(null) is false, so the
        // result is false.
        String packname=packNameMap.get(type);
        boolean isExist=false;
        final PackageManager packageManager =context.getPackageManager();
        List<PackageInfo> packageInfoList = packageManager.getInstalledPackages(0);
        for(int i = 0; i< packageInfoList.size(); i++){
            PackageInfo packageInfo = packageInfoList.get(i);
            if(packageInfo.packageName.equalsIgnoreCase(packname)){
                isExist=true;
                break;
            }
        }
        return  isExist;
    }

}
