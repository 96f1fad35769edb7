package com.galvonor.forum;

import java.io.Serializable;
import java.util.Date;

/**
 * Represents a forum in the database.  This class consists entirely of setters
 * and getters used to construct Forum objects and retrieve their values.
 *
 */
public class Forum implements Serializable {
	private long id = 0;
	private String name = "";
	/**
	 * This stays null until set. The copy constructor keeps null rather than copying it.
	 */
	private Date createTime = null;
	/**
	 * This is null for a forum that has no close time set.
	 */
	private Date closeTime = null;
	private long lastPostId = 0;
	private String data1 = "";
	private String data2 = "";
	private String data3 = "";
	private String data4 = "";
	private long numTopics = 0;
	private long totalTopics = 0;
	private long totalThreads = 0;
	private long totalPosts = 0;
	/**
	 * This starts as null, unlike name, so callers of getLastPostUsername must allow for null
	 * until a post is recorded.
	 */
	private String lastPostUsername = null;
	/**
	 * This stays null until a post time is set. The copy constructor keeps null rather than
	 * copying it.
	 */
	private Date lastPostTime = null;
	/**
	 * Without an initializer this starts at 0, like the other long fields. The copy constructor
	 * and toString both carry it.
	 */
	private long status;

	public Forum() {
	}

	/**
	 * Copies every field of the given forum, which must not be null. Timestamps are copied by
	 * value and everything else is copied directly.
	 */
	public Forum(Forum forum) {
		id = forum.id;
		status = forum.status;
		name = forum.name;
		numTopics = forum.numTopics;
		totalTopics = forum.totalTopics;
		totalThreads = forum.totalThreads;
		totalPosts = forum.totalPosts;
		lastPostId = forum.lastPostId;
		lastPostUsername = forum.lastPostUsername;
		// Each Date is copied into a new instance because Date is mutable, so later changes to the
		// source forum's dates cannot reach this copy. A null date stays null. Strings are shared
		// because they are immutable.
		lastPostTime = forum.lastPostTime == null ? null : new Date(forum.lastPostTime.getTime());
		data1 = forum.data1;
		data2 = forum.data2;
		data3 = forum.data3;
		data4 = forum.data4;
		createTime = forum.createTime == null ? null : new Date(forum.createTime.getTime());
		closeTime = forum.closeTime == null ? null : new Date(forum.closeTime.getTime());
	}

    /**
     * Returns a printable representation of this object.
     *
     * @return A printable representation of this object.
     */
	public String toString() {
		// Null fields such as lastPostUsername or the dates are appended as the text "null". Dates
		// print in Date.toString form.
		StringBuffer buf = new StringBuffer();
		buf.append(this.getClass().getName()).append(" [");
		buf.append("ID=").append(id);
		buf.append(" STATUS=").append(status);
		buf.append(" NAME=").append(name);
		buf.append(" NUMTOPICS=").append(numTopics);
		buf.append(" TOTALTOPICS=").append(totalTopics);
		buf.append(" TOTALTHREADS=").append(totalThreads);
		buf.append(" TOTALPOSTS=").append(totalPosts);
		buf.append(" LASTPOSTID=").append(lastPostId);
		buf.append(" LASTPOSTUSERNAME=").append(lastPostUsername);
		buf.append(" LASTPOSTTIME=").append(lastPostTime);
		buf.append(" DATA1=").append(data1);
		buf.append(" DATA2=").append(data2);
		buf.append(" DATA3=").append(data3);
		buf.append(" DATA4=").append(data4);
		buf.append(" CREATETIME=").append(createTime);
		buf.append(" CLOSETIME=").append(closeTime);
		buf.append("]");
		return buf.toString();
	}

    /**
     * Returns the id of this forum.
     *
     * @return The id of this forum.
     */
	public long getId() {
		return id;
	}

    /**
     * Sets the id of this forum.  This method is package access.
     *
     * @param id The new ID of this forum.
     */
	void setId(long id) {
		// Package access means only classes in com.galvonor.forum can change the id, counters,
		// timestamps, last-post details and status. Only the name and data fields are publicly
		// settable.
		this.id = id;
	}

    /**
     * Returns the name of this forum.
     *
     * @return The name of this forum.
     */
	public String getName() {
		return name;
	}

    /**
     * Sets the name of this forum.
     *
     * @param name The new name of this forum.
     */
	public void setName(String name) {
		// A null name is stored as the empty string. Together with the "" default and the copy
		// constructor, this means getName never returns null.
		if (name == null) {
			this.name = "";
		} else {
			this.name = name;
		}
	}

    /**
     * Returns the time stamp marking when this forum was created.
     *
     * @return The time stamp marking when this forum was created.
     */
	public Date getCreateTime() {
		// This returns the stored Date itself, so a caller that mutates it also changes this
		// forum's create time. The same is true of getCloseTime and getLastPostTime.
		return createTime;
	}

    /**
     * Sets the time stamp marking when this forum was created.  This method
     * is package access.
     *
     * @param createTime The new time stamp marking when this forum was created.
     */
	void setCreateTime(Date createTime) {
		// The given reference is stored without copying, so the caller and this forum share the
		// same Date afterwards.
		this.createTime = createTime;
	}

    /**
     * Returns the time stamp marking when this forum was closed.
     *
     * @return The time stamp marking when this forum was closed.
     */
	public Date getCloseTime() {
		return closeTime;
	}

    /**
     * Sets the time stamp marking when this forum was closed.  This method
     * is package access.
     *
     * @param closeTime The new time stamp marking when this forum was closed.
     */
	void setCloseTime(Date closeTime) {
		this.closeTime = closeTime;
	}

    /**
     * Returns the id of the most recent post in this forum.
     *
     * @return The id of the most recent post in this forum.
     */
	public long getLastPostId() {
		return lastPostId;
	}

    /**
     * Sets the id of the most recent post in this forum.  This method is package
     * access.
     *
     * @param lastPostId The new ID of the most recent post in this forum.
     */
	void setLastPostId(long lastPostId) {
		this.lastPostId = lastPostId;
	}

    /**
     * Returns the value data1 field for this forum.  This field is a catch-all
     * for extra information.
     *
     * @return The value data1 field for this forum.
     */
	public String getData1() {
		return data1;
	}

    /**
     * Sets the value data1 field for this forum.
     *
     * @param data1 The new value for data1 field for this forum.
     */
	public void setData1(String data1) {
		// Unlike setName, there is no null check here, so getData1 returns null after
		// setData1(null) even though the field starts as "". The same holds for data2, data3 and
		// data4.
		this.data1 = data1;
	}

    /**
     * Returns the value data2 field for this forum.  This field is a catch-all
     * for extra information.
     *
     * @return The value data2 field for this forum.
     */
	public String getData2() {
		return data2;
	}

    /**
     * Sets the value data2 field for this forum.
     *
     * @param data2 The new value for data2 field for this forum.
     */
	public void setData2(String data2) {
		this.data2 = data2;
	}

    /**
     * Returns the value data3 field for this forum.  This field is a catch-all
     * for extra information.
     *
     * @return The value data3 field for this forum.
     */
	public String getData3() {
		return data3;
	}

    /**
     * Sets the value data3 field for this forum.
     *
     * @param data3 The new value for data3 field for this forum.
     */
	public void setData3(String data3) {
		this.data3 = data3;
	}

    /**
     * Returns the value data4 field for this forum.  This field is a catch-all
     * for extra information.
     *
     * @return The value data4 field for this forum.
     */
	public String getData4() {
		return data4;
	}

    /**
     * Sets the value data4 field for this forum.
     *
     * @param data4 The new value for data4 field for this forum.
     */
	public void setData4(String data4) {
		this.data4 = data4;
	}

    /**
     * Returns the number of topic in this forum.
     *
     * @return The number of topic in this forum.
     */
	public long getNumTopics() {
		return numTopics;
	}

    /**
     * Sets the number of topics in this forum.  This method is package
     * access.
     *
     * @param numTopics The new number of topics in this forum.
     */
	void setNumTopics(long numTopics) {
		this.numTopics = numTopics;
	}

    /**
     * Returns the total number of topics in this forum.
     *
     * @return The total number of topics in this forum.
     */
	public long getTotalTopics() {
		return totalTopics;
	}

    /**
     * Sets the total number of topics in this forum.  This method is package
     * access.
     *
     * @param totalTopics The new total number of topics in this forum.
     */
	void setTotalTopics(long totalTopics) {
		this.totalTopics = totalTopics;
	}

    /**
     * Returns the total number of threads in this forum.
     *
     * @return The total number of threads in this forum.
     */
	public long getTotalThreads() {
		return totalThreads;
	}

    /**
     * Sets the total number of threads in this forum.  This method is package
     * access.
     *
     * @param totalThreads The new total number of threads in this forum.
     */
	void setTotalThreads(long totalThreads) {
		this.totalThreads = totalThreads;
	}

    /**
     * Returns the total number of posts in this forum.
     *
     * @return The total number of posts in this forum.
     */
	public long getTotalPosts() {
		return totalPosts;
	}

    /**
     * Sets the total number of posts in this forum.  This method is package
     * access.
     *
     * @param totalPosts The new total number of posts in this forum.
     */
	void setTotalPosts(long totalPosts) {
		this.totalPosts = totalPosts;
	}

    /**
     * Returns the user name of the most recent post in this forum.
     *
     * @return The user name of the most recent post in this forum.
     */
	public String getLastPostUsername() {
		return lastPostUsername;
	}

    /**
     * Sets the user name of the most recent post in this forum.  This method
     * is package access.
     *
     * @param lastPostUsername The new user name of the most recent post in this forum.
     */
	void setLastPostUsername(String lastPostUsername) {
		this.lastPostUsername = lastPostUsername;
	}

    /**
     * Returns the time stamp marking when the most recent post in this forum was created.
     *
     * @return The time stamp marking when the most recent post in this forum was created.
     */
	public Date getLastPostTime() {
		return lastPostTime;
	}

    /**
     * Sets the time stamp marking when the most recent post in this forum was created.
     * This method is package access.
     *
     * @param lastPostTime The new time stamp marking when the most recent post in this
     *        forum was created.
     */
	void setLastPostTime(Date lastPostTime) {
		// As with the other time setters, the Date is kept by reference and may be null.
		this.lastPostTime = lastPostTime;
	}

    /**
     * Returns the status of this forum.
     *
     * @return The status of this forum.
     */
	public long getStatus() {
		return status;
	}

    /**
     * Sets the status of this forum.  This method is package access.
     *
     * @param status The new status of this forum.
     */
	void setStatus(long status) {
		this.status = status;
	}
}
