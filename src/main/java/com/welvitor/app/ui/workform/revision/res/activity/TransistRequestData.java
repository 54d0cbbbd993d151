/*
 * Holds eight request fields with getters and setters, and is Parcelable so it can travel in an
 * Intent or Bundle. writeToParcel writes the fields in a fixed order, and CREATOR's readFromParcel
 * reads them back in exactly that order, so the two must always change together. String fields may
 * be null, since Parcel's writeString and readString carry null.
 */
package com.welvitor.app.ui.workform.revision.res.activity;

import android.os.Parcel;
import android.os.Parcelable;

public class TransistRequestData implements Parcelable {
	private String requestNo;
	private int requestType;
	private int status;
	private String orderId;
	private String areaCode;
	private String reason;
	private String operator;
	private String remark;

	public String getReason() {
		return reason;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public int getStatus() {
		return this.status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getAreaCode() {
		return areaCode;
	}

	public void setAreaCode(String areaCode) {
		this.areaCode = areaCode;
	}

	public String getRequestNo() {
		return requestNo;
	}

	public void setRequestNo(String requestNo) {
		this.requestNo = requestNo;
	}

	public int getRequestType() {
		return requestType;
	}

	public void setRequestType(int requestType) {
		this.requestType = requestType;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getOperator() {
		return operator;
	}

	public void setOperator(String operator) {
		this.operator = operator;
	}

	/**
	 * No file descriptors are written, so no content flags are reported.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// If a field were written here but not read back, or read at another position, every later
		// read would shift by one and fill the wrong fields. A new field must be appended at the
		// same position in both methods.
		dest.writeString(requestNo);
		dest.writeInt(requestType);
		dest.writeInt(status);
		dest.writeString(orderId);
		dest.writeString(areaCode);
		dest.writeString(reason);
		dest.writeString(operator);
		dest.writeString(remark);
	}

	/**
	 * The Creator is a raw type, so its two interface methods return Object and Object[]. The
	 * typed helpers readFromParcel and newArrayOf below do the actual work.
	 */
	public static final Parcelable.Creator<TransistRequestData> CREATOR = new Parcelable.Creator() {
		@Override
		public Object createFromParcel(Parcel source) {
			return readFromParcel(source);
		}

		@Override
		public Object[] newArray(int size) {
			return newArrayOf(size);
		}

		public TransistRequestData readFromParcel(Parcel source) {
			// The creator is nested in the class, so it can set the private fields directly on a
			// fresh instance without any constructor arguments.
			TransistRequestData data = new TransistRequestData();

			data.requestNo = source.readString();
			data.requestType = source.readInt();
			data.status = source.readInt();
			data.orderId = source.readString();
			data.areaCode = source.readString();
			data.reason = source.readString();
			data.operator = source.readString();
			data.remark = source.readString();
			return data;
		}

		public TransistRequestData[] newArrayOf(int size) {
			return new TransistRequestData[size];
		}

	};

}
