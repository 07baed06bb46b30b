/*
 * Keeps calendar data in step with the server through one lazily created singleton. The static
 * todyCals list caches today's records whose calType is 1, and getTodayCalendars hands out that
 * same list. Two paths refill the cache: updateTodayCalData, which reports to the single
 * registered OnCalUpdateLisener, and updateTodayCalendars, which reports to a per-call callback.
 * gotCalCtrlMsg handles a pushed JSON message. It refreshes today's cache, then fetches the
 * referenced calendar's details and passes them with the message type to SaveMeetingToCalendar.
 * Every request is a GET to the same calendarInfo/search endpoint and differs only in the request
 * object it sends.
 */
package com.zallevan.officehelper.calendar;

import android.content.Context;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.base.MyApplication;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.constants.ProtocolType;
import com.zallevan.officehelper.protocol.result.CalenderQuery;
import com.zallevan.officehelper.protocol.result.CalenderQueryResult;
import com.zallevan.officehelper.protocol.send.CalQuerySend;
import com.zallevan.officehelper.protocol.send.CalendarEdit;
import com.zallevan.officehelper.protocol.send.SearchCalendarByTime;
import com.zallevan.officehelper.server.RequestResult;
import com.zallevan.officehelper.server.impl.HttpProtocolService;
import com.zallevan.officehelper.util.TimeUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

public class CalenderDataUpdate {
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static CalenderDataUpdate update;
    private Context mContext;
    /**
     * Only one listener is held, and a new setOnUpdateCalLisener call replaces the old one. Only
     * updateTodayCalData notifies it.
     */
    private OnCalUpdateLisener onCalUpdateLisener;
    /**
     * Static and shared by every caller. Its contents are replaced in place rather than by
     * assigning a new list, so references already handed out by getTodayCalendars see each
     * refresh.
     */
    private static List<CalenderQuery> todyCals = new ArrayList<CalenderQuery>();

    private CalenderDataUpdate(Context context) {
        this.mContext = context;
    }

    public static CalenderDataUpdate getInstance() {
        if (update == null) {
            // Uses the application context, so the long-lived singleton keeps no reference to a
            // shorter-lived context.
            update = new CalenderDataUpdate(MyApplication.getContext());
        }
        return update;
    }

    public void setOnUpdateCalLisener(OnCalUpdateLisener onCalUpdateLisener) {
        this.onCalUpdateLisener = onCalUpdateLisener;
    }

    public void gotCalCtrlMsg(String json) {
        try {
            // Expects a shape like {"message":{"type":n,"ext":{"calId":m}}}. A missing key throws
            // a JSONException, which is caught at the bottom, and no request for the calendar
            // details is sent.
            final JSONObject object = new JSONObject(json);
            JSONObject objMsg = object.getJSONObject("message");
            JSONObject objMsgExt = objMsg.getJSONObject("ext");
            final int msgType = objMsg.getInt("type");
            // The today refresh is sent before calId is read. If calId is missing, that refresh
            // has already gone out when the exception is thrown.
            updateTodayCalData();
            getCalInfo(objMsgExt.getInt("calId"), new OnCalendarInfoUpdate() {
                @Override
                public void onUpdateSuccess(CalenderQuery cal) {
                    //下载日历数据
                    SaveMeetingToCalendar.updateCalendar(msgType, "", cal);
                }

                // A failure to fetch the details is ignored, so nothing is saved.
                @Override
                public void onUpdateFailed(String failed) {
                }
            });
        } catch (Exception e) {
            // Parse errors are only printed, and the caller is not told.
            e.printStackTrace();
        }
    }

    private void updateTodayCalData() {
        RequestResult queryTodyResult = new RequestResult() {
            @Override
            public void onSuccess(Object resBody) {
                CalenderQueryResult queryrResult = (CalenderQueryResult) resBody;
                // The cache is refreshed only while a listener is set. Without one, a successful
                // response leaves todyCals unchanged.
                if (onCalUpdateLisener != null) {
                    // A null list keeps the old cache, but the listener is still told the update
                    // succeeded.
                    if (queryrResult.getCals() != null) {
                        todyCals.clear();
                        for (CalenderQuery calenderQuery : queryrResult.getCals()) {
                            // Only records with calType 1 are cached. The to-do queries below use
                            // calType 2, so those never enter this cache.
                            if (calenderQuery.getCalType() == 1) {
                                todyCals.add(calenderQuery);
                            }
                        }
                    }
                    onCalUpdateLisener.onUpdateSuccess();
                }
            }

            @Override
            public void onFailure(CharSequence failure) {
                if (onCalUpdateLisener != null) {
                    onCalUpdateLisener.onUpdateFailed(failure);
                }
            }

            @Override
            public void OnErrorResult(CharSequence error) {
                if (onCalUpdateLisener != null) {
                    onCalUpdateLisener.onUpdateFailed(error);
                }
            }
        };
        SearchCalendarByTime search = new SearchCalendarByTime();
        search.setStartTime(TimeUtil.getDayStart(Calendar.getInstance()));
        search.setEndTime(TimeUtil.getDayEnd(Calendar.getInstance()));
        HttpProtocolService.sendProtocol(PrefName.getServerUrl() + "/helper/calendarInfo/search", search, "GET", ProtocolType.CALENDERUPDATE, queryTodyResult);
    }

    /**
     * 获得日历详细信息
     */
    public void getCalInfo(int calId, final OnCalendarInfoUpdate onInfoUpdate) {
        // Only the first record of the response is used. A null or empty list returns without
        // calling either callback, so the caller gets no answer at all.
        RequestResult resultUpdae = new RequestResult() {
            @Override
            public void onSuccess(Object resBody) {
                CalenderQueryResult queryrResult = (CalenderQueryResult) resBody;
                if (queryrResult.getCals() == null || queryrResult.getCals().size() <= 0) {
                    return;
                }
                CalenderQuery query = queryrResult.getCals().get(0);
                if (onInfoUpdate != null) {
                    onInfoUpdate.onUpdateSuccess(query);
                }
            }

            @Override
            public void onFailure(CharSequence failure) {
                if (onInfoUpdate != null) {
                    // On failure the server's text is passed on, while on error it is replaced
                    // with the localized get_message_failed string.
                    onInfoUpdate.onUpdateFailed(failure.toString());
                }
            }

            @Override
            public void OnErrorResult(CharSequence error) {
                if (onInfoUpdate != null) {
                    onInfoUpdate.onUpdateFailed(MyApplication.getContext().getString(R.string.get_message_failed));
                }
            }
        };
        // The request carries only the calId, so the server's search is narrowed to that one
        // calendar.
        CalendarEdit query = new CalendarEdit();
        query.setCalId(calId);
        HttpProtocolService.sendProtocol(PrefName.getServerUrl() + "/helper/calendarInfo/search", query, "GET", ProtocolType.CALENDERUPDATE, resultUpdae);
    }

    /**
     * 获得今天的日历
     * 关于会议的日历
     */
    public List<CalenderQuery> getTodayCalendars() {
        // Returns the shared static list itself, not a copy. Changes made through it affect every
        // other reader, and a later refresh clears it.
        return todyCals;
    }

    /**
     * 更新今天的日历
     */
    public void updateTodayCalendars(final OnCalendarsUpdate onCalendarUpdate) {
        // 搜索当天的日历
        sendGetCalRequest(TimeUtil.getDayStart(Calendar.getInstance()), TimeUtil
                .getDayEnd(Calendar.getInstance()), new OnCalendarsUpdate() {

            @Override
            public void onUpdateSuccess(List<CalenderQuery> cals) {
                // The cache keeps only calType 1 records, while the caller's callback receives the
                // full unfiltered list. A null list keeps the old cache.
                if (cals != null) {
                    todyCals.clear();
                    for (CalenderQuery calenderQuery : cals) {
                        if (calenderQuery.getCalType() == 1) {
                            todyCals.add(calenderQuery);
                        }
                    }
                }

                // A null callback is allowed. updateCalendarsByTime passes null so that only the
                // cache is refreshed.
                if (onCalendarUpdate != null) {
                    onCalendarUpdate.onUpdateSuccess(cals);
                }
            }

            @Override
            public void onUpdateFailed(String failed) {
                if (onCalendarUpdate != null) {
                    onCalendarUpdate.onUpdateFailed(failed);
                }
            }
        });
    }

    /**
     * 更新指定时间段的日历
     */
    public void updateCalendarsByTime(long start, long end, final OnCalendarsUpdate onCalendarUpdate) {
        //更新当天的日历
        updateTodayCalendars(null);
        // Sends two separate requests: the today refresh, with no callback, and the requested
        // range. Only the range result reaches onCalendarUpdate.
        sendGetCalRequest(start, end, onCalendarUpdate);
    }

    private void sendGetCalRequest(long start, long end, final OnCalendarsUpdate onCalendarUpdate) {
        RequestResult queryTodyResult = new RequestResult() {
            @Override
            public void onSuccess(Object resBody) {
                CalenderQueryResult queryrResult = (CalenderQueryResult) resBody;
                if (onCalendarUpdate != null) {
                    // Passes getCals() on unchecked, so a success may deliver a null list.
                    onCalendarUpdate.onUpdateSuccess(queryrResult.getCals());
                }
            }

            @Override
            public void onFailure(CharSequence failure) {
                if (onCalendarUpdate != null) {
                    onCalendarUpdate.onUpdateFailed(failure.toString());
                }
            }

            @Override
            public void OnErrorResult(CharSequence error) {
                if (onCalendarUpdate != null) {
                    // Errors are reported with an empty message, while failures carry the server's
                    // text.
                    onCalendarUpdate.onUpdateFailed("");
                }
            }
        };
        SearchCalendarByTime search = new SearchCalendarByTime();
        search.setStartTime(start);
        search.setEndTime(end);
        HttpProtocolService.sendProtocol(PrefName.getServerUrl() + "/helper/calendarInfo/search", search, "GET", ProtocolType.CALENDERUPDATE,
                queryTodyResult);
    }

    /**
     * 获得未完成的待办列表
     */
    public void getToDoLists(final OnCalendarsUpdate onCalendarUpdate) {
        RequestResult queryTodyResult = new RequestResult() {
            @Override
            public void onSuccess(Object resBody) {
                CalenderQueryResult queryrResult = (CalenderQueryResult) resBody;
                if (onCalendarUpdate != null) {
                    onCalendarUpdate.onUpdateSuccess(queryrResult.getCals());
                }
            }

            @Override
            public void onFailure(CharSequence failure) {
                if (onCalendarUpdate != null) {
                    onCalendarUpdate.onUpdateFailed(failure.toString());
                }
            }

            @Override
            public void OnErrorResult(CharSequence error) {
                if (onCalendarUpdate != null) {
                    onCalendarUpdate.onUpdateFailed("");
                }
            }
        };
        CalQuerySend query = new CalQuerySend();
        // This request is the same as the one in getHistoryToDoLists except for setState, which is
        // 1 here and 3 there. The length of 1000 caps how many entries come back.
        query.setDir(2);
        query.setIsListMode(0);
        query.setLength(1000);
        query.setCalType(2);
        query.setState(1);
        HttpProtocolService.sendProtocol(PrefName.getServerUrl() + "/helper/calendarInfo/search", query, "GET", ProtocolType.CALENDERUPDATE,
                queryTodyResult);
    }

    /**
     * 获得历史完成的待办列表
     */
    public void getHistoryToDoLists(final OnCalendarsUpdate onCalendarUpdate) {
        RequestResult queryTodyResult = new RequestResult() {
            @Override
            public void onSuccess(Object resBody) {
                CalenderQueryResult queryrResult = (CalenderQueryResult) resBody;
                if (onCalendarUpdate != null) {
                    onCalendarUpdate.onUpdateSuccess(queryrResult.getCals());
                }
            }

            @Override
            public void onFailure(CharSequence failure) {
                if (onCalendarUpdate != null) {
                    onCalendarUpdate.onUpdateFailed(failure.toString());
                }
            }

            @Override
            public void OnErrorResult(CharSequence error) {
                if (onCalendarUpdate != null) {
                    onCalendarUpdate.onUpdateFailed("");
                }
            }
        };
        CalQuerySend query = new CalQuerySend();
        query.setDir(2);
        query.setIsListMode(0);
        query.setLength(1000);
        query.setCalType(2);
        // State 3 is the only value that differs from getToDoLists.
        query.setState(3);
        HttpProtocolService.sendProtocol(PrefName.getServerUrl() + "/helper/calendarInfo/search", query, "GET", ProtocolType.CALENDERUPDATE,
                queryTodyResult);
    }


    /**
     * 通过推送消息更新日历
     */
    public interface OnCalUpdateLisener {
        /**
         * Called only from updateTodayCalData, and it receives the failure or error text
         * unchanged.
         */
        void onUpdateFailed(CharSequence content);

        void onUpdateSuccess();
    }

    /**
     * 通过推送消息更新日历
     */
    public interface OnCalendarInfoUpdate {
        /**
         * Receives only the first record that matches the requested calId.
         */
        void onUpdateSuccess(CalenderQuery cal);

        void onUpdateFailed(String content);
    }

    /**
     * 更新多条日历
     */
    public interface OnCalendarsUpdate {
        /**
         * Used by the range, today and to-do queries. The list passed on success is whatever the
         * server result holds, unfiltered, except that updateTodayCalendars also filters it into
         * the cache.
         */
        void onUpdateSuccess(List<CalenderQuery> cals);

        void onUpdateFailed(String content);
    }
}
