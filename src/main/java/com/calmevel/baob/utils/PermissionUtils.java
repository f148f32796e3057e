/*
 * Reports whether id equals some entry of the list; an empty list yields false.
 */
package com.calmevel.baob.utils;

import java.util.List;

public class PermissionUtils {

    public  static  boolean checkPermission(String id, List<String> permission){
        for (String perm:permission){
            if (perm.equals(id)){
                return  true;
            }
        }

        return  false;
    }
}
