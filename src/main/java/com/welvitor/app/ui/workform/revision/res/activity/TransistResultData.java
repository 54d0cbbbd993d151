/*
 * Carries a result as an int code, a message and a detail text, and is Parcelable so it can pass
 * between components. writeToParcel writes code, message and detail in that order, and CREATOR
 * reads them back in the same order. Any new field must be added at the same position in both.
 */
package com.welvitor.app.ui.workform.revision.res.activity;

import android.os.Parcel;
import android.os.Parcelable;

public class TransistResultData implements Parcelable {
	private int code;
	private String message;
	private String detail;

	public int getCode() {
		return code;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(code);
		dest.writeString(message);
		dest.writeString(detail);
	}

	/**
	 * Follows the same raw-typed Creator pattern: createFromParcel and newArray delegate to the
	 * typed helpers below.
	 */
	public static final Parcelable.Creator<TransistResultData> CREATOR = new Parcelable.Creator() {
		@Override
		public Object createFromParcel(Parcel source) {
			return readFromParcel(source);
		}

		@Override
		public Object[] newArray(int size) {
			return newArrayOf(size);
		}

		public TransistResultData readFromParcel(Parcel source) {
			TransistResultData data = new TransistResultData();

			data.code = source.readInt();
			data.message = source.readString();
			data.detail = source.readString();
			return data;
		}

		public TransistResultData[] newArrayOf(int size) {
			return new TransistResultData[size];
		}

	};

}
