/*
 * Carries a sender's name and age, which Gson fills from the JSON keys sender_name and sender_age,
 * and which can travel between Android components as a Parcelable. writeToParcel writes the name
 * and then the age as boxed values, and CREATOR reads them back in that same order into an
 * instance made by the empty constructor, so the two orders must change together.
 */
package com.example.what.ModelClass;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ImageSenderInfo implements Parcelable {

    @SerializedName("sender_name")
    private String sender;

    @SerializedName("sender_age")
    private int age;

    public ImageSenderInfo() {
    }

    public ImageSenderInfo(String sender, int age) {
        this.sender = sender;
        this.age = age;
    }

    public static final Parcelable.Creator<ImageSenderInfo> CREATOR = new Parcelable.Creator<ImageSenderInfo>() {

        @Override
        public ImageSenderInfo createFromParcel(Parcel in) {
            ImageSenderInfo obj = new ImageSenderInfo();
            obj.sender = (String) in.readValue((String.class.getClassLoader()));
            // Age is written as a boxed Integer, so readValue returns an Integer here and the cast
            // unboxes it into the int field.
            obj.age = (Integer) in.readValue((int.class.getClassLoader()));
            return obj;
        }

        @Override
        public ImageSenderInfo[] newArray(int size) {
            return new ImageSenderInfo[size];
        }

    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(sender);
        dest.writeValue(age);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
