/*
 * Holds the success flag and message of a server reply, which Gson fills from the success and
 * message JSON keys and callers read through two getters. As a Parcelable, writeToParcel writes
 * success before message, and CREATOR reads them back in the same order, so adding a field means
 * updating both methods in step.
 */
package com.example.what.ModelClass;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ResponseModel implements Parcelable {
    @SerializedName("success")
    private boolean success;

    @SerializedName("message")
    private String message;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public static final Creator<ResponseModel> CREATOR = new Creator<ResponseModel>() {

        @Override
        public ResponseModel createFromParcel(Parcel in) {
            ResponseModel obj = new ResponseModel();
            // The flag was written as a boxed Boolean, so readValue returns a Boolean that the
            // cast unboxes.
            obj.success = (Boolean) in.readValue((boolean.class.getClassLoader()));
            obj.message = (String) in.readValue((String.class.getClassLoader()));
            return obj;
        }

        @Override
        public ResponseModel[] newArray(int size) {
            return new ResponseModel[size];
        }

    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(success);
        dest.writeValue(message);
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
