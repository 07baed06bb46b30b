/*
 * Caches the server's list of service configuration entries, each keyed by a sid. updateConfigs
 * fetches the list, saves it as JSON in the app's shared preferences, refreshes a static in-memory
 * list and reports back through OnUpdateFinish. getConfigBySid searches the in-memory list and
 * loads it from preferences on first use, so lookups work from the list saved by an earlier run.
 * getConfigValueBySid returns an entry's value only when its state is non-zero. The named getters
 * are fixed-sid shortcuts over it, and getMsgAesKey substitutes a constant key string when none is
 * configured.
 */
package com.zallevan.officehelper.cache;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zallevan.officehelper.R;
import com.zallevan.officehelper.base.MyApplication;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.constants.ProtocolType;
import com.zallevan.officehelper.model.ServerConfig;
import com.zallevan.officehelper.protocol.result.ServerConfigResult;
import com.zallevan.officehelper.server.RequestResult;
import com.zallevan.officehelper.server.impl.HttpProtocolService;
import com.zallevan.officehelper.util.StringUtil;
import com.zallevan.officehelper.util.Util;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

public class ServerConfigCache {
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static ServerConfigCache mServerUrlCache;
    /**
     * Null until the first lookup loads it or a successful update fills it. After that, updates
     * clear and refill it in place, and it is not reloaded from preferences.
     */
    private static List<ServerConfig> mConfigList;// 已经使用的配置信息
    /**
     * Preference key under which the configuration list is stored as a JSON array.
     */
    public static final String SERVER_CONFIG_CACHE_PREF_NAME = "server.urls.cache";

    public static ServerConfigCache getInstance() {
        if (mServerUrlCache == null) {
            mServerUrlCache = new ServerConfigCache();
        }
        return mServerUrlCache;
    }


    public interface OnUpdateFinish {
        /**
         * Each request callback below calls either this or onFailed once, when onUpdateFinish is
         * not null.
         */
        void onFinish();

        void onFailed(String failure);
    }

    public void updateConfigs(final OnUpdateFinish onUpdateFinish) {
        HttpProtocolService.sendProtocol(PrefName.getServerUrl() + "/out/interface/getAllServiceAddressList", null, "GET", ProtocolType.GETSERVERCONFIG, new RequestResult() {
                    @Override
                    public void onSuccess(Object result) {
                        ServerConfigResult serverConfigResult = (ServerConfigResult) result;
                        // Only a null result counts as a failure here. A result with null data
                        // still ends in onFinish and leaves both the stored and in-memory lists
                        // unchanged.
                        if (serverConfigResult == null) {
                            if (onUpdateFinish != null) {
                                onUpdateFinish.onFailed("");
                            }
                            return;
                        }
                        List<ServerConfig> configList = serverConfigResult.getData();
                        if (configList != null) {
                            // Saved to preferences first, then copied into the static list. An
                            // empty list removes every entry, so each sid lookup then returns
                            // null.
                            cacheConfigs(configList);
                            // The existing static list object is cleared and refilled when
                            // present, so it is not replaced.
                            if (mConfigList == null) {
                                mConfigList = new ArrayList<>();
                            } else {
                                mConfigList.clear();
                            }
                            mConfigList.addAll(configList);
                        }
                        if (onUpdateFinish != null) {
                            onUpdateFinish.onFinish();
                        }
                    }

                    @Override
                    public void onFailure(CharSequence e) {
                        if (onUpdateFinish != null) {
                            onUpdateFinish.onFailed(e.toString());
                        }
                    }

                    @Override
                    public void OnErrorResult(CharSequence error) {
                            if (onUpdateFinish != null) {
                                // Error results are reported with a localized message instead of
                                // the server's error text.
                                onUpdateFinish.onFailed(MyApplication.getContext().getString(R.string.update_server_config_failed));
                            }
                        }
                    }
        );
    }

    /**
     * Jackson writes the list as a JSON array and commit stores it synchronously. On an
     * IOException only the stack trace is printed, and the old stored string stays.
     */
    private static void cacheConfigs(List<ServerConfig> configList) {
        if (configList != null) {
            ObjectMapper objectMapper = new ObjectMapper();
            StringWriter writer = new StringWriter();
            try {
                objectMapper.writeValue(writer, configList);
                MyApplication.getPref().edit().putString(SERVER_CONFIG_CACHE_PREF_NAME, writer.toString()).commit();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private static List<ServerConfig> getCachedConfigs() {
        // A blank or missing stored string returns null without parsing.
        String configs = MyApplication.getPref().getString(SERVER_CONFIG_CACHE_PREF_NAME, "");
        List<ServerConfig> configList = null;
        if (StringUtil.isBlank(configs)) {
            return null;
        } else {
            ObjectMapper objectMapper = new ObjectMapper();
            try {
                // Any parse or mapping failure prints the trace and leaves configList null, which
                // getConfigBySid treats like an empty cache.
                configList = objectMapper.readValue(configs, new TypeReference<List<ServerConfig>>() {
                });
            } catch (JsonParseException e) {
                e.printStackTrace();
            } catch (JsonMappingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return configList;
    }

    /**
     * 根据sid获取配置
     *
     * @param sid sid
     * @return 配置
     */
    public static ServerConfig getConfigBySid(String sid) {
        // A null or blank sid returns null before any cache loading.
        if (StringUtil.isBlank(sid)) {
            return null;
        }
        // Loads from preferences only while the static list is null. If nothing usable is stored,
        // it stays null and the next lookup tries again.
        if (mConfigList == null) {
            mConfigList = getCachedConfigs();
        }
        if (mConfigList != null) {
            // Linear scan: the first entry whose sid equals the argument exactly, case included,
            // is returned.
            for (ServerConfig config : mConfigList) {
                if (sid.equals(config.getSid())) {
                    return config;
                }
            }
        }
        return null;
    }

    /**
     * 根据sid获取配置地址
     *
     * @param sid sid
     * @return 值
     */
    public static String getConfigValueBySid(String sid) {
        ServerConfig config = getConfigBySid(sid);
        // An entry with state 0 reads as null, the same as an unknown sid. For example, an entry
        // with sid STO and state 0 makes getFileServerUrl return null.
        if (config != null && config.getState() != 0) {
            return config.getValue();
        }
        return null;
    }

    public static String getFileServerUrl() {
        // This getter and the ones below pass a fixed sid and return null when that entry is
        // missing or has state 0.
        return getConfigValueBySid("STO");
    }

    public static String getPublicServerUrl() {
        return getConfigValueBySid("SPC");
    }

    public static String getCalendarServerUrl() {
        return getConfigValueBySid("SOC");
    }

    public static String getWorkMomentServerUrl() {
        return getConfigValueBySid("SWH");
    }

    public static String getMsgAesKey() {
        // When the entry is missing, blank or has state 0, a message is logged and the constant
        // key string is used instead, so this method does not return null.
        String aesKey = getConfigValueBySid("WAFER_MESSAGE_KEY");
        if (StringUtil.isBlank(aesKey)) {
            Util.print("无法获取消息加密的key，使用默认密码");
            aesKey = "YOUR_AES_KEY_16B";
        }
        return aesKey;
    }

    // caas通知服务地址
    public static String getCaasServerUrl() {
        return getConfigValueBySid("CAAS_SERVER_ADDR");
    }

    // 签到服务地址
    public static String getSignServerUrl() {
        return getConfigValueBySid("AM_SERVER_ADDR");
    }

    // 跟进服务地址
    public static String getFollowServerUrl() {
        return getConfigValueBySid("PA_SERVER_ADDR");
    }

    // 会议服务地址
    public static String getMeetingServerUrl() {
        return getConfigValueBySid("MEETING_SERVER_ADDR");
    }

    // 工作台服务地址
    public static String getWorkSpaceServerUrl() {
        return getConfigValueBySid("WS_SERVER_ADDR");
    }
}
