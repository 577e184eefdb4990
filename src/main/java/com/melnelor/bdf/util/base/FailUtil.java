/*
 * Prints a failure message to standard output and ends the JVM, with status 99 unless a code is
 * given.
 */
package com.melnelor.bdf.util.base;

public class FailUtil {
    public static void exit(){
        System.exit(99);
    }
    public static void exit(String msg){
        System.out.println("system failed : " +msg);
        exit();
    }
    public static void exit(int code,String msg){
        System.out.println("system failed : " +msg);
        System.exit(code);
    }
}
