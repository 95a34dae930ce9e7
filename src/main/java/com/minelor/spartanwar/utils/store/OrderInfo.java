package com.minelor.spartanwar.utils.store;

import com.minelor.spartanwar.consts.PaymentChannel;

public class OrderInfo {

	private String	orderId				= "";

	private String	userName			= "";

	private String	itemId;
	private String	itemName			= "";

	private String	serialNum			= "";

	private boolean	isSucceeded			= false;

	private boolean	isClosed			= false;

	private String	createDate			= "";
	private String	closeDate			= "";

	private PaymentChannel			paymentChannel;

	public OrderInfo() {
	}

	public OrderInfo(String userName, String orderId, String itemId, PaymentChannel paymentChannel) {
		this.userName = userName;
		this.orderId = orderId;
		this.itemId = itemId;
		// The display name starts out equal to the item id; setItemName replaces it when another
		// name is known.
		this.itemName = itemId;
		this.paymentChannel = paymentChannel;
	}

	/**
	 * Requires paymentChannel to be set, because it calls toString on it; the two flags are
	 * printed as "true" or "false".
	 */
	@Override
	public String toString() {
		return String
				.format("orderId: %s, itemName: %s, userName: %s, paymentChannel: %s, serialNum: %s, isSuccessed: %s, isClosed: %s, createDate: %s, closeDate: %s \n",
						orderId, itemName, userName, paymentChannel.toString(), serialNum, String.valueOf(isSucceeded),
						String.valueOf(isClosed), createDate, closeDate);
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public PaymentChannel getPaymentChannel() {
		return paymentChannel;
	}

	public void setPaymentChannel(PaymentChannel paymentChannel) {
		this.paymentChannel = paymentChannel;
	}

	public String getSerialNum() {
		return serialNum;
	}

	public void setSerialNum(String serialNum) {
		this.serialNum = serialNum;
	}

	public boolean isSucceeded() {
		return isSucceeded;
	}

	/**
	 * Stores into isSucceeded even though the parameter is named isSuccessed; toString prints the
	 * same flag under the label isSuccessed.
	 */
	public void setSucceeded(boolean isSuccessed) {
		this.isSucceeded = isSuccessed;
	}

	public boolean isClosed() {
		return isClosed;
	}

	public void setClosed(boolean isClosed) {
		this.isClosed = isClosed;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getCloseDate() {
		return closeDate;
	}

	public void setCloseDate(String closeDate) {
		this.closeDate = closeDate;
	}
	
	public String getItemId() {
		return itemId;
	}
	
	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

}
