/*
 * Holds one usage report as a mutable bean: scalar counts and product identity are kept as plain
 * strings, and the application, OS, agent and destination breakdowns are lists of string maps. The
 * two-argument overloads of setApplicationData, setOSData and setAgentData append one entry to
 * their list, while the single-argument setters replace the whole list.
 */
package com.mimenex.cserp.entitlements.entitlementReg.beans;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UsageDetails {
	/**
	 * Counts and sizes are stored as text exactly as given; nothing here parses or validates them.
	 */
	private String protectedDataSize;
	private String sockets;
	private String physicalServers;
	private String virtualServers;
	private String productName;
	private String productVersion;
	/**
	 * Entries added through the two-argument overloads carry exactly the keys "name" and "count";
	 * entries supplied through the list setter may use any keys.
	 */
	private List<HashMap<String, String>> applicationData;
	private List<HashMap<String, String>> osData;
	private List<HashMap<String, String>> agentData;
	/**
	 * Unlike the lists, this single map has no append helper and is only ever replaced whole.
	 */
	private HashMap<String, String> protectionData;
	private List<HashMap<String, String>> destData;

	public List<HashMap<String, String>> getDestData() {
		return destData;
	}

	public void setDestData(List<HashMap<String, String>> destData) {
		this.destData = destData;
	}

	public UsageDetails() {

	}

	/**
	 * Every argument is stored by reference, so lists and maps passed in stay shared with the
	 * caller, and later appends through the two-argument setters change the caller's list too.
	 */
	public UsageDetails(String protectedDataSize, String sockets,
			String physicalServers, String virtualServers, String productName,
			String productVersion,
			List<HashMap<String, String>> applicationData,
			List<HashMap<String, String>> osData,
			List<HashMap<String, String>> agentData,
			HashMap<String, String> protectionData,
			List<HashMap<String, String>> destData) {
		super();
		this.protectedDataSize = protectedDataSize;
		this.sockets = sockets;
		this.physicalServers = physicalServers;
		this.virtualServers = virtualServers;
		this.productName = productName;
		this.productVersion = productVersion;
		this.applicationData = applicationData;
		this.osData = osData;
		this.agentData = agentData;
		this.protectionData = protectionData;
		this.destData = destData;

	}

	public String getProtectedDataSize() {
		return protectedDataSize;
	}

	public void setProtectedDataSize(String protectedDataSize) {
		this.protectedDataSize = protectedDataSize;
	}

	public String getSockets() {
		return sockets;
	}

	public void setSockets(String sockets) {
		this.sockets = sockets;
	}

	public String getPhysicalServers() {
		return physicalServers;
	}

	public void setPhysicalServers(String physicalServers) {
		this.physicalServers = physicalServers;
	}

	public String getVirtualServers() {
		return virtualServers;
	}

	public void setVirtualServers(String virtualServers) {
		this.virtualServers = virtualServers;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getProductVersion() {
		return productVersion;
	}

	public void setProductVersion(String productVersion) {
		this.productVersion = productVersion;
	}

	public List<HashMap<String, String>> getApplicationData() {
		return applicationData;
	}

	public void setApplicationData(List<HashMap<String, String>> applicationData) {
		this.applicationData = applicationData;
	}

	public List<HashMap<String, String>> getOSData() {
		return osData;
	}

	public void setOSData(List<HashMap<String, String>> osData) {
		this.osData = osData;
	}

	public List<HashMap<String, String>> getAgentData() {
		return agentData;
	}

	public void setAgentData(List<HashMap<String, String>> agentData) {
		this.agentData = agentData;
	}

	/**
	 * Appends rather than replaces: calling setAgentData("x", "2") on a null list leaves one entry
	 * {name=x, count=2}. A second call with the same name adds a second entry instead of merging
	 * or overwriting.
	 */
	public void setAgentData(String name, String count) {
		List<HashMap<String, String>> agentData = this.getAgentData();
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("name", name);
		data.put("count", count);
		// The list is created lazily, so an instance built with the no-argument constructor can be
		// filled by appends alone.
		if (agentData == null) {
			agentData = new ArrayList<HashMap<String, String>>();
		}
		// If the current list was supplied as unmodifiable, this add throws
		// UnsupportedOperationException.
		agentData.add(data);
		// Needed only when the list was just created; otherwise it reassigns the same reference.
		this.agentData = agentData;
	}

	/**
	 * Same append pattern as setAgentData(String, String), applied to the application list.
	 */
	public void setApplicationData(String name, String count) {
		List<HashMap<String, String>> applicationData = this.getApplicationData();
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("name", name);
		data.put("count", count);
		if (applicationData == null) {
			applicationData = new ArrayList<HashMap<String, String>>();
		}
		applicationData.add(data);
		this.applicationData = applicationData;
	}

	/**
	 * Same append pattern, applied to the OS list read back through getOSData.
	 */
	public void setOSData(String name, String count) {
		List<HashMap<String, String>> osData = this.getOSData();
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("name", name);
		data.put("count", count);
		if (osData == null) {
			osData = new ArrayList<HashMap<String, String>>();
		}
		osData.add(data);
		this.osData = osData;
	}

	public HashMap<String, String> getProtectionData() {
		return protectionData;
	}

	public void setProtectionData(HashMap<String, String> protectionData) {
		this.protectionData = protectionData;
	}

}
