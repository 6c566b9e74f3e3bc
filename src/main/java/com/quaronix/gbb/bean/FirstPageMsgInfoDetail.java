/*
 * Holds the full display data of one feed message: sender identity and avatar, counters for likes,
 * comments and forwards, text, images, location, send time and the sender's labels and department.
 * It is a plain serializable bean in which every value comes in through setters, and only the
 * label list behaves differently from a plain field assignment.
 */
package com.quaronix.gbb.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FirstPageMsgInfoDetail implements Serializable {

	private static final long serialVersionUID = -4939907539019713845L;

	private String msg_id; // 消息id
	private long send_user_id; // 发送消息的用户

	private int receive_type; // 0:public 1:stu 2:tc 3:pi

	/**
	 * Fields with initializers (distance, nick_name, content, label_type, schoolDepartment) start
	 * at zero, empty strings or an empty list; the other reference fields, including imageInfoList
	 * and location, start as null.
	 */
	private long distance = 0; // 距离

	private String nick_name = ""; // 用户昵称

	private int praise_sum; // 点赞量
	private int relation; // 是否关注，1关注 0不关注

	private String portrait_url; // 用户头像地址

	private int comment_sum; // 评论数量
	private int forward_sum; // 转发数量

	private String content = ""; // 文本内容
	/**
	 * Values -1 and 1 are listed in the getter comment below; a freshly built object holds 0 until
	 * setPraise_type is called.
	 */
	private int praise_type;
	private int sexuality;

	private List<ImageInfo> imageInfoList; // 相片url

	private Location location; // 地理位置

	private String time; // 消息发送时间

	/**
	 * Declared as ArrayList and created here so that setLabel_type can append to it; no code here
	 * ever replaces it after construction.
	 */
	private ArrayList<String> label_type = new ArrayList<String>(); // 用户所贴标签

	private String schoolDepartment = ""; // 用户所在学院

	/** 
	 * Creates a new FirstPageMsgInfoDetail. 
	 */  
	public FirstPageMsgInfoDetail() { 
		super(); 
	}

	/**
	 * msg_id: 消息id.
	 */
	public String getMsg_id() {
		return msg_id;
	}

	public void setMsg_id(String msg_id) {
		this.msg_id = msg_id;
	}

	/**
	 * send_user_id: 发送消息的用户ID.
	 */
	public long getSend_user_id() {
		return send_user_id;
	}

	public void setSend_user_id(long send_user_id) {
		this.send_user_id = send_user_id;
	}

	/**
	 * nick_name: 用户昵称.
	 */
	public String getNick_name() {
		return nick_name;
	}

	public void setNick_name(String nick_name) {
		this.nick_name = nick_name;
	}

	/**
	 * praise_sum: 点赞量.
	 */
	public int getPraise_sum() {
		return praise_sum;
	}

	public void setPraise_sum(int praise_sum) {
		this.praise_sum = praise_sum;
	}

	public int getRelation() {
		return relation;
	}

	public void setRelation(int relation) {
		this.relation = relation;
	}

	/**
	 * portrait_url: 用户头像地址.
	 */
	public String getPortrait_url() {
		return portrait_url;
	}

	public void setPortrait_url(String portrait_url) {
		this.portrait_url = portrait_url;
	}

	/**
	 * comment_sum: 评论数量.
	 */
	public int getComment_sum() {
		return comment_sum;
	}

	public void setComment_sum(int comment_sum) {
		this.comment_sum = comment_sum;
	}

	/**
	 * forward_sum: 转发数量.
	 */
	public int getForward_sum() {
		return forward_sum;
	}

	public void setForward_sum(int forward_sum) {
		this.forward_sum = forward_sum;
	}

	/**
	 * content: 文本内容.
	 */
	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * location: 地理位置.
	 */
	public Location getLocation() {
		return location;
	}

	public void setLocation(Location location) {
		this.location = location;
	}

	/**
	 * time: 消息发送时间.
	 */
	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	/**
	 * label_type: 用户标签.
	 */
	public List<String> getLabel_type() {
		// Returns the stored list itself, so changes made by the caller alter this object's
		// labels.
		return label_type;
	}

	public void setLabel_type(List<String> label_type) {
		// Appends rather than replaces: calling it twice with [a] and [b] leaves [a, b], and a
		// null argument throws NullPointerException from addAll.
		this.label_type.addAll(label_type);
	}

	/**
	 * receive_type: 接收类型.
	 */
	public int getReceive_type() {
		return receive_type;
	}

	public void setReceive_type(int receive_type) {
		this.receive_type = receive_type;
	}

	/**
	 * imageInfoList: List
	 * <ImageInfo> 图片url的封装信息 .
	 */
	public List<ImageInfo> getImageInfoList() {
		// Null until setImageInfoList is called; the setter keeps the caller's list reference.
		return imageInfoList;
	}

	public void setImageInfoList(List<ImageInfo> imageInfoList) {
		this.imageInfoList = imageInfoList;
	}

	/**
	 * schoolDepartment: 所在学院 .
	 */
	public String getSchoolDepartment() {
		return schoolDepartment;
	}

	public void setSchoolDepartment(String schoolDepartment) {
		this.schoolDepartment = schoolDepartment;
	}

	/**
	 * praise_type: 点赞类型 -1:未点赞 1:已点赞 .
	 */
	public int getPraise_type() {
		return praise_type;
	}

	public void setPraise_type(int praise_type) {
		this.praise_type = praise_type;
	}

	/**
	 * sexuality: 性别.
	 */
	public int getSexuality() {
		return sexuality;
	}

	public void setSexuality(int sexuality) {
		this.sexuality = sexuality;
	}

	/**
	 * distance: 距离发消息的位置距离我的距离.
	 */
	public long getDistance() {
		return distance;
	}

	public void setDistance(long distance) {
		this.distance = distance;
	}

}
