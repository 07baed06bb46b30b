/*
 * Keeps the list of iBeacon devices known to the server. updateConfigs fetches the list over HTTP,
 * stores it as JSON in the app's shared preferences, copies it into a static list and then calls
 * back the caller. The lookup methods getCachedDevices, getDevicesUids and getIBeaconDeviceByScan
 * do not use the static list. They parse the stored JSON on each call, so they see devices saved
 * by an earlier run and return null until some list has been stored. The instance from getInstance
 * is only needed to call updateConfigs.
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
import com.zallevan.officehelper.ibeacon.IBeaconClass;
import com.zallevan.officehelper.ibeacon.IBeaconDeviceDTO;
import com.zallevan.officehelper.ibeacon.IBeaconDevicesResult;
import com.zallevan.officehelper.server.RequestResult;
import com.zallevan.officehelper.server.impl.HttpProtocolService;
import com.zallevan.officehelper.util.StringUtil;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * IBeaconDevicesCache
 * 缓存ibeacon设备信息
 */
public class IBeaconDevicesCache {
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static IBeaconDevicesCache mIBeaconDevicesCache;
    /**
     * Filled by successful updates only; the lookup methods in this class read the preference copy
     * instead.
     */
    private static List<IBeaconDeviceDTO> mDevicesList;// 当前使用的设备信息
    /**
     * Preference key under which the device list is stored as a JSON array.
     */
    public static final String IBEACON_DEVICES_CACHE = "ibeacon.devices.cache";

    public static IBeaconDevicesCache getInstance() {
        if (mIBeaconDevicesCache == null) {
            mIBeaconDevicesCache = new IBeaconDevicesCache();
        }
        return mIBeaconDevicesCache;
    }

    /**
     * 请求设备查询接口完成后回调
     * */
    public interface OnUpdateFinish {
        /**
         * Each request callback below calls either this or onFailed once, when onUpdateFinish is
         * not null.
         */
        void onFinish();

        /**
         * failure is an empty string when the response has no data, the request's failure text on
         * failure, or a localized message on an error result.
         */
        void onFailed(String failure);
    }

    /**
     * 更新ibeacon设备信息
     * @param onUpdateFinish 更新完成回调
     * */
    public void updateConfigs(final OnUpdateFinish onUpdateFinish) {
        HttpProtocolService.sendProtocol(PrefName.getServerUrl() +
                        "/helper/ibeacon/getIBeacons",
                null, "GET", ProtocolType.GET_IBEACON_DEVICES, new RequestResult() {
                    @Override
                    public void onSuccess(Object result) {
                        IBeaconDevicesResult devicesResult = (IBeaconDevicesResult) result;
                        // A missing result or missing data counts as a failure with an empty
                        // message, and the stored list is left as it was.
                        if (devicesResult == null || devicesResult.getData() == null) {
                            if(onUpdateFinish!=null){
                                onUpdateFinish.onFailed("");
                            }
                            return;
                        }
                        List<IBeaconDeviceDTO> devicesList = devicesResult.getData().getResObjs();
                        // A null device list skips caching but still reports onFinish, so the
                        // previously stored devices stay in effect.
                        if (devicesList != null) {
                            // The list is stored before the static list changes. An empty list is
                            // stored as an empty JSON array, which parses back to an empty list
                            // that the lookups treat as no devices.
                            cacheDevices(devicesList);
                            // The existing static list object is cleared and refilled rather than
                            // replaced.
                            if (mDevicesList == null) {
                                mDevicesList = new ArrayList<>();
                            } else {
                                mDevicesList.clear();
                            }
                            mDevicesList.addAll(devicesList);
                        }
                        if(onUpdateFinish!=null){
                            onUpdateFinish.onFinish();
                        }
                    }

                    @Override
                    public void onFailure(CharSequence e) {
                        if (onUpdateFinish !=null){
                            onUpdateFinish.onFailed(e.toString());
                        }
                    }

                    @Override
                    public void OnErrorResult(CharSequence error) {
                        if(onUpdateFinish!=null){
                            onUpdateFinish.onFailed(MyApplication.getContext()
                                    .getString(R.string.update_server_config_failed));
                        }
                    }
                }
        );
    }

    /**
     * 缓存设备信息
     *
     * @param devicesList 设备列表
     * */
    private static void cacheDevices(List<IBeaconDeviceDTO> devicesList){
        if (devicesList!=null){
            // Uses a fresh Jackson ObjectMapper. On an IOException the stack trace is printed and
            // the previously stored JSON stays unchanged.
            ObjectMapper objectMapper = new ObjectMapper();
            StringWriter writer = new StringWriter();
            try{
                objectMapper.writeValue(writer, devicesList);
                // commit writes synchronously, so the new JSON is stored before onFinish runs.
                MyApplication.getPref().edit().putString(IBEACON_DEVICES_CACHE, writer.toString()).commit();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取缓存的设备信息
     * */
    public static List<IBeaconDeviceDTO> getCachedDevices(){
        // With the empty-string default, a missing key looks blank, so null is returned without
        // parsing.
        String configs = MyApplication.getPref().getString(IBEACON_DEVICES_CACHE, "");
        List<IBeaconDeviceDTO> configList = null;
        if (StringUtil.isBlank(configs)) {
            return null;
        } else {
            ObjectMapper objectMapper = new ObjectMapper();
            try {
                configList = objectMapper.readValue(configs, new TypeReference<List<IBeaconDeviceDTO>>() {
                });
                return configList;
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
     * 获取缓存中的devices的uuid
     *
     * @return uuids
     */
    public static UUID[] getDevicesUids() {
        // Parses the stored JSON anew on each call.
        List<IBeaconDeviceDTO> devices = getCachedDevices();
        if (devices==null||devices.size()==0){
            return null;
        }
        // The array keeps the list order: uids[i] belongs to devices.get(i).
        UUID[] uids = new UUID[devices.size()];
        for (int i = 0; i < uids.length; i++) {
            // UUID.fromString throws for a null uuid or one not in UUID form, which ends the whole
            // call instead of skipping that entry.
            uids[i] = UUID.fromString(devices.get(i).getUuid());
        }
        return uids;
    }

    /**
     * 根据ibeacon的扫描结果获取device
     *
     * @param ibeacon ibeacon扫描结果
     *
     * @return device
     * */
    public static IBeaconDeviceDTO getIBeaconDeviceByScan(IBeaconClass.IBeacon ibeacon){
        List<IBeaconDeviceDTO> devices = getCachedDevices();
        if (devices==null||devices.size()==0||ibeacon==null){
            return null;
        }
        // Returns the first device whose uuid matches the scanned proximityUuid without regard to
        // case, with null taken as blank, and whose major and minor are equal by ==. For example,
        // an uppercase scanned uuid matches the same uuid stored in lowercase when major and minor
        // also match.
        for (IBeaconDeviceDTO temp:devices){
            if (StringUtil.null2blank(ibeacon.proximityUuid).toLowerCase().equals(
                    StringUtil.null2blank(temp.getUuid()).toLowerCase())&&
                    ibeacon.major == temp.getMajor()&&ibeacon.minor == temp.getMinor()){
                return  temp;
            }
        }
        return null;
    }
}
