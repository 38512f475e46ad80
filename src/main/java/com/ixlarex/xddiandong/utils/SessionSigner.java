/*
 * Builds randomly salted tokens by Base64-encoding text, appending eight random letters and
 * Base64-encoding the result again. The newlines that Base64.DEFAULT inserts are stripped at each
 * step. buildSignature salts a given session id with 34 random letters. buildSessionId wraps two
 * random letters in the prefix and suffix held by MyApplication.
 */
package com.ixlarex.xddiandong.utils;

import android.util.Base64;
import android.util.Log;

import com.ixlarex.xddiandong.appliction.MyApplication;

import java.security.SecureRandom;
import java.util.Random;

public class SessionSigner {
    // 生成签名的方法
    public static String buildSignature(String sessionId) {
        String randomKey = generateRandomKey();
        String plain = sessionId+randomKey;
        Log.i("鉴权码1",""+plain.length());
        // For a 10-character ASCII id, the 44 bytes encode to 60 characters; adding 8 letters
        // gives 68, and those encode to 92.
        String encoded=Base64.encodeToString(plain.getBytes(),Base64.DEFAULT).replaceAll("\n", "")+generateRandomSuffix();
        Log.i("鉴权码2",""+encoded.length());

        String signature=Base64.encodeToString(encoded.getBytes(),Base64.DEFAULT).replaceAll("\n", "");
        Log.i("鉴权码3",""+signature.length());

        return signature;
    }
    public static String getAuthorization() { return buildSessionId(); }
    /**
     * The result is generated anew on every call, so getAuthorization returns a fresh value each
     * time rather than a stored one.
     */
    public static String buildSessionId(){
        String str="";
        // Letters are drawn uniformly from the 52 ASCII letters by a SecureRandom created for each
        // call.
        char[] ch="ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz".toCharArray();
        Random random  = new  SecureRandom();
        for(int i = 0;i<2;i++){
            str+=ch[random.nextInt(ch.length)];
            System.out.println(ch[random.nextInt(ch.length)]);
        }
        String plain = MyApplication.sessionPrefix+str+ MyApplication.sessionSuffix;
        String encoded=Base64.encodeToString(plain.getBytes(),Base64.DEFAULT).replaceAll("\n", "")+generateRandomSuffix();
        String sessionId=Base64.encodeToString(encoded.getBytes(),Base64.DEFAULT).replaceAll("\n", "");
        Log.i("加密的sessionId1",plain.length()+" "+sessionId.length());
        return sessionId;
    }

    // 生成34位随机字母
    public static String generateRandomKey() {
        String str="";
        char[] ch="ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz".toCharArray();
        Random random  = new  SecureRandom();
        for(int i = 0;i<34;i++){
            str+=ch[random.nextInt(ch.length)];
        }
        Log.i("随机数 ",str);
        return str;
    }
    // 生成8位随机字母后缀
    public static String generateRandomSuffix() {
        String str="";
        char[] ch="ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz".toCharArray();
        Random random  = new  SecureRandom();
        for(int i = 0;i<8;i++){
            str+=ch[random.nextInt(ch.length)];
            System.out.println(ch[random.nextInt(ch.length)]);

        }
        Log.i("随机数 ",str);
        return str;
    }
}
