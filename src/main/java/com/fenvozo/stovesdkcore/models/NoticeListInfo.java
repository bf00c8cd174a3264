/*
 * Gson fills the two fields by matching their names to the JSON keys. The Parcelable methods let a
 * list of notices travel in an Intent extra to the next notice screen.
 */
package com.fenvozo.stovesdkcore.models;

import android.os.Parcel;
import android.os.Parcelable;

/** One popup notice from the server's notice JSON, read with StoveGson. */
public class NoticeListInfo implements Parcelable {
	private long notice_seq;
	private String notice_url;

	public long getNotice_seq() {
		return notice_seq;
	}

	public String getNotice_url() {
		return notice_url;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// createFromParcel must read in this same order: the long first, then the string.
		dest.writeLong(notice_seq);
		dest.writeString(notice_url);
	}

	public static final Creator<NoticeListInfo> CREATOR = new Creator<NoticeListInfo>() {
		@Override
		public NoticeListInfo createFromParcel(Parcel in) {
			NoticeListInfo info = new NoticeListInfo();
			info.notice_seq = in.readLong();
			info.notice_url = in.readString();
			return info;
		}

		@Override
		public NoticeListInfo[] newArray(int size) {
			return new NoticeListInfo[size];
		}
	};
}
