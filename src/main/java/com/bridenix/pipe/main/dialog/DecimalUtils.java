package com.bridenix.pipe.main.dialog;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class DecimalUtils {
    /**
     * Rounds the exact binary value of number half-up, so round(0.125, 2) gives 0.13.
     */
    public static double round(double number, int scale) {
        BigDecimal bigDecimal = new BigDecimal(number);
        return bigDecimal.setScale(scale, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * Strings are parsed exactly, so add("0.1", "0.2") gives 0.3, not 0.30000000000000004.
     * Non-numeric input throws NumberFormatException.
     */
    public static double add(String str1, String str2){

        BigDecimal a1 = new BigDecimal(str1);
        BigDecimal a2 = new BigDecimal(str2);
        a1 = a1.add(a2);
        return a1.doubleValue();
    }
    public static double subtract(String str1, String str2){

        BigDecimal a1 = new BigDecimal(str1);
        BigDecimal a2 = new BigDecimal(str2);
        a1 = a1.subtract(a2);
        return a1.doubleValue();
    }
    public static double multiply(String str1, String str2){

        BigDecimal a1 = new BigDecimal(str1);
        BigDecimal a2 = new BigDecimal(str2);
        a1 = a1.multiply(a2);
        return a1.doubleValue();
    }

}
