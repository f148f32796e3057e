/*
 * Maps the localized report-reason labels, resolved once when the class loads, to fixed codes such
 * as porno or fraud. getReportByName takes a label as shown to the user and returns null for any
 * label not among the four.
 */
package com.calmevel.baob.utils;

import com.calmevel.baob.MainApplication;
import com.calmevel.baob.R;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ReportS implements Serializable {

    public static Map<String, String> reportMap = new HashMap<>();

    static {
        MainApplication context = MainApplication.getApp();
        reportMap.put(context.getString(R.string.porno), "porno");
        reportMap.put(context.getString(R.string.ad), "ad");
        reportMap.put(context.getString(R.string.fraud), "fraud");
        reportMap.put(context.getString(R.string.other), "other");
    }

    public static String getReportByName(String name){
        return reportMap.get(name);
    }
}
