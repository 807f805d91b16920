/*
 * Mutable EventBus payload for an address chosen while publishing a task. It is built with the
 * empty constructor and filled through setters.
 */
package com.zalmenia.buytime_android.model;

/**
 * EventBus 事件：发布任务页选中的地址。
 * 不继承 EventBean，否则 EventBus 也会把它投递给 onEvent(EventBean)。
 */
public class AddressEventBean {
	/**
	 * Free text with no checks here; subscribers can use it to filter events.
	 */
	private String tag;
	private String addressId;
	private String address;

	public AddressEventBean() {
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getAddressId() {
		return addressId;
	}

	public void setAddressId(String addressId) {
		this.addressId = addressId;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}
