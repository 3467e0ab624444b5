/*
 * Defines the payload types passed over the event bus, nested as static classes so each can be
 * created without an MdEvent instance. The types hold no logic. Some have no fields and carry
 * their meaning by class alone. Others keep a status, an id, a count, a module or a result object,
 * set through a constructor or setter and read back through a getter. The shared Status enum gives
 * the login, logout, training and subscription-load events one two-way outcome. Nothing is
 * synchronized and constructors store references as given, so a posted event should be treated as
 * shared by everyone who receives it.
 */
package com.branoro.common.constans;

import com.branoro.model.GalleryInfo;
import com.branoro.model.MessageInfo;
import com.branoro.model.ModuleInfo;
import com.branoro.rest.result.PersonCountResult;
import com.branoro.rest.result.TaskCountResult;

import org.json.JSONObject;

/**
 * event bus
 */
public class MdEvent {

    /**
     * 枚举
     */
    public enum  Status {
        /**
         * Only two outcomes exist, so the seven status-carrying events below cannot express a
         * pending or cancelled result without a new constant here.
         */
        Success,
        Fail
    }

    /**
     * 更新地图位置信息
     */
    public static class UpdatingMapLocationEvent {
        /**
         * Stores the reference passed in, so later changes to that JSONObject are seen by every
         * reader of the event; null is accepted unchanged and there is no setter.
         */
        private JSONObject jsonObject;
        public UpdatingMapLocationEvent(JSONObject jsonObject){
            this.jsonObject = jsonObject;
        }
        public JSONObject getJsonObject(){
            return jsonObject;
        }
    }

    /**
     * 更新组织架构信息
     */
    public static class SupplierOrgEvent {

    }

    /**
     * seckentoken事件
     */
    public static class SeckenTokenEvent {
        private Status status;
        public SeckenTokenEvent(Status status){
            this.status = status;
        }
        /**
         * The four training and token events have setStatus, unlike LoginEvent, so one handler can
         * change the outcome that later handlers of the same instance read.
         */
        public void setStatus(Status status){
            this.status = status;
        }
        public Status getStatus(){
            return this.status;
        }
    }

    /**
     * 手势训练事件
     */
    public static class GestureTrainEvent {
        private Status status;
        public GestureTrainEvent(Status status){
            this.status = status;
        }
        public void setStatus(Status status){
            this.status = status;
        }
        public Status getStatus(){
            return this.status;
        }
    }

    /**
     * 声纹训练事件
     */
    public static class VoiceTrainEvent {
        private Status status;
        public VoiceTrainEvent(Status status){
            this.status = status;
        }
        public void setStatus(Status status){
            this.status = status;
        }
        public Status getStatus(){
            return this.status;
        }
    }

    /**
     * face verify train
     */
    public static class FaceTrainEvent {
        private Status status;
        public FaceTrainEvent(Status status){
            this.status = status;
        }
        public void setStatus(Status status){
            this.status = status;
        }
        public Status getStatus(){
            return this.status;
        }
    }

    /**
     * ssotoken
     */
    public static class UpdateSsotokenEvent {
        private String ssotoken;
        private String userName;
        /**
         * Routes both values through the setters, so any check put into setUserName or setSsotoken
         * also applies at construction; the arguments are user name first, token second.
         */
        public UpdateSsotokenEvent(String userName, String ssotoken){
            setUserName(userName);
            setSsotoken(ssotoken);
        }

        public void setSsotoken(String ssotoken) {
            this.ssotoken = ssotoken;
        }

        public String getSsotoken() {
            return this.ssotoken;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }
    }

    /**
     * 推送消息事件
     *
     */
    public static class PushMessageEvent {
        /**
         * Written and read only through setDate and getDate; there is no constructor argument, so
         * the value stays null until setDate is called.
         */
        private String msg;
        public void setDate(String msg){
            this.msg = msg;
        }
        public String getDate(){
            return this.msg;
        }
    }

    /**
     * connect to cloud
     *
     */
    public static class CloudConnectEvent {
        /**
         * Stored exactly as given, with no range check; which int values mean what is settled
         * between the poster and its handlers.
         */
        private int serviceType;

        public CloudConnectEvent(int serviceType) {
            this.serviceType = serviceType;
        }

        public int getServiceType() {
            return serviceType;
        }

        public void setServiceType(int serviceType) {
            this.serviceType = serviceType;
        }
    }

    /**
     * refresh after meeting create
     */
    public static class MeetingCreateEvent {
        private String date;
        public void setDate(String date){
            this.date = date;
        }
        public String getDate(){
            return this.date;
        }
    }

    public static class PushMessageChangeEvent {
        /**
         * Defaults to false and is changed only by the Boolean constructor, so events built with
         * no argument or with a MessageInfo always report isRead() as false.
         */
        private boolean isRead = false;
        private MessageInfo messageInfo;
        public PushMessageChangeEvent(){
        }

        public PushMessageChangeEvent(MessageInfo info){
            this.messageInfo = info;
        }
        /**
         * The boxed Boolean is unboxed on assignment, so passing null throws NullPointerException;
         * this constructor leaves messageInfo null.
         */
        public PushMessageChangeEvent(Boolean isRead){
            this.isRead = isRead;
        }
        public boolean isRead(){
            return this.isRead;
        }
        public MessageInfo getMessageInfo() {
            return messageInfo;
        }
        public void setMessageInfo(MessageInfo messageInfo) {
            this.messageInfo = messageInfo;
        }
    }

    public static class LanguageChangedEvent {
    }

    public static class GalleryEvent {
        /**
         * Null until setGallery is called, because there is no constructor that takes it.
         */
        private GalleryInfo gallery;
        public GalleryInfo getGallery() {
            return gallery;
        }
        public void setGallery(GalleryInfo gallery) {
            this.gallery = gallery;
        }
    }

    public static class UploadIconEvent{
    }

    /**
     * 过滤模块服务号
     */
    public static class FilterModuleServiceEvent {
    }

    public static class RefreshPersonCountEvent {
        /**
         * Starts null; handlers get null from getResult unless setResult was called before the
         * event was posted.
         */
        private PersonCountResult result;
        public PersonCountResult getResult(){
            return this.result;
        }
        public void setResult(PersonCountResult result){
            this.result = result;
        }
    }

    public static class RefreshTaskCountEvent {
        /**
         * Same pattern as the person count: null until setResult is called.
         */
        private TaskCountResult result;
        public TaskCountResult getResult(){
            return this.result;
        }
        public void setResult(TaskCountResult result){
            this.result = result;
        }
    }

    public static class QuitGroupEvent {
        /**
         * Set once in the constructor and never changed, since there is no setter.
         */
        private String jid;
        public QuitGroupEvent(String jid) {
            this.jid = jid;
        }
        public String getJid(){
            return jid;
        }
    }

    public static class RefreshWorkCountEvent {
        /**
         * Taken as given with no clamping, so zero or a negative count reaches handlers unchanged.
         */
        private int unRead;
        public RefreshWorkCountEvent(int unRead) {
            this.unRead = unRead;
        }
        public int getUnRead(){
            return unRead;
        }
    }

    public static class MessageClearEvent {
        /**
         * Like QuitGroupEvent, the jid is fixed at construction.
         */
        private String jid;
        public MessageClearEvent(String jid) {
            this.jid = jid;
        }
        public String getJid(){
            return jid;
        }
    }

    /**
     * 语言切换刷新
     *
     */
    public static class RefreshLanguageEvent {
    }

    /**
     * 用户数据读取完成消息
     *
     */
    public static class RefreshUserEvent {
    }

    /**
     * 主题刷新消息
     *
     */
    public static class RefreshThemeEvent {
    }

    /**
     * 模块数据读取消息
     *
     */
    public static class RefreshModuleHistroyEvent {
    }

    /**
     * 模块数据读取失败消息
     *
     */
    public static class RefreshModuleFailEvent {
        /**
         * Package-private rather than private, so code in com.branoro.common.constans can read or
         * replace it without going through the getter.
         */
        ModuleInfo module;
        public RefreshModuleFailEvent(ModuleInfo module){
            this.module = module;
        }
        public ModuleInfo getModule(){
            return this.module;
        }
    }

    /**
     * 模块数据读取进度消息
     *
     */
    public static class RefreshModuleProgressEvent {
        ModuleInfo module;
        /**
         * No range is enforced, so a value such as 150 or -1 passes through unchanged; handlers
         * must bound it themselves before using it as a percentage.
         */
        int progress;
        public RefreshModuleProgressEvent(ModuleInfo module,int progress){
            this.module = module;
            this.progress = progress;
        }
        public ModuleInfo getModule(){
            return this.module;
        }
        public int getProgress(){
            return this.progress;
        }
    }

    /**
     * 模块数据加载消息
     */
    public static class RefreshModuleLoadEvent {
    }

    /**
     * 模块数据变更消息
     */
    public static class RefreshModuleChangeEvent{
        ModuleInfo module;
        /**
         * Leaves module null, so handlers must allow getModule() to return null.
         */
        public RefreshModuleChangeEvent(){
        }
        public RefreshModuleChangeEvent(ModuleInfo module) {
            this.module = module;
        }
        public ModuleInfo getModule(){
            return module;
        }
    }

    /**
     * 退出事件
     *
     */
    public static class LogoutEvent{
        private Status status;
        private String userName;

        public LogoutEvent(Status status, String userName){
            this.status = status;
            this.userName = userName;
        }
        /**
         * Delegates with an empty user name, so an event built with a status alone returns ""
         * rather than null from getUserName().
         */
        public LogoutEvent(Status status){
            this(status,"");
        }

        /**
         * Named getState, not getStatus as on the training events, though it returns the same kind
         * of Status field.
         */
        public Status getState(){
            return status;
        }

        public String getUserName() {
            return userName;
        }
    }

    /**
     * close or open left sliding menu
     *
     */
    public static class SlidingMenuEvent{
        boolean slidingEnable;
        public SlidingMenuEvent(boolean enable){
            this.slidingEnable = enable;
        }
        public boolean isSlidingEnable(){
            return slidingEnable;
        }
    }

    /**
     * the openning percent of the left sliding menu
     */
    public static class SlidingMenuPercentEvent{
        /**
         * Stored without clamping; nothing here keeps it inside 0 to 1 or 0 to 100.
         */
        float percentOpen;
        public SlidingMenuPercentEvent(float percentOpen) {
            this.percentOpen = percentOpen;
        }

        public float getPercentOpen() {
            return percentOpen;
        }
    }

    /**
     * 登录事件
     *
     */
    public static class LoginEvent {
        /**
         * Fixed at construction with no setter, so every handler of one LoginEvent sees the same
         * outcome.
         */
        private Status status;
        public LoginEvent(Status status){
            this.status = status;
        }

        public Status getState() {
            return status;
        }
    }

    /**
     * 服务号订阅变更消息
     */
    public static class SerivceSubscribeChangeEvent {
    }

    /**
     * 服务号消息变更消息
     */
    public static class SerivceMessageChangeEvent {
    }

    /**
     * 服务号订阅读取消息
     */
    public static class SerivceSubscribeLoadEvent {
        private Status status;
        public SerivceSubscribeLoadEvent(Status status){
            this.status = status;
        }

        /**
         * Read-only like LoginEvent: the load outcome is set once when the event is built.
         */
        public Status getState() {
            return status;
        }
    }

}
