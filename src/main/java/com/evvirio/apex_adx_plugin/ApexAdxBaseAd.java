/*
 * Base for the ad handlers. execute dispatches a Flutter call by reflection to the method of the
 * same name on the concrete subclass, while the other instance methods are empty defaults for
 * subclasses to override. The static helpers read call arguments that arrive either as a Map or as
 * a JSONObject, converting JSON trees recursively into Maps and Lists.
 */
package com.evvirio.apex_adx_plugin;

import android.app.Activity;

import com.evvirio.adx.req.ApexAdxRequest;
import com.zj.adlib.ClassCastHelper;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 基础广告插件，是所有广告（如插屏广告、横幅广告、开屏广告、原生广告、激励广告）的公共基础插件，它包含了所有广告公共的方法和数据。
 * * 插屏广告（InterstitialAd）：这种广告会在应用的特定页面以全屏的形式展示，通常在页面转换或者特定操作（如游戏关卡结束）的间隙出现。
 * * 横幅广告（BannerAd）：这种广告通常在屏幕的顶部或底部显示，用户主要在观看应用内容的同时也可以看到广告的内容。
 * * 开屏广告（SplashAd）：这种广告在应用启动时显示，通常是一个全屏的广告图片或者视频。
 * * 原生广告（NativeAd）：这种广告看起来与应用的内容融为一体，通常会在新闻流或者应用的列表中出现。
 * * 激励广告（RewardVideoAd）：这种广告通过提供一些奖励激励用户观看广告，比如在游戏中获得额外的生命或者道具。
 */
public class ApexAdxBaseAd {

    public void onAttachedToEngine(){
    }
    /**
     * 主要功能是通过反射的方式，根据 Flutter 引擎中参数调用对应的广告方法。
     * @param call 方法调用，call.method 为要调用的方法名
     * @param result 用于返回被调用方法的结果
     */
    public void execute(MethodCall call, MethodChannel.Result result){
        // getDeclaredMethod finds only methods declared on the runtime class itself, not inherited
        // ones. A handler must take exactly one MethodCall, and its return value becomes the
        // result. A name with no such handler answers notImplemented, and a handler that throws
        // answers error -1 with what it threw.
        Class clazz = getClass();
        Class<?>[] methodParams = new Class[1];
        methodParams[0] = MethodCall.class;
        try {
            String methodName = call.method;
            Method method = clazz.getDeclaredMethod(methodName, methodParams);
            // Allows handlers that are not public to be invoked.
            method.setAccessible(true);
            // A handler that returns null, or is void, answers success(null).
            result.success(method.invoke(this, call));
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            result.notImplemented();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            // getCause gives the exception the handler itself threw, rather than the reflection
            // wrapper.
            result.error("-1", call.method + ": " + e.getCause(), null);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            result.error("-1", call.method + ": " + e, null);
        }
    }

    /**
     * 用于获取指定ID的广告实例的方法。此方法接收一个uniqId（唯一标识符）作为参数，然后返回与之关联的ApexAdxBaseAd的实例。
     * @param uniqId
     * @return 返回与之关联的ApexAdxBaseAd的实例
     */
    public ApexAdxBaseAd getAdInstance(String uniqId){
        // Default returns null for every id.
        return null;
    }

    /**
     * 使用方法通道和广告请求完成广告的设置。
     * @param methodChannel 与 Flutter 端通信的方法通道
     * @param request 广告请求
     * @param activity 当前 Activity
     */
    public void setup(MethodChannel methodChannel, ApexAdxRequest request, Activity activity){

    }

    /**
     * 这个方法主要用于检查广告是否已准备好进行展示。如果广告已加载完成并准备就绪，开发人员可以在适当的时机展示广告。
     */
    public Object isAvailable(MethodCall call) {
        // Since execute looks only at methods declared on the runtime class, this default is
        // reached through execute only on a plain ApexAdxBaseAd; a subclass must declare its own.
        return null;
    }

    /**
     * 加载广告的方法，由子类实现
     */
    public Object fetchAd(MethodCall call) {
        return null;
    }

    /**
     * 解析参数的方法
     */
    public static <T> T getArgument(Object arg, String field){
        // A null argument yields null for every field.
        if(arg == null){
            return null;
        }else if(arg instanceof Map){
            Map<String, Object> map = (Map<String, Object>) arg;
            return (T) map.get(field);
        }else if(arg instanceof JSONObject){
            JSONObject obj = (JSONObject) arg;
            // opt returns null for a missing key rather than throwing, matching Map.get.
            return (T) obj.opt(field);
        }else{
            // Any other argument type goes to ClassCastHelper.throwClassCast; the null below is
            // returned only if that call comes back.
            ClassCastHelper.throwClassCast();
            return null;
        }
    }

    public static Map<String, Object> getArguments(Object arg){
        if(arg instanceof Map){
            // The Map is returned as is; its key and value types are not checked.
            return (Map<String, Object>) arg;
        }else if(arg instanceof JSONObject){
            JSONObject obj = (JSONObject) arg;
            try {
                // A JSONException is swallowed and yields null, so the caller cannot tell bad JSON
                // from an unsupported type.
                return toMap(obj);
            }catch (JSONException e){
            }
            return null;
        }else{
            return null;
        }
    }

    /**
     * Nested containers convert recursively; for example [1,{"a":[2]}] becomes the List [1,
     * {a=[2]}].
     */
    public static List<Object> toList(JSONArray array) throws JSONException {
        List<Object> list = new ArrayList<>();
        for(int i = 0; i < array.length(); i++) {
            Object value = array.get(i);
            if (value instanceof JSONArray) {
                value = toList((JSONArray) value);
            }
            else if (value instanceof JSONObject) {
                value = toMap((JSONObject) value);
            }
            list.add(value);
        }
        return list;
    }

    public static Map<String, Object> toMap(JSONObject object) throws JSONException {
        // A HashMap, so the JSON key order is not kept.
        Map<String, Object> map = new HashMap<>();
        Iterator<?> keys = object.keys();
        while (keys.hasNext()) {
            String key = (String) keys.next();
            Object value = object.get(key);
            if (value instanceof JSONArray) {
                value = toList((JSONArray) value);
            }else if (value instanceof JSONObject) {
                value = toMap((JSONObject) value);
            }
            map.put(key, value);
        }
        return map;
    }
}
