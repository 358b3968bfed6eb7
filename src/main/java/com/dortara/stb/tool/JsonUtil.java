/*
 * Turns JSON response strings into the app's model objects, and for some responses also writes
 * into static fields of MujiTVApplication. Most methods share one pattern: parse the text, read
 * the boolean "status", and build a result only when it is true. Any parse or missing-key
 * exception is caught and logged, so callers get null, an empty string, false or 0 instead of an
 * exception. Because list or model objects are created before their fields and items are read, a
 * failure partway through returns what was filled so far. The playback parsers pick a default URL
 * and then override it with a server code cached in MujiTVApplication.
 */
package com.dortara.stb.tool;

import android.content.Context;
import android.text.TextUtils;

import com.dortara.stb.MujiTVApplication;
import com.dortara.stb.model.BaseData;
import com.dortara.stb.model.ChannelInfo;
import com.dortara.stb.model.ChannelPlayInfo;
import com.dortara.stb.model.Contract;
import com.dortara.stb.model.EpgDate;
import com.dortara.stb.model.Episode;
import com.dortara.stb.model.GroupInfo;
import com.dortara.stb.model.NewEpgInfo;
import com.dortara.stb.model.ProblemItem;
import com.dortara.stb.model.ServerBean;
import com.dortara.stb.model.TSServerBean;
import com.dortara.stb.model.VodCateInfo;
import com.dortara.stb.model.VodDetail;
import com.dortara.stb.model.VodFilter;
import com.dortara.stb.model.VodListPageLine;
import com.dortara.stb.upgrade.UpgradeBean;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Static helpers only; no state is kept here, and all shared state lives in MujiTVApplication
 * fields that several methods read or overwrite.
 */
public class JsonUtil {

    private static final String TAG = "JsonUtil";

    public static Contract loginInfo2Model(String data){
        // Stays null when the JSON is malformed or status is false, so a null return means "no
        // login" to the caller.
        Contract contract = null;
        try {

            JSONObject jsonObject = new JSONObject(data);
            boolean status = jsonObject.getBoolean("status");
            if(status){

                // Created before any result field is read, so a missing key such as "full_name"
                // still returns a Contract with the earlier fields set and the later ones unset.
                contract = new Contract();

                JSONObject result = jsonObject.getJSONObject("result");
                contract.setToken(result.getString("token"));
                contract.setContractId(result.getString("contract_sn"));
                contract.setStartDate(result.getString("start_date"));
                contract.setEndDate(result.getString("end_date"));
                contract.setFullName(result.getString("full_name"));
            }
        }catch (Exception e){
            LogUtil.e(TAG, "loginInfo2Model: "+e.getMessage());
        }

        return contract;
    }

    /**
     * Returns the server's "message" only for a failed response; a successful or unparseable
     * response yields "", so an empty result cannot tell those two cases apart.
     */
    public static String getErrMsg(String resultInfo) {
        String msg = "";
        try {

            JSONObject jsonObject = new JSONObject(resultInfo);
            boolean status = jsonObject.getBoolean("status");
            if(!status){
                msg = jsonObject.getString("message");
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "getErrMsg: " + e.getMessage());
        }
        return msg;
    }

    /**
     * Activation responses share the login shape ("result" holding token, contract_sn, dates,
     * full_name), so the same parser is reused.
     */
    public static Contract activeInfo2Model(String data) {
        return loginInfo2Model(data);
    }

    /**
     * Returns the formatted time text, and as a side effect fills MujiTVApplication.myLeftTime and
     * dateNow; newEpgInfoList2Model compares against dateNow, so this should run before EPG lists
     * are parsed.
     */
    public static String getSystemDate(String data) {
        LogUtil.e("Tool","getSystemDate->"+data);
        String time = "";
        try {

            JSONObject jsonObject = new JSONObject(data);
            boolean status = jsonObject.getBoolean("status");
            if(status){

                JSONObject result = jsonObject.getJSONObject("result");
                long timestamp = result.getLong("timestamp");
                // The same timestamp feeds both Tool helpers; its unit is whatever those helpers
                // expect, and it is not converted here.
                MujiTVApplication.myLeftTime = Tool.now2Tom(timestamp);

                time = Tool.getHHMMSS(timestamp);

                // Stored as the raw server string and later matched with equals, so it must use
                // the same format as the epgDate passed to newEpgInfoList2Model.
                MujiTVApplication.dateNow = result.getString("date_now");
                LogUtil.e("Tool","dateNow: "+ MujiTVApplication.dateNow +" systemDate: "+time+" myLeftTime: "+ MujiTVApplication.myLeftTime);
            }
        }catch (Exception e){
            LogUtil.e(TAG, "getSystemDate: "+e.getMessage());
        }

        return time;
    }

    /**
     * Returns null on failure, otherwise one GroupInfo per element of "result" in server order.
     */
    public static ArrayList<GroupInfo> groupList2Model(String data) {
        ArrayList<GroupInfo> groupInfoList = null;
        try {

            JSONObject jsonObject = new JSONObject(data);
            boolean status = jsonObject.getBoolean("status");
            if(status){

                groupInfoList = new ArrayList<>();
                JSONArray result = jsonObject.getJSONArray("result");

                for (int i = 0; i < result.length(); i++) {

                    GroupInfo groupInfo = new GroupInfo();

                    JSONObject o = result.getJSONObject(i);
                    int is_lock = o.getInt("is_lock");
                    // Only the value 1 means locked; 0 or any other integer is treated as
                    // unlocked.
                    groupInfo.setLocked(is_lock == 1);
                    groupInfo.setId(o.getInt("id"));
                    groupInfo.setGroupName(o.getString("title"));
                    groupInfo.setType(o.getString("type"));

                    JSONArray params = o.getJSONArray("params");

                    // The type string read from the server decides how params[0] is decoded; the
                    // first group's type is overwritten only later, after this decoding.
                    if(groupInfo.getType().equals("channel")){
                        // Removes the key prefix, e.g. "channel_cate_id=5" gives "5" and then
                        // group id 5; the literal "all" maps to -1.
                        String cate = params.getString(0).replace("channel_cate_id=","").trim();
                        if(cate.equals("all")){
                            groupInfo.setGroupId(-1);
                        }else {
                            groupInfo.setGroupId(Tool.string2Int(cate));
                        }
                    }else if(groupInfo.getType().equals("vod")){

                        // VOD groups have no channel category, so -1 is used, the same value as
                        // the "all" channel group.
                        groupInfo.setGroupId(-1);

                        String pid = params.getString(0);
                        int eqIndex = pid.indexOf("=");
                        // Takes two characters after '=' for short params and three for longer
                        // ones. For example, "pid=12" has length 6, '=' at index 3, so
                        // substring(4,6) is "12"; "pid=123" gives "123". A value too short after
                        // '=' throws, which ends the loop and returns the groups parsed before it.
                        if(pid.length()<=6){
                            groupInfo.setPid(pid.substring(eqIndex+1,eqIndex+3));
                        }else {
                            groupInfo.setPid(pid.substring(eqIndex+1,eqIndex+4));
                        }
                    }

                    // The first entry is always marked "all", whatever type the server sent, after
                    // its group id or pid has already been set from that type.
                    if(i==0){
                        groupInfo.setType("all");
                    }
                    groupInfo.setGroupLogo(o.getString("path_img"));

                    groupInfoList.add(groupInfo);
                }
            }
        }catch (Exception e){
            LogUtil.e(TAG, "groupList2Model: "+e.getMessage());
        }

        return groupInfoList;
    }

    /**
     * Builds the channel list and sorts it with ChannelInfo's natural ordering, so the returned
     * order is not the server's order.
     */
    public static ArrayList<ChannelInfo> channelList2Model(String data) {
        ArrayList<ChannelInfo> channelList = null;
        try {

            JSONObject jsonObject = new JSONObject(data);
            boolean status = jsonObject.getBoolean("status");
            if(status){

                channelList = new ArrayList<>();

                JSONArray result = jsonObject.getJSONArray("result");

                for (int i = 0; i < result.length(); i++) {

                    ChannelInfo channelInfo = new ChannelInfo();

                    JSONObject o = result.getJSONObject(i);
                    channelInfo.setChannelId(o.getInt("id"));
                    channelInfo.setChannelName(o.getString("name"));
                    channelInfo.setChannelNo(o.getString("channel_number"));
                    channelInfo.setChannelLogo(o.getString("logo"));
                    channelInfo.setCategoryId(o.getInt("category_id"));
                    channelInfo.setNowPlayInfo(o.getString("current_play"));
                    // is_19 and user_favorite are 0/1 flags; only 1 counts as true.
                    int user_favorite = o.getInt("user_favorite");
                    int is19 = o.getInt("is_19");
                    channelInfo.setCollected(user_favorite==1);
                    channelInfo.setCR(is19==1);
                    channelInfo.setCurPlayInfo(o.getString("current_play"));

                    channelList.add(channelInfo);
                }

                // Needs ChannelInfo to implement Comparable; it runs only after all items parse,
                // so a list cut short by an exception comes back unsorted.
                Collections.sort(channelList);
            }

        }catch (Exception e){
            LogUtil.e(TAG, "channelList2Model: "+e.getMessage());
        }

        return channelList;
    }

    /**
     * Parses the EPG date tabs, keeping the first of any duplicates.
     */
    public static ArrayList<EpgDate> epgDateList2Model(String data) {
        ArrayList<EpgDate> dateList = null;
        try {

            JSONObject jsonObject = new JSONObject(data);
            boolean status = jsonObject.getBoolean("status");
            if(status){

                dateList = new ArrayList<>();
                JSONArray result = jsonObject.getJSONArray("result");

                for (int i = 0; i < result.length(); i++) {

                    EpgDate epgDate = new EpgDate();
                    JSONObject o = result.getJSONObject(i);
                    epgDate.setEpgId(o.getInt("id"));
                    epgDate.setEpgDate(o.getString("date"));

                    // Duplicates are judged by EpgDate.equals; with the default identity equals
                    // this check never drops anything, because each epgDate is a new object.
                    if(!dateList.contains(epgDate)){
                        dateList.add(epgDate);
                    }
                }
            }
        }catch (Exception e){
            LogUtil.e(TAG, "epgDateList2Model: "+e.getMessage());
        }

        return dateList;
    }

    /**
     * channelId is not read from the response; the caller's id is copied into the result so the
     * play info stays tied to the requested channel.
     */
    public static ChannelPlayInfo playInfo2Model(int channelId, String data) {

        LogUtil.e("0729","playInfo2Model->"+data);
        ChannelPlayInfo channelPlayInfo = null;
        try {

            JSONObject jsonObject = new JSONObject(data);
            boolean status = jsonObject.getBoolean("status");
            if(status){

                channelPlayInfo = new ChannelPlayInfo();

                JSONObject result = jsonObject.getJSONObject("result");
                channelPlayInfo.setChannelId(channelId);
                channelPlayInfo.setProgramTitle(result.getString("program_title"));

                JSONArray servers_play = result.getJSONArray("servers_play");
                // Each entry is also kept as a ServerBean so the user can switch servers; if
                // several entries have default 1, the last one's URL wins, and with none the URL
                // is left unset here.
                for (int i = 0; i < servers_play.length(); i++) {

                    JSONObject o = servers_play.getJSONObject(i);
                    if(1 == o.getInt("default")){
                        channelPlayInfo.setPlayUrl(o.getString("url_play"));
                    }

                    ServerBean serverBean = new ServerBean();
                    serverBean.setDefault(o.getInt("default")==1);
                    serverBean.setPlayUrl(o.getString("url_play"));
                    serverBean.setServerCode(o.getString("server_code"));
                    serverBean.setServerName(o.getString("server_name"));
                    channelPlayInfo.getServerList().add(serverBean);
                }

                // Replay (timeshift) servers only get a default URL; unlike live servers they are
                // not overridden by a saved server code.
                JSONArray servers_replay = result.getJSONArray("servers_replay");
                for (int i = 0; i < servers_replay.length(); i++) {

                    JSONObject o = servers_replay.getJSONObject(i);
                    if(1 == o.getInt("default")){
                        channelPlayInfo.setTsPlayUrl(o.getString("url_play"));
                    }

                    TSServerBean serverBean = new TSServerBean();
                    serverBean.setDefault(o.getInt("default")==1);
                    serverBean.setTsPlayUrl(o.getString("url_play"));
                    serverBean.setServerName(o.getString("server_name"));
                    channelPlayInfo.getTsServerList().add(serverBean);
                }

                // The saved live server code is loaded once through Tool.getServer and cached in
                // the static field, so later calls skip that lookup.
                if(TextUtils.isEmpty(MujiTVApplication.live_serverCode)){
                    LogUtil.i("0526","live_serverCode is empty");
                    String live = Tool.getServer(MujiTVApplication.getInstance(),"live");
                    if(!TextUtils.isEmpty(live)){
                        MujiTVApplication.live_serverCode = live;
                    }
                }

                LogUtil.i("0526","live_serverCode->"+ MujiTVApplication.live_serverCode);
                // A saved code replaces the default URL with the first server whose code matches.
                // For example, with saved code "B" and servers A (default) and B, B's URL is used;
                // with no match the default URL stays.
                if(!TextUtils.isEmpty(MujiTVApplication.live_serverCode)
                        && !Tool.isListEmpty(channelPlayInfo.getServerList())){
                    for(ServerBean serverBean:channelPlayInfo.getServerList()){
                        if(MujiTVApplication.live_serverCode.equals(serverBean.getServerCode())){
                            channelPlayInfo.setPlayUrl(serverBean.getPlayUrl());
                            break;
                        }
                    }
                }

                LogUtil.i("0729","final url->"+channelPlayInfo.getPlayUrl());
            }

        }catch (Exception e){
            LogUtil.e(TAG, "playInfo2Model: "+e.getMessage());
        }

        return channelPlayInfo;
    }

    /**
     * True only when the response parses and status is true; any error counts as a failed favorite
     * action.
     */
    public static boolean doCollect(String data) {
        try{

            JSONObject jsonObject = new JSONObject(data);
            return jsonObject.getBoolean("status");

        }catch (Exception e){
            LogUtil.e(TAG, "doCollect: "+e.getMessage());
        }

        return false;
    }

    /**
     * epgDate is not read from the JSON; it is copied onto every entry and compared with
     * MujiTVApplication.dateNow to find the current programme.
     */
    public static ArrayList<NewEpgInfo> newEpgInfoList2Model(String epgDate, String data) {
        ArrayList<NewEpgInfo> epgList = null;
        try {

            JSONObject jsonObject = new JSONObject(data);
            boolean status = jsonObject.getBoolean("status");
            if(status){

                epgList = new ArrayList<>();
                JSONArray result = jsonObject.getJSONArray("result");
                // -1 means no recorded programme has been found for today; it is updated only for
                // today's list.
                int lastRecordEpgIndex = -1;

                for (int i = 0; i < result.length(); i++) {

                    NewEpgInfo newEpgInfo = new NewEpgInfo();

                    newEpgInfo.setEpgDate(epgDate);
                    JSONObject o = result.getJSONObject(i);
                    newEpgInfo.setEpgId(o.getInt("id"));
                    newEpgInfo.setEpgText(o.getString("tilte"));
                    newEpgInfo.setEpgPlayTime(o.getString("play_time"));
                    // Only the exact string "done" marks an entry as recorded; any other value is
                    // not recorded.
                    newEpgInfo.setRecorded("done".equals(o.getString("record")));

                    // On today's list, the index of the last "done" entry is kept. For example,
                    // records done, done, pending give index 1.
                    if(epgDate.equals(MujiTVApplication.dateNow)
                            && newEpgInfo.isRecorded()){
                        lastRecordEpgIndex = i;
                    }

                    JSONArray servers_play = o.getJSONArray("servers_play");
                    for (int j = 0; j < servers_play.length(); j++) {

                        JSONObject o1 = servers_play.getJSONObject(j);
                        if(1 == o1.getInt("default")){
                            newEpgInfo.setCurPlayUrl(o1.getString("url_play"));
                        }

                        ServerBean serverBean = new ServerBean();
                        serverBean.setDefault(o1.getInt("default")==1);
                        serverBean.setPlayUrl(o1.getString("url_play"));
                        serverBean.setServerName(o1.getString("server_name"));
                        serverBean.setServerCode(o1.getString("server_code"));
                        newEpgInfo.getServerList().add(serverBean);
                    }

                    // Same one-time load-and-cache of the saved playback server code as for live,
                    // but done inside the loop; after the first non-empty value later entries skip
                    // the lookup.
                    if(TextUtils.isEmpty(MujiTVApplication.pb_serverCode)){
                        LogUtil.i("0526","pb_serverCode is empty");
                        String pb = Tool.getServer(MujiTVApplication.getInstance(),"pb");
                        if(!TextUtils.isEmpty(pb)){
                            MujiTVApplication.pb_serverCode = pb;
                        }
                    }

                    LogUtil.i("0526","pb_serverCode->"+ MujiTVApplication.pb_serverCode);
                    // Per entry, the first server whose code matches the saved code replaces the
                    // default playback URL.
                    if(!TextUtils.isEmpty(MujiTVApplication.pb_serverCode)
                            && !Tool.isListEmpty(newEpgInfo.getServerList())){
                        for(ServerBean serverBean:newEpgInfo.getServerList()){
                            if(MujiTVApplication.pb_serverCode.equals(serverBean.getServerCode())){
                                newEpgInfo.setCurPlayUrl(serverBean.getPlayUrl());
                                break;
                            }
                        }
                    }

                    LogUtil.i("0729","final pb_url->"+newEpgInfo.getCurPlayUrl());
                    epgList.add(newEpgInfo);
                }

                LogUtil.e("0425","lastRecordEpgIndex->"+lastRecordEpgIndex);
                // lastRecordEpgIndex equals the list index because every parsed entry is appended;
                // that entry becomes "now playing" and loses its recorded flag, so it is treated
                // as live rather than as a finished recording.
                if(!Tool.isListEmpty(epgList,lastRecordEpgIndex)
                        && lastRecordEpgIndex >= 0){
                    epgList.get(lastRecordEpgIndex).setNowPlay(true);
                    epgList.get(lastRecordEpgIndex).setRecorded(false);
                }
            }

        }catch (Exception e){
            LogUtil.e(TAG, "newEpgInfoList2Model: "+e.getMessage());
        }

        return epgList;
    }

    /**
     * Maps filter entries to VodFilter, turning the numeric id into a string.
     */
    public static ArrayList<VodFilter> leftFilter2Model(String data) {
        ArrayList<VodFilter> leftFilterList = null;
        try {

            JSONObject jsonObject = new JSONObject(data);
            boolean status = jsonObject.getBoolean("status");
            if(status){

                leftFilterList = new ArrayList<>();
                JSONArray result = jsonObject.getJSONArray("result");
                for (int i = 0; i < result.length(); i++) {

                    JSONObject o = result.getJSONObject(i);
                    VodFilter vodFilter = new VodFilter();
                    vodFilter.setId(o.getInt("id")+"");
                    vodFilter.setTitle(o.getString("title"));

                    leftFilterList.add(vodFilter);
                }
            }


        }catch (Exception e){
            LogUtil.e(TAG, "leftFilter2Model: "+e.getMessage());
        }

        return leftFilterList;
    }

    /**
     * The items sit in result.data here, unlike recList2Model, where "result" is the array itself.
     */
    public static ArrayList<BaseData> vodList2Model(String data) {
        ArrayList<BaseData> baseDataList = null;
        try {

            JSONObject jsonObject = new JSONObject(data);
            boolean status = jsonObject.getBoolean("status");
            if(status){

                baseDataList = new ArrayList<>();
                JSONArray items = jsonObject.getJSONObject("result").getJSONArray("data");
                for (int i = 0; i < items.length(); i++) {

                    JSONObject o = items.getJSONObject(i);
                    BaseData baseData = new BaseData();
                    baseData.setVideoId(o.getInt("id")+"");
                    baseData.setVideoName(o.getString("name"));
                    // The poster path is nested in an "image" object; an entry without it throws
                    // and ends the list at that point.
                    baseData.setVideoLogo(o.getJSONObject("image").getString("path_img"));

                    baseDataList.add(baseData);
                }
            }

        }catch (Exception e){
            LogUtil.e(TAG, "vodList2Model: "+e.getMessage());
        }
        return baseDataList;
    }

    /**
     * Same source layout as vodList2Model but fills VodDetail with year, directors, actors and
     * description, so a detail screen can open without a second request.
     */
    public static ArrayList<VodDetail> vodList2Model2(String data) {
        ArrayList<VodDetail> baseDataList = null;
        try {

            JSONObject jsonObject = new JSONObject(data);
            boolean status = jsonObject.getBoolean("status");
            if(status){

                baseDataList = new ArrayList<>();
                JSONArray items = jsonObject.getJSONObject("result").getJSONArray("data");
                for (int i = 0; i < items.length(); i++) {

                    JSONObject o = items.getJSONObject(i);
                    VodDetail vodDetail = new VodDetail();
                    vodDetail.setPgrpId(o.getInt("id")+"");
                    vodDetail.setPgrpName(o.getString("name"));
                    vodDetail.setLogo(o.getJSONObject("image").getString("path_img"));
                    vodDetail.setYear(o.getString("publish_year"));
                    vodDetail.setDirectors(o.getString("directors"));
                    vodDetail.setActors(o.getString("actors"));
                    vodDetail.setDescription(o.getString("description"));

                    baseDataList.add(vodDetail);
                }
            }

        }catch (Exception e){
            LogUtil.e(TAG, "vodList2Model: "+e.getMessage());
        }
        return baseDataList;
    }

    /**
     * Recommendation responses put the array directly in "result"; each item still has its poster
     * under image.path_img.
     */
    public static ArrayList<BaseData> recList2Model(String data) {
        ArrayList<BaseData> baseDataList = null;
        try {

            JSONObject jsonObject = new JSONObject(data);
            boolean status = jsonObject.getBoolean("status");
            if(status){

                baseDataList = new ArrayList<>();
                JSONArray items = jsonObject.getJSONArray("result");
                for (int i = 0; i < items.length(); i++) {

                    JSONObject o = items.getJSONObject(i);
                    BaseData baseData = new BaseData();
                    baseData.setVideoId(o.getInt("id")+"");
                    baseData.setVideoName(o.getString("name"));
                    baseData.setVideoLogo(o.getJSONObject("image").getString("path_img"));

                    baseDataList.add(baseData);
                }
            }

        }catch (Exception e){
            LogUtil.e(TAG, "vodList2Model: "+e.getMessage());
        }
        return baseDataList;
    }

    /**
     * VodDetail form of recList2Model, reading the same fields as vodList2Model2 from the flat
     * "result" array.
     */
    public static ArrayList<VodDetail> recList2Model2(String data) {
        ArrayList<VodDetail> baseDataList = null;
        try {

            JSONObject jsonObject = new JSONObject(data);
            boolean status = jsonObject.getBoolean("status");
            if(status){

                baseDataList = new ArrayList<>();
                JSONArray result = jsonObject.getJSONArray("result");
                for (int i = 0; i < result.length(); i++) {

                    JSONObject o = result.getJSONObject(i);
                    VodDetail vodDetail = new VodDetail();

                    vodDetail.setPgrpId(o.getInt("id")+"");
                    vodDetail.setPgrpName(o.getString("name"));
                    vodDetail.setLogo(o.getJSONObject("image").getString("path_img"));
                    vodDetail.setDescription(o.getString("description"));
                    vodDetail.setYear(o.getString("publish_year"));
                    vodDetail.setActors(o.getString("actors"));
                    vodDetail.setDirectors(o.getString("directors"));

                    baseDataList.add(vodDetail);
                }
            }

        }catch (Exception e){
            LogUtil.e(TAG, "recList2Model: "+e.getMessage());
        }
        return baseDataList;
    }

    /**
     * Reads only the paging totals (last_page as max page, and total) from a list response.
     */
    public static VodListPageLine pageLine2Model(String data) {
        VodListPageLine pageLine = null;
        try {

            JSONObject jsonObject = new JSONObject(data);
            boolean status = jsonObject.getBoolean("status");
            if(status){

                pageLine = new VodListPageLine();

                JSONObject result = jsonObject.getJSONObject("result");
                pageLine.setMaxPage(result.getInt("last_page"));
                pageLine.setTotal(result.getInt("total"));
            }

        }catch (Exception e){
            LogUtil.e(TAG,"pageLine2Model: "+e.getMessage());
        }
        return pageLine;
    }

    /**
     * Single-title detail: the year comes from "release_date" and the image from "path_img"
     * directly on result, unlike the list parsers, which read publish_year and image.path_img.
     */
    public static VodDetail vodDetail2Model(String data) {
        VodDetail vodDetail = null;
        try {

            JSONObject jsonObject = new JSONObject(data);
            boolean status = jsonObject.getBoolean("status");
            if(status){

                // Created before the fields are read, so a missing key returns a partly filled
                // VodDetail, not null.
                vodDetail = new VodDetail();

                JSONObject result = jsonObject.getJSONObject("result");

                vodDetail.setPgrpId(result.getInt("id")+"");
                vodDetail.setPgrpName(result.getString("name"));
                vodDetail.setDescription(result.getString("description"));
                vodDetail.setYear(result.getString("release_date"));
                vodDetail.setLogo(result.getString("path_img"));
                vodDetail.setActors(result.getString("actors"));
                vodDetail.setDirectors(result.getString("directors"));
            }

        }catch (Exception e){
            LogUtil.e(TAG,"vodDetail2Model: "+e.getMessage());
        }
        return vodDetail;
    }

    /**
     * Builds up to 8 recommendations from the bundled asset vod_list.json, leaving out the title
     * identified by videoId.
     */
    public static ArrayList<BaseData> localRecData2Model(String videoId, Context context) {
        ArrayList<BaseData> baseDataList = null;
        try {

            StringBuilder sb = new StringBuilder();
            String readLine;
            InputStream stream = context.getResources().getAssets().open("vod_list.json");
            BufferedReader br = new BufferedReader(new InputStreamReader(stream));
            // readLine drops line breaks; this is harmless for JSON because newlines between
            // tokens are only whitespace.
            while ((readLine = br.readLine()) != null) {
                sb.append(readLine);
            }
            br.close();

            JSONObject jsonObject = new JSONObject(sb.toString());
            boolean status = jsonObject.getBoolean("status");
            if(status){

                baseDataList = new ArrayList<>();
                JSONArray items = jsonObject.getJSONArray("result");
                for (int i = 0; i < items.length(); i++) {

                    JSONObject o = items.getJSONObject(i);
                    // Ids are compared as strings, so videoId must be the plain decimal form, e.g.
                    // "42".
                    if((o.getInt("id")+"").equals(videoId)){
                        LogUtil.i(TAG,"skip self-videoId: "+videoId);
                        continue;
                    }
                    // Checked before adding, so the list never exceeds 8. For example, if the
                    // skipped title is among the first nine entries, the other eight are used.
                    if(baseDataList.size()==8){
                        LogUtil.i(TAG,"oh,it's enough.");
                        break;
                    }

                    BaseData baseData = new BaseData();
                    baseData.setVideoId(o.getInt("id")+"");
                    baseData.setVideoName(o.getString("name"));
                    baseData.setVideoLogo(o.getJSONObject("image").getString("path_img"));

                    baseDataList.add(baseData);
                }

                // Shuffled after the cap, so the order changes on each call but the chosen set is
                // always the first eight eligible entries.
                Collections.shuffle(baseDataList);
            }

        }catch (Exception e){
            LogUtil.e(TAG, "localRecData2Model: "+e.getMessage());
        }
        return baseDataList;
    }

    /**
     * Each episode gets its server list, a default URL, and the thumbnail sprite paths derived
     * from thumb_vtt.
     */
    public static ArrayList<Episode> episodeList2Model(String data) {
        ArrayList<Episode> episodeList = null;
        try {

            JSONObject jsonObject = new JSONObject(data);
            boolean status = jsonObject.getBoolean("status");
            if(status){

                episodeList = new ArrayList<>();
                JSONArray result = jsonObject.getJSONArray("result");

                for (int i = 0; i < result.length(); i++) {

                    JSONObject o = result.getJSONObject(i);
                    Episode episode = new Episode();
                    episode.setVideoId(o.getInt("film_id")+"");
                    episode.setEpisodeId(o.getInt("id")+"");
                    episode.setEpisode(o.getInt("episode"));
                    episode.setEpisodeName(o.getString("name"));
                    episode.setThumbImg(o.getString("thumb_img"));
                    episode.setWebVttUri(o.getString("thumb_vtt"));
                    // Replaces every ".vtt" in the string, e.g. ".../ep1.vtt" becomes
                    // ".../ep1.jpg", which assumes the sprite image sits beside the VTT file.
                    episode.setWebVttImgUri(episode.getWebVttUri().replace(".vtt",".jpg"));

                    JSONArray server_play = o.getJSONArray("server_play");
                    for (int j = 0; j < server_play.length(); j++) {

                        JSONObject o1 = server_play.getJSONObject(j);

                        if(1 == o1.getInt("default")){
                            episode.setPlayUrl(o1.getString("playUrl"));
                        }

                        ServerBean serverBean = new ServerBean();
                        serverBean.setDefault(o1.getInt("default")==1);
                        serverBean.setPlayUrl(o1.getString("playUrl"));
                        // This response has no separate code field, so the "Server" value serves
                        // as both name and code, and the saved vod code is matched against it.
                        serverBean.setServerName(o1.getString("Server"));
                        serverBean.setServerCode(o1.getString("Server"));
                        episode.getServerList().add(serverBean);
                    }

                    // Same one-time cache of the saved server code as the live and playback
                    // parsers, here for "vod".
                    if(TextUtils.isEmpty(MujiTVApplication.vod_serverCode)){
                        LogUtil.i("0526","vod_serverCode is empty");
                        String vodPlay = Tool.getServer(MujiTVApplication.getInstance(),"vod");
                        if(!TextUtils.isEmpty(vodPlay)){
                            MujiTVApplication.vod_serverCode = vodPlay;
                        }
                    }

                    LogUtil.i("0526","vod_serverCode->"+ MujiTVApplication.vod_serverCode);
                    if(!TextUtils.isEmpty(MujiTVApplication.vod_serverCode)
                            && !Tool.isListEmpty(episode.getServerList())){
                        for(ServerBean serverBean:episode.getServerList()){
                            if(MujiTVApplication.vod_serverCode.equals(serverBean.getServerCode())){
                                episode.setPlayUrl(serverBean.getPlayUrl());
                                break;
                            }
                        }
                    }

                    LogUtil.i("0729","final vod_url->"+episode.getPlayUrl());
                    episodeList.add(episode);
                }
            }

        }catch (Exception e){
            LogUtil.e(TAG, "episodeList2Model: "+e.getMessage());
        }
        return episodeList;
    }

    /**
     * No status check: the response is read as a flat object. Null is returned only when the text
     * is not JSON; a missing field returns a partly filled bean.
     */
    public static UpgradeBean getUpgradeInfo(String response) {
        UpgradeBean upgradeBean = null;
        try{

            JSONObject jsonObject = new JSONObject(response);
            upgradeBean = new UpgradeBean();

            upgradeBean.setVersion_code(jsonObject.getInt("version_code"));
            upgradeBean.setUpgradeInfo(jsonObject.getString("upgrade_log"));
            upgradeBean.setDownloadUrl(jsonObject.getString("app_url"));
            upgradeBean.setMust_be(jsonObject.getInt("must_be"));

        }catch (Exception e){
            LogUtil.e(TAG, "getUpgradeInfo: "+e.getMessage());
        }

        return upgradeBean;
    }

    /**
     * Returns result.messages for a successful response and "" otherwise.
     */
    public static String getScrollText(String response) {
        String content = "";
        try{

            JSONObject jsonObject = new JSONObject(response);
            boolean status = jsonObject.getBoolean("status");
            if(status){
                content = jsonObject.getJSONObject("result").getString("messages");
            }

        }catch (Exception e){
            LogUtil.e(TAG, "getScrollText: " + e.getMessage());
        }

        return content;
    }

    /**
     * Maps each row's "id" and "film_cate_id" into VodCateInfo.
     */
    public static ArrayList<VodCateInfo> vodCateList2Model(String data) {
        ArrayList<VodCateInfo> vodCateList = null;
        try{

            JSONObject jsonObject = new JSONObject(data);
            boolean status = jsonObject.getBoolean("status");
            if(status){

                vodCateList = new ArrayList<>();
                JSONArray result = jsonObject.getJSONArray("result");

                for (int i = 0; i < result.length(); i++) {

                    JSONObject o = result.getJSONObject(i);
                    VodCateInfo vodCateInfo = new VodCateInfo();
                    vodCateInfo.setId(o.getInt("id"));
                    vodCateInfo.setCateId(o.getInt("film_cate_id"));

                    vodCateList.add(vodCateInfo);
                }
            }

        }catch (Exception e){
            LogUtil.e(TAG, "vodCateList2Model: "+e.getMessage());
        }
        return vodCateList;
    }

    /**
     * Generic success check; the same logic as doCollect and isOkJson.
     */
    public static boolean judgeStatus(String data) {
        try{

            JSONObject jsonObject = new JSONObject(data);
            return jsonObject.getBoolean("status");

        }catch (Exception e){
            LogUtil.e(TAG, "judgeStatus: "+e.getMessage());
        }

        return false;
    }

    /**
     * Updates the in-memory MujiTVApplication.contract from a renewal response and returns status.
     */
    public static boolean updateContract(String data) {
        boolean status = false;
        try{

            JSONObject jsonObject = new JSONObject(data);
            // status is kept before the other reads, so if "date_end" is missing the method still
            // returns true even though the contract was not updated.
            status = jsonObject.getBoolean("status");
            if(status){

                // The end date is at the top level, not inside "result", unlike the login
                // response.
                String date_end = jsonObject.getString("date_end");
                LogUtil.i(TAG,"contract: "+ MujiTVApplication.contract);
                if(MujiTVApplication.contract != null){
                    MujiTVApplication.contract.setEndDate(date_end);

                    // The inner try lets a missing "result" fail without touching the end date
                    // already set or the returned status.
                    try {
                        JSONObject result = jsonObject.getJSONObject("result");
                        MujiTVApplication.contract.setContractId(result.getString("contract_sn"));
                        MujiTVApplication.contract.setToken(result.getString("token"));
                    }catch (Exception e){
                        LogUtil.e(TAG,"error->"+e.getMessage());
                    }
                }

                LogUtil.i(TAG,"after contract: "+ MujiTVApplication.contract);
            }
        }catch (Exception e){
            LogUtil.e(TAG, "updateContract: "+e.getMessage());
        }
        return status;
    }

    /**
     * Refills the shared MujiTVApplication.problemList in place and returns nothing; a false
     * status leaves the old list untouched.
     */
    public static void getProblemList(String data) {
        try {

            JSONObject jsonObject = new JSONObject(data);
            boolean status = jsonObject.getBoolean("status");
            if(status){

                // Cleared only after status is confirmed; an error in a later item leaves the list
                // partly refilled.
                MujiTVApplication.problemList.clear();
                JSONArray array = jsonObject.getJSONObject("result").getJSONArray("list_problems");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject o = array.getJSONObject(i);

                    ProblemItem item = new ProblemItem();
                    item.setProblemId(o.getInt("id"));
                    item.setProblemTitle(o.getString("trans_title"));
                    MujiTVApplication.problemList.add(item);
                }
            }
        }catch (Exception e){
            LogUtil.e(TAG,"getProblemList error: "+e.getMessage());
        }
    }

    /**
     * Returns at most the first five "name" values; null on failure or a false status.
     */
    public static ArrayList<String> getLxList(String data) {
        ArrayList<String> lxList = null;
        try{

            JSONObject jsonObject = new JSONObject(data);
            boolean status = jsonObject.getBoolean("status");
            if(status){

                JSONArray result = jsonObject.getJSONArray("result");
                lxList = new ArrayList<>();

                for (int i = 0; i < result.length(); i++) {

                    if(i==5){
                        LogUtil.i("0404","just show 5 records.");
                        break;
                    }
                    lxList.add(result.getJSONObject(i).getString("name"));
                }
            }

        }catch (Exception e){
            LogUtil.e(TAG,"getLxList error: "+e.getMessage());
        }
        return lxList;
    }

    /**
     * Returns server time minus device time in milliseconds, e.g. a server clock 30,000 ms ahead
     * gives 30000. Failure also returns 0, which looks the same as clocks in sync.
     */
    public static long getInterval(String data) {
        long serverTime = 0;
        try{
            JSONObject jsonObject = new JSONObject(data);
            boolean status = jsonObject.getBoolean("status");
            if(status){

                String serverDate = jsonObject.getJSONObject("result").getString("date_time");
                LogUtil.i("0315","date_time->"+serverDate);
                // No time zone is set, so the server string is read in the device's default zone,
                // and the offset includes any zone difference.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                serverTime = format.parse(serverDate).getTime();
                long now = System.currentTimeMillis();
                LogUtil.i("0315","serverTime->"+serverTime+" now->"+now);
                serverTime = (serverTime - now);


            }
        }catch (Exception e){
            LogUtil.e(TAG,"getInterval: "+e.getMessage());
        }

        return serverTime;
    }

    /**
     * Same as judgeStatus except that the false return sits inside the catch.
     */
    public static boolean isOkJson(String data) {
        try {

            JSONObject jsonObject = new JSONObject(data);
            return jsonObject.getBoolean("status");

        }catch (Exception e){
            LogUtil.e(TAG,"isOkJson: "+e.getMessage());

            return false;
        }
    }

    /**
     * Reads the top-level "server_name"; returns "" when it is missing or the text is not JSON.
     */
    public static String getServer(String data){
        try{

            JSONObject jsonObject = new JSONObject(data);
            return jsonObject.getString("server_name");
        }catch (Exception e){
            LogUtil.e(TAG,"getServer: "+e.getMessage());
        }

        return "";
    }
}
