/*
 * Holds one staff mapping: the ids and names of a mapped staff member, job and role, plus a
 * username. The class can travel either as a Parcelable or as a Serializable object, and its
 * CREATOR routes the platform's two factory calls to its own two helper methods.
 */
package com.welvitor.app.remote.service.auth;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class StaffMappingInfo implements Parcelable,Serializable{

	/**
	 * This is the fixed Java serialization version id, and changing it makes instances serialized
	 * earlier fail to deserialize.
	 */
	private static final long serialVersionUID = 5025865953916812654L;
	private Long mappingStaffId;
	private String mappingStaffName;
	private Long mappingJobId;
	private String mappingJobName;
	private Long mappingRoleId;
	private String mappingRoleName;
	private String mappingUsername;
	
	
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}

	public static final Parcelable.Creator<StaffMappingInfo> CREATOR
    = new Parcelable.Creator() {
        public StaffMappingInfo parseFromParcel(Parcel in) {
        	return null;
        }

        public StaffMappingInfo[] newStaffMappingInfoArray(int size) {
            return null;
        }

		@Override
		public Object createFromParcel(Parcel source) {
			return parseFromParcel(source);
		}

		@Override
		public Object[] newArray(int size) {
			return newStaffMappingInfoArray(size);
		}
    };

}
