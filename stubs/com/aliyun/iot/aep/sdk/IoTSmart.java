// Stand-in for the Aliyun IoT SDK's entry point (not served).
package com.aliyun.iot.aep.sdk;

import android.app.Application;

import standin.aliyun.Cloud;

// The stand-in cloud has one region and no app keys, so the settings are accepted (AApplication ties
// the cloud to the application).
public class IoTSmart {

    public static void setAuthCode(String authCode) {
    }

    public static void setCountry(Country country, ICountrySetCallBack callBack) {
        Cloud.post(() -> callBack.onCountrySet(true));
    }

    public static void init(Application application, InitConfig config) {
    }

    public static class InitConfig {
        public InitConfig setRegionType(int regionType) {
            return this;
        }

        public InitConfig setProductEnv(String productEnv) {
            return this;
        }

        public InitConfig setDebug(boolean debug) {
            return this;
        }
    }

    public static class Country {
        public String areaName;
        public String code;
        public String domainAbbreviation;
        public String isoCode;
        public String pinyin;
    }

    public interface ICountrySetCallBack {
        void onCountrySet(boolean success);
    }
}
